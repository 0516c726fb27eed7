/*
 * Wraps a table model and shows its rows through an index array that maps each shown row to a
 * model row. Header clicks set the sort column and direction and rebuild the array, and model
 * changes rebuild it before the event is passed on. Every cell read, write and editable check goes
 * through modelIndex.
 */
package utils;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Arrays;
import java.util.Comparator;

import javax.swing.table.AbstractTableModel;
import javax.swing.table.JTableHeader;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

/**
 * Shows a table model's rows sorted by a column: a click on the column's header sorts by it, a
 * second click reverses the order and a third restores the model's order. Values that are numbers,
 * or text that reads as one, compare as numbers; empty rows come last.
 */
public class TableSorter extends AbstractTableModel implements TableModelListener {
	private AbstractTableModel model;
	/**
	 * Model row numbers in shown order; the array is empty until the first sort.
	 */
	private Integer[] rows = new Integer[0];
	private int sortColumn = -1;
	/**
	 * 1 is ascending, -1 descending and 0 unsorted; each comparison result is multiplied by it.
	 */
	private int direction = 0;

	public TableSorter(AbstractTableModel model) {
		this.model = model;
		model.addTableModelListener(this);
	}

	public void setTableHeader(final JTableHeader header) {
		header.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				int c = header.columnAtPoint(e.getPoint());
				if (c < 0) return;
				c = header.getColumnModel().getColumn(c).getModelIndex();
				// Clicking column 2 when unsorted gives 1, again gives -1, and a third click gives
				// 0, which clears sortColumn. A different column starts at 1.
				direction = c == sortColumn ? (direction == 1 ? -1 : 0) : 1;
				sortColumn = direction == 0 ? -1 : c;
				sort();
				fireTableDataChanged();
			}
		});
	}

	private void sort() {
		int n = model.getRowCount();
		rows = new Integer[n];
		for (int i = 0; i < n; i++) rows[i] = i;
		// When unsorted, or when the column no longer exists, the identity order is kept.
		if (sortColumn < 0 || sortColumn >= model.getColumnCount()) return;
		Arrays.sort(rows, new Comparator<Integer>() {
			public int compare(Integer a, Integer b) {
				Object x = model.getValueAt(a, sortColumn), y = model.getValueAt(b, sortColumn);
				// Nulls return before the direction is applied, so empty cells stay last both
				// ways.
				if (x == null || y == null) return x == null ? (y == null ? 0 : 1) : -1;
				Double dx = number(x), dy = number(y);
				// Values compare as numbers only when both parse, so "10" sorts after "9", but "x"
				// against "9" compares as text.
				int r = dx != null && dy != null ? dx.compareTo(dy) : x.toString().compareToIgnoreCase(y.toString());
				return r * direction;
			}
		});
	}

	private static Double number(Object o) {
		if (o instanceof Number) return ((Number) o).doubleValue();
		try {
			return utils.math.ParseNumber.parseDoubleValue(o.toString());
		} catch (NumberFormatException nfe) {
			return null;
		}
	}

	/** The model's row shown at the given row. */
	public int modelIndex(int row) {
		// Rows past the array map to themselves.
		return row < rows.length ? rows[row] : row;
	}

	public void tableChanged(TableModelEvent e) {
		// Re-sorting first keeps the array's length equal to the model's new row count.
		sort();
		if (e.getFirstRow() == TableModelEvent.HEADER_ROW)
			fireTableChanged(new TableModelEvent(this, TableModelEvent.HEADER_ROW));
		else if (sortColumn >= 0)
			fireTableDataChanged();
		else
			fireTableChanged(new TableModelEvent(this, e.getFirstRow(), e.getLastRow(), e.getColumn(), e.getType()));
	}

	public int getRowCount() { return model.getRowCount(); }
	public int getColumnCount() { return model.getColumnCount(); }
	public String getColumnName(int c) { return model.getColumnName(c); }
	public Class getColumnClass(int c) { return model.getColumnClass(c); }
	public boolean isCellEditable(int r, int c) { return model.isCellEditable(modelIndex(r), c); }
	public Object getValueAt(int r, int c) { return model.getValueAt(modelIndex(r), c); }
	public void setValueAt(Object v, int r, int c) { model.setValueAt(v, modelIndex(r), c); }
}
