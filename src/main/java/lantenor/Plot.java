/*
 * Draws datasets as a line or point plot inside a Swing panel, against a bottom x axis and left
 * and right y axes, and sends the same drawing to images, the printer, JPEG files and EPS output.
 * add_data collects datasets and widens the axis ranges. calc_layout turns a pixel rectangle into
 * three nested regions (rplot, raxes, rdata), using screen resolution and font metrics. draw_axes
 * paints ticks, grid and titles and records each axis's pixel endpoints. draw_data then maps every
 * dataset through an fplot bound to rdata, so calc_layout must run before either draw method. The
 * class also creates, shows, saves and reloads the legend, notes and parameter panels that sit in
 * the parent view's main panel.
 */
package lantenor;

import com.sun.image.codec.jpeg.JPEGCodec;
import com.sun.image.codec.jpeg.JPEGImageEncoder;

import graph.COutputView;
import graph.EPSGraphics2D;
import graph.MovableLegendPanel;
import graph.MovableNotesPanel;
import graph.MovablePanel;
import graph.MovableParametersPanel;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Toolkit;
import java.awt.font.TextAttribute;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.LineNumberReader;
import java.io.OutputStream;
import java.text.AttributedString;
import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.RepaintManager;

import elvimex.ElviMex;
import elvimex.ParseException;
import elvimex.PreferencesDialog;
import elvimex.prefStrs;

/*******************************************************************************

    Plot.java
    Generic scatter plot.

*******************************************************************************/

public class Plot extends JPanel implements Printable {

    /**
     * Datasets in drawing order; a dataset's position here is the index reported by
     * findClosestPoint, and add_data stops adding once MAX_PLOT_DATASETS entries are present.
     */
    public Vector<IDataset>     dsets = new Vector<IDataset>();
    /**
     * Index 0 is the x axis, 1 the left y axis and 2 the right y axis; each dataset picks 1 or 2
     * through its y2axis flag everywhere in this class.
     */
    Axis  axis[] = new Axis[3];          
    Font         font;

    /**
     * Stroke width handed to create_pen for data curves; it starts from the view's thin pen and is
     * written and read back through the LineWidth tag in saveMe and loadMe.
     */
    int pen_width;
    int axis_tick_spc,  // space between axis and ticks
    tick_mark_spc;      // space between ticks and labels

    /**
     * tick_length, axis_margin and dot_size are all set equal to axis_tick_spc by calc_layout, so
     * their values here only matter before the first layout.
     */
    int tick_length;    // length of tick mark
    int axis_margin;    // length of axis margin
    int dot_size;

    Dimension    lastDim  = null;
    /**
     * rplot is the whole drawing area, raxes is what remains inside the axis titles, and rdata is
     * what remains inside the tick labels; draw_axes and draw_data paint against rdata.
     */
    Rectangle rplot;    /* plot */
    Rectangle raxes;    /* axes */
    Rectangle rdata;    /* data region */

    /**
     * calc_layout rebuilds the tick font as plain 12 point on every layout, while the two title
     * fonts below are resized from preferences by updateFonts.
     */
    Font tfont  = new Font ( "SansSerif", Font.PLAIN, 12 ); // tick font
    Font xfont = new Font ( "SansSerif", Font.BOLD, 12 );   // x axis font
    Font yfont = new Font ( "SansSerif", Font.BOLD, 12 ); // left Y axis font 
    
    /**
     * Rebuilt on every draw_data call, so it always reflects the latest rdata and x scale.
     */
    public fplot fp;

    /**
     * Display switches shared by all datasets that are not imported: grid lines, long dashes
     * scaled by pen width (fancy), colour versus black, dashed versus solid strokes, connecting
     * lines and point markers.
     */
    public class Flags {
        public boolean  grid  = true;
        public boolean  fancy = false;
        public boolean  color = true;
        public boolean  dashed = true;
        public boolean  line = true;
        public boolean  dot = false;
    }

    /**
     * set_flags replaces this object as a whole, so callers that hold the old Flags no longer
     * affect the plot.
     */
    public Flags flags = new Flags();
    
    private PreferencesDialog prefs;
    
    // Parent graph window
    public COutputView gp;

    // Maximum number of datasets to plot
    private static final int MAX_PLOT_DATASETS = 200;

    public Axis    getXaxis()  { return axis[0]; }
    public Axis    getYLaxis() { return axis[1]; }
    public Axis    getYRaxis() { return axis[2]; }

    /**
     * Both read rplot, which stays null until calc_layout has run with a compiled model available.
     */
    public int     getRHeigth(){return rplot.height;}
    public int     getRWidth() { return rplot.width; }

    /**
     * Returns the world point at given pixel ix, iy coord
     */
    public WorldPoint findWorldPoint(int ix, int iy) {
        // Each axis converts the pixel to a world value through getDouble; both y values are
        // computed because the point may be read against either y axis. Index -1 and false mark
        // that no dataset was chosen.
        Axis xaxis = axis[0];
        Axis yLaxis = axis[1];
        Axis yRaxis = axis[2];

        double x = xaxis.getDouble(ix);
        double yLeft = yLaxis.getDouble(iy);
        double yRight = yRaxis.getDouble(iy);
        WorldPoint wp = new WorldPoint(x,yLeft,yRight, -1, false);
        return wp;
    }

    /**
     * Returns the world point at given pixel ix, iy coord for closest dataset
     */
    public WorldPoint findClosestPoint(int ix, int iy) {
        // distsq starts at -1 as a "nothing found yet" marker, so the first dataset always sets
        // the result; with no datasets the method returns null.
        WorldPoint wp = null;
        int          i = 0;
        double[]     p = new double[3];
        double distsq = -1;

        Axis xaxis = axis[0];
        Axis yLaxis = axis[1];
        Axis yRaxis = axis[2];
        double x = xaxis.getDouble(ix);
        double yLeft = yLaxis.getDouble(iy);
        double yRight = yRaxis.getDouble(iy);

        p[0] = x;
        p[1] = yLeft;
        p[2] = yRight;

        // i counts datasets in dsets order, and the WorldPoint records it so the caller can find
        // the winning dataset again.
        for (Iterator it = dsets.iterator(); it.hasNext();) {
            Dataset ds = (Dataset) it.next();
            if (ds.y2axis)
                p = ds.getClosestPoint(x,  yRight);
            else
                p = ds.getClosestPoint(x,  yLeft);
            // The third element returned by getClosestPoint is compared as the distance. The
            // strict comparison means a tie keeps the earlier dataset.
            if (distsq < 0 || distsq > p[2]) {
                wp = new WorldPoint(p[0],p[1],p[2], i, ds.y2axis);
                distsq = p[2];
            }
            i++;
        }
        return wp;
    }

