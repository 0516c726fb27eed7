/*
 * Compiles small models through ModelParent and checks the engine's answers against results worked
 * out by hand. Covered are every integration method against an exact solution, per-element array
 * data, datasets that the client supplies again at each run, and compile errors located by UTF-8
 * byte offset. Further tests cover output sampling, halting, which symbols count as parameters,
 * stops at floating point errors, and nullclines. Each test builds its model with compiled and
 * reads results through series or getdata, indexing only below the point count that run returned.
 */
package Engine;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.time.Duration;

import org.junit.jupiter.api.Test;

import WellaVan.ModelClient;

/**
 * The rules of the Java engine, through ModelParent as the programs use it.
 */
class KModelTest {

	/**
	 * The engine is initialised before each model is created, and any compile message becomes the
	 * failure text of the first assertion.
	 */
	static ModelParent compiled(ModelClient mc, String text) throws Exception {
		ModelParent.init(true);
		ModelParent m = ModelParent.createModel(mc);
		assertTrue(m.compile(text), m.error());
		assertNull(m.error());
		return m;
	}

	/**
	 * Looks the name up with findsym and returns the whole recorded series for that symbol.
	 */
	static double[] series(ModelParent m, String name) {
		return m.getdata(m.findsym(name));
	}

	@Test
	void eachMethodMatchesTheAnalyticSolution() throws Exception {
		// The exact solution of dx/dt = -x(1 + t) with x(0) = 1 is exp(-(t + t²/2)), which at t =
		// 2 is exp(-4), written below as exp(-2 - 2).
		ModelParent m = compiled(null, "STOPTIME = 2\nDT = 0.02\ninit x = 1\nd/dt(x) = -x * (1 + time)");
		// One tolerance per method, in the order getimethodmname numbers them; the loop ends at
		// the first index without a name, and the last assertion pins the count at five.
		double[] tolerance = { 1e-2, 1e-4, 1e-8, 1e-4, 1e-3 };
		for (int k = 0; m.getimethodmname(k) != null; ++k) {
			m.setimethod(k);
			int n = m.run(new int[] { m.findsym("x"), ModelParent.si_time }, true);
			double[] t = series(m, "time");
			// The last recorded time must land exactly on STOPTIME, even for the variable-step
			// methods.
			assertEquals(2, t[n - 1], 1e-12);
			assertEquals(Math.exp(-2 - 2), series(m, "x")[n - 1], tolerance[k], m.getimethodmname(k));
			// Only methods numbered above 2 are expected to report a variable step.
			assertEquals(k > 2, m.var_imeth());
		}
		assertEquals(5, m.getIntegrationMethods().length);
	}

	@Test
	void arraysHoldOneValuePerElement() throws Exception {
		// Each x[i] starts at i and decays as exp(-t), so at time 1 x[2] = 2/e and s = x[1] + x[3]
		// = 4/e; q has its first range written backwards, 2..1, yet its base must still be 1.
		ModelParent m = compiled(null, "stoptime = 1\ninit x[1..3] = i\nd/dt(x) = -x\ns = x[1] + x[3]\nq[2..1,0..1] = 10*i + j");
		int x = m.findsym("x"), q = m.findsym("q");
		int n = m.run(new int[] { x, m.findsym("s"), q }, true);
		double[] x2 = new double[n];
		// The index array is an offset from the base, so {1} selects x[2], while {3} lies past the
		// three elements and makes getdata return false.
		assertTrue(m.getdata(x, new int[] { 1 }, x2));
		assertEquals(2 * Math.exp(-1), x2[n - 1], 1e-6);
		assertEquals(4 * Math.exp(-1), series(m, "s")[n - 1], 1e-6);
		assertEquals(1, m.getdimbase(q, 0));
		// getdata(q) stores the elements one after another, n values each, so element e at time 0
		// sits at e * n; over i = 1..2 and j = 0..1 those are 10, 11, 20 and 21.
		assertArrayEquals(new double[] { 10, 11, 20, 21 }, new double[] { m.getdata(q)[0], m.getdata(q)[n], m.getdata(q)[2 * n], m.getdata(q)[3 * n] });
		assertFalse(m.getdata(x, new int[] { 3 }, x2));
	}

