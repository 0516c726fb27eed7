package graph;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * Overlay of a movable panel: dragging it moves the panel, dragging its bottom right corner
 * resizes a panel that can be resized, and a double click opens the panel's options.
 */
public class GlassPanel extends JComponent {

	// width of the frame around a movable panel that its content leaves free
	int hw = 4;

	private JPanel parent;
	private boolean mouseIsOver, resizing;
	private Point start;

	public GlassPanel(JPanel parent) {
		this.parent = parent;
		MouseAdapter m = new MouseAdapter() {
			public void mousePressed(MouseEvent me) {
				start = me.getPoint();
				resizing = ((MovablePanel) parent).canResize && start.x >= getWidth() - 2 * hw
						&& start.y >= getHeight() - 2 * hw;
			}

			public void mouseDragged(MouseEvent me) {
				if (start == null)
					return;
				Rectangle r = parent.getBounds();
				if (resizing)
					parent.setSize(Math.max(4 * hw, me.getX() + hw), Math.max(4 * hw, me.getY() + hw));
				else
					parent.setLocation(r.x + me.getX() - start.x, r.y + me.getY() - start.y);
				((MovablePanel) parent).setPos(parent.getLocation());
			}

			public void mouseReleased(MouseEvent me) {
				start = null;
			}

			public void mouseClicked(MouseEvent me) {
				if (me.getClickCount() == 2)
					((MovablePanel) parent).showOptions();
			}

			public void mouseEntered(MouseEvent me) {
				setCursor(Cursor.getPredefinedCursor(Cursor.MOVE_CURSOR));
				mouseIsOver = true;
				repaint();
			}

			public void mouseExited(MouseEvent me) {
				mouseIsOver = false;
				repaint();
			}
		};
		addMouseListener(m);
		addMouseMotionListener(m);
	}

	/** A gray frame while the mouse is over the panel. */
	public void paint(Graphics g) {
		if (mouseIsOver) {
			g.setColor(Color.gray);
			g.drawRect(0, 0, getWidth() - 1, getHeight() - 1);
		}
	}
}
