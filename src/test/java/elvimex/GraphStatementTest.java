package elvimex;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import Engine.ModelParent;

/**
 * A graph statement read from the equations, the text that its icon gives back, and the values
 * that the engine gives for that text.
 */
class GraphStatementTest {

	@Test
	void statementTextAndCompiledValue() throws Exception {
		GraphStatement gs = new GraphStatement("v = graph(max(TIME, (1))) (0,1)( 4 , 3)(8,-1)\n");
		assertTrue(gs.isGraphStatement());
		assertEquals("v", gs.varName);
		assertEquals("max(TIME, (1))", gs.formula);
		assertArrayEquals(new double[] {4, 3}, gs.data[1]);
		String text = new GraphIconPanel(null, gs.varName, "TIME", gs.data).getEquations();
		assertEquals("v=graph(TIME) (0.0,1.0)(4.0,3.0)(8.0,-1.0)", text);

		ModelParent.init(true);
		ModelParent m = ModelParent.createModel(null);
		assertTrue(m.compile("STOPTIME = 10\nDT = 1\n" + text + "\n"), m.error());
		int n = m.run(new int[] {m.findsym("v"), ModelParent.si_time}, true);
		double[] v = m.getdata(m.findsym("v"));
		assertArrayEquals(new double[] {1, 1.5, 2, 2.5, 3, 2, 1, 0, -1, -1, -1}, java.util.Arrays.copyOf(v, n), 1e-12);
	}

	@Test
	void otherLinesAreNoGraphStatements() {
		for (String line : new String[] {"v = 2 * graph(t) (0,1)\n", "v = graph(t)\n", "v = graph(t (0,1)\n",
				"v = graph(t) (0,1) + 2\n", "v = graph(t) (0,x)\n", "; v = graph(t) (0,1)\n"})
			assertFalse(new GraphStatement(line).isGraphStatement(), line);
	}

	/** Equations that end in a bare ';' or '{' are shown whole, with graph icons on. */
	@Test
	void equationsEndingInACommentOrABraceShowWhole() throws Exception {
		for (String text : new String[] {"a = 1\n;", "a = 1\n{"})
			assertEquals(text, EditTest.newDoc(text).getEquations());
	}
}
