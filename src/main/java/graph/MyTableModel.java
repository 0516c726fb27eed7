/*
 * Adapts the document's parameter list to a two-column, read-only Swing table, with each row's
 * info giving a symbol index that is used for both the name and the value.
 */
package graph;

import javax.swing.table.AbstractTableModel;

import elvimex.Document;
import elvimex.parm_info;

class MyTableModel extends AbstractTableModel
{
  private Document doc;
  String[] columnNames = {"Name", "Value"};

  public MyTableModel(Document doc)
  { this.doc = doc; }

  public String getColumnName(int col)
  { return columnNames[col].toString(); }

  public boolean isCellEditable(int row, int col)
  { return false; }
  
  public int getColumnCount()
  { return 2;}

  public int getRowCount()
  { return doc.get_nparms();}

  public Object getValueAt(int row, int col)
  {
    try {
      // Any failure while reading the row is printed, and the cell is then shown as null.
      parm_info pi = doc.get_parm_info(row);
      if(col == 0)
        return doc.getModel().getname(pi.symidx);
      else if(col == 1) {
        return new Double(doc.getModel().getparam(pi.symidx));
      }
    }
    catch(Exception ex) {
      ex.printStackTrace();
    }
    return null;
  }
}
