/*
 * Compiles a system with two flows and a derived equation c = a ^ b, or a file named by the first
 * argument, and runs it with a new integration method, dt and stoptime. It then prints parameters,
 * variables and a four-column table of a, b, c and time. Creation and compilation are grouped in
 * one try because both can throw. Later steps check return values and print error() on failure.
 */
package Engine.test;

import Engine.ModelParent;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;

public class testp {

	/* Equations class data ---------------------------------------------------- */

	static final String eqns = "init a = 0\n" + "init b = 1\n" + "flow a = b\n" + "flow b = -a\n"
			+ "c = a ^ b";	

	/*-- Main --------------------------------------------------------------------- */

	public static void main(String[] args) {
	    // Sets the flag that createModel needs to return a model instead of null.
	    ModelParent.init(true);

	    ModelParent m = null;

	    try {
	         
	    	m = ModelParent.createModel(null);
	    	String text;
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
	    } catch (Exception ex) {
	    	System.out.println("Model setup failed: " + ex);
	    	return;
	    	    	
	    }		
		System.out.println("Original integration method = " + m.getimethod());

		// Printed before and after so the effect of the new method index shows.
		m.setimethod(2);

		System.out.println("New integration method = " + m.getimethod());
		System.out.println();

		System.out.println("Parameters");
		System.out.println("----------");
		for (int i = 0; i < m.countsym(); ++i) {
			if (m.isparam(i)) {
				System.out.println(i + ": " + m.getname(i) + " = " + m.getparam(i));
			}
		}
		System.out.println();

		System.out.println("Variables");
		System.out.println("---------");
		for (int i = 0; i < m.countsym(); ++i) {
			if (m.isvar(i)) {
				System.out.println(i + ": " + m.getname(i));
			}
		}
		System.out.println();

		// Parameters changed after compile take effect in the following run.
		m.setparam(m.findsym("dt"), 0.5);
		m.setparam(m.findsym("stoptime"), 30);

		int[] vars = new int[4];

		vars[0] = m.findsym("a");
		vars[1] = m.findsym("b");
		vars[2] = m.findsym("c");
		vars[3] = m.findsym("time");

		// At most zero points means failure; a non-null error() afterwards is a warning that still
		// lets results print.
		int npts = m.run(vars, true);
		if (npts <= 0) {
			System.out.println("Run failed: " + m.error());
			return;
		}
		String e = m.error();
		if (e != null) {
			System.out.println("Errors occurred during run: " + e);
		}

		double[][] data = new double[vars.length][npts];
		for (int i = 0; i < vars.length; ++i) {
			// Rows come back from getdata, replacing the preallocated ones, or null on failure.
			data[i] = m.getdata(vars[i]);
			if (data[i] == null) {
				System.out.println("Get data failed: " + m.error());
				return;
			}
		}

		System.out.println("Results");
		System.out.println("-------");

		System.out.print("#");
		for (int i = 0; i < vars.length; ++i) {
			System.out.print("\t" + m.getname(vars[i]));
		}
		System.out.println();
		for (int i = 0; i < npts; ++i) {
			System.out.print(i + ":");
			for (int j = 0; j < vars.length; ++j) {
				System.out.print("\t" + data[j][i]);
			}
			System.out.println();
		}

	}

	/*
	 * readfile - read from a file into a string
	 */

	static String readfile(String fn) {
		// Reads the whole file into a string, or prints the IOException and returns null so main
		// returns.
		try {
			FileInputStream fs = new FileInputStream(fn);
			ByteArrayOutputStream bs = new ByteArrayOutputStream();
			byte[] buf = new byte[1024];
			int r;
			while ((r = fs.read(buf)) > 0) {
				bs.write(buf, 0, r);
			}
			fs.close();
			return bs.toString();
		} catch (IOException e) {
			System.out.println(e);
		}
		return null;
	}

}
