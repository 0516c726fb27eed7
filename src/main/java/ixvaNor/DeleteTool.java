/*
 * A press on its button deletes whatever the page view has selected, then finishes the tool.
 */
package ixvaNor;

import java.awt.event.MouseEvent;

/**
 * Deletes the selected icons.
 */
class DeleteTool extends Tool {
	public DeleteTool(Toolbar tb) {
		super("delete", tb);
	}

	public void mouseDown(MouseEvent e) {
		super.mouseDown(e);
		try {
			myToolbar.view.deleteSelected();
			myToolbar.toolFinished();
		} catch (Exception ex) {
			app.debug.report(ex);
		}
	}
}