    public Rectangle get_rdata()       { return rdata; }
    public Rectangle get_raxes()       { return raxes; }

    public  void     set_flags(Flags f){ flags = f;    }
    public  Flags    get_flags()   { return flags; }
    public  boolean getGrid()      { return flags.grid;      }
    public  boolean getUseColor()  { return flags.color;     }
    public  void  setUseColor(boolean on) { flags.color = on;}
    public  int   getLineWidth()   { return pen_width;       }
    public  void  setLineWidth(int width) { pen_width = width;}
    public  boolean isDashed()        {return flags.dashed;  }
    public  void  setDashed(boolean on)   { flags.dashed = on;}

    /**
     * Reports only the dot flag, so the answer is either "dots" or "none".
     */
    public  String getMarksStyle() {
        if (flags.dot)
            return "dots";
        else
            return "none";
    }
      
    

    /************************ Graph1D.Plot.new ************************

	Initialize data and axes.

    *******************************************************************/

    public Plot (COutputView gp) {
    	
    	
        // prefs comes from the application-wide object, so font sizes and legend splitting follow
        // global preferences rather than per-plot settings.
        this.gp = gp;
        prefs = ElviMex.app.prefs;

        // Absolute positioning: child components keep whatever bounds they are given.
        setLayout(null);
        axis[0] = new Axis("X");
        axis[1] = new Axis("Y left");
        axis[2] = new Axis("Y right");
        pen_width = gp.thin_pen;
        
        // Runs after the axes exist, so the title fonts are in place before the first calc_layout
        // measures them.
        updateFonts();
     
    }
    
    /**
     * Reads the axis title font size from preferences, defaulting to 12, and rebuilds only the x
     * and y title fonts; the tick font is left alone. A later calc_layout must run for the new
     * sizes to change the reserved space.
     */
    public void updateFonts() {
        int fontSize;
        String key;
        key = prefStrs.Graph + "." + prefStrs.GraphAxisLabelFontSize;
        fontSize = prefs.getAsInt(key, 12);
        xfont = new Font ( "SansSerif", Font.BOLD, fontSize );
        yfont = new Font ( "SansSerif", Font.BOLD, fontSize );
 }

    /**
     * Valid indexes are 0, 1 and 2, as in the axis array.
     */
    public Axis  get_axis(int index) { return axis[index]; }

    /************************* Graph1D.Plot.add_data *******************

	Add single dataset to plot.

    *******************************************************************/
    
    public void  add_data(IDataset ds)   {
	// Datasets beyond MAX_PLOT_DATASETS are dropped silently. Ranges are only widened here; trunc
	// and clear are the paths that shrink them again.
	if (dsets.size() < MAX_PLOT_DATASETS) {
	    dsets.addElement(ds);
	    axis[0].add_range(ds.range.x);
	    axis[ds.y2axis ? 2 : 1].add_range(ds.range.y);
	
	}
    }
    
    /**
     * Returns the live vector, so changes made by the caller affect what is drawn.
     */
    public Vector getDatasets() {
    	return dsets;
    }
    public void add_data (Dataset ds) {
	add_data(new IDataset(ds));
    }

    public void add_data (Dataset ds,  XYDataset trig) {
	add_data(new IDataset(ds, trig));
    }

    /**
     * Keeps only the first nd datasets; for example, with 5 datasets, trunc(2) removes indexes 4,
     * 3 and 2. When nd is negative or not below the size, nothing is removed, but the axes are
     * still reset and rebuilt from the datasets that remain.
     */
    public void trunc(int nd) {
	if (nd >= 0 && nd < dsets.size()) {
	    while (nd < dsets.size())
		dsets.removeElementAt(dsets.size() - 1);

	}
	axis[0].reset();
	axis[1].reset();
	axis[2].reset();

	for (int i = 0; i < dsets.size(); i++) {
	    Dataset ds = dsets.elementAt(i);
	    axis[0].add_range(ds.range.x);
	    axis[ds.y2axis ? 2 : 1].add_range(ds.range.y);
	}
    }

    /************************* Graph1D.Plot.clear **********************

	Clear plot data and axes.

    *******************************************************************/

    public void  clear ()
    {
	// Also blanks the three axis titles, so the next calc_layout reserves no room for them.
	dsets.clear();
	for (int i = 0; i < 3; i++) {
	    axis[i].reset();
	    axis[i].label = new String();
	}
    }

    static int which = 0;

