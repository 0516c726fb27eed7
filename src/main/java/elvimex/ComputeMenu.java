/*
 * Builds the Compute menu with compile and run items and a submenu of check box items, one per
 * integration method, and routes their commands to the selected document. Choosing a method sets
 * it on the document and then re-derives every check mark from the model's current method index.
 * That refresh also runs each time the menu opens, after the application enables or disables
 * items, so the marks follow whichever document is selected. Actions with no selected document do
 * nothing, and any exception is reported with the command that caused it.
 */
package elvimex;

import WellaVan.Model;

import java.awt.Component;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.MenuElement;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

class ComputeMenu extends JMenu implements ActionListener, MenuListener
{
    JMenu integrationMenu = new JMenu(cn.integrationMethodsStr);
    ElviMex jm;
    /**
     * Index of the method checked when the menu is first built; later marks come from the model.
     */
    private int intMethod = 0;
    private ElviMex app = ElviMex.app;
    
    public ComputeMenu (ElviMex jm)
    {
        this.jm = jm;
        this.setText(cn.computeStr);
        // Compile is bound to K with the platform's menu shortcut modifier.
        this.add(new MyMenuItem(cn.compileModelStr, this, KeyEvent.VK_K,
                Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
        for (int i = 0; i < ElviMex.integrationMethods.length; i++)
        {
            if (i == intMethod)
            {
                integrationMenu.add(new JCheckBoxMenuItem(ElviMex.integrationMethods[i], true));
            }
            else
            {
                integrationMenu.add(new JCheckBoxMenuItem(ElviMex.integrationMethods[i], false));
            }
            // A check box item's action command is its label, the method name, which
            // actionPerformed matches against the names.
            integrationMenu.getItem(i).addActionListener(this);
        }
        this.add(integrationMenu);
        this.add(new MyMenuItem(cn.runStr, this));
        this.addMenuListener(this);
    }

    public void setIntegrationMethod(String method) throws Exception
    {
        if (jm.getSelectedDoc() != null)
        {
            jm.getSelectedDoc().setIntegrationMethod(method);
            updateIntegrationMethodSubmenu();
        }
    }
    
    public void updateIntegrationMethodSubmenu()
            throws Exception
    {
        // -1 matches no item index, so with no document or no model every method is unchecked.
        int method = -1;
        Document doc = jm.getSelectedDoc();
        if (jm.getSelectedDoc() != null)
        {
           Model model = doc.getModel();
           if(model != null)
           {
               method = model.getimethod();
           }
        }
        int itemCount = this.getMenuComponentCount();
        for (int i = 0; i < itemCount; i++)
        {
            Component c = this.getMenuComponent(i);
            if (c instanceof JMenuItem)
            {
                JMenuItem mi = (JMenuItem) c;
                String label = mi.getText();
                // Finds the submenu by its visible label, then walks the check box items in its
                // popup.
                if (label.equals("Integration Methods"))
                {       //found it
                    MenuElement[] e = mi.getSubElements();
                    for (int j = 0; j < e.length; j++)
                    {
                        if (e[j] instanceof JPopupMenu)
                        {
                            JPopupMenu popup = (JPopupMenu) e[j];
                            int n = popup.getComponentCount();
                            for (int k = 0; k < n; k++)
                            {
                                if (popup.getComponent(k) instanceof JCheckBoxMenuItem)                                        //found a submenu item 
                                {
                                    JCheckBoxMenuItem item =
                                        (JCheckBoxMenuItem) popup.getComponent(k);
                                    // Item k is checked only when k equals the model's method
                                    // number, so the item order must follow the model's numbering;
                                    // the items are not in a button group, so this is also what
                                    // clears the previous mark.
                                    item.setState(method == k);
                                }
                            }
                        }
                    }
                }
            }
        }
    }
    
    public void actionPerformed(ActionEvent ae)
    {
        String command = "";
        try
        {
            command = ae.getActionCommand();
            // Help handling gets the first chance; when it takes the event nothing else runs.
            if (app.launchHelp(ae, command) ) { return; }
            
            // Each of the five method names passes the same command string on to
            // setIntegrationMethod.
            if ( command.equals(ElviMex.integrationMethods[0]) )
            { setIntegrationMethod(command); }
            else if ( command.equals(ElviMex.integrationMethods[1]) )
            { setIntegrationMethod(command); }
            else if ( command.equals(ElviMex.integrationMethods[2]) )
            { setIntegrationMethod(command); }
            else if ( command.equals(ElviMex.integrationMethods[3]) )
            { setIntegrationMethod(command); }
            else if ( command.equals(ElviMex.integrationMethods[4]) )
            { setIntegrationMethod(command); }
            
            else if (command.equals(cn.compileModelStr))
                compileModel();
            else if (command.equals(cn.checkDtStr))
                CheckDTReportDialog();
            else if (command.equals(cn.runStr))
                runModel();
            else if (command.equals(cn.continueStr))
                jm.notImplementedYet(cn.continueStr);
            else jm.notImplementedYet(command);
        }
        catch (Exception ex)
        {
            app.debug.report(ex, command);
        }
    }
    
    void compileModel() throws Exception
    { if(jm.getSelectedDoc() != null) jm.getSelectedDoc().compile_model(true); }
    
    void runModel() throws Exception
    {
        Document doc = jm.getSelectedDoc();
        if (doc != null)
        {
            // The single run is started with immediate slider mode turned off.
            doc.sliderImmediateMode = false;
            doc.run_single();
        }
    }
    
    public void CheckDTReportDialog() throws Exception
    { if(jm.getSelectedDoc() != null) jm.getSelectedDoc().OnModelCheckDT(); }
    
    /**
     * Runs each time the menu opens, so enabled states and marks match the document selected at
     * that moment.
     */
    public void menuSelected(MenuEvent e) {
      try
      {
        jm.enableOrDisableItems(this);
        updateIntegrationMethodSubmenu();
      }
      catch (Exception ex)
      { app.debug.report(ex); }  
   }
    public void menuDeselected(MenuEvent e){}
    public void menuCanceled(MenuEvent e){}
}
