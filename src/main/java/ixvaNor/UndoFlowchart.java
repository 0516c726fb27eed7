package ixvaNor;

import java.util.Vector;

import elvimex.Undoable;

/**
 * One step of undo for a change to a model's icons: the icons before it and after it.
 */
public class UndoFlowchart extends Undoable {
	private PageView view;
	private Vector<PageEntry> before, after;

	public UndoFlowchart(PageView view, Vector<PageEntry> before, Vector<PageEntry> after) {
		this.view = view;
		this.before = before;
		this.after = after;
	}

	public String getText() {
		return "Flowchart Change";
	}

	private void restore(Vector<PageEntry> icons) throws Exception {
		view.selectAll(false);
		view.modelInfo.setEntries(ModelInfo.cloneEntries(icons));
		view.modelInfo.fc.setModify(true);
		view.redraw();
	}

	public void undo() throws Exception {
		restore(before);
	}

	public void redo() throws Exception {
		restore(after);
	}
}
