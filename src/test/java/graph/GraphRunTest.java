package graph;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Vector;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import elvimex.Document;
import elvimex.ElviMex;
import elvimex.PreferencesTest;

import lantenor.IDataset;
import lantenor.Plot;
import lantenor.Scale;
import lantenor.SymID;
import lantenor.XVarID;

/**
 * A run's results reach its document's graph as one curve per variable, on axes that scale to
 * them; later runs replace those curves, or join them with overlay on, and a locked graph keeps
 * its own.
 */
class GraphRunTest {
	static Document doc;
	static int nruns;

	@BeforeAll
	static void start() throws Exception {
		PreferencesTest.start();
		SwingUtilities.invokeAndWait(() -> {
			try {
				Document.addUntitledDocument(false, false);
			} catch (Exception ex) {
				throw new RuntimeException(ex);
			}
			doc = ElviMex.app.getSelectedDoc();
			nruns = 0;
			doc.getEquationPanel().setEquations("STOPTIME = 10\nDT = 0.1\nd/dt(x) = 1\ninit x = 0\ny = -2 * x\n");
		});
	}

	/** Runs the model from the graph's Run button and waits until the graph has the run. */
	static COutputView run() throws Exception {
		nruns++;
		SwingUtilities.invokeAndWait(() -> {
			try {
				if (doc.getTopGraph() == null)
					doc.run_single();
				else
					doc.getTopGraph().OnRun();
			} catch (Exception ex) {
				throw new RuntimeException(ex);
			}
		});
		for (int i = 0; i < 300 && (ElviMex.app.rdoc != null || doc.getTopGraph() == null); i++)
			Thread.sleep(100);
		SwingUtilities.invokeAndWait(() -> {});
		return doc.getTopGraph().get_cview();
	}

	static Vector<String> labels(Plot plot) {
		Vector<String> v = new Vector<String>();
		for (IDataset ds : plot.dsets)
			v.add(ds.label);
		return v;
	}

	@Test
	void runsReachTheGraph() throws Exception {
		COutputView cv = run();
		int k = nruns;
		Plot plot = cv.plot;
		assertEquals("[x:" + k + ", y:" + k + "]", labels(plot).toString());
		IDataset y = plot.dsets.get(1);
		int n = y.data.getN();
		assertEquals(10, y.data.getX(n - 1), 1e-9);
		assertEquals(-20, y.data.getY(n - 1), 1e-6);
		Scale sx = plot.getXaxis().get_scale(), sy = plot.getYLaxis().get_scale();
		assertTrue(sx.min <= 0 && sx.max >= 10 && sy.min <= -20 && sy.max >= 10, sy.min + " " + sy.max);

		cv = run();
		String two = "x:" + (k + 1) + ", y:" + (k + 1), three = "x:" + (k + 2) + ", y:" + (k + 2);
		assertEquals("[" + two + "]", labels(cv.plot).toString());

		cv.frame.OnOverlay();
		cv = run();
		assertEquals("[" + two + ", " + three + "]", labels(cv.plot).toString());

		cv.frame.OnLock();
		cv = run();
		assertEquals("[" + two + ", " + three + "]", labels(cv.plot).toString());
		cv.frame.OnLock();
		cv.frame.OnOverlay();
	}

	/** Against an x that falls as time goes on, the points come in rising x. */
	@Test
	void fallingXIsReversed() throws Exception {
		COutputView cv = run();
		SwingUtilities.invokeAndWait(() -> {
			cv.set_xvar(new XVarID(new SymID(doc.getModel(), doc.getModel().findsym("y"))));
			cv.invalidate(COutputView.u_rebuild);
		});
		IDataset x = cv.plot.dsets.get(0);
		int n = x.data.getN();
		assertEquals(-20, x.data.getX(0), 1e-6);
		assertEquals(10, x.data.getY(0), 1e-6);
		assertTrue(x.data.getX(n - 1) > x.data.getX(0));
		SwingUtilities.invokeAndWait(() -> {
			cv.set_xvar(new XVarID(new SymID(doc.getModel(), doc.getModel().findsym("TIME"))));
			cv.invalidate(COutputView.u_rebuild);
		});
	}
}