    /*********************** Plot.calc_layout **************************

	Calculate the plotting region.

    dpi:            screen resolution
    rplot:          plotting region
    raxes:          region left inside the axis labels
    rdata:          data region
    axis_tick_spc:  space between axis labels and ticks
    tick_mark_spc:  space between tick mark and labels
    tick_length:    length of tick mark
    axis_margin:    margin between axis and data
    dot_size:       size of marker

    *******************************************************************/


    
    public void calc_layout (Graphics gr, Rectangle r)
    {
    // afh is the height of the title font and tfh the height of the tick font; both are ascent
    // minus leading, and they size the bands reserved below.
    int  n, afh, tfh, x,y, width;
	FontMetrics xfm, tfm;
        
	// rdata is set to the full rectangle before the early return, so the draw methods still have a
	// region when no compiled model exists; rplot and raxes then keep their previous values.
	rdata = new Rectangle(r);   /* data region */
	
	
	if (!gp.doc.compiledModelAvailable())
	    return;
      
        Toolkit.getDefaultToolkit().getScreenSize();
        // Spacing is measured in inches: 0.05 inch between titles and ticks and 0.025 inch between
        // ticks and labels. At 96 dpi this gives round(4.8)=5 and round(2.4)=2 pixels; tick
        // length, axis margin and dot size all become 5.
        int dpi = Toolkit.getDefaultToolkit().getScreenResolution();

        
	/* decide the appropriate size for the given resolution */

	axis_tick_spc = ((int) Math.round( dpi * 0.05)); 
	tick_mark_spc = ((int) Math.round( dpi * 0.025));

	tick_length = axis_tick_spc;
	axis_margin = tick_length;
	dot_size = tick_length;
	

	// The caller's font is saved here and restored at the end, because measuring switches the
	// Graphics font twice.
	Font ofont = gr.getFont();

	tfont = new Font ( "SansSerif", Font.PLAIN, 12 );
	gr.setFont(xfont);                   // for the x-axis label 
	xfm = gr.getFontMetrics(xfont);
	afh = xfm.getAscent() - xfm.getLeading();

	gr.setFont( tfont);
	tfm = gr.getFontMetrics(tfont);
	tfh = tfm.getAscent() - tfm.getLeading();

	// rplot becomes the caller's rectangle object itself, not a copy; drawPlotToBufferedImage
	// relies on saving copies of it for that reason.
	rplot = r;

	raxes = new Rectangle(rplot);
	
	// With an x title, raxes moves down by one spacing and loses afh plus three spacings of
	// height. With afh=10 and spacing 5, the top moves down 5 and 25 pixels go, leaving a 20-pixel
	// band at the bottom for the title.
	if (axis[0].label.length() > 0) {
            raxes.y      += axis_tick_spc;
            raxes.height -= (afh + 3*axis_tick_spc);
        }
        
	// All three branches apply the same change: when any y title is present, raxes is narrowed by
	// afh plus one spacing on each side, so the data area stays centred whether one or both titles
	// exist.
	if (axis[1].label.length() > 0 && axis[2].label.length() > 0) {
            raxes.x      += (afh + axis_tick_spc);
            raxes.width  -= 2*(afh + axis_tick_spc);
        }
        
        else if (axis[1].label.length() > 0 && axis[2].label.length() == 0) {
	    raxes.x      += (afh + axis_tick_spc);
	    raxes.width  -= 2*(afh + axis_tick_spc);
        }

	else if (axis[1].label.length() == 0 && axis[2].label.length() > 0) {
	    raxes.x      += (afh + axis_tick_spc);
	    raxes.width  -= 2*(afh + axis_tick_spc);
        }   

	// Tick label room is cut from a copy, so raxes still marks where the titles end.
	rdata = new Rectangle(raxes);

	// The left band holds the widest tick label, the label gap, the tick, a one-pixel axis line,
	// the margin and one more spacing; rdata shifts right by that amount.
	if (axis[1].get_scale().ndiv > 0) {
	    width = axis[1].max_tick_width(gr) + tick_mark_spc + tick_length + 1 + axis_margin +  // leave room for label in left
		axis_tick_spc; 
	    rdata.x     += width;
	    rdata.width -= width;
	}

        // With only a right scale, the right band also takes tfh plus afh, leaving room for the
        // right title that the left band would otherwise balance.
        if (axis[2].get_scale().ndiv > 0 && axis[1].get_scale().ndiv == 0) {
            // there is only a right/2 scale
            rdata.width -= axis[2].max_tick_width(gr) + tick_mark_spc + tick_length + 1 + axis_margin + axis_tick_spc
		+ tfh + afh; // leave extra room for right label
	}

        else if (axis[2].get_scale().ndiv > 0 && axis[1].get_scale().ndiv > 0) {
            // there is both a left and a right/2 scale
            rdata.width -= axis[2].max_tick_width(gr) + tick_mark_spc + tick_length + 1 + axis_margin + axis_tick_spc; // leave extra room for right label
	}
        
	// The bottom band holds one row of tick labels plus spacings. The end labels are centred on
	// the end ticks, so rdata is pulled inward when half a label would cross raxes. For example,
	// with raxes.x=40 and a first label 30 wide, x=55; an rdata.x of 50 becomes 55.
	if ((n = axis[0].get_scale().ndiv) > 0) {
	    rdata.height -= tfh + tick_mark_spc + tick_length + 1 + axis_margin + axis_tick_spc;
	    /* if axes num labels near ends, correct rdata */
	    x = raxes.x + tfm.stringWidth(axis[0].tick_label(0)) / 2;
	    if (x > rdata.x)
		rdata.x = x;

	    x = raxes.x + raxes.width -
		tfm.stringWidth( axis[0].tick_label(n)) / 2;
	    if (x < rdata.x + rdata.width)
		rdata.width = x - rdata.x;
	}
        
	// Y tick labels are centred on their ticks, so half a tick font height is kept free at the top
	// and bottom for the end labels.
	if ((axis[1].scale.ndiv > 0) || (axis[2].scale.ndiv > 0)) {

	    rdata.y += tfh/2;
	    y = raxes.y + raxes.height - tfh/2;
	    if (y < rdata.y + rdata.height)
		rdata.height = y - rdata.y;
	}

	gr.setFont( ofont);

    }

    /************************ Graph1D.Plot.create_pen *************************

	Create pen with specified color, style and width.

	style positive --  cycle colors and line styles
	       negative --  use the specified color

    *******************************************************************/

    CPen create_pen (Color color, int style, float width) {
	// stbl lists dash on/off lengths for styles 1 to 6. A non-negative style is reduced modulo 7,
	// so style 9 becomes 2 and uses {2,1}; with fancy on and width 2, each length is multiplied by
	// 6, giving {12,6}. Style 0 and negative styles leave sa at {0,0}.
	int type = 0;
	int scount = 0;
	int[] sa = new int[2];
	int stbl[][] = { {1,1}, {2,1}, {2,2}, {4,2}, {4,4}, {8,4} };
	
	if (style >= 0) {
	    if (flags.fancy) type = 70144;

	    style %= 7;  // from ElviMex line styles are limited

	    if (style > 0) {
		sa[0] = stbl[style-1][0];
		sa[1] = stbl[style-1][1];
		if (flags.fancy) {
		    sa[0] *= 3 * width;
		    sa[1] *= 3 * width;
		}
		type |= 7;
		scount = 2;
	    }
	    else {
		type |= 0;
	    }
	}
	else {
	    type |= 8;
	}

	CPen pen = new CPen(color, style, width, sa);

	return pen;
    }

