package lantenor;

import utils.math.Matrix;

/**
 * The final values of an array result: x is the element number, y the element's value in the
 * run's last row.
 */
public class RunResultDSVF extends XYDataset {
	private Result r;

	public RunResultDSVF(Result r) {
		this.r = r;
	}

	public int getN() { return r.get_nel(); }
	public double getX(int i) { return i; }
	public double getY(int i) {
		Matrix m = r.get_run_data();
		return m.get(m.getRows() - 1, r.get_offset() + i);
	}
}
