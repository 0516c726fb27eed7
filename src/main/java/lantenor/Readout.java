/*
 * Keeps a cross-hair readout on a COutputView plot. Each axis has a linear, optionally
 * logarithmic, map between pixels and data values. calc_map builds the maps lazily and mvalid
 * marks them current; moveTo turns a pixel into xpos and ypos, while calc_pt turns them back into
 * a pixel for show and paint. The cursor is drawn in XOR mode and the labelled values are written
 * into the view's run-message field. setInitParm can copy the readout position into the document
 * as parameter values.
 */
package lantenor;

import graph.COutputView;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.Vector;

import elvimex.Document;
import elvimex.cn;

public class Readout
{
  private COutputView view;    // COutputView
  private double xpos;          // xpos graph readout value
  private double ypos;          // ypos graph readout value
  private boolean cvis;        // cursor visible ?
  private Point pt = new Point();     // pixel location
  private boolean mvalid;             // map valid ?
  /**
   * Index into map of the y axis the readout follows: 1 if a left-axis y variable is shown, else 2
   * for the right axis, else 0, which turns off y mapping.
   */
  private int yv;               // y var to which to map

  /**
   * Per-axis map where value = pixel * a + b, giving the natural log of the value when log is set;
   * ok is false if the axis scale has no divisions. map[0] is x, map[1] the left y axis, map[2]
   * the right.
   */
  class Map
  {
      VarID var;
      double a;
      double b;
      boolean ok;
      boolean log;
  }
  Map[] map = new Map[3];
  boolean fvalid;
  int fh;   // field height
  /**
   * One label and value pair: fields 0 and 1 are x and its reciprocal (frequency and period in FFT
   * view), fields 2 and 3 the left and right y values. vw only grows, so columns never shrink.
   */
  class Field
  {
    String lbl;  // field label
    String val;  // field value
    int lx;       // left of lbl
    int vx;       // left of val
    int vw;       // width of val
    public Field()
    {
       lx = 0; vx = 0; vw = 0;
    }
  }
  Field[] fld = new Field[4];

  public Readout( COutputView v )
  {
    view = v;
    xpos = 0.0;
    ypos = 0.0;
    cvis = false;
    mvalid = false;
    fvalid = false;

    int i;
    for( i = 0; i < fld.length; i++)
      fld[i] = new Field();

    int k;
    for( k = 0; k < map.length; k++)
      map[k] = new Map();
  }

  public double getX()  { return xpos; }
  public double getY()  { return ypos; }

  public void setXY( double x, double y ) { xpos = x; ypos = y; }
  /**
   * Drawing the XOR cursor a second time erases it, so cvis must record whether it is on screen to
   * keep show(true) and show(false) paired.
   */
  public void show( boolean f )
  {
    if( f )
    {
      if( !cvis  &&  calc_pt() )
      {
        draw_cursor( null );
        cvis = true;
      }
    }
    else
    {
      if( cvis )
      {
        draw_cursor( null );
        cvis = false;
      }
    }
  }

  public void moveTo( Point p )
  {
    // The old cursor is erased by redrawing it before pt changes; otherwise a stale cross-hair
    // stays visible.
    if( cvis )
      draw_cursor( null );

    pt = p;
    draw_cursor( null );
    cvis = true;

    if( !mvalid )
    {
      calc_map();
      mvalid = true;
    }

    if( (map[0].var != null) && map[0].ok )
    {
      double x = p.x*map[0].a + map[0].b;

      xpos = (map[0].log ? Math.exp(x) : x);
    }

    // With yv 0 there is no y map, and ypos keeps its previous value.
    if( yv != 0 && map[yv].ok )
    {
      double y = p.y*map[yv].a + map[yv].b;

      ypos = (map[yv].log ? Math.exp(y) : y);
    }

    update_values();
    update_fields();
  }

  /**
   * Clears cvis without drawing, so the next show or paint draws the cursor fresh instead of
   * XOR-erasing it; the maps and layout are rebuilt on next use.
   */
  public void invalidate()   { cvis = false; mvalid = false; fvalid = false; }

  public void paint( Graphics gr )
  {
    if( !cvis  &&  calc_pt() )
    cvis = true;
    if( cvis )
      draw_cursor( gr );
  }

  private boolean calc_pt()
  {
    if( !mvalid )
    {
      calc_map();
      mvalid = true;
    }
    if( map[0].var != null && yv != 0 && map[0].ok && map[yv].ok )
    {
      // Inverse of the map, pixel = (value - b) / a rounded; log axes use the log of the absolute
      // value.
      pt.x = (int) Math.round( ((map[0].log ? Math.log(Math.abs(xpos)) : xpos) - map[0].b)/map[0].a );
      pt.y = (int) Math.round( ((map[yv].log ? Math.log(Math.abs(ypos)) : ypos) - map[yv].b)/map[yv].a );
      return true;
    }
    else
      return false;
  }

