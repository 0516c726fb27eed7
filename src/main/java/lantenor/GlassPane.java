package lantenor;

import WellaVan.Model;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

import javax.swing.JComponent;

import elvimex.Document;
import elvimex.ElviMex;
import elvimex.MadonnaListener;
import elvimex.prefStrs;

/**
 * Transparent overlay on a Plot that draws the red readout cross-hair and writes the values under
 * it into the run message.
 */
public class GlassPane extends JComponent implements MouseListener, MouseMotionListener, MadonnaListener
{
  private boolean stickyReadout;
  private Plot plot;
  private int precision;
  private Point screenPt = null;
  private WorldPoint worldPt = null;
  private DecimalFormat gpDecimalFormat;
  private Model m;
  private Document doc;
  private Cursor xhCursor;
  private ElviMex app = ElviMex.app;

  public GlassPane( Plot p )
  {
    // save away the plot
    plot = p;
    doc = plot.gp.doc;
    m = doc.getModel();

    // create a cross-hair cursor
    xhCursor = new Cursor(Cursor.CROSSHAIR_CURSOR);
    this.setCursor(xhCursor);

    // listen to the mouse events of this glass pane
    this.addMouseMotionListener( this );
    this.addMouseListener( this );

    // number format for the readout, then the standard sticky readout flag
    precision = ElviMex.app.prefs.getAsInt(prefStrs.Table + "." + prefStrs.Precision, 2);
    // With precision 2 the pattern is "#######0.##", so 3.14159 shows as "3.14" and 2.5 as "2.5".
    String dfstr = "#######0.";
    for (int i = 0; i < precision; i++)
      dfstr += "#";

    // US symbols keep the decimal point a '.', so values never clash with the ", " separator in
    // the readout text.
    gpDecimalFormat = new DecimalFormat(dfstr, new DecimalFormatSymbols(Locale.US));
    stickyReadout = ElviMex.app.prefs.getAsBoolean(prefStrs.Graph + "." + prefStrs.StickyReadout, false);

    // listener to catch a change to "stickyReadout"
    ElviMex.app.notifier.addMadonnaListener(this, prefStrs.Graph + "." + prefStrs.StickyReadout);
  }

  /**
   * Relocate the GlassPane to another plot
   * @param p to next Plot
   */
  public void setPlot( Plot p )
  {
    plot = p;
    this.validate();
  }

  /**
   * Paint the overlay when needed
   */
  public void paint( Graphics g )
  {
    if( !plot.gp.get_readout() )
      return;
    final Color readoutColor = Color.red;
    int dim = 10;

    // draw a cross hair at the mouse pointer
    g.setColor(readoutColor);
    if( screenPt != null )
    {
        // Circle of diameter dim centred on the point, with arms reaching dim pixels each way.
        g.drawArc(screenPt.x - dim/2, screenPt.y -dim/2, dim, dim, 0, 360);
        g.drawLine(screenPt.x, screenPt.y - dim, screenPt.x, screenPt.y + dim);
        g.drawLine(screenPt.x - dim, screenPt.y, screenPt.x + dim, screenPt.y);
    }

    // show the point in the run-msg in the tool bar
    plot.gp.getGraphToolBar();

    // Handle case of plots with no runs
    MsgText runMsg = plot.gp.getRunMsg();

    // A plot with no runs has no message field, so there is nowhere to write values.
    if (runMsg == null)
      return;

    // In sticky mode screenPt has already been snapped to a data point, so the axes are read back
    // at that pixel. A NaN on the right axis drops the third value.
    if( stickyReadout && (screenPt != null) )
    {
      // catch case of no data sets
      if ((worldPt.idx >= 0) && !(plot.getDatasets().isEmpty()))
      {
        // show the point in the tool bar
        if(Double.isNaN(plot.getYRaxis().getDouble(screenPt.y)))
          runMsg.setText("" + gpDecimalFormat.format(plot.getXaxis().getDouble(screenPt.x)) + ", "
              + gpDecimalFormat.format(plot.getYLaxis().getDouble(screenPt.y)));
        else
          runMsg.setText("" + gpDecimalFormat.format(plot.getXaxis().getDouble(screenPt.x)) + ", "
            + gpDecimalFormat.format(plot.getYLaxis().getDouble(screenPt.y)) + ", "
            + gpDecimalFormat.format(plot.getYRaxis().getDouble(screenPt.y)));
      }
    }
    else if( worldPt != null )
    {
        // show the point in the tool bar
        if( Double.isNaN(worldPt.yright) )
          runMsg.setText(""+gpDecimalFormat.format(worldPt.x) + ", "
              + gpDecimalFormat.format(worldPt.yleft));
        else
          runMsg.setText(""+gpDecimalFormat.format(worldPt.x) + ", "
              + gpDecimalFormat.format(worldPt.yleft) + ", " + gpDecimalFormat.format(worldPt.yright));
    }
  }

