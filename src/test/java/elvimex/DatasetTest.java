/*
 * Exercises datasets end to end through the program's own windows: import from text files, display
 * in the datasets panel and on a graph, rename, discard, use by equations in a run, and survival
 * through save and reopen. A further test runs the test.testvv_dms console program. The helper
 * methods here are also used by the curve fit tests. An action that opens a dialog is posted with
 * clickLater so that the test thread can go on to waitFor that dialog; other UI steps run on the
 * event thread through DocumentTest.edt.
 */
package elvimex;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Window;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;

import javax.swing.AbstractButton;
import javax.swing.JFileChooser;
import javax.swing.JList;
import javax.swing.RootPaneContainer;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import lantenor.DS1;
import utils.NameTextField;

/**
 * Datasets imported from text files through the datasets panel, renamed, discarded, read by the
 * equations in a run and kept in the model file.
 */
class DatasetTest {
	static ElviMex app;

	@BeforeAll
	static void start() throws Exception {
		// DocumentTest's helpers read their own app field, so both fields are set to the same
		// started program.
		app = DocumentTest.app = PreferencesTest.start();
	}

	/** The first showing window that is, or holds, a component of the type. */
	static <T extends Component> T waitFor(Class<T> type) throws Exception {
		// Tries up to 100 times, 100 ms apart (about ten seconds), searching each showing window's
		// root pane when the window itself is not of the type, and fails naming the type if none
		// appears.
		for (int i = 0; i < 100; i++) {
			for (Window w : Window.getWindows()) {
				if (w.isShowing() && w instanceof RootPaneContainer) {
					Component c = type.isInstance(w) ? w
							: PreferencesTest.find(((RootPaneContainer) w).getRootPane(), type::isInstance);
					if (c != null)
						return type.cast(c);
				}
			}
			Thread.sleep(100);
		}
		throw new AssertionError("no " + type.getSimpleName());
	}

	/**
	 * Matches the button text exactly, searching the window's whole root pane.
	 */
	static AbstractButton button(RootPaneContainer w, String text) {
		return (AbstractButton) PreferencesTest.find(w.getRootPane(),
				c -> c instanceof AbstractButton && text.equals(((AbstractButton) c).getText()));
	}

	static AbstractButton panelButton(java.awt.Container panel, String text) {
		return (AbstractButton) PreferencesTest.find(panel,
				c -> c instanceof AbstractButton && text.equals(((AbstractButton) c).getText()));
	}

	static File textFile(String name, String text) throws Exception {
		// A new temporary directory for each call lets the file keep its exact name, which becomes
		// the dataset's name.
		File f = new File(Files.createTempDirectory("data").toFile(), name);
		Files.writeString(f.toPath(), text);
		return f;
	}

	/** Picks the file in the program's file chooser, then presses OK in the import dialog. */
	static void importFile(File f) throws Exception {
		// approveSelection closes the chooser as if the file had been chosen; the import dialog
		// that follows is confirmed with OK.
		JFileChooser fc = waitFor(JFileChooser.class);
		DocumentTest.edt(() -> {
			fc.setSelectedFile(f);
			fc.approveSelection();
		});
		ImportDataset dlg = waitFor(ImportDataset.class);
		DocumentTest.edt(() -> button(dlg, cn.okStr).doClick());
	}

	/** Writes the model file, as Save does behind the licence check, closes and opens it. */
	static Document saveAndReopen(Document doc) throws Exception {
		// The private save method is reached by reflection and run on the event thread.
		File f = File.createTempFile("model", ".mmd");
		java.lang.reflect.Method save = Document.class.getDeclaredMethod("save", File.class);
		save.setAccessible(true);
		DocumentTest.edt(() -> save.invoke(doc, f));
		// The array lets the event-thread lambda hand back the reopened document.
		Document[] again = new Document[1];
		DocumentTest.edt(() -> {
			doc.closeDoc();
			again[0] = Document.openDocument(f.getPath());
		});
		return again[0];
	}

