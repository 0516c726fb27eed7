package elvimex;

import lantenor.ODItem;
import lantenor.VarID;
import lantenor.XVarID;

/**
 * A variable offered in a list of variables to plot; a disabled one cannot be chosen.
 */
public class VItem extends ODItem {
	public XVarID xvar;

	public VItem(VarID sid) {
		xvar = new XVarID(sid);
	}

	public String get_label() { return xvar.get_name(); }
	public String toString() { return get_label(); }
}
