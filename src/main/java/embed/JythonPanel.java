/*
 * Hosts a Jython console and a script editor as one document panel: the constructor puts the given
 * console scroll pane above a JythonEditor in a vertical split, then adds Scripts and Help buttons
 * whose popup menu items report to the editor or to a HelpAction. saveMe writes the split's
 * divider position and the editor's current script name between the panel's id tags, after the
 * DocPanel state. loadMe reads those lines back into fields. setJythonConsole applies the same two
 * values from a console object to the split and the editor. HelpAction shows a help topic by
 * running print statements in the attached console.
 */
package embed;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.LineNumberReader;
import java.util.StringTokenizer;

import javax.swing.AbstractAction;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextArea;
import javax.swing.JTextPane;

import elvimex.DocPanel;
import elvimex.Document;
import elvimex.MultiPanel;
import elvimex.ParseException;
import elvimex.cn;

public class JythonPanel extends DocPanel
{
  /**
   * Set through setJythonConsole; HelpAction runs its help text here, so help items do nothing
   * until it is set.
   */
  public JythonConsole jythonConsole;
  private JTextPane textPane;
  public JythonEditor editor;
  public static String id = "embed.JythonPanel";
  private JSplitPane splitPane;
  public DefaultListModel threadListModel = new DefaultListModel();
  /**
   * Filled by loadMe from the saved divider line; loadMe itself does not move the split.
   */
  public int dividerLocation;
  /**
   * Filled by loadMe; the text null in the saved line becomes a Java null.
   */
  public String currentScript ;

  /**
   * Builds no split pane or editor, so methods that use them, such as saveMe, showEditor and
   * setJythonConsole, need the other constructor.
   */
  public JythonPanel() {
    super();
    mp_which = MultiPanel.MP_MIDDLE;
  }

  /**
   * Export, printing and the undo hooks are no-ops or return false, so the panel offers none of
   * these actions.
   */
  public boolean canExport() { return false; }
  public void saveAs() {}
  public boolean canPrint() { return false; }
  public void printPreview() {}
  public void print() {}
  public void init() {}

  public JythonPanel(JScrollPane interactiveConsole, Document doc, JTextPane tp)
      throws Exception
  {
    setName(cn.jythonStr);
    set_title_suffix(cn.jythonStr);
    this.doc = doc;
    textPane = tp;

    // The editor must exist before buildJythonMenus, which adds buttons to its button panel and
    // registers it as the listener of every script item.
    editor = new JythonEditor(this, null);

    // Console on top, editor below; a resize weight of 0.5 splits any extra height equally between
    // them.
    splitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT, interactiveConsole, editor);
    splitPane.setResizeWeight(0.5);
    splitPane.setOneTouchExpandable(true);
    splitPane.setContinuousLayout(true);

