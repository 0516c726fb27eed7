package ixvaNor;

import java.awt.event.MouseEvent;
import java.util.Vector;

/**
 * Makes an alias of each selected reservoir, flow or formula: an icon that stands for it
 * elsewhere, so arcs can start near where they are needed.
 */
class AliasTool extends Tool {
	public AliasTool(Toolbar tb) {
		super("alias", tb);
	}

	public void mouseDown(MouseEvent e) {
		super.mouseDown(e);
		try {
			PageView view = myToolbar.view;
			ModelInfo mi = view.modelInfo;
			Vector<PageEntry> before = ModelInfo.cloneEntries(mi.getAllIcons());
			for (PageEntry pe : mi.getSelectedIcons())
				if (pe.getName() != null && !pe.isModel()) {
					PageEntry alias = pe.newCopy();
					alias.original = pe.getOriginal();
					alias.from = alias.to = null;
					alias.bounds.translate(20, 20);
					mi.localEntries().addElement(alias);
					pe.select(false);
					alias.select(true);
				}
			mi.addUndo(view, before);
			mi.fc.setModify(false);
			view.repair();
			myToolbar.toolFinished();
		} catch (Exception ex) {
			app.debug.report(ex);
		}
	}
}
