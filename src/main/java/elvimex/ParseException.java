package elvimex;

/**
 * A model file that cannot be read; the message is the line number reached.
 */
public class ParseException extends Exception {
	public ParseException(String message) {
		super(message);
	}
}
