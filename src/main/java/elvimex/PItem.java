package elvimex;

import WellaVan.Model;

import lantenor.ODItem;

/**
 * A model parameter offered in a list, named as the model names it.
 */
public class PItem extends ODItem {
	protected Model model;
	public String name;

	public PItem(Model m, String name) {
		model = m;
		this.name = name;
	}

	public String getName() { return name; }
	public String get_label() { return name; }
	public String toString() { return get_label(); }
}
