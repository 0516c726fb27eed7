/*
 * Provides the equations editor panel: a printable editor pane inside a scroll pane, whose edits
 * mark the current document as uncompiled and dirty and go onto the application's undo manager.
 * The panel listens through the application notifier for font, font-size and graph-icon preference
 * changes, and closeIt removes those listeners. Saving writes the editor text between this panel's
 * id tags unless the document has a flowchart, and loading reads up to the closing tag and then
 * compiles the model. Graph statements can be shown as embedded icon panels by rescanning the text
 * line by line. Ranges given as UTF-8 byte offsets or as line numbers are highlighted on the event
 * thread.
 */
package elvimex;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FileDialog;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.print.PrinterJob;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.CharArrayWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.LineNumberReader;
import java.io.StringReader;
import java.net.URL;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JEditorPane;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.UndoableEditEvent;
import javax.swing.event.UndoableEditListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultHighlighter;
import javax.swing.text.Element;
import javax.swing.text.StyledDocument;
import javax.swing.undo.UndoableEdit;

import utils.PrintPreview;
import utils.PrintableEditorPane;

import ixvaNor.Flowchart;
import ixvaNor.ModelPanel;
import ixvaNor.PageEntry;
import ixvaNor.PageView;
import ixvaNor.UIGraphInputDialog;

public class EquationPanel extends DocPanel implements MadonnaListener, ActionListener {

    // we need to know when the document changes so we can set the modelIsCompiled=false
    // and setDirty(true)
    private MyDocumentListener docListener = new MyDocumentListener();
    /**
     * Turns each Swing text edit into an entry on the application-wide undo manager; it is
     * attached in setDoc and detached in closeIt.
     */
    private EqPanelUndoableEditListener undoListener = new EqPanelUndoableEditListener();

    // local class to listen for changes to the document
    protected class MyDocumentListener implements DocumentListener {
      /**
       * Every kind of text change (insert, remove, attribute change) has the same effect: the
       * model must be recompiled and the document needs saving. Nothing happens while no document
       * is attached.
       */
      public void insertUpdate(DocumentEvent e) {
        if (doc != null) {
          try {
            doc.setModelIsCompiled(false);
            doc.setDirty(true);
          }
          catch(Exception ex) {
            app.debug.report(ex);
          }
        }
      }
      public void removeUpdate(DocumentEvent e) {
        if (doc != null) {
          try {
            doc.setModelIsCompiled(false);
            doc.setDirty(true);
          }
          catch(Exception ex) {
            app.debug.report(ex);
          }
        }
      }
      public void changedUpdate(DocumentEvent e) {
        if (doc != null) {
          try {
            doc.setModelIsCompiled(false);
            doc.setDirty(true);
          }
          catch(Exception ex) {
            app.debug.report(ex);
          }
      }
    }
    }
    PrintableEditorPane editorPane;
    BorderLayout borderLayout1 = new BorderLayout();

    public static String id = "elvimex.EquationPanel";

    /**
     * Notifier keys built from preference section and name. They are compared against the action
     * command in somethingChanged, so the same strings must be used for registering and for
     * dispatch.
     */
    private String fontChangedStr=prefStrs.General + "." + prefStrs.Font;
    private String showGraphIconsStr=prefStrs.General + "." + prefStrs.ShowGraphIcons;
    private String fontSizeStr=prefStrs.General + "." + prefStrs.EquationsFontSize;
    private ElviMex app = ElviMex.app;




    @Override
    public void closeIt(){
      // The "*" key removes this panel from every key it was registered under in the constructor.
      ElviMex.app.notifier.removeMadonnaListener(this, "*");
      if(editorPane != null) {
        editorPane.getDocument().removeDocumentListener(docListener);
        editorPane.getDocument().removeUndoableEditListener(undoListener);
        editorPane.closeIt();
      }
      super.closeIt();
    }



    @Override
    public void init() {
    }

    public void actionPerformed(ActionEvent ae) {
    }

    /**
     * Wraps one Swing UndoableEdit so the application's undo manager can replay it; the label
     * shown for every such entry is "Equation".
     */
    class UndoNodeEqPanel extends Undoable {
      UndoableEdit ed;
      public UndoNodeEqPanel(UndoableEdit _ed) {
        ed=_ed;
      }
      @Override
      public String getText() {
        return "Equation";
      }
      @Override
      public void undo() {
        ed.undo();
      }
      @Override
      public void redo() {
        ed.redo();
      }
    }

