/*
 * Wraps each pushed Undoable in a Swing edit, so UndoManager keeps the stack order and the undo
 * and redo menus show each step's text.
 */
package elvimex;

import javax.swing.undo.AbstractUndoableEdit;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;
import javax.swing.undo.UndoManager;

/**
 * The undo stack of one document panel; its steps are Undoable objects.
 */
public class UndoManager1 extends UndoManager {

	/**
	 * The node must be an Undoable, or the cast throws ClassCastException.
	 */
	public void addElement(Object node) {
		final Undoable u = (Undoable) node;
		addEdit(new AbstractUndoableEdit() {
			public String getPresentationName() {
				return u.getText();
			}

			public void undo() {
				// super.undo() runs first: it throws if the edit cannot be undone and otherwise
				// marks it undone. Any exception from the step becomes CannotUndoException.
				super.undo();
				try {
					u.undo();
				} catch (Exception ex) {
					throw new CannotUndoException();
				}
			}

			public void redo() {
				super.redo();
				try {
					u.redo();
				} catch (Exception ex) {
					throw new CannotRedoException();
				}
			}
		});
	}
}
