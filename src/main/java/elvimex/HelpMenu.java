/*
 * Builds the help menu. The menu has fixed items handled by string-matching in actionPerformed,
 * plus three submenus filled from directories on disk. Every time the menu opens, refreshMenus
 * empties and refills those submenus, so files added while the program runs appear.
 * fillPredefinedMenu first tries the directory name as given, then the same name behind a resource
 * prefix. It recurses into subdirectories and turns each remaining file into an OpenFileAction
 * item. That item opens the file as a document marked as a help file.
 */
package elvimex;

import java.awt.Desktop;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.AbstractAction;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

import utils.BrowserLaunch;

class HelpMenu extends JMenu implements ActionListener, MenuListener {
	ElviMex jm;

	private JMenu examplesMenu;

	private JMenu howdoiMenu;

	private JMenu userlibMenu;

	private JMenuItem equationHelpItem;

	private JMenuItem tutorialHelpItem;

	private JMenuItem websiteItem;

	MadFilesAndDirsFilter ff = new MadFilesAndDirsFilter();

	private ElviMex app = ElviMex.app;

	public HelpMenu(ElviMex jm) {
		this.jm = jm;

		setText(cn.helpStr);

		// The About item is left out when isRunningOnMac reports true.
		if (!ElviMex.isRunningOnMac())
			add(new MyMenuItem(cn.aboutStr + cn.threeDotsStr, this));

		add(new MyMenuItem(cn.versionStr, this));
		add(new MyMenuItem(cn.registerStr, this));

		addSeparator();

		examplesMenu = getExamplesMenu();
		howdoiMenu = getHowDoIMenu();
		userlibMenu = getUserLibraryMenu();
		add(examplesMenu);
		add(howdoiMenu);

		addSeparator();
		add(userlibMenu);
		addSeparator();

		equationHelpItem = new MyMenuItem(cn.equationHelpStr, this);
		add(equationHelpItem);
		add(new MyMenuItem(cn.showConsoleStr, this));

		tutorialHelpItem = new MyMenuItem(cn.tutorialStr, this);
		tutorialHelpItem.setToolTipText("Open User Guide in web browser");
		add(tutorialHelpItem);
		add(new MyMenuItem(cn.reportBugStr, this));
		add(new MyMenuItem(cn.websiteStr, this));

		addMenuListener(this);
	}


	private void refreshMenus() {
		resetPredefinedMenu(examplesMenu, cn.examplesStr);
		resetPredefinedMenu(howdoiMenu, cn.howDoIStr);
		resetPredefinedMenu(userlibMenu, cn.userLibraryStr);

		Document doc = app.getSelectedDoc();
		// Equation help is shown inside a document panel, so it is enabled only while a document
		// is selected.
		equationHelpItem.setEnabled(doc != null);
	}


	protected JMenu getExamplesMenu() {
		return getPredefinedMenu(cn.examplesStr);
	}


	protected JMenu getHowDoIMenu() {
		return getPredefinedMenu(cn.howDoIStr);
	}


	protected JMenu getUserLibraryMenu() {
		return getPredefinedMenu(cn.userLibraryStr);
	}


	protected void resetPredefinedMenu(JMenu m, String dir) {
		// Removes from the last index down so that each removal does not shift the indices still
		// to be removed.
		for (int i = m.getMenuComponentCount() - 1; i > -1; i--) {
			m.remove(i);
		}

		fillPredefinedMenu(m, dir);
	}


	protected JMenu getPredefinedMenu(String dir) {
		JMenu menu = new JMenu(dir);

		fillPredefinedMenu(menu, dir);
		return menu;
	}


