/*
 * Edits the original behind an icon, so opening an alias edits what it stands for. The fields
 * start from its name and expression. OK writes both back through the flowchart's getUniqueName,
 * marks the flowchart changed and repairs it. The graph button only rewrites the expression field
 * from a curve dialog, so nothing reaches the icon until OK.
 */
package ixvaNor;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import elvimex.ElviMex;
import elvimex.cn;

/**
 * The info of an icon: its name and its expression (a reservoir's initial value, a flow's rate, a
 * formula's value). A formula can take a graph for its expression. It shows itself at once.
 */
public class IconDialogFrame extends JDialog implements ActionListener {
	private PageEntry pe;
	JTextField nameField = new JTextField(20);
	JTextField formulaField = new JTextField(30);
	JButton okButton = new JButton(cn.okStr);
	private JButton cancelButton = new JButton(cn.cancelStr);
	private JButton graphButton = new JButton(cn.graphStr + cn.threeDotsStr);

	public IconDialogFrame(PageEntry entry) {
		super(ElviMex.app, entry.getOriginal().kind() + " " + entry.getName());
		// From here on the original is used, not the entry passed in, so every alias shows the
		// same name and expression.
		pe = entry.getOriginal();
		nameField.setText(pe.getName());
		formulaField.setText(pe.getFormula());
		JPanel fields = new JPanel(new GridLayout(2, 2));
		fields.add(new JLabel(cn.nameStr));
		fields.add(nameField);
		fields.add(new JLabel(pe instanceof ReservoirInfo ? "INIT" : "="));
		fields.add(formulaField);
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		// Only icons whose class is exactly PageEntry, plain formulas and not subclasses such as
		// reservoirs, get the graph button.
		if (pe.getClass() == PageEntry.class)
			buttons.add(graphButton);
		buttons.add(cancelButton);
		buttons.add(okButton);
		// The graph button gets its listener even when it is not shown; it then never fires.
		for (JButton b : new JButton[] { graphButton, cancelButton, okButton })
			b.addActionListener(this);
		getContentPane().add(fields, BorderLayout.CENTER);
		getContentPane().add(buttons, BorderLayout.SOUTH);
		pack();
		WindowUtils.positionDialog(this);
		setVisible(true);
	}

	public void actionPerformed(ActionEvent ae) {
		try {
			if (ae.getSource() == graphButton)
				editGraph();
			else if (ae.getSource() == okButton) {
				Flowchart fc = pe.getFlowchart();
				pe.setName(fc.getUniqueName(nameField.getText().trim(), pe));
				pe.setFormula(formulaField.getText().trim());
				fc.setModify(true);
				fc.repairAll();
				dispose();
			} else
				dispose();
		} catch (Exception ex) {
			ElviMex.app.debug.report(ex);
		}
	}

	/** A graph of the input, "graph(input) (x,y)...", edited as a curve. */
	private void editGraph() throws Exception {
		String f = formulaField.getText().trim();
		String input = "time", data = null;
		// "graph(time) (0,1)(5,2)" gives input "time" and data "(0,1)(5,2)". Text without that
		// prefix leaves input "time" and data null.
		if (f.toLowerCase().startsWith("graph(") && f.indexOf(')') > 0) {
			input = f.substring(6, f.indexOf(')'));
			data = f.substring(f.indexOf(')') + 1).trim();
		}
		// Blank data after the parenthesis is passed as null, the same as when there is no graph.
		UIGraphInputDialog gid = new UIGraphInputDialog(pe.parent.getModelPanel(), data == null || data.length() == 0 ? null : data,
				nameField.getText(), input);
		// The variable is the icon itself, so its name can't be changed here.
		gid.enableEditVarName(false);
		gid.setVisible(true);
		// The field is rewritten only on the curve dialog's OK, as graph(input) followed by the
		// points.
		if (gid.ok)
			formulaField.setText("graph(" + gid.getFormula() + ")" + gid.getGraphDataStr());
	}
}
