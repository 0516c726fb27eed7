package WellaVan;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The chemical reactions and DT report proxies on the engine stand-in library.
 */
class ProxiesTest {

	@BeforeAll
	static void load() {
		System.loadLibrary("WellaVan");
	}

	@Test
	void reactionTextCompilesAndConservesMass() {
		ChemicalReactionsFactoryProxy crf = new ChemicalReactionsFactoryProxy();
		assertEquals(0, crf.create_Reaction(-1, "A + 2B", "C", 2, 0.5));
		assertEquals(1, crf.create_Reaction(-1, "C", "D", 1, 0));
		crf.set_InitConcentration("A", 1);
		crf.set_InitConcentration("B", 3);
		assertArrayEquals(new String[] { "0: A+2B <-> C", "1: C -> D" }, crf.get_ReactionNames());
		assertArrayEquals(new String[] { "A", "B", "C", "D" }, crf.get_SubstanceNames());
		assertEquals("INIT B = 3.0", crf.get_InitConcentration("B"));
		assertArrayEquals(new String[] { "0: A+2B <-> C", "RXN0 = KF0*A*B^2 - KR0*C", "KF0 = 2.0", "KR0 = 0.5",
				"INIT A = 1.0", "INIT B = 3.0", "INIT C = 0.0", "d/dt(A) = -RXN0", "d/dt(B) = -2*RXN0" },
				crf.get_ReactionText(0).split("\n"));
		assertArrayEquals(new String[] { "1: C -> D", "RXN1 = KF1*C", "KF1 = 1.0", "INIT D = 0.0",
				"d/dt(C) = RXN0 - RXN1", "d/dt(D) = RXN1" }, crf.get_ReactionText(1).split("\n"));
		// as ChemicalReactionPanel.getEquations hands them on: the title as a comment
		String text = "";
		for (int n = 0; n < 2; n++)
			text += crf.get_ReactionText(n).replaceFirst("^(.*)\n", "{$1}\n") + "\n";
		Model m = new Model();
		assertTrue(m.compile(text + "stoptime = 5\n"), m.error());
		int[] vars = { m.findsym("A"), m.findsym("B"), m.findsym("C"), m.findsym("D") };
		int npts = m.run(vars, true);
		double[][] d = new double[4][npts];
		for (int i = 0; i < 4; i++)
			m.getdata(vars[i], d[i]);
		int e = npts - 1;
		assertEquals(1, d[0][e] + d[2][e] + d[3][e], 1e-9);
		assertEquals(1, d[1][e] - 2 * d[0][e], 1e-9);
		assertTrue(d[3][e] > 0.5);
	}

	@Test
	void dtReportComparesTwoRunsOfEachVariable() {
		DTReportFactoryProxy dt = new DTReportFactoryProxy();
		dt.addDataset("x", new double[] { 0, 1, 2 }, new double[] { 1, 2, 4 });
		dt.addDataset("y", new double[] { 0, 1 }, new double[] { 0, 0 });
		dt.addDataset("x", new double[] { 0, 0.5, 1, 1.5, 2 }, new double[] { 1, 1.5, 2.5, 3, 4.5 });
		assertEquals("y", dt.get_var_name(1));
		assertEquals(0.5, dt.get_abs_max(0), 1e-12);
		assertEquals(1, dt.get_abs_time(0), 1e-12);
		assertEquals(0.5, dt.get_abs_ssq(0), 1e-12);
		assertEquals(Math.sqrt(0.5 / 3), dt.get_abs_rms(0), 1e-12);
		assertEquals(0.2, dt.get_rel_max(0), 1e-12);
		assertEquals(1, dt.get_rel_time(0), 1e-12);
		double rel = 0.04 + 1 / 81.0;
		assertEquals(rel, dt.get_rel_ssq(0), 1e-12);
		assertEquals(Math.sqrt(rel / 3), dt.get_rel_rms(0), 1e-12);
	}
}
