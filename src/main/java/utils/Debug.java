package utils;

import java.io.FileOutputStream;
import java.io.PrintStream;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import elvimex.ElviMex;
import elvimex.cn;
import elvimex.prefStrs;

/**
 * Error reports and the message log. Messages go to the console unless the preference
 * Startup.LogAllMessages is on, which sends them to log.txt in the user's folder.
 */
public class Debug {
  private PrintStream out = System.out;

  /**
   * Reads the log preference, so it runs after the preferences are loaded.
   */
  public void init() {
    ElviMex app = ElviMex.app;
    if (app.prefs.getAsBoolean(prefStrs.Startup + "." + prefStrs.LogAllMessages, false)) {
      try {
        out = new PrintStream(new FileOutputStream(app.getUserMadonnaDir() + "log.txt"), true);
      }
      catch (Exception ex) {
        report(ex, "Cannot open the log file");
      }
    }
  }

  public void log(String msg) {
    out.print(msg);
  }

  public void logln(String msg) {
    out.println(msg);
  }

  public void report(Throwable ex) {
    report(ex, null);
  }

  /**
   * Logs the message and the stack trace, then tells the user in a dialog shown later on the
   * event thread, so the caller goes on at once. Either argument may be null.
   */
  public void report(Throwable ex, String msg) {
    String text = msg == null ? "" : msg;
    if (ex != null) {
      text += (text.isEmpty() ? "" : "\n") + ex;
      ex.printStackTrace(out);
    }
    logln(text);
    final String shown = text;
    SwingUtilities.invokeLater(new Runnable() {
      public void run() {
        JOptionPane.showMessageDialog(ElviMex.app, shown, cn.errorStr, JOptionPane.ERROR_MESSAGE);
      }
    });
  }
}
