package elvimex;

import java.awt.Component;
import java.awt.Container;

import javax.swing.Spring;
import javax.swing.SpringLayout;

/**
 * Grid arrangement for containers that use SpringLayout.
 */
public class SpringUtilities {

  /**
   * Places the first rows*cols children of parent, row by row, in a grid whose columns are as
   * wide as their widest cell and whose rows are as tall as their tallest cell. The grid starts
   * at (initialX, initialY), cells are xPad and yPad apart, and the parent is sized to fit.
   */
  public static void makeCompactGrid(Container parent, int rows, int cols,
                                     int initialX, int initialY, int xPad, int yPad) {
    SpringLayout layout = (SpringLayout) parent.getLayout();
    SpringLayout.Constraints pc = layout.getConstraints(parent);
    pc.setConstraint(SpringLayout.EAST, lineUp(layout, parent, cols, rows, 1, cols, initialX, xPad, true));
    pc.setConstraint(SpringLayout.SOUTH, lineUp(layout, parent, rows, cols, cols, 1, initialY, yPad, false));
  }

  /**
   * Sizes and places the n columns (or rows) of m cells each; cell j of line i is child
   * i*step + j*across. Returns where the last line ends.
   */
  private static Spring lineUp(SpringLayout layout, Container parent, int n, int m, int step, int across,
                               int initial, int pad, boolean columns) {
    Spring pos = Spring.constant(initial);
    for (int i = 0; i < n; i++) {
      Spring size = Spring.constant(0);
      for (int j = 0; j < m; j++) {
        SpringLayout.Constraints k = cell(layout, parent, i * step + j * across);
        size = Spring.max(size, columns ? k.getWidth() : k.getHeight());
      }
      for (int j = 0; j < m; j++) {
        SpringLayout.Constraints k = cell(layout, parent, i * step + j * across);
        if (columns) {
          k.setX(pos);
          k.setWidth(size);
        } else {
          k.setY(pos);
          k.setHeight(size);
        }
      }
      pos = Spring.sum(pos, Spring.sum(size, Spring.constant(pad)));
    }
    return pos;
  }

  private static SpringLayout.Constraints cell(SpringLayout layout, Container parent, int i) {
    Component comp = parent.getComponent(i);
    return layout.getConstraints(comp);
  }
}
