/*
 * Tests the Edit menu's actions on new documents whose equations editor holds the keyboard focus,
 * since the actions work on the focused text. edt runs each Swing step on the event thread and
 * rethrows the step's checked exception on the calling thread; the other test classes use it too.
 * Steps that open a modal dialog are queued with invokeLater instead, and the test thread waits
 * for the dialog, works it, and then runs an empty edt step so that what the dialog changed is in
 * place before it is checked. menu0 sends an Edit menu command by its label.
 */
package elvimex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.KeyboardFocusManager;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;
import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.SwingUtilities;
import javax.swing.text.StyleConstants;

import org.junit.jupiter.api.Test;

import ixvaNor.UIGraphInputDialog;
import utils.PrintableEditorPane;

/**
 * Edit menu on a document's equations: undo and redo, clipboard, find, balance, text style and
 * size, pictures and graph statements.
 */
public class EditTest {
	/**
	 * Like Runnable, but a step may throw a checked exception, so a test step can call throwing
	 * methods directly.
	 */
	public interface Step {
		void run() throws Exception;
	}

	/**
	 * invokeAndWait runs the step and blocks until it is done. A checked exception is caught on
	 * the event thread, kept in ex and thrown again here, so the test fails with it. An unchecked
	 * exception reaches invokeAndWait, which wraps it in an InvocationTargetException.
	 */
	public static void edt(Step s) throws Exception {
		Exception[] ex = new Exception[1];
		SwingUtilities.invokeAndWait(() -> {
			try {
				s.run();
			} catch (Exception e) {
				ex[0] = e;
			}
		});
		if (ex[0] != null)
			throw ex[0];
	}

	/** A new document with these equations, its equations editor holding the focus. */
	static Document newDoc(String equations) throws Exception {
		ElviMex app = PreferencesTest.start();
		Document[] doc = new Document[1];
		edt(() -> {
			// The untitled document becomes the selected one, which the next line reads.
			Document.addUntitledDocument(false, false);
			doc[0] = app.getSelectedDoc();
			doc[0].getEquationPanel().setEquations(equations);
		});
		// Focus is needed because the Edit actions work on the focused editor.
		focus(doc[0].getEquationPanel().editorPane);
		return doc[0];
	}

	public static void focus(Component c) throws Exception {
		KeyboardFocusManager kfm = KeyboardFocusManager.getCurrentKeyboardFocusManager();
		// Tries up to 100 times, 50 ms apart, about 5 seconds in all, then asserts that the focus
		// arrived.
		for (int i = 0; i < 100 && kfm.getPermanentFocusOwner() != c; i++) {
			// with no window manager, a closed dialog can leave no window focused
			edt(() -> {
				Window w = SwingUtilities.getWindowAncestor(c);
				if (!w.isFocused())
					w.toFront();
				c.requestFocus();
			});
			Thread.sleep(50);
		}
		assertEquals(c, kfm.getPermanentFocusOwner());
	}

	/**
	 * Sends an Edit menu command and waits for it. Commands that open a modal dialog call menu0
	 * through invokeLater instead.
	 */
	static void menu(String command) throws Exception {
		edt(() -> menu0(command));
	}