    /**
     * Draw a string using the appropriate dataset color for each word.
     * Vertical, at 90 degrees, read bottom to top.
     */
    private void drawMulticoloredRotatedString(Graphics2D g2d, String text, int x, int y) {

        // Each ", " is widened to a comma and two spaces before tokenising on spaces and commas.
        // Each token is located with indexOf from the end of the previous one, so a name that
        // repeats is coloured at each occurrence in turn. Names with no matching dataset come out
        // black.
        text = text.replaceAll(", ", ",  ");
        StringTokenizer st = new StringTokenizer(text, " ,", false);
        AttributedString astr=new AttributedString(text);
        astr.addAttribute(TextAttribute.FONT, g2d.getFont());
        int start = 0;
        int stop = 0;
        while(st.hasMoreTokens()) {           // while there are tokens to read
            String name = st.nextToken();     // read the next token
            start = text.indexOf(name, stop);
            stop = start + name.length();
            astr.addAttribute(TextAttribute.FOREGROUND, getDatasetColor(name), start, stop);
        }

        //draw it!
        AffineTransform origAT = g2d.getTransform();
        // The width is measured on the plain text with the current font. Translating by half of it
        // and then rotating by minus 90 degrees makes the text read bottom to top, centred
        // vertically on y.
        FontMetrics metrics = g2d.getFontMetrics(); //measure the string
        int width = metrics.stringWidth(text);      //measure the string
        g2d.translate(x, y + width/2 );             //center at x,y
        g2d.rotate( -Math.PI / 2.0 );               //rotate create the label
        g2d.drawString(astr.getIterator(), 0, 0);   //draw the string at 0,0 for the current origin
        g2d.setTransform( origAT );                 //reset the transform

    }
   
    /************************ Graph1D.Plot.draw_axis *************************

	Draw axes.

    *******************************************************************/

    public void  draw_axes (Graphics gr)
    {
    int  ascent, sw, vo,
	x, y, xt, yt, xl, yl, n;
	boolean showgrid;
	CPen apen, gpen;
	FontMetrics tm;
	double step;

	Graphics2D g2d = (Graphics2D) gr;

	/* create axis pen and grid pen */

	apen = create_pen(Color.black, 0, 0);
	gpen = create_pen(new Color(180,180,180), 0, 0);

	/* select axis pen */
	apen.select(g2d);

	/* get font dimensions */

	g2d.setFont( tfont);
	tm = g2d.getFontMetrics();
	tm.getLeading();
	tm.getHeight();
	ascent = tm.getAscent();  // height above baseline
        
	// A local copy, because it is switched off after the left axis draws its horizontal grid
	// lines.
	showgrid = flags.grid;

	/* draw x axis at bottom, grid lines */

	if (axis[0].get_scale().ndiv > 0) {

	    // The x axis sits axis_margin below the data area. setEndpoints stores its pixel span on
	    // the Axis; findWorldPoint later uses the axis to turn pixels back into values.
	    y = rdata.y + rdata.height + axis_margin;
	    g2d.drawLine( rdata.x, y, rdata.x + rdata.width, y);
	    axis[0].setEndpoints(rdata.x, y, rdata.x + rdata.width, y);

	    // The pre-increment starts ticks one pixel below the axis line; yl is the label baseline,
	    // one ascent below the tick gap.
	    yt = (++y) + tick_length;
	    yl = yt + tick_mark_spc + ascent;

	    // The loop counts n from ndiv down to 0, so ndiv+1 ticks are drawn. The step spreads them
	    // over width-1 pixels, so the last tick lands on the final data column. With width 401 and
	    // ndiv 4, the ticks sit at offsets 400, 300, 200, 100 and 0.
	    n = axis[0].scale.ndiv;
	    step = (double) (rdata.width-1) / (double) n;
	    do {
		x = rdata.x + (int) Math.round( step * (double) n);
		if (showgrid) {
		    gpen.select( g2d);
		    g2d.drawLine(x, rdata.y, x, rdata.y + rdata.height);
		    apen.select( g2d);
		}
		g2d.drawLine(x, y, x, yt);
		String s = axis[0].tick_label(n);
		sw = tm.stringWidth(s);
		g2d.drawString(s, x - sw/2, yl);
            }
	    while (--n >= 0);
	}

	// Adding half the ascent to a baseline centres the label text on its tick.
	vo = ascent / 2;

        if (axis[1].get_scale().ndiv > 0) {

	    // The left axis sits one pixel further out than the margin alone. Labels are right-aligned
	    // at xl, so they end tick_mark_spc to the left of the tick ends.
	    x = rdata.x - axis_margin - 1;
	    g2d.drawLine( x, rdata.y, x, rdata.y + rdata.height);
	    axis[1].setEndpoints( x, rdata.y, x, rdata.y + rdata.height);

	    xt = x - tick_length;
	    xl = xt - tick_mark_spc;

	    n = axis[1].scale.ndiv;
	    step = (double) (rdata.height-1) / (double) n;
	    do {
		// Y runs upward: n=0 maps to the bottom row rdata.y+height-1, and n=ndiv maps to rdata.y.
		// With height 201 and ndiv 2, the step is 100 and the ticks fall at offsets 200, 100 and 0
		// from the top.
		y = rdata.y + rdata.height - 1 - (int) Math.round( step * (double) n);
		if (showgrid) {
		    gpen.select( g2d);
		    g2d.drawLine( rdata.x, y, rdata.x + rdata.width, y);
		    apen.select( g2d);
		}
		g2d.drawLine( x, y, xt, y);
		String label = axis[1].tick_label(n);
		int wl = tm.stringWidth( label);
		g2d.drawString( label, xl - wl, y + vo);
	    }
	    while (--n >= 0);
	    // Turning the grid off here means that when both y axes exist, only the left axis's
	    // divisions get horizontal grid lines; the right axis draws them only when the left scale
	    // has no divisions.
	    showgrid = false;
        }

        if (axis[2].get_scale().ndiv > 0) {

	    x = rdata.x + rdata.width + axis_margin;
	    g2d.drawLine(x, rdata.y, x, rdata.y + rdata.height);
	    axis[2].setEndpoints(x, rdata.y, x, rdata.y + rdata.height);

	    // Right axis ticks point outward from a line one pixel past the margin, with labels
	    // left-aligned just beyond the tick gap.
	    xt = (++x) + tick_length;
	    xl = xt + tick_mark_spc;

	    n = axis[2].scale.ndiv;
	    step = (double) (rdata.height-1) / (double) n;
	    do {
		y = rdata.y + rdata.height - 1 - (int) Math.round( step * (double) n);
		if (showgrid) {
		    gpen.select( g2d);
		    g2d.drawLine( rdata.x, y, rdata.x + rdata.width, y);
		    apen.select( g2d);
		}
		g2d.drawLine( x, y, xt, y);
		String label = axis[2].tick_label(n);
		g2d.drawString( label, xl, y + vo);
	    }
	    while (--n >= 0);
        }

        // Titles are drawn only when a compiled model exists, matching calc_layout, which reserves
        // title room only in that case.
        if (gp.doc.compiledModelAvailable()) {

            if (axis[0].label.length() > 0) {
                g2d.setFont( xfont);
                String  label = axis[0].label;
                sw = g2d.getFontMetrics().stringWidth(label);
                // The x title is centred under the data area, with its baseline one spacing above
                // the bottom of rplot.
                g2d.drawString(label, rdata.x + rdata.width / 2 - sw / 2,
                    rplot.y + rplot.height - axis_tick_spc);
            }

            g2d.setFont( yfont);

            // tm is refreshed with yfont metrics only in this branch; when only a right title
            // exists, the right title's offset below uses the tick font metrics taken earlier.
            if (axis[1].label.length() > 0) {
	    	tm = g2d.getFontMetrics();
                
	    	// After the rotation, the glyphs extend left from the baseline by about one ascent, so
	    	// an x of one ascent plus 1 keeps the left title just inside rplot.
	    	drawMulticoloredRotatedString(g2d,
                        axis[1].label, rplot.x  + tm.getAscent() + 1,
                        rdata.y + rdata.height/2);
                
	                
            }

            // The right title's baseline sits a descent plus 3 pixels in from the right edge, and
            // its glyphs extend left toward the data.
            if (axis[2].label.length() > 0) {
		drawMulticoloredRotatedString( g2d,
                    axis[2].label, (rplot.x + rplot.width) - (tm.getDescent() + 3),
                    rdata.y + rdata.height/2);
            }

        }
     }
  
