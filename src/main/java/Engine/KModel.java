/*
 * Compiles model text into symbols whose values are closures, then integrates the state equations
 * and records chosen symbols at output times. compile runs build, which creates the reserved
 * symbols, parses each statement through KParser, checks every reference, and lays all symbol
 * values out in the flat array v. visit then sorts definitions after what they use and marks each
 * as constant, per-step variable or neither, and start evaluates them in that order. run steps
 * with step or adapt, both of which call deriv, and appends rows through record; the results are
 * read back through column, getdata and calcfft, and calcnullclines samples deriv over a grid.
 * compile, run, calcnullclines and close all take lock, while getdata reads rows without it.
 */
package Engine;

import WellaVan.ModelClient;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The Java simulation engine that ModelParent.createModel returns when doKModel is set. It
 * compiles the equation language (statements, expressions in KParser) and integrates it with
 * one of five methods. Besides ModelParent's methods it has the members of WellaVan.Model that
 * ModelParent lacks (set_fast, setresult, calcnullclines, addDataset1D, removeDataset), and the
 * static imethodName(k) and engineInfo() for Model's static natives getimethodmname and
 * get_engine_info.
 */
public class KModel extends ModelParent {
	/**
	 * MNAMES and ENAMES run in parallel, and a position in them is the imeth value: 0 to 2 are the
	 * fixed-step methods that run hands to step, and 3 and 4 are the adaptive ones that go to
	 * adapt.
	 */
	static final String[] MNAMES = { "Euler", "Runge-Kutta 2", "Runge-Kutta 4", "Auto-stepsize", "Rosenbrock (stiff)" };
	static final String[] ENAMES = { "EULER", "RK2", "RK4", "AUTO", "STIFF" };
	/** Defaults of the reserved symbols, in si_* order. */
	static final double[] DEFAULTS = { 0, 10, 0.02, 1e-6, 1, 0, 1e-4, 1e-3, 0 };
	/** Dormand-Prince 5(4): stage coefficients, nodes, and the difference of the two solutions. */
	static final double[][] DP = { {}, { 1 / 5. }, { 3 / 40., 9 / 40. }, { 44 / 45., -56 / 15., 32 / 9. },
			{ 19372 / 6561., -25360 / 2187., 64448 / 6561., -212 / 729. },
			{ 9017 / 3168., -355 / 33., 46732 / 5247., 49 / 176., -5103 / 18656. },
			{ 35 / 384., 0, 500 / 1113., 125 / 192., -2187 / 6784., 11 / 84. } };
	/**
	 * DPC[s] is the fraction of h at which stage s is evaluated. The last row of DP holds the
	 * fifth-order weights, so the stage at t+h also produces the accepted solution.
	 */
	static final double[] DPC = { 0, .2, .3, .8, 8 / 9., 1, 1 };
	/**
	 * Multiplied by h and the seven stage derivatives, these weights give er, the estimate that
	 * adapt scales against TOLERANCE.
	 */
	static final double[] DPE = { 71 / 57600., 0, -71 / 16695., 71 / 1920., -17253 / 339200., 22 / 525., -1 / 40. };

	/** A symbol: reserved, parameter, computed constant, variable or state, scalar or array. */
	static class Sym {
		/**
		 * Keeps the spelling from the first use, while the keys in names are upper-case.
		 */
		final String name;
		/**
		 * Position in syms and the number that findsym, getname and the recorded vars use; indices
		 * below si_base are reserved.
		 */
		final int index;
		/**
		 * off is where the elements start in v; size is the product of dims, and is 1 for a
		 * scalar.
		 */
		int off, size = 1;
		/**
		 * Per dimension, the element count and the lower index; both are empty for a scalar.
		 */
		int[] dims = new int[0], bases = new int[0];
		/**
		 * Token of the first definition, used to place error messages; it stays null for a name
		 * that is only referenced.
		 */
		Token def;
		/** rhs of an assignment; init and der of a state. */
		KParser.E rhs, init, der;
		/** What rhs or init refers to. */
		Set<Sym> deps = new LinkedHashSet<Sym>();
		/**
		 * param means no references and no dataset, so the value is computed once at compile; var
		 * means it is recomputed in every deriv call; ds means the defining expression reads a
		 * dataset.
		 */
		boolean ds, state, param, var, result;
		/**
		 * Initial values of a state, one per element; getparam and setparam use these instead of
		 * v.
		 */
		double[] ival;

		Sym(String name, int index) {
			this.name = name;
			this.index = index;
		}
	}

	final ModelClient mc;
	final KParser parser = new KParser(this);
	final Object lock = new Object();
	/**
	 * Indexed by Sym.index; the reserved symbols come first.
	 */
	List<Sym> syms = new ArrayList<Sym>();
	/**
	 * Upper-case name to symbol; RENAME adds a second key for the same Sym.
	 */
	Map<String, Sym> names = new HashMap<String, Sym>();
	/**
	 * order is the dependency order from visit; aux holds the var symbols in that order; states
	 * keeps syms order, which fixes how state elements are laid out in y and dy.
	 */
	List<Sym> order, aux, states;
	/**
	 * Each entry is {Sym, Token, ctx, number of indices}; they are checked once all statements are
	 * read, so a name may be used before the line that defines it.
	 */
	List<Object[]> refs;
	/**
	 * Actions that fetch each dataset again; run calls them before start.
	 */
	List<Runnable> dss;
	Map<String, double[][]> pushed = new HashMap<String, double[][]>();
	/**
	 * Non-null only while compiling. It gathers the symbols the current expression reads, and
	 * KParser uses its presence to allow names that are not yet known.
	 */
	Set<Sym> collect;
	boolean collectDs, compiled, fast, xstop, udt;
	/**
	 * The reserved symbols are created first and each has size 1, so each one's offset equals its
	 * index, which lets v[si_time] and res[s.index] address them directly.
	 */
	double[] v = new double[0];
	/**
	 * Scratch vectors of length ny: 0 to 6 hold stage derivatives, 7 and 8 hold adapt's candidate
	 * and error, and 9 takes record's unused derivative.
	 */
	double[][] w;
	/**
	 * yv maps state element k to its slot in v. ix holds the per-dimension position while eval
	 * runs, and it grows to the most dimensions declared.
	 */
	int[] yv, ix = new int[3];
	/**
	 * cur is the flat element being evaluated; mask gets bit 1 for a NaN and bit 2 for an
	 * infinity.
	 */
	int imeth = 2, ny, cur, nsteps, mask;
	/**
	 * Written by halt from another thread and read between steps.
	 */
	volatile boolean halted;
	volatile double progress;
	String emsg, bad;
	/**
	 * hnext is the step adapt tries next; tFirst and tLast bound the last run for calcfft.
	 */
	double badTime, hnext, tFirst, tLast;
	List<double[]> rows = new ArrayList<double[]>();
	/**
	 * Recorded symbol index to the column where its elements start in each row.
	 */
	Map<Integer, Integer> recOff = new HashMap<Integer, Integer>();

