/*
 * Draws curves point by point into a rectangle of a Graphics, mapping data to pixels on linear or
 * natural-log axes. set_xscale and set_yscale must be called before drawing. draw_fast maps every
 * point without clipping. draw_slow drops non-finite points and clips segments to the rectangle.
 * Vertices collect in a 512-point buffer drawn as one polyline by flush. Markers are drawn only at
 * points at least diam/2 pixels from the last marker. end_curve flushes the buffer and makes the
 * next point start a new curve.
 */
package lantenor;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;

import javax.swing.JPanel;

public class fplot {
	private Graphics gr; // drawing context
	private Rectangle r; // drawing rectangle (within parent)
	private double ax, bx, ay, by; // scaling factors
	private boolean lx, ly; // x & y logs
	private boolean lines, circles, filled;
	private int diam, dmin; // diameter of point, min distance between pts
	private Point pp; // last point plotted
	private double ymin = 0.0; // graph y axis dimensions
	private double ymax = 0.0;
	private double xmin = 0.0; // graph x axis dimensions
	private double xmax = 0.0;
	private double dt;
	private boolean realTime;
	private JPanel parent;

	public fplot (JPanel parent, Graphics gr, Rectangle r_) {
		this.parent = parent;
		this.gr = gr;
		r = new Rectangle(r_);
		ay = 1.0;
		ax = 1.0;
		by = 0.0;
		bx = 0.0;
		ly = false;
		lx = false;
		// stat -1 means no current point, so the next point starts a curve.
		stat = -1;
		r.height--; // to ensure points don't go off-screen
		r.width--;
	}

	public void setDT (double dt) {
		this.dt = dt;
	}

	public void setRealTime (boolean on) {
		realTime = on;
	}

	public boolean getRealTime () {
		return realTime;
	}

	/**
	 * ax is pixels per unit and bx maps xmin to r.x. With r.x 10, width 200 and range 0..100, ax
	 * is 2, so x 50 maps to 110. With log axes the bounds are logged, so they must be positive.
	 */
	public void set_xscale (double axmin, double axmax, boolean xlog) {
			xmin = axmin;
			xmax = axmax;
		if(xlog) {
			xmin = Math.log(xmin);
			xmax = Math.log(xmax);
		}
		ax = r.width / (xmax-xmin);
		bx = r.x - ax*xmin;
		lx = xlog;
	}

	/**
	 * Drawing computes y as r.y+ay*(ymax-y), so ymax sits at the top. With r.y 0, height 100 and
	 * range 0..10, y 3 maps to 70.
	 */
	public void set_yscale (double aymin, double aymax, boolean ylog) {
		ymin = aymin;
		ymax = aymax;
		if(ylog) {
			ymin = Math.log(ymin);
			ymax = Math.log(ymax);
		}
		ay = r.height / (ymax-ymin);
		by = r.y+r.height - ay*ymin;
		ly = ylog;
	}

	/**
	 * dmin is a squared distance: d 6 gives dmin 9, so markers are at least 3 pixels apart.
	 */
	public void set_points (int d) {
		diam = d;
		dmin = d*d/4;
	}

	public void set_lines (boolean f) {
		lines = f;
	}

	public void set_circles (boolean on, boolean filled) {
		circles = on;
		this.filled = filled;
	}

	/**
	 * Log axes use the log of the absolute value. A point only extends the line when its pixel
	 * position differs from the last one.
	 */
	public void draw_fast (double fx, double fy) {
		Point p2 = new Point();
		p2.x = (int)Math.round(ax*(lx?Math.log(Math.abs(fx)):fx) + bx);
		p2.y = r.y+(int)Math.round(ay*(ymax-(ly?Math.log(Math.abs(fy)):fy)));
		if (stat < 0) {
			moveto(p2);
			p1 = p2;
			stat = 0;
			if (diam > 0) {
				drawpt(p2);
			}
		} else {
			if ((p2.x-p1.x != 0) | (p2.y-p1.y != 0)) {
				lineto(p2);
				p1 = p2;
				if (diam > 0 && dist(p2))
					drawpt(p2);
			}
		}
	}

	public void draw_slow (double fx, double fy) {
		if (lx)
			fx = Math.log(Math.abs(fx));
		if (ly)
			fy = Math.log(Math.abs(fy));
		// A non-finite value breaks the curve; the next finite point starts a new one.
		if (Double.isInfinite(fx) || Double.isInfinite(fy) ||
			Double.isNaN(fx) || Double.isNaN(fy)) {
			stat = -1;
		} else {
			Point p2 = new Point();
			p2.x = (int)Math.round(ax*fx + bx);
			p2.y = r.y+(int)Math.round(ay*(ymax-fy));
			// A first point outside the rectangle is remembered but not drawn.
			if (stat < 0) {
				stat = pstat(p2);
				if (stat == 0) {
					moveto(p2);
					if (diam > 0) {
						drawpt(p2);
					}
				}
				p1 = p2;
			} else {
				// The bitwise OR is zero only when both differences are zero.
				if ((p2.x-p1.x | p2.y-p1.y) != 0) {
					// Coming from outside, the line starts where the segment enters the rectangle;
					// if it never enters, the point is just remembered.
					if (stat > 0) {
						Point pt = intersect(p1,p2);
						if (pt == null) {
							// segment never enters the rectangle
							p1 = p2;
							return;
						} else
							moveto(pt);
					}
					int ostat = stat;
					// Leaving the rectangle draws only to the exit point. A point reached from
					// outside always gets its marker, whatever its spacing.
					stat = pstat(p2);
					if (stat > 0) {
						Point pt = intersect(p2,p1);
						if (pt == null) {
							String str = "(" + p1.x + "," + p1.y +
								"), (" + p2.x + "," + p2.y +
								"): intersect failed!\n" +
								"Rect=" + r.x + "," + r.y +
								"," + r.width + ", " + r.height;
						} else
							lineto(pt);
					} else {
						lineto(p2);
						if (diam > 0 && (ostat > 0 || dist(p2)))
							drawpt(p2);
					}
					p1 = p2;
				}
			}
		}
	}

