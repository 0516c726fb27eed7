/*
 * Provides a fixed-size, non-deletable panel that lists the document's parameters in a two-column
 * read-only table. init creates the table only when the model has symbols and sizes the panel to
 * the row count. Otherwise it keeps a small white panel on which paintComponent writes a
 * placeholder text. The setBounds, setBackground and setOpaque overrides pass their changes on to
 * the table once it exists.
 */
package graph;

import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics;

import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

import elvimex.Document;
import elvimex.ElviMex;

public class MovableParametersPanel extends MovablePanel
{
  JTable table;
  int rowHeight = 15;
  int rowWidth = 160;
  /**
   * Holds the size forced on the panel while autosize is on, starting as 160 by 23 for the empty
   * case.
   */
  Dimension wantDim = new Dimension(rowWidth, 23);

  public MovableParametersPanel(Container parent, Document doc)
  {
    super(parent, doc, "MovableParameters");
    canResize = false;
    canDelete = false;
    addGlassPane();
  }

  public void init()
  {
    if(doc != null && (doc == null || doc.getModel().countsym() > 0)) {
      table = new JTable(new MyTableModel(doc));
      table.setCellSelectionEnabled(false);
      table.setGridColor(Color.white);
      if(ElviMex.app.javaVersion > 140)
        table.setFocusable(false);
      add(table);
      wantDim.width = rowWidth;
      // Height is 20 plus 15 per row, so four parameters give a 160 by 80 panel.
      wantDim.height = 20 + table.getRowCount() * rowHeight;
      setSize(wantDim);
    }
    else {
      setSize(wantDim);
      setBackground(Color.white);
    }
    
    super.init();
    
    setPrefs();
  }

  public void setBounds(int x, int y, int w, int h)
  {
    // While autosizing with a table, the requested width and height are ignored in favour of
    // wantDim.
    if(autosize && table != null) {
      table.getSize();
      super.setBounds(x, y, wantDim.width, wantDim.height);
    }
    else
      super.setBounds(x, y, w, h);

    if(table != null) {
      // The table is placed at (2,2) and made 10 pixels narrower and shorter than the panel.
      table.setBounds(2, 2, getWidth() - 10, getHeight() - 10);
    }
  }

  public void setBackground(Color color)
  {
    super.setBackground(color);
    // The table is created only in init, but the superclass constructor already calls
    // setBackground and setOpaque through setPrefs, so it can be null here.
    if(table != null)
      table.setBackground(color);
  }

  public void setOpaque(boolean on)
  {
    super.setOpaque(on);
    if(table != null) {
      table.setOpaque(on);
      // The table's String renderer is made non-opaque too, since otherwise its cells would still
      // fill their background.
      TableCellRenderer r = table.getDefaultRenderer(String.class);
      if(r instanceof JComponent)
        ((JComponent)r).setOpaque(on);
      else
        System.err.println("Renderer is not a component");
    }
  }

  int oldWidth = 0;
  int oldHeight = 0;
  public void paintComponent(Graphics g) 
  {
    super.paintComponent(g);
    if(doc == null || (doc != null && doc.getModel().countsym() <= 0))
      g.drawString("No parameters", 5, 15);
    Dimension dim = getSize();
    // When the size has changed since the last paint, setSize passes back through setBounds, which
    // lays out the table again for the new size.
    if(oldWidth != dim.width || oldHeight != dim.height) {
      setSize(dim.width, dim.height);
      oldWidth = dim.width;
      oldHeight = dim.height;
    }
  }
}
