/*
 * Draws a histogram from a HistogramPanel's state. That state includes the bins and their counts,
 * the bin count, the top value, the text height, the colours and the grid settings. Painting also
 * writes the panel's colour index, which is reset and advanced once per bin on each paint. Only
 * the background is painted while maxBinCount is zero.
 */
package elvimex;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Rectangle;

import javax.swing.JPanel;

class HistCanvas extends JPanel {
	private HistogramPanel hist;

	public HistCanvas(HistogramPanel hist) {
		this.hist = hist;
	}


	@Override
	public void paint(Graphics g) {
		super.paint(g);

		Dimension dim = getSize();
		if (hist.maxBinCount == 0)
			return;

		// Integer division drops the remainder, e.g. 405 pixels over 10 bins gives 40-pixel bars
		// and leaves 5 pixels unused on the right.
		int binWidthPixels = dim.width / hist.numBins;
		// Scales counts so the top value fills the height left after text, e.g. 200 spare pixels
		// over a top value of 50 gives 4 pixels per count.
		double heightPerCount = (dim.height - hist.textHeight) / hist.topValue;

		Rectangle rect = new Rectangle();
		rect.width = binWidthPixels;
		rect.x = 0;

		// Resetting here makes colours start from the first colour on every repaint.
		hist.colIdx = 0;

		for (int i = 0; i < hist.bins.size(); i++) {
			Bin bin = hist.bins.elementAt(i);

			rect.height = (int) (bin.count * heightPerCount);
			rect.y = dim.height - rect.height;
			Color curColor = hist.histForeground;
			if (hist.multiColor) {
				if (hist.colIdx >= hist.colors.size()) {
					// Colours repeat cyclically when there are more bins than colours.
					hist.colIdx = 0; // start over
				}
				curColor = hist.colors.elementAt(hist.colIdx++);
			}

			g.setColor(curColor);
			if (rect.height > 0) {
				// Each bar is inset 2 pixels on both sides and raised by half the text height;
				// zero-height bars are skipped.
				g.fill3DRect(rect.x + 2, rect.y - (int) hist.textHeight / 2, rect.width - 4, rect.height, true);
			}

			rect.x += binWidthPixels;
			// The vertical grid line is drawn at the right edge of each bin after advancing x.
			if (hist.gridOn) {
				g.setColor(hist.histGridColor);
				g.drawLine(rect.x, 0, rect.x, dim.height);
			}
		}

		if (hist.gridOn) {

			// draw the horizontal grid lines
			g.setColor(hist.histGridColor);
			for (int i = 0; i < hist.horizontalTicks.size(); i++) {
				// Each tick is used directly as a pixel y coordinate.
				Integer yval = hist.horizontalTicks.elementAt(i);

				g.drawLine(0, yval, dim.width, yval);
			}
		}
	}
}
