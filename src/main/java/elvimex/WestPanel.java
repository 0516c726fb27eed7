package elvimex;

import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.util.Vector;

import javax.swing.JPanel;

/**
 * This is the graphical display of the Madonna vertical counts (or "west panel")
*/
class WestPanel extends JPanel {

  // Height in pixels between two marks on the vertical axis.
  private double bestHeightPerMark; // pixels

  private double   bestModulo;
  private double textHeight;
  private HistogramPanel hist;
  public WestPanel(HistogramPanel hist) {
    super();
    this.hist = hist;
    this.setBackground(hist.histBackground);
  }

  public Dimension getMinimumSize() {
    // Width is fixed at 52 pixels, which leaves room for the count labels.
    return new Dimension(52, 30);
  }

  public Dimension getPreferredSize() {
    return new Dimension(52, 30);
  }

  public void recalc() {
    // candidate count spacings between two marks
    double [] markArray = {1, 5, 10, 50, 100, 500, 1.0E3, 5.0E3, 1.0E4,
                           5.0E4, 1.0E5, 5.0E5, 1.0E6, 5.0E6, 1.0E7,
                           5.0E7, 1.0E8, 5.0E8 };

    // getGraphics is null when the panel is not displayable. recalc then keeps the values it
    // computed last time.
    Graphics g = hist.getGraphics();

    if (g == null) {
      return;
    }

    g.setFont(hist.font);
    FontMetrics fm = g.getFontMetrics();
    textHeight = fm.getHeight();

    // Get the size of the panel that has the GRAPH itself.
    Dimension histDim = hist.histCanvas.getSize();
    int westDisplayHeight = histDim.height - (int)textHeight; // Need a little space below the display!

    // heightPerCount is how many pixels high 1 Madonna unit is
    double heightPerCount = ((double) westDisplayHeight) / hist.maxBinCount;
    // The target spacing between marks is five text lines.
    double wantHeightPerMark = textHeight * 5;
    // Find the right modulo and height per mark.
    bestModulo = markArray[0];
    double bestDiff = Double.MAX_VALUE; // Start with very large value
    bestHeightPerMark = Double.MAX_VALUE;
    // Example: height 200, text 16, maxBinCount 40. Usable height is 184, 4.6 px per count, target
    // 80. A step of 10 gives 46 px and is the closest. Ties go to the smaller step.
    for (int k=0; k<markArray.length; k++) {
      double modulo = markArray[k];
      double heightPerMark = heightPerCount * modulo;
      double diff = Math.abs(wantHeightPerMark - heightPerMark);
      if (diff < bestDiff) {
        bestDiff = diff;
        bestModulo = modulo;
        bestHeightPerMark = heightPerMark;

      }
    }

    // Set the top as the first multiple of bestModulo above the maximum count.
    int numMarks = 0;
    double topValue;
    // The top is strictly above the maximum. With step 10 and a maximum of 40, topValue is 50.
    for (topValue = 0; topValue <= hist.maxBinCount; topValue = numMarks * bestModulo) {
      numMarks++;
    }

    // The scale is recomputed from topValue. In the example, 184/50 = 3.68 px per count, so marks
    // are 36.8 px apart.
    heightPerCount = westDisplayHeight/ topValue;
    bestHeightPerMark = heightPerCount * bestModulo;

    hist.setDisplayParams(textHeight, topValue);

    if (bestHeightPerMark > 0) {
      Dimension westDim = hist.westPanel.getSize();
      // Starts half a text line above the bottom, matching the positions used in paint.
      double y = westDim.height-textHeight/2.0;
      int i=0;
      hist.horizontalTicks = new Vector<Integer>();
      while (y > 0) {
        // Tick positions are collected only when the grid is on. The list is replaced on every
        // recalc.
        if (hist.gridOn)
          hist.horizontalTicks.addElement(new Integer((int)y));
        y -= bestHeightPerMark;
        i++;
      }
    }

  }

  //=================================================================
  public void paint(Graphics g) {

    super.paint(g);

    // We don't want to print anything on the y axis if there is no data.
    if (!(hist.maxBinCount > 0)) {
      return;
    }

    g.setFont(hist.font);
    FontMetrics fm = g.getFontMetrics();
    g.setColor(hist.histTextColor);

    Dimension westDim = hist.westPanel.getSize();

    double y = westDim.height-textHeight/2.0;
    int i=0;

    // Spacing near zero would make the loop run almost without end.
    if (!(westDim.height > textHeight && bestHeightPerMark > .01)) {
      return;
    }
    while (y > 0) {
      if (hist.showHorizontalTicks) {
        g.drawLine(westDim.width- hist.tickLength, (int)y,
                   westDim.width, (int)y);
      }
      // The steps are whole numbers, so the int cast is exact. Labels go 0, step, 2×step upward.
      String str = "" + i*(int)bestModulo;
      g.drawString(str, westDim.width- hist.tickLength - fm.stringWidth(str) - 1,
                   (int)y + (int)(textHeight/2.0));
      y -= bestHeightPerMark;
      i++;
    }
  }
}