	@Test
	void datasetsComeFromTheClientAtEachRun() throws Exception {
		// Row 0 holds x and row 1 holds y of a line from (0, 0) to (10, 10); d[1] is replaced
		// between runs to show that the client is asked again.
		double[][] d = { { 0, 10 }, { 0, 10 } };
		ModelClient mc = new ModelClient() {
			public double[][] getDataset(String name, boolean is2D) {
				// Only a 1-D request for #line is answered; any other request gets null.
				return name.equals("#line") && !is2D ? d : null;
			}

			public int length() {
				return 1;
			}

			public String getDatasetName(int i) {
				return "#line";
			}
		};
		ModelParent m = compiled(mc, "stoptime = 20\ndt = 1\ny = #line(time)");
		int n = m.run(new int[] { m.findsym("y") }, true);
		// With dt = 1, index 5 is time 5, halfway along the line, so y is 5; the last point, time
		// 20, lies beyond the data and reads 10.
		assertEquals(5, series(m, "y")[5]);
		assertEquals(10, series(m, "y")[n - 1]);
		d[1] = new double[] { 0, -10 };
		m.run(new int[] { m.findsym("y") }, true);
		assertEquals(-5, series(m, "y")[5]);
		// A second argument asks for a 2-D dataset, which the client refuses; "y = " takes 4
		// bytes, so the 5-byte #line token starts at offset 4.
		assertFalse(m.compile("y = #line(time, 1)"));
		assertEquals("Token at offset 4 length 5: Unknown dataset", m.error());
	}

	@Test
	void compileErrorsGiveUtf8ByteOffsets() throws Exception {
		ModelParent m = compiled(null, "x = 1");
		// Offsets count UTF-8 bytes: é takes two, so y, the ninth character, starts at byte 9.
		assertFalse(m.compile("{é} x = y + 1"));
		assertEquals("Token at offset 9 length 1: Undefined symbol", m.error());
		assertFalse(m.compile("a = b\nb = 2 * a"));
		assertEquals("Token at offset 0 length 1: Circular definition", m.error());
		// B has an initial value but no derivative; the first line takes 18 bytes and the second
		// 12, so B in "init B" sits at byte 35.
		assertFalse(m.compile("d/dt (A) = - ka*A\ninit A =100\ninit B = 0\nka = 1"));
		assertEquals("Token at offset 35 length 1: Derivative missing", m.error());
		// "x = 3 +" is 7 bytes long, so the error points at the newline, where an operand was
		// still expected.
		assertFalse(m.compile("x = 3 +\ny = 1"));
		assertEquals("Token at offset 7 length 1: Unexpected end of expression", m.error());
		// After failed compiles the model holds no symbols, even though the first compile in this
		// test succeeded.
		assertEquals(0, m.countsym());
	}

	@Test
	void dtoutSamplesTheRunAtItsOwnGrid() throws Exception {
		ModelParent m = compiled(null, "stoptime = 1\ndtout = 0.25\ninit x = 0\nd/dt(x) = 1");
		// Method 3 is one that reports a variable step, yet dtout still yields five evenly spaced
		// points from 0 to 1.
		m.setimethod(3);
		assertEquals(5, m.run(new int[] { ModelParent.si_time }, true));
		assertArrayEquals(new double[] { 0, 0.25, 0.5, 0.75, 1 }, series(m, "time"), 1e-12);
	}

	@Test
	void haltStopsTheRunningModelOnly() throws Exception {
		// A stoptime of 1e9 with dtout 1e8 would give 11 points; the helper thread waits until
		// progress leaves zero, so that halt reaches a run already under way.
		ModelParent m = compiled(null, "stoptime = 1e9\ndtout = 1e8\ninit x = 0\nd/dt(x) = 1");
		new Thread(() -> {
			while (m.getprogress() == 0)
				Thread.yield();
			m.halt();
		}).start();
		int n = m.run(new int[] { ModelParent.si_time }, true);
		// Fewer than 11 points means the run ended early, and progress then reads 1.
		assertTrue(n < 11 && m.getprogress() == 1, "points " + n);
		// The halt does not carry over: with stoptime 1 and dtout 0 the next run gives 51 points,
		// a step of 0.02 from 0 to 1.
		m.setparam(ModelParent.si_stoptime, 1);
		m.setparam(ModelParent.si_dtout, 0);
		assertEquals(51, m.run(new int[] { ModelParent.si_time }, true));
	}

