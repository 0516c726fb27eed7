/*
 * The main window's toolbar, whose buttons act on the application's selected document. The
 * constructor subscribes to the notifier, addButtons builds the buttons, and refreshButtons
 * enables them according to whether a document is selected. The Run button's label is flipped
 * between Run and Stop by run notices. The New, Open, Save, Print and edit buttons are built and
 * refreshed only when showLeftButtons is true. The flag must therefore hold the same value for
 * both methods, or refreshButtons dereferences buttons that were never created.
 */
package elvimex;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JToolBar;

/**
 * The ElviMex toolBar.
 */
public class MadToolBar extends JToolBar implements MadonnaListener {
	private JButton newButton, openButton, saveButton, cutButton,
	copyButton, pasteButton, printButton, helpButton, runButton;
	public RunPanel runPanel = new RunPanel();
	/**
	 * False as initialized, so only the Run and Help buttons are added.
	 */
	private boolean showLeftButtons = false;

	boolean rendered;			// set after the first paint

	private ElviMex app = ElviMex.app;

	public MadToolBar()  {
		setFloatable(false);
		// Each of these three commands comes back through somethingChanged, which dispatches on
		// the action command.
		Notifier notifier = ElviMex.app.notifier;
		notifier.addMadonnaListener(this, "runStarted");
		notifier.addMadonnaListener(this, "runStopped");
		notifier.addMadonnaListener(this, "showOrHidePanel");
	}

	public void paint ( Graphics g)   {
			super.paint(g);
			// refreshButtons does nothing until rendered is true, so the enabled states are first
			// applied here, on the first paint.
			if (! rendered) {
				rendered = true;
				refreshButtons();
			}  
	}

	/**
	 * With toggle true, the panel found for panelId is toggled; otherwise it is shown by id.
	 * Nothing happens when no document is selected.
	 */
	public void showOrHide(String panelId, boolean toggle) {
		try {
			Document doc = app.getSelectedDoc();
			if (doc != null)  {
				DocPanel ep = doc.getDocPanel(panelId, true);
				if (toggle) {
					doc.multiPanel.togglePanel(ep);
				}
				else {
					doc.multiPanel.showPanel(panelId);
				}
			}
		}
		catch (Exception ex) {
			app.debug.report(ex);
		}
	}

	/**
	 * Try to initialize toolbar buttons, normal mode.
	 *
	 * @exception Exception  any exception in editor's JToolBar initialization
	 */
	protected void addButtons() throws Exception   {
		// Spacing for the separators after the Print and Paste groups.
		Dimension dim = new Dimension(10,10) ;

		// A failure here, such as a missing icon resource, is reported rather than thrown, and any
		// button after the failing one is not added.
		try {
			if (showLeftButtons) {
		        newButton = new JButton(new ImageIcon(getClass().getResource("resource/new16.gif")));
				newButton.setToolTipText(cn.newDocumentStr);
				
				newButton.addActionListener( new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						try {
							boolean mod = false;
							// Holding Alt passes true as the second argument.
							if ((e.getModifiers() & ActionEvent.ALT_MASK) != 0) {
								mod = true;
							}
							Document.addUntitledDocument(false, mod);
						}
						catch (Exception ex) {
							app.debug.report(ex);
						}
					}
				});
				add(newButton);
			}

