package elvimex;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.io.BufferedWriter;
import java.io.IOException;
import java.util.Vector;

import javax.swing.JPanel;
import javax.swing.JScrollPane;

import lantenor.DSEntry;
import lantenor.XYDataset;
import lantenor.XYZDataset;
import lantenor.YData;

import utils.PrintableTable;

//=============================================================================
class TablePanel extends JPanel
//=============================================================================
{

  public PrintableTable jTable1;

  private TableModel tableModel;
  JScrollPane tableScrollPane;
  XYDataset xdata;

  Vector<YData> yy;
  String xlabel;
  private ElviMex app = ElviMex.app;

  public  DocPanel parent;
  String curDataset;
  XYZDataset xyzdata;
  boolean is2D = false;

  //=============================================================================
  public TablePanel(DocPanel parent)
  //=============================================================================
  {
    this.parent = parent;
    jTable1 = new PrintableTable();
    // Columns keep their widths, and the scroll pane scrolls horizontally.
    jTable1.setAutoResizeMode(jTable1.AUTO_RESIZE_OFF);
    jTable1.setMinimumSize(new Dimension(50,50));
    tableScrollPane = new JScrollPane(jTable1);

    //create the content panel
    setLayout(new BorderLayout());
    add(tableScrollPane, BorderLayout.CENTER);

    // Create the tableModel, which will register with the Notifier.
    tableModel = new TableModel(this);

  }

  public void setCurDataset(String name) throws Exception {
    // The table is rebuilt only when the name changes. Setting the same name again keeps the
    // current table.
    if (curDataset == null ||
        (curDataset != null && (curDataset.equals(name) == false) ) ) {
      curDataset = name;
      build_table();
    }
  }
  public TableModel getTableModel() {
    return tableModel;
  }

  public void saveMe(BufferedWriter w, boolean csv) throws IOException {
    jTable1.saveMe(w, csv);
  }

  public void clear() {
    xdata = null;
    xyzdata = null;
    // yy is left empty rather than null, so add_data can append to it.
    yy = new Vector<YData>();
  }

  public int build_table() throws Exception {

    // Clearing first means an unknown dataset name leaves an empty table.
    clear();
    Document doc = parent.getDoc();
    if (doc != null) {

      DSEntry dsentry = doc.getDatasetManager().getDataset(curDataset);

      if (dsentry instanceof XYDataset) {
        // We are dealing with 1D data.
        XYDataset data = (XYDataset)dsentry;
        add_data(data, curDataset);
        // is2D is set only for a known type. Any other entry keeps the previous value.
        is2D = false;
      }
      else
        if (dsentry instanceof XYZDataset) {
          // We are dealing with 2D data.
          XYZDataset data = (XYZDataset)dsentry;
          add_data(data, curDataset);
          is2D = true;
        }
      rebuild();
    }
    return 0;
  }

  public void add_data(XYDataset data, String label) {
    // Empty datasets are skipped, so the table shows zero rows.
    if (data != null && data.getN() > 0) {
      xdata = data; // set xdata to any dataset with live data.
      yy.addElement( new YData(data, label));
    }
  }

  public void add_data(XYZDataset data, String label) {
    if (data != null && data.getN() > 0) {
      xyzdata = data; // set xyzdata to any dataset with live data.
    }
  }

  /**  This is the number of rows in the table */
  public int getRowCount() {
    if (!is2D && xdata != null) {
      return xdata.getN();
    }
    else
      if (is2D && xyzdata != null) {
        // subtract off the first row which has the X values
        return xyzdata.getM() - 1;
      }
      else {
        return 0;
      }
    }

  /**  This is the number of columns in the table */
  public int getColumnCount() {

    if (!is2D) {
      if (yy != null) {
        // First column is X
        return yy.size()+1;
      }
      else {
        return 1;
      }
    }
    else {
      if (xyzdata != null) {
        return xyzdata.getN();
      }
      else {
        return 1;
      }
    }
  }

  public Double getValueAt(int row, int col) {

    if (row < 0)
      return null;

    if (is2D) {
      // Here row is checked against M and col against N. Z is read as (row+1, col).
      if (row < (xyzdata.getM()-1)  && col < xyzdata.getN()) {

        return xyzdata.getZ(row+1, col); // skip the first row of x values
      }
      else {
        // out of bounds request
        System.out.println("getValueAt: Requesting out of bounds data.");
        return 888888.0;
      }
    }
    else {
      // 1D
      // Do look-up per column
      if (col == 0)
        return xdata.getX(row);
      YData ydata = yy.elementAt(col-1);
      return(ydata.data.getY(xdata.getX(row)));

    }
  }


  /**
   * rebuild should be called when the table changes, for example
   * because its total number of "cells" have changed
   */
  public void rebuild()
  {
    xlabel = null;
    // A fresh model is built so row and column counts are read again from the new data.
    if (tableModel != null) {
      tableModel.closeIt();
    }
    tableModel = new TableModel(this);
    jTable1.setModel(tableModel);
    tableModel.fireTableDataChanged();
    invalidate();
    jTable1.invalidate();
    jTable1.repaint();
  }

  public void closeIt() {
    // The model is a Madonna Listener and must be closed.
    if (tableModel != null) {
      tableModel.closeIt();
    }
    tableModel = null;
    if (jTable1 != null) {
      jTable1.closeIt();
    }
    jTable1 = null;
  }
}
