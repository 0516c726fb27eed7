/*
 * Each toolbar button is a Tool that loads its icon by name, marks itself when it is the toolbar's
 * current tool, and turns mouse presses into tool switches. A press clears the page view's text
 * cursor entry, switches the owning Toolbar to this tool and calls mouseDown on the current tool.
 * A release is forwarded only when the toolbar's mousePress flag says that press got through. A
 * drag that ends below the button hands control back to the select tool.
 */
package ixvaNor;

import java.awt.Dimension;
import java.awt.Event;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.net.URL;

import javax.swing.ImageIcon;
import javax.swing.JButton;

import elvimex.ElviMex;

// A tool is a specific functional area in the toolbar.

class Tool extends JButton implements ActionListener, MouseListener, MouseMotionListener {
    
    /**
     * Used here for launching help and for reporting exceptions caught in event handlers.
     */
    protected ElviMex app = ElviMex.app;

    public Tool(String name_, Toolbar toolbar_) {
        name = name_;
		myToolbar = toolbar_;
		setToolTipText(name);
        addActionListener(this);
        addMouseListener(this);
        addMouseMotionListener(this);
		// Runs last, after name is set, because the icon lookup is built from name.
		update();
    }

    public void update() {
    	int w = Toolbar.iconWidth;
    	int h = Toolbar.iconHeight;
    	Image img = null;
    	
        if (ElviMex.app.isRunningOnMac()) {
        	// On Mac the icon is first requested as a named system image, name plus "tool"; only
        	// the tool named "parent" also gets a disabled icon this way.
        	img = Toolkit.getDefaultToolkit().getImage("NSImage://" + name + "tool");
        	if ("parent".equals(name)) {
        		this.setDisabledIcon(new ImageIcon(Toolkit.getDefaultToolkit().getImage("NSImage://parentdisabledtool")));
        	}
        }

        if (img == null) {
    		// Fallback icon is a gif in a resource folder beside this class, for example
    		// "resource/selecttool.gif"; if neither lookup gives an image, no icon is set.
    		URL url = getClass().getResource("resource/"+name+"tool.gif");
        	if (url != null) {
        		img = Toolkit.getDefaultToolkit().getImage(url);
        	}
        }
        
        if (img != null) {
        	this.setIcon(new ImageIcon(img));
        	this.repaint();
        }
        
		// Every tool button is pinned to the toolbar's 44 by 27 cell.
		setMaximumSize(new Dimension(w, h));
		setMinimumSize(new Dimension(w, h));
		setPreferredSize(new Dimension(w, h));
    }

    public void paint(Graphics g) {
    	super.paint(g);
    	try {
			if (myToolbar.curTool == this) {
				g.setColor(Cn.selectColor);
				// With iconHeight 27 the current tool gets a two-pixel bar on rows 24 and 25; a
				// locked tool adds rows 22 and 23, so the bar doubles in thickness.
				g.drawLine(0, myToolbar.iconHeight - 3, myToolbar.iconWidth - 1, myToolbar.iconHeight - 3);
				g.drawLine(0, myToolbar.iconHeight - 2, myToolbar.iconWidth - 1, myToolbar.iconHeight - 2);
				if (myToolbar.toolLock) {
					g.drawLine(0, myToolbar.iconHeight - 5, myToolbar.iconWidth - 1, myToolbar.iconHeight - 5);
					g.drawLine(0, myToolbar.iconHeight - 4, myToolbar.iconWidth - 1, myToolbar.iconHeight - 4);
				}
			}
		} catch (Exception ex) {
			app.debug.report(ex);
		}
    }

    // Methods of MouseListener

    public void mousePressed(MouseEvent me) {
		try {
			// If the view refuses to clear its text cursor entry, the press is dropped and
			// mousePress is cleared so the matching release does nothing.
			if (!myToolbar.view.setTextCursorEntry(null, 0, 0, 0)) {
	    		myToolbar.mousePress = false;
	    		return;
			}
			// Control held while pressing locks the tool, so toolFinished and other non-forced
			// setTool calls leave it current.
			myToolbar.toolLock = me.isControlDown();
	
			// Just launch the tool's help and do nothing else.
			if ((me.getModifiers() & 0x40) != 0) {
				if (app.launchHelp(null, name))
					return;
			}
	
			// Switch to this tool.
			myToolbar.setTool(this, true);
			// curTool is called rather than this, since setTool leaves the old tool current when
			// this one is disabled.
			myToolbar.curTool.mouseDown(me);
			myToolbar.mousePress = true;
		} catch (Exception ex) {
			app.debug.report(ex);
		}
		
    }

    public void mouseReleased(MouseEvent e) {
		if (myToolbar.mousePress) {
			myToolbar.curTool.mouseUp(e);
		}
    }
    public void mouseClicked(MouseEvent me) {};
    public void mouseEntered(MouseEvent me) {}
    public void mouseExited(MouseEvent me) {}

    // Methods of MouseMotionListener

    public void mouseMoved(MouseEvent me) {}
    public void mouseDragged(MouseEvent me) {
		// A pointer below the button's bottom edge, y greater than 27, counts as dragging out of
		// the button; moving back up clears it.
		if (me.getY() > myToolbar.iconHeight)
			dragged = true;
		else
			dragged = false;
    }

    public void actionPerformed(ActionEvent ae) {}

    // Methods of Tool

    public void mouseDown(MouseEvent e) {
		// Each new press starts undragged, so only a drag in this gesture ends the tool.
		dragged = false;
    }

    public void mouseUp(MouseEvent e) {
    	try {
    		// The page view's drag entry is ended on every release; only a release after dragging
    		// out switches back to select through toolFinished.
    		myToolbar.view.endDragEntry();
	
    		if (dragged)
    			myToolbar.toolFinished();
    	} catch (Exception ex) {
    		app.debug.report(ex);
    	}
    }

    public boolean pageMouseDown(MouseEvent e) throws Exception {
		// Default page press only succeeds when the view's text cursor entry can be cleared;
		// subclasses may override.
		return myToolbar.view.setTextCursorEntry(null, 0, 0, 0);
    }
    
    public void init() throws Exception {};
    
    public void pageMouseUp       (MouseEvent e) throws Exception {}
    public void pageMouseMove     (MouseEvent e) throws Exception {}
    public void pageMouseDrag     (MouseEvent e) throws Exception {}
    public boolean pageMouseExit  (Event evt, int winx, int winy) throws Exception {return false;}


    boolean dragged = false;
    Image image;
	String name;
    Toolbar myToolbar;

}
