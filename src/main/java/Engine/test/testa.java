/*
 * Compiles equation text, from the file named by the first argument or the built-in eqns, runs it
 * recording time and the array m, and prints parameters, variables and a results table. Each
 * element of m is read as its own series through getdata with an index array and stored in a row
 * after the time row. Header labels add getdimbase so they show declared indices. Any compile, run
 * or data failure prints a message and ends the program.
 */
package Engine.test;

import WellaVan.Model;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;

public class testa {

	static final String badEqns = "METHOD RK4\n" + "STARTTIME = 0\n" + "STOPTIME = 10\n" + "DT = 0.02\n"
			+ "d/dt (A) = - ka*A\n" + "init A =100\n" + "init B = 0\n" + "ka =1\n" + "kb =1\n";

	static final String eqns = "stoptime = 1\n" + "dtout = 0.1\n" + "m[1..3,7..4] = x + i*10+j\n" + "init x = 0\n"
			+ "flow x = 1 + x\n";

	public static void main(String[] args) {
		String text;
		int i, j, d;

		// Loads the native library WellaVanUniversal before the Model is constructed.
		System.loadLibrary("WellaVanUniversal");

		Model m = new Model();

		if (args.length > 0) {
			text = readfile(args[0]);
		} else {
			text = eqns;
		}
		if (text == null)
			return;

		boolean success = m.compile(text);

		if (!success) {
			System.out.println("Compile failed: " + m.error());
			return;
		}

		System.out.println("Parameters");
		System.out.println("----------");
		for (i = 0; i < m.countsym(); ++i) {
			if (m.isparam(i)) {
				System.out.println(i + ": " + m.getname(i) + " = " + m.getparam(i));
			}
		}
		System.out.println();

		System.out.println("Variables");
		System.out.println("---------");
		for (i = 0; i < m.countsym(); ++i) {
			if (m.isvar(i)) {
				System.out.println(i + ": " + m.getname(i));
			}
		}
		System.out.println();

		int[] vars = new int[2];
		vars[0] = m.findsym("time");
		vars[1] = m.findsym("m");

		// npts is the number of output points; zero or less means failure. A non-null error()
		// after a successful run is reported but does not stop the program.
		int npts = m.run(vars, true);
		if (npts <= 0) {
			System.out.println("Run failed: " + m.error());
			return;
		}
		String e1 = m.error();
		if (e1 != null) {
			System.out.println("Errors occurred during run: " + e1);
		}

		int msym = vars[1];
		int ndim = m.getndim(msym);
		int nelem = 1;
		for (i = 0; i < ndim; ++i) {
			nelem *= m.getdimsize(msym, i);
		}

		// Row 0 takes time, and rows 1 through nelem take one element of m each, every row npts
		// long.
		double[][] data = new double[1 + nelem][npts];
		if (!m.getdata(vars[0], data[0])) {
			System.out.println("Get data failed: " + m.error());
			return;
		}

		int index[] = new int[ndim];
		for (i = 1; i <= nelem; ++i) { // row 0 holds the time column

			if (!m.getdata(msym, index, data[i])) {
				System.out.println("Get data failed: " + m.error());
				return;
			}
			// Increment index array...
			for (d = ndim - 1; d >= 0 && ++index[d] >= m.getdimsize(msym, d); --d) {
				index[d] = 0;
			}
		}

		System.out.println("Results");
		System.out.println("-------");

		System.out.print("#");
		System.out.print("\t" + m.getname(vars[0]));
		// A fresh zeroed index is needed because the read loop left it advanced past the last
		// element.
		index = new int[ndim];
		for (i = 0; i < nelem; ++i) {
			System.out.print("\t" + m.getname(msym) + "[");
			for (d = 0; d < ndim; ++d) {
				if (d > 0)
					System.out.print(',');
				System.out.print(index[d] + m.getdimbase(msym, d));
			}
			// Increment array indices
			for (d = ndim - 1; d >= 0 && ++index[d] >= m.getdimsize(msym, d); --d) {
				index[d] = 0;
			}
			System.out.print(']');
		}
		System.out.println();

		index = new int[ndim];
		for (i = 0; i < npts; ++i) {
			System.out.print(i + ":");
			for (j = 0; j <= nelem; ++j) { // [0..nelem] -> include time column
				System.out.print("\t" + data[j][i]);
			}
			System.out.println();
		}

	}

	/**
	 * Returns the whole file decoded with the platform default charset, or prints the IOException
	 * and returns null, which makes main quit; try-with-resources closes the stream either way.
	 */
	static String readfile(String fn) {
		try (FileInputStream fs = new FileInputStream(fn)) {
			ByteArrayOutputStream bs = new ByteArrayOutputStream();
			byte[] buf = new byte[1024];
			int r;
			while ((r = fs.read(buf)) > 0) {
				bs.write(buf, 0, r);
			}
			return bs.toString();
		} catch (IOException e) {
			System.out.println(e);
		}
		return null;
	}

}
