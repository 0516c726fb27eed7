package elvimex;

import java.awt.BorderLayout;

import javax.swing.JEditorPane;
import javax.swing.JScrollPane;

/**
 * The equation help panel (Help > Equation Help): the page resource/EquationHelp.htm, shown as
 * a tab of the document window.
 */
public class EquationHelp extends DocPanel {
  public static String id = "elvimex.EquationHelp";

  public EquationHelp() throws Exception {
    setName(cn.equationHelpStr);
    setLayout(new BorderLayout());
    JEditorPane pane = new JEditorPane(getClass().getResource("resource/EquationHelp.htm"));
    pane.setEditable(false);
    add(new JScrollPane(pane), BorderLayout.CENTER);
  }

  protected boolean isClosable() {
    return true;
  }
}
