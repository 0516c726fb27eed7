package utils;

import java.awt.Image;
import java.awt.Toolkit;
import java.awt.datatransfer.Transferable;

import javax.swing.ImageIcon;

/**
 * Reads the system clipboard for Paste: its image as an icon, or its text. Each returns null when
 * the clipboard holds no such content.
 */
public class ClipboardImageFactory {
  public static ImageIcon getClipboardContentsAsImageIcon() {
    Image image = PrintableEditorPane.getClipboardImage(getContents());
    return image == null ? null : new ImageIcon(image);
  }

  public static String getClipboardContentsAsString() {
    return PrintableEditorPane.getClipboardText(getContents());
  }

  private static Transferable getContents() {
    return Toolkit.getDefaultToolkit().getSystemClipboard().getContents(null);
  }
}
