/*
 * Shows a popup of align and spread choices under its button and finishes the tool at once. Each
 * menu item runs the page view's action with its paired code.
 */
package ixvaNor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

import elvimex.cn;

/**
 * Aligns or spreads the selected icons, as chosen from its menu.
 */
class AlignTool extends Tool {
	/**
	 * names[i] pairs with actions[i], so the two arrays must keep the same length and order.
	 */
	static final String[] names = { cn.leftStr, cn.rightStr, cn.topStr, cn.bottomStr, cn.horizontallyStr, cn.verticallyStr };
	static final int[] actions = { 14, 15, 13, 12, 16, 17 };
	JPopupMenu menu = new JPopupMenu();

	public AlignTool(Toolbar tb) {
		super("align", tb);
		for (int i = 0; i < names.length; i++) {
			// The code is copied into a final local so that each listener keeps its own.
			final int action = actions[i];
			menu.add(new JMenuItem(names[i])).addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent ae) {
					try {
						myToolbar.view.doAction(action);
					} catch (Exception ex) {
						app.debug.report(ex);
					}
				}
			});
		}
	}

	public void mouseDown(MouseEvent e) {
		super.mouseDown(e);
		try {
			myToolbar.toolFinished();
			// Opens at the button's bottom edge.
			menu.show(this, 0, getHeight());
		} catch (Exception ex) {
			app.debug.report(ex);
		}
	}
}
