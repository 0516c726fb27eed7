/*
 * Turns equation text into kinded tokens, then parses them by recursive descent into closures that
 * read KModel's values each time they are called. lex must run first; tok, kind, next and expect
 * then walk the token list through p, which always ends at an END token. expr handles the binary
 * operators level by level in LEVELS, unary handles prefix signs and ^, and primary handles
 * numbers, parentheses, datasets, functions, graph tables and symbol references, which it passes
 * to KModel.ref. All checks happen while parsing, so evaluating later costs only closure calls;
 * fpe collects division-by-zero bits during evaluation.
 */
package Engine;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.DoubleBinaryOperator;
import java.util.function.DoubleUnaryOperator;

/**
 * The parser of the equation language: its tokens, and expressions compiled into closures that
 * KModel evaluates. Without a model, only constant expressions can be evaluated.
 */
public class KParser extends Parser {
	/** A compiled expression. */
	interface E {
		double f();
	}

	/**
	 * Kinds below EOL are real tokens, the only ones that parse returns.
	 */
	static final int NUM = 0, ID = 1, OP = 2, DS = 3, EOL = 4, END = 5;
	/**
	 * Two-character operators are matched before single ones.
	 */
	static final List<String> OPS2 = Arrays.asList("..", "<=", ">=", "==", "!=", "<>", "&&", "||");
	static final List<String> KEYWORDS = Arrays.asList("INIT", "FLOW", "METHOD", "RENAME", "GRAPH");

	final KModel model;
	String text;
	List<Token> toks;
	List<Integer> kinds;
	/**
	 * Index of the current token; the trailing END token keeps kind() valid at the end of the
	 * text.
	 */
	int p;
	/** Floating-point exception bits raised while evaluating: 4 = division by zero. */
	int fpe;

	public KParser(KModel model) {
		this.model = model;
	}

	public Token[] parse(String expr) throws ParseException {
		lex(expr);
		List<Token> r = new ArrayList<Token>();
		for (int i = 0; i < toks.size(); ++i)
			if (kinds.get(i) < EOL)
				r.add(toks.get(i));
		return r.toArray(new Token[0]);
	}

	public double evaluate(String expr) throws ParseException {
		lex(expr);
		// Without a compile in progress, collect is null, so only existing symbols can be read and
		// datasets are refused.
		E e = expr(0, null);
		skipEol();
		// Anything other than newlines after the expression is an error.
		if (kind() != END)
			throw error("Unexpected " + tok());
		return e.f();
	}

	public boolean reserved(String word) {
		String w = word.toUpperCase();
		return KEYWORDS.contains(w) || Arrays.asList(ModelParent.ss_name).contains(w);
	}

	void lex(String s) throws ParseException {
		text = s;
		toks = new ArrayList<Token>();
		kinds = new ArrayList<Integer>();
		p = 0;
		int i = 0, n = s.length();
		while (i < n) {
			char c = s.charAt(i);
			int st = i;
			// A newline becomes a token, because statements end at the end of a line.
			if (c == '\n') {
				add(EOL, i++, 1);
			} else if (Character.isWhitespace(c)) {
				++i;
			} else if (c == ';') {
				while (i < n && s.charAt(i) != '\n')
					++i;
			} else if (c == '{') {
				// Braced comments nest, so "{ a { b } c }" ends at the last brace. Newlines inside
				// produce no EOL, so a statement continues across the comment.
				int depth = 0;
				do {
					char d = s.charAt(i++);
					depth += d == '{' ? 1 : d == '}' ? -1 : 0;
				} while (depth > 0 && i < n);
				if (depth > 0)
					throw new ParseException("Unterminated comment", new Token(s, st, 1));
			} else if (dig(c) || c == '.' && i + 1 < n && dig(s.charAt(i + 1))) {
				i = digits(s, i);
				// A fraction is skipped when ".." follows, so "1..5" lexes as 1, "..", 5.
				if (i < n && s.charAt(i) == '.' && !s.startsWith("..", i))
					i = digits(s, i + 1);
				// An exponent is taken only when a digit follows, so "2e" gives the number 2 and
				// the name e.
				if (i + 1 < n && (s.charAt(i) == 'e' || s.charAt(i) == 'E')) {
					int k = i + 1 + ("+-".indexOf(s.charAt(i + 1)) >= 0 ? 1 : 0);
					if (k < n && dig(s.charAt(k)))
						i = digits(s, k);
				}
				add(NUM, st, i - st);
			} else if (c == '#' || c == '_' || Character.isLetter(c)) {
				for (++i; i < n && (s.charAt(i) == '_' || Character.isLetterOrDigit(s.charAt(i)));)
					++i;
				if (i == st + 1 && c == '#')
					throw new ParseException("Dataset name expected", new Token(s, st, 1));
				// A lone "#" is rejected above.
				add(c == '#' ? DS : ID, st, i - st);
			} else if (i + 1 < n && OPS2.contains(s.substring(i, i + 2))) {
				add(OP, st, 2);
				i += 2;
			} else if ("+-*/^()[],<>=!".indexOf(c) >= 0) {
				add(OP, i++, 1);
			} else {
				throw new ParseException("Unexpected character", new Token(s, st, 1));
			}
		}
		add(END, n, 0);
	}