	/**
	 * Returns null when no plotted dataset has that label.
	 */
	static lantenor.XYDataset plotted(graph.COutputView cv, String label) {
		for (lantenor.IDataset ds : cv.plot.dsets)
			if (ds.label.equals(label))
				return ds.data;
		return null;
	}

	static double[] runArray(Document doc, String var) throws Exception {
		// Runs once on the event thread, then returns the last run's series, or null if no run
		// appears.
		DocumentTest.edt(doc::run_single);
		return DocumentTest.runs(doc, 1).isEmpty() ? null : doc.getTopGraph().get_runs().lastElement().get_array(var);
	}

	@Test
	void importRenameDiscardAndComputeWithADataset() throws Exception {
		Document doc = DocumentTest.newDocument("STOPTIME = 1\nDT = 0.25\ny = #data(TIME)\n");
		DocumentTest.edt(() -> DocumentTest.item(app.modelMenu, cn.datasetsStr).doClick());
		// The Datasets menu item shows this panel inside the document's multi panel, where it is
		// looked up by id.
		DatasetsPanel panel = (DatasetsPanel) doc.multiPanel.findDocPanelById(DatasetsPanel.id);
		assertTrue(panel.isShowing());

		DocumentTest.clickLater(panelButton(panel, cn.importStr + cn.threeDotsStr));
		importFile(textFile("data.txt", "time value\n0 0\n0.5 1\n1 4\n"));
		// getData gives the time column, then the value column; the header line is not stored as
		// data.
		DS1 ds = (DS1) doc.getDatasetManager().find("#data");
		assertArrayEquals(new double[][] { { 0, 0.5, 1 }, { 0, 1, 4 } }, ds.getData());
		JList list = (JList) PreferencesTest.find(panel, c -> c instanceof JList);
		assertEquals(ds.getDescriptionName(), list.getSelectedValue());
		TablePanel table = (TablePanel) PreferencesTest.find(panel, c -> c instanceof TablePanel);
		assertEquals(0.5, table.getValueAt(1, 0));
		assertEquals(1.0, table.getValueAt(1, 1));

		// With DT = 0.25 the run reads #data at 0, 0.25, .. 1, and linear interpolation between
		// (0, 0), (0.5, 1) and (1, 4) gives 0.5 at 0.25 and 2.5 at 0.75.
		assertArrayEquals(new double[] { 0, 0.5, 1, 2.5, 4 }, runArray(doc, "y"), 1e-9);

		// shown on the graph from its variable chooser, then as its FFT
		graph.COutputView cv = doc.getTopGraph().get_cview();
		// Posted with invokeLater so the test thread can wait for the dialog; the checked
		// exception is rethrown unchecked.
		SwingUtilities.invokeLater(() -> {
			try {
				cv.showChooseVariablesDialog();
			} catch (Exception ex) {
				throw new RuntimeException(ex);
			}
		});
		graph.ChooseVariablesDialog cvd = waitFor(graph.ChooseVariablesDialog.class);
		DocumentTest.edt(() -> {
			JList vars = (JList) PreferencesTest.find(cvd.getContentPane(), c -> c instanceof JList);
			for (int i = 0; i < vars.getModel().getSize(); i++)
				if (vars.getModel().getElementAt(i).toString().equals("#data"))
					vars.addSelectionInterval(i, i);
			button(cvd, "OK").doClick();
		});
		// Running an empty task through edt lets the events queued by OK be handled before the
		// plot is read.
		DocumentTest.edt(() -> {
		});
		// One plotted point per data row; toggling FFT must then replace the plotted data with a
		// DSFFT.
		assertEquals(3, plotted(cv, "#data").getN());
		DocumentTest.edt(cv::toggle_fft);
		assertTrue(plotted(cv, "#data") instanceof lantenor.DSFFT);

		DocumentTest.clickLater(panelButton(panel, cn.renameStr + cn.threeDotsStr));
		NameTextField name = waitFor(NameTextField.class);
		DocumentTest.edt(() -> {
			name.setText("data2");
			button((RootPaneContainer) javax.swing.SwingUtilities.getWindowAncestor(name), cn.okStr).doClick();
		});
		// The typed name data2 is stored with the leading #, and the old name no longer resolves.
		assertNull(doc.getDatasetManager().find("#data"));
		assertNotNull(doc.getDatasetManager().find("#data2"));

		DocumentTest.clickLater(panelButton(panel, cn.discardStr + cn.threeDotsStr));
		// Discard asks for confirmation, which is answered Yes.
		DocumentTest.answer("Yes");
		DocumentTest.edt(() -> {
		});
		assertEquals(0, doc.getDatasetManager().length());
		assertEquals(0, list.getModel().getSize());
	}

