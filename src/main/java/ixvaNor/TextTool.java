package ixvaNor;

import java.awt.event.MouseEvent;

/**
 * The text tool: a click on a text types into it, a click elsewhere starts a new text there.
 */
class TextTool extends Tool {
	public TextTool(Toolbar tb) {
		super("text", tb);
	}

	public boolean pageMouseDown(MouseEvent e) throws Exception {
		if (!super.pageMouseDown(e))
			return false;
		PageView view = myToolbar.view;
		PageEntry pe = view.getEntryAtPosition(new VmWorldPoint(e.getPoint()), false);
		TextInfo te = pe instanceof TextInfo ? (TextInfo) pe : new TextInfo(view.modelInfo, e.getX(), e.getY());
		return view.setTextCursorEntry(te, e.getX(), e.getY(), e.getClickCount());
	}
}
