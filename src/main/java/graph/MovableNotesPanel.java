/*
 * Provides a movable, resizable and deletable panel that holds an editable text pane, inset by the
 * glass panel's handle width. Any edit to the text marks the document dirty through the inner
 * listener. The panel saves itself as tag lines covering bounds, opacity, optional colour, border
 * and then the editor's own block. loadMe reads those lines back until the closing tag and passes
 * the editor block to the editor. Each bounds change is also copied to the owner entry when one is
 * set.
 */
package graph;

import java.awt.Color;
import java.awt.Container;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.LineNumberReader;
import java.util.StringTokenizer;

import javax.swing.BorderFactory;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import elvimex.Document;
import elvimex.ParseException;
import elvimex.cn;

import utils.PrintableEditorPane;

import ixvaNor.PageEntry;

public class MovableNotesPanel extends MovablePanel
{
  public PrintableEditorPane jep = new PrintableEditorPane(null);
  /**
   * Shared by all three document events, so inserts, removals and attribute changes each mark the
   * document dirty.
   */
  private NotesDocumentListener docListener = new NotesDocumentListener();
  /**
   * Receives a copy of every bounds change made through setBounds.
   */
  PageEntry owner;
  
  public MovableNotesPanel(Container parent, Document doc, PageEntry owner)
  {
    super(parent, doc, "MovableNotes");
    this.owner = owner;
    setLayout(null);
    canDelete = true;
    canResize = true;
    jep.setText(cn.emptyStr);
    // Both children go in at index 0, so the editor, added second, ends up first in z-order and is
    // drawn above the glass panel.
    addGlassPane();
    add(jep, 0);
    jep.getDocument().addDocumentListener(docListener);
    setPrefs();
    validate();
  }
  
  public void setText(String text) { jep.setText(text); }

  /**
   * Ensures the caret reset and focus request run only on the first paint, not on every repaint.
   */
  private boolean firstTime = true;
  public void paint(Graphics gr)
  {
    super.paint(gr);
    if(firstTime) {
      // on the first paint, scroll the notes to the top and take the focus
      firstTime = false;
      jep.setCaretPosition(0);
      jep.requestFocusInWindow();
    }
  }

  public void saveMe(BufferedWriter bw)
    throws IOException, Exception
  {
    // A hidden panel writes nothing, so a closed note is simply left out of the saved file.
    if(isVisible()) {
      bw.write("<" + getName() + ">\n");

      Rectangle bd = getBounds();
      bw.write("<Bounds> " + bd.x + " " + bd.y + " " + bd.width + " " + bd.height + " " + "</Bounds>\n");
      bw.write("<opaque> " + isOpaque() + " </opaque>\n");
      // The colour line is written only for an opaque panel, and loadMe skips it when it is
      // absent.
      if(isOpaque()) {
        Color color = getBackground();
        bw.write("<Color> " + color.getRed() + " " + color.getGreen() + " " + color.getBlue() + " </Color>\n");
      }
      bw.write("<border> " + (getBorder() != null) + " </border>\n");
      
      // The editor writes its own block between the panel's tags, and loadMe hands that block back
      // to the editor.
      jep.saveMe(bw);
      bw.write("</" + getName() + ">\n");
    }
  }

  public void loadMe(LineNumberReader br)
    throws IOException, ParseException
  {
    while(true) {
      String line = br.readLine();
      // Reaching end of input before the closing tag is a parse error, and the message carries the
      // reader's current line number.
      if(line == null) throw new ParseException("" + br.getLineNumber());

      StringTokenizer st = new StringTokenizer(line);
      String tok = st.nextToken();

      if(tok.equals("<Bounds>")) {
        int xpos = Integer.parseInt(st.nextToken());
        int ypos = Integer.parseInt(st.nextToken());
        int width = Integer.parseInt(st.nextToken());
        int height = Integer.parseInt(st.nextToken());
        Rectangle bounds = new Rectangle(xpos, ypos, width, height);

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
      else if(tok.equals("<jeditorpane>"))
        jep.loadMe(br);
      else if(tok.equals("</" + getName() + ">")) {
        setVisible(true);
        break;
      }
    }
  }

  public void setBounds(int x, int y, int w, int h)
  {
    // The editor is inset by the handle width on every side: with w=200, h=100 and a handle width
    // of 5, it sits at (5,5) and is 190 by 90.
    int hw = getHandleWidth();
    super.setBounds(x, y, w, h);
    // The superclass constructor calls setBounds, setBackground and setOpaque before this class's
    // fields are initialised, so the editor and owner can still be null here.
    if(jep != null)
      jep.setBounds(hw, hw, w - hw * 2, h - hw * 2);

    if(owner != null)
      owner.setBounds(x, y, w, h);
  }

  public void setBackground(Color color)
  {
    super.setBackground(color);
    if(jep != null)
      jep.setBackground(color);
  }

  public void setOpaque(boolean on)
  {
    super.setOpaque(on);
    if(jep != null)
      jep.setOpaque(on);
  }

  /**
   * Does nothing while the panel has no document, and otherwise sets its dirty flag on each kind
   * of change.
   */
  protected class NotesDocumentListener implements DocumentListener
  {
    public void insertUpdate(DocumentEvent e)
    { if (doc != null) doc.setDirty(true); }
    public void removeUpdate(DocumentEvent e)
    { if (doc != null) doc.setDirty(true); }
    public void changedUpdate(DocumentEvent e)
    { if (doc != null) doc.setDirty(true); }
  }
  
}
