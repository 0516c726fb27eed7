/*
 * Checks two document panels that are reached from the menus. Notes typed into the notes panel
 * mark the document dirty and come back unchanged after a save and reopen. The equation help panel
 * fills in its page after it is shown, and the equations command hides and then shows the
 * equations panel. Each UI step goes through EditTest.edt, and panels are looked up by id in the
 * document's multi-panel.
 */
package elvimex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.event.ActionEvent;
import org.junit.jupiter.api.Test;

/**
 * The notes panel, kept with the model file; the equation help panel; showing and hiding the
 * equations.
 */
class NotesTest {

	@Test
	void notesAreSavedWithTheDocument() throws Exception {
		Document doc = EditTest.newDoc("a = 1\n");
		EditTest.menu(cn.notesStr);
		NotesPanel notes = (NotesPanel) doc.multiPanel.findDocPanelById(NotesPanel.id);
		assertTrue(notes.isShowing());
		// Giving the notes command a second time must keep the same panel rather than add another
		// one.
		EditTest.edt(() -> ElviMex.app.modelMenu.actionPerformed(new ActionEvent(this, 0, cn.notesStr)));
		assertSame(notes, doc.multiPanel.findDocPanelById(NotesPanel.id));
		EditTest.edt(() -> notes.editorPane.setText("Model of <decay>\nsecond line\n"));
		assertTrue(doc.getDirty());

		Document read = DatasetTest.saveAndReopen(doc);
		NotesPanel back = (NotesPanel) read.multiPanel.findDocPanelById(NotesPanel.id);
		// The angle brackets and both newlines must survive the round trip exactly as typed, and
		// the reopened document starts clean.
		assertEquals("Model of <decay>\nsecond line\n", back.editorPane.getText());
		assertFalse(read.getDirty());
	}

	@Test
	void equationHelpAndEquationsPanel() throws Exception {
		Document doc = EditTest.newDoc("a = 1\n");
		EditTest.edt(() -> ElviMex.app.helpMenu.actionPerformed(new ActionEvent(this, 0, cn.equationHelpStr)));
		DocPanel help = doc.multiPanel.findDocPanelById(EquationHelp.id);
		assertTrue(help.isShowing());
		javax.swing.JEditorPane page = (javax.swing.JEditorPane) PreferencesTest.find(help, c -> c instanceof javax.swing.JEditorPane);
		String[] text = {""};
		// The help page's text is not there at once, so it is polled up to 50 times 50 ms, about
		// 2.5 seconds; the one-element array lets the lambda write the text back.
		for (int i = 0; i < 50 && !text[0].contains("graph(TIME)"); i++) {
			Thread.sleep(50);
			EditTest.edt(() -> text[0] = page.getText());
		}
		assertTrue(text[0].contains("graph(TIME)"));

		EditTest.edt(() -> ElviMex.app.modelMenu.actionPerformed(new ActionEvent(this, 0, cn.equationsStr)));
		assertFalse(doc.getEquationPanel().isShowing());
		// The equations command toggles: the first call hid the panel, and this second one shows
		// it again.
		EditTest.edt(() -> ElviMex.app.modelMenu.actionPerformed(new ActionEvent(this, 0, cn.equationsStr)));
		assertTrue(doc.getEquationPanel().isShowing());
	}
}
