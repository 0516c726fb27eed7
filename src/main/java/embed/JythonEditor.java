/*
 * Keeps a list of named scripts and shows one of them, the current script, in an editable pane,
 * writing each typed edit back into that list. With a document the list is the document's own
 * script list model, so every add, rename, edit or delete changes the document and marks it
 * modified; without one the list belongs to this editor alone. Commands arrive through
 * actionPerformed as text and open, export, rename, run or delete scripts, or clear or restart the
 * console. A null current name means no script is shown and the pane is read-only.
 */
package embed;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileWriter;
import java.util.Vector;

import javax.swing.DefaultListModel;
import javax.swing.JEditorPane;
import javax.swing.JFileChooser;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import elvimex.Document;
import elvimex.ElviMex;
import elvimex.cn;
import utils.Filter;

/**
 * The script editor under a Jython console. It edits one of the document's embedded scripts at a
 * time, the current script, and keeps every change in the document. The system console, which has
 * no document, keeps its scripts here. The panel's Scripts menu sends its item texts as commands.
 */
public class JythonEditor extends JPanel implements ActionListener, DocumentListener
{
  public JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
  public JEditorPane jEditorPane = new JEditorPane();
  public String currentScriptName;
  private JLabel nameLabel = new JLabel();
  private JythonPanel jythonPanel;
  private Document doc;
  /**
   * Holds JythonScript elements, looked up by name through indexOf; when two share a name the
   * first one in the list is found.
   */
  private DefaultListModel scripts;

  public JythonEditor(JythonPanel jythonPanel, String scriptName) {
    this.jythonPanel = jythonPanel;
    doc = jythonPanel.getDoc();
    // Using the document's model makes every change made here a change to the document's scripts.
    scripts = doc != null ? doc.scriptListModel : new DefaultListModel();
    setLayout(new BorderLayout());
    buttonPanel.add(nameLabel);
    add(buttonPanel, BorderLayout.NORTH);
    add(new JScrollPane(jEditorPane), BorderLayout.CENTER);
    // The listener is in place before the first setCurrentScript, which blanks the current name
    // while it loads text so the load itself is not taken for an edit.
    jEditorPane.getDocument().addDocumentListener(this);
    setCurrentScript(scriptName);
  }

  public JythonScript findScript(String name) {
    int i = indexOf(name);
    return i < 0 ? null : (JythonScript) scripts.get(i);
  }

  private int indexOf(String name) {
    for (int i = 0; i < scripts.size(); i++) {
      if (((JythonScript) scripts.get(i)).getName().equals(name))
        return i;
    }
    return -1;
  }

  /**
   * Shows the named script in the editor; an unknown name leaves the editor empty and closed.
   */
  public void setCurrentScript(String name) {
    JythonScript js = findScript(name);
    // The name is cleared while the text is loaded so that the remove and insert events fired by
    // setText reach edited() with no current script and are not kept back as edits.
    currentScriptName = null;
    jEditorPane.setText(js != null ? js.getText() : "");
    currentScriptName = js != null ? name : null;
    initJythonEditor();
  }

  public void initJythonEditor() {
    nameLabel.setText(currentScriptName != null ? currentScriptName : "");
    jEditorPane.setEditable(currentScriptName != null);
  }

  /** Replaces the named script, or adds it, and marks the document changed. */
  private void keep(String oldName, JythonScript js) {
    // indexOf(null) finds nothing, since getName().equals(null) is false, so a null old name
    // always appends the script.
    int i = indexOf(oldName);
    if (i < 0)
      scripts.addElement(js);
    else
      scripts.set(i, js);
    if (doc != null)
      doc.SetModifiedFlag();
  }

  public void newScript() {
    int n = 1;
    // Picks the lowest free number: with script1 and script2 present the new script is script3.
    while (findScript("script" + n) != null)
      n++;
    keep(null, new JythonScript("script" + n, ""));
    setCurrentScript("script" + n);
  }

  /**
   * Reads a .py file into the embedded script of the same name, from the user's jython folder or
   * from the example scripts.
   */
  public void openScript(boolean example) {
    String dir = example ? cn.resourceDirStr + "EmbeddedJython/examples"
        : ElviMex.app.getUserMadonnaDir() + "jython";
    JFileChooser chooser = new JFileChooser(dir);
    chooser.setFileFilter(new Filter("py", "Jython scripts"));
    if (chooser.showOpenDialog(this) != JFileChooser.APPROVE_OPTION)
      return;
    File file = chooser.getSelectedFile();
    // Strips only a trailing ".py", so "decay.py" becomes "decay" and any embedded script already
    // named "decay" is replaced.
    String name = file.getName().replaceFirst("\\.py$", "");
    keep(name, new JythonScript(name, jythonPanel.jythonConsole.loadFile(file)));
    setCurrentScript(name);
  }

