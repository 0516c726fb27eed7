/*
 * Declares an empty public class named matrix.
 */
package lantenor;

public class matrix {
}
