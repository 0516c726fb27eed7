package elvimex;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JLabel;

import utils.NameTextField;

/**
 * Modal dialog that asks for a new name; the name is read from ta once it closes.
 */
public class EnterNewNameDialog extends ButtonDialog {
  public NameTextField ta = new NameTextField();

  public EnterNewNameDialog(Frame parent) {
    super(parent, cn.nameStr);
    JButton ok = new JButton(cn.okStr);
    ok.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        dispose();
      }
    });
    getContentPane().add(new JLabel(" " + cn.nameStr + ": "), BorderLayout.WEST);
    getContentPane().add(ta, BorderLayout.CENTER);
    addButton(ok);
    pack();
  }
}
