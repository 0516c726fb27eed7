/*
 * Draws a legend panel on the graph that the user can move. With no single dataset set, the panel
 * lists every dataset of the view's plot. With one dataset set, setLocation snaps the panel onto
 * that dataset's nearest point. paintComponent draws a colored line sample and a label for each
 * listed dataset, and resizes the panel to fit what it measured.
 */
package graph;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Stroke;

import elvimex.Document;
import elvimex.ElviMex;
import elvimex.prefStrs;

import lantenor.Axis;
import lantenor.IDataset;

// legend panel that can be hand-positioned on the graph

public class MovableLegendPanel extends MovablePanel {

	/**
	 * wmin grows to the widest label painted and never shrinks. hmin is recomputed from the font
	 * on each paint that draws a row.
	 */
	private int wmin = 5;
	private int hmin = 5;
	private FontMetrics fm;
	float legendLineWidth = 2.0f;
	Stroke legendStroke = new BasicStroke(legendLineWidth);
	
	private COutputView gp;
	/**
	 * Null means the panel lists every dataset; otherwise only this one is drawn, and its position
	 * is snapped to its data.
	 */
	public IDataset soloDs;
	
	public MovableLegendPanel(Container parent, IDataset ds, Document doc, COutputView gp) {
		super(parent, doc, "MovableLegend");
		this.gp = gp;
		soloDs = ds;
		// Not resizable by hand, because paintComponent sets the size itself.
		canResize = false;
		canDelete = true;
		addGlassPane();
		validate();
	}  

	public void setVisible (boolean on) {
		boolean splitLegend = ElviMex.app.prefs.getAsBoolean(prefStrs.Graph+"."+prefStrs.SplitMovableLegend,false);
		if (on)  {
			if (splitLegend && soloDs != null) super.setVisible (true);
			else super.setVisible(true);
		} else {
			super.setVisible(false);
		}
	}
	
	/**
	 * While this stays false, hasConflict always returns false, so setLocation takes the first
	 * snapped point.
	 */
	private boolean preventOverlaps = false;
	/**
	 * Tests whether this panel, placed at (x, y) with its current size, would overlap any other
	 * legend panel in the view's main panel.
	 */
	private boolean hasConflict (int x, int y) {
		MovableLegendPanel mp;
		Component [] comps;
		Dimension dim = getSize();
		if (preventOverlaps) {
			Rectangle myBounds =  new Rectangle(x, y, dim.width, dim.height);
			comps = gp.mainPanel.getComponents();
			for (int i=0; i<comps.length; i++) {
				Component comp = comps[i];
				if (comp instanceof MovableLegendPanel) {
					mp = (MovableLegendPanel)comp;
					if (mp != this) {
						Rectangle rect = mp.getBounds();
						if (rect.intersects(myBounds)) {
							return true;
						}
					}
				}
			}
		}
		return false;
	}

	public void setLocation (int x, int y) {
		// convert data point location to panel position
		if (soloDs != null) {
			double [] a;
			boolean found = false;
			int tries = 0;
			int xint = 0;
			int yint = 0;
			Axis xaxis = gp.get_axis (0);
			Axis yaxis = gp.get_axis (1);
			// Datasets plotted against the second y axis use axis index 2 instead of 1.
			if (soloDs.y2axis) yaxis = gp.get_axis (2);

			while (!found && tries < 200) {
				double xval = xaxis.getDouble (x);
				double yval = yaxis.getDouble (y);
				a = new double [3];
				a = soloDs.getClosestPoint (xval, yval);
				xint = xaxis.getInteger(a[0]);
				yint = yaxis.getInteger(a[1]);
				if (!hasConflict (xint, yint)) found = true;
				tries ++;
				x++;
			}
			super.setLocation (xint, yint);
		} else {
			super.setLocation (x, y);
		}
	}
	
	public void paintComponent (Graphics gr)  {
		Graphics2D g2d = (Graphics2D) gr;
		if (g2d == null)  {
			return;
		}
		super.paintComponent (g2d);

		// draw labels and find width needed to display them
		IDataset ds;
		Color oldcol;
		String s;     // string
		int STRING_START;   // where labels start
		int CURRENT_WIDTH;  // current width
		int SPACE_PAD;      // width of one space character
		int LINE_LENGTH;    // size of plot symbol, in pixels
		int LEFT_EDGE, RIGHT_EDGE;
		Dimension dim = new Dimension (wmin, hmin);
		
		if (gp.plot != null) {
			int i = 0;
			int hShift;
			int count = 0;

			for (i=0; i< gp.plot.dsets.size(); i++) {
				ds = gp.plot.dsets.elementAt(i);
				// if drawing all or if this is one you want to display in particular
				if (soloDs == null || soloDs == ds) {
					oldcol = g2d.getColor();
					fm = g2d.getFontMetrics();
					// Row height is the font height plus a quarter of it, in integer arithmetic; a
					// font 16 high gives 16+4 = 20.
					hmin = fm.getHeight() + (fm.getHeight()/4);
					hShift = hmin;
					// When listing everything, row i has its baseline at hmin*(i+1), so 20, 40, 60
					// for a row height of 20.
					if (soloDs == null) hShift = hmin + (hmin*i);
					g2d.setColor (ds.getColor());
					LEFT_EDGE = 10;
					RIGHT_EDGE = 20;
					LINE_LENGTH = 10;
					SPACE_PAD = fm.stringWidth(" ");  // width of space character
					STRING_START = RIGHT_EDGE+SPACE_PAD;   // where strings start
					g2d.setStroke (legendStroke);

					// draw line sample
					g2d.drawLine (LEFT_EDGE, hShift-(fm.getHeight()/2), RIGHT_EDGE, hShift-(fm.getHeight()/2));
					g2d.setColor (oldcol);  // draw label
					if (ds.label != null) {
						s = ds.label;
						g2d.drawString(s, STRING_START, hShift);
					} else {
						// A dataset with no label is drawn as a single space, so the width
						// calculation still has a string to measure.
						s=" ";
						g2d.drawString(s, STRING_START, hShift);
					}
					CURRENT_WIDTH = STRING_START + fm.stringWidth(s);
					if (CURRENT_WIDTH > wmin)  wmin  = CURRENT_WIDTH;  // width
					if (soloDs == null) dim.height += hShift;
					else dim.height = hmin;
					count ++;
				}
			}

			// fm stays null until a row has been painted, so an empty plot never resizes the
			// panel.
			if (fm != null) {

	
				int newWidth = wmin + fm.stringWidth(" ");
				// Example: three rows 20 high give 3*20+8 = 68. setSize is called only when the
				// size changes, so repainting at a steady size does not resize again.
				int newHeight = (hmin * count)+8;  // small vertical padding
				if (newWidth != getWidth() || newHeight != getHeight()) {
					setSize(newWidth, newHeight);
				}
			}
		}
	}	
}