	public KModel(ModelClient mc) {
		this.mc = mc;
	}

	public static String imethodName(int k) {
		return k >= 0 && k < MNAMES.length ? MNAMES[k] : null;
	}

	public static String engineInfo() {
		return "none: Java interpreter (Engine.KModel)";
	}

	public String version() {
		return "1.8";
	}

	public String get_engine_info() {
		return engineInfo();
	}

	public Parser getParser() {
		return parser;
	}

	public String error() {
		return emsg;
	}

	/* Compiling ------------------------------------------------------------------------- */

	public boolean compile(String text) {
		synchronized (lock) {
			// A null text compiles as an empty model with only the reserved symbols.
			String s = text == null ? "" : text;
			emsg = null;
			compiled = false;
			try {
				build(s);
				compiled = true;
			} catch (ParseException e) {
				Token t = e.getToken();
				emsg = "Token at offset " + bytes(s.substring(0, t.getPos())) + " length " + bytes(t.toString()) + ": "
						+ e.getMessage();
				// After a failure the symbol table is empty, so countsym gives 0 and findsym gives
				// -1, but v and the results of the last run remain.
				syms = new ArrayList<Sym>();
				names = new HashMap<String, Sym>();
			} finally {
				// With collect null again, later KParser.evaluate calls can only read symbols that
				// already exist.
				collect = null;
			}
			return compiled;
		}
	}

	private static int bytes(String s) {
		return s.getBytes(StandardCharsets.UTF_8).length;
	}

	private void build(String text) throws ParseException {
		syms = new ArrayList<Sym>();
		names = new HashMap<String, Sym>();
		refs = new ArrayList<Object[]>();
		dss = new ArrayList<Runnable>();
		collect = new LinkedHashSet<Sym>();
		udt = false;
		ny = 0;
		// Statements such as "STOPTIME = 20" write their constant here, leaving DEFAULTS itself
		// unchanged.
		double[] res = DEFAULTS.clone();
		for (String n : ss_name)
			sym(n);
		parser.lex(text);
		for (parser.skipEol(); parser.kind() != KParser.END; parser.skipEol())
			statement(parser, res);
		// A user symbol that is referenced but never defined is an error, but reserved ones need
		// no definition. The index count must match the dimensions, and a bare array name is
		// allowed only inside an array statement of the same total size.
		for (Object[] r : refs) {
			Sym s = (Sym) r[0], ctx = (Sym) r[2];
			int n = (Integer) r[3];
			if (s.def == null && s.index >= si_base)
				throw new ParseException("Undefined symbol", (Token) r[1]);
			if (n > 0 ? n != s.dims.length : s.dims.length > 0 && (ctx == null || ctx.size != s.size))
				throw new ParseException(n > 0 ? "Wrong number of indices" : "Array needs indices", (Token) r[1]);
		}
		states = new ArrayList<Sym>();
		int off = 0;
		// A user symbol with no assignment becomes a state and needs both INIT and a derivative.
		// Offsets are handed out in syms order.
		for (Sym s : syms) {
			if (s.index >= si_base && s.rhs == null) {
				if (s.init == null || s.der == null)
					throw new ParseException(s.init == null ? "INIT missing" : "Derivative missing", s.def);
				s.state = true;
				states.add(s);
				ny += s.size;
			}
			s.off = off;
			off += s.size;
		}
		// Keeps the reserved settings from res at their slots; every other slot starts at zero
		// until start fills it.
		v = Arrays.copyOf(res, off);
		yv = new int[ny];
		ny = 0;
		// With X at offset 12 and Y[1..3] at offset 13 as the states, yv becomes {12, 13, 14, 15}.
		for (Sym s : states)
			for (int e = 0; e < s.size; ++e)
				yv[ny++] = s.off + e;
		order = new ArrayList<Sym>();
		// Per symbol: 0 means not yet visited, 1 means on the current path, 2 means done.
		int[] mark = new int[syms.size()];
		for (Sym s : syms)
			visit(s, mark);
		aux = new ArrayList<Sym>();
		// Only constants are evaluated here: a constant INIT goes into ival, and a constant
		// assignment goes into v. Everything else is left to start, which runs again at each run.
		for (Sym s : order) {
			if (s.var)
				aux.add(s);
			if (s.state) {
				s.ival = new double[s.size];
				if (s.param)
					eval(s, s.init, s.ival, 0);
			} else if (s.param) {
				eval(s, s.rhs, v, s.off);
			}
		}
		// Leaves getparam and v valid as soon as compile returns.
		start();
	}

	/** Orders definitions after what they use, and classifies each. */
	private void visit(Sym s, int[] mark) throws ParseException {
		// Reserved symbols are leaves: they are never put in order and never get param or var set.
		if (s.index < si_base || mark[s.index] == 2)
			return;
		// Reaching a symbol that is still on the path means a cycle, as with A = B and B = A.
		if (mark[s.index] == 1)
			throw new ParseException("Circular definition", s.def);
		mark[s.index] = 1;
		for (Sym d : s.deps)
			visit(d, mark);
		mark[s.index] = 2;
		// A symbol that depends only on constants or reserved settings other than TIME is neither
		// param nor var, so start computes it once per run and deriv skips it. Dependencies of a
		// state are those of its INIT.
		s.param = s.deps.isEmpty() && !s.ds;
		s.var = !s.state && s.ds;
		for (Sym d : s.deps)
			s.var |= !s.state && (d.index == si_time || d.state || d.var);
		order.add(s);
	}

