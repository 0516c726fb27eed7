package ixvaNor;

import java.awt.event.MouseEvent;

import elvimex.Document;

/**
 * Runs the model, once its icons are all valid, and shows the graph.
 */
class RunTool extends Tool {
	public RunTool(Toolbar tb) {
		super("run", tb);
	}

	public void mouseDown(MouseEvent e) {
		super.mouseDown(e);
		try {
			myToolbar.toolFinished();
			Flowchart fc = myToolbar.view.modelInfo.getFlowchart();
			if (fc.checkEquations()) {
				Document doc = fc.getDocument();
				doc.run_single();
				doc.showGraph();
			}
		} catch (Exception ex) {
			app.debug.report(ex);
		}
	}
}
