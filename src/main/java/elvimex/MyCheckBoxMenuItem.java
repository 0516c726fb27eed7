/*
 * Check box menu item that can be given an optional action listener and keyboard accelerator, with
 * a public isTemporary flag.
 */
package elvimex;

import java.awt.event.ActionListener;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.KeyStroke;

public class MyCheckBoxMenuItem extends JCheckBoxMenuItem {
    public boolean isTemporary;

    public MyCheckBoxMenuItem(String text) {
	setText(text);
    }

    public MyCheckBoxMenuItem(String text, ActionListener actionListener,
			    int keyCode, int ctrlCode) {
	setText(text);
	if (actionListener != null) {
	    addActionListener(actionListener);
	}
	// A keyCode of -1 means no accelerator is set.
	if (keyCode != -1) {
	    // Bit 0x80 in ctrlCode is swapped for the platform's menu shortcut mask, e.g. 0x80 plus a
	    // shift mask becomes shift plus that shortcut mask.
	    if ((ctrlCode & 0x80) == 0x80) {
		ctrlCode ^= 0x80;
		ctrlCode |= getToolkit().getMenuShortcutKeyMask();
	    }
	    setAccelerator(KeyStroke.getKeyStroke(keyCode, ctrlCode));
	}
    }

    public MyCheckBoxMenuItem(String text, ActionListener actionListener) {
	setText(text);
	if (actionListener != null) {
	    addActionListener(actionListener);
	}
    }
}