	@Test
	void undoRedoAndClipboard() throws Exception {
		Document doc = newDoc("a = 1\n");
		PrintableEditorPane pep = doc.getEquationPanel().editorPane;
		EditMenu em = ElviMex.app.editMenu;
		edt(() -> {
			// The caret goes after "1". Two typed inserts followed by one undo leave "12", so each
			// insert is its own undo step.
			pep.setCaretPosition(5);
			pep.replaceSelection("2");
			pep.replaceSelection("3");
			em.undoAction.actionPerformed(null);
		});
		assertEquals("a = 12\n", pep.getText());
		edt(() -> em.undoAction.actionPerformed(null));
		assertEquals("a = 1\n", pep.getText());
		edt(() -> em.redoAction.actionPerformed(null));
		assertEquals("a = 12\n", pep.getText());

		edt(() -> {
			// The event's source is the pane, which is the text that select-all and cut act on.
			em.selectAllAction.actionPerformed(new ActionEvent(pep, 0, ""));
			em.cutAction.actionPerformed(new ActionEvent(pep, 0, ""));
		});
		assertEquals("", pep.getText());
		edt(() -> em.pasteAction.actionPerformed(new ActionEvent(pep, 0, "")));
		assertEquals("a = 12\n", pep.getText());

		BufferedImage img = new BufferedImage(4, 3, BufferedImage.TYPE_INT_RGB);
		// Puts an image-only Transferable on the system clipboard. Paste then inserts it as an
		// icon right after the 7 characters of "a = 12\n", which is why offset 7 is read.
		Toolkit.getDefaultToolkit().getSystemClipboard().setContents(new Transferable() {
			public DataFlavor[] getTransferDataFlavors() {
				return new DataFlavor[] {DataFlavor.imageFlavor};
			}

			public boolean isDataFlavorSupported(DataFlavor f) {
				return DataFlavor.imageFlavor.equals(f);
			}

			public Object getTransferData(DataFlavor f) {
				return img;
			}
		}, null);
		edt(() -> em.pasteAction.actionPerformed(new ActionEvent(pep, 0, "")));
		assertEquals(4, StyleConstants.getIcon(pep.getStyledDocument().getCharacterElement(7).getAttributes()).getIconWidth());
	}

	@Test
	void findWrapsAndReplaces() throws Exception {
		Document doc = newDoc("k = 1\nx = k * k\n; 20 °C\n");
		PrintableEditorPane pep = doc.getEquationPanel().editorPane;
		ReplaceDialog.searchString = "k";
		// In "k = 1\nx = k * k\n; 20 °C\n", the ";" at 16 lies past the last "k" at 14. The search
		// wraps to the "k" at 0, and the next search moves on to the "k" at 10.
		edt(() -> pep.select(16, 17));
		edt(() -> ElviMex.app.editMenu.findNext());
		assertEquals(0, pep.getSelectionStart());
		edt(() -> ElviMex.app.editMenu.findNext());
		assertEquals(10, pep.getSelectionStart());
		// A string that is not found leaves the selection at 10.
		ReplaceDialog.searchString = "nothing";
		edt(() -> ElviMex.app.editMenu.findNext());
		assertEquals(10, pep.getSelectionStart());
		ReplaceDialog rd = ElviMex.app.replaceDialog;
		// Queued, because replaceAll shows a modal dialog with the count.
		SwingUtilities.invokeLater(() -> rd.replaceAll("k", "rate"));
		assertEquals(" 3 replacements made.", SaveTest.optionPane());
		assertEquals("rate = 1\nx = rate * rate\n; 20 °C\n", pep.getText());
		// a selection that is not the search string stays, and the next match is replaced
		edt(() -> pep.select(9, 10));
		// "rate = 1\n" is 9 characters long, so the "x" at 9 is selected. The "rate" at 13 is the
		// one replaced.
		edt(() -> rd.replace("rate", "k"));
		assertEquals("rate = 1\nx = k * rate\n; 20 °C\n", pep.getText());
	}

	@Test
	void balanceSelectsEnclosingBraces() throws Exception {
		Document doc = newDoc("{a {b} c}\nx = 1\n");
		PrintableEditorPane pep = doc.getEquationPanel().editorPane;
		// Places the caret at 4, just inside "{b}". The first Balance selects that pair, and the
		// second widens the selection to the enclosing pair.
		edt(() -> pep.select(4, 4));
		menu(cn.balanceStr);
		assertEquals("{b}", pep.getSelectedText());
		menu(cn.balanceStr);
		assertEquals("{a {b} c}", pep.getSelectedText());
		// An unmatched "{" makes Balance show a modal dialog, so the command is queued. The text
		// from that brace to the end is then left selected.
		edt(() -> doc.getEquationPanel().setEquations("x = {1\ny = 2\n"));
		SwingUtilities.invokeLater(() -> menu0(cn.balanceStr));
		assertEquals("Error - braces do not balance!", SaveTest.optionPane());
		edt(() -> {});
		assertEquals("{1\ny = 2\n", pep.getSelectedText());
	}

