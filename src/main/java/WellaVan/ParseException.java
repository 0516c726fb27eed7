package WellaVan;

/**
 * The engine's parse error, as Parser throws it.
 */
public class ParseException extends Engine.ParseException {
	private static final long serialVersionUID = 1L;

	public ParseException(String msg, Engine.Token tok) {
		super(msg, tok);
	}
}