    /************************* Graph1D.Plot.draw_data ***************************

	Draw data sets.

    *******************************************************************/

    public void  draw_data (Graphics gr, int fdset)
    {
	Graphics2D g2d = (Graphics2D) gr;

	// The fplot is bound to rdata as it stands now, so the data region comes from the last
	// calc_layout; real-time mode and the dt parameter come from the document.
	fp = new fplot(this, g2d, rdata);
	// range 
        Axis xa = axis[0];
	fp.set_xscale(xa.scale.min, xa.scale.max, xa.log);
        fp.setRealTime(gp.getDoc().realTime);
        
        fp.setDT(gp.getDoc().getParameter("dt"));
        

	// fdset is the first dataset to draw; both draw_plot variants pass 0.
	for (int k = fdset; k < dsets.size(); k++) {
            IDataset ds = dsets.elementAt(k);
            Color c = flags.color? ds.getColor() : Color.black;
            g2d.setColor(c);
            
            /* set pen, including axis line color */
            CPen pn = create_pen(c, flags.dashed? 2 : 0, pen_width);
            pn.select(g2d);

            Axis ya = axis[ds.y2axis ? 2 : 1];  // y axis
            // The y scale is set per dataset because each dataset may use the left or the right
            // axis.
            fp.set_yscale(ya.scale.min, ya.scale.max, ya.log);

            // Imported datasets carry their own line and marker choices, and unfilled ones also
            // switch on circle markers; all other datasets follow the global flags.
            // gp.getAlwaysLines overrides every case.
            if (ds.getImported()) {
                if (!ds.getFilled()) {
                    fp.set_lines(ds.getLines());
                    fp.set_points(ds.getPoints()? dot_size : 0);
                    fp.set_circles(true,  false);
                } else {
                    fp.set_lines(ds.getLines());
                    fp.set_points(ds.getPoints()? dot_size : 0);
                }
            } else {    // just a normal dataset, use global settings in flags
                fp.set_lines(flags.line);
                fp.set_points(flags.dot? dot_size : 0);
            }
            if (gp.getAlwaysLines()) fp.set_lines(true);

            // See if any points are outside the axis range.
            boolean xbad = xa.log ?
                ds.range.x.abad() || ds.range.x.amin() < xa.scale.min || ds.range.x.amax() > xa.scale.max :
                ds.range.x.bad()  || ds.range.x.min() < xa.scale.min  || ds.range.x.max() > xa.scale.max;
            boolean ybad = ya.log ?
                ds.range.y.abad() || ds.range.y.amin() < ya.scale.min || ds.range.y.amax() > ya.scale.max :
                ds.range.y.bad()  || ds.range.y.min() < ya.scale.min  || ds.range.y.max() > ya.scale.max;

            XYDataset data = ds.data;

            TraceList tl;
            int i = 0;

            // Traced datasets draw each trace as a separate curve. i is not reset between traces,
            // so each trace continues from where the previous one ended up to its own end index;
            // with ends 100 and 250, points 0 to 99 and then 100 to 249 are drawn. x is shifted by
            // the trace's min, so traces overlay from a common origin.
            if ((tl = ds.ptl) != null) {
                // this dataset is split into traces, each drawn as its own curve
                Trace trace;
                int   t;
                double xoff;

                for (t = 0; t < tl.size(); t++) {
                    trace = tl.elementAt(t);
                    xoff = trace.min;

                    for (; i < trace.end; i++) {
                        fp.draw_slow(data.getX(i) - xoff, data.getY(i));
                    }

                    fp.end_curve();
                }
            } else {
                // Untraced datasets are drawn as one curve over all np points, after init_draw.
                int np = data.getN();
                fp.init_draw();
                for (int i1 = 0; i1 < np; i1++) {
                	fp.draw_slow(data.getX(i1), data.getY(i1));
                }
                fp.end_curve();
            }
        }   
    }

