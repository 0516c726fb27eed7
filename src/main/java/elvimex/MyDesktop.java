package elvimex;

import javax.swing.JDesktopPane;
import javax.swing.JInternalFrame;

/**
 * The main window's desktop that holds the document windows.
 */
public class MyDesktop extends JDesktopPane {

	public MyDesktop(JInternalFrame[] frames) {
		if (frames != null) {
			for (JInternalFrame f : frames) {
				add(f);
			}
		}
	}

	/** Closes every window left on the desktop. */
	public void closeIt() {
		for (JInternalFrame f : getAllFrames()) {
			f.dispose();
		}
		removeAll();
	}
}