	@Test
	void parametersConstantsAndVariablesAreTold() throws Exception {
		ModelParent m = compiled(null, "ka = 1\nk2 = 2*ka\nf = 5 - time\ninit x = ka\nd/dt(x) = -k2\ninit y = 1\nd/dt(y) = 0\ng = graph(time) (0,1)(2,3)");
		int ka = m.findsym("KA"), k2 = m.findsym("k2"), x = m.findsym("x"), y = m.findsym("y");
		// KA finds ka, so names are matched regardless of case; a constant is a parameter, an
		// expression of one is neither, and a state with a constant initial value counts as a
		// parameter while one initialised from ka does not.
		assertTrue(m.isparam(ka) && !m.isvar(ka) && !m.isparam(k2) && !m.isvar(k2));
		assertTrue(m.isvar(m.findsym("f")) && m.isvar(x) && !m.isparam(x) && m.isparam(y));
		// commitparams reads index$value! pairs; ka = 3 makes k2 = 6 and x start at 3, so a run to
		// time 10 ends at 3 - 60.
		m.commitparams(ka + "$3.0!" + y + "$1.0E-5!");
		int n = m.run(new int[] { x, y, m.findsym("g") }, true);
		assertEquals(6, m.getparam(k2));
		assertEquals(3 - 6 * 10, series(m, "x")[n - 1], 1e-9);
		assertEquals(1e-5, series(m, "y")[0]);
		// After the commit, getparam on x reports its initial value, 3.
		assertEquals(3, m.getparam(x));
		// The graph is linear between (0, 1) and (2, 3), and at a step of 0.02 indices 50 and 100
		// are times 1 and 2.
		assertArrayEquals(new double[] { 1, 2, 3 }, new double[] { series(m, "g")[0], series(m, "g")[50], series(m, "g")[100] }, 1e-12);
	}

	@Test
	void xstopEndsTheRunAtTheFirstNaN() throws Exception {
		ModelParent m = compiled(null, "stoptime = 2\ndt = 0.5\nc = 1 / (1 - time)");
		// c divides by zero at time 1, the third of five points; without xstop the run still gives
		// all five and records the error.
		assertEquals(5, m.run(new int[] { m.findsym("c") }, true));
		assertEquals("Floating point exception (mask 6) in c at TIME = 1.0", m.error());
		// With xstop on, the run ends at the failing point and keeps three points.
		m.set_xstop(true);
		assertEquals(3, m.run(new int[] { m.findsym("c") }, true));
	}

	@Test
	void aNaNDerivativeEndsTheAdaptiveRun() throws Exception {
		// Past time 1 the base of the square root is negative, so the derivative is NaN; the
		// preemptive timeout fails the test if the adaptive run never ends.
		ModelParent m = compiled(null, "stoptime = 2\ninit x = 1\nd/dt(x) = (1 - time) ^ 0.5");
		m.setimethod(3);
		m.set_xstop(true);
		assertTimeoutPreemptively(Duration.ofSeconds(10), () -> m.run(new int[] { m.findsym("x") }, true));
		assertTrue(m.error().startsWith("Floating point exception (mask 1) in x at TIME = 1.0"), m.error());
	}

	@Test
	void nullclinesLieWhereEachDerivativeIsZero() throws Exception {
		// The x nullcline of y - x is y = x and the y nullcline of x(1 - x) - y is y = x(1 - x);
		// nc holds the x and y coordinates of each, in that order.
		KModel m = (KModel) compiled(null, "init x = 1\ninit y = 1\nd/dt(x) = y - x\nd/dt(y) = x*(1-x) - y");
		double[][] nc = m.calcnullclines(m.findsym("x"), m.findsym("y"), 0, 2, -2, 2);
		assertTrue(nc[0].length > 100 && nc[2].length > 100);
		for (int i = 0; i < nc[0].length; ++i)
			assertEquals(nc[0][i], nc[1][i], 1e-9);
		for (int i = 0; i < nc[2].length; ++i)
			assertEquals(nc[2][i] * (1 - nc[2][i]), nc[3][i], 0.01);
		// Time is not a state, so no nullclines are computed and null comes back.
		assertNull(m.calcnullclines(m.findsym("x"), ModelParent.si_time, 0, 1, 0, 1));
	}
}
