/*
 * Declares ResultMap, whose clear method does nothing.
 */
package lantenor;

public class ResultMap{
	public void clear(){
	}
};
