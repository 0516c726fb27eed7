package elvimex;

/**
 * One bar of a histogram: how many values fall in its interval.
 */
public class Bin {
	public double count;
}