	private static boolean dig(char c) {
		return c >= '0' && c <= '9';
	}

	private static int digits(String s, int i) {
		while (i < s.length() && dig(s.charAt(i)))
			++i;
		return i;
	}

	private void add(int kind, int pos, int len) {
		toks.add(new Token(text, pos, len));
		kinds.add(kind);
	}

	Token tok() {
		return toks.get(p);
	}

	int kind() {
		return kinds.get(p);
	}

	/** The current token in upper case, or "" at the end of a line or of the text. */
	String word() {
		return kind() >= EOL ? "" : tok().toString().toUpperCase();
	}

	boolean is(String op) {
		return kind() == OP && tok().toString().equals(op);
	}

	Token next() {
		return toks.get(p++);
	}

	void expect(String op) throws ParseException {
		if (!is(op))
			throw error("'" + op + "' expected");
		++p;
	}

	String ident() throws ParseException {
		if (kind() != ID)
			throw error("Name expected");
		return next().toString();
	}

	void skipEol() {
		while (kind() == EOL)
			++p;
	}

	ParseException error(String msg) {
		return new ParseException(msg, tok());
	}

	/** A signed number, as in index ranges and graph points. */
	double number() throws ParseException {
		// Only a literal number with an optional sign is accepted, not an expression.
		boolean neg = is("-");
		if (neg || is("+"))
			++p;
		if (kind() != NUM)
			throw error("Number expected");
		double x = Double.parseDouble(next().toString());
		return neg ? -x : x;
	}

	/**
	 * Lowest precedence comes first. Padding with spaces lets the test in expr match whole
	 * operators, so "<" does not match "<=".
	 */
	static final String[] LEVELS = { "|| ", "&& ", "< <= > >= == != <> ", "+ - ", "* / " };

	/**
	 * Parses binary operators of the given level and above. ctx is the array statement whose
	 * elements are being defined, or null.
	 */
	E expr(int level, KModel.Sym ctx) throws ParseException {
		if (level == LEVELS.length)
			return unary(ctx);
		E a = expr(level + 1, ctx);
		// The loop makes each level left-associative: a-b-c is (a-b)-c.
		while (kind() == OP && (" " + LEVELS[level]).contains(" " + tok() + " ")) {
			String op = next().toString();
			E x = a, y = expr(level + 1, ctx);
			switch (op) {
			case "||": a = () -> x.f() != 0 || y.f() != 0 ? 1 : 0; break;
			case "&&": a = () -> x.f() != 0 && y.f() != 0 ? 1 : 0; break;
			case "<": a = () -> x.f() < y.f() ? 1 : 0; break;
			case "<=": a = () -> x.f() <= y.f() ? 1 : 0; break;
			case ">": a = () -> x.f() > y.f() ? 1 : 0; break;
			case ">=": a = () -> x.f() >= y.f() ? 1 : 0; break;
			case "==": a = () -> x.f() == y.f() ? 1 : 0; break;
			case "+": a = () -> x.f() + y.f(); break;
			case "-": a = () -> x.f() - y.f(); break;
			case "*": a = () -> x.f() * y.f(); break;
			// Division by zero sets bit 4 and still returns the division's result (an infinity or
			// NaN); the divisor is evaluated first.
			case "/": a = () -> {
					double d = y.f();
					if (d == 0)
						fpe |= 4;
					return x.f() / d;
				};
				break;
			// The default case covers both "!=" and "<>".
			default: a = () -> x.f() != y.f() ? 1 : 0;
			}
		}
		return a;
	}

	private E unary(KModel.Sym ctx) throws ParseException {
		if (is("-") || is("+") || is("!")) {
			String op = next().toString();
			E x = unary(ctx);
			return op.equals("-") ? () -> -x.f() : op.equals("!") ? () -> x.f() == 0 ? 1 : 0 : x;
		}
		E a = primary(ctx);
		// The right operand is parsed by unary, so ^ is right-associative and binds tighter than a
		// sign: -2^2 = -4 and 2^3^2 = 512.
		if (is("^")) {
			++p;
			E b = unary(ctx);
			return () -> Math.pow(a.f(), b.f());
		}
		return a;
	}

