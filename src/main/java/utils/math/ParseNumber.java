package utils.math;

import java.text.NumberFormat;
import java.text.ParsePosition;

/**
 * Reads numbers as typed or as shown in tables, in Java form ("1.5E-3") or in the default
 * locale's form ("1,5E-3" where ',' is the decimal separator).
 */
public class ParseNumber {
	public static Double parseDoubleValue(String s) throws NumberFormatException {
		String t = s.trim();
		try {
			return Double.valueOf(t);
		} catch (NumberFormatException nfe) {
			ParsePosition pos = new ParsePosition(0);
			Number n = NumberFormat.getInstance().parse(t, pos);
			if (n == null || pos.getIndex() != t.length())
				throw nfe;
			return n.doubleValue();
		}
	}
}