	private Sym sym(String name) {
		// Lookup ignores case, so X and x are the same symbol.
		Sym s = names.get(name.toUpperCase());
		if (s == null) {
			s = new Sym(name, syms.size());
			syms.add(s);
			names.put(name.toUpperCase(), s);
		}
		return s;
	}

	private void statement(KParser ps, double[] res) throws ParseException {
		String w = ps.word();
		if (ps.kind() != KParser.ID)
			throw ps.error("Statement expected");
		// "METHOD name" sets imeth while compiling. "RENAME a = b" adds b as another name for the
		// existing a, and b must not be in use.
		if (w.equals("METHOD") || w.equals("RENAME")) {
			ps.next();
			Token t = ps.tok();
			String a = ps.ident();
			if (w.equals("METHOD")) {
				if ((imeth = findimethod(a)) < 0)
					throw new ParseException("Unknown integration method", t);
				return;
			}
			Sym s = names.get(a.toUpperCase());
			ps.expect("=");
			Token b = ps.tok();
			String n = ps.ident().toUpperCase();
			if (s == null || names.containsKey(n))
				throw new ParseException(s == null ? "Undefined symbol" : "Name already in use", s == null ? t : b);
			names.put(n, s);
			return;
		}
		// 0 is an assignment, 1 is INIT, and 2 is a derivative, written as FLOW x or d/dt(x).
		int what = w.equals("INIT") ? 1 : w.equals("FLOW") ? 2 : 0;
		boolean ddt = w.equals("D") && ps.toks.get(ps.p + 1).toString().equals("/")
				&& ps.toks.get(ps.p + 2).toString().equalsIgnoreCase("DT");
		if (ddt) {
			ps.p += 3;
			ps.expect("(");
			what = 2;
		} else if (what > 0) {
			ps.next();
		}
		Token nt = ps.tok();
		Sym s = sym(ps.ident());
		// Brackets after the name declare index ranges.
		if (ps.is("["))
			ranges(ps, s, nt);
		if (ddt)
			ps.expect(")");
		ps.expect("=");
		collect = new LinkedHashSet<Sym>();
		collectDs = false;
		// ctx is passed only for array statements, so that i, j, k and bare array names resolve
		// per element.
		KParser.E e = ps.expr(0, s.dims.length > 0 ? s : null);
		// Reserved settings accept only constants and are stored at once: "DT = 0.01" sets
		// res[si_dt], "DT = X" fails with "Constant expected", and TIME cannot be assigned.
		if (s.index < si_base) {
			if (what > 0 || s.index == si_time || !collect.isEmpty() || collectDs)
				throw new ParseException(s.index == si_time || what > 0 ? "Reserved name" : "Constant expected", nt);
			res[s.index] = e.f();
			udt |= s.index == si_dt;
			return;
		}
		// A derivative clashes with another derivative or an assignment. INIT clashes with INIT or
		// an assignment, and an assignment clashes with any other definition.
		if (what == 2 ? s.der != null || s.rhs != null : s.rhs != null || s.init != null || what == 0 && s.der != null)
			throw new ParseException("Defined twice", nt);
		// deps come only from an assignment or INIT, never from a derivative, so a derivative may
		// read any state without causing a circular definition.
		if (what == 2) {
			s.der = e;
		} else {
			if (what == 0)
				s.rhs = e;
			else
				s.init = e;
			s.deps = collect;
			s.ds = collectDs;
		}
		if (s.def == null)
			s.def = nt;
	}

	/** [lo..hi, lo..hi ...]: a range may run downwards; its base is the lower end. */
	private void ranges(KParser ps, Sym s, Token nt) throws ParseException {
		int[] dims = new int[0], bases = new int[0];
		int size = 1;
		do {
			ps.next();
			int a = (int) ps.number();
			ps.expect("..");
			int b = (int) ps.number();
			dims = Arrays.copyOf(dims, dims.length + 1);
			bases = Arrays.copyOf(bases, bases.length + 1);
			// [5..1] gives a size of 5 and a base of 1; [0..2, 1..3] gives a size of 9.
			dims[dims.length - 1] = Math.abs(b - a) + 1;
			bases[bases.length - 1] = Math.min(a, b);
			size *= Math.abs(b - a) + 1;
		} while (ps.is(","));
		ps.expect("]");
		// A later declaration must repeat the same dimensions, and reserved symbols cannot be
		// arrays.
		if (s.def != null && !Arrays.equals(dims, s.dims) || s.index < si_base)
			throw new ParseException(s.index < si_base ? "Reserved name" : "Dimensions differ", nt);
		s.dims = dims;
		s.bases = bases;
		s.size = size;
		if (ix.length < dims.length)
			ix = new int[dims.length];
	}

	/** A reference to a symbol, an element of an array, or an index variable i, j or k. */
	KParser.E ref(Token t, KParser.E[] idx, Sym ctx) {
		// Inside an array statement, a lone i, j or k within its dimension count yields the index
		// itself: in X[1..3] = 2*i the elements become 2, 4 and 6. The length check stops a name
		// like IJ from matching.
		int d = "IJK".indexOf(t.toString().toUpperCase());
		if (ctx != null && idx.length == 0 && t.getLen() == 1 && d >= 0 && d < ctx.dims.length)
			return () -> ctx.bases[d] + ix[d];
		Sym s = sym(t.toString());
		// The reference is recorded only while compiling; outside compilation nothing is kept.
		if (collect != null) {
			collect.add(s);
			refs.add(new Object[] { s, t, ctx, idx.length });
		}
		// Without indices this reads a scalar, or, for an array, element cur, which is the element
		// being defined in the matching array statement.
		if (idx.length == 0)
			return () -> v[s.off + (s.dims.length > 0 ? cur : 0)];
		return () -> {
			int k = 0;
			for (int i = 0; i < idx.length; ++i) {
				// Indices are rounded and rebased, and the flat index is built with the last index
				// varying fastest. For Y[0..4], Y[2.6] reads element 3, and an index outside the
				// range gives NaN.
				int x = (int) Math.round(idx[i].f()) - s.bases[i];
				if (x < 0 || x >= s.dims[i])
					return Double.NaN;
				k = k * s.dims[i] + x;
			}
			return v[s.off + k];
		};
	}

