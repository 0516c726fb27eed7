/*
 * UITextDialog's text and size fields use it, so a null starting string leaves the earlier text in
 * place.
 */
package ixvaNor;

import javax.swing.JTextField;

// Text field that ignores setText(null).

public class UITextField extends JTextField {
    UITextField(int n) {
        super(n);
    }
    
    UITextField() {
    	super();
    }

    public void setText(String str) {
    	if (str != null)
    		super.setText(str);
    }
}
