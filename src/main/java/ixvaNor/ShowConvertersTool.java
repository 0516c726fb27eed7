/*
 * Toolbar button that switches whether the view's model info shows converters, which the user sees
 * as formulas, and keeps its icon in step with that setting. On construction it registers for the
 * showConvertersChanged notification and reloads the icon whenever that command arrives. It uses
 * the hidecon image while converters are shown and the showformulas image otherwise.
 */
package ixvaNor;

import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.net.URL;

import javax.swing.ImageIcon;

import elvimex.Document;
import elvimex.ElviMex;
import elvimex.MadonnaListener;

   ////////////////////////////////////////////////////////////////
   //
   //                      Show Converters Tool
   //
   class ShowConvertersTool extends Tool implements MadonnaListener
   {
        public ShowConvertersTool(Toolbar tb)
        {
            super("showformulas", tb);
            ElviMex.app.notifier.addMadonnaListener(this, "showConvertersChanged");

            // Sets the icon from the current flag so it is correct before any notification
            // arrives.
            updateIcon();
        }

        public void somethingChanged(ActionEvent ae)
        {
            String cmd = ae.getActionCommand();
            if( cmd.equals("showConvertersChanged") )
                updateIcon();
        }

        public Document getNotifyDocument()
        {
            return(myToolbar.view.modelInfo.getFlowchart().getDocument());
        }
        
        private void updateIcon()
        {
            String str = "";

            if( myToolbar.view.modelInfo.getShowConverters() == true )
                str = "hidecon";
            else
                str = "showformulas";

            Image img = null;
            if( ElviMex.isRunningOnMac() == true )
            {
                // On macOS a named system image is tried first; the class-relative gif under
                // resource is the fallback, and if neither loads the current icon stays.
                img = Toolkit.getDefaultToolkit().getImage("NSImage://" + str + "tool");
            }

            if( img == null )
            {
                URL url = getClass().getResource("resource/" + str + "tool.gif");
                if( url != null )
                    img = Toolkit.getDefaultToolkit().getImage(url);
            }

            if( img != null )
            {
                setIcon(new ImageIcon(img)); 
                repaint();  
            }
        }

        public void mouseEntered(MouseEvent me)
        {
            // The tooltip names the action a click would take, read fresh each time the pointer
            // enters.
            if( myToolbar.view.modelInfo.getShowConverters() == true )
                setToolTipText("hide formulas");
            else
                setToolTipText("show formulas");
        }
        
        public void mouseDown(MouseEvent e)
        {
            try 
            {
                super.mouseDown(e);

                ModelInfo m = myToolbar.view.modelInfo;
                // Flips the flag, marks the flowchart and redraws; any exception goes to the debug
                // reporter instead of propagating.
                m.setShowConverters(!m.getShowConverters());
                
                m.getFlowchart().setModify(false);
                myToolbar.view.redraw();
                repaint();

                myToolbar.toolFinished();
            }
            catch(Exception ex)
            {
                app.debug.report(ex);
            }
        }        
    }
