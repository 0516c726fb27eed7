package WellaVan;

/**
 * A token of the engine's parser, as Parser returns it.
 */
public class Token extends Engine.Token {
	public Token(String text, int pos, int len) {
		super(text, pos, len);
	}
}
