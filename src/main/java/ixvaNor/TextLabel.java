/*
 * Shows a message as one label per newline-separated line, stacked in a single column with
 * 10-pixel margins.
 */
package ixvaNor;

import java.awt.GridLayout;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * A message shown line by line.
 */
public class TextLabel extends JPanel {
	public TextLabel(String text) {
		setLayout(new GridLayout(0, 1));
		setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		for (String line : text.split("\n"))
			add(new JLabel(line));
	}
}
