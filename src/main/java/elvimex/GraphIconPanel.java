/*
 * Draws a graph statement as a fixed 160 by 60 panel and writes it back as equation text. The
 * constructor keeps the statement's name, formula and points and fixes dim; getEquations rebuilds
 * the statement from them, and paint draws the title, then joins the points with lines scaled to
 * fit the box.
 */
package elvimex;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;

/**
 * Stands in the equations for a graph statement "name = graph(formula) (x,y)(x,y)...": the
 * statement's name over a small drawing of its points. data[i] holds point i as {x, y}.
 */
public class GraphIconPanel extends EquationIconPanel {
  private String varName;
  private String formula;
  private double[][] data;

  public GraphIconPanel(Document doc, String varName, String formula, double[][] data) {
    super(doc);
    this.varName = varName;
    this.formula = formula;
    this.data = data;
    setName(varName);
    // paint takes its drawing area from dim, so the picture always fills this fixed size whatever
    // space the layout offers.
    dim = new Dimension(160, 60);
    setPreferredSize(dim);
    setMaximumSize(dim);
  }

  public String getEquations() {
    // Each coordinate is written with Double's string form, so the point {1, 2.5} comes out as
    // "(1.0,2.5)".
    String str = varName + "=graph(" + formula + ") ";
    for (int i = 0; i < data.length; i++)
      str += "(" + data[i][0] + "," + data[i][1] + ")";
    return str;
  }

  public void paint(Graphics g) {
    int w = dim.width, h = dim.height;
    g.setColor(Color.white);
    g.fillRect(0, 0, w, h);
    g.setColor(Color.lightGray);
    g.drawRect(0, 0, w - 1, h - 1);
    g.setColor(Color.black);
    g.setFont(titleFont);
    g.drawString(varName + " = graph(" + formula + ")", 4, 14);
    // With fewer than two points there is no line to draw, so only the frame and title appear.
    if (data.length < 2)
      return;
    double xmin = data[0][0], xmax = xmin, ymin = data[0][1], ymax = ymin;
    for (double[] p : data) {
      xmin = Math.min(xmin, p[0]); xmax = Math.max(xmax, p[0]);
      ymin = Math.min(ymin, p[1]); ymax = Math.max(ymax, p[1]);
    }
    // Equal extremes would divide by zero, so a range of 1 is used instead. Example: x from 0 to
    // 10 gives sx = 152/10 = 15.2, placing x = 10 at pixel 156; y is flipped, so ymin lands at 56
    // and ymax at 20, just under the title.
    double sx = (w - 8) / (xmax > xmin ? xmax - xmin : 1), sy = (h - 24) / (ymax > ymin ? ymax - ymin : 1);
    g.setColor(Color.blue);
    // Points are joined in the order written, not sorted by x.
    for (int i = 1; i < data.length; i++)
      g.drawLine(4 + (int) ((data[i - 1][0] - xmin) * sx), h - 4 - (int) ((data[i - 1][1] - ymin) * sy),
                 4 + (int) ((data[i][0] - xmin) * sx), h - 4 - (int) ((data[i][1] - ymin) * sy));
  }
}
