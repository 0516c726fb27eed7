/*
 * Non-modal dialog holding two tabs, AxisScales and AxisLabels, both built on the same view. OK
 * applies both panels. Only when both accept does it hide itself, invalidate the view for
 * recalculation, update the frame's zoom-out state and mark the document modified. Cancel just
 * hides the dialog.
 */
package lantenor;

import graph.COutputView;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import elvimex.ButtonDialog;
import elvimex.cn;

public class axis_settings_dlg extends ButtonDialog implements ActionListener, OkCancelDialog {
	
	
	Plot plot;
	AxisLabels labelsPanel;
	AxisScales scalesPanel;
	
	JTabbedPane jTabbedPane1 = new JTabbedPane();
	JPanel buttonPanel = new JPanel();
	JButton okButton = new JButton();
	JButton cancelButton = new JButton();
	COutputView view;
	
	public axis_settings_dlg(int cpage, COutputView view) {
		super(null,cn.axisSettingsStr);
		setModal(false);
		this.view = view;
		
		// The panels must exist before jbInit, which adds them to the tabs.
		scalesPanel = new AxisScales(view,this);
		labelsPanel = new AxisLabels(view,this);
		jbInit();
	}
	
	private void jbInit() {
		setTitle(cn.axisSettingsStr);
		okButton.setText(cn.okStr);
		okButton.addActionListener(this);
		cancelButton.setText(cn.cancelStr);
		cancelButton.addActionListener(this);
		addButton(okButton);
		addButton(cancelButton);
		jTabbedPane1.add(scalesPanel,"scales");
		jTabbedPane1.add(labelsPanel,"labels");
		jTabbedPane1.addChangeListener(	new ChangeListener() {
			public void stateChanged(ChangeEvent e) {
				// Deferred until after the tab change completes; moving to the labels tab tells
				// the scales panel it has lost focus.
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						Component comp = jTabbedPane1.getSelectedComponent();
						if(comp instanceof AxisLabels){
							scalesPanel.OnKillActive();
						}
					}
				});
			}
		});
		this.getContentPane().add(jTabbedPane1, BorderLayout.CENTER);
		this.setSize(440, 280);
	}
	
	public void OnOK() {
		
		// Short-circuit: if the labels panel rejects its input, the scales panel's OnOK is not
		// called and the dialog stays open.
		if(labelsPanel.OnOK() && scalesPanel.OnOK()) {
			setVisible(false);
			view.invalidate(COutputView.u_recalc);
			view.frame.update_zoomout();
			view.getDoc().SetModifiedFlag();
		}
	}
	
	public void OnCancel () {
		setVisible(false);
	}
	
	public void actionPerformed(ActionEvent ae) {
		// Routes button clicks to OnOK or OnCancel.
		if (ae.getSource().equals(okButton)) OnOK();
		else if (ae.getSource().equals(cancelButton)) OnCancel();
	}
}
