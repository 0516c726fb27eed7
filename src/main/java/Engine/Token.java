package Engine;

/**
 * Refers to a slice of text by offset and length. pos and pos + len must lie within text, or
 * toString throws StringIndexOutOfBoundsException.
 */
public class Token {
	private String text;
	private int pos;
	private int len;

	public Token(String text, int pos, int len) {
		this.text = text;
		this.pos = pos;
		this.len = len;
	}

	public String getText() {
		return text;
	}

	public int getPos() {
		return pos;
	}

	public int getLen() {
		return len;
	}

	/**
	 * toString()
	 *
	 * @return a substring from of input string text at the offset position with a length of len characters
	 */
	public String toString() {
		return text.substring(pos, pos + len);
	}
}