    protected class EqPanelUndoableEditListener implements UndoableEditListener {
      @Override
      public void undoableEditHappened(UndoableEditEvent ev) {
        try {
          UndoableEdit e = ev.getEdit();
          UndoNodeEqPanel node = new UndoNodeEqPanel(e);
          // The menu state is refreshed even when no undo manager exists, so the Undo and Redo
          // items always reflect the current manager.
          UndoManager1 um = ElviMex.app.getUndoManager();

          if(um != null) {
            um.addElement(node);
          }
          ElviMex.app.editMenu.updateUndoRedoState();
        }
        catch(Exception ex) {
          EquationPanel.this.app.debug.report(ex);
        }
      }
    }

  public EquationPanel() throws Exception {
    // The editor must exist before somethingChanged and jbInit, because both use editorPane.
    editorPane=new PrintableEditorPane(this);

    setName(cn.equationsStr);
    set_title_suffix(cn.equationsStr);

    // OK - keyed off the fontChangedStr (globalProperty) just below set the font for the editorPane
    ActionEvent ae=new ActionEvent(this,0,fontChangedStr);
    // Reuses the font-change handler to apply the document's equation font. While doc is still
    // null this does nothing, and setDoc applies the font later.
    somethingChanged(ae);
    jbInit();

    ElviMex.app.notifier.addMadonnaListener(this, fontChangedStr); // listen for global font change... for this doc
    ElviMex.app.notifier.addMadonnaListener(this, fontSizeStr); // listen for global font change... for this doc

    ElviMex.app.notifier.addMadonnaListener(this, "runStarted"); // listen for run start
    ElviMex.app.notifier.addMadonnaListener(this, "runStopped"); // listen for run stop

    ElviMex.app.notifier.addMadonnaListener(this, showGraphIconsStr); // listen for show graphs on/off

    // Places this panel on the left side of its multi-panel container.
    mp_which=MultiPanel.MP_LEFT;
  }

    @Override
  protected boolean isClosable() {
    return false;
  }



  public void insertImage(String imagePath) {
      editorPane.insertImage(imagePath);
  }

  @Override
  public void insertImage() {
      editorPane.insertImage();
  }


  public void insertGraphStatement() {
    // The dialog is modal-style here: the code reads gid.ok right after setVisible returns, and
    // inserts the graph text only when the user confirmed.
    UIGraphInputDialog gid = new UIGraphInputDialog(null, null,"","");
    gid.setVisible(true);
    // get the results!
    if(gid.ok) {
      String str = gid.getFullGraphStr();
      insertEquations(str);
    }
  }
  public Document getNotifyDocument() {return getDoc();}
  /**
   * Both font keys reload the whole font from the document rather than only its size. The run
   * start and stop notifications are received but change nothing.
   */
  public void somethingChanged(ActionEvent ae) {
    Document sourceDoc=null;
    String command=ae.getActionCommand();
    Object source=ae.getSource();

    if(source instanceof Document ) sourceDoc=(Document)source;

    if(command.equals(fontChangedStr)) {
      if(doc != null) {
        Font font=doc.get_eqn_font();
        editorPane.setFont(font);
      }
    } else if(command.equals(fontSizeStr)) {
      if(doc != null) {
        Font font=doc.get_eqn_font();
        editorPane.setFont(font);
      }
    } else if(command.equals("runStarted")) {
    } else if(command.equals("runStopped")) {
    } else if(command.equals(showGraphIconsStr)) {
      updateShowGraphIcons();
    }
  }

  @Override
  public void setDoc(Document newdoc) {
    // Only a different document triggers the update. Each time a new non-null document is set, the
    // font is reapplied, the editor is made editable, and both listeners are added to the editor's
    // text document.
    if(newdoc!=this.doc){
      doc=newdoc;

      if(doc != null){
        Font font=doc.get_eqn_font();
        setEquationsFont(font);
        editorPane.setEditable(true);

        // listen for any changes to the equations document
        editorPane.getDocument().addDocumentListener(docListener);
        editorPane.getDocument().addUndoableEditListener(undoListener);

      }
    }
  }

  public void linkFlowchart(Flowchart fc) {
    // A linked flowchart makes the text read-only; saveMe then skips the equations text when the
    // document reports a flowchart.
    editorPane.setEditable(false);
    set_title_suffix(cn.equationsStr+" linked to flowchart");
  }


