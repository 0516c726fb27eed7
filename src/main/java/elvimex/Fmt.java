package elvimex;

import java.math.BigDecimal;
import java.math.MathContext;
import java.util.Locale;

/**
 * Number formatting for labels and fields.
 */
public class Fmt {

  /**
   * The first nsig significant digits of |x|, rounded, with no sign, point or exponent. For
   * example 3.14159 with 3 gives "314".
   */
  public static String fmt(double x, int nsig) {
    String s = String.format(Locale.ROOT, "%." + (nsig - 1) + "e", Math.abs(x));
    return s.substring(0, s.indexOf('e')).replace(".", "");
  }

  /**
   * Formats x with at most n significant digits (mode 2), trailing zeros dropped. Numbers whose
   * point would lie more than n digits to the right, or three or more places left of the first
   * digit, are written with an exponent: 0.5 gives "0.5", 1234567 with 6 gives "1.23457e+6".
   */
  public static String fmt(double x, int mode, int n) {
    if (x == 0 || Double.isNaN(x) || Double.isInfinite(x))
      return x == 0 ? "0" : Double.toString(x);
    BigDecimal b = new BigDecimal(x).round(new MathContext(n)).stripTrailingZeros();
    // digits before the decimal point
    int dec = b.precision() - b.scale();
    if (dec <= -3 || dec > n) {
      String d = b.unscaledValue().abs().toString();
      String m = d.length() > 1 ? d.charAt(0) + "." + d.substring(1) : d;
      return (x < 0 ? "-" : "") + m + "e" + (dec > 0 ? "+" : "") + (dec - 1);
    }
    return b.toPlainString();
  }
}
