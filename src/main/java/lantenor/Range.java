package lantenor;

/**
 * Smallest and largest of the values added, and of the positive ones among them (amin, amax)
 * for log axes. An empty range has min above max. bad() tells that a NaN or infinite value was
 * added; abad() also counts values that a log axis cannot show (zero or negative).
 */
public class Range {
	private double min = Double.POSITIVE_INFINITY, max = Double.NEGATIVE_INFINITY;
	private double amin = Double.POSITIVE_INFINITY, amax = Double.NEGATIVE_INFINITY;
	private boolean bad, abad;

	public Range() {}

	public Range(Range r) {
		add(r);
	}

	public void add(double v) {
		if (Double.isNaN(v) || Double.isInfinite(v)) {
			bad = abad = true;
			return;
		}
		min = Math.min(min, v);
		max = Math.max(max, v);
		if (v > 0) {
			amin = Math.min(amin, v);
			amax = Math.max(amax, v);
		} else
			abad = true;
	}

	public void add(Range r) {
		min = Math.min(min, r.min);
		max = Math.max(max, r.max);
		amin = Math.min(amin, r.amin);
		amax = Math.max(amax, r.amax);
		bad |= r.bad;
		abad |= r.abad;
	}

	public double min() { return min; }
	public double max() { return max; }
	public double amin() { return amin; }
	public double amax() { return amax; }
	public boolean bad() { return bad; }
	public boolean abad() { return abad; }
}
