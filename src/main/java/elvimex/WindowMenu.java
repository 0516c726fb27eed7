package elvimex;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JInternalFrame;
import javax.swing.JMenu;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

/**
 * The Window menu: one item per window on the desktop, rebuilt each time the menu opens. The
 * selected window is checked, and choosing an item brings its window to the front.
 */
public class WindowMenu extends JMenu implements ActionListener, MenuListener {
	private ElviMex app = ElviMex.app;

	public WindowMenu() {
		super();
		setText(cn.windowStr);
		addMenuListener(this);
	}

	public void menuSelected(MenuEvent me) {
		removeAll();
		JInternalFrame selected = app.desktop.getSelectedFrame();
		for (JInternalFrame jif : app.desktop.getAllFrames()) {
			// skip documents that are being closed
			if (jif instanceof Document && ((Document) jif).isClosing)
				continue;
			JCheckBoxMenuItem item = new MyCheckBoxMenuItem(jif.getName(), this);
			item.setSelected(jif == selected);
			add(item);
		}
	}

	public void menuDeselected(MenuEvent me) {
	}

	public void menuCanceled(MenuEvent me) {
	}

	public void actionPerformed(ActionEvent ae) {
		activateDocument(ae.getActionCommand());
	}

	/**
	 * Brings the first window with this name to the front. Returns it, or null when no window
	 * has the name.
	 */
	public JInternalFrame activateDocument(String name) {
		for (JInternalFrame jif : app.desktop.getAllFrames()) {
			if (name.equals(jif.getName())) {
				try {
					app.activateFrame(jif);
				} catch (Exception ex) {
					app.debug.report(ex);
				}
				return jif;
			}
		}
		return null;
	}
}
