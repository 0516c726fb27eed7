/*
 * Declares an empty package-private class with no members.
 */
package elvimex;

 class RunSimplex$0
{
}
