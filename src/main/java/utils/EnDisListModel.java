package utils;

import javax.swing.DefaultListModel;

import lantenor.ODItem;

/**
 * A list model of ODItems, each enabled or disabled; see EnDisCellRenderer.
 */
public class EnDisListModel extends DefaultListModel {
	public void setElementEnabled(ODItem item, boolean on) {
		item.set_enable(on);
		int i = indexOf(item);
		if (i >= 0)
			fireContentsChanged(this, i, i);
	}
}
