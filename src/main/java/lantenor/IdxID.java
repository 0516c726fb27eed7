package lantenor;

/**
 * The element index of array variables, used as x to plot their final values.
 */
public class IdxID extends VarID {
	public IdxID() {}
	public VarID doclone() { return new IdxID(); }
	public String get_name() { return "INDEX"; }
	public boolean equals(Object o) { return o instanceof IdxID; }
	public int hashCode() { return -1; }
}
