package utils.math;

import java.util.Hashtable;
import java.util.Vector;

/**
 * Finds the minimum of a function of bounded variables by the downhill simplex (Nelder-Mead)
 * method. Points outside the bounds are moved onto them. The search ends when every variable
 * spreads over the simplex by at most the tolerance relative to its size, after 200 steps per
 * variable, or when the function returns NaN or throws StopException.
 */
public class Solver {
	private static int solver;

	/** 0, the only solver, is the downhill simplex. */
	public static void setSolver(int s) {
		solver = s;
	}

	/**
	 * Returns the best values found, keyed by the variables' names, or null when the function
	 * gives no finite value at the starting point.
	 */
	public static Hashtable findMinimum(Vector vars, MinimizeCaller f, double tol) {
		int n = vars.size();
		MinimizerVariable[] v = (MinimizerVariable[]) vars.toArray(new MinimizerVariable[n]);
		double[][] x = new double[n + 1][n];
		double[] y = new double[n + 1];
		java.util.Arrays.fill(y, Double.POSITIVE_INFINITY);
		try {
			for (int i = 0; i <= n; i++) {
				for (int j = 0; j < n; j++) {
					x[i][j] = v[j].guess;
					if (i == j + 1) {
						double step = 0.1 * (v[j].max - v[j].min);
						x[i][j] += x[i][j] + step <= v[j].max ? step : -step;
					}
				}
				y[i] = eval(v, x[i], f, tol);
				if (i == 0 && y[0] == Double.POSITIVE_INFINITY)
					return null;
			}
			for (int step = 0; step < 200 * n && !converged(x, tol); step++) {
				int hi = 0, lo = 0, nh;
				for (int i = 1; i <= n; i++) {
					if (y[i] > y[hi]) hi = i;
					if (y[i] < y[lo]) lo = i;
				}
				nh = lo;
				for (int i = 0; i <= n; i++)
					if (i != hi && y[i] > y[nh]) nh = i;
				double[] c = new double[n];
				for (int i = 0; i <= n; i++)
					for (int j = 0; j < n && i != hi; j++)
						c[j] += x[i][j] / n;
				double[] r = along(v, c, x[hi], -1);
				double yr = eval(v, r, f, tol);
				if (yr < y[lo]) {
					double[] e = along(v, c, x[hi], -2);
					double ye = eval(v, e, f, tol);
					if (ye < yr) { x[hi] = e; y[hi] = ye; } else { x[hi] = r; y[hi] = yr; }
				}
				else if (yr < y[nh]) {
					x[hi] = r; y[hi] = yr;
				}
				else {
					double[] k = along(v, c, yr < y[hi] ? r : x[hi], 0.5);
					double yk = eval(v, k, f, tol);
					if (yk < Math.min(yr, y[hi])) { x[hi] = k; y[hi] = yk; }
					else {
						for (int i = 0; i <= n; i++) {
							if (i == lo) continue;
							x[i] = along(v, x[lo], x[i], 0.5);
							y[i] = Double.POSITIVE_INFINITY;
							y[i] = eval(v, x[i], f, tol);
						}
					}
				}
			}
		}
		catch (MinimizeCaller.StopException ex) {
		}
		return result(v, x[best(y)]);
	}

	/** The point c + t (p - c), moved within the bounds. */
	private static double[] along(MinimizerVariable[] v, double[] c, double[] p, double t) {
		double[] q = new double[c.length];
		for (int j = 0; j < c.length; j++)
			q[j] = Math.max(v[j].min, Math.min(v[j].max, c[j] + t * (p[j] - c[j])));
		return q;
	}

	/** The function's value at x; NaN stops the search. */
	private static double eval(MinimizerVariable[] v, double[] x, MinimizeCaller f, double tol)
			throws MinimizeCaller.StopException {
		double y = f.calculateFunction(result(v, x), tol);
		if (Double.isNaN(y))
			throw new MinimizeCaller.StopException();
		return y;
	}

	private static boolean converged(double[][] x, double tol) {
		for (int j = 0; j < x[0].length; j++) {
			double min = x[0][j], max = x[0][j];
			for (double[] p : x) {
				min = Math.min(min, p[j]);
				max = Math.max(max, p[j]);
			}
			if (max - min > 0.5 * (Math.abs(min) + Math.abs(max)) * tol + 1e-12)
				return false;
		}
		return true;
	}

	private static int best(double[] y) {
		int lo = 0;
		for (int i = 1; i < y.length; i++)
			if (y[i] < y[lo]) lo = i;
		return lo;
	}

	private static Hashtable result(MinimizerVariable[] v, double[] x) {
		Hashtable<String, Double> ht = new Hashtable<String, Double>();
		for (int j = 0; j < v.length; j++)
			ht.put(v[j].name, x[j]);
		return ht;
	}
}
