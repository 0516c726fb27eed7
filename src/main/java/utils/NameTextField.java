package utils;

import javax.swing.JTextField;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

/**
 * A text field for a name that the equations use, such as a dataset's: it takes letters, digits
 * and '_' only.
 */
public class NameTextField extends JTextField {
	public NameTextField() {
		setDocument(new PlainDocument() {
			public void insertString(int offs, String str, AttributeSet a) throws BadLocationException {
				if (str != null && str.matches("\\w*"))
					super.insertString(offs, str, a);
			}
		});
	}
}