	private E primary(KModel.Sym ctx) throws ParseException {
		Token t = tok();
		if (kind() == NUM) {
			double x = Double.parseDouble(next().toString());
			return () -> x;
		}
		if (is("(")) {
			++p;
			E e = expr(0, ctx);
			expect(")");
			return e;
		}
		if (kind() == DS) {
			++p;
			expect("(");
			E x = expr(0, ctx), y = null;
			if (is(",")) {
				++p;
				y = expr(0, ctx);
			}
			expect(")");
			// Datasets are allowed only while a model is compiling.
			if (model == null || model.collect == null)
				throw new ParseException("Datasets need a model", t);
			return model.dataset(t, x, y);
		}
		if (kind() != ID)
			throw error(kind() == END || kind() == EOL ? "Unexpected end of expression" : "Unexpected " + t);
		String name = next().toString().toUpperCase();
		if (is("("))
			return name.equals("GRAPH") ? graph(ctx) : function(t, name, ctx);
		List<E> idx = new ArrayList<E>();
		if (is("[")) {
			do {
				++p;
				idx.add(expr(0, ctx));
			} while (is(","));
			expect("]");
		}
		// During compilation any name creates a symbol, and build checks it later; otherwise the
		// name must already exist.
		if (model == null || model.collect == null && model.findsym(name) < 0)
			throw new ParseException("Unknown symbol", t);
		return model.ref(t, idx.toArray(new E[0]), ctx);
	}

	/** graph(x) (x1,y1)(x2,y2)...: a table interpolated linearly and held level outside it. */
	private E graph(KModel.Sym ctx) throws ParseException {
		expect("(");
		E x = expr(0, ctx);
		expect(")");
		List<double[]> pts = new ArrayList<double[]>();
		while (is("(")) {
			++p;
			double a = number();
			expect(",");
			pts.add(new double[] { a, number() });
			expect(")");
		}
		if (pts.isEmpty())
			throw error("Graph points expected");
		// Sorting by x lets frac search the table; points with equal x are all kept.
		pts.sort((u, v) -> Double.compare(u[0], v[0]));
		double[] xs = new double[pts.size()], ys = new double[pts.size()];
		for (int i = 0; i < xs.length; ++i) {
			xs[i] = pts.get(i)[0];
			ys[i] = pts.get(i)[1];
		}
		return () -> interpolate(xs, ys, x.f());
	}

	/** The position of x in the ascending xs as a fractional index, held within 0..n-1. */
	static double frac(double[] xs, double x) {
		int n = xs.length;
		if (n == 0 || Double.isNaN(x))
			return Double.NaN;
		if (x <= xs[0])
			return 0;
		if (x >= xs[n - 1])
			return n - 1;
		// For xs {0, 10, 20} and x = 15, the search returns -3, so k = 1 and the result is 1.5.
		int k = Arrays.binarySearch(xs, x);
		if (k >= 0)
			return k;
		k = -k - 2;
		return k + (x - xs[k]) / (xs[k + 1] - xs[k]);
	}

	static double interpolate(double[] xs, double[] ys, double x) {
		double f = frac(xs, x);
		if (Double.isNaN(f) || ys.length < xs.length)
			return Double.NaN;
		// With ys {0, 100, 50} and f = 1.5 the result is 100 + 0.5*(50 - 100) = 75.
		int k = (int) f, k1 = Math.min(k + 1, xs.length - 1);
		return ys[k] + (f - k) * (ys[k1] - ys[k]);
	}

	private E function(Token t, String name, KModel.Sym ctx) throws ParseException {
		List<E> a = new ArrayList<E>();
		++p;
		if (!is(")")) {
			a.add(expr(0, ctx));
			while (is(",")) {
				++p;
				a.add(expr(0, ctx));
			}
		}
		expect(")");
		DoubleUnaryOperator f1 = f1(name);
		DoubleBinaryOperator f2 = f2(name);
		if (f1 == null && f2 == null)
			throw new ParseException("Unknown function", t);
		// A name is in only one of f1 and f2, so a unary function needs one argument and a binary
		// one needs two.
		if (a.size() != (f1 != null ? 1 : 2))
			throw new ParseException("Wrong number of arguments", t);
		E x = a.get(0);
		if (f1 != null)
			return () -> f1.applyAsDouble(x.f());
		E y = a.get(1);
		return () -> f2.applyAsDouble(x.f(), y.f());
	}

	private static DoubleUnaryOperator f1(String name) {
		switch (name) {
		case "ABS": return Math::abs;
		case "SQRT": return Math::sqrt;
		case "EXP": return Math::exp;
		case "LN":
		case "LOG": return Math::log;
		case "LOG10": return Math::log10;
		case "SIN": return Math::sin;
		case "COS": return Math::cos;
		case "TAN": return Math::tan;
		case "ASIN": return Math::asin;
		case "ACOS": return Math::acos;
		case "ATAN": return Math::atan;
		case "SINH": return Math::sinh;
		case "COSH": return Math::cosh;
		case "TANH": return Math::tanh;
		case "FLOOR":
		case "INT": return Math::floor;
		case "CEIL": return Math::ceil;
		// rint rounds halves to even: ROUND(2.5) = 2.
		case "ROUND": return Math::rint;
		case "SIGN": return Math::signum;
		default: return null;
		}
	}

	private static DoubleBinaryOperator f2(String name) {
		switch (name) {
		case "MIN": return Math::min;
		case "MAX": return Math::max;
		case "ATAN2": return Math::atan2;
		case "POW": return Math::pow;
		// Floor-based, so the result takes the sign of y: MOD(-1, 3) = 2.
		case "MOD": return (x, y) -> x - y * Math.floor(x / y);
		default: return null;
		}
	}
}
