/*
 * Represents a page entry that holds free text inside a movable notes panel, a Swing component
 * placed directly in the page view instead of being painted by render. The rect field tracks the
 * panel's bounds: translate and moveTo shift both together, and loadMe takes rect from the loaded
 * panel. Panels made by the copy constructor or by loadMe start without a view, and render
 * attaches them to the page view on the next draw. Saving writes the background flag, then the
 * panel, then the base entry data, and ends with the closing tag that loadMe stops at.
 */
package ixvaNor;

import graph.MovableNotesPanel;

import java.awt.Color;
import java.awt.Container;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.LineNumberReader;
import java.util.StringTokenizer;

import javax.swing.BorderFactory;
import javax.swing.border.Border;

import elvimex.ElviMex;
import elvimex.ParseException;

public class MultiTextInfo extends PageEntry
{

  private ElviMex app = ElviMex.app;

  Border saveBorder = null;

  public MultiTextInfo() throws Exception {
                super();
                setColor(Cn.textColor);
                setBackgroundColor(Cn.textBackgroundColor);
  }

  /**
   * Reads the background flag before the base entry data, so the stream must hold that int first.
   */
  public MultiTextInfo(ModelInfo model, ModelInputStream mis)
                throws Exception {
                super(model);
                showBackground = mis.readInt();
                loadPE(mis, null);
  }

  /**
   * Creates a 100 by 100 entry with its top-left corner at the given point; the panel is added at
   * index 0 of the view, which in Swing puts it above the view's other children.
   */
  public MultiTextInfo(ModelInfo model, int x, int y) throws Exception {
                super(model);
                rect = new Rectangle(x, y, 100, 100);
                setColor(Cn.textColor);
                setBackgroundColor(Cn.textBackgroundColor);
                view = model.getPageView();
                mp = new MovableNotesPanel(view, model.getFlowchart()
                                .getDocument(), this);
                view.add(mp, 0);
                mp.canDelete = false; // PE's delete method will get rid of it. Otherwise
                                                                // MovableNotesPanel would also delete this PE.
                mp.setBounds(rect);
                mp.setVisible(true);
  }

  public void prefsChanged()
  {
  }

  public MultiTextInfo(MultiTextInfo src)
                throws Exception {
                super(src);
                str = src.str; // not a deep copy
                setColor(src.getColor());
                setBackgroundColor(src.getBackgroundColor());
                rect = new Rectangle(src.rect);
                // The panel gets no view here; render attaches it once the copy is drawn in a
                // view.
                mp = new MovableNotesPanel(null, fc.getDocument(), this);
                mp.canDelete = false;
                mp.setBounds(rect);
                mp.setVisible(true);
  }

  public PageEntry newCopy()  // should call clone()
                throws Exception {
                return new MultiTextInfo(this);
  }

  public boolean isMovable() {
                return true;
  }

  public boolean canImportImage() {
                return false;
  }

  public boolean delete(ModelInfo parentModel) throws Exception {
    try {
                    // The result is false whether or not removal succeeded, and any exception or
                    // error raised here is swallowed.
                    super.delete(parentModel);
                    if (view != null)
                        view.remove(mp); // don't delete mp here. It'll be deleted
                                                    // spontaneously when removed from view!!
    } catch (Exception ex) {
                    app.debug.report(ex);
    } catch (Throwable t) {
    }
    return false;
  }

  public boolean select(boolean on)
  {
    boolean wasSelected = isSelected;
    boolean ret = super.select(on);
    // The border is saved only on an unselected-to-selected change, so a repeated select(true)
    // cannot overwrite the saved border with the red one, and deselecting restores the saved
    // border.
    if ( on && !wasSelected ) {
        saveBorder = mp.getBorder();
        Border selectBorder = BorderFactory.createLineBorder(Color.red);
        mp.setBorder(selectBorder);
    } else if (  !on && wasSelected ) {
        mp.setBorder(saveBorder);
    }

    return ret;
  }

  boolean firstTime = true;

  public void render(Graphics bg, boolean topLayer) throws Exception
  {
    // put the notes panel back into the view if it was detached
    Container parent  = mp.getParent();
    // A null parent means the panel is detached, as after the copy constructor or loadMe; it is
    // re-added at index 0, falling back to the entry's page view when none is stored.
    if (parent == null) {
        if ( view == null )
            view = getPageView();

       if ( view != null ) {
            mp.setParent(view);
            view.add(mp,0);
       }
    }

  }

