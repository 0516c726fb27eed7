/*
 * Compiles a model of two flows plus a computed symbol c, or a model read from the file named by
 * the first argument. It prints the parameters and variables, runs with dt 0.5 and stoptime 30,
 * and prints a, b, c and time for each recorded point. Symbol queries follow a successful compile,
 * and the point count from run sizes the buffers that getdata fills.
 */
package test;

import WellaVan.Model;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;

public class testp {
	static final String eqns = new StringBuilder()
	.append("init a = 0\n").append("init b = 1\n").append("flow a = b\n").append("flow b = -a\n")
	.append("c = a ^ b")
	.toString();
	public static void main(final String[] args) {
		boolean success;
		System.loadLibrary("WellaVan");
		Model m=new Model();
		String text=(args.length>0)?(readfile(args[0])):(eqns);
		if (text==null)
			return;
		success=m.compile(text);
			if (!success) {
			System.out.println("Compile failed: "+m.error());
			return;
		}
		System.out.println("Original integration method = "+m.getimethod());
		m.setimethod(2);
		System.out.println("New integration method = "+m.getimethod());
		System.out.println();
		System.out.println("Parameters");
		System.out.println("----------");
		for (int i=0;i<m.countsym();i++)
			if (m.isparam(i))
				System.out.println(i+": "+m.getname(i)+" = "+m.getparam(i));
		System.out.println();
		System.out.println("Variables");
		System.out.println("---------");
		for (int i=0;i<m.countsym();i++)
			if (m.isvar(i))
				System.out.println(i+": "+m.getname(i));
		System.out.println();
		m.setparam(m.findsym("dt"),0.5d);
		m.setparam(m.findsym("stoptime"),30d);
		// The findsym indices set the column order of the table, and "c" adds a fourth column.
		int[] vars=new int[] {m.findsym("a"),m.findsym("b"),m.findsym("c"),m.findsym("time")};
		int npts=m.run(vars,true);
		if (npts<=0) {
			System.out.println("Run failed: "+m.error());
			return;
		}
		String e=m.error();
		if (e!=null) {
			System.out.println("Errors occurred during run: "+e);
		}
		// Rows follow vars and columns are points; getdata writes each row in place, and a false
		// return aborts.
		double[][] data=new double[vars.length][npts];
		for (int i=0;i<vars.length;i++) {
			if (!m.getdata(vars[i],data[i])) {
				System.out.println("Get data failed: "+m.error());
				return;
			}
		}
		System.out.println("Results");
		System.out.println("-------");
		System.out.print("#");
		for (int i=0;i<vars.length;i++)
			System.out.print("\t"+m.getname(vars[i]));
		System.out.println();
		// Printed transposed: each line is one point i, reading data[j][i] across all symbols.
		for (int i=0;i<npts;i++) {
			System.out.print(i+":");
			for (int j=0;j<vars.length;j++)
				System.out.print("\t"+data[j][i]);
			System.out.println();
		}
	}
	
	/**
	 * Prints a close failure instead of throwing it, so readfile can call this on both its error
	 * path and its normal path.
	 */
	private static void close(final FileInputStream fs) {
		try {
			fs.close();
		} catch (IOException e) {
			System.out.println(e);
		}
	}

	static String readfile(final String fn) {
		FileInputStream fs;
		try {
			fs=new FileInputStream(fn);
		} catch (IOException e) {
			System.out.println(e);
			return null;
		}
		final ByteArrayOutputStream bs=new ByteArrayOutputStream();
		final byte[] buf=new byte[1024];
		while (true) {
			int r;
			try {
				r=fs.read(buf);
			} catch (IOException e) {
				System.out.println(e);
				close(fs);
				return null;
			}
			// read gives -1 at end of file, so r<=0 ends the loop, and a zero-byte read is treated
			// as the end too.
			if (r<=0)
				break;
			bs.write(buf,0,r);
		}
		close(fs);
		return bs.toString();
	}
}
