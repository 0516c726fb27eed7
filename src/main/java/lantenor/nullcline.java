package lantenor;

import graph.COutputView;

import WellaVan.Model;

/**
 * The nullclines of two state variables over a region of their plane, found by the engine: where
 * the x variable's derivative is zero (xClineDS) and where the y variable's is (yClineDS).
 */
public class nullcline {
	private Model m;
	private VarID xvar, yvar;
	private Range rx, ry;
	private DSNC xc = new DSNC(), yc = new DSNC();

	public nullcline(Model m, VarID xvar, VarID yvar, Range rx, Range ry) {
		this.m = m;
		this.xvar = xvar;
		this.yvar = yvar;
		this.rx = rx;
		this.ry = ry;
	}

	/** Over the ranges of the two variables' data. */
	public void getNullcline() {
		calc(rx.min(), rx.max(), ry.min(), ry.max());
	}

	/** Over the given plot range, where it is set. */
	public void getNullcline(XYRange range, COutputView cv) {
		Range x = range.x.bad() || range.x.min() > range.x.max() ? rx : range.x;
		Range y = range.y.bad() || range.y.min() > range.y.max() ? ry : range.y;
		calc(x.min(), x.max(), y.min(), y.max());
	}

	private void calc(double xl, double xh, double yl, double yh) {
		if (!(xvar instanceof SymID) || !(yvar instanceof SymID))
			return;
		double[][] c = m.calcnullclines(((SymID) xvar).get_sym(), ((SymID) yvar).get_sym(), xl, xh, yl, yh);
		if (c != null) {
			xc = new DSNC(c[0], c[1]);
			yc = new DSNC(c[2], c[3]);
		}
	}

	public DSNC xClineDS() { return xc; }
	public DSNC yClineDS() { return yc; }
}
