package utils.math;

/**
 * A variable of a search: its name, its starting value and the bounds it must stay within.
 */
public class MinimizerVariable {
	String name;
	double guess, min, max;

	public MinimizerVariable(String name, double guess, double min, double max) {
		this.name = name;
		this.guess = guess;
		this.min = min;
		this.max = max;
	}
}
