package lantenor;

/**
 * Reads the attached dataset's y at any x, by linear interpolation.
 */
public class XYInterpolate {
	private XYDataset ds;

	public XYInterpolate() {}

	public void attach(XYDataset ds) {
		this.ds = ds;
	}

	public double getY(double x) {
		return ds.getY(x);
	}
}