    /**************************** Graph1D.Plot.draw ***************************

        Draw the plot.

    *******************************************************************/

    public void  draw_plot (Graphics gr)
    {
	// Reuses the current layout; export calls this variant, so EPS output takes the on-screen
	// rdata.
	draw_axes(gr);
	draw_data(gr, 0);
    }

    public void  draw_plot (Graphics gr, Rectangle rect)
    {
    	// Recomputes the layout for rect before painting; calc_layout makes rect the new rplot.
    	calc_layout(gr, rect);
    	draw_axes(gr);
	draw_data(gr, 0);
    }

    /**************************** Graph1D.Plot.new_legend **************************

	Create new plot legend.

    *******************************************************************/

    public PlotObj new_legend(COutputView cv, Color c)
    {
	return new Legend(cv, c);
    }

    /**************************** Graph1D.Plot.count_datasets **************************

	Return number of datasets.

    *******************************************************************/

    public int count_datasets()
	{ return dsets.size(); }

    /***************************** Graph1D.Plot.scale_group *******************************

	Rescale axes for a group of datsets.

    *******************************************************************/

    public boolean scale_group(int group) {
	// The x range and the matching y range of every dataset in the group are merged into fresh
	// Ranges, one per axis index.
	Range  r[] = new Range[3];

	for (int k = 0; k < 3; k++) {
            r[k] = new Range();
        }
	for (int i = 0; i < dsets.size(); i++) {
	    Dataset ds = dsets.elementAt(i);

	    if (ds.group == group) {
		r[0].add(ds.range.x);
		r[ds.y2axis ? 2 : 1].add(ds.range.y);
            }
        }

	boolean chg = false;

	for (int e = 0; e < 3; e++) {
	    Scale s = new Scale();

	    // Log axes take the amin/amax bounds of the merged range and linear axes take min/max,
	    // matching the choice made in draw_data.
	    if (axis[e].get_log()) {
		s.min = r[e].amin();
		s.max = r[e].amax();
            }
            else {
		s.min = r[e].min();
		s.max = r[e].max();
            }
        
	    // An axis is only replaced when min <= max. The new scale has ndiv 0. The return value
	    // tells the caller whether any axis changed.
	    if (s.min <= s.max) {
		s.ndiv = 0;
                axis[e].set_scale(s);
                chg = true;
            }
        }
        return chg;
    }
    
    /**
     * Matches soloDs by reference, so passing null finds the combined legend and a dataset finds
     * its own split legend; the first match in component order wins.
     */
    public MovableLegendPanel findMovableLegendPanel(IDataset ds) {
        
        MovableLegendPanel mp = null;
        
        Component[] comps = gp.mainPanel.getComponents();
        for (int i = 0; i < comps.length; i++) {
            
            Component comp = comps[i];
            if (comp instanceof MovableLegendPanel) {
                mp = (MovableLegendPanel)comps[i];
                if (mp != null) {
                    if (mp.soloDs == ds)
                        return mp;
                }
            }
        }
        return null;
    }
    
    /**
     * Matches by the component name, for example "MovableParameters" as used by
     * setParametersVisible.
     */
    private MovablePanel findMovablePanel(String name) {
        
        MovablePanel mp = null;
        
        Component[] comps = gp.mainPanel.getComponents();
        for (int i = 0; i < comps.length; i++) {
            
            Component comp = comps[i];
            if (comp instanceof MovablePanel) {
                mp = (MovablePanel)comps[i];
                if (mp != null) {
                    if (mp.getName().equals(name))
                        return mp;
                }
            }
        }
        return null;
    }
    
    
    
    /**
     * Affects every notes panel in the main panel, not just one.
     */
    public void setNotesVisible(boolean on) {
        Component[] comps = gp.mainPanel.getComponents();
        for (int i = 0; i < comps.length; i++) {
            
            Component comp = comps[i];
            if (comp instanceof MovableNotesPanel) {
                MovableNotesPanel mp = (MovableNotesPanel)comps[i];
                mp.setVisible(on);
            }
        }
    }
    
    public void setParametersVisible(boolean on) {
        // The parameters panel is created once, on first use. It is added at index 0, which Swing
        // paints on top of its siblings, and init runs after the add.
        MovablePanel mp = findMovablePanel("MovableParameters");
        if (mp == null) {
            mp = new MovableParametersPanel(gp.mainPanel, gp.getDoc());
            gp.mainPanel.add(mp, 0);
            mp.init();
        }
        mp.setVisible(on);
        gp.repaint();
        
    }
    
    /**
     * New notes go on top of the other panels and mark the document dirty, so the note is saved
     * with the document.
     */
    public MovableNotesPanel addMovableNote(String text) {
        MovableNotesPanel mp = new MovableNotesPanel(gp.mainPanel, gp.doc, null);
        gp.mainPanel.add(mp, 0);
        mp.init();
        mp.setText(text);
        gp.frame.doc.setDirty(true);
        mp.setVisible(true);
        return mp;
    }
    
