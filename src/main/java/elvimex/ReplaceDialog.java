/*
 * Implements a modal find-and-replace dialog over a JEditorPane, which can also be shown as a
 * find-only dialog. Static fields carry the search text, the options and the window position
 * across uses: doCancel saves them and init restores them. All searching goes through findString,
 * which calls findStringFrom to scan the document text from the current selection and select the
 * next match. Find next, replace and replace all build on that selection, using replaceSelection
 * to swap text.
 */
package elvimex;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.HeadlessException;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.text.Document;

public class ReplaceDialog extends ButtonDialog implements ActionListener, KeyListener
{
  JPanel mainPanel = new JPanel();

  JLabel findWhatLabel = new JLabel(cn.findWhatStr);
  JLabel replaceWhatLabel = new JLabel(cn.replaceWithStr);

  JTextField findWhatTf = new JTextField(cn.emptyStr);
  JTextField replaceTf = new JTextField(cn.emptyStr);

  JCheckBox wholeWordCb = new JCheckBox(cn.matchWholeWordOnlyStr);
  JCheckBox matchCaseCb = new JCheckBox(cn.matchCaseStr);
  JCheckBox wrapCb = new JCheckBox(cn.wrapAroundStr);

  JButton findNextButton = new JButton(cn.findNextStr);
  JButton replaceButton = new JButton(cn.replaceStr);
  JButton replaceAllButton = new JButton(cn.replaceAllStr);
  JButton cancelButton = new JButton(cn.cancelStr);

  private JEditorPane jep;
  /**
   * Static, so the find-only mode set on one instance applies to every instance until changed.
   */
  private static boolean findMode = false;

  /**
   * These static values outlive the dialog; doCancel saves them and init puts them back into the
   * controls.
   */
  public static String searchString;
  public static boolean wrapMode = true;
  public static boolean wholeWord = false;
  public static boolean matchCase = false;
  public static Point savePos = null;

  private ElviMex app = ElviMex.app;

  public ReplaceDialog(JFrame frame, JEditorPane jep) throws HeadlessException
  {
    super(frame, cn.findAndReplaceStr);

    try
    {
      this.jep = jep;
      jbInit();
    }
    catch (Exception ex) { app.debug.report(ex); }
  }

  @Override
  public void setVisible(boolean b)
  {
    super.setVisible(b);
  }

  /**
   * Sets the editor attribute of the ReplaceDialog object
   *
   * @param jep The new editor value
   */
  public void setEditor(JEditorPane jep)
  {
    this.jep = jep;
  }

  /**
   * Sets the findMode attribute of the ReplaceDialog object
   *
   * @param val The new findMode value
   */
  public void setFindMode(boolean val)
  {
    findMode = val;
  }

  public void init()
  {
    String findStr = findWhatTf.getText();
    // The three action buttons are usable only when there is search text.
    boolean enabled = (findStr != null && findStr.length() > 0);
    findNextButton.setEnabled(enabled);
    replaceButton.setEnabled(enabled);
    replaceAllButton.setEnabled(enabled);

    // In find mode, the replace field, its label and both replace buttons are hidden and the title
    // changes.
    replaceButton.setVisible(!findMode);
    replaceAllButton.setVisible(!findMode);
    replaceTf.setVisible(!findMode);
    replaceWhatLabel.setVisible(!findMode);

    if (findMode)
      setTitle(cn.findStr);
    else
      setTitle(cn.findAndReplaceStr);

    validate();

    // The saved settings replace whatever the controls held when the dialog was last hidden.
    findWhatTf.setText(searchString);
    wrapCb.setSelected(wrapMode);
    wholeWordCb.setSelected(wholeWord);
    matchCaseCb.setSelected(matchCase);

    if (savePos != null)
    {
      setLocation(savePos.x, savePos.y);
    }

    // Selecting the whole field lets typing overwrite the previous search text at once.
    findWhatTf.selectAll();
    findWhatTf.requestFocus();

    // Packing last resizes the window to fit the components left visible for the current mode.
    pack();
  }

