/*
 * A click on the page adds a formula icon named C1 there, selected alone and snapped when the grid
 * is on, and records one undo step.
 */
package ixvaNor;

import java.awt.event.MouseEvent;
import java.util.Vector;

/**
 * The formula tool: a click on the page makes a formula icon (a converter) there.
 */
class ConverterTool extends Tool {
	public ConverterTool(Toolbar tb) {
		super("formula", tb);
	}

	public boolean pageMouseDown(MouseEvent e) throws Exception {
		if (!super.pageMouseDown(e))
			return false;
		PageView view = myToolbar.view;
		// This snapshot is taken before any change, so the undo step can restore it.
		Vector<PageEntry> before = ModelInfo.cloneEntries(view.modelInfo.getAllIcons());
		view.selectAll(false);
		PageEntry pe = new PageEntry(view.modelInfo, "C1", e.getX(), e.getY(), 30, 30);
		view.select(pe, true);
		if (view.getGridOn())
			view.snapToGridSelectedEntries();
		view.repair();
		view.modelInfo.addUndo(view, before);
		pe.getFlowchart().setModify(true);
		// Holding Control keeps the tool active for further icons.
		if (!e.isControlDown())
			myToolbar.toolFinished();
		return true;
	}
}
