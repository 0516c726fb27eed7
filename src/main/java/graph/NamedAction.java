/*
 * Gives an action a display name, and performing it does nothing.
 */
package graph;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;

public class NamedAction extends AbstractAction
{
  public NamedAction(String name)
  { putValue(Action.NAME, name); }
  
  public void actionPerformed(ActionEvent ae)
  {
  }
}
