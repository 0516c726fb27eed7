package elvimex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.event.ActionEvent;
import java.util.Vector;

import javax.swing.JComboBox;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/**
 * Batch runs step a parameter over a series of runs, shown each on its own or as their mean and
 * mean +/- SD; Repeat Batch Runs does the last batch again.
 */
class BatchTest {

	/** Whether a Batch Runs dialog is still open, such as the last one while it closes. */
	static boolean showing() {
		for (java.awt.Window w : java.awt.Window.getWindows())
			if (w instanceof BatchRunsDialog && w.isShowing())
				return true;
		return false;
	}

	/** Opens Batch Runs on the document, fills it in and presses OK. */
	static BatchRunsDialog batch(String param, String runs, String from, String to, boolean geometric, String mode) throws Exception {
		for (int i = 0; i < 100 && showing(); i++)
			Thread.sleep(50);
		SwingUtilities.invokeLater(() -> ElviMex.app.parametersMenu.actionPerformed(new ActionEvent(ElviMex.app, 0, cn.batchRunsStr)));
		BatchRunsDialog dlg = SaveTest.waitFor(BatchRunsDialog.class);
		EditTest.edt(() -> {
			((JComboBox) PreferencesTest.find(dlg.getContentPane(), c -> c instanceof JComboBox)).setSelectedItem(param);
			(geometric ? dlg.geometricRB : dlg.arithmeticRB).doClick();
			dlg.runsTextField.setText(runs);
			dlg.initialValueField.setText(from);
			dlg.finalValueField.setText(to);
			((JRadioButton) PreferencesTest.find(dlg.getContentPane(), c -> c instanceof JRadioButton
					&& mode.equals(((JRadioButton) c).getText()))).doClick();
		});
		SwingUtilities.invokeLater(dlg.okButton::doClick);
		return dlg;
	}

	/** The final x of each run in the graph, once a batch of n runs after run prev has reached it. */
	static Vector<Double> finals(Document doc, int n, String prev) throws Exception {
		for (int i = 0; i < 300 && (ElviMex.app.curEngineProcess != null || doc.getTopGraph() == null
				|| doc.getTopGraph().get_runs().size() != n || ParamTest.lastRun(doc).equals(prev)); i++) {
			Thread.sleep(100);
			EditTest.edt(() -> {});
		}
		Vector<Double> v = new Vector<Double>();
		for (Run r : doc.getTopGraph().get_runs()) {
			double[] x = r.get_array("x");
			v.add(Math.round(x[x.length - 1] * 1e6) / 1e6);
		}
		return v;
	}

	@Test
	void batchRunsStepAParameter() throws Exception {
		Document doc = EditTest.newDoc(ParamTest.EQS);
		batch("k", "3", "1", "3", false, cn.keepRunsSeparateStr);
		assertEquals("[11.0, 21.0, 31.0]", finals(doc, 3, "").toString());
		assertEquals(2.0, doc.getModel().getparam(doc.getModel().findsym("k")));

		String prev = ParamTest.lastRun(doc);
		EditTest.edt(() -> ElviMex.app.parametersMenu.actionPerformed(new ActionEvent(ElviMex.app, 0, cn.repeatBatchRunsStr)));
		assertEquals("[11.0, 21.0, 31.0]", finals(doc, 3, prev).toString());

		// geometric: 1, 2, 4; shown as their mean, and mean +/- the sample SD
		String prev2 = ParamTest.lastRun(doc);
		batch("k", "3", "1", "4", true, cn.computeMeanSDStr);
		double sd = Math.sqrt((Math.pow(10 - 70 / 3.0, 2) + Math.pow(20 - 70 / 3.0, 2) + Math.pow(40 - 70 / 3.0, 2)) / 2);
		Vector<Double> f = finals(doc, 3, prev2);
		assertEquals(1 + 70 / 3.0, f.get(0), 1e-6);
		assertEquals(1 + 70 / 3.0 + sd, f.get(1), 1e-6);
		assertEquals(1 + 70 / 3.0 - sd, f.get(2), 1e-6);
	}

	/** One run is a run at the initial value, in the dialog's list of values and in the graph. */
	@Test
	void oneRunTakesTheInitialValue() throws Exception {
		Document doc = EditTest.newDoc(ParamTest.EQS);
		BatchRunsDialog dlg = batch("k", "1", "2", "3", false, cn.keepRunsSeparateStr);
		assertEquals("[21.0]", finals(doc, 1, "").toString());
		EditTest.edt(dlg.arithmeticRB::doClick);
		assertEquals("[2]", dlg.listModel.toString());
		EditTest.edt(dlg.geometricRB::doClick);
		assertEquals("[2]", dlg.listModel.toString());
	}

	@Test
	void wrongInputIsRefused() throws Exception {
		Document doc = EditTest.newDoc(ParamTest.EQS);
		BatchRunsDialog dlg = batch("k", "0", "1", "3", false, cn.keepRunsSeparateStr);
		assertTrue(SaveTest.optionPane().startsWith("Number of runs must be between 1 and"));
		SaveTest.click(dlg, cn.cancelStr);
		dlg = batch("k", "3", "-1", "3", true, cn.keepRunsSeparateStr);
		assertTrue(SaveTest.optionPane().startsWith("For geometric series"));
		EditTest.edt(() -> {});
		assertTrue(dlg.isVisible());
		SaveTest.click(dlg, cn.cancelStr);
		dlg = batch("k", "3", "x", "3", false, cn.keepRunsSeparateStr);
		assertEquals("Bad number: For input string: \"x\"", SaveTest.optionPane());
		assertTrue(dlg.isVisible());
		SaveTest.click(dlg, cn.cancelStr);
		Thread.sleep(500);
		assertTrue(doc.getTopGraph() == null || doc.getTopGraph().get_runs().isEmpty());
	}
}
