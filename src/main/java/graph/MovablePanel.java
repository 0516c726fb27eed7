/*
 * Serves as the base for panels that float over a parent container and carry a glass panel used to
 * move and resize them. The constructor derives preference keys from the panel's name and applies
 * those preferences. It then registers the panel with the application notifier for those keys, so
 * any later change re-runs setPrefs. Subclasses call addGlassPane, then init positions the panel
 * and refreshes the parent. saveMe and loadMe write and read the same tag-line format, ending at a
 * closing tag built from the panel's name.
 */
package graph;

import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.image.BufferedImage;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.LineNumberReader;
import java.util.StringTokenizer;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

import elvimex.Document;
import elvimex.ElviMex;
import elvimex.MadonnaListener;
import elvimex.Notifier;
import elvimex.ParseException;
import elvimex.PreferencesDialog;
import elvimex.cn;
import elvimex.prefStrs;

/**
   A panel that listens for preference changes to its background, opaqueness and border,
   and carries a GlassPanel used to move and resize it.
 */

abstract public class MovablePanel extends JPanel
  implements MadonnaListener
{
  public boolean doShow = false;
  protected Container parent;
  protected Document doc;
  /**
   * The location applied by init, set from the centred initial position or from loaded bounds.
   */
  public Point pos;
  public boolean autosize = true;
  public boolean canDelete = false;
  protected boolean canResize = true;
  public boolean sized = false;
  private PreferencesDialog prefs;
  /**
   * Created during construction, before the constructor's own setBounds call, so it can be resized
   * there; it is attached to the panel only by addGlassPane.
   */
  private GlassPanel glassPanel = new GlassPanel(this);

  String prefixStr;
  String backgroundStr;
  String borderStr;
  String opaqueStr;
  
  public MovablePanel(Container parent, Document doc, String name)
  {
    this.parent = parent;
    setName(name);
    this.doc = doc;
    prefs = ElviMex.app.prefs;
    // Each key has the form GraphColors + "." + name + suffix, and setPrefs rebuilds the same
    // strings from getName().
    prefixStr = prefStrs.GraphColors + "." + name;
    backgroundStr = prefixStr + prefStrs.Background;
    borderStr = prefixStr + prefStrs.Border;
    opaqueStr = prefixStr + prefStrs.Background + prefStrs.Opaque;

    // Gives a 100 by 100 default size before centring, so getInitialPos has a size to subtract.
    setBounds(0, 0, 100, 100);
    if(pos == null)
      pos = getInitialPos();

    setPrefs();

    Notifier notifier = ElviMex.app.notifier;
    notifier.addMadonnaListener(this, backgroundStr);
    notifier.addMadonnaListener(this, opaqueStr);
    notifier.addMadonnaListener(this, borderStr);
    setLayout(null);
  }

  public String getOpaqueStr() { return opaqueStr; }
  public String getBorderStr() { return borderStr; }
  
  public void somethingChanged(ActionEvent ae)
  {
    try {
      // The command is read but not used, and any change to a watched key reloads all three
      // settings.
      ae.getActionCommand();
      setPrefs();
    }
    catch(Exception ex) {
      ElviMex.app.debug.report(ex);
    }
  }

  public Document getNotifyDocument()
  { return doc; }

  /**
   * Missing preferences fall back to a white background that is opaque and bordered.
   */
  public void setPrefs()
  {
    String prefix = prefStrs.GraphColors + "." + getName();
    Color background = prefs.getAsColor(prefix + prefStrs.Background, Color.white);
    setBackground(background);
    boolean opaque = prefs.getAsBoolean(prefix + prefStrs.Background + prefStrs.Opaque, true);
    setOpaque(opaque);
    if(prefs.getAsBoolean(prefix + prefStrs.Border, true)) 
      setBorder(BorderFactory.createLineBorder(Color.black));
    else
      setBorder(null);
  }
  
  public void init()
  {
    // The stored position is applied only here, so a panel placed before init does not move until
    // init runs.
    if(pos != null)
      setLocation(pos);

    if(parent != null) {
      parent.validate();
      parent.repaint();
    }
  }

  public void adjustLayout()
  {
    if(parent != null) {
      boolean changed = false;
      Rectangle prect = parent.getBounds();
      Rectangle rect = getBounds();

      // A parent with no size yet is skipped. Otherwise the panel is shifted left or up so its
      // right and bottom edges lie inside the parent: with a parent 400 wide and a panel at x=350
      // with width 100, x becomes 300.
      if(prect.width > 0 && prect.height > 0) {
        if(prect.width < rect.x + rect.width) {
          rect.x = prect.width - rect.width;
          changed = true;
        }
        if(prect.height < rect.y + rect.height) {
          rect.y = prect.height - rect.height;
          changed = true;
        }
        if(changed) {
          setLocation(rect.x, rect.y);
        }
      }
    }
  }
  
  public void setPos(Point pos)
  { this.pos = pos; }

  public Point getInitialPos()
  {
    if(parent != null) {
      Dimension d = parent.getSize();
      Dimension pd = getSize();

      // Centres the panel in the parent: a 400 by 300 parent and a 100 by 100 panel give
      // (150,100). Without a parent the current pos, possibly null, is returned unchanged.
      pos = new Point(d.width / 2 - pd.width / 2, d.height / 2 - pd.height / 2);
    }
    return pos;
  }

  public boolean closePanel()
  {
    // The panel is always hidden, but only a deletable panel is unregistered from all keys and
    // removed from its parent.
    setVisible(false);
    if(canDelete) {
      if(parent != null) {
        Notifier notifier = ElviMex.app.notifier;
        notifier.removeMadonnaListener(this, "*");
        parent.remove(this);
      }
      // Returns true for a deletable panel even when it has no parent to be removed from.
      return true;
    }
    return false;
  }

  public boolean showOptions()
  {
    MovableOptionsDialog dlog = new MovableOptionsDialog(this);
    Dimension dim = Toolkit.getDefaultToolkit().getScreenSize();
    // Centres the dialog on the screen, and because the dialog is modal, setVisible returns only
    // once it is closed.
    dlog.setLocation(dim.width / 2 - dlog.getSize().width / 2, dim.height / 2 - dlog.getSize().height / 2);
    dlog.setVisible(true);
    return true;
  }

  public BufferedImage getBufferedImage()
  {
    Dimension dim = getSize();
    BufferedImage bimage = new BufferedImage(dim.width, dim.height, BufferedImage.TYPE_INT_RGB);
    Graphics2D g2d = bimage.createGraphics();
    // paintComponent draws only the panel's own background, not its children or border, into an
    // image the panel's current size.
    paintComponent(g2d);
    g2d.dispose();
    return bimage;
  }

  public BufferedImage getBufferedImage(Dimension dim)
  {
    BufferedImage bimage = new BufferedImage(dim.width, dim.height, BufferedImage.TYPE_INT_RGB);
    Graphics2D g2d = bimage.createGraphics();
    // Unlike the version without arguments, this one uses paint, so children and the border are
    // drawn into an image of the requested size.
    paint(g2d);
    g2d.dispose();
    return bimage;
  }
  
  public void saveMe(BufferedWriter bw)
    throws IOException, Exception
  {
    // Saving depends on the panel being valid, not on it being visible.
    if(isValid()) {
      bw.write("<" + getName() + ">\n");

      Rectangle bd = getBounds();
      bw.write("<Bounds> " + bd.x + " " + bd.y + " " + bd.width + " " + bd.height + " " + "</Bounds>\n");
      bw.write("<opaque> " + isOpaque() + " </opaque>\n");
      if(isOpaque()) {
        Color color = getBackground();
        bw.write("<Color> " + color.getRed() + " " + color.getGreen() + " " + color.getBlue() + " </Color>\n");
      }
      bw.write("<border> " + (getBorder() != null) + " </border>\n");
      
      bw.write("</" + getName() + ">\n");
    }
  }

  public void loadMe(LineNumberReader br)
    throws IOException, ParseException
  {
    while(true) {
      String line = br.readLine();
      if(line == null) throw new ParseException("" + br.getLineNumber());

      StringTokenizer st = new StringTokenizer(line);
      String tok = st.nextToken();

      if(tok.equals("<Bounds>")) {
        int xpos = Integer.parseInt(st.nextToken());
        int ypos = Integer.parseInt(st.nextToken());
        int width = Integer.parseInt(st.nextToken());
        int height = Integer.parseInt(st.nextToken());
        Rectangle bounds = new Rectangle(xpos, ypos, width, height);

        // The loaded position is stored as well as applied, so a later init keeps it.
        setBounds(bounds);
        setPos(new Point(xpos, ypos));
      }
      else if(tok.equals("<opaque>"))
        setOpaque(Boolean.parseBoolean(st.nextToken()));
      else if(tok.equals("<border>")) {
        if(Boolean.parseBoolean(st.nextToken()))
          setBorder(BorderFactory.createLineBorder(Color.black));
        else
          setBorder(null);
      }
      else if(tok.equals("<Color>")) {
        int red = Integer.parseInt(st.nextToken());
        int green = Integer.parseInt(st.nextToken());
        int blue = Integer.parseInt(st.nextToken());

        Color bg = new Color(red, green, blue);
        setBackground(bg);
      }
      else if(tok.equals("</" + getName() + ">")) {
        setVisible(true);
        break;
      }
    }
  }

  public void setBounds(int x, int y, int w, int h)
  {
    super.setBounds(x, y, w, h);
    // Keeps the glass panel the same size as this panel so it covers the whole area.
    if(glassPanel != null)
      glassPanel.setSize(w, h);
    if(parent != null)
      parent.repaint();
  }

  public void addGlassPane()
  {
    add(glassPanel, 0);
    Dimension dim = getSize();
    glassPanel.setSize(dim);

    validate();
    repaint();
  }

  public int getHandleWidth()
  {
    // Returns 0 without a glass panel, so subclasses that inset their content by this value then
    // use the full area.
    if(glassPanel != null)
      return glassPanel.hw;
    return 0;
  }

  public void setParent(Container parent)
  {
    this.parent = parent;
  }
  
}
