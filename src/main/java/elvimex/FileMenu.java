/*
 * Builds the application's File menu and sends each command to the selected document, its selected
 * panel, or the application. Each time the menu opens, menuSelected calls refreshMenu. That call
 * enables items for the current document and rewrites the print and export labels for the selected
 * panel, so actionPerformed must match those items by their current text. The Open Recent submenu
 * shows a list of absolute paths, stored oldest first. The list is persisted under preference keys
 * FileList.0 onward, and every change goes through saveFileList, which rewrites the keys, reloads
 * the list and rebuilds the submenu.
 */
package elvimex;

import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.io.File;
import java.util.Properties;
import java.util.Vector;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

public class FileMenu extends JMenu implements ActionListener, MenuListener
{
    MyMenuItem importDatasetItem, closeModelItem;
    JMenu openRecentMenu = new JMenu(cn.openRecentStr);
    MyMenuItem saveModelItem, saveModelAsItem, exportWindowAsItem;
    MyMenuItem printPreviewItem, printItem, printAllItem;
    /**
     * The application passed to the constructor; used to find the selected document, run page
     * setup and shut down.
     */
    ElviMex jm;
    
    /**
     * Absolute paths, oldest first and newest last, holding at most maxFilesInList entries;
     * loadFileList replaces it with a fresh Vector on every save.
     */
    Vector<String> lastFilesList = new Vector<String>();
	/**
	 * Counts only items added through myAddItem and myAddSeparator; the Open Recent submenu is
	 * added directly and is not counted.
	 */
	int fixedItemCount = 0;	// can be used to identify items not in last-used list
	/**
	 * Shared application instance, captured when the menu is constructed.
	 */
	private ElviMex app = ElviMex.app;
	
	private void myAddItem(JMenuItem item)
	{
		add(item);
		fixedItemCount++;
	}
	private void myAddSeparator()
	{
		addSeparator();
		fixedItemCount++;
	}
	
