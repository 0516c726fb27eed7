package lantenor;

import graph.COutputView;

import javax.swing.JPanel;

/**
 * The drawing area of a graph view. The view places the tool bar, variable buttons, table and
 * movable panels on it itself, so it has no layout manager. The view draws the plot over it, so
 * a repaint of this panel is one of the view.
 */
public class MainPanel extends JPanel {
	private COutputView cv;

	public MainPanel(COutputView cv) {
		super(null);
		this.cv = cv;
	}

	public void repaint(long tm, int x, int y, int width, int height) {
		if (cv != null)
			cv.repaint(tm, x + getX(), y + getY(), width, height);
		else
			super.repaint(tm, x, y, width, height);
	}
}
