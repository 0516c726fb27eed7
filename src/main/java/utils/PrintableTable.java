package utils;

import java.awt.Graphics;
import java.awt.Toolkit;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.StringWriter;

import javax.swing.JTable;
import javax.swing.table.TableModel;

/**
 * A table that prints itself fitted to the page width, saves itself as text and copies its
 * selected rows (all rows when none is selected) to the clipboard through myAd.
 */
public class PrintableTable extends JTable implements Printable {
	public ActionListener myAd = new ActionListener() {
		public void actionPerformed(ActionEvent ae) {
			try {
				int[] sel = getSelectedRows();
				StringWriter sw = new StringWriter();
				BufferedWriter bw = new BufferedWriter(sw);
				write(bw, sel.length > 0 ? sel : null, false);
				bw.close();
				Toolkit.getDefaultToolkit().getSystemClipboard().setContents(new StringSelection(sw.toString()), null);
			} catch (IOException io) {
				io.printStackTrace();
			}
		}
	};

	public PrintableTable() {
		super();
	}

	public PrintableTable(TableModel model) {
		super(model);
	}

	public int print(Graphics g, PageFormat pf, int page) throws PrinterException {
		return getPrintable(PrintMode.FIT_WIDTH, null, null).print(g, pf, page);
	}

	/** Writes the column names, then each row, separated by commas when csv, else by tabs. */
	public void saveMe(BufferedWriter bw, boolean csv) throws IOException {
		write(bw, null, csv);
	}

	private void write(BufferedWriter bw, int[] rows, boolean csv) throws IOException {
		String sep = csv ? "," : "\t";
		int nc = getColumnCount();
		for (int c = 0; c < nc; c++)
			bw.write((c > 0 ? sep : "") + getColumnName(c));
		bw.write("\n");
		int nr = rows != null ? rows.length : getRowCount();
		for (int i = 0; i < nr; i++) {
			int r = rows != null ? rows[i] : i;
			for (int c = 0; c < nc; c++) {
				Object v = getValueAt(r, c);
				bw.write((c > 0 ? sep : "") + (v != null ? v.toString() : ""));
			}
			bw.write("\n");
		}
	}

	public void closeIt() {
		clearSelection();
	}
}
