/*
 * Drives the parameters window, parameter sets and model settings through the same menus and
 * buttons a user would, against a small model where x grows at rate k from x0 for 10 time units.
 * Helpers send commands, find a parameter's table row, wait for a run's final x, and save and
 * reopen a document through the private save method by reflection. Each test changes a value in
 * one place and checks that the model, the table, the combo box and the menu items all follow it.
 */
package elvimex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.io.File;
import java.lang.reflect.Method;

import javax.swing.JCheckBox;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComboBox;
import javax.swing.JTextField;
import javax.swing.table.TableModel;

import org.junit.jupiter.api.Test;

import utils.PrintableTable;

/**
 * The parameters window, parameter sets and model settings, each from its menu as the program
 * joins them.
 */
class ParamTest {
	/**
	 * With k = 2 and x0 = 1 the run ends at x = 1 + 2·10 = 21; the tests edit k and check the new
	 * end value or parameter.
	 */
	static final String EQS = "STOPTIME = 10\nDT = 0.1\nd/dt(x) = k\ninit x = x0\nk = 2\nx0 = 1\n";

	/**
	 * Sends the command to the parameters menu as if it were chosen there, with the app as source.
	 */
	static void parameters(String command) throws Exception {
		EditTest.edt(() -> ElviMex.app.parametersMenu.actionPerformed(new ActionEvent(ElviMex.app, 0, command)));
	}

	/** The final x of the document's last run, waited for; prev is the run number before it. */
	static double finalX(Document doc, String prev) throws Exception {
		// Polls up to 300 times 100 ms, about 30 seconds. It waits until no run is in progress,
		// the top graph has runs, and the last run's number differs from prev, so an older run is
		// not read by mistake; after the limit it reads whatever run is last.
		for (int i = 0; i < 300; i++) {
			if (ElviMex.app.rdoc == null && doc.getTopGraph() != null && !doc.getTopGraph().get_runs().isEmpty()
					&& !doc.getTopGraph().get_runs().lastElement().irun.equals(prev))
				break;
			Thread.sleep(100);
		}
		EditTest.edt(() -> {});
		double[] x = doc.getTopGraph().get_runs().lastElement().get_array("x");
		return x[x.length - 1];
	}

	/**
	 * Empty when there is no graph or no run yet, so finalX can tell the first new run apart from
	 * nothing.
	 */
	static String lastRun(Document doc) {
		return doc.getTopGraph() == null || doc.getTopGraph().get_runs().isEmpty() ? ""
				: doc.getTopGraph().get_runs().lastElement().irun;
	}

	/** Saves the document to a new file and opens that. */
	static Document saveAndOpen(Document doc) throws Exception {
		File file = File.createTempFile("model", ".mmd");
		// save is not public, so it is reached by reflection; the file is then opened as a new
		// document.
		Method save = Document.class.getDeclaredMethod("save", File.class);
		save.setAccessible(true);
		EditTest.edt(() -> save.invoke(doc, file));
		Document[] read = new Document[1];
		EditTest.edt(() -> read[0] = Document.openDocument(file.getPath()));
		return read[0];
	}

	/**
	 * Compares only the first space-separated word of column 0, so a name marked as edited, such
	 * as "k *", still matches "k"; returns -1 when no row has that name.
	 */
	static int row(TableModel tm, String name) {
		for (int r = 0; r < tm.getRowCount(); r++)
			if (tm.getValueAt(r, 0) != null && tm.getValueAt(r, 0).toString().split(" ")[0].equals(name))
				return r;
		return -1;
	}

	@Test
	void parametersWindowEditsResetsRunsAndSetsTheMethod() throws Exception {
		Document doc = EditTest.newDoc(EQS);
		parameters(cn.parametersStr);
		assertTrue(doc.parameterPanel.isShowing());
		PrintableTable table = (PrintableTable) PreferencesTest.find(doc.parameterPanel, c -> c instanceof PrintableTable);
		TableModel tm = table.getModel();
		int k = row(tm, "k");
		assertEquals("2", tm.getValueAt(k, 1));

		// Writing 3 into the value column sets the model's k and adds " *" to the row's name; with
		// k = 3 the run ends at 1 + 3·10 = 31.
		EditTest.edt(() -> tm.setValueAt("3", k, 1));
		assertEquals(3.0, doc.getModel().getparam(doc.getModel().findsym("k")));
		assertEquals("k *", tm.getValueAt(k, 0));
		String prev = lastRun(doc);
		SaveTest.click(doc.parameterPanel, cn.runStr);
		assertEquals(31, finalX(doc, prev), 1e-9);

		EditTest.edt(() -> table.setRowSelectionInterval(k, k));
		// Reset acts on the selected row, restoring k to its equation value, 2.
		SaveTest.click(doc.parameterPanel, cn.resetStr);
		assertEquals(2.0, doc.getModel().getparam(doc.getModel().findsym("k")));

		JComboBox box = doc.parameterPanel.imethodsComboBox;
		// Index 2 in the combo box sets method 2 in the model. The compute menu then picks method
		// 1, and both the box and the menu's check marks must follow it.
		EditTest.edt(() -> box.setSelectedIndex(2));
		assertEquals(2, doc.getModel().getimethod());
		EditTest.edt(() -> ElviMex.app.computeMenu.actionPerformed(new ActionEvent(this, 0, ElviMex.integrationMethods[1])));
		assertEquals(1, doc.getModel().getimethod());
		assertEquals(1, box.getSelectedIndex());
		JCheckBoxMenuItem m1 = (JCheckBoxMenuItem) ElviMex.app.computeMenu.integrationMenu.getItem(1);
		JCheckBoxMenuItem m2 = (JCheckBoxMenuItem) ElviMex.app.computeMenu.integrationMenu.getItem(2);
		assertTrue(m1.getState() && !m2.getState());
	}

