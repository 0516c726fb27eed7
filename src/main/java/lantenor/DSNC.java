/*
 * Nullcline points in two parallel arrays, empty by default; getN uses x's length, so y must be at
 * least as long.
 */
package lantenor;

/**
 * The points of a nullcline.
 */
public class DSNC extends XYDataset {
	private double[] x = new double[0], y = new double[0];

	public DSNC() {}

	public DSNC(double[] x, double[] y) {
		this.x = x;
		this.y = y;
	}

	public int getN() { return x.length; }
	public double getX(int i) { return x[i]; }
	public double getY(int i) { return y[i]; }
}
