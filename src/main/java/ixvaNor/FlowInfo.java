package ixvaNor;

import java.awt.Graphics;
import java.awt.Rectangle;

import elvimex.cn;

/**
 * A flow from one reservoir or cloud to another; its expression is its rate. It is drawn as a
 * pipe with a valve in the middle, and moves with its ends.
 */
public class FlowInfo extends PageEntry {
	public FlowInfo() {
	}

	public FlowInfo(ModelInfo model, String name, PageEntry from, PageEntry to) throws Exception {
		super(model, name, 0, 0, 16, 16);
		this.from = from;
		this.to = to;
	}

	public boolean isFlow() {
		return original == null;
	}

	public boolean isMovable() {
		return original != null;
	}

	public String kind() {
		return cn.flowStr;
	}

	/** The flow runs the other way. */
	public void reverse() {
		PageEntry pe = from;
		from = to;
		to = pe;
	}

	protected Rectangle calcBounds() {
		if (original == null)
			bounds.setLocation((from.cx() + to.cx()) / 2 - bounds.width / 2, (from.cy() + to.cy()) / 2 - bounds.height / 2);
		return bounds;
	}

	/** Its clouds go with it. */
	public boolean delete(ModelInfo parentModel) throws Exception {
		super.delete(parentModel);
		for (PageEntry end : new PageEntry[] { from, to })
			if (end instanceof CloudInfo && original == null)
				end.parent.entries.removeElement(end);
		return true;
	}

	public void render(Graphics g, boolean topLayer) throws Exception {
		if (original == null) {
			g.setColor(color);
			Connector.drawArrow(g, from, to);
			int dx = to.cy() - from.cy(), dy = from.cx() - to.cx();
			double len = Math.max(1, Math.hypot(dx, dy));
			int ox = (int) Math.round(2 * dx / len), oy = (int) Math.round(2 * dy / len);
			g.drawLine(from.cx() + ox, from.cy() + oy, to.cx() + ox, to.cy() + oy);
			g.drawLine(from.cx() - ox, from.cy() - oy, to.cx() - ox, to.cy() - oy);
		}
		super.render(g, topLayer);
	}
}