    public FileMenu(ElviMex jm)
    {
        this.jm = jm;
        setText(cn.fileStr);
        myAddItem(new MyMenuItem(cn.newDocumentStr, this, KeyEvent.VK_N, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
        myAddItem(new MyMenuItem(cn.newFlowchartDocumentStr, this, KeyEvent.VK_N, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask() | KeyEvent.SHIFT_DOWN_MASK));
        myAddItem(new MyMenuItem(cn.openStr, this, KeyEvent.VK_O, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
        // Fills the Open Recent submenu from preferences before the submenu is attached.
        loadFileList();
        add(openRecentMenu);
        myAddSeparator();

        importDatasetItem = (new MyMenuItem(cn.importDatasetStr, this));
        myAddItem(importDatasetItem);
		myAddSeparator();

        closeModelItem = new MyMenuItem(cn.closeModelStr, this, KeyEvent.VK_W, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask() | KeyEvent.SHIFT_DOWN_MASK);
        myAddItem(closeModelItem);
        saveModelItem = new MyMenuItem(cn.saveModelStr, this, KeyEvent.VK_S, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask());
        myAddItem(saveModelItem);
        saveModelAsItem = new MyMenuItem(cn.saveModelAsStr, this, KeyEvent.VK_S, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask() | KeyEvent.SHIFT_DOWN_MASK);
        myAddItem(saveModelAsItem);

        myAddSeparator();
        exportWindowAsItem = new MyMenuItem(cn.saveWindowAsStr, this); 
        myAddItem(exportWindowAsItem);
        myAddSeparator();

        myAddItem(new MyMenuItem(cn.pageSetupStr, this));
        printPreviewItem = new MyMenuItem(cn.printPreviewStr, this);
        myAddItem(printPreviewItem);
        printItem = new MyMenuItem(cn.printStr, this, KeyEvent.VK_P, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask());
        myAddItem(printItem);
        printAllItem = new MyMenuItem(cn.printAllStr, this);
        myAddItem(printAllItem);

        // The Exit item and its separator are added only when not running on macOS.
        if (!ElviMex.isRunningOnMac())
        {
            myAddSeparator();
            myAddItem(new MyMenuItem(cn.exitStr, this));
        }
        // Registering as a menu listener makes refreshMenu run each time the menu is opened.
        addMenuListener(this);
    }

    /**
     * Removes (if present) the filename from the last-opened-files list
     * @param filename
     * @throws Exception
     */
    public void removeFromFilesList(String filename) throws Exception
    {
        // Stored paths are absolute, so the name is normalized the same way before removal; a name
        // not in the list leaves it unchanged, but the list is still saved and the menu refreshed.
        File file = new File(filename);
        String name = file.getAbsolutePath();
        lastFilesList.remove(name);
        saveFileList();
        refreshMenu();
    }

    public void actionPerformed(ActionEvent ae) 
    {
        // Commands are matched by label; a recent-file item is a plain JMenuItem with no command
        // set, so its command is its text, the path.
        String command = ae.getActionCommand();
        try
        {
            final DocPanel dp;
            Document theDoc = jm.getSelectedDoc();
            boolean gotDoc = theDoc != null;

            // The panel is null when no document is selected; the export and print branches check
            // for that.
            dp  = gotDoc ? theDoc.findSelectedDocPanel() : null;

            if (command.equals(cn.newDocumentStr))
            {
                try
                {
                    boolean mod = false;
                    // Holding Alt while choosing New passes true as the second flag of
                    // addUntitledDocument.
                    if ((ae.getModifiers()&ActionEvent.ALT_MASK) != 0)
                        mod = true;
                    Document.addUntitledDocument(false, mod);
                }
                catch (Exception ex)
                {
                    app.debug.report(ex);
                }
            }
            else if (command.equals(cn.newFlowchartDocumentStr))
                Document.addUntitledDocument(true, false);
            else if (command.equals(cn.openStr))
                Document.showOpenDocumentDialog();
            else if (command.equals(cn.importDatasetStr))
            {
                if (gotDoc)
                    theDoc.OnModelImportDataset();
            }
            else if (command.equals(cn.closeModelStr))
            {
                if (gotDoc)
                    theDoc.closeDocument();
            }
            else if (command.equals(cn.jythonStr))
                ElviMex.app.showSystemJythonConsole(null);
            else if (command.equals(cn.saveModelStr))
            {
                if (gotDoc)
                    theDoc.saveDocument();
            }
            else if (command.equals(cn.saveModelAsStr))
            {
                if (gotDoc)
                    theDoc.saveDocumentAs();
            }
            else if (command.equals(exportWindowAsItem.getText()))
            {
                if (dp != null && dp.canExport())
                    dp.saveAs();
            }
            else if (command.equals(cn.pageSetupStr))
                showPageSetup();
            else if (command.equals(printPreviewItem.getText()))
            {
                if (dp != null)
                    dp.printPreview();
            }
            else if (command.equals(printItem.getText()))
            {
                if (dp != null)
                    dp.print();
            }
            else if (command.equals(printAllItem.getText()))
            {
                if (gotDoc)
                    theDoc.printAll();
            }
            else if (command.equals(cn.exitStr))
            {
                // When an install is pending, the updater jar is started with the installer file
                // name before shutdown; a launch failure is reported and shutdown still proceeds.
                if (!"no".equals(app.installPending))
                {

                    String installerfilename = app.installPending;
                    String pathToJAR = "";
                    String UpdaterJARName = "updater.jar";
                    ProcessBuilder pb = new ProcessBuilder("java", "-jar", pathToJAR+UpdaterJARName ,"-filename",installerfilename, "-restartbm","false");
                    try
                    {
                        pb.start();
                    }
                    catch (java.io.IOException ioe)
                    {
                        app.debug.report(ioe);
                    }
                }
                jm.shutdown();
            }
            else // assume it's a file from the recently used list
            {
                try
                {
                    // Any command not matched above is taken as a path from the Open Recent
                    // submenu.
                    Document.openDocument(command);
                }
                catch (Exception ex)
                {
                    // The shared reader's line number is added when it is set, and the failing
                    // path is dropped from the recent list so it is not offered again.
                    String msg = ex.getMessage();
                    if (Document.br != null)
                        msg += " - line " + Document.br.getLineNumber();
                    JOptionPane.showMessageDialog(app, msg);
                    removeFromFilesList(command);
                }
            }
        }
        catch (NullPointerException npe)
        {
            // Null pointer failures are reported separately, tagged with the command that caused
            // them.
            app.debug.report(npe, "FileMenu.actionPerformed(" + command + ") " + "Null pointer exception");
        }
        catch (Exception ex)
        {
            String msg = "";
            if (Document.br != null)
                msg += " - line " + Document.br.getLineNumber();
            app.debug.report(ex, "FileMenu.actionPerformed(" + command + ") " + msg);
        }
    }

    public void showPageSetup()
    {
        jm.pageSetup();
    }

    public void refreshMenu()
            throws Exception
    {
        // Same lookup as in actionPerformed: selected document, then its selected panel, or null.
        final DocPanel dp;
        Document theDoc = jm.getSelectedDoc();
        boolean gotDoc = theDoc != null;

        dp  = gotDoc ? theDoc.findSelectedDocPanel() : null;

        importDatasetItem.setEnabled(gotDoc);
        closeModelItem.setEnabled(gotDoc);
        // Saving needs both an open document and permission from fileSavingAllowed.
        saveModelItem.setEnabled(gotDoc && app.fileSavingAllowed());
        saveModelAsItem.setEnabled(gotDoc && app.fileSavingAllowed());

        // Tooltips explain the disabled save, print and export items when saving is not allowed
        // and are cleared otherwise.
        if (app.fileSavingAllowed())
        {
            saveModelItem.setToolTipText(null);
            saveModelAsItem.setToolTipText(null);
            printPreviewItem.setToolTipText(null);
            printItem.setToolTipText(null);
            printAllItem.setToolTipText(null);
            exportWindowAsItem.setToolTipText(null);
        }
        else
        {
            saveModelItem.setToolTipText(cn.saveModelUnregisteredStr);
            saveModelAsItem.setToolTipText(cn.saveModelUnregisteredStr);
            printPreviewItem.setToolTipText(cn.printUnregisteredStr);
            printItem.setToolTipText(cn.printUnregisteredStr);
            printAllItem.setToolTipText(cn.printUnregisteredStr);
            exportWindowAsItem.setToolTipText(cn.saveWindowUnregisteredStr);
        }

        // Each refresh first resets the item to disabled with its default label, so nothing from a
        // previously selected panel carries over.
        exportWindowAsItem.setEnabled(false);
        exportWindowAsItem.setText(cn.saveWindowAsStr + cn.threeDotsStr);
        if (!gotDoc || dp == null || !dp.canExport())
            exportWindowAsItem.setVisible(false);
        else
        {
            exportWindowAsItem.setEnabled(app.fileSavingAllowed());
            // The label is built from "Save ", a space, the panel's short id and cn.threeDotsStr.
            String suffix = " " + dp.getShortId() + cn.threeDotsStr;
            exportWindowAsItem.setText("Save " + suffix);
            exportWindowAsItem.setVisible(true);
        }

        // Printing is reset to disabled with plain labels, then enabled only for a printable panel
        // when saving is allowed.
        printPreviewItem.setEnabled(false);
        printItem.setEnabled(false);
        printAllItem.setEnabled(false);
        printItem.setText(cn.printStr);
        printPreviewItem.setText(cn.printPreviewStr);

        if (gotDoc && dp != null && dp.canPrint() && app.fileSavingAllowed())
        {
            printPreviewItem.setEnabled(true);
            printItem.setEnabled(true);
            printAllItem.setEnabled(true);
            String suffix = " " + dp.getShortId() + " " + cn.threeDotsStr;
            printItem.setText(cn.printStr + suffix);
            printPreviewItem.setText(cn.printPreviewStr + suffix);
        }
        // Rebuilds the Open Recent submenu so it matches the current list.
        updateFileList();
    }

    private void updateFileList()
    {
        openRecentMenu.removeAll();
        // Walks backwards so the newest path, stored last, appears at the top of the submenu.
        for (int i=lastFilesList.size()-1; i>=0; i--)
        {
            String path = lastFilesList.elementAt(i);
            JMenuItem jMenuItem = new JMenuItem(path);
            openRecentMenu.add(jMenuItem);
            jMenuItem.addActionListener(this);
        }
    }

    public String getLastOpenedDir()
    {
        String dir = null;
        // The directory is the parent of the newest non-empty entry, or null when the list is
        // empty.
        String lastFile = getLastOpenedFile();
        if (lastFile != null)
        {
            File file = new File(lastFile);
            dir = file.getParent();
        }
        return dir;
    }

    public String getLastOpenedFile()
    {
        String lastFile = null;
        if(lastFilesList != null)
        {
            // Empty entries at the end are removed from memory until a non-empty path is found; an
            // empty list yields null.
            while (lastFilesList.size() > 0)
            {
                lastFile = lastFilesList.lastElement().toString();
                if (lastFile.length() == 0)
                    lastFilesList.remove(lastFile);
                else
                    break;
            }
        }
        // The submenu is rebuilt because entries may have been removed above.
        updateFileList();
        return lastFile;
    }

    private void loadFileList()
    {
        lastFilesList = new Vector<String>();
        Properties props = ElviMex.app.prefs.props;
        // Only keys FileList.0 to FileList.(maxFilesInList-1) are read; missing or empty values
        // are skipped, so the list is compacted.
        for (int i = 0; i < maxFilesInList; i++)
        {
            String fileName = props.getProperty("FileList." + i);
            if (fileName != null && !fileName.equals(""))
                lastFilesList.addElement(fileName);
        }

        updateFileList();
    }

    private void saveFileList()
    {
        Properties props = ElviMex.app.prefs.props;
        int propIdx = 0;
        // All slots are blanked first, so entries removed from the list do not survive in
        // preferences.
        for (int f = 0; f < maxFilesInList; f++)
            props.setProperty("FileList." + f, "");

        // Non-empty entries are written to consecutive keys starting at FileList.0, keeping
        // oldest-first order.
        for (int i = 0; i < lastFilesList.size() ; i++)
        {
            String fileName = lastFilesList.elementAt(i);
            if (fileName != null && !fileName.equals(""))
                props.setProperty("FileList." + (propIdx++), fileName);
        }

        for (int k = propIdx + 1; k < maxFilesInList; k++)
            props.setProperty("FileList." + k, "");

        // Reloads from the properties just written, which also rebuilds the submenu, and then
        // persists the preferences.
        loadFileList();
        ElviMex.app.prefs.save();
    }

    /**
     * Capacity of the recent list and the number of FileList keys read and cleared.
     */
    public static int maxFilesInList = 5;

    public void addToFilesList(File file)
    {
        String path = file.getAbsolutePath();
        boolean contains = false;
        // A path already present is moved to the end: opening c with [a,b,c,d,e] gives
        // [a,b,d,e,c].
        for (int i = 0; i < lastFilesList.size(); i++)
        {
            String existing = lastFilesList.elementAt(i);
            if (existing.equals(path))
            {
                contains = true;
                //duplicate found; move to the end
                lastFilesList.removeElementAt(i);
                lastFilesList.add(path);
                break;
            }
        }

        if (!contains)
        {
            // At capacity the oldest entry is evicted: opening f with [a,b,c,d,e] gives
            // [b,c,d,e,f], shown in the submenu as f,e,d,c,b.
            if (lastFilesList.size() >= maxFilesInList)
                lastFilesList.removeElementAt(0);
            lastFilesList.add(path);
        }
        saveFileList();
    }

    /**
     * Failures during refresh are reported rather than thrown, so the menu still opens.
     */
    public void menuSelected(MenuEvent e)
    {
        try
        {
            refreshMenu();
        }
        catch (Exception ex)
        {
            app.debug.report(ex);
        }
    }

    public void menuDeselected(MenuEvent e)  {    }

    public void menuCanceled(MenuEvent e)  {    }
}