  private void jbInit() throws Exception
  {
    //initialize components
    setModal(true);

    // These listeners keep Find next in step with the search field and let a typed escape close
    // the dialog.
    findWhatTf.addKeyListener(this);
    replaceTf.addKeyListener(this);

    //build form
    getContentPane().setLayout(new BorderLayout());
    getContentPane().add(mainPanel, BorderLayout.CENTER);
    mainPanel.setLayout(new BoxLayout(mainPanel, BoxLayout.Y_AXIS));

    findWhatTf.setMinimumSize(new Dimension(150, 20));
    findWhatTf.setPreferredSize(new Dimension(150, 20));
    findWhatTf.setText(cn.emptyStr);

    replaceTf.setMinimumSize(new Dimension(150, 20));
    replaceTf.setPreferredSize(new Dimension(150, 20));
    replaceTf.setText(cn.emptyStr);

    findNextButton.addActionListener(this);
    replaceButton.addActionListener(this);
    replaceAllButton.addActionListener(this);
    cancelButton.addActionListener(this);

    // BoxLayout lines up components by their alignmentX, so giving every component 0.0 left-aligns
    // the whole column.
    float alignment = 0.0f;

    findWhatLabel.setAlignmentX(alignment);
    mainPanel.add(findWhatLabel);
    findWhatTf.setAlignmentX(alignment);
    mainPanel.add(findWhatTf);
    replaceWhatLabel.setAlignmentX(alignment);
    mainPanel.add(replaceWhatLabel);
    replaceTf.setAlignmentX(alignment);
    mainPanel.add(replaceTf);
    wholeWordCb.setAlignmentX(alignment);
    mainPanel.add(wholeWordCb);
    matchCaseCb.setAlignmentX(alignment);
    mainPanel.add(matchCaseCb);
    wrapCb.setAlignmentX(alignment);
    mainPanel.add(wrapCb);
    findNextButton.setAlignmentX(alignment);
    mainPanel.add(findNextButton);
    replaceButton.setAlignmentX(alignment);
    mainPanel.add(replaceButton);
    replaceAllButton.setAlignmentX(alignment);
    mainPanel.add(replaceAllButton);
    cancelButton.setAlignmentX(alignment);
    mainPanel.add(cancelButton);

    setDefaultButton(findNextButton);
    setEscapeButton(cancelButton);
    setResizable(true);

    pack();
  }

  public void keyReleased(KeyEvent ke)
  {
  }

  public void keyPressed(KeyEvent ke)
  {
  }

  public void keyTyped(KeyEvent ke)
  {
    int keyChar = ke.getKeyChar();
    int keyCode = ke.getKeyCode();

    // Only the search field controls Find next; typing in the replace field leaves it as it is.
    if (ke.getSource() == findWhatTf)
    {
      String findStr = findWhatTf.getText();
      boolean enabled = (findStr != null && findStr.length() > 0);
      findNextButton.setEnabled(enabled);
    }

    /* escape closes the dialog */
    if (keyChar == 27)
    {
      // 27 is the ASCII escape character, so escape saves the settings and hides the dialog like
      // Cancel.
      doCancel();
    }
  }

  public void actionPerformed(java.awt.event.ActionEvent ae)
  {
    if (ae.getSource() == findNextButton)
    {
      findNext();
    }
    else if (ae.getSource() == replaceButton)
    {
      replace(findWhatTf.getText(), replaceTf.getText());
    }
    else if (ae.getSource() == replaceAllButton)
    {
      replaceAll(findWhatTf.getText(), replaceTf.getText());
    }
    else if (ae.getSource() == cancelButton)
    {
      doCancel();
      return;
    }
  }

  /* remembers the current settings and position, then hides the dialog */
  public void doCancel()
  {
    // Captures the current controls so the next init shows them again.
    searchString = findWhatTf.getText();
    wrapMode = wrapCb.isSelected();
    wholeWord = wholeWordCb.isSelected();
    matchCase = matchCaseCb.isSelected();

    savePos = getLocation();

    setVisible(false);
  }

  public void replace(String findText, String replaceText)
  {
    if (jep != null)
    {
      int start = jep.getSelectionStart();
      int end = jep.getSelectionEnd();
      boolean found = false;

      // When the current selection already equals the search text (case-sensitive only with Match
      // case), it is replaced directly and the next match is selected. Otherwise the editor
      // searches forward and replaces the match it finds. start == end is tested first, so the
      // null selected text of an empty selection is never compared.
      String sel = jep.getSelectedText();
      // a selection that is not the search string is searched past, not replaced
      if (start == end || !(matchCaseCb.isSelected() ? sel.equals(findText) : sel.equalsIgnoreCase(findText)))
      {
        found = findString(findText);
      }
      else
      {
        // After replaceSelection the caret sits past the inserted text, so the following search
        // starts beyond it.
        jep.replaceSelection(replaceText);
        findString(findText);
      }

      if (found)
      {
        jep.replaceSelection(replaceText);
        findString(findText);
      }
    }
  }

