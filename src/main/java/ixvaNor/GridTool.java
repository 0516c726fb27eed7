package ixvaNor;

import java.awt.event.MouseEvent;

/**
 * Turns the page's grid on or off; with it on, icons snap to it.
 */
class GridTool extends Tool {
	public GridTool(Toolbar tb) {
		super("grid", tb);
	}

	public void mouseDown(MouseEvent e) {
		super.mouseDown(e);
		try {
			PageView view = myToolbar.view;
			view.setGridOn(!view.getGridOn());
			if (view.getGridOn())
				view.snapToGridSelectedEntries();
			myToolbar.toolFinished();
		} catch (Exception ex) {
			app.debug.report(ex);
		}
	}
}
