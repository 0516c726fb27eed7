/*
 * Builds the Parameters menu and turns each choice into an action on the currently selected
 * document. actionPerformed compares the action command with the cn strings used as item labels
 * and calls the matching helper; each helper fetches the selected document itself and does nothing
 * when there is none. Each time the menu opens, menuSelected refreshes item text, checks and
 * enabled states from that document. Errors from commands and refreshes go to app.debug.report
 * rather than being thrown.
 */
package elvimex;

import MonteCarlo.MonteCarloDialog;

import graph.SliderDialog;

import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenu;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

import elvimex.services.OptimizeDialog;

/**
 * The Parameters menu, defined along with its Command Listener.
 */
public class ParametersMenu extends JMenu implements ActionListener, MenuListener {
	/**
	 * These items are fields because refreshMenu changes their text or enabled state; the other
	 * items are created inline.
	 */
	MyMenuItem slidersMenuItem;
	MyMenuItem defineSlidersMenuItem;
	MyMenuItem monteCarloMenuItem;
	MyMenuItem repeatBatchRunsMenuItem;

	private ElviMex app = ElviMex.app;
	private MyCheckBoxMenuItem parameterWindowItem;
	private JCheckBoxMenuItem parameterSetsWindowItem;


	/**
	 * Builds the menu items.
	 */
	public ParametersMenu() {
		super();
		setText(cn.parametersStr);
		// The shortcut is the platform menu key (Ctrl or Command) plus Shift plus P.
		parameterWindowItem = new MyCheckBoxMenuItem( cn.parametersStr, this, KeyEvent.VK_P, 
				Toolkit.getDefaultToolkit().getMenuShortcutKeyMask() | KeyEvent.SHIFT_DOWN_MASK );
		add( parameterWindowItem );
		parameterSetsWindowItem = new MyCheckBoxMenuItem( cn.parameterSetsStr, this );
		add( parameterSetsWindowItem );
		addSeparator();
		add( defineSlidersMenuItem = new MyMenuItem( cn.defineSlidersStr, this ) );
		add( slidersMenuItem = new MyMenuItem( cn.showSlidersStr, this ) );
		addSeparator();
		// Batch runs and Repeat batch runs share the M key, and Shift selects the repeat.
		add( new MyMenuItem( cn.batchRunsStr, this, KeyEvent.VK_M, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask() ) );
		add( repeatBatchRunsMenuItem = new MyMenuItem( cn.repeatBatchRunsStr, this, KeyEvent.VK_M, 
				Toolkit.getDefaultToolkit().getMenuShortcutKeyMask() | KeyEvent.SHIFT_DOWN_MASK ) );
		// The label ends in threeDotsStr, which is why actionPerformed matches this command with
		// startsWith.
		add( monteCarloMenuItem = new MyMenuItem( cn.monteCarlo + cn.threeDotsStr, this ) );
		addSeparator();
		add( new MyMenuItem( cn.curveFitStr + cn.threeDotsStr, this ) );
		add( new MyMenuItem( cn.curveFitMultiExperimentStr + cn.threeDotsStr, this ) );
		add( new MyMenuItem( cn.parameterPlotStr, this ) );

		addMenuListener(this);
	}


