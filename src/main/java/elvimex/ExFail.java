package elvimex;

/**
 * A model evaluation that failed.
 */
public class ExFail extends Exception {
}
