package elvimex;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;

/**
 * The boundary value problem dialog, in its plainest form: it holds the problem of the document's
 * model (BoundaryValueInfo: no conditions and no unknowns yet) and closes with OK.
 */
public class BVPDialog extends ButtonDialog {
  BoundaryValueInfo bvi;

  public BVPDialog(ElviMex app, Document doc) {
    super(app, cn.boundaryValueODEStr);
    bvi = new BoundaryValueInfo(doc.getModel());
    JButton ok = new JButton(cn.okStr);
    ok.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        dispose();
      }
    });
    addButton(ok);
  }
}
