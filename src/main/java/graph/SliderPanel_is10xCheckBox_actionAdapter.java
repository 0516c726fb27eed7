/*
 * Holds the SliderPanel it was built for and passes each checkbox event to it unchanged.
 */
package graph;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Forwards 10x checkbox clicks to SliderPanel.is10xCheckBox_actionPerformed.
 */
class SliderPanel_is10xCheckBox_actionAdapter implements ActionListener {
	private SliderPanel adaptee;
	SliderPanel_is10xCheckBox_actionAdapter(SliderPanel adaptee) {
		this.adaptee = adaptee;
	}
	public void actionPerformed(ActionEvent e) {
		adaptee.is10xCheckBox_actionPerformed(e);
	}
}
