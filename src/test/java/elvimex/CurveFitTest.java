/*
 * Drives the single and multi-experiment curve fit dialogs on an exponential decay model whose
 * data were made with k = 1.3, reaching their private Swing fields by reflection. fit builds the
 * document, opens the dialog, imports the data file from within it, fills in the settings on the
 * event thread, presses OK and waits for the run that follows. The tests then read back k, the
 * last run's x, the curve fit settings after saving, or RunPanel's private counter of runs. The
 * started program is shared with DocumentTest through both app fields.
 */
package elvimex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.io.File;
import java.lang.reflect.Field;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.JTextField;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import elvimex.services.CurveFitDialog;
import utils.PrintableTable;

/**
 * A parameter fitted to data that the model made with a known value: found again, kept within
 * its bounds, and left where it stood when the fit is stopped; the multi-experiment wizard's
 * pages.
 */
class CurveFitTest {
	static ElviMex app;

	@BeforeAll
	static void start() throws Exception {
		// DocumentTest's helpers use their own app field, so both fields are set to the same
		// started program.
		app = DocumentTest.app = PreferencesTest.start();
	}

	/**
	 * getDeclaredField looks only in the object's own class, so a field inherited from a
	 * superclass is not found here.
	 */
	static Object field(Object o, String name) throws Exception {
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	/** x = 10 exp(-1.3 t), the model's solution for k = 1.3, at t = 0, 0.5, .. 4. */
	static File data() throws Exception {
		// Nine points from t = 0 to 4 in steps of 0.5 match STOPTIME = 4; the file name makes the
		// dataset #decay.
		StringBuilder sb = new StringBuilder("t x\n");
		for (int i = 0; i <= 8; i++)
			sb.append(i * 0.5).append(' ').append(10 * Math.exp(-1.3 * i * 0.5)).append('\n');
		return DatasetTest.textFile("decay.txt", sb.toString());
	}

	/**
	 * Opens Parameters › Curve Fit on a new model, imports the data from the dialog, fits k with
	 * these settings and returns the document once the fit and its run are done.
	 */
	static Document fit(String dt, String min, String max, String tol, boolean stop, String... multi) throws Exception {
		// k starts at 0.5, well away from 1.3, and z copies x so that a second fit variable sees
		// the same values.
		Document doc = DocumentTest.newDocument("STOPTIME = 4\nDT = " + dt + "\nk = 0.5\ninit x = 10\nd/dt(x) = -k*x\nz = x\n");
		DocumentTest.clickLater(DocumentTest.item(app.parametersMenu, cn.curveFitStr + cn.threeDotsStr));
		CurveFitDialog dlg = DatasetTest.waitFor(CurveFitDialog.class);
		// no parameter and no dataset: OK stays off
		assertFalse(((AbstractButton) field(dlg, "jButtonOK")).isEnabled());
		// The import button opens a file chooser and leaves the caller waiting, so it is pressed
		// later, while importFile waits for the chooser.
		DocumentTest.clickLater((AbstractButton) field(dlg, "jButtonImportDataset"));
		DatasetTest.importFile(data());
		DocumentTest.edt(() -> {
			((JList) field(dlg, "jListAvailable")).setSelectedValue("k", false);
			((AbstractButton) field(dlg, "jButtonAddParameter")).doClick();
			((JTextField) field(dlg, "jTextFieldParameterMinimum")).setText(min);
			((JTextField) field(dlg, "jTextFieldParameterMaximum")).setText(max);
			((JTextField) field(dlg, "jTextFieldParameterGuess1")).setText("0.5");
			((JTextField) field(dlg, "jTextFieldParameterGuess2")).setText("0.6");
			((JTextField) field(dlg, "jTextFieldTolerance")).setText(tol);
			((JComboBox) field(dlg, "jComboBoxFitDataset")).setSelectedItem("#decay");
			((JComboBox) field(dlg, "jComboBoxFitVariable")).setSelectedItem("x");
			// Each extra variable turns on multiple fits and adds a fit of that variable; with
			// none given, only the single fit is set.
			for (String v : multi) {
				((AbstractButton) field(dlg, "jCheckBoxEnableMultipleFits")).setSelected(true);
				((JComboBox) field(dlg, "jComboBoxFitVariable")).setSelectedItem(v);
				((AbstractButton) field(dlg, "jButtonFitAdd")).doClick();
			}
			((AbstractButton) field(dlg, "jButtonOK")).doClick();
		});
		// Closing the progress window, as a user would, is how a fit is stopped partway.
		if (stop) {
			ProgressPanel p = DatasetTest.waitFor(ProgressPanel.class);
			p.dispatchEvent(new WindowEvent(p, WindowEvent.WINDOW_CLOSING));
		}
		DocumentTest.runs(doc, 1);
		return doc;
	}

	static double k(Document doc) {
		return doc.getModel().getparam(doc.getModel().findsym("k"));
	}

	/**
	 * The counter is read as the number of model runs made, so a fit that was stopped should leave
	 * it lower than a full fit does.
	 */
	static int runsOfFit() throws Exception {
		Field f = RunPanel.class.getDeclaredField("counter");
		f.setAccessible(true);
		return f.getInt(app.toolbar.runPanel);
	}

	@Test
	void fitRecoversTheParameterThatMadeTheData() throws Exception {
		// With bounds 0 to 5 and guesses 0.5 and 0.6, k must come back as 1.3 within 1e-4, and the
		// run made with it must end at 10 exp(-5.2).
		Document doc = fit("0.05", "0", "5", "1e-6", false);
		assertEquals(1.3, k(doc), 1e-4);
		double[] x = doc.getTopGraph().get_runs().lastElement().get_array("x");
		assertEquals(10 * Math.exp(-1.3 * 4), x[x.length - 1], 1e-3);
		// After saving and reopening, the parameter, its upper bound, the chosen dataset and the
		// tolerance must all still be there.
		CurveFitInfo cfi = DatasetTest.saveAndReopen(doc).get_curve_fit();
		assertEquals("k", cfi.parms.get(0).getName());
		assertEquals(5, cfi.parms.get(0).max());
		assertEquals("#decay", cfi.singleFitSelected.dset);
		assertEquals(1e-6, cfi.tol);
	}

	@Test
	void multipleFitsFitEachVariableToItsData() throws Exception {
		// z and x are both fitted to #decay, and since z = x both point to k = 1.3.
		Document doc = fit("0.05", "0", "5", "1e-6", false, "z", "x");
		assertEquals(1.3, k(doc), 1e-4);
		assertEquals(2, doc.get_curve_fit().fits.size());
	}

	@Test
	void fitStaysWithinTheBounds() throws Exception {
		// The true value 1.3 lies above the upper bound 1, so the fit must stop at the bound.
		assertEquals(1.0, k(fit("0.05", "0", "1", "1e-6", false)), 1e-3);
	}

	@Test
	void closingTheProgressWindowStopsTheFit() throws Exception {
		// A fine step and a 1e-12 tolerance make the fit long enough to stop; the counter after
		// this full fit is the yardstick for the stopped one.
		fit("0.001", "0", "5", "1e-12", false);
		int full = runsOfFit();
		fit("0.001", "0", "5", "1e-12", true);
		assertTrue(runsOfFit() < full, runsOfFit() + " of " + full);
	}

	@Test
	void addedParameterIsSelectedBeyondTheVisibleRows() throws Exception {
		// Twenty parameters are more than the list shows at once, so the last one added lies below
		// the visible rows.
		StringBuilder eq = new StringBuilder("init x = 1\nd/dt(x) = -x\n");
		for (int i = 0; i < 20; i++)
			eq.append("p").append(i).append(" = ").append(i).append('\n');
		DocumentTest.newDocument(eq.toString());
		DocumentTest.clickLater(DocumentTest.item(app.parametersMenu, cn.curveFitStr + cn.threeDotsStr));
		CurveFitDialog dlg = DatasetTest.waitFor(CurveFitDialog.class);
		for (int i = 0; i < 20; i++) {
			// A fresh effectively final copy of the name for each lambda.
			String p = "p" + i;
			DocumentTest.edt(() -> {
				((JList) field(dlg, "jListAvailable")).setSelectedValue(p, false);
				((AbstractButton) field(dlg, "jButtonAddParameter")).doClick();
			});
		}
		// The most recently added parameter, p19, must end up selected.
		assertEquals("p19", ((JList) field(dlg, "jListParameters")).getSelectedValue());
		DocumentTest.edt(() -> ((AbstractButton) field(dlg, "jButtonCancel")).doClick());
		assertFalse(dlg.isShowing());
	}

	@Test
	void multiExperimentWizardShowsTheParametersOfTheChosenDatasets() throws Exception {
		Document doc = DocumentTest.newDocument("k = 0.5\ninit x = 10\nd/dt(x) = -k*x\n");
		// A dataset added straight to the manager must appear in the wizard's list of available
		// datasets.
		doc.getDatasetManager().import1D("#a", new double[][] { { 0, 1 }, { 1, 2 } });
		DocumentTest.clickLater(DocumentTest.item(app.parametersMenu, cn.curveFitMultiExperimentStr + cn.threeDotsStr));
		CurveFitMultiExperimentDialog dlg = DatasetTest.waitFor(CurveFitMultiExperimentDialog.class);
		AddRemovePanel arp = ((CFMEDataPanel) field(dlg, "dataPanel")).addRemovePanel;
		JList available = (JList) field(arp, "jListAvailable");
		assertEquals("#a", available.getModel().getElementAt(0));
		DocumentTest.edt(() -> {
			available.setSelectedIndex(0);
			((AbstractButton) field(arp, "jButtonAdd")).doClick();
			// Adding #a and pressing Next must bring up the parameter page.
			dlg.jButtonNext.doClick();
		});
		CFMEParameterPanel pp = (CFMEParameterPanel) field(dlg, "parameterPanel");
		assertTrue(pp.isShowing());
		assertEquals("#a", ((JList) field(arp, "jListSelected")).getModel().getElementAt(0));
		ParameterPanelForCurveFit pf = (ParameterPanelForCurveFit) PreferencesTest.find(pp, c -> c instanceof ParameterPanelForCurveFit);
		PrintableTable t = (PrintableTable) PreferencesTest.find(pf, c -> c instanceof PrintableTable);
		// Column 1 holds the current value and column 2 the original one, as the assertions below
		// read them.
		int k = ParamTest.row(t.getModel(), "k");
		JTextField field = (JTextField) PreferencesTest.find(pf, c -> c instanceof JTextField);
		// an edited value shows beside its original, and reset brings that back
		DocumentTest.edt(() -> {
			t.setRowSelectionInterval(k, k);
			field.setText("0.7");
			// setText fires no key events, so a key release for '7' is sent to mimic typing the
			// last character.
			field.dispatchEvent(new KeyEvent(field, KeyEvent.KEY_RELEASED, 0, 0, KeyEvent.VK_7, '7'));
		});
		assertEquals("0.5", t.getModel().getValueAt(k, 2));
		SaveTest.click(pf, cn.resetStr);
		// Reset puts the original 0.5 back into the current-value column.
		assertEquals("0.5", t.getModel().getValueAt(k, 1));
		DocumentTest.edt(() -> DatasetTest.button(dlg, cn.cancelStr).doClick());
		assertFalse(dlg.isShowing());
	}
}