  private void draw_cursor( Graphics gr )
  {
    // draw a circle with a diameter of 11 pixels
    Graphics mygr = gr;
    if (gr == null)
      mygr = view.getGraphics();
    if (mygr == null) return;

    mygr.setColor( Color.black );
    // XOR against white means an identical second draw restores the original pixels.
    mygr.setXORMode( Color.white );
    int diam = 11;
    int llen = 19;

    int x = pt.x - (diam-1)/2;
    int y = pt.y - (diam-1)/2;

    mygr.drawOval(x, y, diam, diam);

    x = pt.x - (llen-1)/2;
    y = pt.y - (llen-1)/2;

    // now draw cross-hair
    mygr.drawLine(x, pt.y, x+llen, pt.y);
    mygr.drawLine(pt.x, y, pt.x, y+llen);
    if (gr == null)
      mygr.dispose();
  }

  private void calc_map()
  {
    /*
     *  set map[0].var
     */
    map[0].var = view.get_xvar().getVarID();

    map[2].var = map[1].var = null;

    // find the first y var on each axis
    Vector yvars = view.get_yvars();

    int k;
    for( k = 0; k != yvars.size(); k++ )
    {
      YVarID yvar = (YVarID) yvars.elementAt(k);

      if( yvar.get_show() )
      {
        // Right-axis variables go to map[2], left ones to map[1], and only the first shown one per
        // axis is kept.
        int a = (yvar.get_y2axis() ? 2 : 1);

        if( map[a].var == null )
          map[a].var = yvar.getVarID();
      }
    }

    /*
     *  set yv
     */
    yv = (map[1].var != null ? 1 : (map[2].var != null ? 2 : 0));

    /*
     * set map
     */
    Rectangle r = view.get_rplot();

    int i;
    for( i = 0; i < 3; i++ )
    {
      Scale s = new Scale( view.get_axis(i).get_scale() );

      map[i].ok = (s.ndiv > 0);

      if( !map[i].ok )
        continue;
      map[i].log = view.get_axis(i).get_log();

      if( map[i].log )
      {
        s.min = Math.log(s.min);
        s.max = Math.log(s.max);
      }
      if( map != null )
      {
        if( s != null )
        {
          if( r != null )
          {
            if( i == 0 )
            {
              // Example: scale 0 to 10, plot 101 pixels wide starting at x = 20 gives a = 10/100 =
              // 0.1 and b = -2, so pixel 20 maps to 0 and pixel 120 to 10.
              map[i].a = (s.max - s.min) / (r.width - 1);
              map[i].b = (s.min - r.x*map[i].a);
            }
            else
            {
              // Screen y grows downward, so a is negative and row r.y maps to s.max: with max 5,
              // min 0 and height 51, a = -0.1 and row r.y + 50 gives 0.
              map[i].a = (s.max - s.min) / ((-r.height + 1));
              map[i].b = (s.max - r.y*map[i].a);
            }
          }
        }
      }
    }
  }

  public void paintInfo( Graphics gr )
  {
    if( !fvalid )
    {
      if( !mvalid )
      {
        calc_map();
        mvalid = true;
      }
      update_values();
      calc_fields( gr );
    }
    paint_fields( gr );
  }

  private void update_values()
  {
    if( map[0].var != null )
    {
      if( map[0].ok )
      {
        fld[0].val = WindowUtils.fmtdec( xpos, 6 );
        // The reciprocal is infinite when xpos is zero.
        fld[1].val = WindowUtils.fmtdec( 1/xpos, 6 );
      }
      else
      {
        fld[0].val = "?";
        fld[1].val = "?";
      }
    }
    if( map[1].var != null )
    {
      fld[2].val = (map[1].ok ? WindowUtils.fmtdec( ypos, 6 ) : "?");
      // add for 2nd y axis
      if( map[2].var != null )
      {
        if( map[1].ok && map[2].ok )
        {
          // ypos belongs to the left axis, so it is mapped back to its pixel row and then forward
          // through the right-axis map, giving the right-axis value at the same height.
          double y = ((map[1].log ? Math.log(Math.abs(ypos)) : ypos) - map[1].b)/map[1].a * map[2].a + map[2].b;

          fld[3].val = WindowUtils.fmtdec( (map[2].log ? Math.exp(y) : y), 6 );
        }
        else
          fld[3].val = "?";
      }
    }
    else if( map[2].var != null )
      fld[3].val = (map[2].ok ? WindowUtils.fmtdec( ypos, 6 ) : "?");
    }

