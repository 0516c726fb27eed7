package lantenor;

import WellaVan.Model;

/**
 * A model parameter, the x variable of a parameter plot.
 */
public class PrmID extends VarID {
	private Model model;
	private int sym;

	public PrmID(Model m, int sym) {
		model = m;
		this.sym = sym;
	}
	public VarID doclone() { return new PrmID(model, sym); }
	public String get_name() { return model.getname(sym); }
	public boolean equals(Object o) { return o instanceof PrmID && ((PrmID) o).sym == sym; }
	public int hashCode() { return sym; }
}