    public void setLegendVisible(boolean on) {
        MovableLegendPanel mp;
        
        // Turning the legend off hides every legend panel first, both split and combined, so
        // switching the split preference does not leave a stale one showing.
        if (!on) {
            Component[] comps = gp.mainPanel.getComponents();
            for (int i = 0; i < comps.length; i++) {
                
                Component comp = comps[i];
                if (comp instanceof MovableLegendPanel) {
                    mp = (MovableLegendPanel)comps[i];
                    if (mp != null) {
                        mp.setVisible(false);
                        }
                }
            }
        }
        
        
        // With splitting on, each dataset gets its own legend panel, created when missing;
        // otherwise a single combined panel is used. Panels are created even when on is false and
        // are then simply hidden.
        boolean splitLegend = prefs.getAsBoolean(prefStrs.Graph + "." + prefStrs.SplitMovableLegend, false);
        
        if (splitLegend) {
            for (int i = 0; i < dsets.size(); i++) {
                IDataset ds = dsets.elementAt(i);
                
                mp = findMovableLegendPanel(ds);
                if (mp == null) {
                    mp = new MovableLegendPanel(gp.mainPanel, ds, gp.doc, gp);
                    gp.mainPanel.add(mp, 0);
                    mp.init();
                }
                mp.setVisible(on);
            }
        } else {
            mp = findMovableLegendPanel(null);
            if (mp == null) {
                mp = new MovableLegendPanel(gp.mainPanel, null, gp.doc, gp);
                gp.mainPanel.add(mp,0);
                mp.init();
            }
            mp.setVisible(on);
        }
        
        gp.frame.doc.setDirty(true);
    }

    /**
     * Writes a <Plot> block holding the line width and then each visible movable panel's own
     * block; hidden panels are not written, so they do not come back on load.
     */
    public void saveMe(BufferedWriter bw) throws IOException, Exception {
        
        bw.write("<Plot>\n");
        bw.write("<LineWidth> " + getLineWidth() + " </LineWidth>\n");

        Component[] comps = gp.mainPanel.getComponents();
        for (int i = 0; i < comps.length; i++) {
            
            Component comp = comps[i];
            if (comp instanceof MovablePanel) {
                MovablePanel mp = (MovablePanel)comp;
                if (mp != null && mp.isVisible())
                    mp.saveMe(bw);
            }
        }
        
        bw.write("</Plot>\n");
        
    }
    
    /**
     * Reads lines until one starts with </Plot>. End of input before that throws ParseException
     * carrying the current line number. The first whitespace-separated token selects the action,
     * so every line must hold at least one token or nextToken throws NoSuchElementException.
     */
    public void loadMe(LineNumberReader br) throws IOException, IllegalAccessException,
                                            InstantiationException, ParseException {
        String line;
        
        while (true) {
            line = br.readLine();
            if (line == null) {
                throw new ParseException("" + br.getLineNumber());
            }
            
            StringTokenizer st = new StringTokenizer(line);
            String tok = st.nextToken();
            
            // Each restored panel reads its own block from the same reader before being added on
            // top and initialised, so the reader then sits after that block.
            if (tok.equals("<MovableLegend>")) {
                MovableLegendPanel mp = new MovableLegendPanel(gp.mainPanel, null, gp.doc, gp);
                mp.loadMe(br);
                gp.mainPanel.add(mp, 0);
                mp.init();
            }
            if (tok.equals("<MovableParameters>")) {
                MovableParametersPanel mp = new MovableParametersPanel(gp.mainPanel, gp.getDoc());
                mp.loadMe(br);
                gp.mainPanel.add(mp, 0);
                mp.init();
            }
            if (tok.equals("<MovableNotes>")) {
                MovableNotesPanel mp = new MovableNotesPanel(gp.mainPanel, gp.doc, null);
                mp.loadMe(br);
                gp.mainPanel.add(mp, 0);
                mp.init();
                continue;
            }
            // Expects the number as the second token, as saveMe writes it: "<LineWidth> n
            // </LineWidth>".
            if (tok.equals("<LineWidth>")) {
                int width = Integer.parseInt(st.nextToken());
                setLineWidth(width);
                continue;
             }
            if (line.startsWith("</Plot>")) {
                return;
            }
        }
    }
     
       
        

    /**************************** export routines ********************************

	Export graphic text, shapes, and vectors.

    *******************************************************************/
    
    private static void disableDoubleBuffering(Component c) {
        // Switches double buffering on the RepaintManager that serves the component, which affects
        // every component that manager repaints.
        RepaintManager currentManager = RepaintManager.currentManager(c);
        currentManager.setDoubleBufferingEnabled(false);
    }
    
    private static void enableDoubleBuffering(Component c) {
        RepaintManager currentManager = RepaintManager.currentManager(c);
        currentManager.setDoubleBufferingEnabled(true);
    }
    
    
    /**
     * Make an off-screen white buffered image at the given dimensions
     */
    protected BufferedImage makeBufferedImage(int width, int height) {
        // RGB without alpha, filled white, so any area the plot does not paint comes out white.
        BufferedImage tmpBufferedImage = new BufferedImage(width, height,
                                                           BufferedImage.TYPE_INT_RGB);

        Graphics big = tmpBufferedImage.getGraphics();
        big.setColor(Color.white);
        big.fillRect(0, 0, width, height);
        return tmpBufferedImage;
    }
    
    
    /**
     * Draw the plot and its visible movable panels into a BufferedImage
     * at the given dimensions
     */
    public BufferedImage drawPlotToBufferedImage(int width, int height) {
        
        BufferedImage bufferedImage = makeBufferedImage(width, height);
        
        Graphics2D g2d = (Graphics2D)bufferedImage.getGraphics();
        
        //save current coordinates
        Rectangle rect = new Rectangle(0, 0, width, height);
        // Copies are needed because calc_layout replaces rplot with rect itself and rebuilds raxes
        // and rdata; restoring them afterwards keeps the on-screen layout, and findWorldPoint,
        // unaffected by the export.
        Rectangle save_rplot = new Rectangle(rplot);
        Rectangle save_raxes = new Rectangle(raxes);
        Rectangle save_rdata = new Rectangle(rdata);
        draw_plot(g2d, rect);
        
        // draw all of the tools etc
        Component[] comps = gp.mainPanel.getComponents();
        for (int i = 0; i < comps.length; i++) {
            
            Component comp = comps[i];
            if (comp instanceof MovablePanel) {
                // Movable panels are drawn at their on-screen bounds, not rescaled to the image
                // size, each framed with a one-pixel black rectangle.
                MovablePanel mp = (MovablePanel)comp;
                if (mp != null && mp.isVisible()) {
                    Rectangle mppRect =mp.getBounds();
                    Dimension d = mppRect.getSize();
                    BufferedImage mppImage = mp.getBufferedImage(d);
                    g2d.drawImage(mppImage, mppRect.x, mppRect.y, Color.white, null);
                    g2d.setColor(Color.black);
                    g2d.drawRect(mppRect.x, mppRect.y, (int)mppRect.getWidth(), (int)mppRect.getHeight());
                }
            }
        }
    
        //restore coordinates
        rplot = save_rplot;
        raxes = save_raxes;
        rdata = save_rdata;
        return bufferedImage;
    }       
    
