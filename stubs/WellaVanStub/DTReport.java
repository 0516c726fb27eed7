package WellaVanStub;

import java.util.ArrayList;

/**
 * Part of the stand-in for the maker's native engine library WellaVan: the work behind
 * WellaVan.DTReportFactoryProxy. Each variable is added twice, from a run at the current DT or
 * TOLERANCE and from a finer one. The second series is interpolated at the first's X values and,
 * for d = y2 - y1, the report gives the largest |d| and where it occurs, the sum of squares and
 * the RMS; the same for the relative difference |d| / max(|y1|, |y2|), taken as 0 where both
 * are 0.
 */
public class DTReport {

	private static class Var {
		String name;
		double[] x, y;
		// abs_max, abs_time, abs_ssq, abs_rms, rel_max, rel_time, rel_ssq, rel_rms
		double[] stats = new double[8];
	}

	private final ArrayList<Var> vars = new ArrayList<Var>();

	public void addDataset(String varName, double[] xs, double[] ys) {
		for (Var v : vars)
			if (v.name.equals(varName)) {
				compare(v, xs, ys);
				return;
			}
		Var v = new Var();
		v.name = varName;
		v.x = xs;
		v.y = ys;
		vars.add(v);
	}

	private static void compare(Var v, double[] x2, double[] y2) {
		double[] s = new double[8];
		int n = Math.min(v.x.length, v.y.length);
		for (int i = 0; i < n; i++) {
			double y = interpolate(x2, y2, v.x[i]);
			double d = Math.abs(y - v.y[i]);
			double m = Math.max(Math.abs(y), Math.abs(v.y[i]));
			double r = m == 0 ? 0 : d / m;
			for (int k = 0; k < 8; k += 4) {
				double a = k == 0 ? d : r;
				if (i == 0 || a > s[k]) {
					s[k] = a;
					s[k + 1] = v.x[i];
				}
				s[k + 2] += a * a;
			}
		}
		for (int k = 0; k < 8 && n > 0; k += 4)
			s[k + 3] = Math.sqrt(s[k + 2] / n);
		v.stats = s;
	}

	// linear in the series (xs, ys), whose X values rise; held constant outside them
	private static double interpolate(double[] xs, double[] ys, double x) {
		int n = Math.min(xs.length, ys.length);
		int i = 1;
		while (i < n - 1 && xs[i] < x)
			i++;
		if (n < 2 || x <= xs[0])
			return ys[0];
		if (x >= xs[n - 1])
			return ys[n - 1];
		return ys[i - 1] + (ys[i] - ys[i - 1]) * (x - xs[i - 1]) / (xs[i] - xs[i - 1]);
	}

	private double stat(int i, int k) {
		return i >= 0 && i < vars.size() ? vars.get(i).stats[k] : 0;
	}

	public String get_var_name(int i) {
		return i >= 0 && i < vars.size() ? vars.get(i).name : null;
	}

	public double get_abs_max(int i) {
		return stat(i, 0);
	}

	public double get_abs_time(int i) {
		return stat(i, 1);
	}

	public double get_abs_ssq(int i) {
		return stat(i, 2);
	}

	public double get_abs_rms(int i) {
		return stat(i, 3);
	}

	public double get_rel_max(int i) {
		return stat(i, 4);
	}

	public double get_rel_time(int i) {
		return stat(i, 5);
	}

	public double get_rel_ssq(int i) {
		return stat(i, 6);
	}

	public double get_rel_rms(int i) {
		return stat(i, 7);
	}
}
