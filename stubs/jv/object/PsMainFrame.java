/*
 * Stand-in for JavaView's main frame, which no registry serves. The 3-D viewer is not rebuilt:
 * this is a plain empty frame that the program can size and show.
 */
package jv.object;

import java.awt.Frame;

public class PsMainFrame extends Frame {
	private static final long serialVersionUID = 1L;

	public PsMainFrame(Object applet, String[] args) {
		super("JavaView");
	}
}
