/*
 * Draws a horizontal slider on a canvas whose track is a 60-band gradient from black to a chosen
 * red, green and blue colour, and lets the mouse pick an integer value between min and max.
 * Painting goes to an off-screen image sized to the component, which is then copied to the screen.
 * Clicks, presses, releases and drags all go through moveslider, which maps the pointer x position
 * to a value, clamps it, repaints and posts an action event.
 */
package utils;

import java.awt.Canvas;
import java.awt.Color;
import java.awt.Event;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

class MyBrightbar extends Canvas implements MouseListener,MouseMotionListener {
    private int min=0, max=0, val=0;
    private Image mainImage;
    private int imgw=0, imgh=0;
    private int red=255, green=255, blue=255;
    private ColorData colordata;
    
    public MyBrightbar(int inmin, int inmax, int inval) {
	min = inmin;
	max = inmax;
	val = inval;
	addMouseListener(this);
	addMouseMotionListener(this);
    }
    
    public void setmin(int inmin) {
	min = inmin;
	repaint();
    }
    public void setmax(int inmax) {
	max = inmax;
	repaint();
    }
    public void setvalue(int inval) {
	val = inval;
	repaint();
    }
    public int getmin() {
	return min;
    }
    public int getmax() {
	return max;
    }
    public int getvalue() {
	return val;
    }

    public void setColor(int c1, int c2, int c3){
        red = c1;
        green = c2;
        blue = c3;
        repaint();
    }

    /**
     * Skips the default clear-then-paint, so the buffered image is drawn straight over the old
     * frame.
     */
    public void update(Graphics g) {
	paint(g);
    }
    public void paint(Graphics g) {
	Rectangle boundrect = getBounds();
	int[] color = new int[3];
	// The buffer is rebuilt only when the size changes; createImage returns null while the canvas
	// is not displayable, and then drawing goes directly to g.
	if ( imgw != boundrect.width || imgh != boundrect.height ) {
	    mainImage = createImage(boundrect.width, boundrect.height);
	    imgw = boundrect.width;
	    imgh = boundrect.height;
	}
	Graphics holdg = g;
	if ( ( mainImage != null ) ) {
	    g = mainImage.getGraphics();
	}

	int t = 2;
	int l = 8;
	int b = boundrect.height-4;
	int r = boundrect.width-8;
	int div = 60;

	// background
	g.setColor(Color.white);
	g.fillRect(0,0, boundrect.width, boundrect.height);

	// values
	for(int i=0; i<div;++i){
            g.setColor(new Color(red*i/(div-1),
                                 green*i/(div-1),
                                 blue*i/(div-1)));
            // Each band gets two extra pixels to cover gaps left by integer division; with a width
            // of 216, r-l is 200, bands start every 3 or 4 pixels and are 5 wide.
            g.fillRect(l+(i*(r-l)/div), t, (r-l)/div+2, b-t+2);
	}

	// rectangle
	g.setColor(Color.black);
	g.drawRect( l, t, r-l+1, b-t+1 );


	// slider
	int x = l+(val - min)*(r-l)/(max-min);
	g.setColor(Color.black);
	g.drawRect( x-1, t, 3, b-t+1 );
	g.drawRect( x-3, t-2, 7, b-t+5 );
	g.setColor(Color.white);
	g.drawRect( x-2, t-1, 5, b-t+3 );

	if ( ( mainImage != null ) ) {
	    g.dispose();
	    g = holdg;
	    g.drawImage(mainImage, 0, 0, this);
	}
    }

    public void mouseClicked(MouseEvent me) {
	moveslider(me.getX(),me.getY());
    }
    public void mousePressed(MouseEvent me) {
	moveslider(me.getX(),me.getY());
    }
    public void mouseReleased(MouseEvent me) {
	moveslider(me.getX(),me.getY());
    }
    public void mouseEntered(MouseEvent me) {
    }
    public void mouseExited(MouseEvent me) {
    }
    public void mouseDragged(MouseEvent me) {
	moveslider(me.getX(),me.getY());
    }
    public void mouseMoved(MouseEvent me) {
    }

    public void moveslider(int x, int y) {
	// Inverts the slider position formula with the same 8-pixel margins: on a 216-wide bar with
	// range 0..100, x=108 gives 0 + 100*100/200 = 50; points beyond the track are clamped to min
	// or max.
	val = min + (x-8)*(max-min)/(getBounds().width-16);
	val = Math.max(val, min);
	val = Math.min(val, max);
	repaint();
	Event event = new Event(this, Event.ACTION_EVENT, this);
	deliverEvent(event);
    }
    
}