	/** #name(x) interpolates a 1-D dataset, #name(x,y) a 2-D one; the data is fetched again at each run. */
	KParser.E dataset(Token t, KParser.E x, KParser.E y) throws ParseException {
		String name = t.toString();
		boolean two = y != null;
		// A one-slot holder, so that the refetch action can swap the array the closure reads.
		double[][][] d = { fetch(name, two) };
		// The dataset must exist at compile time.
		if (d[0] == null)
			throw new ParseException(mc == null && pushed.isEmpty() ? "No datasets available" : "Unknown dataset", t);
		dss.add(() -> {
			double[][] n = fetch(name, two);
			if (n != null)
				d[0] = n;
		});
		// Marks the statement as using a dataset, which makes visit classify it as var.
		collectDs = true;
		return two ? () -> bilinear(d[0], x.f(), y.f()) : () -> KParser.interpolate(d[0][0], d[0][1], x.f());
	}

	/**
	 * A 1-D dataset is {xs, ys}. A 2-D one comes as [column][row] with the x values in column 0
	 * and the y values in row 0; it is returned as {xs, ys, z of y[0], z of y[1], ...}.
	 */
	private double[][] fetch(String name, boolean two) {
		// Only 1-D datasets are looked up among the pushed ones; 2-D data always comes from mc.
		double[][] d = two ? null : pushed.get(key(name));
		if (d == null && mc != null)
			d = mc.getDataset(name, two);
		if (d == null || d.length < 2 || d[0] == null || d[0].length < 2)
			return null;
		if (!two)
			return d;
		// For d = {{0,1,2},{10,5,6},{20,7,8}} the result is {{1,2},{10,20},{5,6},{7,8}}: xs, then
		// ys, then one z series per y.
		double[][] g = new double[d.length + 1][];
		g[0] = Arrays.copyOfRange(d[0], 1, d[0].length);
		g[1] = new double[d.length - 1];
		for (int c = 1; c < d.length; ++c) {
			g[1][c - 1] = d[c][0];
			g[c + 1] = Arrays.copyOfRange(d[c], 1, d[0].length);
		}
		return g;
	}

	static double bilinear(double[][] g, double x, double y) {
		// With the grid above, x = 1.5 and y = 15 give fr = fc = 0.5, z0 = {5,6} and z1 = {7,8},
		// so the result is 0.5*5.5 + 0.5*7.5 = 6.5.
		double fr = KParser.frac(g[0], x), fc = KParser.frac(g[1], y);
		if (Double.isNaN(fr + fc))
			return Double.NaN;
		int r = (int) fr, c = (int) fc, r1 = Math.min(r + 1, g[0].length - 1), c1 = Math.min(c + 1, g[1].length - 1);
		double a = fr - r, b = fc - c;
		double[] z0 = g[2 + c], z1 = g[2 + c1];
		return (1 - b) * ((1 - a) * z0[r] + a * z0[r1]) + b * ((1 - a) * z1[r] + a * z1[r1]);
	}

	private static String key(String name) {
		// "rain" and "#RAIN" map to the same key.
		return (name.startsWith("#") ? name : "#" + name).toUpperCase();
	}

	public boolean addDataset1D(String name, double[] x, double[] y) {
		if (name == null || x == null || y == null || x.length != y.length)
			return false;
		// The arrays are copied, so later changes by the caller do not reach the model.
		// Interpolation finds x by binary search, so x must ascend.
		pushed.put(key(name), new double[][] { x.clone(), y.clone() });
		return true;
	}

	public boolean removeDataset(String name) {
		return name != null && pushed.remove(key(name)) != null;
	}

	/* Evaluating --------------------------------------------------------------------- */

	/** Evaluates e for each element of s into dst from off, with the index variables set. */
	private void eval(Sym s, KParser.E e, double[] dst, int off) {
		// Decodes flat k with the last dimension varying fastest: for dims {2,3}, k = 4 gives ix =
		// {1,1}.
		for (int k = 0; k < s.size; ++k) {
			cur = k;
			for (int d = s.dims.length - 1, r = k; d >= 0; r /= s.dims[d--])
				ix[d] = r % s.dims[d];
			dst[off + k] = e.f();
		}
	}

	/** Sets TIME to STARTTIME, then constants, initial values and variables in order. */
	private void start() {
		// TIME is set first because INIT and assignment expressions may read it.
		v[si_time] = v[si_starttime];
		for (Sym s : order) {
			// A state with a constant INIT gets the value compiled into ival. Any other state has
			// its INIT evaluated again and ival updated, and constant assignments already sit in
			// v.
			if (s.state && s.param) {
				System.arraycopy(s.ival, 0, v, s.off, s.size);
			} else if (!s.param) {
				eval(s, s.state ? s.init : s.rhs, v, s.off);
				if (s.state)
					System.arraycopy(v, s.off, s.ival, 0, s.size);
			}
		}
	}

	private void deriv(double t, double[] y, double[] dy) {
		// Puts t and y into v, brings the aux variables up to date in dependency order, then
		// writes the derivatives into dy in the same layout as y.
		v[si_time] = t;
		for (int k = 0; k < ny; ++k)
			v[yv[k]] = y[k];
		for (Sym s : aux)
			eval(s, s.rhs, v, s.off);
		int k = 0;
		for (Sym s : states) {
			eval(s, s.der, dy, k);
			k += s.size;
		}
	}

	/* Running ----------------------------------------------------------------------- */

