package ixvaNor;

import java.awt.Toolkit;
import java.awt.event.MouseEvent;
import java.util.Vector;

/**
 * The arc tool: a drag from one icon to a formula or a flow says that the latter uses the former.
 * An arc that would close a circle of icons using each other is refused, as the equations would
 * be circular.
 */
class ArcTool extends Tool {
	private PageEntry source;

	public ArcTool(Toolbar tb) {
		super("arc", tb);
	}

	public boolean pageMouseDown(MouseEvent e) throws Exception {
		if (!super.pageMouseDown(e))
			return false;
		source = myToolbar.view.getEntryAtPosition(new VmWorldPoint(e.getPoint()), true);
		return true;
	}

	public void pageMouseUp(MouseEvent e) throws Exception {
		PageView view = myToolbar.view;
		PageEntry target = view.getEntryAtPosition(new VmWorldPoint(e.getPoint()), true);
		if (source != null && target != null && source != target) {
			if (canConnect(source, target)) {
				Vector<PageEntry> before = ModelInfo.cloneEntries(view.modelInfo.getAllIcons());
				new Connector(view.modelInfo, source, target);
				view.modelInfo.addUndo(view, before);
				view.modelInfo.fc.setModify(false);
				view.repair();
			} else {
				Toolkit.getDefaultToolkit().beep();
			}
		}
		source = null;
		if (!e.isControlDown())
			myToolbar.toolFinished();
	}

	/** From an icon with a name to a formula or a flow that it does not already depend on. */
	static boolean canConnect(PageEntry from, PageEntry to) {
		PageEntry f = from.getOriginal(), t = to.getOriginal();
		boolean target = t.getClass() == PageEntry.class || t.isFlow();
		return f.getName() != null && !f.isModel() && target && f != t && !dependsOn(f, t);
	}

	/** Whether pe uses other through arcs, directly or on the way. */
	static boolean dependsOn(PageEntry pe, PageEntry other) {
		Vector<PageEntry> seen = new Vector<PageEntry>();
		Vector<PageEntry> todo = new Vector<PageEntry>();
		todo.addElement(pe);
		while (!todo.isEmpty()) {
			PageEntry p = todo.remove(0);
			if (p == other)
				return true;
			if (seen.contains(p))
				continue;
			seen.addElement(p);
			for (PageEntry c : pe.fc.topModel.allEntries())
				if (c instanceof Connector && c.to.getOriginal() == p)
					todo.addElement(c.from.getOriginal());
		}
		return false;
	}
}
