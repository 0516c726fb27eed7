package lantenor;

import WellaVan.Model;

/**
 * A model symbol. The class is -1 for the plain variable; a parameter plot sets it to the kind of
 * value taken from each run.
 */
public class SymID extends VarID {
	private Model model;
	private int sym;
	private int cls = -1;

	public SymID(Model m, int sym) {
		model = m;
		this.sym = sym;
	}
	public SymID(Model m, int sym, int cls) {
		this(m, sym);
		this.cls = cls;
	}
	public SymID(SymID s, int cls) {
		this(s.model, s.sym, cls);
	}

	public int get_sym() { return sym; }
	public int get_class() { return cls; }
	public void set_class(int c) { cls = c; }

	public VarID doclone() { return new SymID(model, sym, cls); }

	public String get_name() { return model.getname(sym); }

	/**
	 * Name of element e of an array variable, the last index running fastest: for X[1..2,1..3]
	 * element 4 is "X[2,2]". A scalar gives its plain name.
	 */
	public String get_name(int e) {
		int nd = model.getndim(sym);
		if (nd == 0)
			return get_name();
		String s = "";
		for (int d = nd - 1; d >= 0; d--) {
			int n = model.getdimsize(sym, d);
			s = (e % n + model.getdimbase(sym, d)) + (s.length() > 0 ? "," + s : "");
			e /= n;
		}
		return get_name() + "[" + s + "]";
	}

	public boolean equals(Object o) {
		return o instanceof SymID && ((SymID) o).sym == sym && ((SymID) o).cls == cls;
	}
	public int hashCode() { return sym * 31 + cls; }
}
