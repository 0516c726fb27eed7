/*
 * Puts each visible child at its preferred size, one under the next, in a column. The preferred
 * size is found by the same walk over the children that layoutContainer uses, and the minimum size
 * is the same.
 */
package elvimex;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;

/**
 * Stacks the visible components top to bottom at their preferred sizes, left aligned, with a
 * small gap between them.
 */
public class VerticalFlowLayout implements LayoutManager {
  private int gap = 5;

  /**
   * Nothing is stored per component: each layout pass reads the parent's current children.
   */
  public void addLayoutComponent(String name, Component comp) {
  }

  public void removeLayoutComponent(Component comp) {
  }

  public Dimension preferredLayoutSize(Container parent) {
    Insets in = parent.getInsets();
    int w = 0, h = 0;
    for (Component c : parent.getComponents()) {
      if (!c.isVisible())
        continue;
      Dimension d = c.getPreferredSize();
      w = Math.max(w, d.width);
      h += d.height + gap;
    }
    // A gap is added left and right, and one more above the first child. With zero insets, two
    // visible children 20 high give 25 + 25 + 5 = 55.
    return new Dimension(w + in.left + in.right + 2 * gap, h + gap + in.top + in.bottom);
  }

  public Dimension minimumLayoutSize(Container parent) {
    return preferredLayoutSize(parent);
  }

  public void layoutContainer(Container parent) {
    Insets in = parent.getInsets();
    int y = in.top + gap;
    for (Component c : parent.getComponents()) {
      if (!c.isVisible())
        continue;
      Dimension d = c.getPreferredSize();
      // Children keep their preferred width, so they are not stretched to the parent's width.
      c.setBounds(in.left + gap, y, d.width, d.height);
      y += d.height + gap;
    }
  }
}
