package lantenor;

/**
 * A point in data coordinates, read through both y axes, with the index of the dataset it was
 * taken from (-1 for none).
 */
public class WorldPoint {
	public double x, yleft, yright;
	public int idx;
	public boolean isLeftYAxis;

	public WorldPoint(double x, double yleft, double yright, int idx, boolean isLeftYAxis) {
		this.x = x;
		this.yleft = yleft;
		this.yright = yright;
		this.idx = idx;
		this.isLeftYAxis = isLeftYAxis;
	}
}
