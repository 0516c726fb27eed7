/*
 * Builds the Model menu and routes each selected item to an action on the document currently
 * selected in `jm`. `actionPerformed` compares the action command with the `cn` label strings, and
 * each handler does nothing when no document is selected. A command that matches no label is taken
 * as a class name: `classLoader` loads it, and it is run as a `Script` on the selected document.
 * Registering as its own `MenuListener` lets `refreshMenu` update the enabled and checked states
 * each time the menu opens. Exceptions from any action go to `app.debug.report` together with the
 * command that caused them.
 */
package elvimex;

import embed.JythonConsole;
import embed.JythonPanel;

import java.awt.Component;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.io.File;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import javax.swing.JMenu;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

/**
 * ModelMenu manages the Model menu.
 */
public class ModelMenu extends JMenu implements ActionListener, MenuListener
{
  /**
   * Shared application instance, captured when the menu is built and used only to report
   * exceptions.
   */
  private ElviMex app = elvimex.ElviMex.app;

  ElviMex jm;

  /**
   * Used by the fallback branch of `actionPerformed` to load a `Script` class by the name carried
   * in an unmatched action command.
   */
  SimpleClassLoader classLoader;

  /**
   * Kept so `refreshMenu` can find this item by identity and enable it only while the selected
   * model is not compiled.
   */
  MyMenuItem compileMenuItem;
  /**
   * Kept so `refreshMenu` can set its check mark from the equation panel's visibility.
   */
  private MyCheckBoxMenuItem equationsItem;

  /**
   * Create the Model menu.
   */
  public ModelMenu (ElviMex jm) throws Exception
  {
    this.jm = jm;

    // create the Model menu items
    setText( cn.modelStr );

    // `getMenuShortcutKeyMask` gives the platform's menu modifier (Ctrl on most systems, Command
    // on macOS), so this shortcut is that modifier plus E.
    equationsItem = new MyCheckBoxMenuItem( cn.equationsStr, this,
	KeyEvent.VK_E, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask() );
    add( equationsItem );
    add( new MyMenuItem( cn.datasetsStr, this,
        KeyEvent.VK_D, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask() |
                       InputEvent.SHIFT_DOWN_MASK ) );
    add( new MyMenuItem( cn.notesStr, this,
        KeyEvent.VK_T, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask() |
                       InputEvent.SHIFT_DOWN_MASK ) );
    addSeparator();
    // `refreshMenu` walks only the top-level components of this menu, so this submenu is enabled
    // or disabled as a whole and its own items are left untouched.
    JMenu modules = new JMenu( cn.modulesStr );
    modules.add( new MyMenuItem( cn.chemicalreactionsStr, this ) );
    add(modules);
    add( new MyMenuItem( cn.settingsStr, this ) );
    addSeparator();
    compileMenuItem = new MyMenuItem( cn.compileModelStr, this,
      KeyEvent.VK_K, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask() );
    add( compileMenuItem );
    add( new MyMenuItem( cn.runModelStr, this,
      KeyEvent.VK_R, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask() ) );

    // Without this registration `menuSelected` never runs, and item states would not follow
    // document selection.
    addMenuListener( this );
  }

  /**
   * Menu item was selected.
   */
  public void actionPerformed( ActionEvent ae )
  {
    // Labels are tested in order and the first equal one wins, so two labels with the same text
    // would always go to the earlier branch.
    String command = ae.getActionCommand();
    try{
      if( command.equals( cn.equationsStr ) )
    	toggleEquations();
      
      else if( command.equals( cn.showFlowchartStr ) )
    	showFlowchart();
      
      else if( command.equals( cn.settingsStr ) )
        openModelSettingsDialog();
  
      else if( command.equals( cn.compileModelStr ) )
        compileModel();
  
      else if( command.equals( cn.runModelStr ) )
        runModel();
  
      else if( command.equals( cn.datasetsStr ) )
    	  showDatasets();

      else if( command.equals( cn.notesStr ) )
        showNotes();
      
      else if( command.equals( cn.chemicalreactionsStr ) )
        showChemicalReactionDialog();

      else if( command.equals( cn.boundaryValueODEStr ) )
      {
        // The dialog opens only when `recompile(false)` reports success; on false nothing is
        // shown.
        if( jm.getSelectedDoc().recompile(false) )
          showBVPDialog();
      }
  
      else {
        Document doc = jm.getSelectedDoc();
        // `newInstance` needs a public no-arg constructor, and the cast to `Script` throws
        // `ClassCastException` for any other class; both failures end in the catch below.
        Class clazz = classLoader.loadClass( command );
        Object whichOne = clazz.newInstance();
        ((Script) whichOne).run( doc );
      }
    }catch (Exception ex){ app.debug.report( ex, command );}
  }