  private void jbInit() throws Exception {

    setBackground(Color.white);
    setMinimumSize(new Dimension(150,100));
    setPreferredSize(new Dimension(200,400));
    editorPane.setMinimumSize(new Dimension(10,10));
    setLayout(borderLayout1);

    JScrollPane scrollPane = new JScrollPane(editorPane);
    add(scrollPane, BorderLayout.CENTER);
    // Puts the caret at the start of the text with an empty selection.
    editorPane.select(0,0);
    editorPane.requestFocus();

  }

  /**
   * Returns -1 so failure paths in balance can beep and return in one statement.
   */
  private int beep() {
    Toolkit.getDefaultToolkit().beep();
    return -1;
  }

  /**
   * One brace pair from the balance scan: nesting level, index of the opening brace and index of
   * the closing brace, with -1 for a side that was never found.
   */
  class BracePair {
    int level;
    int start;
    int end;
    public BracePair(int level, int start, int end) {
      this.level=level;
      this.start=start;
      this.end=end;
    }
  }

  /**
   * Selects the innermost brace pair that encloses the current selection, braces included. It
   * returns 0 on success and -1 with a beep otherwise. Example: for "a{b{c}d}" with the caret at
   * 4, the pairs are (level 0, 1, 7) and (level 1, 3, 5). The backward scan meets (1, 3, 5) first,
   * and since 3 ≤ 4 and 5 ≥ 4 it selects 3 to 6, that is "{c}".
   */
  public int balance() {
    int start=editorPane.getSelectionStart();
    int end=editorPane.getSelectionEnd();
    String text=editorPane.getText();
    int level=0;
    int maxLevel=0;

    // Pairs are stored in the order their opening brace appears, so scanning backwards visits
    // inner and later pairs before the outer ones that contain them.
    Vector<BracePair> braceList=new Vector();

    for(int i=0; i<text.length(); i++) {
      char ch=text.charAt(i);
      if(ch=='{') {
        // new left brace
        braceList.addElement(new BracePair(level, i, -1));
        level++;
      } else if(ch=='}') {
        // found a right brace.  use level of stack as the level of this brace
        level--;
        // look for the still open brace at this level
        BracePair foundbp=null;
        // The first open pair at the current level is matched. Earlier pairs at the same level are
        // already closed, so this is the most recent open brace at that level.
        for(int k=0; k<braceList.size(); k++) {
          BracePair bp=braceList.elementAt(k);
          if(bp.level==level && bp.end<0) {
            // found the correct element on the stack
            foundbp=bp;
            break;
          }
        }
        if(foundbp != null) {
          foundbp.end=i;
        } else {
          // A closing brace with no open partner is recorded with start -1, and with a negative
          // level if it drove the count below zero. Any such pair met by the search below reports
          // an imbalance.
          braceList.addElement(new BracePair(level, -1, i));
        }
      }
    }
    // now, starting from the rightmost element on the stack, find the first one where
    // start <= start and end >= end;
    for(int k=braceList.size()-1; k>=0; k--) {
      BracePair bp=braceList.elementAt(k);
      if(bp.start<=start) {
        // An unclosed opening brace (end -1) or an unmatched closing brace (start -1, which is
        // always ≤ start) found before a match stops the search with an error dialog.
        if((bp.start<0) || (bp.end<0) || (bp.level<0)) {
          JOptionPane.showMessageDialog(null, "Error - braces do not balance!", "error", JOptionPane.ERROR_MESSAGE);
           return beep();
        }
        if(bp.end>=end) {
          editorPane.select(bp.start, bp.end+1);
          return 0;
        }
      }
    }
    return beep();
  }

  @Override
  public JEditorPane getEditor() {
    return editorPane;
  }

  @Override
  public boolean canSave() {
    return true;
  }

  @Override
  public void saveMe(BufferedWriter bw) throws IOException, Exception {
    // Writes the opening id tag, then the superclass state, then optionally the editor text, then
    // the closing tag and a blank line. loadMe relies on the closing tag to stop reading.
    bw.write(getIdInBracketsNl());
    super.saveMe(bw);

    // the equations text is only written here when no flowchart is attached
    if(doc.getFlowchart() == null) {
      editorPane.saveMe(bw);
    }

    bw.write(getNotIdInBracketsNl());
    bw.write("\n");
  }

