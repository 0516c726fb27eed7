/*
 * Stand-in for the third-party ScrollableBar widget, which no registry serves. It shows the tool
 * bar that it wraps in a viewport and, when the bar is wider than the room it gets, arrow buttons
 * that scroll it sideways.
 */
package com.widgets;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JViewport;
import javax.swing.SwingConstants;
import javax.swing.plaf.basic.BasicArrowButton;

public class ScrollableBar extends JComponent {
	private static final long serialVersionUID = 1L;
	private static final int STEP = 20;
	private final Component comp;
	private final JViewport viewport = new JViewport();
	private final JButton left = new BasicArrowButton(SwingConstants.WEST);
	private final JButton right = new BasicArrowButton(SwingConstants.EAST);

	public ScrollableBar(Component comp) {
		this.comp = comp;
		setLayout(new BorderLayout());
		viewport.setView(comp);
		add(left, BorderLayout.WEST);
		add(viewport, BorderLayout.CENTER);
		add(right, BorderLayout.EAST);
		left.addActionListener(e -> scroll(-STEP));
		right.addActionListener(e -> scroll(STEP));
		viewport.addChangeListener(e -> updateButtons());
	}

	private void scroll(int dx) {
		Point p = viewport.getViewPosition();
		int max = Math.max(0, comp.getPreferredSize().width - viewport.getExtentSize().width);
		viewport.setViewPosition(new Point(Math.max(0, Math.min(max, p.x + dx)), 0));
	}

	private void updateButtons() {
		boolean tooWide = comp.getPreferredSize().width > getWidth();
		if (left.isVisible() != tooWide) {
			left.setVisible(tooWide);
			right.setVisible(tooWide);
			revalidate();
		}
	}

	@Override
	public Dimension getPreferredSize() {
		Dimension d = comp.getPreferredSize();
		return new Dimension(d.width, d.height);
	}

	/** Lets go of the wrapped bar, so that it can be shown elsewhere. */
	public void removeUI() {
		viewport.remove(comp);
		removeAll();
	}
}
