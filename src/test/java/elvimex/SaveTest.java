/*
 * Covers saving, exporting and printing. In the test setup the copy may not save, so file and edit
 * menu items are disabled with tooltips that explain why, and the save command only shows a
 * message. Documents are still written through other helpers and read back whole. Helpers wait for
 * a window by class or by test, read and close the next option pane, and click a button by its
 * text. Commands that open modal dialogs are sent with invokeLater so the test thread stays free
 * to find and work the dialog.
 */
package elvimex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Window;
import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import utils.PrintPreview;

/**
 * Saving, exporting and printing stay locked in an unregistered or expired copy; behind that
 * check a model file keeps the whole document, and a print preview shows the chosen panel.
 */
class SaveTest {

	/** The first showing window of this class, waited for. */
	static <T extends Window> T waitFor(Class<T> type) throws Exception {
		// Casts the first window the predicate accepts, or returns null once the wait runs out.
		return type.cast(waitFor(w -> type.isInstance(w)));
	}

	static Window waitFor(java.util.function.Predicate<Window> p) throws Exception {
		// Polls Window.getWindows up to 100 times 50 ms, about 5 seconds; only showing windows
		// count.
		for (int i = 0; i < 100; i++) {
			for (Window w : Window.getWindows())
				if (w.isShowing() && p.test(w))
					return w;
			Thread.sleep(50);
		}
		return null;
	}

	/** The message of the option pane that shows next, which is then closed. */
	static String optionPane() throws Exception {
		Window w = waitFor(k -> PreferencesTest.find(k, c -> c instanceof JOptionPane) != null);
		assertNotNull(w);
		// The pane is kept in a local so its message can still be read after its window is closed.
		JOptionPane pane = (JOptionPane) PreferencesTest.find(w, c -> c instanceof JOptionPane);
		EditTest.edt(() -> w.dispose());
		return pane.getMessage().toString();
	}

	static void click(java.awt.Container c, String text) throws Exception {
		// Clicks the first JButton whose text matches exactly, through EditTest.edt.
		EditTest.edt(() -> ((JButton) PreferencesTest.find(c, k -> k instanceof JButton && text.equals(((JButton) k).getText()))).doClick());
	}

	@Test
	void unregisteredCopyCannotSaveOrPrint() throws Exception {
		Document doc = EditTest.newDoc("a = 1\n");
		ElviMex app = ElviMex.app;
		assertFalse(app.fileSavingAllowed());
		FileMenu fm = app.fileMenu;
		EditTest.edt(() -> {
			// Menu states are refreshed here, as they would be when the menus open, before they
			// are checked.
			fm.refreshMenu();
			app.editMenu.menuSelected(null);
		});
		for (MyMenuItem item : new MyMenuItem[] {fm.saveModelItem, fm.saveModelAsItem, fm.printItem, fm.printPreviewItem, fm.printAllItem})
			assertFalse(item.isEnabled(), item.getText());
		assertEquals(cn.saveModelUnregisteredStr, fm.saveModelItem.getToolTipText());
		assertEquals(cn.printUnregisteredStr, fm.printItem.getToolTipText());
		assertEquals(cn.saveWindowUnregisteredStr, fm.exportWindowAsItem.getToolTipText());
		assertFalse(fm.exportWindowAsItem.isEnabled());
		assertEquals(cn.copyImageUnregisteredStr, ((javax.swing.JMenuItem) PreferencesTest.find(app.editMenu.getPopupMenu(),
				c -> c instanceof javax.swing.JMenuItem && ((javax.swing.JMenuItem) c).getText().equals(cn.copyImageStr))).getToolTipText());

		// Save Model, reached by its shortcut, still refuses
		SwingUtilities.invokeLater(() -> fm.actionPerformed(new ActionEvent(fm, 0, cn.saveModelStr)));
		// The save command runs later because its message is modal; docFile stays null, so nothing
		// was written.
		assertEquals(cn.saveModelUnregisteredStr, optionPane());
		assertNull(doc.docFile);

		// a beta copy past its expiry date refuses too
		String version = app.elviMexVersion;
		// The version and expiry are set only for this check and restored in finally, so the other
		// tests keep the real values.
		app.elviMexVersion = "9.0.1";
		app.expired = true;
		try {
			assertFalse(app.fileSavingAllowed());
		} finally {
			app.elviMexVersion = version;
			app.expired = false;
		}
	}

	@Test
	void documentSavedAndReadBackWhole() throws Exception {
		Document doc = EditTest.newDoc("STOPTIME = 20\nk = 0.5\ninit x = 3\nd/dt(x) = -k * x\n");
		EditTest.edt(() -> {
			// The model is compiled first so the integration method and k can be set on it. The 6
			// by 4 image is inserted at the start of the equations and must come back as the first
			// character's icon.
			doc.compile_model(false);
			doc.setIntegrationMethod("RK2");
			doc.setParameter("k", 0.25);
			doc.getEquationPanel().editorPane.setCaretPosition(0);
			doc.getEquationPanel().editorPane.insertImage(new java.awt.image.BufferedImage(6, 4, java.awt.image.BufferedImage.TYPE_INT_RGB));
		});
		Document read = DatasetTest.saveAndReopen(doc);
		assertNotSame(doc, read);
		assertEquals(doc.getEquations(), read.getEquations());
		assertEquals(6, javax.swing.text.StyleConstants.getIcon(read.getEquationPanel().editorPane.getStyledDocument().getCharacterElement(0).getAttributes()).getIconWidth());
		assertEquals(0.25, read.getParameter("k"));
		assertEquals("RK2", read.getModel().getimethodename(read.getModel().getimethod()));
	}

