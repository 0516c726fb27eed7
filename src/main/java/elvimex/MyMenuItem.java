package elvimex;

import java.awt.event.ActionListener;

import javax.swing.JMenuItem;
import javax.swing.KeyStroke;

import embed.JythonScript;

/**
 * A menu item that reports to its menu. A script item also holds the script, or the path of the
 * script file, that it runs.
 */
public class MyMenuItem extends JMenuItem {
    private JythonScript script;
    private String path;

    public MyMenuItem(String text, ActionListener actionListener) {
	setText(text);
	if (actionListener != null) {
	    addActionListener(actionListener);
	}
    }

    /**
     * A keyCode of -1 means no accelerator; ctrlCode holds the modifier masks.
     */
    public MyMenuItem(String text, ActionListener actionListener, int keyCode, int ctrlCode) {
	this(text, actionListener);
	if (keyCode != -1) {
	    setAccelerator(KeyStroke.getKeyStroke(keyCode, ctrlCode));
	}
    }

    public void setScript(JythonScript script) {
	this.script = script;
    }

    public JythonScript getScript() {
	return script;
    }

    public void setPath(String path) {
	this.path = path;
    }

    public String getPath() {
	return path;
    }

    /**
     * Lets go of the listeners and the script before the item is taken out of its menu.
     */
    public void prepareForRemoval() {
	for (ActionListener al : getActionListeners()) {
	    removeActionListener(al);
	}
	script = null;
	path = null;
    }
}