  public void replaceAll(String findText, String replaceText)
  {
    int count = 0;

    if (jep != null)
    {
      // The original selection offsets are saved, and the caret goes to the start so the loop
      // covers the whole document.
      int selStart = jep.getSelectionStart();
      int selEnd = jep.getSelectionEnd();

      // we search from top of doc
      jep.setSelectionStart(0);
      jep.setSelectionEnd(0);
      boolean done = false;

      // Each replaceSelection leaves an empty selection just after the inserted text. The next
      // findString then searches from there with zero offset, so inserted text is never searched
      // again. The loop ends at the first failed search.
      while (!done)
      {
        boolean found = findString(findText);
        if (found)
        {
          jep.replaceSelection(replaceText);
          count++;
        }
        else
          done = true;
      }

      // Restores the saved numeric offsets, which may now cover different text after replacements.
      jep.setSelectionStart(selStart);
      jep.setSelectionEnd(selEnd);
    }

    if (count > 0)
    {
      // For example, one replacement reports " 1 replacement made." and three report " 3
      // replacements made.".
      String plural = "s";
      if (count == 1) plural = "";
      JOptionPane.showMessageDialog(null, " " + count + " replacement" + plural + " made.",
        cn.berkeleyMadonnaStr, JOptionPane.INFORMATION_MESSAGE);
    }
  }

  public void findNext()
  {
    String search = findWhatTf.getText();
    boolean wrap = wrapCb.isSelected();
    int start = jep.getSelectionStart();
    int end = jep.getSelectionEnd();
    boolean found = false;

    found = findString(search);

    /* if wrap around, try from the beginning */
    if (!found && wrap)
    {
      // With wrap on, a failed search is retried once from the top of the document.
      jep.select(0, 0);
      found = findString(search);
    }

    if (!found)
    {
      // On failure the editor beeps and the previous selection is put back, so nothing appears to
      // move.
      Toolkit.getDefaultToolkit().beep();
      jep.setSelectionStart(start);
      jep.setSelectionEnd(end);
    }

    // Replace buttons are enabled only while a match is selected.
    replaceButton.setEnabled(found);
    replaceAllButton.setEnabled(found);
  }

  /* search for string, and return true if found, set selection range */
  public boolean findString(String search)
  {
    boolean ret = false;
    int offset = 0;

    if (search != null && search.length() > 0 && jep != null)
    {
      int start = jep.getSelectionStart();
      int end = jep.getSelectionEnd();

      // With a non-empty selection, the search starts search.length() characters past the
      // selection start. A selected match at 10..13 for "abc" therefore resumes at 13, instead of
      // finding itself again.
      if (start != end) offset = search.length();
      ret = findStringFrom(search, offset, this.matchCaseCb.isSelected(),
        this.wholeWordCb.isSelected());
    }

    // Gives focus back to the editor after every search attempt.
    jep.requestFocus();
    return ret;
  }

  /* returns true and a selected first occurrence of string found starting at offsetFromStart
    position from the beginning of the selection (when not empty;
    otherwise at the beginning of the selection) */
  public boolean findStringFrom(String search, int offsetFromStart,
    boolean matchCase, boolean wholeWord)
  {
    int idx = -1;
    int start = jep.getSelectionStart();
    String text = jep.getText();

    try
    {
      Document doc = jep.getDocument();

      // The document's own text is used, so its offsets match those that select() and the
      // selection use.
      text = doc.getText(0, doc.getLength());
    }
    catch (Exception ex)
    {
      ex.printStackTrace();
    }

    boolean done = false;

    while (!done)
    {
      if (matchCase)
      {
        // Case-sensitive matches compare the text as it is.
        idx = text.indexOf(search, start + offsetFromStart);
      }
      else
      {
        // Case-insensitive matching lowercases both the text and the search string before indexOf.
        text = text.toLowerCase();
        search = search.toLowerCase();

        idx = text.indexOf(search, start + offsetFromStart);
      }

      if (idx >= 0)
      {
        if (wholeWord)
        {
          // For a whole-word match, the characters just before and just after the match must not
          // be letters or digits. For example, "cat" inside "concat" fails because 'n' precedes
          // it.
          if (isStartWord(text, idx) && isEndWord(text, idx + search.length() - 1))
          {
            jep.select(idx, idx + search.length());
            return true;
          }
          else
          {
            // A match inside a word moves the next attempt to one past it, still adding the same
            // offset.
            start = idx + 1;
          }

        }
        else
        {
          jep.select(idx, idx + search.length());
          return true;
        }
      }
      else
      {
        done = true;
      }
    }

    return false;
  }

  private boolean isEndWord(String text, int idx)
  {
    int len = text.length();
    // idx is the last character of the match; a match that ends the text counts as a word end.
    if (idx >= len - 1) return true;
    char ch = text.charAt(idx + 1);

    return !Character.isLetterOrDigit(ch);
  }

  private boolean isStartWord(String text, int idx)
  {
    // A match at the start of the text counts as a word start.
    if (idx <= 0) return true;
    char ch = text.charAt(idx - 1);

    return !Character.isLetterOrDigit(ch);
  }
}
