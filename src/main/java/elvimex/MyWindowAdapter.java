/*
 * Asks the application to shut down when the window is being closed, reporting any exception
 * raised.
 */
package elvimex;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class MyWindowAdapter extends WindowAdapter {
	public void windowClosing(WindowEvent we) {
		try {
			if (ElviMex.app.shutdown())
				;
		} catch (Exception ex) {
			ElviMex.app.debug.report(ex);
		}
	}
}
