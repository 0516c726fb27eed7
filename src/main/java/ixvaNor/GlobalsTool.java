package ixvaNor;

import java.awt.event.MouseEvent;

/**
 * Shows the globals: equations of the model that no icon holds.
 */
class GlobalsTool extends Tool {
	public GlobalsTool(Toolbar tb) {
		super("globals", tb);
	}

	public void mouseDown(MouseEvent e) {
		super.mouseDown(e);
		try {
			myToolbar.toolFinished();
			myToolbar.view.modelInfo.getFlowchart().getDocument().showDocPanel(GlobalsPanel.id);
		} catch (Exception ex) {
			app.debug.report(ex);
		}
	}
}
