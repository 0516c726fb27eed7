/*
 * A fixed 70 by 25 pixel text field for an OkCancelDialog. It selects all of its text whenever it
 * gains focus. An Enter key press calls the dialog's OnOK, so typing a value and pressing Enter
 * confirms the dialog.
 */
package lantenor;

import java.awt.Dimension;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.JTextField;

public class FocusTextField extends JTextField implements FocusListener
{
  public FocusTextField(OkCancelDialog okc)
  {
    Dimension textDim;

    textDim = new Dimension(70, 25);
    setMinimumSize(textDim);
    setPreferredSize(textDim);

    this.addFocusListener(this);
    // Let the parent OKCancel instance catch RETURN
    this.addKeyListener( new MyKeyAdapter(okc) );
  }

  public void focusGained(FocusEvent fe)
  {
    Object source = fe.getSource();

    if( source instanceof JTextField )
    {
      JTextField tf = (JTextField)source;
      // The end index Integer.MAX_VALUE covers text of any length, so the whole contents are
      // selected and the next keystroke replaces them.
      select(0, Integer.MAX_VALUE);
    }
  }
  public void focusLost(FocusEvent fe)
  {
    Object source = fe.getSource();
  }

  // this class is to catch when RETURN was pressed
  class MyKeyAdapter extends KeyAdapter
  {
    OkCancelDialog parent;

    public MyKeyAdapter(OkCancelDialog okc)
    {
      parent = okc;
    }

    public void keyPressed(KeyEvent e)
    {
      if(e.getKeyCode() == KeyEvent.VK_ENTER)
      {
        parent.OnOK();
      }
    }
  }
}
