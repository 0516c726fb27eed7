/*
 * Checked exception that keeps the Token at which parsing failed, for getToken.
 */
package Engine;

public class ParseException extends Exception {
	private static final long serialVersionUID = 1L;
	private Token tok;

	public ParseException(String msg, Token tok) {
		super(msg);
		this.tok = tok;
	}

	public Token getToken() {
		return tok;
	}
}
