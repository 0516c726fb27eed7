/*
 * Keeps the set being edited untouched until OK. The constructor makes a copy for the panel to
 * edit. OK builds a second fresh copy with the name and note taken from the panel's fields, hands
 * it to the sets panel, and marks the document unsaved. Either button closes the panel and
 * disposes the dialog.
 */
package elvimex;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.JButton;

/**
 * Edits a parameter set, new or existing, in a ParameterPanelForSets. The panel works on a copy,
 * paramSet; OK puts it into the sets panel (replacing the set that was edited), Cancel drops it.
 */
public class ParamSetDialog extends ButtonDialog implements ActionListener {
	public ParamSet paramSet;
	private ParamSet orig;
	private boolean editing;
	private Document doc;
	private ParameterSetsPanel setsPanel;
	private ParameterPanelForSets panel;
	private JButton okButton = new JButton(cn.okStr);
	private JButton cancelButton = new JButton(cn.cancelStr);

	public ParamSetDialog(Document doc, ParameterSetsPanel setsPanel, ParamSet ps, boolean editing) throws Exception {
		super(ElviMex.app, cn.parameterSetsStr);
		this.doc = doc;
		this.setsPanel = setsPanel;
		this.orig = ps;
		this.editing = editing;
		// copyParams makes new parm_info objects, so changing a value in the copy cannot reach
		// orig.
		paramSet = new ParamSet(doc, ps.getName(), ps.getNote(), copyParams(ps), ps.getImethod());
		panel = new ParameterPanelForSets(this);
		panel.setDoc(doc);
		getContentPane().add(panel, BorderLayout.CENTER);
		okButton.addActionListener(this);
		cancelButton.addActionListener(this);
		addButton(okButton);
		addButton(cancelButton);
		setSize(300, 480);
	}

	private static Vector<parm_info> copyParams(ParamSet ps) {
		Vector<parm_info> params = new Vector<parm_info>();
		for (int i = 0; i < ps.getParamsSize(); i++)
			params.addElement(new parm_info(ps.getParamAt(i).symidx, ps.getParamAt(i).dfl));
		return params;
	}

	public void actionPerformed(ActionEvent ae) {
		try {
			if (ae.getSource() == okButton) {
				String name = panel.nameField.getText().trim();
				// A blank or all-space name field keeps the copy's current name.
				ParamSet ps = new ParamSet(doc, name.length() > 0 ? name : paramSet.getName(),
						panel.noteTextArea.getText(), copyParams(paramSet), paramSet.getImethod());
				// editing decides whether the new set replaces orig or is added alongside it.
				if (editing)
					setsPanel.replaceParamSet(orig, ps);
				else
					setsPanel.addParamSet(ps);
				doc.setDirty(true);
			}
			panel.closeIt();
			dispose();
		} catch (Exception ex) {
			// On an error the report is made and dispose is skipped, so the dialog stays open.
			ElviMex.app.debug.report(ex);
		}
	}
}
