/*
 * Builds the graph menu and routes each chosen item through one action handler. The handler
 * matches the item's action command string and calls a method that acts on the selected document,
 * or on the view of that document's top graph frame. getCurrentGraphPanel finds that view and
 * returns null when there is no selected document or no top graph. Most actions then do nothing in
 * that case. Enabled and ticked states are not kept in step as they change: refreshMenu sets them
 * from the current document and view each time the menu opens.
 */
package elvimex;

import graph.COutputFrame;
import graph.COutputView;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenu;
import javax.swing.JOptionPane;
import javax.swing.KeyStroke;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

import lantenor.Plot;

class GraphMenu extends JMenu implements ActionListener, MenuListener {
	ElviMex jm;

	MyMenuItem menuNewGraph;

	MyMenuItem menuDuplicate;

	MyMenuItem menuChooseVariables;

	MyMenuItem menuAxisSettings;

	MyMenuItem menuDiscardAllRuns;

	MyMenuItem menuDiscardLastRun;

	public MyMenuItem menuHistogram;

	JCheckBoxMenuItem menuVariableButtons;

	JCheckBoxMenuItem menuShowToolbar;

	JCheckBoxMenuItem menuRealTime;

	private ElviMex app = ElviMex.app;

	public GraphMenu(ElviMex jm) {
		this.jm = jm;

		setText(cn.graphStr);

		add(menuNewGraph = new MyMenuItem(cn.newGraphStr, this));
		add(menuDuplicate = new MyMenuItem(cn.duplicateGraphStr, this));
		addSeparator();
		add(menuChooseVariables = new MyMenuItem(cn.chooseVariablesStr, this));
		add(menuAxisSettings = new MyMenuItem(cn.axisSettingsStr, this));
		addSeparator();
		add(menuDiscardAllRuns = new MyMenuItem(cn.discardAllRunsStr, this));
		add(menuDiscardLastRun = new MyMenuItem(cn.discardLastRunStr, this));
		addSeparator();

		add(menuHistogram = new MyMenuItem(cn.histogramStr, this));
		// The histogram item is always added but only shown when Features.histograms is set;
		// refreshMenu updates its enabled state under the same flag.
		menuHistogram.setVisible(Features.histograms);

		add(menuVariableButtons = new JCheckBoxMenuItem(cn.variableButtonsStr));
		menuVariableButtons.addActionListener(this);
		// Using the toolkit's menu shortcut mask makes this Ctrl+J or Command+J depending on the
		// platform.
		menuVariableButtons.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_J, getToolkit().getMenuShortcutKeyMask()));
		
		add(menuShowToolbar = new JCheckBoxMenuItem(cn.toolbarStr));
		menuShowToolbar.addActionListener(this);
		add(menuRealTime = new JCheckBoxMenuItem(cn.realTimeStr));
		menuRealTime.addActionListener(this);

		// This registration is what makes menuSelected, and so refreshMenu, run each time the menu
		// is opened.
		addMenuListener(this);
	}


	public void actionPerformed(ActionEvent ae) {
		try {
			String command = ae.getActionCommand();

			// Commands are matched by string equality against the same strings used to build the
			// items; a command matching none is passed to notImplementedYet.
			if (command.equals(cn.newGraphStr))
				newGraph();
			else if (command.equals(cn.setPageTitle))
				setPageTitle();
			else if (command.equals(cn.chooseVariablesStr))
				chooseVariables();
			else if (command.equals(cn.axisSettingsStr))
				axisSettings();
			else if (command.equals(cn.discardLastRunStr))
				discardLastRun();
			else if (command.equals(cn.histogramStr))
				createHistogram();
			else if (command.equals(cn.discardAllRunsStr))
				discardAllRuns();
			else if (command.equals(cn.variableButtonsStr))
				toggleVariableButtons();
			else if (command.equals(cn.toolbarStr))
				toggleShowToolbar();
			else if (command.equals(cn.duplicateGraphStr))
				duplicateGraph();
			else if (command.equals(cn.realTimeStr))
				setRealTime();
			else if (command.equals("dump")) {
				COutputView gp = getCurrentGraphPanel();
				Plot plot = gp.plot;

				// Writes out the three axes at indices 0, 1 and 2, labelled x, y1 and y2.
				plot.get_axis(0).dump("x");
				plot.get_axis(1).dump("y1");
				plot.get_axis(2).dump("y2");	
			} else {
				jm.notImplementedYet(command);
			}

		} catch (Exception ex) {
			// Any exception from a handler is printed and swallowed, so one failing action leaves
			// the menu usable.
			ex.printStackTrace();
		}
	}


	void toggleVariableButtons() throws Exception {
		COutputView gp = getCurrentGraphPanel();
		if (gp != null) {
			// The frame does the toggling; the check mark is only brought in line with
			// isVariableButtonsShown on the next refreshMenu.
			gp.frame.OnGraphDataButtons();
		}
	}


	void toggleShowToolbar() throws Exception {
		COutputView gp = getCurrentGraphPanel();
		if (gp != null) {
			boolean on = gp.getToolbarVisible();
			// Flips whatever visibility the view currently reports rather than reading the menu's
			// check state.
			gp.setToolbarVisible(!on);
		}
	}

	void createHistogram() throws Exception {
		Document doc = jm.getSelectedDoc();
		if (doc != null) {
			COutputFrame gtp = doc.getTopGraph();
			HistogramPanel hp = doc.createHistogram();
			// The new histogram panel is linked to the document's top graph frame as it was before
			// the histogram was created.
			hp.setGraphTabPanel(gtp);

		}
	}

	void discardLastRun() throws Exception {
		COutputView gp = getCurrentGraphPanel();
		if (gp != null) {
			gp.frame.OnGraphDiscardLastRun();
		}
	}


	void discardAllRuns() throws Exception {
		COutputView gp = getCurrentGraphPanel();
		if (gp != null) {
			gp.frame.OnGraphDiscardAllRuns();
		}
	}


	public void axisSettings() throws Exception {
		COutputView gp = getCurrentGraphPanel();
		if (gp != null) {
			gp.OnGraphAxisSettings();
		}
	}


	public void chooseVariables() throws Exception {
		COutputView gp = getCurrentGraphPanel();
		if (gp != null) {
			gp.showChooseVariablesDialog();
		}
	}


	public void newGraph() throws Exception {
		if (jm.getSelectedDoc() != null)
			jm.getSelectedDoc().newGraph();
	}


	public void setPageTitle() throws Exception {
		Document doc = jm.getSelectedDoc();
		if (doc != null) {
			COutputFrame gtp = doc.getTopGraph();
			if (gtp != null) {
				COutputView gp = gtp.get_cview();
				if (gp != null) {
					// No initial value is offered; the dialog returns null when cancelled.
					String str = (String) JOptionPane.showInputDialog(ElviMex.app, "Set page title:\n", null, JOptionPane.PLAIN_MESSAGE, null, null, null);
					// A cancelled or empty entry leaves the view's name unchanged.
					if (str != null && str.length() > 0)
						gp.setName(str);
				}
			}
		}
	}


	/**
	 * Each step can yield null, and the first missing link makes the whole lookup return null.
	 */
	private COutputView getCurrentGraphPanel() throws Exception {
		COutputView ret = null;

		Document doc = jm.getSelectedDoc();
		if (doc != null) {
			COutputFrame gtp = doc.getTopGraph();
			if (gtp != null) {
				ret = gtp.get_cview();
			}
		}
		return ret;
	}


	public void duplicateGraph() throws CloneNotSupportedException, Exception {
		if (jm.getSelectedDoc() != null)
			jm.getSelectedDoc().duplicateGraph();
	}


	public void setRealTime() {
		Document doc = jm.getSelectedDoc();
		// Flips the flag on the document itself; the menu tick only follows on the next opening.
		if (doc != null)
			doc.realTime = !doc.realTime;
	}


	private void refreshMenu() throws Exception {
		COutputView gp = getCurrentGraphPanel();
		Document doc = jm.getSelectedDoc();

		boolean hasGraph = gp != null;

		// New Graph needs only a document, while the view-based items below need an existing top
		// graph view.
		menuNewGraph.setEnabled(jm.getSelectedDoc() != null);
		menuDuplicate.setEnabled(hasGraph);
		if (Features.histograms)
			menuHistogram.setEnabled(hasGraph);

		menuChooseVariables.setEnabled(hasGraph);
		menuAxisSettings.setEnabled(hasGraph);
		// Both discard items are enabled only when the top graph frame holds at least one run.
		menuDiscardAllRuns.setEnabled(OnUpdateDiscardRuns());
		menuDiscardLastRun.setEnabled(OnUpdateDiscardRuns());

		menuVariableButtons.setEnabled(hasGraph);
		menuVariableButtons.setSelected(gp != null && gp.isVariableButtonsShown());
		// The toolbar item stays enabled even without a view, in which case toggleShowToolbar does
		// nothing.
		menuShowToolbar.setEnabled(true);
		menuShowToolbar.setSelected(gp != null && gp.getToolbarVisible());
		menuRealTime.setEnabled(doc != null);
		// With no document the real-time tick keeps whatever state it last had.
		if (doc != null)
			menuRealTime.setSelected(doc.realTime);
	}


	private boolean OnUpdateDiscardRuns() throws Exception {
		COutputView gp = getCurrentGraphPanel();
		if (gp != null) {
			return !gp.frame.get_runs().isEmpty();
		}
		return false;
	}


	public void menuSelected(MenuEvent e) {
		try {
			refreshMenu();
		} catch (Exception ex) {
			// Reported through the application's debug reporter rather than printed.
			app.debug.report(ex);
		}
	}


	public void menuDeselected(MenuEvent e) {
	}


	public void menuCanceled(MenuEvent e) {
	}
}
