/*
 * Logs the given command line to the application debug log and shows it in a message dialog; any
 * Throwable is only printed.
 */
package elvimex;

import javax.swing.JOptionPane;

import org.boris.winrun4j.DDE;

public class ElviMexDDE extends DDE
{

  public static void execute(String cmdLine)
  {
    try {
      ElviMex.app.debug.logln("got to ElviMexDDE.execute: "+cmdLine);
      JOptionPane.showMessageDialog(ElviMex.app,cmdLine);
    }
    catch (Throwable t) {
    	t.printStackTrace();
    }
  }
}
