/*
 * Tests the Monte Carlo runs on ParamTest.EQS, compiled first. The first test works the dialog
 * opened from the Parameters menu: it adds k with a uniform distribution, runs 40 draws and
 * compares the three runs shown against the mean and mean ± SD of the drawn values. The second
 * test works MonteCarloBase directly with a seeded generator. It checks each distribution's mean
 * and spread, checks that draws stay inside the given limits, and checks that restoreParameters
 * puts k back to its value of 2.
 */
package elvimex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.Vector;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import MonteCarlo.MParam;
import MonteCarlo.MonteCarloBase;
import MonteCarlo.MonteCarloDialog;

/**
 * Monte Carlo runs draw the chosen parameters from their distributions, run the model once for
 * each draw and show the runs' mean and mean +/- SD, with a histogram of the draws when asked.
 */
class MonteCarloTest {

	/**
	 * Collects text fields depth-first, in component order, so a list index picks a field by its
	 * position in the dialog.
	 */
	static void texts(Component c, List<JTextField> out) {
		if (c instanceof JTextField)
			out.add((JTextField) c);
		if (c instanceof java.awt.Container)
			for (Component k : ((java.awt.Container) c).getComponents())
				texts(k, out);
	}

	@Test
	void monteCarloRunsShowMeanAndSD() throws Exception {
		Document doc = EditTest.newDoc(ParamTest.EQS);
		EditTest.edt(() -> doc.compile_model(false));
		// Queued, because the Monte Carlo dialog is modal.
		SwingUtilities.invokeLater(() -> ElviMex.app.parametersMenu.actionPerformed(
				new ActionEvent(ElviMex.app, 0, cn.monteCarlo + cn.threeDotsStr)));
		MonteCarloDialog dlg = SaveTest.waitFor(MonteCarloDialog.class);
		JList params = (JList) PreferencesTest.find(dlg.getContentPane(), c -> c instanceof JList);
		EditTest.edt(() -> params.setSelectedValue("k", false));
		SaveTest.click(dlg.getContentPane(), " >> Add >> ");
		List<JTextField> tf = new ArrayList<JTextField>();
		texts(dlg.getContentPane(), tf);
		EditTest.edt(() -> {
			((JComboBox) PreferencesTest.find(dlg.getContentPane(), c -> c instanceof JComboBox)).setSelectedItem("Uniform");
			// The checks below expect field 0 to hold the number of draws (40) and fields 3 and 4
			// to hold the limits 1 and 3. The check box asks for the histogram.
			tf.get(0).setText("40");
			tf.get(3).setText("1");
			tf.get(4).setText("3");
			((JCheckBox) PreferencesTest.find(dlg.getContentPane(), c -> c instanceof JCheckBox)).setSelected(true);
		});
		// The last run before this one lets finals wait for the 3 new runs that follow it.
		String prev = ParamTest.lastRun(doc);
		SaveTest.click(dlg, cn.runStr);
		Vector<Double> f = BatchTest.finals(doc, 3, prev);
		Vector<Double> k = dlg.mcb.findParam("k").values;
		assertEquals(40, k.size());
		double sum = 0, ssq = 0;
		for (double v : k) {
			assertTrue(v > 1 && v < 3);
			sum += v;
			ssq += v * v;
		}
		// Sample SD with n − 1: (Σv² − n·mean²)/(n − 1).
		double mean = sum / 40, sd = Math.sqrt((ssq - 40 * mean * mean) / 39);
		// The runs are expected in this order: mean, mean + SD, mean − SD, each with a final value
		// of 1 + 10·k.
		assertEquals(1 + 10 * mean, f.get(0), 1e-5);
		assertEquals(1 + 10 * (mean + sd), f.get(1), 1e-5);
		assertEquals(1 + 10 * (mean - sd), f.get(2), 1e-5);
		// After the runs, k is back at 2.0.
		assertEquals(2.0, doc.getModel().getparam(doc.getModel().findsym("k")));
		assertNotNull(PreferencesTest.find(ElviMex.app.desktop, c -> c instanceof HistogramPanel));
	}

	/** Each distribution, drawn from a seeded generator, has the mean and spread it is given. */
	@Test
	void distributionsHaveTheirMeanAndSpread() throws Exception {
		Document doc = EditTest.newDoc(ParamTest.EQS);
		EditTest.edt(() -> doc.compile_model(false));
		MonteCarloBase mcb = new MonteCarloBase(doc);
		// The seeded generator makes the draws the same each time.
		mcb.rand = new Random(7);
		MParam p = mcb.findParam("k");
		String[] names = {"Normal", "Log Normal", "Uniform"};
		// mean, SD, lower and upper limits given; mean and SD expected
		double[][] cases = {{2, 0.5, -1E99, 1E99, 2, 0.5}, {2, 0.5, 0, 1E99, 2, 0.5}, {0, 0, 0, 4, 2, 2 / Math.sqrt(3)}};
		for (int i = 0; i < 3; i++) {
			double[] c = cases[i];
			p.dist = mcb.createNewDistribution(names[i], c[0], c[1], c[2], c[3]);
			int n = 20000;
			double sum = 0, ssq = 0;
			for (int r = 0; r < n; r++) {
				double v = p.dist.getNextValue(p, r);
				sum += v;
				ssq += v * v;
			}
			// With 20000 draws, both mean and SD must fall within 0.02 of the expected values.
			double mean = sum / n, sd = Math.sqrt((ssq - n * mean * mean) / (n - 1));
			assertEquals(c[4], mean, 0.02, names[i]);
			assertEquals(c[5], sd, 0.02, names[i]);
		}
		// draws outside (lower, upper) are drawn again
		p.dist = mcb.createNewDistribution("Normal", 2, 1, 1.5, 2.5);
		// Marks k as chosen, so that setParameters draws a value for it on each of the 200 calls.
		p.inSelectedList = true;
		for (int r = 0; r < 200; r++)
			mcb.setParameters(r);
		for (double v : p.values)
			assertTrue(v > 1.5 && v < 2.5);
		// Puts k back to its value before the draws.
		mcb.restoreParameters();
		assertEquals(2.0, doc.getModel().getparam(p.idx));
	}
}
