/*
 * Parses or evaluates an expression with a new engine parser that has no model, copies each engine
 * token into this package's Token, and rethrows engine parse errors as this package's
 * ParseException.
 */
package WellaVan;

import Engine.KParser;

/**
 * Static access to the engine's expression parser (Engine.KParser), without a model.
 */
public class Parser {
	public static Token[] parse(String expr) throws ParseException {
		try {
			Engine.Token[] t = new KParser(null).parse(expr);
			// Each engine token becomes one Token, in the same order, with the same text, position
			// and length.
			Token[] r = new Token[t.length];
			for (int i = 0; i < t.length; ++i)
				r[i] = new Token(t[i].getText(), t[i].getPos(), t[i].getLen());
			return r;
		} catch (Engine.ParseException e) {
			throw new ParseException(e.getMessage(), e.getToken());
		}
	}

	public static double evaluate(String expr) throws ParseException {
		try {
			return new KParser(null).evaluate(expr);
		} catch (Engine.ParseException e) {
			throw new ParseException(e.getMessage(), e.getToken());
		}
	}
}