  /**
   * Run the model.
   */
  void runModel()
  throws Exception
  {
    Document doc = jm.getSelectedDoc();
    if( doc != null ){
      // Immediate mode is turned off before the run; then the graph is shown and `repair` runs, in
      // that order, after the run finishes.
      doc.sliderImmediateMode = false; // go back to non-immediate mode
      doc.run_single();
      doc.showGraph();
      doc.repair();
    }
  }

  /**
   * Compile the model.
   */
  void compileModel()
  throws Exception
  {
    if( jm.getSelectedDoc() != null )
      jm.getSelectedDoc().compile_model(true);
  }

  /**
   * Open the Model Settings dialog box.
   */
   public void openModelSettingsDialog()
   throws Exception
   {
     // setup the Settings dialog box
     if( jm.getSelectedDoc() != null ){
       // The dialog is built for the selected document, then positioned by `jm.centerOnScreen`.
       ModelSettings msd = new ModelSettings( jm, jm.getSelectedDoc() );
       jm.centerOnScreen(msd);
     }
   }

  /**
   * View the Equations panel.
   */
   public void showEquations()
   throws Exception
   {
     if( jm.getSelectedDoc() != null )
       jm.getSelectedDoc().showEquationPanel(true);
   }
   
  /**
   * Toggle the Equations panel.
   */
   public void toggleEquations()
   throws Exception
   {
	   if( jm.getSelectedDoc() != null )
	       jm.getSelectedDoc().toggleEquationPanel();
   }

   /**
    * View the Datasets panel.
    */
   public void showDatasets()
   throws Exception
   {
     if( jm.getSelectedDoc() != null )
       jm.getSelectedDoc().showDatasetsPanel(true);
   }
   
   /**
    * View the Notes panel.
    */
   public void showNotes()
   throws Exception
   {
     Document doc = jm.getSelectedDoc();
     if( doc != null )
       doc.showNotesPanel(true);
   }
   
   /**
    * Search for Jython panel in the current document.
    */
   public JythonPanel findJythonPanel( Document doc )
   {
     // The `instanceof` check guards the cast in case a different panel type is registered under
     // the same id.
     DocPanel dp = doc.multiPanel.findDocPanelById(JythonPanel.id);
     if( dp != null && dp instanceof JythonPanel )
       return (JythonPanel)dp;
     
     return null;
   }
   
   /**
    * Show or find a Jython console for the specified document.
    */
   public JythonConsole showJythonConsole( Document doc, String embeddedScript, String externalScriptFileName )
   throws Exception
   {
	 // A new console starts on its own thread named "JythonConsole" and is returned right away, so
	 // it may still be starting up. When a panel already exists, it is brought forward and its
	 // console is returned, and `embeddedScript` and `externalScriptFileName` are not used.
	 if( doc != null ){
       JythonPanel jythonPanel = findJythonPanel(doc);
       if( jythonPanel == null ){
         JythonConsole jc = new JythonConsole( doc, embeddedScript, externalScriptFileName );
         Thread consoleThread = new Thread( jc, "JythonConsole" );
         consoleThread.start();
         return jc;
       }
       else{
         JythonPanel jp = (JythonPanel) doc.showDocPanel(JythonPanel.id);
         jp.getTextPane().requestFocus();
         return jp.getJythonConsole();
       }
	 }
	 else{
         JythonConsole jc = new JythonConsole( doc, embeddedScript, externalScriptFileName );
         Thread consoleThread = new Thread( jc, "JythonConsole" );
         consoleThread.start();
         return jc;
	 }
   }
   
