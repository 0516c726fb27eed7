package elvimex;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.text.DecimalFormat;

import javax.swing.table.AbstractTableModel;

import lantenor.YData;

/**   This is the model to read data from an XYDataset. */
class TableModel extends AbstractTableModel
  implements elvimex.MadonnaListener {

  private DecimalFormat decimalFormat, exponentialFormat;

  /**
   * init replaces this value with the preference, which defaults to false.
   */
  boolean useExponentialNotation = true;

  TablePanel table;

  /**
   * Called when one of the watched table preferences changes.
   */
  public void somethingChanged(ActionEvent ae) {
    // Every watched preference change rebuilds both formats and repaints.
    init();
  }

  /**
   * Return the document this table belongs to.
   */
  public Document getNotifyDocument() {
    return table.parent.getDoc();
  }


  public void init() {
    // Update the preferences-related items on this table.
    Color bg =  ElviMex.app.prefs.getAsColor(prefStrs.Table + "." +  prefStrs.Background, Color.white);
    table.setBackground(bg);
    useExponentialNotation =  ElviMex.app.prefs.getAsBoolean(prefStrs.Table + "." +
                                                            prefStrs.UseExponentialNotation,
                                                            false);
    int precision =  ElviMex.app.prefs.getAsInt(prefStrs.Table + "." +
                                                prefStrs.Precision, 2);

    // Set up decimalFormat
    String dfstr   = "#######0.";
    // A precision of 2 gives "#######0.##", so 3.14159 shows as "3.14".
    for (int i=0; i<precision; i++) dfstr += "#";
    decimalFormat  = new DecimalFormat(dfstr);

    // Now exponential
    dfstr          = "0.0";
    // Always at least one fraction digit. A precision of 4 gives "0.0##E0", so 12340 shows as
    // "1.234E4". A precision of 2 or less gives "0.0E0", so 12340 shows as "1.2E4".
    for (int i=0; i<precision-2; i++) dfstr += "#";
    dfstr         += "E0";
    exponentialFormat = new DecimalFormat(dfstr);

    table.repaint();
  }

  public void closeIt() {
    Notifier notifier =  ElviMex.app.notifier;
    // Call this when the table is discarded, or the notifier keeps this model registered.
    notifier.removeMadonnaListener(this, "*");
  }


  public TableModel(TablePanel table) {
    this.table = table;
    Notifier notifier =  ElviMex.app.notifier;
    // this.table must be set before init runs, because init reads it.
    notifier.addMadonnaListener(this, prefStrs.Table + "." + prefStrs.Precision);
    notifier.addMadonnaListener(this, prefStrs.Table + "." + prefStrs.UseExponentialNotation);
    notifier.addMadonnaListener(this, prefStrs.Table + "." + prefStrs.Background);
    init();
  }

  /** Return the name for column col */
  public String getColumnName(int col) {

    // In 2D, the Z values of row 0 serve as column headers. Column 0 has none.
    if (table.is2D) {
      if (col == 0) {
        return "";
      }
      else {
        // Index 0 keeps headers in decimal format even when exponential notation is on.
        return format_entry(table.xyzdata.getZ(0,col), 0);
      }
    }
    else {
      if (col == 0) {
        return table.xlabel;
      }
      else {
        // Column 0 is X, so Y sets start at column 1.
        YData ydata = table.yy.elementAt(col-1);
        return ydata.label;
      }
    }
  }

  /** Return the number of columns. For 1D data this value will be the
      number of Y data sets plus 1 for the X values */
  public int getColumnCount() {
    // A 2D table with no xyzdata falls through to the 1D count.
    if (table.is2D && table.xyzdata != null) {
      return table.xyzdata.getN();
    }
    else
      if (table.yy != null) {
        // First column is X
        return table.yy.size()+1;
      }
      else {
        return 1;
      }
    }

  /** Return the number of rows. For 1D data this value will be the
      number of X values. */
  public int getRowCount() {

    if (table.is2D && table.xyzdata != null) {
      // skip over the first row, which holds the column headers
      return table.xyzdata.getM()-1;
    }
    else
      if (table.xdata != null) {
        return table.xdata.getN();
      }
      else {
        return 0;
      }
    }

  /**
   * Return the string that represents the cell at row, col.
   *
   * For 2D, return the value in row/col, skipping the header row.
   * For 1D, column 0 holds the X value of the row, the other
   * columns the Y value at that X.
   */
  private String get_cell_string(int row, int col) {
    String str = null;
    // Negative rows give an empty cell.
    if (row < 0)
      return "";
    double val = Double.NaN;
    boolean bad = false;
    boolean ok=true;

    if (table.is2D) {
      if (row < table.xyzdata.getM()-1 && col < table.xyzdata.getN())
        // skip first row.
        val = table.xyzdata.getZ(row+1, col);
      else {
        val = Double.NaN;
        ok = false;
      }
    }
    else {
      val = table.xdata.getX(row);
      if (col > 0) {
        YData ydata = table.yy.elementAt(col-1);
        // Y is looked up by the X value of the row, not by row index. If the Y set has no value at
        // that X, the cell is empty.
        if (ydata.exists(val)) {
          val = ydata.data.getY(val);
        }
        else ok = false;
      }
    }
    if (ok) {
      str = this.format_entry(val, col);
      if (Double.isInfinite(val)) {
        bad = true;
      }
    }
    if (str != null) {
      return str;
    }
    else {
      return "";
    }
  }


  private String format_entry(double val, int index) {
    // Column 0 always uses decimal format.
    if (useExponentialNotation && index > 0) {
      return exponentialFormat.format(val);
    }

    return decimalFormat.format(val);
  }


  /**
   * Return the formatted string for the cell in row, col,
   * or null if the cell is out of range.
   */
  public Object getValueAt(int row, int col) {
    if (row < getRowCount() && col < getColumnCount()) {
      return this.get_cell_string(row, col);
    }
    else
      return null;
  }

  /**
   * The table is read-only.
   */
  public boolean isCellEditable(int row, int col) {
    return false;
  }
  /**
   * Should not get called, since cells are not editable.
   * However, if the cells were ever to become editable, this would get
   * called. Therefore it needs to fire a table cell updated event.
   */
  public void setValueAt(double value, int row, int col) {
    fireTableCellUpdated(row,col);
  }


}
