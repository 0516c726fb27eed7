/*
 * Raises a button's preferred width to at least 80 pixels, so 50 becomes 80 and 120 stays 120.
 */
package ixvaNor;

import java.awt.Dimension;

import javax.swing.JButton;

/**
 * A button at least 80 pixels wide.
 */
public class WideButton extends JButton {
	public WideButton(String label) {
		super(label);
	}

	public Dimension getPreferredSize() {
		Dimension d = super.getPreferredSize();
		d.width = Math.max(d.width, 80);
		return d;
	}
}
