/*
 * Stand-in for JavaView's model-viewer applet, which no registry serves. The 3-D viewer is not
 * rebuilt: init does nothing.
 */
package vgp.tutor.model;

public class PaModel {
	public void init() {
	}
}