	public int run(int[] vars, boolean polltime) {
		synchronized (lock) {
			halted = false;
			progress = 0;
			emsg = bad = null;
			mask = nsteps = 0;
			// getdata reads the rows from other threads while the run adds to them
			rows = Collections.synchronizedList(new ArrayList<double[]>());
			recOff = new HashMap<Integer, Integer>();
			if (!compiled || vars == null || vars.length == 0)
				return fail(compiled ? "No variables to record" : "No model has been compiled");
			int len = 0;
			// Duplicate indices are ignored, and the row width is the sum of the sizes: vars
			// {5,7,5} with sizes 1 and 3 give recOff {5:0, 7:1} and len 4.
			for (int i : vars) {
				if (i < 0 || i >= syms.size())
					return fail("Invalid symbol index " + i);
				if (!recOff.containsKey(i)) {
					recOff.put(i, len);
					len += syms.get(i).size;
				}
			}
			double t0 = v[si_starttime], t1 = v[si_stoptime], dt = v[si_dt], dtmin = v[si_dtmin], dtmax = v[si_dtmax],
					dtout = v[si_dtout];
			// The negated test also rejects NaN settings; the adaptive methods also need DTMIN,
			// DTMAX and TOLERANCE to be positive and ordered.
			if (!(t1 >= t0 && dt > 0 && dtout >= 0)
					|| imeth > 2 && !(dtmin > 0 && dtmax >= dtmin && v[si_tolerance] > 0))
				return fail("Invalid STARTTIME, STOPTIME, DT, DTMIN, DTMAX, DTOUT or TOLERANCE");
			for (Runnable r : dss)
				r.run();
			parser.fpe = 0;
			start();
			double[] y = new double[ny];
			for (int k = 0; k < ny; ++k)
				y[k] = v[yv[k]];
			w = new double[10][ny];
			// The first adaptive step is DT kept within DTMIN and DTMAX: DT 0.5 with DTMAX 0.01
			// gives 0.01.
			hnext = Math.min(Math.max(dt, dtmin), dtmax);
			// Times within eps count as equal, which avoids a tiny extra step caused by rounding:
			// with DT 0.02 and a span of 10, eps is 1e-8.
			double t = t0, eps = 1e-9 * Math.max(dt, t1 - t0);
			long n = 0;
			record(t, y, len);
			for (int k = 1; t < t1 - eps && !halted && (bad == null || !xstop); ++k) {
				// Targets are computed as t0 + k*DTOUT rather than summed, so they do not drift;
				// with DTOUT 0 the single target is STOPTIME.
				double target = dtout > 0 ? t0 + k * dtout : t1;
				if (target > t1 - eps)
					target = t1;
				while (t < target - eps && !halted && (bad == null || !xstop)) {
					double tn;
					if (imeth < 3) {
						// Fixed steps land on the grid t0 + (n+1)*dt, and a step cut short at a
						// target leaves n unchanged. With dt 0.3 and DTOUT 0.5 the steps end at
						// 0.3, 0.5 and then 0.6.
						double grid = t0 + (n + 1) * dt;
						tn = Math.min(grid, target);
						if (grid <= target + eps)
							++n;
						step(t, tn - t, y);
					} else {
						tn = t + adapt(t, y, target - t);
					}
					// Snaps t onto the target when it falls within eps of it.
					t = target - tn < eps ? target : tn;
					++nsteps;
					progress = t1 > t0 ? (t - t0) / (t1 - t0) : 1;
					// With DTOUT 0, every step is recorded.
					if (dtout == 0)
						record(t, y, len);
				}
				if (dtout > 0 && t >= target - eps)
					record(t, y, len);
			}
			tFirst = t0;
			tLast = t;
			progress = 1;
			// The mask combines record's NaN and infinity bits with the parser's division bit 4.
			if (bad != null)
				emsg = "Floating point exception (mask " + (mask | parser.fpe) + ") in " + bad + " at TIME = " + badTime;
			return rows.size();
		}
	}

	private int fail(String msg) {
		emsg = msg;
		return 0;
	}

	/** Stores the recorded symbols at time t, and notes the first value that is not finite. */
	private void record(double t, double[] y, int len) {
		// deriv is run only to bring the var symbols in v up to date for t and y.
		deriv(t, y, w[9]);
		double[] row = new double[len];
		for (Map.Entry<Integer, Integer> e : recOff.entrySet()) {
			Sym s = syms.get(e.getKey());
			System.arraycopy(v, s.off, row, e.getValue(), s.size);
		}
		rows.add(row);
		// Every symbol is scanned, not only the recorded ones. The first non-finite value fixes
		// bad and badTime, and when xstop is set the loops in run end.
		for (Sym s : syms)
			for (int k = s.off; k < s.off + s.size; ++k)
				if (!Double.isFinite(v[k])) {
					mask |= Double.isNaN(v[k]) ? 1 : 2;
					if (bad == null) {
						bad = s.name;
						badTime = t;
					}
				}
	}

	/** One step of a fixed-step method: Euler, Heun's second order, or the classical fourth order. */
	private void step(double t, double h, double[] y) {
		double[] a = w[0], b = w[1], c = w[2], d = w[3], tmp = w[4];
		// Euler adds h*a; Heun averages the slopes at the start and at the Euler end point; the
		// fourth-order method weights four slopes 1, 2, 2, 1.
		deriv(t, y, a);
		if (imeth == 0) {
			lin(y, y, h, a);
		} else if (imeth == 1) {
			lin(tmp, y, h, a);
			deriv(t + h, tmp, b);
			for (int k = 0; k < ny; ++k)
				y[k] += h / 2 * (a[k] + b[k]);
		} else {
			lin(tmp, y, h / 2, a);
			deriv(t + h / 2, tmp, b);
			lin(tmp, y, h / 2, b);
			deriv(t + h / 2, tmp, c);
			lin(tmp, y, h, c);
			deriv(t + h, tmp, d);
			for (int k = 0; k < ny; ++k)
				y[k] += h / 6 * (a[k] + 2 * b[k] + 2 * c[k] + d[k]);
		}
	}

	private void lin(double[] out, double[] y, double h, double[] a) {
		for (int k = 0; k < ny; ++k)
			out[k] = y[k] + h * a[k];
	}

