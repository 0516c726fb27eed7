package elvimex;

/**
 * Switches for the optional parts of the program. "full" is set by the registration alone.
 */
public class Features {
  public static boolean jython = true;
  public static boolean histograms = true;
  private static boolean full = false;

  public static boolean is_full() {
    return full;
  }

  public static void set_full(boolean on) {
    full = on;
  }
}
