/*
 * Declares an empty package-private class with no fields or methods.
 */
package ixvaNor;

 class UIGraphInputDialog$0 {
}
