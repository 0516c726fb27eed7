package lantenor;

import utils.math.Matrix;

/**
 * One element of a run result against the x result, read from the run's data matrix: x from the
 * x result's column, y from the column of element vidx.
 */
public class DS extends XYDataset {
	protected Matrix mat;
	private int xc, yc;

	public DS(Result x, Result y, int vidx) {
		mat = y.get_run_data();
		xc = x.get_offset();
		yc = y.get_offset() + vidx;
	}

	public int getN() { return mat.getRows(); }
	public double getX(int i) { return mat.get(i, xc); }
	public double getY(int i) { return mat.get(i, yc); }
}
