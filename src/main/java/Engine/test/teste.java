/*
 * Builds a model through ModelParent and compiles a two-equation system, or a file named by the
 * first argument. It then switches the integration method, overrides dt and stoptime, runs while
 * recording a, b and time, and prints the series followed by an FFT table. Setup and compilation
 * share one try block because createModel and compile can throw. After that, failures come back as
 * null or non-positive results, with error() giving the message.
 */
package Engine.test;

import Engine.ModelParent;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;

public class teste {
	static final String eqns = "init a = 0\n" + "init b = 1\n" + "flow a = b\n" + "flow b = -a";

	public static void main(String[] args) {
		int i, j;
		// init(true) must come before createModel, or createModel returns null and compile would
		// fail.
		ModelParent.init(true);		ModelParent m = null;

		try {
			m = ModelParent.createModel(null);

		String text;
		if (args.length > 0) {
			text = readfile(args[0]);
		} else {
			text = eqns;
		}
		if (text == null) return;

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

		// Printing the method index before and after shows the effect of setimethod.
		m.setimethod(2);

		System.out.println("New integration method = " + m.getimethod());
		System.out.println();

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

		// These values are set after compile and before run, so the run uses dt 0.5 and stoptime
		// 30 instead of the compiled values.
		m.setparam(m.findsym("dt"), 0.5);
		m.setparam(m.findsym("stoptime"), 30);

		int[] vars = new int[3];

		vars[0] = m.findsym("a");
		vars[1] = m.findsym("b");
		vars[2] = m.findsym("time");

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
		for (i = 0; i < vars.length; ++i) {
			// The array returned by getdata replaces the row allocated above; null signals
			// failure.
			data[i] = m.getdata(vars[i]);
			if (data[i] == null) {
				System.out.println("Get data failed: " + m.error());
				return;
			}
		}

		System.out.println("Results");
		System.out.println("-------");

		System.out.print("#");
		for (i = 0; i < vars.length; ++i) {
			System.out.print("\t" + m.getname(vars[i]));
		}
		System.out.println();

		for (i = 0; i < npts; ++i) {
			System.out.print(i + ":");
			for (j = 0; j < vars.length; ++j) {
				System.out.print("\t" + data[j][i]);
			}
			System.out.println();
		}

		// The FFT of time is printed as the frequency column, and the FFT of a as the amplitudes,
		// row by row up to fftx.length.
		double[] fftx = m.calcfft(m.findsym("time"));
		
		if (fftx == null) {
			System.out.println("Error computing FFT frequencies: " + m.error());
			return;
		}
		double[] ffty = m.calcfft(m.findsym("a"));
		if (ffty == null) {
			System.out.println("Error computing FFT of 'a': " + m.error());
			return;
		}
		System.out.println("\nFast-Fourier Transform: " + fftx.length + " data points\n");
		System.out.println("frequency\tamplitude of 'a'");
		System.out.println("---------\t----------------");
		for (i = 0; i < fftx.length; ++i) {
			System.out.println(fftx[i] + "\t" + ffty[i]);
		}
	}

	/**
	 * Reads the whole file into a string, or prints the IOException and returns null so main
	 * quits.
	 */
	static String readfile(String fn) {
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
