package ixvaNor;

import java.awt.Dimension;
import java.awt.Window;

/**
 * Places flowchart dialogs.
 */
public class WindowUtils {
	/** Centres the dialog across the screen and on its upper third. */
	public static void positionDialog(Window dlg) {
		Dimension s = dlg.getToolkit().getScreenSize();
		Dimension d = dlg.getSize();
		dlg.setLocation((s.width - d.width) / 2, Math.max(0, s.height / 3 - d.height / 2));
	}
}