	@Test
	void valuesMoreExactThanTheTableKeepAllTheirDigits() throws Exception {
		Document doc = EditTest.newDoc(EQS.replace("k = 2", "k = 1.23456789"));
		parameters(cn.parametersStr);
		PrintableTable table = (PrintableTable) PreferencesTest.find(doc.parameterPanel, c -> c instanceof PrintableTable);
		JTextField field = (JTextField) PreferencesTest.find(doc.parameterPanel, c -> c instanceof JTextField);
		int k = row(table.getModel(), "k");
		String key = prefStrs.Parameters + "." + prefStrs.UseExponentialNotation;
		// Two passes turn the exponential notation preference on and then off. In each pass,
		// selecting k's row and releasing an arrow key in the edit field must not write the
		// table's shorter display of 1.23456789 back into the model.
		for (int i = 0; i < 2; i++) {
			EditTest.edt(() -> {
				table.clearSelection();
				table.setRowSelectionInterval(k, k);
				field.dispatchEvent(new KeyEvent(field, KeyEvent.KEY_RELEASED, 0, 0, KeyEvent.VK_RIGHT, KeyEvent.CHAR_UNDEFINED));
				PrefItem item = (PrefItem) PreferencesTest.find(ElviMex.app.prefs.getContentPane(), c -> c instanceof PrefItem && ((PrefItem) c).fullname.equals(key));
				((javax.swing.AbstractButton) PreferencesTest.find(item, c -> c instanceof javax.swing.AbstractButton)).doClick();
				button(ElviMex.app.prefs.getContentPane(), cn.okStr).doClick();
			});
			assertEquals(1.23456789, doc.getModel().getparam(doc.getModel().findsym("k")));
		}
		EditTest.edt(() -> {
			field.setText("3");
			// Setting the text alone changes nothing; the key release is what makes the panel read
			// the field.
			field.dispatchEvent(new KeyEvent(field, KeyEvent.KEY_RELEASED, 0, 0, KeyEvent.VK_3, '3'));
		});
		assertEquals(3.0, doc.getModel().getparam(doc.getModel().findsym("k")));
		// Reset brings back every digit of the equation value, not the table's rounded text.
		SaveTest.click(doc.parameterPanel, cn.resetStr);
		assertEquals(1.23456789, doc.getModel().getparam(doc.getModel().findsym("k")));
	}

