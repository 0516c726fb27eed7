package ixvaNor;

import java.io.OutputStream;
import java.io.PrintWriter;

/**
 * A PrintWriter that counts the lines written through it, so each icon knows which lines of the
 * equations are its own.
 */
public class LineCounterPrintWriter extends PrintWriter {
	private int lineCount = 0;

	public LineCounterPrintWriter(OutputStream out, boolean autoFlush) {
		super(out, autoFlush);
	}

	public void write(int c) {
		if (c == '\n')
			lineCount++;
		super.write(c);
	}

	public void write(String s, int off, int len) {
		for (int i = off; i < off + len; i++)
			if (s.charAt(i) == '\n')
				lineCount++;
		super.write(s, off, len);
	}

	public void write(char[] buf, int off, int len) {
		for (int i = off; i < off + len; i++)
			if (buf[i] == '\n')
				lineCount++;
		super.write(buf, off, len);
	}

	/** println ends its line on the stream below, past the writes above. */
	public void println() {
		lineCount++;
		super.println();
	}

	public int getLineCount() {
		return lineCount;
	}
}
