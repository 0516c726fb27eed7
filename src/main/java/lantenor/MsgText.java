/*
 * A read-only tool bar field that paints itself. It first fills its area with the tool bar's
 * background. If the view is not a table and readout or initial-condition mode is on, the
 * COutputView draws the readout into it; otherwise it draws the stored message, "No runs" until
 * setMstr replaces it.
 */
package lantenor;

import graph.COutputView;
import graph.GraphToolBar;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;

import javax.swing.JTextField;

public class MsgText extends JTextField
{
  COutputView gp;
  private String mstr = "No runs";

  public MsgText(COutputView gp)
  {
    super("");

    this.gp = gp;

    setToolTipText("cursor position: [X, Y(left), Y(right)]");
    setFont( new Font("SansSerif", Font.PLAIN, 12) );
    setEditable(false);
    setPreferredSize(new Dimension(500, 16));
    setMinimumSize( new Dimension(80, 16) );
  }

  public void setMstr(String str)
  {
    mstr = str;
  }

  public int getTextBaseline()
  {
    // For the 16-pixel preferred height the baseline is (int)(16 * 0.8) = 12, which leaves room
    // for descenders; Readout draws its fields on this same baseline.
    Dimension dim = getSize();
    // position the baseline at 80%
    int baseline = (int)(dim.height * 0.8);
    return baseline;
  }

  public void clear(Graphics gr)
  {
    GraphToolBar gtb = gp.getGraphToolBar();
    Color bg = gtb.getBackground();
    Dimension dim = getSize();

    gr.setColor(bg);
    gr.fillRect(0, 0, dim.width, dim.height);
  }

  public void paint(Graphics gr)
  {
    COutputView cv = gp;

    clear(gr);
    if( cv != null && !cv.get_table() && (cv.get_readout() || cv.get_init_cond()) )
      cv.draw_readout(gr);
    else
    {
      gr.setColor( Color.black );
      gr.drawString( mstr, 0, getTextBaseline() );
    }
  }
};
