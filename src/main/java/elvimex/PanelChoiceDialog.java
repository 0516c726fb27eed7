/*
 * Builds the dialog's name list in step with the panels vector, so list index i always names
 * panels[i]. The OK and Cancel buttons both end in actionPerformed, which sets the chosen panel
 * only on OK with a row selected and then closes the dialog.
 */
package elvimex;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

/**
 * Asks which panel of a document window to export, print or preview: lists the window's panels
 * that can do it (MultiPanel.EXPORT, PRINT or PRINTPREVIEW). Modal; getSelectedDocPanel gives the
 * chosen panel, or null when the user cancelled.
 */
public class PanelChoiceDialog extends JDialog implements ActionListener {
  private Vector<DocPanel> panels = new Vector<DocPanel>();
  private JList list;
  private DocPanel selected;

  public PanelChoiceDialog(MultiPanel mp, int which) {
    // which picks the title: EXPORT gives save-as, PRINT gives print, and any other value gives
    // print preview.
    super(ElviMex.app, which == MultiPanel.EXPORT ? cn.saveWindowAsStr : which == MultiPanel.PRINT ? cn.printStr : cn.printPreviewStr, true);
    Vector<String> names = new Vector<String>();
    // The list follows this order: left panel, the middle's left and right tab sets, then the
    // right panel.
    Container[] parts = {mp.leftPanel, mp.middlePanel.leftts, mp.middlePanel.rightts, mp.rightPanel};
    for (Container part : parts) {
      for (Component c : part.getComponents()) {
        // EXPORT tests canExport; PRINT and PRINTPREVIEW both test canPrint.
        if (c instanceof DocPanel && (which == MultiPanel.EXPORT ? ((DocPanel) c).canExport() : ((DocPanel) c).canPrint())) {
          panels.add((DocPanel) c);
          names.add(c.getName());
        }
      }
    }
    list = new JList(names);
    list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    // The first panel is preselected so OK works at once; an empty list leaves nothing selected.
    if (!names.isEmpty())
      list.setSelectedIndex(0);
    getContentPane().add(new JScrollPane(list), BorderLayout.CENTER);
    JPanel buttons = new JPanel();
    for (String s : new String[] {cn.okStr, cn.cancelStr}) {
      JButton b = new JButton(s);
      b.addActionListener(this);
      buttons.add(b);
    }
    getContentPane().add(buttons, BorderLayout.SOUTH);
    setSize(300, 250);
    setLocationRelativeTo(ElviMex.app);
  }

  public void actionPerformed(ActionEvent ae) {
    int i = list.getSelectedIndex();
    // Buttons are told apart by their text. Cancel, or OK with no row selected, leaves selected
    // null.
    if (ae.getActionCommand().equals(cn.okStr) && i >= 0)
      selected = panels.elementAt(i);
    dispose();
  }

  public DocPanel getSelectedDocPanel() {
    return selected;
  }
}
