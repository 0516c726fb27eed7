package ixvaNor;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.geom.Line2D;

import elvimex.cn;

/**
 * An arc: says that the icon it points to uses the one it starts from. It has no equations and
 * moves with its ends.
 */
public class Connector extends PageEntry {
	public Connector() {
		color = new Color(200, 0, 0);
	}

	public Connector(ModelInfo model, PageEntry from, PageEntry to) throws Exception {
		super(model, null, 0, 0, 0, 0);
		this.from = from;
		this.to = to;
		color = new Color(200, 0, 0);
	}

	public String kind() {
		return cn.arcStr;
	}

	public boolean isMovable() {
		return false;
	}

	public boolean isValid() {
		return true;
	}

	public void writeEquations(LineCounterPrintWriter pw) {
	}

	/** It has no info to show. */
	public void open(ModelPanel mp) {
	}

	public void translate(int dx, int dy) {
	}

	protected Rectangle calcBounds() {
		Rectangle r = new Rectangle(from.cx(), from.cy(), 0, 0);
		r.add(to.cx(), to.cy());
		return r;
	}

	public boolean contains(VmWorldPoint wp) {
		return Line2D.ptSegDist(from.cx(), from.cy(), to.cx(), to.cy(), wp.x, wp.y) < 4;
	}

	public void render(Graphics g, boolean topLayer) {
		g.setColor(isSelected ? Cn.selectColor : color);
		drawArrow(g, from, to);
	}

	/** A line from the middle of one icon to the edge of the other, with its head there. */
	static void drawArrow(Graphics g, PageEntry from, PageEntry to) {
		int x0 = from.cx(), y0 = from.cy(), x1 = to.cx(), y1 = to.cy();
		double len = Math.max(1, Math.hypot(x1 - x0, y1 - y0));
		double ux = (x1 - x0) / len, uy = (y1 - y0) / len;
		Rectangle r = to.getBounds();
		double back = Math.min(len, Math.max(r.width, r.height) / 2.0 + 2);
		int hx = (int) (x1 - ux * back), hy = (int) (y1 - uy * back);
		g.drawLine(x0, y0, hx, hy);
		g.fillPolygon(new int[] { hx, (int) (hx - 8 * ux - 4 * uy), (int) (hx - 8 * ux + 4 * uy) },
				new int[] { hy, (int) (hy - 8 * uy + 4 * ux), (int) (hy - 8 * uy - 4 * ux) }, 3);
	}
}
