package ixvaNor;

import java.awt.Graphics;
import java.awt.Rectangle;

import elvimex.cn;

/**
 * A reservoir: a state whose expression is its initial value and which changes by the flows that
 * enter and leave it.
 */
public class ReservoirInfo extends PageEntry {
	public ReservoirInfo() {
	}

	public ReservoirInfo(ModelInfo model, String name, int x, int y) throws Exception {
		super(model, name, x, y, 40, 30);
	}

	public String kind() {
		return cn.reservoirStr;
	}

	/** INIT from its expression; d/dt the flows in less the flows out, or 0 without flows. */
	public void writeEquations(LineCounterPrintWriter pw) {
		if (original != null)
			return;
		String rate = "";
		for (PageEntry pe : fc.topModel.allEntries())
			if (pe.isFlow() && pe.original == null) {
				if (pe.to.getOriginal() == this)
					rate += " + " + pe.name;
				if (pe.from.getOriginal() == this)
					rate += " - " + pe.name;
			}
		pw.println("INIT " + name + " = " + formula);
		pw.println("d/dt (" + name + ") =" + (rate.length() == 0 ? " 0" : rate));
	}

	protected void drawIcon(Graphics g, Rectangle r) {
		g.setColor(backgroundColor);
		g.fillRect(r.x, r.y, r.width, r.height);
		g.setColor(color);
		g.drawRect(r.x, r.y, r.width, r.height);
	}
}
