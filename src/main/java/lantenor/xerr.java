/*
 * Exception that keeps its message in its own field, read through what instead of getMessage.
 */
package lantenor;

public class xerr extends Exception {
	String msg;
	public xerr (String s) {
		msg = s;
	}
	public String what () {
		return msg;
	}
};