	@Test
	void textStyleAndSize() throws Exception {
		Document doc = newDoc("a = 1\n");
		PrintableEditorPane pep = doc.getEquationPanel().editorPane;
		edt(() -> pep.select(0, 1));
		// Bold, size 18 and the Serif family apply to the selected "a".
		edt(() -> ElviMex.app.editMenu.boldAction.actionPerformed(new ActionEvent(pep, 0, "")));
		menu("18");
		menu("Serif");
		javax.swing.text.AttributeSet as = pep.getStyledDocument().getCharacterElement(0).getAttributes();
		assertTrue(StyleConstants.isBold(as));
		assertEquals(18, StyleConstants.getFontSize(as));
		assertEquals("Serif", StyleConstants.getFontFamily(as));
		int size = pep.getFont().getSize();
		// These change the size of the whole pane's font by 2, not just the selection.
		menu(cn.increaseTextSize);
		assertEquals(size + 2, pep.getFont().getSize());
		menu(cn.decreaseTextSize);
		assertEquals(size, pep.getFont().getSize());
	}

	@Test
	void styledEquationsReadBack() throws Exception {
		Document doc = newDoc("a = 1\nb = 2\n");
		PrintableEditorPane pep = doc.getEquationPanel().editorPane;
		edt(() -> pep.select(0, 1));
		menu("18");
		menu("Serif");
		menu("center");
		// Checks that the styled first character keeps its size and family after saving and
		// reopening.
		Document read = DatasetTest.saveAndReopen(doc);
		assertEquals("a = 1\nb = 2\n", read.getEquations());
		javax.swing.text.StyledDocument sd = read.getEquationPanel().editorPane.getStyledDocument();
		assertEquals(18, StyleConstants.getFontSize(sd.getCharacterElement(0).getAttributes()));
		assertEquals("Serif", StyleConstants.getFontFamily(sd.getCharacterElement(0).getAttributes()));
		// the unstyled rest keeps following the equations font
		assertFalse(sd.getCharacterElement(4).getAttributes().isDefined(StyleConstants.FontSize));
	}

	@Test
	void insertImageAndGraphStatement() throws Exception {
		Document doc = newDoc("a = 1\n");
		EquationPanel ep = doc.getEquationPanel();
		File png = File.createTempFile("pic", ".png");
		ImageIO.write(new BufferedImage(5, 5, BufferedImage.TYPE_INT_RGB), "png", png);
		edt(() -> {
			ep.editorPane.setCaretPosition(0);
			// Inserts the picture at the caret, which is at 0, so the icon sits on the first
			// character.
			ep.insertImage(png.getPath());
		});
		assertNotNull(StyleConstants.getIcon(ep.editorPane.getStyledDocument().getCharacterElement(0).getAttributes()));

		edt(() -> ep.editorPane.setCaretPosition(ep.editorPane.getDocument().getLength()));
		// Queued, because the graph statement dialog is modal.
		SwingUtilities.invokeLater(() -> menu0(cn.insertGraphStatementStr));
		UIGraphInputDialog dialog = SaveTest.waitFor(UIGraphInputDialog.class);
		edt(() -> {
			for (String[] f : new String[][] {{"varNameField", "v"}, {"formulaField", "TIME"}}) {
				// The dialog's fields are private, so they are set through reflection.
				java.lang.reflect.Field field = UIGraphInputDialog.class.getDeclaredField(f[0]);
				field.setAccessible(true);
				((javax.swing.JTextField) field.get(dialog)).setText(f[1]);
			}
		});
		SaveTest.click(dialog, cn.okStr);
		edt(() -> {});
		String eqs = ep.getEquations();
		// The statement is written as name=graph(formula) followed by its points. It is shown as a
		// GraphIconPanel in the editor and still compiles.
		assertTrue(eqs.contains("v=graph(TIME) (0.0,0.0)(5.0,5.0)"), eqs);
		assertNotNull(PreferencesTest.find(ep.editorPane, c -> c instanceof GraphIconPanel));
		edt(() -> doc.compile_model(false));
		assertTrue(doc.getModelIsCompiled());
	}

