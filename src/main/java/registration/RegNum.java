package registration;

/**
 * Registration numbers that expire carry their expiry month in the product string they are made
 * from.
 */
public class RegNum {
  /**
   * How many years ahead of the current one an expiry date may lie.
   */
  public static int max_years = 5;

  /**
   * The suffix for an expiry in the given month and year, e.g. month 3 of 2021 gives "-2021-03".
   */
  public static String formatExpiry(int month, int year) {
    return String.format("-%04d-%02d", year, month);
  }
}