  @Override
  public void loadMe(LineNumberReader br)
  throws IOException,IllegalAccessException,InstantiationException,ParseException,ClassNotFoundException,Exception {
    boolean done=false;

    // Reads line by line until this panel's closing tag. Sections starting with "<DocPanel>" go to
    // the superclass and the "jeditorpane" section goes to the editor. Running out of lines first
    // throws a ParseException carrying the current line number.
    while(!done){
      String line=br.readLine();

      if(line == null){
        throw(new ParseException(""+br.getLineNumber()));
      } else if (line.startsWith("<DocPanel>")) {
        super.loadMe(br);
      } else if(line.startsWith(getNotIdInBrackets())){
        done = true;
      } else if(line.startsWith(getIdInBrackets("jeditorpane"))) {
        editorPane.loadMe(br);
      }
    }

    // After loading, the model is compiled from the restored state, passing false.
    doc.compile_model(false);
  }

/**
 * Fixed 90x28 button whose text is always the tooltip, with an icon loaded from
 * resource/<iconName>.gif next to this class when that resource exists.
 */
class RunButton extends JButton {
  public RunButton(String toolTip, String iconName) {
    Dimension dim=new Dimension(90,28);
    setPreferredSize(dim);
    setMaximumSize(dim);
    setMinimumSize(dim);
    setToolTipText(toolTip);
    String iconStr=new String(iconName);
    iconStr+=".gif";
    ImageIcon icon=null;
    if(iconStr != null) {
      URL r=null;
      // The icon is looked up as resource/<iconName>.gif relative to this class. The tooltip is always
      // also used as the button text.
      r=this.getClass().getResource("resource/" + iconStr);
      if (r != null)
          icon = new ImageIcon(r);
          if (icon == null) {
            System.out.println("Resource not found: " + iconStr);
            setText(toolTip);
          } else {
            setText(toolTip);
            setIcon(icon);
          }
      }
   }
}

  @Override
  public boolean canPrint() {
    return true;
  }
  @Override
  public void print() {
    // The Thread object only serves as a Runnable: invokeLater calls its run method on the event
    // dispatch thread, so the print dialog and the print job run there.
    Thread printEquationsThread = new Thread("PrintEquations") {
      @Override
      public void run() {
        PrinterJob job = ElviMex.app.getPrinterJob();
        job.setPrintable(editorPane);
        if(job.printDialog()==true) {
          try {
            job.print();
          } catch(Exception ex) {
            app.debug.report(ex);
          }
        }
      }
    };
    try {
      SwingUtilities.invokeLater(printEquationsThread);
    } catch(Exception ex) {
      app.debug.report(ex);
    }
  }

    @Override
  public boolean canExport() {
    return true;
  }

  @Override
  public void saveAs() throws IOException {
    // save the equations as text using the native file save dialog

    String dir = ElviMex.app.lastSaveDir;

    FileDialog dlg = new FileDialog(ElviMex.app,"Save Equations as Text",FileDialog.SAVE);
    dlg.setFilenameFilter(new EqFilenameFilter());
    dlg.setDirectory(dir);
    dlg.setVisible(true);

    if (dlg.getFile()==null) return;

    // A cancelled dialog returns a null file name, which ends the method above. Otherwise the
    // chosen directory and name are joined, and ".txt" is appended when missing, so "eqns" becomes
    // "eqns.txt" while "eqns.txt" stays as is.
    String path=dlg.getDirectory() + "/" + dlg.getFile();
    File file=new File(path);

    if(file != null){
      // Make sure it ends in .txt
      if(!file.getName().endsWith(".txt")) {
        file=new File(file.getAbsolutePath() + ".txt");
      }
      BufferedWriter bw=new BufferedWriter(new FileWriter(file));
      try {

      boolean done=false;
      String text=editorPane.getText();
      // Copying line by line through readLine rewrites each line ending with the platform line
      // separator, and also ends the last line with one.
      BufferedReader br=new BufferedReader(new StringReader(text));
      String sep=System.getProperty("line.separator");

      while(!done) {
        String line=br.readLine();
        if(line==null) {
          done=true;
        } else {
          bw.write(line+sep);
        }
      }
      } finally {
        bw.close();
      }
    }
  }

  @Override
  public void printPreview() {
    new PrintPreview(ElviMex.app,ElviMex.app.getPrinterJob(), ElviMex.app.getPageFormat(), editorPane, getName() + " - Print Preview");
  }

  @Override
  public void undoFinished() {
  }