			// OPEN
			if (showLeftButtons) {
		        openButton = new JButton(new ImageIcon(getClass().getResource("resource/open16.gif")));
				openButton.setToolTipText(cn.openAltOptionStr);
				openButton.addActionListener( new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						try {
							int modifiers = e.getModifiers();
							// Alt-click reopens the last opened file; a plain click shows the open
							// dialog.
							if ((modifiers & ActionEvent.ALT_MASK) != 0) {
								String lastFile = ElviMex.app.fileMenu.getLastOpenedFile();
								Document.openDocument(lastFile);
							}
							else {
								Document.showOpenDocumentDialog();
							}
						}
						catch (Exception ex) {
							app.debug.report(ex);
						}
					}
				});
				add(openButton);
			}
			
			//SAVE
			if (showLeftButtons) {
		        saveButton = new JButton(new ImageIcon(getClass().getResource("resource/save16.gif")));
				// The tooltip is chosen once, at build time, so it does not follow later changes
				// in registration.
				if (app.registration.isValid()) {
					saveButton.setToolTipText(cn.saveModelAltOptionStr);
				}
				else {
					saveButton.setToolTipText(cn.saveModelUnregisteredStr);
				}
				saveButton.addActionListener( new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						try {
							// Does nothing unless the registration is valid and a document is
							// selected. Alt saves under a new name.
							if (app.registration.isValid() && app.getSelectedDoc() != null) {
								int modifiers = e.getModifiers();
								if ((modifiers & ActionEvent.ALT_MASK) != 0) {
									app.getSelectedDoc().saveDocumentAs();
								}
								else {
									app.getSelectedDoc().saveDocument();
								}
							}
						}
						catch (Exception ex) {
							app.debug.report(ex);
						}
					}
				});
				add(saveButton);
				addSeparator();
			}

			// PRINT
			if (showLeftButtons) {
		        printButton = new JButton(new ImageIcon(getClass().getResource("resource/print16.gif")));
				printButton.setToolTipText(cn.printPreviewAltOptionStr);
				printButton.addActionListener( new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						try {
							Document doc = app.getSelectedDoc();
							if (doc != null) {
								DocPanel dp = doc.findSelectedDocPanel();
								if (dp != null) {
									int modifiers = e.getModifiers();
									// Alt shows a print preview, and a plain click prints the
									// selected panel.
									if ((modifiers & ActionEvent.ALT_MASK) != 0) {
										dp.printPreview();
									}
									else {
										dp.print();
									}
								}
							}
						}
						catch (Exception ex) {
							app.debug.report(ex);
						}
					}
				});
				add(printButton);
				addSeparator(dim);
			}

			// CUT
			if (showLeftButtons) {
				cutButton = new JButton();
				// setAction makes the button take its properties from the action, so the icon and
				// tooltip are set afterwards to override them.
				cutButton.setAction(app.editMenu.cutAction);
				cutButton.setIcon(new ImageIcon(getClass().getResource("resource/cut16.gif")));
				cutButton.setToolTipText(cn.cutStr);
				add(cutButton);


				//COPY
				copyButton = new JButton();
				copyButton.setAction(app.editMenu.copyAction);
				copyButton.setIcon(new ImageIcon(getClass().getResource("resource/copy16.gif")));
				copyButton.setToolTipText(cn.copyStr);
				add(copyButton);


				// PASTE
				pasteButton = new JButton();
				pasteButton.setAction(app.editMenu.pasteAction);
				pasteButton.setIcon(new ImageIcon(getClass().getResource("resource/paste16.gif")));
				pasteButton.setToolTipText(cn.pasteStr);
				add(pasteButton);
				addSeparator(dim);
			}
			
			// RUN: fixed size so the toolbar cannot shrink it away
			runButton = new JButton(cn.runStr);
			runButton.setIcon(new ImageIcon(getClass().getResource("resource/run16.gif")));
			runButton.setToolTipText(cn.runStr);
			// Minimum, maximum and preferred sizes are all set, so layout keeps the button at
			// 80x28.
			Dimension fdim = new Dimension(80,28);
			runButton.setMinimumSize(fdim);
			runButton.setMaximumSize(fdim);
			runButton.setPreferredSize(fdim);
			runButton.addActionListener( new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					try {
						Document doc = app.getSelectedDoc();
						if (doc != null) {
							// Cleared before the run so that somethingChanged does not ignore the
							// run notices and can flip the label to Stop and back.
							doc.sliderImmediateMode = false;
							doc.run_single();
							doc.showGraph();
							doc.repair();
						}
					}
					catch (Exception ex) {
						app.debug.report(ex);
					}
				}
			});
			add(runButton);

			// HELP
			helpButton = new JButton(new ImageIcon( getClass().getResource("resource/que.gif")));
			helpButton.setToolTipText(cn.helpStr);
			helpButton.addActionListener( new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// Does not check for a document, but refreshButtons disables this button when
					// none is selected.
					app.helpMenu.showEquationHelp();
				}
			});
			add(helpButton);
		}
		catch (Exception ex)  {
			app.debug.report(ex);
		}
	}

	/**
	 * Enable and disable buttons
	 */
	public void refreshButtons() {
		Document doc = app.getSelectedDoc();
		boolean gotDoc = (doc != null);
		// Before the first paint this does nothing, which also avoids touching buttons before the
		// toolbar is shown.
		if (rendered) {
			if (showLeftButtons) {
				newButton.setEnabled(true);
				openButton.setEnabled(true);
				//enabled only if we have valid key
				saveButton.setEnabled(gotDoc && app.registration.isValid());
				cutButton.setEnabled(gotDoc);
				copyButton.setEnabled(gotDoc);
				pasteButton.setEnabled(gotDoc);
				//enabled only if we have valid key
				printButton.setEnabled(gotDoc && app.registration.isValid());
			}
			runButton.setEnabled(gotDoc);
			helpButton.setEnabled(gotDoc);
		}
	}

	// somethingChanged: change ElviMex's Run/Stop toggle button text
	// to show it as of these run states
	public void somethingChanged(ActionEvent ae) {
		try {
			String command = ae.getActionCommand();
			Object source = ae.getSource();
			// Notices from non-Document sources, or from a document that is not selected, are
			// ignored. For example, a run started in a background window leaves the label alone.
			if (source == null || ! (source instanceof Document) ) {
				return;
			}
			Document docSource = (Document)source;
			if (docSource != app.getSelectedDoc() ) {
				return;
			}
			// Runs in slider immediate mode leave the Run/Stop label unchanged.
			if (docSource.sliderImmediateMode) {
				return;
			}
			if (command.equals("runStarted")) {
				runButton.setText("Stop");
				return;
			}
			if (command.equals("runStopped")) {
				runButton.setText("Run");
				return;
			}
		  if (command.equals("showOrHidePanel") ) {
				refreshButtons();
				return;
			}
		}
		catch (Exception ex) {
			app.debug.report(ex);
		}
	}
	
	public Document getNotifyDocument() {
		return null;
	}
}