	/**
	 * Takes one step of at most hmax that meets TOLERANCE, or is DTMIN long, and returns its
	 * length. Method 3 is Dormand-Prince 5(4), method 4 the Rosenbrock method ROS2 for stiff
	 * systems.
	 */
	private double adapt(double t, double[] y, double hmax) {
		double[] yn = w[7], er = w[8];
		// ord is 5 for Dormand-Prince and 2 for ROS2; the step scales by err^(-1/ord).
		double h = Math.min(hnext, hmax), tol = v[si_tolerance], ord = imeth == 3 ? 5 : 2;
		while (true) {
			if (imeth == 3)
				dopri(t, h, y, yn, er);
			else
				ros2(t, h, y, yn, er);
			double err = 0;
			for (int k = 0; k < ny; ++k)
				err = Math.max(err, Math.abs(er[k]) / (tol * Math.max(1, Math.abs(y[k]))));
			// For Dormand-Prince, err = 32 gives 0.9*32^-0.2 = 0.45. err = 0 gives 5, and a NaN
			// err yields NaN, which the next line turns into 0.2.
			double fac = !(err <= 0) ? 0.9 * Math.pow(err, -1 / ord) : 5;
			fac = fac >= 0.2 ? Math.min(fac, 5) : 0.2;
			// A step already at DTMIN is taken even when it fails the tolerance, so the loop
			// always ends.
			if (err <= 1 || h <= v[si_dtmin]) {
				System.arraycopy(yn, 0, y, 0, ny);
				// When h equals hmax the step may have been cut short to reach the target, so
				// hnext is not raised from it; it is only lowered.
				if (h < hmax || fac < 1)
					hnext = Math.max(v[si_dtmin], Math.min(v[si_dtmax], h * fac));
				return h;
			}
			// A rejected step shrinks by fac, but not below DTMIN, and is tried again.
			h = Math.max(v[si_dtmin], h * fac);
		}
	}

	private void dopri(double t, double h, double[] y, double[] yn, double[] er) {
		deriv(t, y, w[0]);
		// Stage s combines the earlier stages with DP[s]; after stage 6, yn holds the fifth-order
		// solution and w[6] holds its derivative.
		for (int s = 1; s < 7; ++s) {
			for (int k = 0; k < ny; ++k) {
				double sum = 0;
				for (int j = 0; j < s; ++j)
					sum += DP[s][j] * w[j][k];
				yn[k] = y[k] + h * sum;
			}
			deriv(t + DPC[s] * h, yn, w[s]);
		}
		for (int k = 0; k < ny; ++k) {
			er[k] = 0;
			for (int j = 0; j < 7; ++j)
				er[k] += h * DPE[j] * w[j][k];
		}
	}

	private void ros2(double t, double h, double[] y, double[] yn, double[] er) {
		// Each call builds the matrix I - g*h*J, where J is a forward-difference Jacobian with
		// perturbation 1e-7*max(1,|y_j|); this costs ny+2 deriv calls.
		double g = 1 + 1 / Math.sqrt(2);
		double[] f0 = w[0], k1 = w[1], k2 = w[2], tmp = w[3];
		double[][] a = new double[ny][ny];
		deriv(t, y, f0);
		for (int j = 0; j < ny; ++j) {
			double d = 1e-7 * Math.max(1, Math.abs(y[j]));
			System.arraycopy(y, 0, tmp, 0, ny);
			tmp[j] += d;
			deriv(t, tmp, k1);
			for (int i = 0; i < ny; ++i)
				a[i][j] = (i == j ? 1 : 0) - g * h * (k1[i] - f0[i]) / d;
		}
		// The one factorization serves both stage solves.
		int[] piv = lu(a);
		System.arraycopy(f0, 0, k1, 0, ny);
		solve(a, piv, k1);
		lin(tmp, y, h, k1);
		deriv(t + h, tmp, k2);
		// The second stage solves M*k2 = f(y + h*k1) - 2*k1.
		for (int k = 0; k < ny; ++k)
			k2[k] -= 2 * k1[k];
		solve(a, piv, k2);
		for (int k = 0; k < ny; ++k) {
			yn[k] = y[k] + 1.5 * h * k1[k] + 0.5 * h * k2[k];
			er[k] = 0.5 * h * (k1[k] + k2[k]);
		}
	}

	/** LU decomposition in place with partial pivoting; returns the row swaps. */
	static int[] lu(double[][] a) {
		int n = a.length;
		int[] piv = new int[n];
		// For each column the row with the largest magnitude becomes the pivot and whole rows are
		// swapped. The multipliers stay below the diagonal and U on and above it.
		for (int c = 0; c < n; ++c) {
			int p = c;
			for (int r = c + 1; r < n; ++r)
				if (Math.abs(a[r][c]) > Math.abs(a[p][c]))
					p = r;
			double[] t = a[p];
			a[p] = a[c];
			a[c] = t;
			piv[c] = p;
			for (int r = c + 1; r < n; ++r) {
				double f = a[r][c] /= a[c][c];
				for (int j = c + 1; j < n; ++j)
					a[r][j] -= f * a[c][j];
			}
		}
		return piv;
	}

	static void solve(double[][] a, int[] piv, double[] b) {
		int n = a.length;
		// Swaps b in the same order lu did, then runs forward substitution with the unit lower
		// part and back substitution with U.
		for (int c = 0; c < n; ++c) {
			double t = b[piv[c]];
			b[piv[c]] = b[c];
			b[c] = t;
		}
		for (int c = 0; c < n; ++c) {
			for (int r = c + 1; r < n; ++r)
				b[r] -= a[r][c] * b[c];
		}
		for (int r = n - 1; r >= 0; --r) {
			for (int j = r + 1; j < n; ++j)
				b[r] -= a[r][j] * b[j];
			b[r] /= a[r][r];
		}
	}

	public void halt() {
		// Can be called from another thread; run checks the flag between steps.
		halted = true;
	}

	public double getprogress() {
		return progress;
	}

	public int getnsteps() {
		return nsteps;
	}

	/* Results ------------------------------------------------------------------------ */