   /**
    * Show the chemical reaction dialog.
    */
   public void showChemicalReactionDialog ()
   throws Exception
   {
     Document doc = jm.getSelectedDoc();
     if( doc != null )
     {
       doc.showChemicalReactionDialog(null);
    }
   }
   
   /**
    * Show the boundary value problem dialog.
    */
   public void showBVPDialog ()
   throws Exception
   {
     Document doc = jm.getSelectedDoc();
     if( doc != null )
     {
       // The size is fixed at 600x400 before centering, so the centering uses that size.
       BVPDialog dlg = new BVPDialog(jm,doc);
       dlg.setSize(600,400);
       jm.centerOnScreen(dlg);
    }
   }
   
   /**
    * Generate and show flowchart.
    */
   void showFlowchart()
   throws Exception
   {
     Document doc = jm.getSelectedDoc();

     if( doc != null ){
         doc.showFlowchart();
     }
   }

   /**
    * Update the given menu.
    *
    * This method gets called when the menu is selected.
    */
   public void refreshMenu( JMenu whichMenu )
   throws Exception
   {
       // With no selected document, every top-level item is disabled. Otherwise every item is
       // enabled except the compile item, which tracks the compiled flag. For example, an already
       // compiled model leaves Compile greyed out while Run stays enabled.
       Document selectedDoc = jm.getSelectedDoc();
     
       int itemCount = whichMenu.getMenuComponentCount();
       for( int i=0;
            i < itemCount;
            i++ )
       {
       	Component comp = whichMenu.getMenuComponent(i);
       	if( selectedDoc == null )
       		comp.setEnabled(false);
       	else{
       		if( comp == compileMenuItem )
       			comp.setEnabled( ! selectedDoc.getModelIsCompiled() );
       		else
       			comp.setEnabled( true );
       	}
       }

       // With no document, the check mark is left as it was.
       if( selectedDoc != null )
	   		equationsItem.setSelected(selectedDoc.multiPanel
	   				.panelIsVisible(selectedDoc.equationPanel) );

   }

   /**
    * Update menu.
    */
   public void	menuSelected(MenuEvent e)
   {
     // `MenuListener` methods cannot throw checked exceptions, so failures are reported here
     // instead of being passed on.
     try{ refreshMenu(this);}
     catch(Exception ex){app.debug.report(ex);}
   }

   public void	menuDeselected(MenuEvent e) { }
   public void	menuCanceled(MenuEvent e) { }

  /**
   * Orders files by their name alone with `String.compareTo`, which is case-sensitive, so "B.jar"
   * sorts before "a.jar".
   */
  private static Comparator fileComparator = new Comparator(){
    public int compare( Object a, Object b )
    {
      File fa = (File)a;
      File fb = (File)b;
      return fa.getName().compareTo(fb.getName());
    }
  };

  /**
   * Collects .jar files depth-first: a directory's own jars, sorted by name, come first, followed
   * by the jars of each subdirectory in name order. For example, a.jar, b.jar and sub/c.jar give
   * [a.jar, b.jar, c.jar]. A path that is not a directory yields an empty list.
   */
  private List addRecursive( File dir )
  {
    List jars = new LinkedList();
    List subdirs = new LinkedList();

    if( dir.isDirectory() ){
      File[] subs = dir.listFiles();
      for( int i=0; i<subs.length; i++ )
        if( subs[i].isDirectory() )
          subdirs.add( subs[i] );
        else if( subs[i].getName().endsWith(".jar") )
          jars.add( subs[i] );

      Collections.sort( jars, fileComparator );
      Collections.sort( subdirs, fileComparator );

      for( Iterator i = subdirs.iterator(); i.hasNext(); )
      {
        File subdir = (File)i.next();
        jars.addAll( addRecursive(subdir) );
      }
      return jars;
    }
    // `Collections.EMPTY_LIST` is a shared immutable list, so callers must not add to the result
    // of this branch.
    return Collections.EMPTY_LIST;
  }
}
