/*
 * Declares an empty class with no fields or methods.
 */
package elvimex;

public class CloneEquations {}