	@Test
	void parameterSetsAreMadeChosenAndSavedWithTheDocument() throws Exception {
		Document doc = EditTest.newDoc(EQS);
		parameters(cn.parametersStr);
		// The sets command toggles visibility. If the sets were shown at the start, the first
		// toggle hid them and a second one brings them back, so the sets panel is present for the
		// rest of the test.
		boolean on = doc.parameterPanel.getParameterSetsVisible();
		parameters(cn.parameterSetsStr);
		assertEquals(!on, doc.parameterPanel.getParameterSetsVisible());
		if (on)
			parameters(cn.parameterSetsStr);
		ParameterSetsPanel sets = (ParameterSetsPanel) PreferencesTest.find(doc.parameterPanel, c -> c instanceof ParameterSetsPanel);
		int k = doc.getModel().findsym("k");
		// k is set to 5 in the model before New, so the new set starts from 5 rather than the
		// equation value 2.
		EditTest.edt(() -> doc.getModel().setParam(k, 5));

		// The dialog opened by New is modal, so New is clicked later and the dialog is waited for.
		DocumentTest.clickLater(button(sets, "New"));
		ParamSetDialog dlg = SaveTest.waitFor(ParamSetDialog.class);
		ParameterPanelForSets panel = (ParameterPanelForSets) PreferencesTest.find(dlg, c -> c instanceof ParameterPanelForSets);
		EditTest.edt(() -> {
			panel.nameField.setText("fast");
			panel.imethodsComboBox.setSelectedIndex(2);
			PrintableTable t = (PrintableTable) PreferencesTest.find(panel, c -> c instanceof PrintableTable);
			t.setRowSelectionInterval(row(t.getModel(), "k"), row(t.getModel(), "k"));
			JTextField field = (JTextField) PreferencesTest.find(panel, c -> c instanceof JTextField);
			field.setText("7");
			field.dispatchEvent(new KeyEvent(field, KeyEvent.KEY_RELEASED, 0, 0, KeyEvent.VK_7, '7'));
		});
		// the edit is undone: the set keeps the model's 5
		SaveTest.click(dlg, cn.resetStr);
		SaveTest.click(dlg, cn.okStr);
		ParamSet fast = sets.findParamSet("fast");
		assertNotNull(fast);
		// The set taken from the equations cannot be deleted.
		assertFalse(sets.findParamSet(ParameterSetsPanel.equationSetName).canDelete());

		JComboBox combo = (JComboBox) PreferencesTest.find(sets, c -> c instanceof JComboBox);
		// Choosing a set loads its values into the model: the equation set gives k = 2, and "fast"
		// gives its 5 and method 2.
		EditTest.edt(() -> combo.setSelectedItem(ParameterSetsPanel.equationSetName));
		assertEquals(2.0, doc.getModel().getparam(k));
		EditTest.edt(() -> combo.setSelectedItem("fast"));
		assertEquals(5.0, doc.getModel().getparam(k));
		assertEquals(2, doc.getModel().getimethod());

		Document read = saveAndOpen(doc);
		ParameterSetsPanel back = (ParameterSetsPanel) PreferencesTest.find(read.parameterPanel, c -> c instanceof ParameterSetsPanel);
		ParamSet set = back.findParamSet("fast");
		assertEquals(ElviMex.integrationMethods[2], set.getImethod());
		int kb = read.getModel().findsym("k");
		// The set's parameters are matched by the symbol index found in the reopened model, not
		// the one from the first document.
		for (int i = 0; i < set.getParamsSize(); i++)
			if (set.getParamAt(i).symidx == kb)
				assertEquals(5.0, set.getParamAt(i).dfl);
		// Two sets remain after reopening: the equation set and "fast".
		assertEquals(2, back.paramSets.size());

		// Edit renames the set in place; Del removes it
		EditTest.edt(() -> combo.setSelectedItem("fast"));
		DocumentTest.clickLater(button(sets, "Edit"));
		ParamSetDialog edit = SaveTest.waitFor(ParamSetDialog.class);
		EditTest.edt(() -> ((ParameterPanelForSets) PreferencesTest.find(edit, c -> c instanceof ParameterPanelForSets)).nameField.setText("quick"));
		SaveTest.click(edit, cn.okStr);
		assertEquals(null, sets.findParamSet("fast"));
		assertEquals("quick", combo.getSelectedItem());
		EditTest.edt(() -> button(sets, "Del").doClick());
		assertEquals(null, sets.findParamSet("quick"));
		assertEquals(1, sets.paramSets.size());
	}

	static javax.swing.JButton button(java.awt.Container c, String text) {
		// Finds the first JButton, depth first, whose text equals text exactly; returns null if
		// there is none.
		return (javax.swing.JButton) PreferencesTest.find(c, k -> k instanceof javax.swing.JButton && text.equals(((javax.swing.JButton) k).getText()));
	}

	@Test
	void originalValuesShowWhenTheirPreferenceIsOn() throws Exception {
		Document doc = EditTest.newDoc(EQS);
		parameters(cn.parametersStr);
		PrintableTable table = (PrintableTable) PreferencesTest.find(doc.parameterPanel, c -> c instanceof PrintableTable);
		String key = prefStrs.Parameters + "." + prefStrs.ShowOriginalValues;
		// Each click flips the preference: the first click shows the original values as a third
		// column, and the second takes that column away again.
		for (int cols : new int[] { 3, 2 }) {
			EditTest.edt(() -> {
				PrefItem item = (PrefItem) PreferencesTest.find(ElviMex.app.prefs.getContentPane(), c -> c instanceof PrefItem && ((PrefItem) c).fullname.equals(key));
				((javax.swing.AbstractButton) PreferencesTest.find(item, c -> c instanceof javax.swing.AbstractButton)).doClick();
				button(ElviMex.app.prefs.getContentPane(), cn.okStr).doClick();
			});
			assertEquals(cols, table.getColumnCount());
		}
	}

	@Test
	void modelSettingsReachTheEngine() throws Exception {
		Document doc = EditTest.newDoc(EQS);
		// The settings dialog is built directly rather than from a menu, and it is disposed at the
		// end; its two checkboxes are found by their labels.
		ModelSettings ms = new ModelSettings(ElviMex.app, doc);
		JCheckBox stop = (JCheckBox) PreferencesTest.find(ms, c -> c instanceof JCheckBox && cn.stoponexceptionStr.equals(((JCheckBox) c).getText()));
		JCheckBox fast = (JCheckBox) PreferencesTest.find(ms, c -> c instanceof JCheckBox && cn.fastexecutionStr.equals(((JCheckBox) c).getText()));
		EditTest.edt(() -> {
			stop.doClick();
			fast.doClick();
		});
		// Stop on exception sets the document's xstop flag, and fast execution sets its fast flag.
		assertTrue(doc.get_xstop() && doc.get_fast());
		EditTest.edt(() -> stop.doClick());
		assertFalse(doc.get_xstop());
		ms.dispose();
	}
}
