package lantenor;

import java.awt.Color;

/**
 * A curve as a graph draws it: the data, its range, label, color, axis and drawing style.
 */
public class Dataset {
	public XYDataset data;
	public XYRange range = new XYRange();
	public String label = "";
	public boolean y2axis;
	public int group;
	public int style;
	private Color color = Color.black;
	private boolean lines = true, points, filled, imported;
	private YVarID yvar;

	public Dataset() {}

	/** Copies the settings; the copy gets its own XYRange holding the same x and y ranges. */
	public Dataset(Dataset ds) {
		data = ds.data;
		range.x = ds.range.x;
		range.y = ds.range.y;
		label = ds.label;
		y2axis = ds.y2axis;
		group = ds.group;
		style = ds.style;
		color = ds.color;
		lines = ds.lines;
		points = ds.points;
		filled = ds.filled;
		imported = ds.imported;
		yvar = ds.yvar;
	}

	public void setColor(Color c) { color = c; }
	public Color getColor() { return color; }
	public void setLines(boolean on) { lines = on; }
	public boolean getLines() { return lines; }
	public void setPoints(boolean on, boolean filled) {
		points = on;
		this.filled = filled;
	}
	public boolean getPoints() { return points; }
	public boolean getFilled() { return filled; }
	public void setImported(boolean on) { imported = on; }
	public boolean getImported() { return imported; }
	public void setYVar(YVarID yv) { yvar = yv; }

	/**
	 * The data point nearest (x, y), with x and y distances taken as fractions of the data's
	 * spans: {x, y, squared distance}. Null when there are no points.
	 */
	public double[] getClosestPoint(double x, double y) {
		double sx = range.x.max() - range.x.min(), sy = range.y.max() - range.y.min();
		sx = sx > 0 && !Double.isInfinite(sx) ? sx : 1;
		sy = sy > 0 && !Double.isInfinite(sy) ? sy : 1;
		double[] p = null;
		for (int i = 0; i < data.getN(); i++) {
			double dx = (data.getX(i) - x) / sx, dy = (data.getY(i) - y) / sy;
			double d = dx * dx + dy * dy;
			if (p == null || d < p[2])
				p = new double[] { data.getX(i), data.getY(i), d };
		}
		return p;
	}
}
