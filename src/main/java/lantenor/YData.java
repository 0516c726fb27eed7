package lantenor;

/**
 * One y column of a dataset table: the dataset and the column's label.
 */
public class YData {
	public XYDataset data;
	public String label;

	public YData(XYDataset data, String label) {
		this.data = data;
		this.label = label;
	}

	/** Whether the data has a y at x, that is x lies within its points. */
	public boolean exists(double x) {
		return !Double.isNaN(data.getY(x));
	}
}
