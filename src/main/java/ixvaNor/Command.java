package ixvaNor;

/**
 * A command of a model window that a menu item runs. It is enabled unless it says otherwise, and
 * keeps the menu item's text unless text() gives one.
 */
public abstract class Command {
	public abstract void execute() throws Exception;

	public boolean enabled() throws Exception {
		return true;
	}

	public String text() throws Exception {
		return null;
	}
}
