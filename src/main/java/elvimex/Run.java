package elvimex;

import WellaVan.Model;

import java.util.Arrays;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import lantenor.PrmID;
import lantenor.Result;
import lantenor.SymID;
import lantenor.VarID;

import utils.math.Matrix;

/**
 * The output of one run of a document's model: a matrix with a row per output point and a column
 * per element of each recorded symbol, and a Result per symbol at its column offset. Result 0 is
 * TIME, then come the model's variables. A parametric run holds a row per step instead, the swept
 * parameter first.
 */
public class Run {
	public Model model;
	/** True when the run raised no floating-point exception. */
	public boolean clean = true;
	/** Floating-point exception bits: 1 invalid, 2 overflow, 4 zero-divide. */
	public int ex;
	/** Elapsed seconds. */
	public int et;
	public int nsteps;
	public int nfreqs;
	/** The run's number in its document, empty until the document saves the run. */
	public String irun = "";

	private Document doc;
	private Matrix data;
	private Vector<Result> results = new Vector<Result>();
	private int npts;
	private int ncols;
	private boolean vchg;
	/** The symbols that the model records for this run, TIME first. */
	private int[] vars;

	private static final Pattern fpmask = Pattern.compile("\\(mask (\\d+)\\)");

	public Run(Document doc) {
		this.doc = doc;
		model = doc.getModel();
	}

	/** A run with r's results and a copy of its data, for values computed across runs. */
	public Run(Run r) {
		this(r.doc);
		for (Result x : r.results)
			results.add(new Result(this, x));
		npts = r.npts;
		ncols = r.ncols;
		data = new Matrix(npts, ncols);
		for (int i = 0; i < npts; i++)
			for (int c = 0; c < ncols; c++)
				data.set(i, c, r.data.get(i, c));
	}

	/**
	 * Runs the model once. A failed run posts the engine's message and returns false. hcont, the
	 * run that this one continues, is not needed: the engine starts each run afresh.
	 */
	public boolean do_run(Run hcont) {
		long t0 = System.currentTimeMillis();
		Vector<Integer> syms = new Vector<Integer>();
		int time = model.findsym(Model.TIME);
		syms.add(time);
		for (int i = 0; i < model.countsym(); i++) {
			if (i != time && model.isusersym(i) && model.isvar(i))
				syms.add(i);
		}
		int[] vars = new int[syms.size()];
		for (int i = 0; i < vars.length; i++)
			vars[i] = syms.elementAt(i);
		this.vars = vars;
		int n = model.run(vars, false);
		String err = model.error();
		if (n <= 0) {
			ElviMex.app.post_emsg(doc, err != null ? err : "The run failed.");
			return false;
		}
		read(vars, n);
		nsteps = model.getnsteps();
		Matcher m = fpmask.matcher(err != null ? err : "");
		ex = m.find() ? Integer.parseInt(m.group(1)) & 7 : 0;
		clean = ex == 0;
		et = (int) ((System.currentTimeMillis() - t0) / 1000);
		return true;
	}

	/**
	 * The points that the model has made so far while it runs this run, as a run of their own, or
	 * null before its first step and after its last. Called from outside the engine thread.
	 */
	public Run partial() {
		double p = model.getprogress();
		if (vars == null || p <= 0 || p >= 1)
			return null;
		// the model does not tell how many points it holds: the TIME column shows it
		double[] t = new double[512];
		int n;
		do {
			t = new double[2 * t.length];
			Arrays.fill(t, Double.NaN);
			model.getdata(vars[0], t);
			for (n = 0; n < t.length && !Double.isNaN(t[n]); n++)
				;
		} while (n == t.length);
		Run r = new Run(doc);
		r.read(vars, n);
		return r;
	}

	/** Takes the first n points of the symbols vars, TIME first, from the model. */
	private void read(int[] vars, int n) {
		results.clear();
		int off = 0;
		for (int sym : vars) {
			Result r = new Result(this, new SymID(model, sym), off);
			results.add(r);
			off += r.get_nel();
		}
		vchg = ncols != 0 && ncols != off;
		ncols = off;
		npts = n;
		data = new Matrix(npts, ncols);
		double[] col = new double[npts];
		for (Result r : results) {
			int sym = r.get_sym();
			int nd = model.getndim(sym);
			for (int e = 0; e < r.get_nel(); e++) {
				if (nd == 0) {
					model.getdata(sym, col);
				} else {
					// element e with the last index running fastest, as SymID names it
					int[] offsets = new int[nd];
					for (int d = nd - 1, k = e; d >= 0; d--) {
						offsets[d] = k % model.getdimsize(sym, d);
						k /= model.getdimsize(sym, d);
					}
					model.getdata(sym, offsets, col);
				}
				data.setColumn(col, r.get_offset() + e);
			}
		}
	}

	/**
	 * Lays out a parametric run of nruns steps: the swept parameter, then per variable one column
	 * set for each kind of value that doc.get_result_class asks for (bits 1 initial, 2 final, 4
	 * minimum, 8 maximum, 0x10 mean, 0x20 deviation, 0x40 and 0x80 the FFT peak), each a Result
	 * whose SymID class is the bit's number.
	 */
	public void setup_parametric(Document d, parm_info p, int nruns) {
		results.clear();
		results.add(new Result(this, new PrmID(model, p.symidx), 0));
		int off = 1;
		for (int i = 0; i < model.countsym(); i++) {
			if (!model.isusersym(i) || !model.isvar(i))
				continue;
			int f = d.get_result_class(i);
			for (int c = 0; c < 8; c++) {
				if ((f & (1 << c)) != 0) {
					Result r = new Result(this, new SymID(model, i, c), off);
					results.add(r);
					off += r.get_nel();
				}
			}
		}
		ncols = off;
		npts = 0;
		data = new Matrix(nruns, ncols);
	}

	/** Starts the next step's row of a parametric run and returns its index. */
	public int add_step() {
		return npts++;
	}

	public void del_step() {
		npts--;
	}

	/** True when the last run's vector sizes differ from those of the run before. */
	public boolean vdim_chg() {
		return vchg;
	}

	public Matrix get_data() {
		return data;
	}

	public int get_npts() {
		return npts;
	}

	public int get_nres() {
		return results.size();
	}

	/** The number of columns of a point. */
	public int get_span() {
		return ncols;
	}

	public Result get_result(int i) {
		return results.elementAt(i);
	}

	/** The result of the given variable, or null when the run did not record it. */
	public Result get_result(VarID v) {
		for (Result r : results) {
			if (r.vid.equals(v))
				return r;
		}
		return null;
	}

	/** The column of the named variable's first element, or -1. */
	public int getVarIdx(String name) {
		for (Result r : results) {
			if (r.get_name().equalsIgnoreCase(name))
				return r.get_offset();
		}
		return -1;
	}

	/** The named variable's values over the run, or null. */
	public double[] get_array(String name) {
		int c = getVarIdx(name);
		if (c < 0)
			return null;
		double[] a = new double[npts];
		for (int i = 0; i < npts; i++)
			a[i] = data.get(i, c);
		return a;
	}

	/** Appended to the names of the run's curves, such as ":2" for the second run. */
	public String get_suffix() {
		return irun.length() > 0 ? ":" + irun : "";
	}
}