  private void moveMp() {
                // Both the panel's stored position and its Swing location are updated so they stay
                // equal to rect's corner.
                mp.setPos(new Point(rect.x, rect.y));
                mp.setLocation(rect.x, rect.y);
  }

  public void translate(int dx, int dy) throws Exception {
                // Locked entries ignore the move; otherwise, for example, rect at (10, 20) with
                // translate(5, -3) ends at (15, 17), and the panel follows before the base class
                // handles the shift.
                if (!positionLocked) {
                                rect.x += dx;
                                rect.y += dy;
                                moveMp();
                                super.translate(dx, dy);
                }
  }

  protected Rectangle calcBounds() {
                // Returns the live rect field, not a copy, so a caller that edits it changes the
                // entry's bounds.
                if (invalidRect) {
                                invalidRect = false;
                }
                return rect;

  }

  public void align(int where, int side) throws Exception {
                if (!positionLocked) {
                                super.align(where, side);
                }
  }

  public void selectAll() {
  }

  public int length() {
                return str.length();
  }

  public void loadMe(LineNumberReader br) throws IOException,
                ParseException, Exception {
    boolean done = false;

    // Reads until a line starting with the closing text-info tag; running out of input raises
    // ParseException carrying the reader's current line number, and blank lines are skipped.
    while ( !done ) {
        String line = br.readLine();
        if ( line == null )
            throw new ParseException("" + br.getLineNumber());

        StringTokenizer st = new StringTokenizer(line);
        if ( !st.hasMoreTokens() )
            continue;

        String tok1 = st.nextToken();

        if ( tok1.equals("<PageEntry>") ) {
            super.loadMe(br);
        } else if ( tok1.equals("<ShowBackground>") ) {
            showBackground = Integer.parseInt(st.nextToken());
        }

        // The panel reads its own block from the same reader, and the entry's bounds are then
        // taken from the panel.
        if ( tok1.equals("<MovableNotes>") ) {
            mp = new MovableNotesPanel(null, fc.getDocument(), this);
            mp.loadMe(br);
            mp.canDelete = false;
            rect = mp.getBounds();
            mp.setVisible(true);
            mp.init();
        }
        else if ( line.startsWith("</TextInfo>") ) {
            done = true;
        }
    }
  }


  public void saveMe(BufferedWriter bw) throws IOException, Exception {
                bw.write("<MultiTextInfo>\n");
                bw.write("<ShowBackground> " + showBackground + " </ShowBackground>\n");
                mp.saveMe(bw);
                super.saveMe(bw);
                bw.write("</TextInfo>\n");
  }

  public String getString() {
                return str;
  }

  public void setString(String string) {
                str = string;
                sizeChanged();
  }

  public void setShowBackground(int bg) {
                showBackground = bg;
  }

  public int getShowBackground() {
                return showBackground;
  }

  public void setBounds(int x, int y, int w, int h) {
    try {
                    // Exceptions here, including any from repairing the view, are dropped without
                    // a report.
                    rect = new Rectangle(x,y,w,h);
                    invalidRect = true;

                    //                      For some reason we have to force a repair of the view.
                    sizeChanged();
                    view.repair();

    } catch ( Exception ex) {
    }
  }

  public void moveTo(int x, int y) {
                if (positionLocked) {
                                return;
                }
                rect.x = x;
                rect.y = y;
                moveMp();
                sizeChanged();
                invalidRect = true;
  }

  public void setOwner(PageEntry pe) {
  }

  public void lockPosition(boolean lock) {
                positionLocked = lock;
  }

  public void open(ModelPanel w) {
  }


  public boolean canAlign() {
                return true;
  }

  private static final Font defaultFont = new Font("SansSerif", Font.PLAIN, 10);

  private String str = "";
  private int showBackground = 1;
  public Rectangle rect = new Rectangle();
  public boolean hasCursor = false;
  public boolean invalidRect = true;
  private boolean positionLocked = false;

  private MovableNotesPanel mp;
  private PageView view;

  public static final int LEFTMARGIN = 4;
}