	public void actionPerformed( ActionEvent ae ) {
		String command = ae.getActionCommand();

		try {
			Document doc = app.getSelectedDoc();
			// With no selected document, every command is ignored.
			if (doc == null) return;
 
			if ( command.equals(cn.parametersStr) ) {
				// The document is recompiled, ignoring the result, before the parameter panel is
				// shown by its toolbar id.
				doc.recompile(false);
				app.toolbar.showOrHide(elvimex.ParameterPanel.id, true);

			} else if (command.equals(cn.parameterSetsStr)) {
				toggleParameterSets();

			} else if ( command.equals(cn.curveFitStr + cn.threeDotsStr) ) {
				doc.OnModelCurveFit();
				
			} else if ( command.equals(cn.curveFitMultiExperimentStr + cn.threeDotsStr) ) {
				doc.OnModelCurveFitMultiExperiment();
						
			} else if (command.equals(cn.parameterPlotStr)) {
				showParameterPlotDialog();

			} else if ( command.equals(cn.optimizeStr) ) {
				app.centerOnScreen( new OptimizeDialog( app ) );
				
			} else if (command.equals(cn.defineSlidersStr)) {
				doc.define_sliders(null);

			} else if (command.equals(cn.showSlidersStr)) {
				// refreshMenu switches slidersMenuItem's text between showSlidersStr and
				// hideSlidersStr, and these two commands call showSlidersPanel with opposite
				// flags.
				doc.showSlidersPanel(true);
			
			} else if (command.equals(cn.hideSlidersStr)) {
				doc.showSlidersPanel(false);

			} else if ( command.equals(cn.batchRunsStr) ) {
				batchRuns();

			} else if ( command.equals(cn.repeatBatchRunsStr) ) {
				repeatBatchRuns();

			} else if (command.startsWith(cn.monteCarlo)) {
				monteCarlo();

			} else if ( command.equals(cn.sensitivityStr) ) {
				showSensitivityDlg();

			}
		} catch (Exception ex) {
			// The command string goes with the report, so the menu choice that failed is known.
			app.debug.report(ex, command);
		}
		
    }

	
	/**
	 * If the monteCarlo object has already been created, we don't create a new one, we just
	 * use the old one.
	 * @throws Exception
	 */
	void monteCarlo() throws Exception {
		Document doc = app.getSelectedDoc();
		if (doc != null) {
			// The dialog is stored in doc.mcd, so each document keeps a single instance and later
			// choices reuse it.
			if (doc.mcd == null) {
				 doc.mcd = new MonteCarloDialog(ElviMex.app, doc);
			}
			ElviMex.app.centerOnScreen(doc.mcd);
			doc.mcd.setVisible(false);
		}
	}

	
	public void showSensitivityDlg() throws Exception {
	}

	
	public void defineSliders( String fieldName ) throws Exception {
		Document doc = app.getSelectedDoc();
		if (doc != null) {
			// Opens a SliderDialog on the selected document for the given field name.
			app.centerOnScreen( new SliderDialog( doc, fieldName ) );
		}
	}

	
	public void batchRuns() throws Exception {
		Document doc = app.getSelectedDoc();
		if (doc != null) {
			// The dialog opens only when recompile returns true.
			if (doc.recompile(false)) {
				BatchRunsDialog batchRunsDialog = new BatchRunsDialog( doc );
				app.centerOnScreen( batchRunsDialog );
			}
		}
	}

	
	public void repeatBatchRuns() throws Exception {
		Document doc = app.getSelectedDoc();
		if (doc != null) {
			if (doc.recompile(false)) {
				BatchRunsDialog batchRunsDialog = new BatchRunsDialog( doc );
				// Builds the dialog without showing it and calls handleOK directly.
				batchRunsDialog.handleOK();
			}
		}
	}


	public void toggleParameterSets() {
		Document doc = app.getSelectedDoc();
		if (doc != null) {
			boolean on = doc.parameterPanel.getParameterSetsVisible();
			// Flips the visibility of the parameter sets view in the selected document's
			// ParameterPanel.
			doc.parameterPanel.setParameterSetsVisible( !on );
		}
	}


	public void showParameterPlotDialog() throws Exception {
		if (app.getSelectedDoc() != null)
			app.getSelectedDoc().OnModelParameterPlot();
	}
	

	public void menuSelected(MenuEvent e) {
		try {
			refreshMenu();
		} catch (Exception ex) {
			app.debug.report(ex);
		}
	}


	public void menuDeselected(MenuEvent e) {
	}


	public void menuCanceled(MenuEvent e) {
	}


	private void refreshMenu() throws Exception {
		// The app-wide enable/disable pass runs first; the per-document settings below are applied
		// after it, so they take effect last.
		app.enableOrDisableItems(this);
		Document doc = app.getSelectedDoc();
		if (doc != null) {
			if (doc.slidersVisible()) {
				slidersMenuItem.setText(cn.hideSlidersStr);
			} else {
				slidersMenuItem.setText(cn.showSlidersStr);
			}
			slidersMenuItem.setEnabled(true);
			defineSlidersMenuItem.setEnabled(true);
			repeatBatchRunsMenuItem.setEnabled( doc.OnUpdateModelRepeatMultipleRuns() );
			parameterSetsWindowItem.setSelected( doc.parameterPanel.getParameterSetsVisible() );
			parameterWindowItem.setSelected( doc.multiPanel.panelIsVisible( doc.parameterPanel ) );
			// Monte Carlo is enabled only when the model's isFixedSizeMethod returns true.
			monteCarloMenuItem.setEnabled(doc.getModel().isFixedSizeMethod());
		} else {
			// Without a document, only the slider items are reset; the rest keep whatever
			// enableOrDisableItems set.
			slidersMenuItem.setText(cn.showSlidersStr);
			slidersMenuItem.setEnabled(false);
			defineSlidersMenuItem.setEnabled(false);
		}
	}

}
