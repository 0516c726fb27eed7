package utils.math;

import java.util.Hashtable;

/**
 * The function that Solver minimises: the values of the variables are keyed by their names. NaN, or
 * a StopException, stops the search.
 */
public interface MinimizeCaller {
	public static class StopException extends Exception {
	}

	public double calculateFunction(Hashtable vars, double tolerance) throws StopException;
}