	@Test
	void zoomedOscilloscopeGraphReadBack() throws Exception {
		Document doc = EditTest.newDoc("STOPTIME = 5\ninit x = 1\nd/dt(x) = -x\n");
		EditTest.edt(() -> doc.run_single());
		// Waits up to 100 times 100 ms for the run to end and a graph to appear.
		for (int i = 0; i < 100 && (ElviMex.app.rdoc != null || doc.getTopGraph() == null); i++)
			Thread.sleep(100);
		graph.COutputView view = doc.getTopGraph().get_cview();
		EditTest.edt(() -> {
			view.toggle_oscmode();
			// The axis gets a scale whose max, 2, is checked after reopening, together with
			// oscilloscope mode.
			view.get_axis(0).set_scale(new lantenor.Scale(0, 2, 4));
		});
		graph.COutputView back = DatasetTest.saveAndReopen(doc).getTopGraph().get_cview();
		assertTrue(back.get_oscmode());
		assertEquals(2, back.get_axis(0).get_scale().max);
	}

	@Test
	void printPreviewOfAChosenPanel() throws Exception {
		Document doc = EditTest.newDoc("a = 1\nb = 2\n");
		// printPreview opens a modal panel choice, so it is called later and the dialog is waited
		// for.
		SwingUtilities.invokeLater(() -> doc.multiPanel.printPreview());
		PanelChoiceDialog choice = waitFor(PanelChoiceDialog.class);
		JList list = (JList) PreferencesTest.find(choice, c -> c instanceof JList);
		EditTest.edt(() -> list.setSelectedValue(cn.equationsStr, false));
		click(choice, cn.okStr);
		PrintPreview preview = waitFor(PrintPreview.class);
		assertTrue(preview.getTitle().startsWith(cn.equationsStr));
		// The preview must contain a label that carries an icon.
		assertNotNull(PreferencesTest.find(preview, c -> c instanceof JLabel && ((JLabel) c).getIcon() != null));
		EditTest.edt(() -> preview.dispose());
	}

	@Test
	void graphExportedAndCopied() throws Exception {
		Document doc = EditTest.newDoc("STOPTIME = 5\ninit x = 1\nd/dt(x) = x\n");
		EditTest.edt(() -> doc.run_single());
		for (int i = 0; i < 100 && (ElviMex.app.rdoc != null || doc.getTopGraph() == null); i++)
			Thread.sleep(100);
		graph.COutputView view = doc.getTopGraph().get_cview();
		File dir = java.nio.file.Files.createTempDirectory("export").toFile();
		// For each kind, the save dialog is opened later, since it is modal, and its file chooser
		// is found in whichever window holds one.
		for (String kind : new String[] {"jpg", "csv"}) {
			SwingUtilities.invokeLater(() -> {
				try {
					if (kind.equals("jpg"))
						view.saveAs();
					else
						view.saveAsTable();
				} catch (Exception ex) {
					throw new RuntimeException(ex);
				}
			});
			Window w = waitFor(k -> PreferencesTest.find(k, c -> c instanceof javax.swing.JFileChooser) != null);
			javax.swing.JFileChooser fc = (javax.swing.JFileChooser) PreferencesTest.find(w, c -> c instanceof javax.swing.JFileChooser);
			EditTest.edt(() -> {
				// The filter that accepts g.<kind> is chosen and the file is named without an
				// extension; the files read below as g.jpg and g.csv show that the extension is
				// added on saving.
				for (javax.swing.filechooser.FileFilter f : fc.getChoosableFileFilters())
					if (f.accept(new File("g." + kind)))
						fc.setFileFilter(f);
				fc.setSelectedFile(new File(dir, "g"));
				fc.approveSelection();
			});
		}
		// Waits up to 5 seconds for the csv, which is written last.
		for (int i = 0; i < 50 && !new File(dir, "g.csv").isFile(); i++)
			Thread.sleep(100);
		// The exported image must be as wide as the plot's RWidth, and the table must contain
		// commas.
		assertEquals(view.plot.getRWidth(), javax.imageio.ImageIO.read(new File(dir, "g.jpg")).getWidth());
		assertTrue(java.nio.file.Files.readString(new File(dir, "g.csv").toPath()).contains(","));

		// Edit > Copy Image, behind the check
		EditTest.edt(() -> ElviMex.app.editMenu.copyImage());
		// copyImage puts an image on the system clipboard; it is read back in the image flavor and
		// checked for the same width.
		java.awt.Image copied = (java.awt.Image) java.awt.Toolkit.getDefaultToolkit().getSystemClipboard().getData(java.awt.datatransfer.DataFlavor.imageFlavor);
		assertEquals(view.plot.getRWidth(), copied.getWidth(null));
	}
}
