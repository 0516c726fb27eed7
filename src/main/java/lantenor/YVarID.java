/*
 * Adds show and y2axis flags to XVarID. Both id-taking constructors set show true and y2axis
 * false, while the no-argument one leaves both false. get_SymID returns the id only when it is a
 * SymID.
 */
package lantenor;

public class YVarID extends XVarID{
	private boolean show;
	private boolean y2axis;

	public YVarID() {}

	public YVarID (VarID v) {
		super(v);
		show = true;
		y2axis = false;
	}

	public YVarID (XVarID v) {
		super(v);
		show = true;
		y2axis = false;
	}


	public boolean get_show() {
		return show;
	}
	public boolean get_y2axis() {
		return y2axis;
	}
	public void set_show(boolean b) {
		show = b;
	}
	public void set_y2axis(boolean b) {
		y2axis = b;
	}
	public SymID get_SymID() {
		if(vid instanceof SymID) {
			SymID sid = (SymID)vid;
			return sid;
		}
		else
			return null;
	}
}
