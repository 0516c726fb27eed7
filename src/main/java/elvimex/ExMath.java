package elvimex;

/**
 Math exception carrying error flags
*/

public class ExMath extends Exception {
  private int eflags;

  /**
   * Stores the flag word as given; get_message always returns null.
   */
  public ExMath(int e) {
    eflags=e;
  }


  public String get_message() {
    return null;
  }

}