  public void exportScript() throws Exception {
    if (currentScriptName == null)
      return;
    JFileChooser chooser = new JFileChooser(ElviMex.app.getUserMadonnaDir() + "jython");
    // Proposes the current script's name with ".py" in the user's jython folder; the pane's text
    // is written, which matches the stored script after each edit.
    chooser.setSelectedFile(new File(chooser.getCurrentDirectory(), currentScriptName + ".py"));
    if (chooser.showSaveDialog(this) != JFileChooser.APPROVE_OPTION)
      return;
    FileWriter fw = new FileWriter(chooser.getSelectedFile());
    try {
      fw.write(jEditorPane.getText());
    }
    finally {
      fw.close();
    }
  }

  public void renameScript() {
    if (currentScriptName == null)
      return;
    String name = JOptionPane.showInputDialog(this, jythonPanel.renameScriptStr, currentScriptName);
    if (name == null || name.trim().length() == 0)
      return;
    // A name already used by another script is refused without a message; keeping the same name
    // after trimming is allowed.
    if (!name.trim().equals(currentScriptName) && findScript(name.trim()) != null)
      return;
    // Replaces the entry at the old name's position, so the script keeps its place in the list;
    // the current name changes only afterwards because keep looks the entry up by the old name.
    keep(currentScriptName, new JythonScript(name.trim(), jEditorPane.getText()));
    currentScriptName = name.trim();
    initJythonEditor();
  }

  public void deleteScript(String name) {
    int i = indexOf(name);
    if (i < 0)
      return;
    scripts.remove(i);
    if (doc != null)
      doc.SetModifiedFlag();
    // Deleting the shown script leaves the editor empty and read-only; deleting another one leaves
    // the editor as it is.
    if (name.equals(currentScriptName))
      setCurrentScript(null);
  }

  /** Runs the current script in the console on a thread of its own. */
  public void runScript() {
    JythonScript js = findScript(currentScriptName);
    if (js == null)
      return;
    // The thread is named after the script, and the executor is put in the panel's thread list
    // before it starts, which is where showThreads reads the names.
    Executor executor = new Executor(jythonPanel, js, null);
    executor.exth = new Thread(executor, currentScriptName);
    jythonPanel.threadListModel.addElement(executor);
    executor.exth.start();
  }

  /** Empties the console and shows a fresh prompt. */
  public void clearConsole() {
    jythonPanel.getTextPane().setText("");
    jythonPanel.jythonConsole.exec("");
  }

  /** Closes this console and opens a new one with a new interpreter in its place. */
  private void restartConsole() throws Exception {
    if (doc != null) {
      // A document console is a tab of the document's multi-panel and is replaced by a new tab;
      // the system console lives in an internal frame, which is disposed before a new system
      // console opens.
      doc.multiPanel.removePanel(jythonPanel);
      ElviMex.app.modelMenu.showJythonConsole(doc, null, null);
    }
    else {
      JInternalFrame jif = (JInternalFrame) SwingUtilities.getAncestorOfClass(JInternalFrame.class, jythonPanel);
      if (jif != null)
        jif.dispose();
      ElviMex.app.showSystemJythonConsole(null);
    }
  }

  private void showThreads() {
    Vector<String> names = new Vector<String>();
    for (int i = 0; i < jythonPanel.threadListModel.size(); i++)
      names.add(((Executor) jythonPanel.threadListModel.get(i)).exth.getName());
    JOptionPane.showMessageDialog(this, new JScrollPane(new JList(names)), jythonPanel.threadsStr,
        JOptionPane.PLAIN_MESSAGE);
  }

  public void actionPerformed(ActionEvent ae) {
    String command = ae.getActionCommand();
    // The command is compared with the panel's labels in turn; an unmatched command does nothing,
    // and any exception from a handler is reported together with the command text.
    try {
      if (command.equals(jythonPanel.newScriptStr))
        newScript();
      else if (command.equals(jythonPanel.openScriptStr))
        openScript(false);
      else if (command.equals(jythonPanel.openExampleScriptStr))
        openScript(true);
      else if (command.equals(jythonPanel.exportScriptStr))
        exportScript();
      else if (command.equals(jythonPanel.renameScriptStr))
        renameScript();
      else if (command.equals(jythonPanel.runScriptStr))
        runScript();
      else if (command.equals(jythonPanel.clearConsoleStr))
        clearConsole();
      else if (command.equals(jythonPanel.restartConsoleStr))
        restartConsole();
      else if (command.equals(jythonPanel.threadsStr))
        showThreads();
      else if (command.equals(jythonPanel.listScriptStr) && doc != null)
        new ScriptsDialog(jythonPanel, jythonPanel.listScriptStr).setVisible(true);
    }
    catch (Exception ex) {
      ElviMex.app.debug.report(ex, command);
    }
  }

  /** Keeps each edit in the current script. */
  private void edited() {
    // Comparing with the stored text skips events that bring no change, so the document is not
    // marked modified by them.
    if (currentScriptName != null && !jEditorPane.getText().equals(findScript(currentScriptName).getText()))
      keep(currentScriptName, new JythonScript(currentScriptName, jEditorPane.getText()));
  }

  public void insertUpdate(DocumentEvent e) { edited(); }
  public void removeUpdate(DocumentEvent e) { edited(); }
  /**
   * Attribute changes leave the text as it is, so there is nothing to keep.
   */
  public void changedUpdate(DocumentEvent e) {}
}
