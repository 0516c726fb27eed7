/*
 * A modal alert shows a message above one row of buttons and records which button closed it.
 * Because the dialog is modal, setVisible(true) returns only after close has disposed it;
 * getButtonClicked then gives the index into buttonNames, or -1 after Escape, Clear or the
 * window's close box. While shown, the parent panel's PageView has keepFocus set, and close clears
 * it again.
 */
package ixvaNor;

import java.awt.Color;
import java.awt.Component;
import java.awt.GridLayout;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import javax.swing.JButton;
import javax.swing.JDialog;

import elvimex.cn;

/**
 Modal alert dialog.
 */
public class UIAlertDialog extends JDialog 
    implements ActionListener, WindowListener, KeyListener
{
  public UIAlertDialog(ModelPanel parent_, String message, String[] buttonNames) {
	  
    setTitle("Alert");
    setModal(true);
    
    parent = parent_;

    setResizable(false);

	// Make the dialog background white.
  	setBackground(Color.white);

	// If none specified, just give them one.
  	if (buttonNames == null || buttonNames.length == 0) {
  		// A null or empty list still yields one OK button, so the dialog can always be dismissed
  		// by a click.
  		buttonNames = new String[1];
  		buttonNames[0] = cn.okStr;
  	}

    // Put message in middle of box.
	this.add(new TextLabel(message), "Center");

	// Bottom panel is a grid layout of buttons
	Panel buttonPanel = new Panel();
	// One row with as many columns as there are buttons.
	buttonPanel.setLayout(new GridLayout(1, 0));
	buttons = new JButton[buttonNames.length];
	for (int i = 0; i < buttonNames.length; i++) {
		buttons[i] = new WideButton(buttonNames[i]);
        buttons[i].addActionListener(this);
        // Each button also carries the key listener, so Enter on a focused button arrives with
        // that button as the event source.
        buttons[i].addKeyListener(this);
 		// Each button sits in its own Panel, which lays out with FlowLayout by default, so it
 		// keeps its preferred size instead of filling its grid cell.
 		Panel p = new Panel();
  		p.add(buttons[i]);
  		buttonPanel.add(p);
  	}
  	this.add(buttonPanel, "South");

    addWindowListener(this);
    addKeyListener(this);

    pack();
    // pack runs first so the dialog has its final size when it is positioned.
    WindowUtils.positionDialog(this);
  }

  
  public void setVisible(boolean b) {
	  if (parent != null && parent instanceof ModelPanel) {
		  // The parent's contained component must be a PageView, or this cast throws.
		  PageView view = (PageView) ((ModelPanel) parent).contained();
		  view.keepFocus = true;
	  }
	  super.setVisible(b);
  }

  private void close() {
	  if (parent != null && parent instanceof ModelPanel) {
		  PageView view = (PageView) ((ModelPanel) parent).contained();
		  view.keepFocus = false;
	  }
	  dispose();
  }


  // === ActionListener Methods ===

  public void actionPerformed(ActionEvent e) {
	// Only the dialog's buttons have this listener, so the source is always one of them.
	clickButton((JButton) e.getSource());
  }

  
  // === KeyListener Methods ===

  public void keyReleased(KeyEvent e) {
  }

public void keyPressed(KeyEvent e) {
	  switch (e.getKeyCode()) {
	  case KeyEvent.VK_CLEAR:
		  // Close, whatever the focused component.
		  close();
		  break;
	  case KeyEvent.VK_ENTER:
		  // Enter clicks the focused button.
		  Object button = e.getSource();
		  if (button instanceof JButton) {
			  clickButton((JButton) button);
		  }
		  break;
	  case KeyEvent.VK_ESCAPE:
		  close();
		  break;
	  default:
		  break;
	  }
  }

  public void keyTyped(KeyEvent e) {
  }

  private void clickButton(JButton button) {
	  for (int i = 0; i < buttons.length; i++) {
		  if (buttons[i] == button) {
			  // Index follows the order of buttonNames.
			  buttonClicked = i;
			  break;
		  }
	  }
	  close();
  }


  // === WindowListener Methods ===

  public void windowOpened(WindowEvent e) {
	// Beeps each time the dialog opens.
	getToolkit().beep();    
  }
  public void windowClosed(WindowEvent e) {}
  public void windowIconified(WindowEvent e) {}
  public void windowActivated(WindowEvent e) {}
  public void windowDeactivated(WindowEvent e) {}
  public void windowDeiconified(WindowEvent e) {}
  
  public void windowClosing(WindowEvent e) {
	  close();
  }
  
  public int getButtonClicked() {
	  return buttonClicked;
  }
  
    private JButton[] buttons;
    /**
     * Stays -1 unless a button is clicked or Enter is pressed on one.
     */
    private int buttonClicked = -1;
    private Component parent;
}
