package ixvaNor;

import java.io.DataInputStream;
import java.io.InputStream;

/**
 * The stream a flowchart is read from when it comes as binary model data.
 */
public class ModelInputStream extends DataInputStream {
	public ModelInputStream(InputStream in) {
		super(in);
	}
}
