package lantenor;

/**
 * The x and y ranges of one or more datasets. add() puts the merged ranges in new Range objects,
 * so a range taken from a Result's cache is never changed.
 */
public class XYRange {
	public Range x = new Range();
	public Range y = new Range();

	public XYRange() {}

	public XYRange(XYDataset ds) {
		for (int i = 0; i < ds.getN(); i++) {
			x.add(ds.getX(i));
			y.add(ds.getY(i));
		}
	}

	public void add(XYRange r) {
		x = new Range(x);
		x.add(r.x);
		y = new Range(y);
		y.add(r.y);
	}

	public void add(XYDataset ds) {
		add(new XYRange(ds));
	}
}
