/*
 * Builds a modal dialog from the model's displayed user variables: each is offered as an x choice
 * after TIME, and in the list of plotted variables, which also takes every dataset that is not 2D.
 * Current choices are preselected by matching item labels against the view's variable names. OK
 * replaces the view's x and y variables with the selection, rebuilds the graph, refreshes the
 * frame's caption and marks the view dirty; Cancel changes nothing.
 */
package graph;

import WellaVan.Model;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import elvimex.DatasetManager;
import elvimex.ElviMex;
import elvimex.VItem;

import lantenor.DatID;
import lantenor.SymID;
import lantenor.XVarID;
import lantenor.YVarID;

import utils.EnDisListModel;

/**
 * Chooses the x variable of a graph and the variables plotted against it, from the variables of
 * the compiled model.
 */
public class ChooseVariablesDialog extends JDialog {
	private EnDisListModel varsModel = new EnDisListModel();

	public ChooseVariablesDialog(COutputView cv) {
		super(ElviMex.app, "Choose Variables", true);
		Model model = cv.frame.getDoc().getModel();
		Vector<Object> xs = new Vector<Object>();
		xs.add(new VItem(new SymID(model, model.findsym("TIME"))));
		for (int i = 0; i < model.countsym(); i++) {
			if (model.isusersym(i) && model.isvar(i) && model.isdisplay(i)) {
				varsModel.addElement(new VItem(new SymID(model, i)));
				xs.add(new VItem(new SymID(model, i)));
			}
		}
		DatasetManager dsm = cv.frame.getDoc().get_dsm();
		for (String name : dsm.getDatasetNames())
			if (!dsm.is2D(name))
				varsModel.addElement(new VItem(new DatID(dsm, name)));
		JList list = new JList(varsModel);
		JComboBox xbox = new JComboBox(xs);
		// If no label matches, the combo box keeps its first item, TIME; if several match, the
		// last of them ends up selected.
		for (int i = 0; i < xs.size(); i++)
			if (((VItem) xs.get(i)).get_label().equals(cv.get_xvar().get_name()))
				xbox.setSelectedIndex(i);
		Vector<YVarID> yvars = cv.get_yvars();
		// Only variables the view currently shows are preselected; a hidden y variable starts
		// unselected.
		for (int i = 0; i < varsModel.size(); i++)
			for (YVarID y : yvars)
				if (y.get_show() && y.get_name().equals(((VItem) varsModel.get(i)).get_label()))
					list.addSelectionInterval(i, i);

		JButton ok = new JButton("OK"), cancel = new JButton("Cancel");
		ok.addActionListener(e -> {
			Vector<YVarID> yv = new Vector<YVarID>();
			// The selected values come back in list order, not in the order they were clicked, and
			// that order becomes the order of the new y variables.
			for (Object o : list.getSelectedValuesList())
				yv.add(new YVarID(((VItem) o).xvar));
			cv.set_xvar(new XVarID(((VItem) xbox.getSelectedItem()).xvar));
			cv.set_yvars(yv);
			cv.invalidate(COutputView.u_rebuild);
			cv.frame.update_caption();
			cv.setDirty(true);
			dispose();
		});
		cancel.addActionListener(e -> dispose());
		JPanel top = new JPanel(new FlowLayout(FlowLayout.LEFT)), buttons = new JPanel();
		top.add(xbox);
		buttons.add(ok);
		buttons.add(cancel);
		getContentPane().add(top, BorderLayout.NORTH);
		getContentPane().add(new JScrollPane(list), BorderLayout.CENTER);
		getContentPane().add(buttons, BorderLayout.SOUTH);
		setSize(300, 400);
	}

	public EnDisListModel getVarsModel() {
		return varsModel;
	}
}
