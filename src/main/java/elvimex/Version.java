/*
 * Holds the application's version and release strings as public constants.
 */
package elvimex;

public class Version {

  public static final String elviMexVersion = "9.2.2";

  public static final String releaseDate = "07152020";
}