	@Test
	void datasetsAreSavedWithTheDocumentAndAFileWithoutNumbersIsRefused() throws Exception {
		// #m(TIME, 2) reads the 2-D dataset at x = TIME and y = 2.
		Document doc = DocumentTest.newDocument("STOPTIME = 1\nDT = 0.5\ny = #m(TIME, 2)\n");
		DocumentTest.clickLater(DocumentTest.item(app.fileMenu, cn.importDatasetStr));
		JFileChooser fc = waitFor(JFileChooser.class);
		DocumentTest.edt(() -> {
			fc.setSelectedFile(textFile("words.txt", "no numbers\nhere at all\n"));
			fc.approveSelection();
		});
		// A file with no numbers is refused with an error message and adds no dataset.
		assertTrue(DocumentTest.answer(cn.okStr).startsWith("Error importing file"));
		assertEquals(0, doc.getDatasetManager().length());

		// 2-D: x down the first column, y along the first row
		DocumentTest.clickLater(DocumentTest.item(app.fileMenu, cn.importDatasetStr));
		JFileChooser fc2 = waitFor(JFileChooser.class);
		DocumentTest.edt(() -> {
			fc2.setSelectedFile(textFile("m.txt", "0 1 3\n0 10 30\n1 20 40\n"));
			fc2.approveSelection();
		});
		ImportDataset dlg = waitFor(ImportDataset.class);
		DocumentTest.edt(() -> {
			// The 2-D button makes the file be read as a matrix: its corner is skipped, y = 1 and
			// 3 come from the first row, x = 0 and 1 from the first column.
			button(dlg, cn.matrix2DStr).doClick();
			button(dlg, cn.okStr).doClick();
		});
		assertTrue(doc.getDatasetManager().is2D("#m"));
		// y = 2 lies midway between 1 and 3, so x = 0 gives (10 + 30) / 2 = 20, x = 1 gives (20 +
		// 40) / 2 = 30, and x = 0.5 falls between them at 25.
		assertArrayEquals(new double[] { 20, 25, 30 }, runArray(doc, "y"), 1e-9);

		// After reopening, the dataset must still be 2-D and give the same run.
		Document again = saveAndReopen(doc);
		assertTrue(again.getDatasetManager().is2D("#m"));
		assertArrayEquals(new double[] { 20, 25, 30 }, runArray(again, "y"), 1e-9);
	}

	/** test.testvv_dms reads a 1-D and a 2-D dataset from a DatasetManager, at and between points. */
	@Test
	void testvvDmsInterpolatesTheManagersDatasets() {
		// main prints to System.out, so that stream is captured and put back in finally even if
		// main throws.
		PrintStream out = System.out;
		ByteArrayOutputStream bs = new ByteArrayOutputStream();
		System.setOut(new PrintStream(bs, true));
		try {
			test.testvv_dms.main(new String[0]);
		} finally {
			System.setOut(out);
		}
		// Runs of spaces and tabs become one space, so the checks do not depend on column widths.
		String s = bs.toString().replaceAll("[ \t]+", " ");
		assertTrue(s.contains("#vector(3): (0.3,1.5)"), s);
		// time, f, a, b, y: a on a point of #vector, b between the points of #matrix
		assertTrue(s.contains("\n1: 0.10 4.50 0.50 42.50 0.05\n"), s);
		assertTrue(s.contains("\n5: 0.50 2.50 2.50 27.50 1.25\n"), s);
	}
}
