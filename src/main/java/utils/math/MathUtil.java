package utils.math;

public class MathUtil {
	/** The root mean square of the differences between data and model, point by point. */
	public static double getRMS(double[] data, double[] model) {
		double ssq = 0;
		for (int i = 0; i < data.length; i++)
			ssq += (data[i] - model[i]) * (data[i] - model[i]);
		return Math.sqrt(ssq / data.length);
	}
}