	/** Save Data and Load Data write and read the file in the folder picked in the file dialog. */
	@Test
	void graphDataSavesAndLoadsInThePickedFolder() throws Exception {
		// Makes AWT's FileDialog use its own components rather than GTK's, so pickFile can find
		// the dialog's TextField.
		System.setProperty("sun.awt.disableGtkFileDialogs", "true");
		newDoc("a = 1\n");
		File dir = java.nio.file.Files.createTempDirectory("gid").toFile(), data = new File(dir, "data.gid");
		SwingUtilities.invokeLater(() -> menu0(cn.insertGraphStatementStr));
		UIGraphInputDialog dialog = SaveTest.waitFor(UIGraphInputDialog.class);
		pickFile(dialog, "Save Data", new File(dir, "saved.gid"));
		assertTrue(new File(dir, "saved.gid").isFile());
		// A tab-separated file with CRLF line ends. The checks below expect the first line to fill
		// x max 10, y max 50 and 6 points, and the second line to give the point (4,40).
		java.nio.file.Files.writeString(data.toPath(), "0\t10\t0\t50\t6\r\n4\t40\r\n");
		pickFile(dialog, "Load Data", data);
		assertTrue(dialog.getGraphDataStr().contains("(4.0,40.0)"), dialog.getGraphDataStr());
		for (String[] f : new String[][] {{"xmaxTextField", "10"}, {"ymaxTextField", "50"}, {"numPointsTextField", "6"}}) {
			java.lang.reflect.Field field = UIGraphInputDialog.class.getDeclaredField(f[0]);
			field.setAccessible(true);
			assertEquals(f[1], ((javax.swing.JTextField) field.get(dialog)).getText(), f[0]);
		}
		// On Linux, /proc/self/fd lists this process's open files. Data.gid must not be among
		// them, so loading has to close the file.
		for (File fd : new File("/proc/self/fd").listFiles())
			assertFalse(data.getCanonicalPath().equals(fd.getCanonicalPath()), "data.gid is left open");
		edt(() -> dialog.dispose());
	}

	/** Runs the dialog's command and picks the file in the file dialog that it opens. */
	static void pickFile(UIGraphInputDialog dialog, String command, File file) throws Exception {
		// Queued, because the command opens a modal FileDialog.
		SwingUtilities.invokeLater(() -> dialog.actionPerformed(new ActionEvent(dialog, 0, command)));
		java.awt.FileDialog fd = SaveTest.waitFor(java.awt.FileDialog.class);
		edt(() -> {
			// The name field is found by its preset text data.gid. The full path is typed in, and
			// the field's listener is fired as pressing Enter would.
			java.awt.TextField name = (java.awt.TextField) PreferencesTest.find(fd,
					c -> c instanceof java.awt.TextField && "data.gid".equals(((java.awt.TextField) c).getText()));
			name.setText(file.getPath());
			name.getActionListeners()[0].actionPerformed(new ActionEvent(name, 0, file.getPath()));
		});
		edt(() -> {});
	}

	static void menu0(String command) {
		// The menu itself is the event's source, and the command is the item's label.
		ElviMex.app.editMenu.actionPerformed(new ActionEvent(ElviMex.app.editMenu, 0, command));
	}
}