	/** The recorded series of element k of symbol var, or null with error() set. */
	private double[] column(int var, int k) {
		// o + k is the column of element k of var in each row.
		Integer o = recOff.get(var);
		if (o == null || k < 0 || k >= syms.get(var).size) {
			emsg = "Symbol " + var + " was not recorded in the last run";
			return null;
		}
		double[] d = new double[rows.size()];
		for (int i = 0; i < d.length; ++i)
			d[i] = rows.get(i)[o + k];
		return d;
	}

	/** Arrays come element after element, each element's series npts long. */
	public boolean getdata(int var, double[] output) {
		double[] d = getdata(var);
		if (d != null && output != null)
			System.arraycopy(d, 0, output, 0, Math.min(d.length, output.length));
		return d != null && output != null;
	}

	/** indices are 0-based, one for each dimension. */
	public boolean getdata(int var, int[] indices, double[] output) {
		int k = 0;
		// Builds the row-major flat index: for dims {2,3}, indices {1,2} give 5. Any out-of-range
		// index makes k -1, and column then fails.
		for (int d = 0; var >= 0 && var < syms.size() && indices != null && d < indices.length; ++d)
			k = k < 0 || indices[d] < 0 || indices[d] >= getdimsize(var, d) ? -1 : k * getdimsize(var, d) + indices[d];
		// The number of indices must equal the symbol's dimension count.
		double[] col = column(var, indices != null && indices.length == getndim(var) ? k : -1);
		if (col != null && output != null)
			System.arraycopy(col, 0, output, 0, Math.min(col.length, output.length));
		return col != null && output != null;
	}

	public double[] getdata(int var) {
		// column sets the error for a symbol that was not recorded.
		if (!recOff.containsKey(var))
			return column(var, 0);
		int n = rows.size(), size = syms.get(var).size;
		double[] d = new double[n * size];
		// Element k's series starts at k*n.
		for (int k = 0; k < size; ++k)
			System.arraycopy(column(var, k), 0, d, k * n, n);
		return d;
	}

	/** calcfft(TIME) gives the frequencies, calcfft(x) the amplitudes of a recorded x. */
	public double[] calcfft(int index) {
		double[] x = column(index, 0);
		if (x == null || x.length < 2) {
			emsg = x == null ? emsg : "Too few points for an FFT";
			return null;
		}
		// Zero-pads to the next power of two: 100 points give n = 128 and 64 results.
		int n = 1;
		while (n < x.length)
			n <<= 1;
		double[] re = Arrays.copyOf(x, n), im = new double[n], r = new double[n / 2];
		// The spacing is the average over the run, so DTOUT 0 with adaptive steps gives only an
		// average.
		double dts = (tLast - tFirst) / (x.length - 1);
		fft(re, im);
		for (int k = 0; k < r.length; ++k)
			r[k] = index == si_time ? k / (n * dts) : Math.hypot(re[k], im[k]) / x.length * (k == 0 ? 1 : 2);
		return r;
	}

	static void fft(double[] re, double[] im) {
		int n = re.length;
		// Bit-reversal permutation: j counts up in reversed bit order alongside i, and each pair
		// is swapped once.
		for (int i = 1, j = 0; i < n; ++i) {
			int bit = n >> 1;
			for (; (j & bit) != 0; bit >>= 1)
				j ^= bit;
			j ^= bit;
			if (i < j) {
				double t = re[i];
				re[i] = re[j];
				re[j] = t;
				t = im[i];
				im[i] = im[j];
				im[j] = t;
			}
		}
		// Butterflies of width len with twiddle exp(-2*pi*i*k/len); n must be a power of two,
		// which calcfft guarantees.
		for (int len = 2; len <= n; len <<= 1)
			for (int i = 0; i < n; i += len)
				for (int k = 0; k < len / 2; ++k) {
					double c = Math.cos(-2 * Math.PI * k / len), s = Math.sin(-2 * Math.PI * k / len);
					int p = i + k, q = p + len / 2;
					double xr = re[q] * c - im[q] * s, xi = re[q] * s + im[q] * c;
					re[q] = re[p] - xr;
					im[q] = im[p] - xi;
					re[p] += xr;
					im[p] += xi;
				}
	}

	/**
	 * Nullclines of the scalar states xi and yi on a 100 by 100 grid over [xl,xh] by [yl,yh], the
	 * other states at their initial values: {xs and ys where d(xi)/dt = 0, xs and ys where
	 * d(yi)/dt = 0}, as points.
	 */
	public double[][] calcnullclines(int xi, int yi, double xl, double xh, double yl, double yh) {
		synchronized (lock) {
			emsg = null;
			int kx = -1, ky = -1, k = 0;
			// Finds the positions of the two states in the flat y; nothing matches before a model
			// has compiled.
			for (Sym s : compiled ? states : new ArrayList<Sym>()) {
				kx = s.index == xi && s.size == 1 ? k : kx;
				ky = s.index == yi && s.size == 1 ? k : ky;
				k += s.size;
			}
			if (kx < 0 || ky < 0) {
				emsg = "Nullclines need two scalar state variables";
				return null;
			}
			int n = 100;
			// fx[a][b] is sampled at x step a and y step b, with n+1 points per axis.
			double[][] fx = new double[n + 1][n + 1], fy = new double[n + 1][n + 1];
			double[] y = new double[ny], dy = new double[ny];
			// start resets v, so every other state sits at its initial value and TIME at
			// STARTTIME.
			start();
			for (k = 0; k < ny; ++k)
				y[k] = v[yv[k]];
			for (int a = 0; a <= n; ++a)
				for (int b = 0; b <= n; ++b) {
					y[kx] = xl + (xh - xl) * a / n;
					y[ky] = yl + (yh - yl) * b / n;
					deriv(v[si_starttime], y, dy);
					fx[a][b] = dy[kx];
					fy[a][b] = dy[ky];
				}
			double[][] c1 = zeros(fx, xl, xh, yl, yh), c2 = zeros(fy, xl, xh, yl, yh);
			return new double[][] { c1[0], c1[1], c2[0], c2[1] };
		}
	}