  private void calc_fields( Graphics gr )
  {
    // calculate field labels
    if( view.get_fftVisible() )
    {
      fld[0].lbl = "Freq";
      fld[1].lbl = "Period";
    }
    else
    {
      if( map[0].var != null )
        fld[0].lbl = map[0].var.get_name();
      else
        fld[0].lbl = "";
      fld[1].lbl = "";
    }
    if( map[1].var != null )
    {  fld[2].lbl = cn.readoutY1Str; }
    else
      fld[2].lbl = "";
    if( map[2].var != null )
      {  fld[3].lbl = cn.readoutY2Str; }
    else
      fld[3].lbl = "";

    // set horizontal positions
    FontMetrics tm = gr.getFontMetrics();
    int x;
    int i;
    fh = tm.getHeight();
    x = tm.charWidth( 'k' );

    // Each non-empty label gets " = " appended, then a value column at least as wide as any
    // earlier value, then one 'k' of spacing; empty labels take no space.
    for( i = 0; i < 4; i++ )
    {
      if( !(fld[i].lbl.length() == 0) )
      {
        fld[i].lbl = fld[i].lbl + " = ";
        fld[i].lx = x;
        x += tm.stringWidth( fld[i].lbl );
        fld[i].vx = x;
        int w = tm.stringWidth( fld[i].val );
        if( w > fld[i].vw )
          fld[i].vw = w;
        x += fld[i].vw + tm.charWidth( 'k' );
      }
    }
  }

  private void paint_fields( Graphics gr )
  {
    int i;
    for( i = 0; i < 4; i++ )
    if( fld[i].lbl.length() != 0 )
    {
      gr.setColor( Color.black );
      MsgText runMsg = view.getRunMsg();
      int baseline = 0;
      if (runMsg != null)
      {
        baseline = view.getRunMsg().getTextBaseline();
      }
      gr.drawString( fld[i].lbl, fld[i].lx, baseline );
      gr.drawString( fld[i].val, fld[i].vx, baseline );
    }
  }

  public void update_fields()
  {
    view.getGraphToolBar();
    MsgText runMsg = view.getRunMsg();

    // Handle case of plots with no runs
    if (runMsg == null)
      return;

    Graphics gr = runMsg.getGraphics();

    runMsg.clear(gr);
    FontMetrics tm = gr.getFontMetrics();

    int i;

    if( fvalid )
    {
      // check whether fields still fit
      for( i = 0; i < 4; i++ )
      {
        if( !(fld[i].lbl.length() == 0) )
        {
          int w = tm.stringWidth( fld[i].val );
          if( w > fld[i].vw )
          {
            fvalid = false;
            break;
          }
        }
      }
    }

    if( fvalid )
    {
      Rectangle r = new Rectangle();
      r.height = fh;
      r.y = fh;
      for( i = 0; i < 4; i++ )
      if( !(fld[i].lbl.length() == 0) )
      {
        r.x = fld[i].vx;
        r.width = r.x + fld[i].vw;
        gr.setColor( Color.black );
        gr.drawString( fld[i].val, r.x, runMsg.getTextBaseline() );
        }
    }
    else
    {
      // Laying out again widens the value columns to fit the new values, then labels and values
      // are painted together.
      calc_fields( gr );
      paint_fields( gr );
    }
    gr.dispose();
  }

  // find symbol
  private int get_symbol( int axis )
  {
    if( (map[axis].var != null) && map[axis].ok )
    {
        VarID vid = map[axis].var;
        if (vid instanceof SymID )
        {
          SymID sym = (SymID)map[axis].var;
          if( sym != null )
            return sym.get_sym();
        }
    }
    // 0 means no usable symbol: the map is missing or invalid, or the variable is not a SymID.
    return 0;
  }

  /**
   * Returns false in FFT view, when the frame is locked, or when the x or y variable is not a
   * document parameter; xpos and ypos are written only when set is true.
   */
  public boolean setInitParm( boolean set )
  {
    if( view.get_fftVisible() || view.frame.get_lock() )
      return false;

    if( !mvalid )
    {
      calc_map();
      mvalid = true;
    }

    int xs = get_symbol( 0 );
    int ys = (yv!=0 ? get_symbol( yv ) : 0);

    if( (xs == 0) || (ys == 0) )
      return false;

    Document doc = view.frame.doc;

    if( !doc.is_parm(xs)  ||  !doc.is_parm(ys) )
      return false;

    if( set )
    {
      doc.set_param( xs, xpos, false, true );
      doc.set_param( ys, ypos, false, true );
    }
    return true;
  }
}
