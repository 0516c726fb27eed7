/*
 * Shows the curves of a graph's plot as a table whose model reads the curve list on every call.
 * build_table takes the plot's curves and x label, then tells the table that its columns changed.
 * Saving and closing are passed on to the table.
 */
package graph;

import java.awt.BorderLayout;
import java.io.BufferedWriter;
import java.io.IOException;
import java.util.Vector;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.table.AbstractTableModel;

import lantenor.IDataset;

import utils.PrintableTable;

/**
 * The curves of a graph as a table: the x values of the first curve, then each curve's y at
 * those x values.
 */
public class GraphTablePanel extends JPanel {

	public PrintableTable jTable1 = new PrintableTable();
	private Vector<IDataset> dsets = new Vector<IDataset>();
	private String xlabel = "";

	private AbstractTableModel model = new AbstractTableModel() {
		// The row count follows the first curve. With no curves there are also no columns, so the
		// table has no cells and getValueAt never sees an empty list.
		public int getRowCount() { return dsets.isEmpty() ? 0 : dsets.get(0).data.getN(); }
		public int getColumnCount() { return dsets.isEmpty() ? 0 : dsets.size() + 1; }
		public String getColumnName(int col) { return col == 0 ? xlabel : dsets.get(col - 1).label; }
		public Object getValueAt(int row, int col) {
			double x = dsets.get(0).data.getX(row);
			if (col == 0)
				return x;
			IDataset ds = dsets.get(col - 1);
			// A curve with the same point count, and the same x as the first curve at this row,
			// gives its own y. Otherwise it is asked for its y at that x: curves with x 0,1,2 and
			// 0,0.5,1 differ at row 1, so the second one answers getY(1.0).
			return ds.data.getN() == getRowCount() && ds.data.getX(row) == x ? ds.data.getY(row) : ds.data.getY(x);
		}
	};

	public GraphTablePanel(COutputView cv) {
		setLayout(new BorderLayout());
		jTable1.setModel(model);
		add(new JScrollPane(jTable1), BorderLayout.CENTER);
	}

	/** Takes the curves that the graph's plot holds; returns 0. */
	public int build_table(COutputView cv) {
		// The table keeps its own copy of the plot's list until the next build.
		dsets = new Vector<IDataset>(cv.plot.dsets);
		xlabel = cv.get_label(0, false);
		// This is a structure change, not a data change, because the column count and names depend
		// on the curves.
		model.fireTableStructureChanged();
		return 0;
	}

	public boolean empty() { return dsets.isEmpty(); }

	public void saveMe(BufferedWriter bw, boolean csv) throws IOException {
		jTable1.saveMe(bw, csv);
	}

	public void closeIt() {
		jTable1.closeIt();
	}
}
