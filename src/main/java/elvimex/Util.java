package elvimex;

import java.awt.Color;

/**
* Miscellaneous utility methods.
*
*/
public class Util {

    /**
     * Convert a String #RRGGBB to a color. If the string cannot be
     * parsed, the default color is returned.
     */
    public static Color parseColor(String str, Color defaultColor) {
      Color color = defaultColor;
      if (str!=null && str.startsWith("#"))
        try {
          // "#FF8000" gives 0xFF8000 and so (255,128,0). Only the low 24 bits are used. Text that
          // is not hex, or too big for an int, returns the default.
          int h = Integer.parseInt(str.substring(1), 16);
          color = new Color((h >>> 16) & 0xff, (h >>> 8) & 0xff, h & 0xff);
        }
        catch (NumberFormatException e) {
          // Invalid color received.  Return the default.
          return color;
        }
      return color;
    }


    public static String colorToString(Color color) {
      String str = "#";
      color.getRed();
      color.getGreen();
      color.getBlue();
      str += Fmt.fmt(color.getRed(), 2, 5);
      str += Fmt.fmt(color.getGreen(), 2, 5);
      str += Fmt.fmt(color.getBlue(), 2, 5);
      return str;
    }


    /**
     * Insert a space before each capital letter that does not follow
     * a space, e.g. WindowSize becomes " Window Size".
     */
    public static String convertToDisplay(String s) {
      String ret = new String("");
      char prev = 0;
      for (int i=0; i<s.length(); i++) {
        char ch = s.charAt(i);
        if (Character.isUpperCase(ch) && !Character.isSpaceChar(prev))
          ret += " ";
        ret = ret + ch;
        prev = ch;
      }
      return ret;

    }


}
