/*
 * Wraps a clone of a VarID. The no-argument form holds null, which valid reports as false and
 * get_name turns into an empty string. match compares through the other object's id.
 */
package lantenor;

public class XVarID{
	protected VarID vid;
	
	public XVarID() {
		vid = null;
	}
	public XVarID(VarID v) {
		vid = v.doclone();
	}
	public XVarID (XVarID x) {
		if (x.vid != null)
		vid = x.vid.doclone();
	}
	public String get_name() {
		if (vid != null)
			return vid.get_name();
		else
			return "";
	}
	public boolean match (XVarID x) {
		return x.vid.equals(vid);
	}
	public VarID getVarID(){
		return vid;
	}
	public boolean valid() {
		return(vid != null);
	}
}
