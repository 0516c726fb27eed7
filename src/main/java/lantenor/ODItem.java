package lantenor;

/**
 * An item of a list whose entries can be enabled or disabled; a disabled one is drawn grey and
 * cannot be chosen.
 */
public class ODItem {
	private boolean enable = true;

	public boolean get_enable() { return enable; }
	public void set_enable(boolean on) { enable = on; }
	public String get_label() { return toString(); }
}
