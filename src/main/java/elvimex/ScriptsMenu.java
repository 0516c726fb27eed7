/*
 * Builds the Scripts menu: a fixed set of console commands, an "embedded scripts" submenu filled
 * from the selected document's script list, and entries for every .py file found under a jython
 * folder in the user directory, with subfolders shown as nested submenus. Each time the menu
 * opens, menuSelected calls refreshMenu, which strips the dynamic entries, rebuilds them and
 * enables or disables items from the selected document and its console. actionPerformed tells
 * items apart by identity. Fixed commands go to the open console's editor, and script entries
 * either open a console with that script or run it on a new thread.
 */
package elvimex;

import embed.Executor;
import embed.JythonPanel;
import embed.JythonScript;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JSeparator;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

public class ScriptsMenu extends JMenu implements ActionListener
	,MenuListener{

	/**
	 * Application instance passed in; it supplies the selected document and the user directory.
	 */
	ElviMex jm;
	private ElviMex app = ElviMex.app;
	private MyCheckBoxMenuItem consoleItem;
	private MyMenuItem newScriptItem;
	private MyMenuItem openScriptItem;
	private MyMenuItem openExampleScriptItem;
	private MyMenuItem runScriptItem;
	private MyMenuItem exportScriptItem;
	private MyMenuItem renameScriptItem;
	private MyMenuItem clearConsoleItem;
	/**
	 * Points at <user dir>/jython/ and is rescanned on every refresh.
	 */
	private File jythonDir;
	/**
	 * Kept across refreshes; only the items inside it are rebuilt.
	 */
	private JMenu embeddedMenu;
	
	public ScriptsMenu(ElviMex jm) throws Exception{
		super();
		this.jm = jm;
		final String userMadonnaDirStr = jm.getUserMadonnaDir();
		jythonDir = new File(userMadonnaDirStr + File.separator + "jython" + File.separator);
		setText(cn.scriptsStr);
		
		consoleItem = new MyCheckBoxMenuItem(cn.consoleStr, this);
		newScriptItem = new MyMenuItem("New Script", this);
		openScriptItem = new MyMenuItem("Open Script...", this);
		openExampleScriptItem = new MyMenuItem("Open Example Script...", this);
		exportScriptItem = new MyMenuItem("Export Script...", this);
		renameScriptItem = new MyMenuItem("Rename Script...", this);
		clearConsoleItem = new MyMenuItem("Clear Console", this);
		runScriptItem = new MyMenuItem("Run Script", this);

		embeddedMenu = new JMenu("embedded scripts");
		
		add(consoleItem);
		add(newScriptItem);
		add(openScriptItem);
		add(openExampleScriptItem);
		add(exportScriptItem);
		add(renameScriptItem);
		add(clearConsoleItem);		
		add(runScriptItem);
		add(embeddedMenu);
		// External script entries are appended below this separator; myRemoveAll keeps separators,
		// so it survives each rebuild.
		addSeparator();
		addMenuListener(this);
		
		// Fills the menu once so it has content before it is first opened.
		refreshMenu(this);
	}

	private void updateExternalScripts(){
		try{
			// A missing jython folder just means there are no external entries.
			if (jythonDir.exists() && jythonDir.isDirectory()){
				fillDir(jythonDir, this);			
			}
		}
		catch(Exception ex){
			ex.printStackTrace();
		}
	}

	private void updateEmbeddedScripts(){
		try{
			Document doc = jm.getSelectedDoc();
			if (doc!=null){
				// Each item carries its JythonScript and no path, which actionPerformed uses to
				// pass the script to the console or executor.
				for(int i=0;i<doc.scriptListModel.size();i++){
					JythonScript jscript = (JythonScript) doc.scriptListModel.elementAt(i);
					MyMenuItem myItem = new MyMenuItem(jscript.getName(),this);
					myItem.setScript(jscript);
					embeddedMenu.add(myItem);					
				}
			}
		}
		catch(Exception ex){
			ex.printStackTrace();
		}
	}

	
	/**
	 * Recurses depth-first, turning every subdirectory into a submenu even when it holds no .py
	 * files; entries keep the order returned by listFiles.
	 */
	private void fillDir(File dir, JMenu parentMenu){	
		File[] contents  = dir.listFiles();
		for (int i=0;i<contents.length;i++){
			File ff = contents[i];
			String name = ff.getName();
			if (ff.isDirectory()){
				JMenu menu = new JMenu(name);
				parentMenu.add(menu);	
				fillDir(ff, menu);
			}
			else{
				if (name.endsWith(".py")){
					// Cuts at the first ".py", so "model.py" shows as "model" and "a.py.py" as
					// "a".
					int idx = name.indexOf(".py");
					String frontName = name.substring(0,idx);
					MyMenuItem item = new MyMenuItem(frontName, this);
					parentMenu.add(item);
					// The absolute path lets the script run no matter what the working directory
					// is.
					item.setPath(ff.getAbsolutePath());
				}
			}
		}
	}
	
    public void actionPerformed(ActionEvent ae) {
    	
        String command = ae.getActionCommand();
        JMenuItem item = (JMenuItem)ae.getSource();           

    	Document doc = jm.getSelectedDoc();
    	try{    		
    		// Null when the document has no console open; every console command below is then
    		// ignored.
    		JythonPanel jythonPanel = findJythonPanel(doc);
    		// The checkbox toggles the console: it closes an open one, otherwise it opens a new
    		// one with no script.
    		if (item==consoleItem){
    			if (jythonPanel!=null){
    				doc.multiPanel.removePanel(jythonPanel);
    			}
    			else{
    				ElviMex.app.modelMenu.showJythonConsole(doc, null, null);
    			}  			    			    			
    		}
    		else if (item==runScriptItem){
    			if (jythonPanel!=null){
    				jythonPanel.editor.runScript();
    			}
    		}
    		
    		else if (item==newScriptItem){
    			if (jythonPanel!=null){
    				jythonPanel.editor.newScript();
    			}
    		}
    		else if (item==openScriptItem){
    			if (jythonPanel!=null){
    				jythonPanel.editor.openScript(false);
    			}
    		}
    		else if (item==openExampleScriptItem){
    			if (jythonPanel!=null){
    				jythonPanel.editor.openScript(true);
    			}
    		}
    		else if (item==exportScriptItem){
    			if (jythonPanel!=null){
    				jythonPanel.editor.exportScript();
    			}
    		}
    		else if (item==renameScriptItem){
    			if (jythonPanel!=null){
    				jythonPanel.editor.renameScript();
    			}
    		}
    		else if (item==clearConsoleItem){
    			if (jythonPanel!=null){
    				jythonPanel.editor.clearConsole();
    			}
    		}
    		else{
    			//external script or embedded script?
    			MyMenuItem myItem = (MyMenuItem)item;
    			String externalScriptPath = myItem.getPath();
    			JythonScript script = myItem.getScript();     			
    			String embeddedScriptName = null;
    			// With no console open, one is opened and given the embedded script's name or the
    			// file path.
    			if (jythonPanel==null){
    				if (script!=null){
    					embeddedScriptName = script.getName();
    				}
    				ElviMex.app.modelMenu.showJythonConsole(doc, embeddedScriptName, externalScriptPath);
    			}    			    			
    			else{
    				// With a console open, the script runs on its own thread named after the item
    				// text; it is listed in threadListModel before start so the panel can track
    				// it.
    				Executor executor = new Executor(jythonPanel,script,externalScriptPath);
        			executor.exth = new Thread(executor, command);
        			jythonPanel.threadListModel.addElement(executor);
        			executor.exth.start();    				
    			}
    		}
    		
    		return;
    		
    	}
    	catch (Exception ex){
    		app.debug.report(ex,command);
    	}
    			
    }
    
    /**
     * Returns null unless the document's panel registered under JythonPanel.id is really a
     * JythonPanel.
     */
    public JythonPanel findJythonPanel(Document doc){
    	DocPanel dp = doc.multiPanel.findDocPanelById(JythonPanel.id);
    	
		if (dp!=null && dp instanceof JythonPanel){
			return (JythonPanel)dp;
		}
		return null;
    }
    
    /**
     * Walks backwards so removing a component doesn't shift the ones still to visit. Fixed items
     * and separators stay, every MyMenuItem gets prepareForRemoval before it is removed, and
     * submenus are emptied recursively; the embedded submenu is kept but other submenus are
     * dropped.
     */
    private void myRemoveAll(JMenu whichMenu){
    	
		int itemCount = whichMenu.getMenuComponentCount(); 
		for (int i=itemCount-1; i>=0; i--){
			Component comp = whichMenu.getMenuComponent(i);
			if (comp instanceof JSeparator
				||comp==runScriptItem
				||comp==newScriptItem
				||comp==openScriptItem
				||comp==openExampleScriptItem
				||comp==exportScriptItem
				||comp==renameScriptItem
				||comp==clearConsoleItem
				||comp==consoleItem
				){
				continue;
			}
			
			if (comp instanceof JMenu){
				JMenu subMenu = (JMenu)comp;
				myRemoveAll(subMenu);
				if (subMenu!=embeddedMenu){//keep the embedded menu
					whichMenu.remove(subMenu);
				}
			}
			else if (comp instanceof MyMenuItem){
				MyMenuItem item = (MyMenuItem)comp;				
				item.prepareForRemoval();
				whichMenu.remove(item);
			}
		}    	
    }
    
	/**
	 * Clears and refills first, so the enable pass below also covers the new entries. With no
	 * selected document every top-level entry is disabled; otherwise console-only commands follow
	 * whether a console is open.
	 */
	public void refreshMenu(JMenu whichMenu) throws Exception{
		
		Document selectedDoc = jm.getSelectedDoc();
		myRemoveAll(this);			
		updateExternalScripts();//from jython dir
		updateEmbeddedScripts();//from current script list
		
		int itemCount = whichMenu.getMenuComponentCount(); 
		for (int i=0; i<itemCount; i++){
			Component comp = whichMenu.getMenuComponent(i); 
			if (selectedDoc==null){
				comp.setEnabled(false);
			}
			else{			
				comp.setEnabled(true);
			}
		}
		
		if (selectedDoc!=null){
			JythonPanel jythonPanel = findJythonPanel(selectedDoc);
			// The checkbox shows whether the console is open.
			consoleItem.setSelected(jythonPanel!=null);
			runScriptItem.setEnabled(jythonPanel!=null);
			// The suffix is empty when no console is open or it has no current script, leaving a
			// trailing space.
			String scriptName = jythonPanel!=null && jythonPanel.editor.currentScriptName!=null ? jythonPanel.editor.currentScriptName : "";
			runScriptItem.setText("Run Script " + scriptName);
			exportScriptItem.setText("Export Script " + scriptName);
			renameScriptItem.setText("Rename Script " + scriptName);
			newScriptItem.setEnabled(jythonPanel!=null);
			openScriptItem.setEnabled(jythonPanel!=null);
			openExampleScriptItem.setEnabled(jythonPanel!=null);
			exportScriptItem.setEnabled(jythonPanel!=null);
			renameScriptItem.setEnabled(jythonPanel!=null);
			clearConsoleItem.setEnabled(jythonPanel!=null);
		}
	}

	/**
	 * Rebuilding on each open picks up new files, a different selected document or a changed
	 * console script.
	 */
	public void menuSelected(MenuEvent e){
		try{
			refreshMenu(this);
		}
		catch(Exception ex){
			app.debug.report(ex);
		}
	}
		
	public void menuDeselected(MenuEvent e){
		
	}

	public void menuCanceled(MenuEvent e){
		
	}
	
	
}
