/*
 * Provides a fixed-size dialog where the user enters a name and registration number. Every edit to
 * either field runs Registration.isValid(name, number), which fills Registration's static test
 * values. It then enables OK from that result and shows status(true), which reads those same test
 * values. OK copies the test values into the active registration with setRegistration and saves
 * them through registration.write(). Cancel just disposes the dialog, leaving the active
 * registration untouched.
 */
package elvimex;

import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.SpringLayout;
import javax.swing.SwingConstants;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class RegisterDialog extends ButtonDialog
  implements ActionListener, DocumentListener
{
  private JButton cancelButton = new JButton(cn.cancelStr);
  private static final int COLUMNS = 2;
  private JTextField name = new JTextField();
  private JLabel nameLabel = new JLabel(cn.nameStr + ":", SwingConstants.TRAILING);
  private JTextField number = new JTextField();
  private JLabel numberLabel = new JLabel(cn.registrationNumberStr, SwingConstants.TRAILING);
  private JLabel statusLabel = new JLabel("Registration status: ");
  /**
   * Starts with the status of the active registration; the document listener switches it to the
   * status of the values being typed.
   */
  private JLabel status = new JLabel(Registration.status(false));
  private JButton okButton = new JButton(cn.okStr);
  private static final int PAD = 8;
  private Registration registration;
  private static final int ROWS = 3;

  public RegisterDialog(ElviMex frame, Registration registration)
  {
    super(frame, cn.registerStr);

    this.registration = registration;

    this.addButton(okButton);
    this.addButton(cancelButton);

    getContentPane().add(nameLabel);
    getContentPane().add(name);
    getContentPane().add(numberLabel);
    getContentPane().add(number);
    getContentPane().add(statusLabel);
    getContentPane().add(status);
    // SpringLayout is set after the six components are added in row order (label, field), which is
    // what the 3-by-2 compact grid below arranges.
    getContentPane().setLayout(new SpringLayout());

    setResizable(false);
    setSize(440, 170);

    cancelButton.addActionListener(this);

    name.getDocument().addDocumentListener(this);
    // The fields are prefilled only when the active pair checked out. A non-empty setText fires
    // insertUpdate, so the test check and status update run here already.
    name.setText(Registration.isPairValid(false) ? registration.getUserName() : "");
    nameLabel.setLabelFor(name);

    number.getDocument().addDocumentListener(this);
    number.setText(Registration.isPairValid(false) ? registration.getNumber() : "");
    numberLabel.setLabelFor(number);

    okButton.addActionListener(this);
    // This runs after the setText calls above, so it overrides whatever their document events set.
    // It uses the active registration's full validity, which also requires it not to be expired.
    okButton.setEnabled(registration.isValid());

    SpringUtilities.makeCompactGrid(getContentPane(),
                                    3, 2,          // rows, cols
                                    PAD, PAD,      // initX, initY
                                    PAD, PAD);     // xPad, yPad

    if (ElviMex.isRunningOnMac())
    {
      // The menu shortcut mask is the platform's command modifier, so these bindings give
      // Command-V and Command-C on the Mac.
      final KeyStroke pasteKeyStroke =
        KeyStroke.getKeyStroke(KeyEvent.VK_V, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask());
      final KeyStroke copyKeyStroke =
        KeyStroke.getKeyStroke(KeyEvent.VK_C, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask());

      final Action name_paste = new AbstractAction()
      {
        public void actionPerformed(ActionEvent e)
        {
          // Each action checks that its own field has focus before it pastes or copies.
          if (name.isFocusOwner())
            name.paste();
        }
      };

      final Action name_copy = new AbstractAction()
      {
        public void actionPerformed(ActionEvent e)
        {
          if (name.isFocusOwner())
            name.copy();
        }
      };

      // The keystroke is bound in each field's own focused input map to a named action, which the
      // action map resolves to the handler above.
      name.getInputMap().put(pasteKeyStroke, "Paste");
      name.getActionMap().put("Paste", name_paste);

      name.getInputMap().put(copyKeyStroke, "Copy");
      name.getActionMap().put("Copy", name_copy);

      final Action number_paste = new AbstractAction()
      {
        public void actionPerformed(ActionEvent e)
        {
          if (number.isFocusOwner())
            number.paste();
        }
      };

      final Action number_copy = new AbstractAction()
      {
        public void actionPerformed(ActionEvent e)
        {
          if (number.isFocusOwner())
            number.copy();
        }
      };

      number.getInputMap().put(pasteKeyStroke, "Paste");
      number.getActionMap().put("Paste", number_paste);

      number.getInputMap().put(copyKeyStroke, "Copy");
      number.getActionMap().put("Copy", number_copy);
    }
  }

  @Override
  public void actionPerformed(ActionEvent event)
  {
    if (event.getSource() == cancelButton)
    {
      dispose();
    }
    else if (event.getSource() == okButton)
    {
      // Commits the values last checked by changedUpdate. If writing then fails, the in-memory
      // registration is already changed, and the dialog stays open showing the error.
      Registration.setRegistration();

      try
      {
        registration.write();
        dispose();
      }
      catch (Exception exception)
      {
        JOptionPane.showMessageDialog
        (
          this,
          "Registration settings could not be saved.",
          "Registration Error",
          JOptionPane.ERROR_MESSAGE
        );
      }
    }
  }

  @Override
  public void changedUpdate(DocumentEvent event)
  {
    // The check has side effects: it stores this name and number as Registration's test values.
    // The status(true) call below reads those values, so it must come after. Only pair validity
    // enables OK here, not expiry.
    boolean pair = Registration.isValid(name.getText(), number.getText());
    okButton.setEnabled(pair);
    status.setText(Registration.status(true));
  }

  /**
   * Insertions and removals both recheck the pair, the same way an attribute change does.
   */
  @Override
  public void insertUpdate(DocumentEvent event) { changedUpdate(event); }

  @Override
  public void removeUpdate(DocumentEvent event) { changedUpdate(event); }
}
