package utils.math;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.util.StringTokenizer;

/**
 * A rows by cols array of doubles. saveMe writes the header line "<matrix> rows cols" and then
 * one line per row; the reader of that header calls loadMe to read the rows.
 */
public class Matrix {
	private double[][] a;

	public Matrix(int rows, int cols) {
		a = new double[rows][cols];
	}

	/** Every element set to v. */
	public Matrix(int rows, int cols, double v) {
		this(rows, cols);
		for (double[] row : a)
			java.util.Arrays.fill(row, v);
	}

	public int getRows() { return a.length; }
	public int getCols() { return a.length > 0 ? a[0].length : 0; }
	public double get(int row, int col) { return a[row][col]; }
	public void set(int row, int col, double v) { a[row][col] = v; }

	public void setColumn(double[] column, int col) {
		for (int i = 0; i < a.length; i++)
			a[i][col] = column[i];
	}

	public void saveMe(BufferedWriter bw) throws IOException {
		bw.write("<matrix> " + getRows() + " " + getCols() + "\n");
		for (double[] row : a) {
			StringBuilder sb = new StringBuilder();
			for (double v : row)
				sb.append(sb.length() > 0 ? " " : "").append(v);
			bw.write(sb + "\n");
		}
	}

	/** Reads the values of every row, which may be spread over any number of lines. */
	public void loadMe(BufferedReader br) throws IOException {
		StringTokenizer st = new StringTokenizer("");
		for (int i = 0; i < a.length; i++)
			for (int j = 0; j < a[i].length; j++) {
				while (!st.hasMoreTokens()) {
					String line = br.readLine();
					if (line == null)
						throw new IOException("end of file in matrix");
					st = new StringTokenizer(line);
				}
				a[i][j] = Double.parseDouble(st.nextToken());
			}
	}
}
