/*
 * Modal dialog that lists the document's scripts by name, so the user can open one into the
 * panel's editor or delete it. Open and Delete are enabled only while a row is selected. A
 * double-click opens the selection, and opening closes the dialog.
 */
package embed;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListCellRenderer;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class ScriptsDialog extends JDialog implements ActionListener, ListSelectionListener
{
  JList scriptList;
  JPanel mainPanel = new JPanel();
  JPanel buttonPanel = new JPanel();
  JButton deleteButton = new JButton("Delete");
  JButton openButton = new JButton("Open");
  JButton cancelButton = new JButton("Cancel");
  private JythonPanel jythonPanel;

  class ScriptCellRenderer extends JLabel implements ListCellRenderer {

    public ScriptCellRenderer() {
      super();
    }
    /**
     * One label is reused for every row, and each value must be a JythonScript. setOpaque(true) is
     * needed for the selection background to paint, because a JLabel is transparent by default.
     */
    public Component getListCellRendererComponent(
      JList list,
      Object value,   // value to display
      int index,      // cell index
      boolean isSelected, // is the cell selected
      boolean cellHasFocus)  // the list and the cell have focus
    {
      JythonScript myScript = (JythonScript) value;
      setText(myScript.getName());

      if (isSelected) {
        setBackground(list.getSelectionBackground());
        setForeground(list.getSelectionForeground());
      }
      else {
        setBackground(list.getBackground());
        setForeground(list.getForeground());
      }
      setEnabled(list.isEnabled());
      setFont(list.getFont());
      setOpaque(true);
      return this;
    }
  }

  /**
   * Re-checks the button states on every selection change.
   */
  public void valueChanged(ListSelectionEvent lse) {
    initScriptsDialog();
  }
  public ScriptsDialog(JythonPanel jythonPanel, String title)
  {
    this.jythonPanel = jythonPanel;
    setModal(true);
    setSize(400,280);
    setTitle(title);
    setLayout(new BorderLayout());
    add(mainPanel, BorderLayout.CENTER);
    add(buttonPanel, BorderLayout.SOUTH);
    cancelButton.addActionListener(this);
    openButton.addActionListener(this);
    deleteButton.addActionListener(this);
    buttonPanel.add(cancelButton);
    buttonPanel.add(openButton);
    buttonPanel.add(deleteButton);

    // The list shows the document's scriptListModel directly, so changes to that model show up in
    // the dialog.
    scriptList = new JList(jythonPanel.getDoc().scriptListModel);
    scriptList.setCellRenderer(new ScriptCellRenderer());
    scriptList.addListSelectionListener(this);
    scriptList.addMouseListener(new MyMouseAdapter(this));
    JScrollPane listScrollPane = new JScrollPane(scriptList);
    listScrollPane.setPreferredSize(new Dimension(380,200));
    listScrollPane.setHorizontalScrollBarPolicy(
        JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
    listScrollPane.setVerticalScrollBarPolicy(
        JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
    mainPanel.setLayout(new BorderLayout());
    mainPanel.add(listScrollPane, BorderLayout.CENTER);
    scriptList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    initScriptsDialog();
  }

  class MyMouseAdapter extends MouseAdapter {
    ScriptsDialog sd;
    public MyMouseAdapter(ScriptsDialog sd) {
      this.sd = sd;
    }
    public void mouseClicked(MouseEvent me) {
      // By the second click the first has already selected the row, so openSelectedScript acts on
      // it.
      if (me.getClickCount() > 1) {
        openSelectedScript();
      }
    }
  }
  private void initScriptsDialog() {
    boolean selected = scriptList.getSelectedIndex() >= 0;
    deleteButton.setEnabled(selected);
    openButton.setEnabled(selected);
  }

  public void actionPerformed(ActionEvent ae) {
    if (ae.getSource() == deleteButton) {
      deleteSelectedScript();
    }
    else if (ae.getSource() == cancelButton) {
      dispose();
    }
    else if (ae.getSource() == openButton) {
      openSelectedScript();
    }
  }

  /**
   * No null check: it is reached only through the Delete button, which is disabled without a
   * selection; the dialog stays open afterwards.
   */
  public void deleteSelectedScript() {
    JythonScript jscript = (JythonScript) scriptList.getSelectedValue();
    jythonPanel.editor.deleteScript(jscript.getName());
  }

  /**
   * With no selection only the editor refresh and the close happen. Otherwise the script's name is
   * made current and its text loaded before initJythonEditor runs.
   */
  public void openSelectedScript() {
    JythonScript jscript = (JythonScript) scriptList.getSelectedValue();
    if (jscript != null) {
      jythonPanel.editor.setCurrentScript(jscript.getName());
      jythonPanel.editor.jEditorPane.setText(jscript.getText());
    }
    jythonPanel.editor.initJythonEditor();
    dispose();
  }
}
