/*
 * Drives the chemical reactions dialog through its private fields, read by name: it types
 * reactants, products and rate constants and presses the dialog's buttons as a user would. Setting
 * text does not fire key events, so the helpers call the fields' key listeners themselves, which
 * is how the dialog picks up typed input. The tests check the reaction list, the equations written
 * into the document, the concentrations after a run, refusal of an incomplete reaction, and that
 * reactions survive a save and reopen.
 */
package elvimex;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.AbstractButton;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JTextField;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Chemical reactions typed in their dialog become equations in the document, a run computes the
 * concentrations, and the reactions are kept in the model file.
 */
class ReactionTest {
	static ElviMex app;

	@BeforeAll
	static void start() throws Exception {
		// Shares the one running program with DocumentTest.
		app = DocumentTest.app = PreferencesTest.start();
	}

	static Object field(ChemicalReactionDialog d, String name) throws Exception {
		return CurveFitTest.field(d, name);
	}

	/** Types the reaction into the dialog's fields and presses the button. */
	static void reaction(ChemicalReactionDialog d, String button, String lhs, String rhs, String kf, String kr) throws Exception {
		DocumentTest.edt(() -> {
			((JTextField) field(d, "reactantEd")).setText(lhs);
			((JTextField) field(d, "productEd")).setText(rhs);
			((JTextField) field(d, "kfEd")).setText(kf);
			((JTextField) field(d, "krEd")).setText(kr);
			// The dialog takes in the fields on a key release, so one release is sent after all
			// four texts are set and before the button is pressed.
			keyReleased(d);
			((AbstractButton) field(d, button)).doClick();
		});
	}

	/** The last key typed into a field of the dialog, released. */
	static void keyReleased(ChemicalReactionDialog d) throws Exception {
		// Every key listener of the reverse rate field is called directly with a release of the 0
		// key.
		JTextField ed = (JTextField) field(d, "krEd");
		for (KeyListener k : ed.getKeyListeners())
			k.keyReleased(new KeyEvent(ed, KeyEvent.KEY_RELEASED, 0, 0, KeyEvent.VK_0, '0'));
	}

	/** Selects the substance's initial concentration, 0.0, and types the digit before it. */
	static void initial(ChemicalReactionDialog d, int row, char digit) throws Exception {
		// The caret goes to 0 so the digit lands before 0.0: typing '1' gives 10.0. The key code
		// VK_0 + digit - '0' works because VK_0 to VK_9 are consecutive, so '1' gives VK_1.
		DocumentTest.edt(() -> {
			((JList) field(d, "iConcsList")).setSelectedIndex(row);
			JTextField ed = (JTextField) field(d, "iConcEd");
			ed.setCaretPosition(0);
			for (KeyListener k : ed.getKeyListeners())
				k.keyTyped(new KeyEvent(ed, KeyEvent.KEY_TYPED, 0, 0, KeyEvent.VK_UNDEFINED, digit));
			ed.replaceSelection(String.valueOf(digit));
			for (KeyListener k : ed.getKeyListeners())
				k.keyReleased(new KeyEvent(ed, KeyEvent.KEY_RELEASED, 0, 0, KeyEvent.VK_0 + digit - '0', digit));
		});
	}

	static ChemicalReactionDialog openDialog(Document doc) throws Exception {
		DocumentTest.edt(() -> {
			// Chemical Reactions sits in the Modules submenu of the model menu's popup.
			JMenu modules = (JMenu) PreferencesTest.find(app.modelMenu.getPopupMenu(),
					c -> c instanceof JMenu && cn.modulesStr.equals(((JMenu) c).getText()));
			DocumentTest.item(modules, cn.chemicalreactionsStr).doClick();
		});
		assertTrue(doc.getChemicalReactionDialog().isShowing());
		return doc.getChemicalReactionDialog();
	}

	static double last(Document doc, String var) throws Exception {
		// Runs once and waits for that one run before reading the variable's last value.
		DocumentTest.edt(doc::run_single);
		DocumentTest.runs(doc, 1);
		double[] a = doc.getTopGraph().get_runs().lastElement().get_array(var);
		return a[a.length - 1];
	}

