package lantenor;

import graph.COutputView;

/**
 * An object placed on a graph at a position given as fractions (0..1) of the plot's width and
 * height.
 */
public class PlotObj {
	protected COutputView cv;
	private double x, y;

	public PlotObj(COutputView cv) {
		this.cv = cv;
	}

	public double getx() { return x; }
	public double gety() { return y; }

	public void setxy(double x, double y) {
		this.x = x;
		this.y = y;
	}

	public void invalidate() {
		cv.repaint();
	}

	/** Brings the contents up to date with the graph; rebuild redoes them from scratch. */
	public void update(boolean rebuild) {
		invalidate();
	}
}
