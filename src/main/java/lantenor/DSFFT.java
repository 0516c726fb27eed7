package lantenor;

/**
 * Amplitude spectrum of a dataset's y values, taken as evenly spaced over its x span: point k is
 * frequency k / span with amplitude 2|Y(k)| / n, for k = 1 .. n/2 (the mean, k = 0, is left out
 * so that a log frequency axis can show every point).
 */
public class DSFFT extends XYDataset {
	private double[] f, a;

	public DSFFT(XYDataset ds) {
		int n = ds.getN();
		int m = n / 2;
		double span = n > 1 ? (ds.getX(n - 1) - ds.getX(0)) * n / (n - 1) : 1;
		f = new double[m];
		a = new double[m];
		for (int k = 1; k <= m; k++) {
			double re = 0, im = 0;
			for (int i = 0; i < n; i++) {
				double w = 2 * Math.PI * k * i / n;
				re += ds.getY(i) * Math.cos(w);
				im -= ds.getY(i) * Math.sin(w);
			}
			f[k - 1] = k / Math.abs(span);
			a[k - 1] = 2 * Math.hypot(re, im) / n;
		}
	}

	public XYDataset get() { return this; }

	public int getN() { return f.length; }
	public double getX(int i) { return f[i]; }
	public double getY(int i) { return a[i]; }

	/** Index of the largest amplitude; 0 when there are no points. */
	public int getPeak() {
		int p = 0;
		for (int i = 1; i < a.length; i++)
			if (a[i] > a[p]) p = i;
		return p;
	}
}
