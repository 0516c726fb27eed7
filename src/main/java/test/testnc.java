/*
 * Compiles an equation model, either the built-in text or the contents of the file named by the
 * first argument, then lists its parameters and variables, runs it and prints the recorded values
 * as a table. The steps run in a fixed order: compile succeeds before symbols are queried, dt and
 * stoptime are set before run, and run's point count sizes the arrays that getdata fills. Every
 * failure prints the model's error text and ends main.
 */
package test;

import WellaVan.Model;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;

public class testnc {
	static final String eqns = new StringBuilder()
	.append("init a = 0\n").append("init b = 1\n").append("flow a = b\n").append("flow b = -a")
	.toString();
	public static void main(final String[] args) {
		boolean success;
		System.out.println("nullcline test");
		System.loadLibrary("WellaVan");
		Model m=new Model();
		// readfile prints its own exception and returns null, so main just stops here.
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
		// Symbols are indexed 0 to countsym()-1, and the same index goes to isparam, getname and
		// getparam.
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
		int[] vars=new int[] {m.findsym("a"),m.findsym("b"),m.findsym("time")};
		// The returned count is the number of recorded points; zero or less is treated as a failed
		// run.
		int npts=m.run(vars,true);
		if (npts<=0) {
			System.out.println("Run failed: "+m.error());
			return;
		}
		// A non-null error after a successful run is reported, but the results still print.
		String e=m.error();
		if (e!=null) {
			System.out.println("Errors occurred during run: "+e);
		}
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
		for (int i=0;i<npts;i++) {
			System.out.print(i+":");
			for (int j=0;j<vars.length;j++)
				System.out.print("\t"+data[j][i]);
			System.out.println();
		}
	}
	/**
	 * Reads the whole file into memory in 1024-byte chunks and decodes it with the platform
	 * default charset; a failed open or read prints the exception and yields null, and close
	 * errors are ignored.
	 */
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
				try { fs.close(); } catch (IOException x) { }
				return null;
			}
			if (r<=0)
				break;
			bs.write(buf,0,r);
		}
		try { fs.close(); } catch (IOException x) { }
		return bs.toString();
	}
}
