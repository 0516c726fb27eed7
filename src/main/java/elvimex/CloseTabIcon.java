package elvimex;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Rectangle;

import javax.swing.Icon;

/**
 * The small cross drawn on a tab that can be closed. It remembers where it was last painted, so
 * a click can be tested against it.
 */
public class CloseTabIcon implements Icon {
  private Icon fileIcon;
  Rectangle bounds = new Rectangle();

  /**
   * fileIcon, if not null, is drawn after the cross.
   */
  public CloseTabIcon(Icon fileIcon) {
    this.fileIcon = fileIcon;
  }

  public void paintIcon(Component c, Graphics g, int x, int y) {
    bounds.setBounds(x, y, 12, 12);
    g.setColor(Color.darkGray);
    g.drawLine(x + 3, y + 3, x + 9, y + 9);
    g.drawLine(x + 9, y + 3, x + 3, y + 9);
    if (fileIcon != null)
      fileIcon.paintIcon(c, g, x + 14, y);
  }

  public int getIconWidth() {
    return fileIcon == null ? 12 : 14 + fileIcon.getIconWidth();
  }

  public int getIconHeight() {
    return fileIcon == null ? 12 : Math.max(12, fileIcon.getIconHeight());
  }
}
