/*
 * Formats a double with a given number of significant digits. fmtdec delegates to Fmt.fmt with 2
 * as the second argument. fmtdecNew builds the text itself: it uses exponent notation when the
 * base-10 exponent is at most -4 or at least nsig, and plain notation otherwise.
 */
package lantenor;

import java.util.Locale;

import elvimex.Fmt;

public class WindowUtils {
	public WindowUtils () { }

	public static String fmtdec(double x, int nsig) {
		return Fmt.fmt(x,2,nsig);
	}

	public static String fmtdecNew (double x, int nsig) {
		boolean ppad = false;
		final int MAXSIG = 20;
		char buf[] = new char[MAXSIG+8];
		int n;
		String dig;
		byte digb[];
		if (nsig < 1 || nsig > MAXSIG)
			nsig = MAXSIG;
		// digits before the point, from the exponent of the same rounding that gives the digits
		String e = String.format(Locale.ROOT, "%." + (nsig - 1) + "e", Math.abs(x));
		// dec is the exponent plus one; 123.4 with nsig 3 formats as 1.23e+02, giving dec 3.
		int dec = Integer.parseInt(e.substring(e.indexOf('e') + 1)) + 1;
		int sgn = 0;
		int k;
		if (x < 0)
			sgn = -1;
		dig = Fmt.fmt(x,nsig);
		digb = dig.getBytes();
		int ndig = digb.length;
		// strip trailing zeros
		while (ndig > 1 && digb[ndig-1] == '0') {
			// The ndig>1 bound keeps one digit, so zero still prints.
			digb[--ndig] = 0;
		}
		n = 0;
		if (sgn != 0) {
			buf[n++] = '-';
		} else if (ppad) {
			buf[n++] = ' ';
		}
		int idx = 0;
		// For 12345 with nsig 3, dec is 5 > 3, and the printed exponent is dec-1 = 4. A '+' is
		// added only for positive dec; negative exponents carry their own minus.
		if (dec <= -3 || dec > nsig) {
			char ch = (char)digb[idx++];
			buf[n++] = ch;
			if (idx < ndig) {
				buf[n++] = '.';
				do {
					ch = (char)digb[idx++];
					buf[n++] = ch;
				} while (idx < ndig);
			}
			buf[n++] = 'e';
			if (dec > 0)
				buf[n++] = '+';
			String str = ""+(dec-1);
			for (k = 0; k < str.length(); k++) {
				char ch1 = str.charAt(k);
				buf[n++] = ch1;
			}
		} else {
			// A leading '0' digit forces dec to 1, so zero prints as 0.
			if (digb[0] == '0')
				dec = 1;
			// Digits "12" with dec 4 print as 1200.
			if (dec >= ndig) {
				k = 0;
				do {
					char ch = (char)digb[k++];
					buf[n++] = ch;
				} while (k < ndig);
				while (dec > ndig) {
					buf[n++] = '0';
					dec--;
				}
			} else {
				k = 0;
				// Digits "1234" with dec 2 give 12.34. With dec -1 and digit "5", one zero follows
				// "0.", giving 0.05.
				if (dec > 0) {
					do {
						char ch = (char)digb[k++];
						buf[n++] = ch;
					} while (--dec > 0);
					buf[n++] = '.';
				} else {
					buf[n++] = '0';
					buf[n++] = '.';
					while (dec < 0) {
						buf[n++] = '0';
						dec++;
					}
				}
				do {
					char ch = (char)digb[k++];
					buf[n++] = ch;
				} while (k < ndig);
			}
			// Falls outside the n characters returned.
			buf[n] = 0;
		}
		return new String(buf, 0, n);
	}
}