  public void setPoint( Point screen )
  {
    // Copied so that snapping below does not change the caller's Point.
    screenPt = new Point(screen);
    if( stickyReadout )
    {
      // use the closest world point instead of the real point
      worldPt = plot.findClosestPoint(screen.x, screen.y);
      int ix = plot.getXaxis().getInteger(worldPt.x);
      int iy;
      // The pixel row comes from whichever Y axis the snapped point belongs to.
      if( worldPt.isLeftYAxis )
        iy = plot.getYLaxis().getInteger(worldPt.yleft);
      else
        iy = plot.getYRaxis().getInteger(worldPt.yright);
      // use the closest screen point instead of the real point
      screenPt.x = ix;
      screenPt.y = iy;
    }
    else
      worldPt = plot.findWorldPoint(screen.x, screen.y);

    repaint();
  }

  public void mouseMoved(MouseEvent e)
  {
    Point p = e.getPoint();
    // show a cross hair and values only if the shift key is down
    if( e.isShiftDown() )
      setPoint(p);
  }

  public void mousePressed(MouseEvent e)
  {
    setPoint( e.getPoint() );
  }

  public void mouseReleased(MouseEvent e)
  {
  }

  public void mouseClicked(MouseEvent e)
  {
    try
    {
      setPoint(e.getPoint());
      // In sticky mode screenPt is the snapped point, so the new initial conditions come from the
      // data point, not the exact click.
      if (e.getClickCount() == 1)
      {
        if (plot.gp.get_init_cond() && (screenPt != null))
        {
          double x = plot.getXaxis().getDouble(screenPt.x);
          double yL = plot.getYLaxis().getDouble(screenPt.y);

          VarID vid = plot.gp.get_xvar().getVarID();
          if (vid instanceof SymID)
          {
            SymID symid = (SymID)vid;
            int xvarIdx = symid.get_sym();
            // Only the first Y variable receives the left-axis value.
            YVarID yvar = plot.gp.get_yvars().elementAt(0);
            SymID s = yvar.get_SymID();
            int yvarIdx = s.get_sym();
            m.setparam(xvarIdx, x);
            m.setparam(yvarIdx, yL);
            doc.sliderImmediateMode = true;
            // Changing the two parameters has no visible effect until the model is run again.
            doc.run_single();
            doc.repair();
          }
        }
      }
      else if (e.getClickCount() == 2)
      {
      }
    }
    catch( Exception ex )
    {
      // Errors are reported, not rethrown, so a failed run leaves the mouse handling working.
      app.debug.report(ex);
    }
  }

  public void mouseDragged(MouseEvent e)
  {
    setPoint(e.getPoint());
  }

  public void mouseEntered(MouseEvent e)
  {
    // The cursor is chosen on entry, so toggling readout takes effect the next time the pointer
    // enters.
    if (plot.gp.get_readout())
      this.setCursor(xhCursor);
    else
      this.setCursor(Cursor.getDefaultCursor());
  }

  public void mouseExited(MouseEvent e)
  {
  }

  public void somethingChanged(ActionEvent ae)
  {
    try
    {
      String cmd = ae.getActionCommand();
      // Only the sticky-readout key is acted on. The flag is re-read from preferences rather than
      // taken from the event.
      if (cmd.equals(prefStrs.Graph + "." + prefStrs.StickyReadout))
        stickyReadout = ElviMex.app.prefs.getAsBoolean(prefStrs.Graph + "." + prefStrs.StickyReadout, false);
    }
    catch( Exception e )
    {
      app.debug.report(e);
    }
  }

  public Document getNotifyDocument()
  {
    return this.doc;
  }

  public void closeIt()
  {
      // Call this when the pane is discarded, so the notifier stops calling back into it.
      ElviMex.app.notifier.removeMadonnaListener( this, "*" );
  }
}
