/*
 * Declares the abstract symbol-table and simulation interface, the reserved system symbols, and a
 * few helpers built only on the abstract queries. A caller first calls init to set the shared
 * doKModel flag, then createModel to get an instance. It then compiles equation text, adjusts
 * parameters, runs with an array of symbol indices and reads each series back with getdata. The
 * concrete helpers all walk symbols by index from 0 up to countsym().
 */
package Engine;

import WellaVan.ModelClient;

public abstract class ModelParent {
	/**
	 * Shared static state read by createModel, so init(true) must run first or createModel returns
	 * null.
	 */
	public static boolean doKModel = false;

	public abstract String version();

	public abstract String get_engine_info();

	public abstract boolean compile(String eqnText) throws Exception;
	
	public abstract int countsym();
	
	public abstract Parser getParser();

	public abstract boolean calcflow(int method, int order, double[] rate, double[] output);
	
	public abstract int getimethod();
	
	public abstract int findimethod(String method);
	
	public abstract void setimethod(int method);
	
	public abstract boolean var_imeth();
	
	public abstract String getimethodename(int method);
	
	public abstract String getimethodmname(int method);
	
	public abstract double getparam(int index);
	
	public abstract void setparam(int index, double value);
	
	public abstract boolean get_udt();
	
	public abstract void clear_results();
	
	public abstract void set_xstop(boolean xstop);
	
	public abstract int run(int[] vars, boolean polltime);
	
	public abstract void halt();
	
	public abstract void close();
	
	public abstract int getnroot();
	
	public abstract double[] calcfft(int index);
	
	public abstract int getdimbase(int var, int index);
	
	public abstract void set_result(int var);
	
	public abstract int findsym(String var);
	
	public abstract String[] getIntegrationMethods();
	
	public abstract void setIntegrationMethod(String methodName) throws Exception;

	public abstract void commitparams(String state);
	
	public abstract boolean getdata(int var, double[] output);
	
	public abstract boolean getdata(int var, int[] indices, double[] output);
	
	public abstract double[] getdata(int var);

	public abstract double getprogress();

	public abstract String error();
	
	public abstract boolean isparam(int index);
	public abstract boolean isdisplay(int index);
	public abstract boolean isvar(int index);
	public abstract boolean isresult(int index);
	public abstract boolean isresv(int index);
	public abstract boolean isusersym(int index);
	public abstract String getname(int index);
	public abstract int getndim(int index);
	public abstract int getdimsize(int index,int dim);	
	public abstract int getnsteps();

	// names of the reserved system symbols
	public static final String STARTTIME = "STARTTIME";
	public static final String STOPTIME = "STOPTIME";
	public static final String DT = "DT";
	public static final String DTMIN = "DTMIN";
	public static final String DTMAX = "DTMAX";
	public static final String DTOUT = "DTOUT";
	public static final String TOLERANCE = "TOLERANCE";
	public static final String ROOTTOL = "ROOTTOL";
	public static final String TIME = "TIME";
	public static final String TRIGGER = "trigger";

	/* These are the symbols that must appear first in the symbols table */
	public static final int si_starttime = 0;
	public static final int si_stoptime = 1;
	public static final int si_dt = 2;
	public static final int si_dtmin = 3;
	public static final int si_dtmax = 4;
	public static final int si_dtout = 5;
	public static final int si_tolerance = 6;
	public static final int si_roottol = 7;
	public static final int si_time = 8;
	public static final int si_base = 9;

	public static String[] ss_name = new String[] { STARTTIME, STOPTIME, DT, DTMIN, DTMAX, DTOUT, TOLERANCE, ROOTTOL,
			TIME };

	public abstract int si_base();

	/**
	 * Builds a KModel with the given client only when doKModel is set; otherwise returns null,
	 * which callers must check.
	 */
	public static ModelParent createModel(ModelClient mc) throws Exception {
		ModelParent mp = null;
		if (doKModel) {
			mp = new KModel(mc);
		}
		return mp;
	}

	/**
	 * Stores the flag that createModel reads later, and always returns true.
	 */
	public static boolean init(boolean doK) {
		doKModel = doK;
		if (doKModel) {
		}
		return true;
	}

	public ModelParent() {
	}

	public ModelParent(ModelClient mc) {
	}

	/**
	 * Prints one line per symbol with its getparam value and the five flags, in the order given by
	 * the header line.
	 */
	public void dump() {
		int i;
		int n = countsym();
		System.out.println("******");
		System.out.println("\t\tModel.dump(): countsym() => " + n);
		System.out.println("\t\tsymname(param): isparam/isdisplay/isvar/isresv/isusersm");
		for (i = 0; i < n; ++i) {
			double x = getparam(i);
			System.out.println("sym[" + i + "] = " + getname(i) + "(" + x + "):\t" + isparam(i) + "/" + isdisplay(i)
					+ "/" + isvar(i) + "/" + isresv(i) + "/" + isusersym(i));
		}
		System.out.println("******");
	}

	/**
	 * Makes two passes over the symbols: the first counts those flagged isresult, the second fills
	 * an array of exactly that size with their indices in ascending order. Returns null, not an
	 * empty array, when none qualify.
	 */
	public int[] getVars() {
		int numResults = 0;
		int numsyms = countsym();

		for (int i = 0; i < numsyms; i++) {
			if (isresult(i)) {
				numResults++;
			}
		}

		if (numResults > 0) {
			int[] vars = new int[numResults];

			int idx = 0;
			for (int i = 0; i < numsyms; i++) {
				if (isresult(i)) {
					vars[idx++] = i;
				}
			}
			return vars;
		} else {
			return null;
		}
	}

	/**
	 * Sums, over the symbols in vars, the product of each one's dimension sizes, starting from 1,
	 * so the result is one more than the total element count. A scalar has no dimensions and adds
	 * 1; time plus a 3 by 4 array gives 1 + 1 + 12 = 14.
	 */
	public int getNumElements(int[] vars) {
		int nelem = 1;
		int nnelem = 1;
		for (int j = 0; j < vars.length; j++) {
			for (int i = 0; i < getndim(vars[j]); i++) {
				nelem *= getdimsize(vars[j], i);
			}
			nnelem += nelem;
			nelem = 1;
		}
		return nnelem;
	}

	/**
	 * getSymbolNames() - get an array of strings containing the symbol names (the labels)
	 *
	 * @return a String array containing the symbol names
	 */
	public String[] getSymbolNames() {
		int n = countsym();
		String[] names = new String[n];
		for (int i = 0; i < n; ++i) {
			names[i] = getname(i);
		}

		return names;
	}

	/**
	 * Returns the index of the symbol named trigger only when it is a user symbol with no
	 * dimensions; a missing, non-user or array symbol gives -1.
	 */
	public int findTrigger() {
		int t = findsym("trigger");

		if (t > -1) {
			boolean s = isusersym(t);
			int d = getndim(t);
			if (!s || d > 0) {
				t = -1;
			}
		}
		return t;
	}

}
