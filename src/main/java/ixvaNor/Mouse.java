package ixvaNor;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;

/**
 * The state of a mouse gesture on a flowchart page, shared by the tools. States: 0 idle, 1
 * dragging a selection rectangle, 2 dragging objects, 3 pressed, 6 dragging a handle, 7 moving the
 * text cursor.
 */
public class Mouse {
	public int state = 0;
	public PageEntry clicked_;
	public int whichPoint;
	public int clickOffXwp, clickOffYwp;
	/** Where a drag started, and the point it has reached. */
	public VmWorldPoint srcorg_, dragpt_wp;
	/** How far the dragged objects reach to each side of the dragged point. */
	public int leftoff_wp, rightoff_wp, topoff_wp, botoff_wp;

	private PageView view;
	private PageEntry highlightEntry;
	private Rectangle rects;

	public void setView(PageView view) {
		this.view = view;
	}

	public PageView getView() {
		return view;
	}

	public void startDragSelect(int x, int y) {
		srcorg_ = new VmWorldPoint(x, y);
		dragpt_wp = new VmWorldPoint(x, y);
		state = 1;
	}

	/** The rectangle between the start of the drag and the point it has reached. */
	public Rectangle selectRect() {
		return new Rectangle(Math.min(srcorg_.x, dragpt_wp.x), Math.min(srcorg_.y, dragpt_wp.y),
				Math.abs(dragpt_wp.x - srcorg_.x), Math.abs(dragpt_wp.y - srcorg_.y));
	}

	/** Drawing the rectangle a second time erases it. */
	public void xorSelectRect(PageView view) {
		Graphics g = view.getGraphics();
		if (g == null)
			return;
		g.setXORMode(Color.white);
		Rectangle r = selectRect();
		g.drawRect(r.x, r.y, r.width, r.height);
		g.dispose();
	}

	public void startRects() {
		rects = null;
	}

	public void addRect(Rectangle r) {
		rects = rects == null ? new Rectangle(r) : rects.union(r);
	}

	public void finishRects(VmWorldPoint wp) {
		srcorg_ = wp;
		dragpt_wp = new VmWorldPoint(wp.x, wp.y);
		Rectangle r = rects == null ? new Rectangle(wp.x, wp.y, 0, 0) : rects;
		leftoff_wp = wp.x - r.x;
		topoff_wp = wp.y - r.y;
		rightoff_wp = r.x + r.width - wp.x;
		botoff_wp = r.y + r.height - wp.y;
	}

	public void finishDragObjects() {
		srcorg_ = null;
		rects = null;
		setHighlightEntry(null);
	}

	public PageEntry getHighlightEntry() {
		return highlightEntry;
	}

	public void setHighlightEntry(PageEntry pe) {
		if (pe != highlightEntry && view != null)
			view.repaint();
		highlightEntry = pe;
	}
}
