package elvimex;

import java.util.Vector;

import javax.swing.JDialog;

/**
 *SeriesView is a superclass for objects that get user input for the 
 *various kinds of multiple run options.
 */
public class SeriesView {
	
//__Instance Variables_______________________

	Document doc;
	Series ser;
	Vector params = new Vector();
	boolean none;
	JDialog dialog;

//____Constructor______________________________

	public SeriesView(Document doc, JDialog dialog, boolean none) {
		this.doc = doc;
		this.dialog = dialog;
		this.none = none;
	}

	/**
	 * Defaults for subclasses: initialize does nothing, validate accepts anything, get_parm
	 * returns null.
	 */
	public void initialize(parm_info parm) {
	}

	public boolean validate(Series ser, boolean on) {
		return true;

	}

	public parm_info get_parm() {
		return null;
	}
}
