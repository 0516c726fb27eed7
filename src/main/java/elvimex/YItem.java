package elvimex;

import lantenor.SymID;
import lantenor.VarID;
import lantenor.YVarID;

/**
 * A variable to plot against the parameter of a parameter plot, with the kind of value taken
 * from each run as its SymID class (0 initial ... 7 FFT amplitude, -1 none yet), and idx, its
 * row in the dialog's list of variables.
 */
public class YItem {
	static final String[] classStrs =
			{"(init)", "(final)", "(min)", "(max)", "(mean)", "(std)", "(freq)", "(ampl)"};
	private YVarID yvar;
	private int idx;

	public YItem(YVarID yvar, int idx) {
		this.yvar = yvar;
		this.idx = idx;
	}

	public YItem(VarID vid, int idx) {
		this(new YVarID(vid), idx);
	}

	public YVarID getYVarID() { return yvar; }
	public int get_idx() { return idx; }

	public String get_label() {
		SymID s = yvar.get_SymID();
		int c = s != null ? s.get_class() : -1;
		return yvar.get_name() + (c >= 0 && c < classStrs.length ? " " + classStrs[c] : "");
	}

	public String toString() { return get_label(); }
}