	void fillPredefinedMenu(JMenu mmenu, String dir) {
		File predefinedFolder = new File(dir);
		// Only the prefixed fallback path can disable the menu. If the plain path exists but is
		// not a directory, listFiles returns null and the menu stays enabled but empty.
		if (!predefinedFolder.exists()) {
			String str = cn.resourceDirStr + dir;
			predefinedFolder = new File(str);
			if (!predefinedFolder.isDirectory()) {
				mmenu.setEnabled(false);
				return;
			}
		}

		// listFiles returns null on an I/O error or for a non-directory, in which case nothing is
		// added.
		File files[] = predefinedFolder.listFiles(ff);

		if (files != null) {
			for (int i = 0; i < files.length; i++) {
				/* Madonna: ignore txt files */
				if (files[i].toString().endsWith(".txt"))
					continue;

				// Subdirectories become nested submenus labelled with the directory name and
				// filled recursively from its path.
				if (files[i].isDirectory()) {
					String f = files[i].getPath();
					JMenu menu = new JMenu(files[i].getName());
					fillPredefinedMenu(menu, f);
					mmenu.add(menu);
				} else {
					// The item is labelled with the file name but opens the absolute path, so it
					// works whatever the current directory.
					OpenFileAction action = new OpenFileAction(files[i].getName(), predefinedFolder.getAbsolutePath() + File.separator
							+ files[i].getName());
					JMenuItem item = new JMenuItem(action);
					mmenu.add(item);
				}
			}
		}
	}


	public void actionPerformed(ActionEvent ae) {
		String command = ae.getActionCommand();

		try {
			if (command.equals(cn.equationHelpStr)) {
				showEquationHelp();
			} else if (command.equals(cn.registerStr)) {
				showRegisterDialog();
			} else if (command.equals(cn.showConsoleStr)) {
				jm.showConsole();
			} else if (command.equals(cn.websiteStr)) {
				String path = "http://www.simtool.example";
				// Opens the fixed website address in a browser.
				BrowserLaunch.openURL(path);
			} else if (command.equals(cn.aboutStr + cn.threeDotsStr)) {
				showAboutDialog();
			} else if (command.equals(cn.versionStr)) {
				new CheckMadonnaVersion(true, true);
			} else if (command.equals(cn.tutorialStr)) {
				launchTutorial();
			} else if (command.equals(cn.reportBugStr))
				app.debug.report(null, "report bug is not implemented");
			else {
				jm.notImplementedYet(command);
			}

		} catch (Exception ex) {
			// Failures are reported together with the command that caused them.
			app.debug.report(ex, command);
		}
	}


	public void launchTutorial() {
		try {
			// Tries the local PDF guide first; any failure, including a platform without Desktop
			// support, falls back to opening the online guide.
			Desktop.getDesktop().open(new File(app.getUserGuidePDF()));
		} catch (Exception e) {
			BrowserLaunch.openURL(app.getUserGuideURL());
		}
	}



	private boolean useBrowserForHelp = false;

	public void showEquationHelp() {
		try {
			// When the flag is set the help page is opened in a browser; otherwise it is shown in
			// the selected document's panel, and nothing happens without a document.
			if (useBrowserForHelp) {
				String path = cn.resourceDirStr + "EquationHelp.htm";
				BrowserLaunch.openURL(path);
			} else {
				Document doc = app.getSelectedDoc();
				if (doc != null) {
					doc.showDocPanel(EquationHelp.id);
				}
			}
		} catch (Exception ex) {
			app.debug.report(ex);
		}
	}

	void showRegisterDialog() {
		RegisterDialog dlog = new RegisterDialog(jm, jm.getRegistration());
		jm.centerOnScreen(dlog);
	}

	void showAboutDialog() throws Exception {
		AboutDialog dlog = new AboutDialog();
		jm.centerOnScreen(dlog);
	}

	class OpenFileAction extends AbstractAction {
		private String fullpath;

		OpenFileAction(String FILENAME, String fullpath) {
			super(FILENAME);
			this.fullpath = fullpath;
			// A null path is rejected at construction, so actionPerformed always has a path to
			// open.
			if (fullpath == null)
				throw new IllegalArgumentException();
		}


		public void actionPerformed(ActionEvent e) {
			try {
				Document loadedDoc = Document.openDocument(fullpath);
				if (loadedDoc != null) {
					// The opened document is marked as a help file before its title is refreshed.
					loadedDoc.setHelpFile(true);
					loadedDoc.updateTitle();
				}
			} catch (Exception ex) {
				String s = "Unable to open file: " + fullpath;
				// The error dialog has no parent component, so it is not tied to any window.
				JOptionPane.showMessageDialog(null, s, "File Opening Error", JOptionPane.ERROR_MESSAGE);
				ex.printStackTrace();
			}
		}
	}


	public void menuSelected(MenuEvent e) {
		refreshMenus();
	}


	public void menuDeselected(MenuEvent e) {
	}


	public void menuCanceled(MenuEvent e) {
	}

}
