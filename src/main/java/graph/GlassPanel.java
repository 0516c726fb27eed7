/*
 * Lays a transparent component over a movable panel so that it can be dragged, resized and opened
 * for options. Pressing the mouse records the press point in start, dragging uses it to move the
 * panel, or to resize it when the press fell in the bottom-right corner, and releasing clears it.
 * After each move or resize, the new location goes to the panel's setPos. The mouse listeners
 * share start and mouseIsOver with paint.
 */
package graph;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

import javax.swing.JComponent;
import javax.swing.JPanel;

  public class GlassPanel extends JComponent {
  
   // width of the frame around a movable panel that its content leaves free
   int hw = 4;

   private JPanel parent;
   private boolean mouseIsOver;
   
   /**
    * The press point; while it is null, a drag changes nothing.
    */
   private Point start;
   private MyMouseAdapter mouseAdapter;
   private MyMouseMotionAdapter mouseMotionAdapter;
  
   public GlassPanel(JPanel parent) {
    this.parent = parent;
    mouseAdapter = new MyMouseAdapter();
    mouseMotionAdapter = new MyMouseMotionAdapter();
    addMouseListener(mouseAdapter);
    addMouseMotionListener(mouseMotionAdapter);
   }
  
   @Override
   public void paint(Graphics g) {
    // The gray outline appears only while the mouse is over the panel.
    if(mouseIsOver) {
     Dimension size = getSize();
     g.setColor(Color.gray);
     g.drawRect(0, 0, size.width - 1, size.height - 1);
    }
   }
  
   class MyMouseAdapter implements MouseListener {
    public void mousePressed(MouseEvent me) {
     start = new Point(me.getPoint());
    }
   
    public void mouseReleased(MouseEvent me) {
     start = null;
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
   
    public void mouseClicked(MouseEvent me) {
     // A double click opens the panel's options.
     if (me.getClickCount() == 2)
      ((MovablePanel) parent).showOptions();
    }
   }
  
   class MyMouseMotionAdapter implements MouseMotionListener {
    public void mouseMoved(MouseEvent me) {
    }
    
    public void mouseDragged(MouseEvent me) {
     Point p = me.getPoint();
     
     Point loc = parent.getLocation();
     Rectangle r = parent.getBounds();

     if (start != null) {
      // With hw 4 and a width of 100, a press at x 92 or more (and likewise near the bottom)
      // resizes; the size never drops below 16 by 16.
      if (((MovablePanel) parent).canResize && start.x >= r.width - 2 * hw && start.y >= r.height - 2 * hw) {
       // the corner resizes, and goes on with the mouse
       parent.setSize(Math.max(4 * hw, r.width + p.x - start.x), Math.max(4 * hw, r.height + p.y - start.y));
       // Each drag event then adds only its own step, not the whole distance from the press.
       start = p;
      } else
       parent.setLocation(loc.x + p.x - start.x, loc.y + p.y - start.y);
      ((MovablePanel) parent).setPos(parent.getLocation());
     }
           
     if (parent != null) {
      parent.repaint();
     }
    }
   }
  }
