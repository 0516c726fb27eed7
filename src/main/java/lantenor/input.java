/*
 * Reads dialog fields after trimming their text; text that is not a number becomes an InputError
 * naming its field.
 */
package lantenor;

import javax.swing.JTextField;

/**
 * Reads values typed into dialog fields.
 */
public class input {
	public static double float_input(FocusTextField f) throws InputError {
		try {
			return Double.parseDouble(f.getText().trim());
		} catch (NumberFormatException ex) {
			throw new InputError(f, "Please enter a number.");
		}
	}

	public static String string_input(JTextField f) {
		return f.getText().trim();
	}
}