	@Test
	void reactionsBecomeEquationsThatRunAndAreSaved() throws Exception {
		Document doc = DocumentTest.newDocument("STOPTIME = 20\nDT = 0.01\n");
		ChemicalReactionDialog d = openDialog(doc);
		reaction(d, "addBtn", "A + B", "C", "1", "0.5");
		reaction(d, "addBtn", "E", "F", "1", "0");
		reaction(d, "addBtn", "G", "H", "1", "0");
		// Rows 0 and 1 of the initial concentration list both become 10.0.
		initial(d, 0, '1');
		initial(d, 1, '1');
		// Reactions are numbered from 0 in the order they were added, so G -> H is at index 2, and
		// removing it leaves 2 reactions.
		JList list = (JList) field(d, "reactionsList");
		assertEquals("2: G -> H", list.getModel().getElementAt(2));
		DocumentTest.edt(() -> list.setSelectedIndex(2));
		DocumentTest.edt(() -> ((AbstractButton) field(d, "removeBtn")).doClick());
		assertEquals(2, list.getModel().getSize());

		// a reaction whose products are deleted after typing is refused
		DocumentTest.edt(() -> {
			((JTextField) field(d, "reactantEd")).setText("D");
			((JTextField) field(d, "productEd")).setText("E");
			// The key release registers D and E. The product is cleared afterwards, so Add finds
			// it empty and refuses with the expected-name message.
			keyReleased(d);
			((JTextField) field(d, "productEd")).setText("");
		});
		// Add opens a modal message, so it is clicked later and the message is answered with OK.
		DocumentTest.clickLater((AbstractButton) field(d, "addBtn"));
		assertEquals(cn.expectconstantnameStr, DocumentTest.answer(cn.okStr));
		DocumentTest.edt(() -> ((AbstractButton) field(d, "okBtn")).doClick());

		String eqs = doc.getEquations();
		// A reverse rate of 0 leaves out the reverse term, as the second reaction shows; E was
		// given no initial value, so it starts at 0.0.
		assertTrue(eqs.contains("{0: A+B <-> C}\nRXN0 = KF0*A*B - KR0*C\nKF0 = 1.0\nKR0 = 0.5\nINIT A = 10.0\n"), eqs);
		assertTrue(eqs.contains("{1: E -> F}\nRXN1 = KF1*E\nKF1 = 1.0\nINIT E = 0.0\n"), eqs);
		// A + B <-> C from A = B = 10: C / (A B) = KF / KR = 2 at equilibrium, so C = 8
		assertEquals(8, last(doc, "C"), 1e-3);

		Document again = DatasetTest.saveAndReopen(doc);
		// The reopened document's dialog lists the same reaction names, taken from the saved file.
		assertArrayEquals(new String[] { "0: A+B <-> C", "1: E -> F" }, again.getChemicalReactionDialog().crfProxy.get_ReactionNames());
		assertEquals(8, last(again, "C"), 1e-3);
	}

	/** After New, Enter adds the typed reaction and leaves the one that was selected. */
	@Test
	void newThenEnterAddsAReaction() throws Exception {
		ChemicalReactionDialog d = openDialog(DocumentTest.newDocument("STOPTIME = 1\n"));
		reaction(d, "addBtn", "A", "B", "1", "0");
		DocumentTest.edt(() -> {
			((JList) field(d, "reactionsList")).setSelectedIndex(0);
			((AbstractButton) field(d, "newBtn")).doClick();
			((JTextField) field(d, "reactantEd")).setText("C");
			((JTextField) field(d, "productEd")).setText("D");
			((JTextField) field(d, "kfEd")).setText("1");
			((JTextField) field(d, "krEd")).setText("0");
			keyReleased(d);
			// The default button is the one Enter presses; it must add C -> D as a new reaction
			// and keep A -> B.
			d.getRootPane().getDefaultButton().doClick();
		});
		assertArrayEquals(new String[] { "0: A -> B", "1: C -> D" }, d.crfProxy.get_ReactionNames());
		DocumentTest.edt(() -> ((AbstractButton) field(d, "okBtn")).doClick());
	}

	/** A digit deleted from an initial concentration leaves the value that the field shows. */
	@Test
	void deletingADigitChangesTheConcentration() throws Exception {
		ChemicalReactionDialog d = openDialog(DocumentTest.newDocument("STOPTIME = 1\n"));
		reaction(d, "addBtn", "A", "B", "1", "0");
		initial(d, 0, '1');
		DocumentTest.edt(() -> {
			// After initial, the field reads 10.0. Removing the character at index 1 leaves 1.0,
			// and the key events around the removal make the dialog take that value.
			JTextField ed = (JTextField) field(d, "iConcEd");
			for (KeyListener k : ed.getKeyListeners())
				k.keyTyped(new KeyEvent(ed, KeyEvent.KEY_TYPED, 0, 0, KeyEvent.VK_UNDEFINED, '\b'));
			ed.getDocument().remove(1, 1);
			for (KeyListener k : ed.getKeyListeners())
				k.keyReleased(new KeyEvent(ed, KeyEvent.KEY_RELEASED, 0, 0, KeyEvent.VK_BACK_SPACE, '\b'));
		});
		assertEquals("INIT A = 1.0", d.crfProxy.get_InitConcentration("A"));
		DocumentTest.edt(() -> ((AbstractButton) field(d, "okBtn")).doClick());
	}
}
