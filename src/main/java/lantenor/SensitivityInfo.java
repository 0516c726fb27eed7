/*
 * Holds a public untyped Vector, parm, created empty for each instance.
 */
package lantenor;

import java.util.Vector;

public class SensitivityInfo {
	public Vector parm = new Vector();
}
