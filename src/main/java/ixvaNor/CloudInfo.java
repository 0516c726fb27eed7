package ixvaNor;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;

import elvimex.cn;

/**
 * The end of a flow that is outside the model: a cloud. It has no name and no equations.
 */
public class CloudInfo extends PageEntry {
	public CloudInfo() {
	}

	public CloudInfo(ModelInfo model, int x, int y) throws Exception {
		super(model, null, x, y, 30, 20);
	}

	public String kind() {
		return cn.flowStr;
	}

	public boolean isValid() {
		return true;
	}

	public void writeEquations(LineCounterPrintWriter pw) {
	}

	/** It has no info to show. */
	public void open(ModelPanel mp) {
	}

	protected void drawIcon(Graphics g, Rectangle r) {
		g.setColor(Color.white);
		g.fillOval(r.x, r.y + r.height / 4, r.width / 2, r.height / 2);
		g.fillOval(r.x + r.width / 2, r.y + r.height / 4, r.width / 2, r.height / 2);
		g.fillOval(r.x + r.width / 4, r.y, r.width / 2, r.height);
		g.setColor(color);
		g.drawOval(r.x, r.y + r.height / 4, r.width / 2, r.height / 2);
		g.drawOval(r.x + r.width / 2, r.y + r.height / 4, r.width / 2, r.height / 2);
		g.drawOval(r.x + r.width / 4, r.y, r.width / 2, r.height);
	}
}
