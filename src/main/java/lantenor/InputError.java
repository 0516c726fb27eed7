package lantenor;

import javax.swing.JOptionPane;

/**
 * A field of a dialog holds a value that cannot be used.
 */
public class InputError extends Exception {
	private FocusTextField field;

	public InputError(FocusTextField field, String msg) {
		super(msg);
		this.field = field;
	}

	/** Selects the field's text and says what is wrong. */
	public void report() {
		field.select(0, field.getText().length());
		field.requestFocus();
		JOptionPane.showMessageDialog(field, getMessage());
	}
}