    // The maximum number of pages to print.
    public int m_maxNumPage = 1;

    // Scale of the rendered image relative to the imageable page area.
    private final double printScaleFactor = 2.0;

    /**
     * Runs through different clipping regions of plot and prints
     * them on different pages
     */
    public int print (Graphics printerGraphics, PageFormat pageFormat, int pageIndex) throws PrinterException {
        if (pageIndex >= m_maxNumPage) {
            return Printable.NO_SUCH_PAGE;
        }    
        
        // Turn off double buffering while printing; it is turned back on at the end
        
        disableDoubleBuffering(gp);
        try {
        // Move the origin to the top-left corner of the imageable area.
        printerGraphics.translate((int) pageFormat.getImageableX(), (int) pageFormat.getImageableY());
        int printerPageWidth = (int)(pageFormat.getImageableWidth()  * printScaleFactor);
        int printerPageHeight = (int)(pageFormat.getImageableHeight() *  printScaleFactor);
        
        // Get image for entire plot
        
        BufferedImage printBufferedImage = drawPlotToBufferedImage(printerPageWidth, printerPageHeight);
        int bufferedImageWidth = printBufferedImage.getWidth(this);
        int bufferedImageHeight = printBufferedImage.getHeight(this);
        
        if (bufferedImageWidth != 0 && bufferedImageHeight != 0) {
            // The image is exactly one page in size, so nCol and nRow both come to 1. Each tile's
            // source rectangle starts at column iCol and row iRow times the page size, clipped at
            // the image edge.
            int nCol = Math.max((int)Math.ceil((double)bufferedImageWidth / printerPageWidth), 1);
            int nRow = Math.max((int)Math.ceil((double)bufferedImageHeight / printerPageHeight), 1);
            m_maxNumPage = nCol * nRow;
            int iCol = pageIndex % nCol;
            int iRow = pageIndex / nCol;
            int x = iCol * printerPageWidth;
            int y = iRow * printerPageHeight;
            int wImage = Math.min(printerPageWidth, bufferedImageWidth - x);
            int hImage = Math.min(printerPageHeight, bufferedImageHeight - y);
            
            printerGraphics.drawImage(printBufferedImage, 0, 0, (int)(printerPageWidth/2.0), (int)(printerPageHeight/2.0),
                                      x, y, x + wImage, y + hImage, this);
            // Requests a collection, because a large image is built on each call.
            System.gc();
            return Printable.PAGE_EXISTS;	
            } else {
            return Printable.NO_SUCH_PAGE;
        }
        } finally {
            // Runs even if drawing throws, so the view is not left without double buffering.
            enableDoubleBuffering(gp);
        }
    }
    
    
    
    /**
     * Create a RenderedImage of the plot and save it in
     * in jpeg format
     */
    public void saveAsJPG(File file) throws FileNotFoundException, IOException {
        FileOutputStream fos = new FileOutputStream(file);
        try {
        
        // The file gets the size of the current on-screen plot; drawPlotToBufferedImage lays it
        // out again at that size and restores the screen layout afterwards.
        int width = rplot.width;
        int height = rplot.height;
        BufferedImage image = drawPlotToBufferedImage(width, height);
        
        Graphics2D g2d  = image.createGraphics();
        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        
        // Uses the com.sun JPEG codec to encode the image into the stream; the finally block
        // closes the stream whether or not encoding succeeds.
        JPEGImageEncoder encoder = JPEGCodec.createJPEGEncoder(fos);
        encoder.encode(image);
        } finally {
            fos.close();
        }
    }




    public synchronized void export(OutputStream out) {
        try {
            // Draws through an EPSGraphics2D and writes its text output in the platform's default
            // charset. Failures are shown in a dialog and then rethrown; an IOException is wrapped
            // in a RuntimeException, and fillInStackTrace resets the trace to this method.
            EPSGraphics2D epsgr = new EPSGraphics2D();
            draw_plot(epsgr);
            String output = epsgr.toString();
            epsgr.dispose();
            byte[] outputBytes = output.getBytes();
            out.write(outputBytes);
            return;
        } 
        catch (RuntimeException ex) {
            String message = "Export failed: " + ex.getMessage();
            JOptionPane.showMessageDialog
		(this, message, "Graph2D Plot Message", JOptionPane.ERROR_MESSAGE);
            throw (RuntimeException) ex.fillInStackTrace();
        } 
        catch (IOException io) {
            String message = "Export failed: " + io.getMessage();
            JOptionPane.showMessageDialog
		(this, message, "Graph2D Plot Message", JOptionPane.ERROR_MESSAGE);
            throw new RuntimeException(io);
        }
    }

    /**
     * Reset the datasets colors in this plot to the given new color table
     */
    public void resetDatasetColors(Color[] colorTable) {
        // Colours cycle through the table by dataset index; with 3 colours and 5 datasets, the
        // indexes used are 0, 1, 2, 0, 1. An empty table with datasets present divides by zero.
        for (int k = 0; k < dsets.size(); k++) {
            Dataset ds = dsets.elementAt(k);
            ds.setColor(colorTable[k % colorTable.length]);
        }
    }

    /**
     * Given Dataset short label, search all Datasets in the plot for a match
     * to that label, and return the color of the match, or black if not found
     */
    public Color getDatasetColor(String name) {
        // A label matches when it equals name or starts with name followed by a colon, so "V1"
        // matches "V1: voltage". The first match wins. Black is returned when there is no match or
        // colour is switched off.
        Color color = Color.black;
        if (name == null) {
            return color;
        }
        for (int k = 0; k < dsets.size(); k++) {
            Dataset ds = dsets.elementAt(k);
            if (ds.label.startsWith(name+":") || ds.label.equals(name)) {
                color = flags.color ? ds.getColor() : Color.black;
                break;
            }
        }
    
        return color;
    }


}
