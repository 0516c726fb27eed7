package ixvaNor;

import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.MouseEvent;
import java.util.Vector;

/**
 * The flow tool: a drag from a reservoir or a cloud to another makes a flow; an end on empty page
 * is a new cloud. A flow needs a reservoir at one end at least, and two different ends.
 */
class FlowTool extends Tool {
	private PageEntry source;
	private Point start;

	public FlowTool(Toolbar tb) {
		super("flow", tb);
	}

	private PageEntry endAt(Point pt) {
		PageEntry pe = myToolbar.view.getEntryAtPosition(new VmWorldPoint(pt), true);
		return pe != null && (pe.getOriginal() instanceof ReservoirInfo || pe instanceof CloudInfo) ? pe : null;
	}

	public boolean pageMouseDown(MouseEvent e) throws Exception {
		if (!super.pageMouseDown(e))
			return false;
		start = e.getPoint();
		source = endAt(start);
		return true;
	}

	public void pageMouseUp(MouseEvent e) throws Exception {
		if (start == null)
			return;
		PageView view = myToolbar.view;
		PageEntry target = endAt(e.getPoint());
		if (canFlow(source, target)) {
			ModelInfo mi = view.modelInfo;
			Vector<PageEntry> before = ModelInfo.cloneEntries(mi.getAllIcons());
			view.selectAll(false);
			if (source == null)
				source = new CloudInfo(mi, start.x - 15, start.y - 10);
			if (target == null)
				target = new CloudInfo(mi, e.getX() - 15, e.getY() - 10);
			view.select(new FlowInfo(mi, "F1", source, target), true);
			mi.addUndo(view, before);
			mi.fc.setModify(true);
			view.repair();
		} else {
			Toolkit.getDefaultToolkit().beep();
		}
		start = null;
		if (!e.isControlDown())
			myToolbar.toolFinished();
	}

	static boolean canFlow(PageEntry from, PageEntry to) {
		boolean reservoir = from != null && !(from instanceof CloudInfo) || to != null && !(to instanceof CloudInfo);
		return reservoir && (from == null || to == null || from.getOriginal() != to.getOriginal());
	}
}
