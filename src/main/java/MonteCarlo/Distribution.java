package MonteCarlo;

/**
 * A probability distribution that a Monte Carlo parameter is drawn from. Draws outside
 * (lower, upper) are rejected by MonteCarloBase.setParameters, so every distribution is truncated
 * there; absLowerLimit..absUpperLimit bound the limits that may be entered, and a new
 * distribution's limits are clamped to defaultLowerLimit..defaultUpperLimit.
 */
public abstract class Distribution {
	public String name;
	public double mean = 0.0;
	public double stdDev = 1.0;
	public double lower = -1E99;
	public double upper = 1E99;
	public double absLowerLimit = -1E99;
	public double absUpperLimit = 1E99;
	public double defaultLowerLimit = -1E99;
	public double defaultUpperLimit = 1E99;
	public boolean isTruncated = true;
	public boolean showMeanAndStd = true;

	public abstract double getNextValue(MParam p, int run);

	/** A new distribution of the same kind, with the kind's defaults. */
	public abstract Distribution duplicate();

	public void dump() {
		System.out.println("Distribution: " + name + " mean: " + mean + " stdDev: " + stdDev
				+ " lower: " + lower + " upper: " + upper);
	}
}