	/** The points where f, given on the grid, is zero or changes sign, along both grid lines. */
	private static double[][] zeros(double[][] f, double xl, double xh, double yl, double yh) {
		int n = f.length - 1;
		List<double[]> pts = new ArrayList<double[]>();
		// The first test scans along y at fixed x and also counts exact zeros; the second scans
		// along x with the roles swapped and skips exact zeros, so a zero is not added twice.
		// Values 2 and -1 give position b + 2/3.
		for (int a = 0; a <= n; ++a)
			for (int b = 0; b < n; ++b) {
				if (f[a][b] == 0 || f[a][b] * f[a][b + 1] < 0)
					pts.add(new double[] { a, b + (f[a][b] == 0 ? 0 : f[a][b] / (f[a][b] - f[a][b + 1])) });
				if (f[b][a] != 0 && f[b][a] * f[b + 1][a] < 0)
					pts.add(new double[] { b + f[b][a] / (f[b][a] - f[b + 1][a]), a });
			}
		double[][] r = new double[2][pts.size()];
		for (int i = 0; i < pts.size(); ++i) {
			r[0][i] = xl + (xh - xl) * pts.get(i)[0] / n;
			r[1][i] = yl + (yh - yl) * pts.get(i)[1] / n;
		}
		return r;
	}

	/** No caller says what a flow calculation is, so it is refused. */
	public boolean calcflow(int method, int order, double[] rate, double[] output) {
		emsg = "calcflow is not available in this engine";
		return false;
	}

	/* Symbols and settings ------------------------------------------------------------ */

	private boolean valid(int i) {
		return i >= 0 && i < syms.size();
	}

	public int countsym() {
		return syms.size();
	}

	public int si_base() {
		return si_base;
	}

	public int findsym(String name) {
		Sym s = name == null ? null : names.get(name.toUpperCase());
		return s == null ? -1 : s.index;
	}

	public String getname(int i) {
		return valid(i) ? syms.get(i).name : "";
	}

	public boolean isparam(int i) {
		// Reserved symbols with an index below si_time count as parameters, and TIME counts as a
		// variable.
		return valid(i) && (i < si_time || syms.get(i).param);
	}

	public boolean isvar(int i) {
		return valid(i) && (i == si_time || syms.get(i).state || syms.get(i).var);
	}

	public boolean isresv(int i) {
		return valid(i) && i < si_base;
	}

	public boolean isusersym(int i) {
		return valid(i) && i >= si_base;
	}

	public boolean isdisplay(int i) {
		return valid(i);
	}

	public boolean isresult(int i) {
		return valid(i) && syms.get(i).result;
	}

	public void set_result(int i) {
		if (valid(i))
			syms.get(i).result = true;
	}

	public void setresult(int i) {
		set_result(i);
	}

	public void clear_results() {
		for (Sym s : syms)
			s.result = false;
	}

	public int getndim(int i) {
		return valid(i) ? syms.get(i).dims.length : 0;
	}

	public int getdimsize(int i, int d) {
		return valid(i) && d >= 0 && d < getndim(i) ? syms.get(i).dims[d] : 0;
	}

	public int getdimbase(int i, int d) {
		return valid(i) && d >= 0 && d < getndim(i) ? syms.get(i).bases[d] : 0;
	}

	/** A state's parameter is its initial value. */
	public double getparam(int i) {
		if (!valid(i))
			return 0;
		Sym s = syms.get(i);
		// For an array, only the first element is returned.
		return s.state ? s.ival[0] : v[s.off];
	}

	public void setparam(int i, double x) {
		if (valid(i)) {
			Sym s = syms.get(i);
			// Every element gets x. For a state this writes ival, and start copies ival into v
			// only when INIT is constant; a reserved setting such as STOPTIME is written straight
			// into v, where run reads it.
			if (s.state)
				Arrays.fill(s.ival, x);
			else
				Arrays.fill(v, s.off, s.off + s.size, x);
		}
	}

	/** Entries "index$value!", as one batch. */
	public void commitparams(String state) {
		// Entries look like "12$0.5!13$2". A bad entry sets error() and the rest are still
		// applied.
		for (String e : state == null ? new String[0] : state.split("!")) {
			int d = e.indexOf('$');
			try {
				setparam(Integer.parseInt(e.substring(0, d).trim()), Double.parseDouble(e.substring(d + 1)));
			} catch (RuntimeException x) {
				emsg = "Bad parameter entry " + e;
			}
		}
	}

	public int getimethod() {
		return imeth;
	}

	public void setimethod(int k) {
		// Out-of-range values are ignored.
		if (imethodName(k) != null)
			imeth = k;
	}

	public int findimethod(String name) {
		for (int k = 0; k < MNAMES.length; ++k)
			if (MNAMES[k].equalsIgnoreCase(name) || ENAMES[k].equalsIgnoreCase(name))
				return k;
		return -1;
	}

	public String getimethodename(int k) {
		return k >= 0 && k < ENAMES.length ? ENAMES[k] : null;
	}

	public String getimethodmname(int k) {
		return imethodName(k);
	}

	public String[] getIntegrationMethods() {
		return MNAMES.clone();
	}

	public void setIntegrationMethod(String name) throws Exception {
		if (findimethod(name) < 0)
			throw new Exception("Unknown integration method " + name);
		imeth = findimethod(name);
	}

	/** Whether the method varies its step. */
	public boolean var_imeth() {
		return imeth > 2;
	}

	/** Whether the text sets DT. */
	public boolean get_udt() {
		return udt;
	}

	/** There is no root finder. */
	public int getnroot() {
		return 0;
	}

	/** Kept for Model's "Fast Execution"; the interpreter has no faster mode. */
	public void set_fast(boolean fast) {
		this.fast = fast;
	}

	/** Stop the run at the first value that is not finite. */
	public void set_xstop(boolean xstop) {
		this.xstop = xstop;
	}

	public void close() {
		// Results and the compiled flag are cleared, but the symbol table stays.
		synchronized (lock) {
			compiled = false;
			rows = new ArrayList<double[]>();
			recOff = new HashMap<Integer, Integer>();
		}
	}
}
