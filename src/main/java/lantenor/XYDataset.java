package lantenor;

import elvimex.cn;

/**
 * A series of n points (x, y).
 */
public abstract class XYDataset extends DSEntry {

	public abstract int getN();
	public abstract double getX(int i);
	public abstract double getY(int i);

	/**
	 * y at x by linear interpolation between the points around it, x ascending; NaN outside the
	 * data.
	 */
	public double getY(double x) {
		int lo = 0, hi = getN() - 1;
		if (hi < 0 || x < getX(lo) || x > getX(hi))
			return Double.NaN;
		while (hi - lo > 1) {
			int mid = (lo + hi) / 2;
			if (getX(mid) > x) hi = mid; else lo = mid;
		}
		double x0 = getX(lo), x1 = getX(hi);
		if (x1 == x0)
			return getY(lo);
		return getY(lo) + (getY(hi) - getY(lo)) * (x - x0) / (x1 - x0);
	}

	public XYRange getRange() {
		return new XYRange(this);
	}

	/** data[0] holds x and data[1] holds y. */
	public double[][] getData() {
		double[][] data = new double[2][getN()];
		for (int i = 0; i < getN(); i++) {
			data[0][i] = getX(i);
			data[1][i] = getY(i);
		}
		return data;
	}

	public String getDescriptionName() {
		return getName() + " (" + getN() + " " + cn.dataPointsStr + ")";
	}
}
