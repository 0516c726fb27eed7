package utils;

import java.awt.Container;
import java.awt.Cursor;

/**
 * Shows the wait cursor over a window until release.
 */
public class WaitCursor {
	private Container c;

	public WaitCursor(Container c) {
		this.c = c;
		if (c != null)
			c.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
	}

	public void release() {
		if (c != null)
			c.setCursor(Cursor.getDefaultCursor());
	}
}
