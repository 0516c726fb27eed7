package utils.math;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.Hashtable;
import java.util.Vector;

import org.junit.jupiter.api.Test;

/**
 * The minimiser that Optimize and CurveFit call: the minimum within the bounds, a stop asked for
 * by the function, and a function that fails at the start.
 */
class SolverTest {
	int calls;

	Vector<MinimizerVariable> vars(double xmax) {
		Vector<MinimizerVariable> v = new Vector<MinimizerVariable>();
		v.add(new MinimizerVariable("x", 0, -10, xmax));
		v.add(new MinimizerVariable("y", 0, -10, 10));
		return v;
	}

	/** (x - 1)^2 + (y + 2)^2 + 3; NaN from the call numbered stopAt on. */
	MinimizeCaller bowl(int stopAt) {
		return (ht, tol) -> {
			double x = (Double) ht.get("x"), y = (Double) ht.get("y");
			return ++calls >= stopAt ? Double.NaN : (x - 1) * (x - 1) + (y + 2) * (y + 2) + 3;
		};
	}

	@Test
	void findsTheMinimumWithinTheBounds() {
		Hashtable r = Solver.findMinimum(vars(10), bowl(Integer.MAX_VALUE), 1e-8);
		assertEquals(1, (Double) r.get("x"), 1e-6);
		assertEquals(-2, (Double) r.get("y"), 1e-6);
		r = Solver.findMinimum(vars(0.5), bowl(Integer.MAX_VALUE), 1e-8);
		assertEquals(0.5, (Double) r.get("x"), 1e-6);
		assertEquals(-2, (Double) r.get("y"), 1e-6);
	}

	@Test
	void nanStopsTheSearchWithTheBestPointSoFar() {
		Hashtable r = Solver.findMinimum(vars(10), bowl(10), 1e-8);
		assertEquals(10, calls);
		double x = (Double) r.get("x"), y = (Double) r.get("y");
		assertEquals(true, (x - 1) * (x - 1) + (y + 2) * (y + 2) < 5);
	}

	@Test
	void noFiniteValueAtTheStartGivesNull() {
		assertNull(Solver.findMinimum(vars(10), (ht, tol) -> Double.POSITIVE_INFINITY, 1e-3));
	}
}