  @Override
  public void redoFinished() {
  }

  public String getEquations() {
    // Returns the editor's full text as given by getFullText, which showGraphIcons also uses as
    // its source when rebuilding the view.
    return editorPane.getFullText();
  }

  DefaultHighlighter.DefaultHighlightPainter redPainter = new DefaultHighlighter.DefaultHighlightPainter(Color.red);

  // maps a byte offset (UTF-8 sized) into a character offset and highlights the range
  class Selector implements Runnable {
    int offset;
    int length;
    public Selector(int offset, int length) {
      this.offset=offset;
      this.length=length;
    }
    public void run() {
      try {
        int textlength = editorPane.getText().length();
        String text = editorPane.getText();
        int i;
        int sum = 0;
        int cOffset = -1;
        int cLength = -1;

        for (i = 0; i < textlength; i++) {
            int ch = text.codePointAt(i);

            // When the character is a surrogate pair, the byte offset is lowered by 2 before the
            // comparisons.
            if (Character.charCount(ch) == 2) {
                offset -= 2;
            }

            if (cOffset < 0 && sum >= offset) {
                cOffset = i;
            }

            if (sum >= offset + length) {
                cLength = i - cOffset;
                break;
            }
            // Byte counts follow UTF-8 encoding: 1 byte up to 0x7F, 2 bytes up to 0x7FF, 3 bytes
            // up to 0xFFFF and 4 bytes above.
            if (ch <= 0x7F) {
                sum += 1;
            } else if (ch <= 0x07FF) {
                sum += 2;

            } else if (ch <= 0xFFFF) {
                sum += 3;
            } else if (ch <= 0x1FFFFF) {
                sum += 4;
            }

            if (Character.charCount(ch) == 2) {
                // Already used the surrogate
                i++;
            }
        }
        // If the byte range lies beyond the text, the raw values are used instead, and a start
        // past the end is clamped to the last character with length 1.
        if (cOffset < 0) {
            cOffset = offset;
        }

        if (cLength < 0) {
            cLength = length;
        }

        if (cOffset > textlength) {
            cOffset = textlength - 1;
            cLength = 1;
        }
        editorPane.highlightText(cOffset, cLength);
        Rectangle rect=editorPane.modelToView(cOffset);
        if(rect != null) {
          editorPane.scrollRectToVisible(rect);
      }
    } catch(Exception ex) {
        app.debug.report(ex);
      }
    }
}

  public void selectEquationsByOffset(int offset, int length) {
    Selector selector=new Selector(offset, length);
    // Highlighting is deferred to the event thread, so it runs after pending text updates.
    SwingUtilities.invokeLater(selector);
  }

  /**
   * Maps paragraph indices to their start offsets. The range runs from the start of startLine to
   * the start of endLine, so endLine itself is not covered. A missing element counts as offset 0,
   * and negative line numbers select nothing.
   */
  public void selectEquationsByStartline(int startLine, int endLine) {
    StyledDocument textdoc = editorPane.getStyledDocument();
    Element root = textdoc.getDefaultRootElement();

    if((startLine >= 0) && (endLine >=0)) {
      Element startElement=root.getElement(startLine);
      Element endElement=root.getElement(endLine);
      int start_off=0;
      int end_off=0;

      if(startElement != null) {
        start_off=startElement.getStartOffset();
      }

      if(endElement != null) {
        end_off=endElement.getStartOffset();
      }

      Selector selector=new Selector(start_off, end_off-start_off);
      SwingUtilities.invokeLater(selector);
    }
  }
  private void updateShowGraphIcons() {
    // The preference defaults to true, so graph icons show unless they are turned off.
    boolean showGraphIcons=ElviMex.app.prefs.getAsBoolean(showGraphIconsStr, true);
    showGraphIcons(showGraphIcons);
  }
  /**
   * Replacing the text is followed by an icon rebuild, so graph statements become icons again if
   * the preference is on.
   */
  public void setEquations(String text) {
    editorPane.setText(text);
    updateShowGraphIcons();
  }