	/**
	 * Finds where the segment from p1 toward p2 crosses the edge that p1 lies beyond, trying the
	 * left or right edge, then the top or bottom. It returns null when no crossing lies on an
	 * edge. With r=(0,0,100,100), p1 (-10,50) and p2 (10,70): i = 10/20*20+50 = 60, giving (0,60).
	 */
	public Point intersect (Point p1, Point p2) {
		Point pt = new Point();
		if (p1.x < r.x) {
			if (p2.x >= r.x) {
				double i = r.x-p1.x;
				i /= p2.x-p1.x;
				i *= p2.y-p1.y;
				i += p1.y;
				if (i >= r.y && i <= r.y+r.height) {
					pt.x = r.x;
					pt.y = (int)Math.round(i);
					return pt;
				}
			}
		} else if (p1.x > r.x+r.width) {
			if (p2.x <= r.x+r.width) {
				double i = r.x+r.width-p1.x;
				i /= p2.x-p1.x;
				i *= p2.y-p1.y;
				i += p1.y;
				if (i >= r.y && i <= r.y+r.height) {
					pt.x = r.x+r.width;
					pt.y = (int)Math.round(i);
					return pt;
				}
			}
		}
		if (p1.y < r.y) {
			if (p2.y >= r.y) {
				double i = r.y-p1.y;
				i /= p2.y-p1.y;
				i *= p2.x-p1.x;
				i += p1.x;
				if (i >= r.x && i <= r.x+r.width) {
					pt.x = (int)Math.round(i);
					pt.y = r.y;
					return pt;
				}
			}
		} else if (p1.y > r.y+r.height) {
			if (p2.y <= r.y+r.height) {
				double i = r.y+r.height-p1.y;
				i /= p2.y-p1.y;
				i *= p2.x-p1.x;
				i += p1.x;
				if (i >= r.x && i <= r.x+r.width) {
					pt.x = (int)Math.round(i);
					pt.y = r.y+r.height;
					return pt;
				}
			}
		}
		return null;
	}

	public void end_curve () {
		flush();
		stat = -1;
	}

	/**
	 * 0 for a point inside the rectangle or on its edge, 1 for a point outside.
	 */
	int pstat (Point pt) {
		return (pt.x >= r.x && pt.x <= r.x+r.width &&
				pt.y >= r.y && pt.y <= r.y+r.height) ? 0 : 1;
	}

	static final int BUFSIZE = 512;
	Point p1;
	int stat;
	int xpts[] = new int[BUFSIZE], ypts[] = new int[BUFSIZE];
	int npts;

	public void init_draw () {
		npts = 0;
	}

	/**
	 * Flushes the pending polyline and starts a new one at pt; only when lines are on.
	 */
	void moveto (Point pt) {
		if (lines) {
			flush();
			xpts[0] = pt.x;
			ypts[0] = pt.y;
			npts++;
		}
	}

	/**
	 * Casts to Graphics2D to enable antialiasing before each polyline is drawn.
	 */
	private void flush () {
		// Force it to render antialiased
		Graphics2D g2d = (Graphics2D)gr;
		g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
							 RenderingHints.VALUE_ANTIALIAS_ON);
		g2d.setRenderingHint(RenderingHints.KEY_RENDERING,
							 RenderingHints.VALUE_RENDER_DEFAULT);
		if (npts > 0) {
			gr.drawPolyline(xpts,ypts,npts);
			npts = 0;
		}
	}

	/**
	 * When the buffer is full, it is flushed and its last vertex is kept as the first of the next
	 * polyline, so the line stays joined.
	 */
	void lineto (Point pt) {
		if (lines) {
			if (npts == xpts.length) {
				int x = xpts[npts-1];
				int y = ypts[npts-1];
				flush();
				xpts[0] = x;
				ypts[0] = y;
				npts = 1;
			}
			xpts[npts] = pt.x;
			ypts[npts] = pt.y;
			npts++;
		}
	}

	/**
	 * Centres the marker on pt. Hollow circles are first filled white, then outlined in the
	 * original colour. pp records the marker position for dist.
	 */
	void drawpt (Point pt) {
		int x = pt.x-diam/2;
		int y = pt.y-diam/2;
		if (circles) {
			if (filled)
				gr.fillArc(x,y,diam,diam,0,360);
			else {
				Color color = gr.getColor();
				gr.setColor(Color.white);
				gr.fillArc(x,y,diam,diam,0,360);
				gr.setColor(color);
				gr.drawArc(x,y,diam,diam,0,360);
			}
		} else if( diam > 1) // no marker is drawn for diam <= 1
			gr.fillArc(x,y,diam,diam,0,360);
		pp = pt;
	}

	/**
	 * Compares the squared pixel distance from the last marker with dmin.
	 */
	boolean dist (Point pt) {
		int dx = pt.x-pp.x;
		int dy = pt.y-pp.y;
		return (dx*dx+dy*dy) >= dmin;
	}
}
