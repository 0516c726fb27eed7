/*
 * Lets an ODItem in a list show its label, greyed out when the item or the whole list is disabled.
 */
package utils;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;

import lantenor.ODItem;

/**
 * Draws a disabled ODItem of a list grey.
 */
public class EnDisCellRenderer extends DefaultListCellRenderer {
	public Component getListCellRendererComponent(JList list, Object value, int index,
			boolean isSelected, boolean cellHasFocus) {
		// The default renderer sets selection colors and text first, and the ODItem overrides must
		// come after it.
		super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
		if (value instanceof ODItem) {
			setText(((ODItem) value).get_label());
			setEnabled(list.isEnabled() && ((ODItem) value).get_enable());
		}
		return this;
	}
}