  /**
   * Buffer for the statement being scanned by showGraphIcons. flush always empties it, so each
   * flush works on the text gathered since the previous one.
   */
  private CharArrayWriter bos=new CharArrayWriter();
  private boolean showingGraphIcons;
  /**
   * Inserts the buffered text at the caret. Comment text is inserted unchanged. Other text is
   * parsed as a GraphStatement and, when icons are on and it parses as one, is replaced by an icon
   * panel followed by a newline. A parse exception falls back to the raw text.
   */
  private void flush(boolean isComment) {
    String str=bos.toString();
    if(isComment) {
      editorPane.insertString(str);
    } else {
      try {
        GraphStatement gs=new GraphStatement(str);
        if(showingGraphIcons && gs.isGraphStatement()){
          GraphIconPanel gip=new GraphIconPanel(doc, gs.varName, gs.formula, gs.data);
          int caretPos=editorPane.getCaretPosition();
          int startOffset=caretPos;
          // A caret outside the text is moved to the end before the component is inserted.
          if(startOffset<0 || startOffset>editorPane.getText().length()) startOffset=editorPane.getText().length();
          editorPane.setCaretPosition(startOffset);
          editorPane.insertComponent(gip);
          try {
            caretPos=editorPane.getCaretPosition();
            editorPane.getDocument().insertString(caretPos,"\n",null);
          } catch(BadLocationException ex) {
            app.debug.report(ex);
          }
        } else {
          editorPane.insertString(str);
        }
      } catch(Exception ex) {
        String exstr="Exception: "+ex.getCause();
        System.out.println(exstr);
        editorPane.insertString(str);
      }
    }
    bos.reset();
  }
  /**
   * With icons on, the text is taken, the editor is cleared, and the text is re-inserted piece by
   * piece. Each newline-terminated line goes through flush(false) as a possible graph statement,
   * while ';' comments to the end of the line and '{'...'}' blocks are inserted as plain text.
   */
  public void showGraphIcons(boolean on) {
    showingGraphIcons=on;
    if(on) {
      String text=getEquations();
      editorPane.setText("");
      // we need to find all of the graph statements, and replace them with little gui icons...
      int i=0;
      while(i<text.length()) {
        char ch=text.charAt(i++);
        // find start of statement
        if(ch == ';') {
          // keep writing out the comments as strings
          flush(false);
          bos.write(ch);
          while(ch!='\n' && i<text.length()) {
            ch=text.charAt(i++);
            bos.write(ch);
          }
          flush(true);
          bos.reset();
        } else if(ch=='{') {
          // keep reading the graph statement
          flush(false);
          bos.write(ch);
          // up to and with the final }
          while(ch!='}' && i<text.length()) {
            ch=text.charAt(i++);
            bos.write(ch);
          }
          flush(true);
        } else if(ch=='\n') {
          // end of line
          bos.write(ch);
          flush(false);
        } else {
          bos.write(ch);
        }
      }
      // the last line may have no newline
      flush(false);
    } else {
      String text=getEquations();
      // With icons off, the editor is refilled from getEquations.
      editorPane.setText(text);
    }
  }
  public void appendEquations(String appendStr) {
    // Moving the caret to the end first makes insertString append. The rebuild afterwards rescans
    // the whole text.
    int len=editorPane.getText().length();
    editorPane.setCaretPosition(len);
    editorPane.insertString(appendStr);
    updateShowGraphIcons();
  }
  public void insertEquations(String insertStr) {
    editorPane.insertString(insertStr);
    updateShowGraphIcons();
  }

  public void setEquationsFont(Font font) {
    editorPane.setFont(font);
  }

  public Font getEquationsFont() {
    return editorPane.getFont();
  }

  /**
   * Model panel whose selected page icon drives the equation highlight on each repaint; selected
   * holds the entry last highlighted.
   */
  private ModelPanel mp=null;
  private PageEntry selected;

  public void setModelPanel(ModelPanel mp) {
    this.mp=mp;
  }

  private void updateEquationHilighter() {
    try {
      PageEntry pe=null;
      PageView view=(PageView)mp.contained();
      if(view != null) {
        pe=view.getSelectedIcon();
      }
      if(pe != null) pe=pe.getOriginal();

      if(pe != selected) {
        selected=pe;
        int startLine=0;
        int endLine=0;
        if(selected != null) {
          startLine=selected.getEqnStartLine();
          endLine=selected.getEqnEndLine();
        }
        mp.doc.selectEquationsByStartline(startLine, endLine);
      }
    } catch(Exception ex) {
    }
  }

  @Override
  public void paint(Graphics gr){
    // The highlight is checked on every paint of this panel, before painting, and only when a
    // model panel is set.
    if(mp != null) {
      updateEquationHilighter();
    }
    super.paint(gr);
  }
}