    setLayout(new BorderLayout());
    add(splitPane, BorderLayout.CENTER);
    setSize(600,400);
    setVisible(true);
    mp_which = MultiPanel.MP_MIDDLE;
    buildJythonMenus();
  }

  public void setCurrentScriptName(String name) {

  }

  public JTextPane getTextPane() { return this.textPane; }

  /**
   * Re-centres the divider only when it lies past 90% of the split's height, that is when the
   * editor is nearly hidden. At height 400 a divider at 370 (over 360) moves to 200, while one at
   * 300 stays.
   */
  public void showEditor()
  {
    int x = splitPane.getDividerLocation();
    Dimension dim = splitPane.getSize();
    if (x > dim.height * .9) {
      splitPane.setDividerLocation(dim.height/2);
    }
  }
  ConsoleMenu mb = null;

  public JythonConsole getJythonConsole()
  {
    return jythonConsole;
  }

  public void setJythonConsole(JythonConsole jythonConsole)
  {
    this.jythonConsole = jythonConsole;
    // A negative dividerLocation means there is no saved position, so the split stays where it is;
    // a null currentScript leaves the editor's script unchanged.
    if (jythonConsole.dividerLocation >= 0) {
      splitPane.setDividerLocation(jythonConsole.dividerLocation);
    }
    if (jythonConsole.currentScript != null) {
      editor.setCurrentScript(jythonConsole.currentScript);
    }
  }

  public void closeIt() {}

  protected boolean isClosable() { return false; }

  public Dimension getPreferredSize()
  {
    return new Dimension(600,400);
  }

  /**
   * Reads lines until the closing id tag. The DocPanel block goes to the superclass reader, and
   * the divider and script lines set fields. Any other line is skipped. End of input before the
   * closing tag throws ParseException carrying the reader's current line number.
   */
  public void loadMe(LineNumberReader br) throws IOException , IllegalAccessException ,
      InstantiationException, elvimex.ParseException, ClassNotFoundException, Exception {
    while (true) {
      String line = br.readLine();
      if (line == null) {
        throw new ParseException(br.getLineNumber() + "");
      }
      else if (line.startsWith("<DocPanel>")) {
        super.loadMe(br);
      }
      else if (line.startsWith("<DividerLocation>")) {
        // Relies on the space saveMe writes after the tag: '<DividerLocation> 250
        // </DividerLocation>' splits into the tag, '250' and the closing tag, and the second token
        // is parsed. Without that space the second token would be the closing tag and parseInt
        // would throw NumberFormatException.
        StringTokenizer st = new StringTokenizer(line);
        st.nextToken();
        dividerLocation = Integer.parseInt(st.nextToken());
      }
      else if (line.startsWith("<CurrentScript>")) {
        // '<CurrentScript> demo </CurrentScript>' becomes ' demo </CurrentScript>', is cut at the
        // last closing tag and trimmed to 'demo'; a line without the closing tag keeps its whole
        // remainder.
        String s = line.substring("<CurrentScript>".length());
        int end = s.lastIndexOf("</CurrentScript>");
        if (end >= 0) s = s.substring(0, end);
        s = s.trim();
        // saveMe writes a null script name as the text null, so it reads back as null here.
        currentScript = s.equals("null") ? null : s;
      }
      else if (line.startsWith(getNotIdInBrackets())) {
        break;
      }
    }
  }
  public boolean canSave() { return false; }

  /**
   * Writes the lines in the layout loadMe parses: opening id tag, DocPanel block, divider line,
   * script line, closing tag. String concatenation turns a null script name into the text null.
   */
  public void saveMe(BufferedWriter bw) throws IOException , Exception {
    bw.write(getIdInBracketsNl());
    super.saveMe(bw);
    bw.write("<DividerLocation> " + splitPane.getDividerLocation() + " </DividerLocation>\n");
    bw.write("<CurrentScript> " + editor.currentScriptName + " </CurrentScript>\n");
    bw.write(getNotIdInBracketsNl());
  }
  public void undoFinished() {}
  public void redoFinished() {}

  /**
   * These labels also become the menu items' action commands, so changing one changes the command
   * the listeners receive.
   */
  public String scriptsStr = "Scripts";
  public String helpStr = "Help";
  public String newScriptStr = "New";
  public String renameScriptStr = "Rename";
  public String openScriptStr = "Open";
  public String openExampleScriptStr = "Open Example";
  public String listScriptStr = "List";
  public String threadsStr = "Threads";
  public String exportScriptStr = "Export";
  public String runScriptStr = "RunScript";
  public String clearConsoleStr = "Clear Console";
  public String restartConsoleStr = "Restart Console";

  /**
   * Both buttons are inserted at index 0, so Scripts, added second, ends up left of Help and ahead
   * of any buttons already in the panel.
   */
  public void buildJythonMenus()
  {
    final JPopupMenu scriptMenu = new JPopupMenu();
    final JPopupMenu helpMenu = new JPopupMenu();
    JButton helpButton = new JButton();
    helpButton.setText(helpStr);
    helpButton.addMouseListener(
        new MouseAdapter()
        {
          public void mousePressed(MouseEvent e)
          {
                    // The popup opens at the press point, in the button's own coordinates.
                    helpMenu.show(e.getComponent(), e.getX(), e.getY());
          }
        }
    );
    editor.buttonPanel.add(helpButton,0);
    JButton scriptButton = new JButton();
    scriptButton.setText(scriptsStr);
    scriptButton.addMouseListener(
        new MouseAdapter()
        {
          public void mousePressed(MouseEvent e)
          {
                    scriptMenu.show(e.getComponent(), e.getX(), e.getY());
          }
        }
    );
    editor.buttonPanel.add(scriptButton, 0);
    // Every script item shares the editor as its listener. A JMenuItem's action command defaults
    // to its label, so the label string is what tells the items apart.
    JMenuItem newItem = new JMenuItem(newScriptStr);
    newItem.addActionListener(editor);
    scriptMenu.add(newItem);
    JMenuItem openItem = new JMenuItem(openScriptStr);
    openItem.addActionListener(editor);
    scriptMenu.add(openItem);
    JMenuItem openExampleItem = new JMenuItem(openExampleScriptStr);
    openExampleItem.addActionListener(editor);
    scriptMenu.add(openExampleItem);
    JMenuItem listItem = new JMenuItem(listScriptStr);
    listItem.addActionListener(editor);
    scriptMenu.add(listItem);
    JMenuItem exportItem = new JMenuItem(exportScriptStr);
    exportItem.addActionListener(editor);
    scriptMenu.add(exportItem);
    JMenuItem renameItem = new JMenuItem(renameScriptStr);
    renameItem.addActionListener(editor);
    scriptMenu.add(renameItem);
    JMenuItem runItem = new JMenuItem(runScriptStr);
    runItem.addActionListener(editor);
    scriptMenu.add(runItem);
    JMenuItem clearItem = new JMenuItem(clearConsoleStr);
    clearItem.addActionListener(editor);
    scriptMenu.add(clearItem);
    JMenuItem restartItem = new JMenuItem(restartConsoleStr);
    restartItem.addActionListener(editor);
    scriptMenu.add(restartItem);

    JMenuItem threadsItem = new JMenuItem(threadsStr);
    threadsItem.addActionListener(editor);
    scriptMenu.add(threadsItem);

    // Each help item gets its own HelpAction, which picks the topic from the item's label, so
    // these labels must match the names it tests.
    JMenuItem menuItem;
    menuItem = helpMenu.add(new JMenuItem("math"));
    menuItem.addActionListener(new HelpAction(this));
    menuItem = helpMenu.add(new JMenuItem("document"));
    menuItem.addActionListener(new HelpAction(this));
    menuItem = helpMenu.add(new JMenuItem("graph"));
    menuItem.addActionListener(new HelpAction(this));
    menuItem = helpMenu.add(new JMenuItem("console"));
    menuItem.addActionListener(new HelpAction(this));
  }

  /**
   * Menu-bar form of the same Scripts and Help menus, wired to the given panel's editor; it orders
   * the script items differently and has no Open Example item.
   */
  class ConsoleMenu extends JMenu
  {
    JMenu scriptMenu = new JMenu(scriptsStr);
    JMenu helpMenu = new JMenu(helpStr);

    public ConsoleMenu(JythonPanel panel1) {
      JMenuItem newItem = new JMenuItem(newScriptStr);
      newItem.addActionListener(panel1.editor);
      scriptMenu.add(newItem);
      JMenuItem renameItem = new JMenuItem(renameScriptStr);
      renameItem.addActionListener(panel1.editor);
      scriptMenu.add(renameItem);
      JMenuItem importItem = new JMenuItem(openScriptStr);
      importItem.addActionListener(panel1.editor);
      scriptMenu.add(importItem);
      JMenuItem listItem = new JMenuItem(listScriptStr);
      listItem.addActionListener(panel1.editor);
      scriptMenu.add(listItem);
      JMenuItem threadsItem = new JMenuItem(threadsStr);
      threadsItem.addActionListener(panel1.editor);
      scriptMenu.add(threadsItem);
      JMenuItem exportItem = new JMenuItem(exportScriptStr);
      exportItem.addActionListener(panel1.editor);
      scriptMenu.add(exportItem);
      JMenuItem runItem = new JMenuItem(runScriptStr);
      runItem.addActionListener(panel1.editor);
      scriptMenu.add(runItem);

      JMenuItem clearItem = new JMenuItem(clearConsoleStr);
      clearItem.addActionListener(panel1.editor);
      scriptMenu.add(clearItem);
      JMenuItem restartItem = new JMenuItem(restartConsoleStr);
      restartItem.addActionListener(panel1.editor);
      scriptMenu.add(restartItem);

      this.add(scriptMenu);
      JMenuItem menuItem;
      menuItem = helpMenu.add(new JMenuItem("math"));
      menuItem.addActionListener(new HelpAction(panel1));
      menuItem = helpMenu.add(new JMenuItem("document"));
      menuItem.addActionListener(new HelpAction(panel1));
      menuItem = helpMenu.add(new JMenuItem("graph"));
      menuItem.addActionListener(new HelpAction(panel1));
      menuItem = helpMenu.add(new JMenuItem("console"));
      menuItem.addActionListener(new HelpAction(panel1));
      add(helpMenu);
    }
  }

  /**
   * Turns one help table into print statements and runs them in the enclosing panel's
   * jythonConsole, so the text appears in the console.
   */
  class HelpAction extends AbstractAction {
    JythonPanel jp;

    public HelpAction(JythonPanel jp) {
      this.jp = jp;
    }
    private String [] mathHelp = {
      "abs(x)    - return absolute value of x",
      "acos(x)   - return arccosine of x",
      "asin(x)   - return arcsine of x",
      "atan(x)   - return arctangent of x",
      "ceil(x)   - return ceiling (round up) of x",
      "complex(a, b=0) - return a + b * 1j",
      "cos(x)    - return cosine of x",
      "divmod(a, b) - return (a / b, a % b)",
      "exp(x)    - return exponent of x",
      "float(x)  - return x as a floating-point number",
      "floor(x)  - return the floor of x (round down)",
      "int(x)    - return integer (round toward 0) of x",
      "log(x)    - return natural logarithm (base e) of x",
      "log10(x)  - return common logarithm (base 10) of x",
      "pi        - return the constant pi",
      "pow(x, y) - return x to the power y",
      "round(x)  - return round (nearest integer) of x",
      "sin(x)    - return sine of x",
      "sqrt(x)   - return square root of x",
      "tan(x)    - return tangent of x"
    };
    private String [] documentHelp = {
      "doc.countParameters() - return the number of parameters in the model.",
      "doc.doBatchRuns(paramName, numRuns, initialValue, finalValue, bisArithmetic, mode)",
      "doc.doRun() - run the model",
      "doc.findParameter(name) - return the index of the named parameter.",
      "myArray = doc.getArray (runNumber, variableName)",
      "doc.getParameter(index) - return the value of the parameter at index.",
      "doc.import1Ddataset(name, xarray, yarray, overwrite)",
      "doc.parameterName(index) - return the name of the parameter at index.",
      "doc.postError(msg) - display an error dialog with msg",
      "doc.setEquations(equations) - replace the equations.",
      "doc.setParameter(index, value) - set parameter at index to value.",
      "doc.showNotesPanel(on) - show or hide the notes panel"
    };
    private String [] graphHelp = {
      "graph = doc.getTopGraph() - return the top graph.",
      "graph.plotVariable(name, visible, rightAxis) - plot the variable",
      "graph.setLock(on) - lock or unlock the current graph.",
      "graph.setTitle(name) - set the name of the graph to name."
    };
     private String [] consoleHelp = {
      "Script menu ----------------",
      "New - create a new script in the editor.",
      "Import - import a script from a file into the editor.",
      "List - display a list of scripts in the model.",
      "Export - export the current script to a file.",
      "Run - run the current script.",
      "Help menu -----------------",
      "console help",
      "math help",
      "document help",
      "graph help"
    };
    /**
     * Each entry becomes "print '<entry> ' ; ", so the pi entry yields "print 'pi        - return
     * the constant pi ' ; ". Entries must therefore contain no single quote. An unknown command
     * runs an empty string, and any exception, including one from a null console, is discarded.
     */
    public void actionPerformed(ActionEvent ae) {
      try {
        String str = "";
        String command = ae.getActionCommand();
        String title = command;
        if (command.equalsIgnoreCase("math")) {
          for (int i = 0; i < mathHelp.length; i++) {
            str += "print '" + mathHelp[i] + " ' ; ";
          }
        }
        else if (command.equalsIgnoreCase("document")) {
          for (int i = 0; i < documentHelp.length; i++) {
            str += "print '" + documentHelp[i] + " ' ; ";
          }
        }
        else if (command.equalsIgnoreCase("graph")) {
          for (int i = 0; i < graphHelp.length; i++) {
            str += "print '" + graphHelp[i] + " ' ; ";
          }
        }
        else if (command.equalsIgnoreCase("console")) {
          for (int i = 0; i < consoleHelp.length; i++) {
            str += "print '" + consoleHelp[i] + " ' ; ";
          }
        }
        jythonConsole.exec(str);
      }
      catch (Exception ex) {}

    }
  }

  /**
   * Read-only text panel holding a help title and body; unlike JythonPanel it is closable and can
   * have its document set after construction.
   */
  class HelpPanel extends DocPanel {
    JTextArea ta = new JTextArea();
    public String id = "embed.HelpPanel";
    String title;

    public HelpPanel(String title, String str) {
      this.title = title;
      setLayout(new BorderLayout());
      JScrollPane sp = new JScrollPane(ta);
      this.add(sp, BorderLayout.CENTER);
      setSize(400,400);
      ta.setText(str);
      ta.setEditable(false);
    }
    public boolean canExport() { return false; }
    public boolean canSave() { return false; }
    public void saveAs() {}
    public boolean canPrint() { return false; }
    public void print() {}
    public void printPreview() {}
    public void init() {}
    protected boolean isClosable() { return true; }
    public void setDoc(Document newdoc) {
      this.doc = newdoc;
    }
    public void closeIt() {
    }
  }
}
