/*
 * A modal dialog with one checkbox per icon kind, checked when that kind is not in the model's
 * hidden list. OK rebuilds the hidden list from the unchecked boxes and redraws the panel. Both
 * buttons close the dialog.
 */
package ixvaNor;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JPanel;

import elvimex.ElviMex;
import elvimex.cn;

/**
 * Icon Visibility: which kinds of icon the model window shows.
 */
public class UIVisDialog extends JDialog implements ActionListener {
	static final String[] kinds = { cn.reservoirStr, cn.flowStr, cn.formulaStr, cn.arcStr, cn.submodelStr, cn.textStr };
	private ModelPanel mp;
	JCheckBox[] boxes = new JCheckBox[kinds.length];
	JButton okButton = new JButton(cn.okStr);
	private JButton cancelButton = new JButton(cn.cancelStr);

	public UIVisDialog(ModelPanel mp) {
		super(mp.getFrame(), cn.iconVisibilityStr, true);
		this.mp = mp;
		JPanel boxPanel = new JPanel(new GridLayout(0, 1));
		for (int i = 0; i < kinds.length; i++) {
			boxes[i] = new JCheckBox(kinds[i], !mp.getModelInfo().hidden.contains(kinds[i]));
			boxPanel.add(boxes[i]);
		}
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttons.add(cancelButton);
		buttons.add(okButton);
		cancelButton.addActionListener(this);
		okButton.addActionListener(this);
		getContentPane().add(boxPanel, BorderLayout.CENTER);
		getContentPane().add(buttons, BorderLayout.SOUTH);
		pack();
		WindowUtils.positionDialog(this);
	}

	public void actionPerformed(ActionEvent ae) {
		if (ae.getSource() == okButton) {
			ModelInfo mi = mp.getModelInfo();
			// Clearing first means hidden ends up holding exactly the unchecked kinds from this
			// list, so any other entry it held is dropped.
			mi.hidden.clear();
			for (int i = 0; i < kinds.length; i++)
				if (!boxes[i].isSelected())
					mi.hidden.addElement(kinds[i]);
			try {
				mp.getFlowchart().setModify(false);
				mp.redraw();
			} catch (Exception ex) {
				ElviMex.app.debug.report(ex);
			}
		}
		// This runs for either button, so Cancel closes the dialog without touching hidden.
		dispose();
	}
}
