/*
 * Shows one button per internal frame on the desktop and activates the named frame when its button
 * is pressed. It subscribes to document add and close notices and rebuilds the buttons on each
 * one. close() should be called when the panel goes away so the notifier drops it.
 */
package elvimex;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyVetoException;

import javax.swing.JButton;
import javax.swing.JInternalFrame;
import javax.swing.JPanel;

/**
 * A side panel that allows you to switch the active
 * internal frame.
 */
public class SidePanel extends JPanel implements ActionListener, MadonnaListener{

	Dimension dim = new Dimension(150,800);
	ElviMex app = ElviMex.app;
	
	public SidePanel(){
		
		setPreferredSize(dim);
		setLayout(new VerticalFlowLayout());		
		app.notifier.addMadonnaListener(this,"document.add");
		app.notifier.addMadonnaListener(this,"document.close");
		init();
		
	}
	
	public void close(){
		app.notifier.removeMadonnaListener(this,"document.add");
		app.notifier.removeMadonnaListener(this,"document.close");
	}
	
	private void addButton(JInternalFrame jif){
		// The button label is the frame name, and with no action command set it also becomes the
		// command that actionPerformed looks up.
		JButton button = new JButton(jif.getName());
		add(button);
		button.addActionListener(this);		
	}
	
	private void init(){
		
		// Rebuilding from scratch keeps the buttons in step with the desktop's current frames.
		removeAll();
		JInternalFrame[] allFrames = app.desktop.getAllFrames();
		for (int i = 0;i < allFrames.length; i++) {
			JInternalFrame jif = allFrames[i];
			if (jif instanceof Document){
				Document doc = (Document)jif;
				// skip documents that are being closed
				if (!doc.isClosing){
					addButton(jif);
				}
			}
			else{
				addButton(jif);
			}
		}
		// Layout and repaint are deferred through the application after the buttons change.
		app.redrawLater(this);
	}
	
	public void actionPerformed(ActionEvent ae){
		String name = ae.getActionCommand();
		//find that window on the desktop
		JInternalFrame jif = app.windowMenu.activateDocument(name);
		if (jif!=null && jif instanceof Document){
			Document doc = (Document)jif;
			try{
				doc.setMaximum(true);
			}
			catch (PropertyVetoException ex){
			}
		}
	}
	
	public void somethingChanged(ActionEvent ae){
		String cmd = ae.getActionCommand();
		if (cmd.equals("document.close") || cmd.equals("document.add")){
			init();
		}
	}
	
	public Document getNotifyDocument(){
		// Null means these notices are not tied to one document.
		return null;
	}	
		
}
