/*
 * Holds the settings for a batch of runs and yields the parameter value of each run by arithmetic
 * or geometric interpolation between two end values, or from a fixed array.
 */
package elvimex;

public class Series {
	
	public static final int ARITHMETIC = 0;
	public static final int GEOMETRIC = 1;
	public static final int ARRAY = 2;

	public static final int mrm_separate = 0;
	public static final int mrm_mean = 1;
	public static final int mrm_meansd = 2;
	public static final int mrm_count = 3;

	public int seriesType = -1;
	public int numRuns;
	public double initialValue;
	public double finalValue;
	
	private double[] paramValues;
	
	public Series(int seriesType, int numRuns, double initialValue, double finalValue) {
		this.seriesType = seriesType;
		this.numRuns = numRuns;
		this.initialValue = initialValue;
		this.finalValue = finalValue;
	}

	public Series(double[] paramValues){
		seriesType = ARRAY;
		this.paramValues = paramValues;
		numRuns = paramValues.length;
	}

	/**
	 *@return parameter value number i, from 0 to numRuns-1.
	 */
	public double value(int i) {
		double v = -1.0;
		// Clamping to 1 avoids division by zero for a single run, which then gets initialValue.
		int e = Math.max(numRuns - 1, 1);

		double sign = (initialValue < 0.0) ? -1.0 : 1.0;
		
		if (seriesType == ARITHMETIC) {
			// Linear steps: from 1 to 3 over 3 runs gives 1, 2, 3.
			v = ((i * finalValue) + ((e - i) * initialValue)) / e;
		}
		else if (seriesType == GEOMETRIC) {
			// Interpolates logarithms of the absolute values: from 1 to 100 over 3 runs gives 1,
			// 10, 100.
			v = Math.exp((i * Math.log(Math.abs(finalValue))
						  + (e - i) * Math.log(Math.abs(initialValue))) / e);
			// Only initialValue's sign is applied, so both ends should share a sign.
			v = sign * v;
		}
		else if (seriesType == ARRAY){
			v = paramValues[i];
		}
		return v;
	}
}
