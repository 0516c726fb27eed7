package utils;

import java.awt.Desktop;
import java.net.URI;

import elvimex.ElviMex;

/**
 * Opens a web address or a file path in the system's browser.
 */
public class BrowserLaunch {
  /**
   * Quotes around the address are dropped. A path without a scheme is opened as a file.
   */
  public static void openURL(String url) {
    String u = url.replace("\"", "");
    try {
      URI uri = u.contains("://") ? new URI(u.replace(" ", "%20")) : new java.io.File(u).toURI();
      if (Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.BROWSE))
        Desktop.getDesktop().browse(uri);
      else
        new ProcessBuilder(ElviMex.isRunningOnMac() ? "open" : "xdg-open", uri.toString()).start();
    }
    catch (Exception ex) {
      ElviMex.app.debug.report(ex, "Cannot open " + u);
    }
  }
}
