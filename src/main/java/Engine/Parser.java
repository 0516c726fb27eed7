/*
 * Abstract interface to tokenize an expression, evaluate it and test reserved words.
 */
package Engine;

public abstract class Parser {
	public abstract Token[] parse(String expr) throws Exception;

	public abstract double evaluate(String expr) throws Exception;

	public abstract boolean reserved(String word);
}
