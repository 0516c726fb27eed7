/*
 * Extends a styled text pane with the editing, storage and printing work a document panel needs.
 * The DocPanel constructor sets up key bindings and a mouse listener, and static helpers move text
 * and images through the clipboard. saveMe walks the element tree through saveElement and writes a
 * tag-based text stream. loadMe reads that stream back through parse, getNextToken and
 * analyzeAttribute into fullText plus a list of Attribute runs, which updateAttributes applies
 * after setText. The cur and start fields are shared state that loadMe and saveMe reset before
 * each pass, and printing builds a PrintView on page 0 and reuses it for later pages.
 */
package utils;

import com.sun.image.codec.jpeg.JPEGCodec;
import com.sun.image.codec.jpeg.JPEGImageEncoder;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.LineNumberReader;
import java.io.StringWriter;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.JFileChooser;
import javax.swing.JInternalFrame;
import javax.swing.JOptionPane;
import javax.swing.JTextPane;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.filechooser.FileFilter;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.BoxView;
import javax.swing.text.DefaultHighlighter;
import javax.swing.text.Element;
import javax.swing.text.Highlighter;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;
import javax.swing.text.StyledEditorKit;
import javax.swing.text.View;

import elvimex.DocPanel;
import elvimex.Document;
import elvimex.EquationIconPanel;
import elvimex.ElviMex;
import elvimex.ParseException;
import elvimex.PreferencesDialog;
import elvimex.prefStrs;

import java.util.Base64;

public class PrintableEditorPane extends JTextPane implements Printable {
  private static final boolean _DBG = false;

  /**
   * The no-argument constructor registers no mouse listener and no key bindings; only the DocPanel
   * constructor does.
   */
  public PrintableEditorPane() {
    try {
      jbInit();
    }
    catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  /**
   * Read from the static ElviMex.app once, when the pane is created.
   */
  private ElviMex app = ElviMex.app;

  private DocPanel dp;
  public PrintableEditorPane(DocPanel dp) {
    this.dp = dp;
    addMouseListener(new MyMouseAdapter());

    setDragEnabled(true);

    // The menu shortcut mask is Command on macOS and Control elsewhere, so this is Shift+Command+T
    // or Shift+Ctrl+T.
    KeyStroke toggleNotesKeyStroke =
        KeyStroke.getKeyStroke(KeyEvent.VK_T, InputEvent.SHIFT_DOWN_MASK | Toolkit.getDefaultToolkit().getMenuShortcutKeyMask());

    KeyStroke cycleDocumentsKeyStroke;
    // Document cycling uses menu+period on Mac and menu+backquote on other systems.
    if (ElviMex.isRunningOnMac())
      cycleDocumentsKeyStroke =
        KeyStroke.getKeyStroke(KeyEvent.VK_PERIOD, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask());
    else
      cycleDocumentsKeyStroke =
          KeyStroke.getKeyStroke(KeyEvent.VK_BACK_QUOTE, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask());

    // Acts on the application's selected document rather than on dp; any exception from showing
    // the notes panel is printed and otherwise ignored.
    Action show_notes_visible = new AbstractAction() {
      public void actionPerformed(ActionEvent e) {
        Document doc = app.getSelectedDoc();
        try {
          doc.showNotesPanel(true);
        } catch (Exception e1) {
          e1.printStackTrace();
        }
      }
    };

    Action cycle_documents = new AbstractAction() {
      public void actionPerformed(ActionEvent e) {
        try {
          // Takes the last entry of the desktop's frame array, un-maximizes it, shows it, brings
          // it to front and makes it the active frame. Any exception, including a veto from
          // setMaximum, is reported through the app's debug object.
          JInternalFrame[] allFrames = app.desktop.getAllFrames();
          int f = allFrames.length - 1;
          if (allFrames[f] != null) {
            allFrames[f].requestFocusInWindow();
            allFrames[f].setMaximum(false);
            allFrames[f].setVisible(true);
            allFrames[f].toFront();
            app.activateFrame(allFrames[f]);
          }
        } catch (Exception ex) {
          app.debug.report(ex);
        }
      }
    };

    // getInputMap() returns the WHEN_FOCUSED map, so both shortcuts act only while this pane has
    // keyboard focus.
    this.getInputMap().put(toggleNotesKeyStroke, "ShowNotes");
    this.getActionMap().put("ShowNotes", show_notes_visible);

    this.getInputMap().put(cycleDocumentsKeyStroke, "CycleDocuments");
    this.getActionMap().put("CycleDocuments", cycle_documents);
  }
  /**
   * Reads the system clipboard as a string; any exception while fetching the data, such as an
   * unsupported flavor, is swallowed and null is returned.
   */
  public static String getClipboardText() {
    Clipboard clip = Toolkit.getDefaultToolkit().getSystemClipboard();
    Transferable t = clip.getContents(null);
    String s = null;
    try {
      s = (String)t.getTransferData(DataFlavor.stringFlavor);
    }
    catch (Exception e) {}
    return s;
  }

  public static void setClipboardText(String s) {
    Clipboard clip = Toolkit.getDefaultToolkit().getSystemClipboard();
    StringSelection ss = new StringSelection(s);
    // The StringSelection serves as both the clipboard contents and the clipboard owner.
    clip.setContents(ss, ss);
  }

  /**
   * Both Transferable helpers return null for a null transferable, a missing flavor or any failure
   * while fetching, so callers need only a null check.
   */
  public static String getClipboardText(Transferable t) {
    try {
      if (t == null || !t.isDataFlavorSupported(DataFlavor.stringFlavor))
        return null;
      return (String)t.getTransferData(DataFlavor.stringFlavor);
    } catch (Exception e) {
      return null;
    }
  }
  public static Image getClipboardImage(Transferable t) {
    try {
      if (t == null || !t.isDataFlavorSupported(DataFlavor.imageFlavor))
        return null;
      return (Image)t.getTransferData(DataFlavor.imageFlavor);
    } catch (Exception e) {
      return null;
    }
  }
  /**
   * A single press clears every highlight, such as the one highlightText adds; a double-click
   * keeps them.
   */
  class MyMouseAdapter extends MouseAdapter {
    public void mousePressed(MouseEvent me) {
      if (me.getClickCount() < 2) {
        Highlighter h = getHighlighter();
        h.removeAllHighlights();
      }
    }
  }

  public void setDocPanel(DocPanel dp) {
    this.dp = dp;
  }

  public DocPanel getDocPanel() {
    return dp;
  }
  private static void log(String s) {
  }


  /**
   * insertImage adds these filters to its chooser and compares the chosen filter against them by
   * identity to record which one the user picked.
   */
  private Filter pngFilter = new Filter(prefStrs.png, "PNG images");
  private Filter jpgFilter = new Filter(prefStrs.jpg, "JPG images");
  private Filter gifFilter = new Filter(prefStrs.gif, "GIF images");


  /**
   * Built by setupPrintView on page 0 and reused for the following pages of the same job.
   */
  private PrintView pv = null;
  /**
   * Parser state for loadMe: parseDone stops the parse loop, fullText collects the plain text, and
   * attributes collects style runs with offsets into fullText.
   */
  private boolean parseDone;
  private String fullText;
  private Vector<Attribute> attributes;
  /**
   * Offset in fullText where the currently open run of each kind began, or -1 while none is open.
   */
  private int startBold;
  private int startItalic;
  private int startUnderline;
  private int startIcon;
  private int startFamily;
  private int startAlign;
  private int startSize;

  /**
   * Holds the input reader, a tokenizer over its current line, the current line and the base64
   * text of an icon block. The tokenizer splits on < and > and returns the delimiters as tokens,
   * and curImageStr is non-null only while an icon block is being read.
   */
  private LineNumberReader br;
  private StringTokenizer st;
  private String curLine;
  private String curImageStr;

  /**
   * During saving these hold the last value written; during parsing they hold the current value.
   * saveElement writes a tag only when a leaf differs from them.
   */
  private int curSize;
  private String curFamily;
  private boolean curBold;
  private boolean curItalic;
  private boolean curUnderline;
  private int curAlign;


  /**
   * Replaces any existing highlight with one over start to start+length; offsets outside the
   * document are silently ignored.
   */
  public void highlightText(int start, int length) {
    Highlighter h = this.getHighlighter();
    h.removeAllHighlights();
    try {
      h.addHighlight(start, start + length, DefaultHighlighter.DefaultPainter);
    }
    catch (BadLocationException ble) {}
  }

  public void closeIt() {

  }

  /**
   * The graphics origin moves to the imageable corner and is clipped to that area, so PrintView
   * lays out and paints in page-local coordinates.
   */
  public int print(Graphics g, PageFormat pf, int pageIndex) {
    if (!(g instanceof Graphics2D))
      return Printable.NO_SUCH_PAGE;

    Graphics2D g2 = (Graphics2D)g;
    g2.translate((int)pf.getImageableX(), (int)pf.getImageableY());
    g2.setClip(0, 0, (int)pf.getImageableWidth(), (int)pf.getImageableHeight());

    // The view is rebuilt only for page 0, so this relies on the print system asking for page 0
    // before any later page; later calls reuse pv.
    if (pageIndex == 0)
      setupPrintView(pf);

    // A false result means no child is left for this page, which ends the job.
    if (!pv.paintPage(g2, pageIndex))
      return Printable.NO_SUCH_PAGE;

    return Printable.PAGE_EXISTS;
  }

  /**
   * Lays out the document's root element afresh at the imageable width and height, separately from
   * the pane's on-screen layout.
   */
  public void setupPrintView(PageFormat pf) {
    View root = getUI().getRootView(this);
    pv = new PrintView(getStyledDocument().getDefaultRootElement(), root,
                       (int)pf.getImageableWidth(), (int)pf.getImageableHeight());
  }

  public StyledEditorKit getSEKit() {
    return this.getStyledEditorKit();
  }

  /**
   * Returns the leaf elements in document order, collected depth-first by addElementsToVector.
   */
  public Vector getElementsVector() {
    Vector<Element> v = new Vector<Element>();

    javax.swing.text.Document doc = this.getDocument();
    Element root = doc.getDefaultRootElement();
    addElementsToVector(root, v);

    return v;
  }

  private void addElementsToVector(Element e, Vector<Element> v) {
    if (e.isLeaf()) {
      v.add(e);
    }
    else {
      int count = e.getElementCount();
      for (int i = 0; i < count; i++) {
        Element ex = e.getElement(i);
        addElementsToVector(ex, v);
      }
    }
  }

  /**
   * Appends the document text of every leaf under el in order. A component leaf first contributes
   * the equation text of its EquationIconPanel, then the placeholder character it occupies.
   */
  public void getFullElementText(Element el, StringWriter sw, javax.swing.text.Document doc) {
    if (el.isLeaf()) {
      String name = el.getName();
      int start = el.getStartOffset();
      int end = el.getEndOffset();
      AttributeSet as = el.getAttributes();
      // The cast requires the component to be an EquationIconPanel; a null component contributes
      // no equations.
      if (name.equals("component")){
        Component comp = StyleConstants.getComponent(as);
        EquationIconPanel eip = (EquationIconPanel)comp;
        if (eip != null)
          sw.append(eip.getEquations());
      }

      try {
        // the last leaf ends with the document's implied newline, which is no part of the text
        sw.append(doc.getText(start, Math.min(end, doc.getLength()) - start));
      }
      catch (BadLocationException ble) {
          ble.printStackTrace();
      }
    }
    else {
      int count = el.getElementCount();
      for (int kk = 0; kk < count; kk++) {
        Element ex = el.getElement(kk);
        getFullElementText(ex, sw, doc);
      }
    }
  }


  /**
   * Returns the plain text of the whole document, with each embedded equation panel's equations
   * spliced in at its position.
   */
  public String getFullText()
  {
    javax.swing.text.Document doc = this.getDocument();
    Element root = doc.getDefaultRootElement();
    StringWriter sw = new StringWriter();
    getFullElementText(root, sw, doc);
    return sw.toString();
  }


  public void appendString(String str) {
  }

  /**
   * Inserts unstyled text at the caret; a bad position is ignored.
   */
  public void insertString(String s) {
    int p = this.getCaretPosition();
    try {
      this.getDocument().insertString(p, s, null);
    }
    catch (BadLocationException ex) {
    }
  }

  public void insertImage(BufferedImage bImage) {
    ImageIcon icon = new ImageIcon(bImage);
    insertImage(icon);
  }


  /**
   * ImageIcon reports a width or height of zero or less when the file could not be read, so that
   * is the test for a failed load.
   */
  public void insertImage(String imagePath) {
    ImageIcon icon = new ImageIcon(imagePath);
    int w = icon.getIconWidth();
    int h = icon.getIconHeight();
    if (w <= 0 || h <= 0)
      JOptionPane.showMessageDialog(null, "Error reading image file\n" + imagePath,
                                    "Warning", JOptionPane.WARNING_MESSAGE);
    else
      insertImage(icon);
  }

  /**
   * Embeds the icon as the icon attribute of a single space at the caret, then moves the caret
   * past it; saveElement later recognises such leaves by that attribute.
   */
  public void insertImage(ImageIcon icon) {
    MutableAttributeSet attr = new SimpleAttributeSet();
    StyleConstants.setIcon(attr, icon);
    int p = this.getCaretPosition();
    try {
      this.getDocument().insertString(p, " ", attr);
      setCaretPosition(p+1);
    }
    catch (BadLocationException ex) {
      ex.printStackTrace();
    }
  }
  /**
   * Asks for an image file, embeds it, and remembers the last chosen filter and folder in the
   * preferences. The Thread object is passed to SwingUtilities.invokeLater, so its run() executes
   * on the event dispatch thread rather than as a separate thread.
   */
  public void insertImage() {
    Thread imageThread = new Thread("PrintableEditorPane.insertImage") {
      public void run() {
        PreferencesDialog prefs = ElviMex.app.prefs;

        // Preference keys are formed as the File section name, a dot and the item name.
        String insertImageFilterId = prefStrs.File+"."+prefStrs.InsertImageFileType;
        String filterName = prefs.props.getProperty(insertImageFilterId);
        if (filterName == null)
          filterName = "";

        String insertImageDirId = prefStrs.File+"."+prefStrs.InsertImageDir;
        String dir = prefs.props.getProperty(insertImageDirId);
        if (dir == null)
          dir = ".";   // open up to current dir if dir not defined

        JFileChooser chooser = new JFileChooser();
        chooser.setCurrentDirectory(new File(dir));

        FileFilter allFilesFilter = chooser.getAcceptAllFileFilter();
        chooser.addChoosableFileFilter(pngFilter);
        chooser.addChoosableFileFilter(gifFilter);
        chooser.addChoosableFileFilter(jpgFilter);

        // A missing preference was turned into "" above, so unknown and empty names both fall
        // through to the accept-all filter.
        if (filterName == null)
          chooser.setFileFilter(allFilesFilter);
        else if (filterName.equals(prefStrs.png))
          chooser.setFileFilter(pngFilter);
        else if (filterName.equals(prefStrs.gif))
          chooser.setFileFilter(gifFilter);
        else if (filterName.equals(prefStrs.jpg))
          chooser.setFileFilter(jpgFilter);
        else
          chooser.setFileFilter(allFilesFilter);


        if (chooser.showOpenDialog(null) != JFileChooser.APPROVE_OPTION)
          return;

        // The filter in use when the dialog closes is mapped back by identity to its name; the
        // accept-all filter, or any other filter, is stored as prefStrs.allFiles.
        FileFilter saveFilter = chooser.getFileFilter();
        if (saveFilter == pngFilter)
          filterName = prefStrs.png;
        else if (saveFilter == gifFilter)
          filterName = prefStrs.gif;
        else if (saveFilter == jpgFilter)
          filterName = prefStrs.jpg;
        else
          filterName = prefStrs.allFiles;
        prefs.props.setProperty(insertImageFilterId, filterName);


        File f = chooser.getSelectedFile();

        // The selected file's parent folder becomes the starting folder next time.
        File curDir = f.getParentFile();
        String saveDir = curDir.getAbsolutePath();
        prefs.props.setProperty(insertImageDirId, saveDir);

        ImageIcon icon = new ImageIcon(f.getPath());
        int w = icon.getIconWidth();
        int h = icon.getIconHeight();
        if (w <= 0 || h <= 0)
          JOptionPane.showMessageDialog(null, "Error reading image file\n" + f.getPath(),
                                        "Warning", JOptionPane.WARNING_MESSAGE);
        else
          insertImage(icon);

        // cleanup
        chooser.removeChoosableFileFilter(gifFilter);
        chooser.removeChoosableFileFilter(jpgFilter);
        chooser.removeChoosableFileFilter(pngFilter);

        // Preferences are saved even when the image failed to load, because the filter and folder
        // were updated before that check.
        ElviMex.app.prefs.save();
      }
    };

    try {
      SwingUtilities.invokeLater(imageThread);
    } catch (Exception ex) {
      app.debug.report(ex);
    }
  }

  /**
   * Paints the image onto an opaque white RGB buffer, so any transparency becomes white before
   * JPEG encoding; the image must already report its width and height.
   */
  private BufferedImage drawImage(Image image) {
    int width = image.getWidth(null);
    int height = image.getHeight(null);
    BufferedImage img =
      new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
    Graphics2D g2 = img.createGraphics();
    g2.setBackground(Color.white);
    g2.clearRect(0, 0, width, height);
    g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
    g2.drawImage(image, 0, 0, Color.white, null);
    g2.dispose();
    return img;
  }

  /**
   * Maps a StyleConstants alignment to its name, with "left" for any unknown value.
   */
  private String getAlignStr(int alignInt) {
    switch (alignInt) {
    case StyleConstants.ALIGN_LEFT:    return "left";
    case StyleConstants.ALIGN_CENTER:  return "center";
    case StyleConstants.ALIGN_RIGHT:   return "right";
    case StyleConstants.ALIGN_JUSTIFIED: return "justified";
    }
    return "left";
  }

  /**
   * Recursive writer for the element tree. Each leaf emits only the tags whose value differs from
   * the cur fields, so a run of equal style costs one tag. For example, two leaves at size 12
   * followed by one at 14 write <size>12</size> once, then <size>14</size> before the third leaf's
   * text. Bold, italic and underline are written as an opening tag when they turn on and a closing
   * tag when they turn off.
   */
  private void saveElement(javax.swing.text.Document doc, Element el, BufferedWriter bw)
      throws BadLocationException, IOException {

    String name = el.getName();


    if (el.isLeaf()) {
      int start = el.getStartOffset();
      int end = el.getEndOffset();

      AttributeSet as = el.getAttributes();
      ImageIcon icon = (ImageIcon)StyleConstants.getIcon(as);
      int newSize = StyleConstants.getFontSize(as);
      String newFamilyName = StyleConstants.getFontFamily(as);
      boolean newBold = StyleConstants.isBold(as);
      boolean newItalic = StyleConstants.isItalic(as);
      boolean newUnderline = StyleConstants.isUnderline(as);
      int newAlign = StyleConstants.getAlignment(as);

      // An icon leaf is written as <icon>, then its image as JPEG in base64 lines, then </icon>
      // with no newline, so the next tags follow on the same line as the closing tag.
      if (icon != null) {
        // save the icon
        bw.write("<icon>\n");

        Image image = icon.getImage();
        BufferedImage bi = drawImage(image);
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        JPEGImageEncoder encoder = JPEGCodec.createJPEGEncoder(os);
        encoder.encode(bi);
        // The MIME encoder breaks the base64 text into 76-character lines separated by \n, which
        // analyzeAttribute reads back line by line and joins.
        String str = Base64.getMimeEncoder(76, "\n".getBytes()).encodeToString(os.toByteArray());
        bw.write(str + "\n");
        os.close();

        bw.write("</icon>");
      }

      if (newSize != curSize) {
        bw.write("<size>" + newSize + "</size>"); curSize = newSize;
      }
      // curFamily starts as "" in saveMe, so the first leaf writes its family unless that family
      // is empty.
      if (!newFamilyName.equals(curFamily)) {
        bw.write("<family>" + newFamilyName + "</family>"); curFamily = newFamilyName;
      }
      // Alignment is written as its integer; the loader reads that value and skips it.
      if (newAlign != curAlign) {
        bw.write("<align>" + newAlign + "</align>"); curAlign = newAlign;
      }


      if (newBold != curBold) {
        bw.write("<" + (newBold ? "" : "/") + "bold>"); curBold = newBold;
      }
      if (newItalic != curItalic) {
        bw.write("<" + (newItalic ? "" : "/") + "italic>"); curItalic = newItalic;
      }
      if (newUnderline != curUnderline) {
        bw.write("<" + (newUnderline ? "" : "/") + "underline>"); curUnderline = newUnderline;
      }

      // An icon's text is the space that loading inserts again; the last leaf ends with the
      // document's implied newline, which is no part of the text.
      String rawTxt = icon != null ? "" : doc.getText(start, Math.min(end, doc.getLength()) - start);
      // Angle brackets in the text are escaped so that loading does not take them for tags.
      String encodedTxt = encodeText(rawTxt);
      bw.write(encodedTxt);
    }
    else {
      int count = el.getElementCount();
      for (int kk = 0; kk < count; kk++) {
        Element ex = el.getElement(kk);
        saveElement(doc, ex, bw);
      }
    }
  }

  /**
   * Replaces < with <lt> and > with <gt>, so "a<b" becomes "a<lt>b"; parse turns the token
   * sequence <, lt, > back into "<".
   */
  private String encodeText(String raw) {
    String encodedText = new String();

    for (int i = 0; i < raw.length(); i++) {
      char ch = raw.charAt(i);

      if (ch == '<')
        encodedText += "<lt>";
      else if (ch == '>')
        encodedText += "<gt>";
      else
        encodedText += ch;
    }

    return encodedText;
  }

  /**
   * Applies the parsed runs to the pane after setText has loaded fullText. Every offset was
   * recorded against fullText, which holds no icon spaces.
   */
  private void updateAttributes() {
    StyledDocument doc = this.getStyledDocument();

    // do them in reverse order, so high numbered attrs are not affected
    // by lower numbered changes
    for (int i = attributes.size() - 1; i >= 0; i--) {
      Attribute att = attributes.elementAt(i);

      SimpleAttributeSet sas = new SimpleAttributeSet();
      switch (att.which) {
      case Attribute.BOLD:
        StyleConstants.setBold(sas, true);
        doc.setCharacterAttributes(att.onIdx, att.offIdx - att.onIdx, sas, false);
        break;
      case Attribute.ITALIC:
        StyleConstants.setItalic(sas, true);
        doc.setCharacterAttributes(att.onIdx, att.offIdx - att.onIdx, sas, false);
        break;
      case Attribute.UNDERLINE:
        StyleConstants.setUnderline(sas, true);
        doc.setCharacterAttributes(att.onIdx, att.offIdx - att.onIdx, sas, false);
        break;
      // An icon is restored as an inserted space carrying the icon, which shifts everything after
      // onIdx one place right. Entries handled earlier in this reverse loop are already styled and
      // move with their text.
      case Attribute.ICON:
        StyleConstants.setIcon(sas, att.icon);
        try {
          doc.insertString(att.onIdx, " ", sas);
        } catch (BadLocationException ex) {
          ex.printStackTrace();
        }
        break;
      case Attribute.SIZE:
        if (att.size == getFont().getSize()) break; // text in the pane's own font keeps following it
        StyleConstants.setFontSize(sas, att.size);
        doc.setCharacterAttributes(att.onIdx, att.offIdx - att.onIdx, sas, false);
        break;
      case Attribute.FAMILY:
        if (att.family.equals(getFont().getName())) break;
        StyleConstants.setFontFamily(sas, att.family);
        doc.setCharacterAttributes(att.onIdx, att.offIdx - att.onIdx, sas, false);
        break;
      }
    }

  }


  /**
   * Handles one tag name, using the current length of fullText as its offset. Bold, italic and
   * underline open on the plain name and close on the slash form, and a run is added only if one
   * was open.
   */
  private void analyzeAttribute(String att)
      throws IOException, elvimex.ParseException {
    int idx = fullText.length();

    if (att.equals("bold")) startBold = idx;
    else if (att.equals("/bold")) {
      if (startBold >= 0) {
        attributes.add(new Attribute(Attribute.BOLD, startBold, idx, null, 0, null));
        startBold = -1;
      }
    }

    else if (att.equals("italic")) startItalic = idx;
    else if (att.equals("/italic")) {
      if (startItalic >= 0) {
        attributes.add(new Attribute(Attribute.ITALIC, startItalic, idx, null, 0, null));
        startItalic = -1;
      }
    }

    else if (att.equals("underline")) startUnderline = idx;
    else    if (att.equals("/underline")) {
      if (startUnderline >= 0) {
        attributes.add(new Attribute(Attribute.UNDERLINE, startUnderline, idx, null, 0, null));
        startUnderline = -1;
      }
    }
    else if (att.startsWith("family")) {
      // Family and size tags take their value from the next non-delimiter token. A change closes
      // the previous run at idx when that run is non-empty and a value was set, then starts a new
      // run here.
      String newFamily = getNextToken(true);
      if (newFamily != null && !newFamily.equals(curFamily)) {
        if (idx > startFamily && curFamily != null)
          attributes.add(new Attribute(Attribute.FAMILY, startFamily, idx, null, 0, curFamily));
        startFamily = idx;
        curFamily = newFamily;
      }
    }
    else if (att.equals("/family")) {
      if (startFamily >= 0 && idx > startFamily) {
        attributes.add(new Attribute(Attribute.FAMILY, startFamily, idx, null, 0, curFamily));
        startFamily = -1;
      }
    }
    else if (att.startsWith("size")) {
      // For "<size>12</size>ab<size>14</size>cd", size 12 is set at 0 and the empty </size> is
      // ignored because idx equals startSize. Size 14 at idx 2 records SIZE 0..2 at 12, and the
      // closing call at the end of parse records SIZE 2..4 at 14. A non-numeric value makes
      // Integer.parseInt throw NumberFormatException.
      String str = getNextToken(true);
      int newSize = Integer.parseInt(str);
      if (newSize != curSize) {
        if (idx > startSize && curSize > 0)
          attributes.add(new Attribute(Attribute.SIZE, startSize, idx, null, curSize, null));
        startSize = idx;
        curSize = newSize;
      }
    }
    else if (att.equals("/size")) {
      if (startSize >= 0 && idx > startSize) {
        attributes.add(new Attribute(Attribute.SIZE, startSize, idx, null, curSize, null));
        startSize = -1;
      }
    }
    else if (att.startsWith("icon")) {
      // An icon block is read straight from br, bypassing the tokenizer. Trimmed lines are joined
      // until one starts with </icon>, then decoded from MIME base64 into an image placed at idx.
      startIcon = idx;
      curImageStr = new String("");
      boolean done = false;
      while (!done) {
        curLine = br.readLine();
        // If input ends inside the block, the loop stops without adding an icon.
        if (curLine == null) {
          done = true;
          continue;
        }

        curLine = curLine.trim();
        if (curLine.startsWith("</icon>")) {
          done = true;
          byte[] buffer_decode = Base64.getMimeDecoder().decode(curImageStr);
          Image image = Toolkit.getDefaultToolkit().createImage(buffer_decode);
          ImageIcon imageIcon = new ImageIcon(image);

          attributes.add(new Attribute(Attribute.ICON, startIcon, idx, imageIcon, 0, null));

          // Clearing curImageStr sends later text tokens back to fullText. The closing line is
          // then tokenized anew, so the </icon> tag and any tags after it on that line are parsed
          // normally.
          curImageStr = null;

          // reload tokenizer for rest of data
          if (curLine != null)
            st = new StringTokenizer(curLine, "<>", true);
        }
        else {
          curImageStr = curImageStr + curLine;
        }
      }
    }
    else if (att.startsWith("/icon")) {
    } // ignore these
    else if (att.equals("/jeditorpane"))
      parseDone = true;
    else if (att.equals("align"))
      getNextToken(true); // the alignment value is read and skipped
    else if (att.equals("/align")) {
    } // ignored
    else {
      System.out.println("Unknown attribute: " + att);
    }
  }

  /**
   * Loads the next line and a fresh tokenizer, leaving st null at end of input.
   */
  private void doReadLine() throws IOException {
    curLine = br.readLine();
    st = curLine == null ? null : new StringTokenizer(curLine, "<>", true);
  }

  /**
   * Returns the next token, or "\n" when the current line runs out, loading the next line so the
   * following call continues there. At end of input it returns null. With ignoreDelims set, < and
   * > tokens are skipped so a tag's value can be read, as in <size>14 yielding "14".
   */
  private String getNextToken(boolean ignoreDelims) throws IOException {
    if (st == null) doReadLine();

    if (st == null) return null;

    if (st.hasMoreTokens()) {
      String tok = st.nextToken();
      if (ignoreDelims) {
        while ((tok.equals("<") || tok.equals(">")))
          tok = st.nextToken();
      }

      return tok;
    }

    doReadLine();
    return "\n"; // end of line reached
  }

  /**
   * Text tokens go to fullText, a < is followed by a tag name, and a lone > closing a tag is
   * skipped. The loop ends at </jeditorpane> or at end of input.
   */
  private void parse() throws IOException, elvimex.ParseException {
    while (true) {
      if (parseDone) break;

      String token = getNextToken(false);
      if (token == null) {
        parseDone = true;
        continue;
      }

      if (token.startsWith(">")) continue;

      if (token.startsWith("<")) {
        token = getNextToken(false); //  get attribute
        // The lt and gt escapes written by encodeText become literal characters instead of tags.
        if (token.equals("lt"))
          fullText += "<";
        else if (token.equals("gt"))
          fullText += ">";
        else
          analyzeAttribute(token);
      }
      else {
        if (curImageStr != null)
          curImageStr = curImageStr + token;
        else
          fullText += token;
      }
    } // while

    // close any attributes still open at end of input
    analyzeAttribute("/bold");
    analyzeAttribute("/italic");
    analyzeAttribute("/underline");
    analyzeAttribute("/family");
    analyzeAttribute("/size");
    analyzeAttribute("/align");
  }

  /**
   * One style run or icon found by the parser. which is one of the constants, and onIdx and offIdx
   * are offsets into fullText. size, family or icon carries the value for SIZE, FAMILY or ICON.
   */
  class Attribute {
    public static final int BOLD = 1;
    public static final int ITALIC = 2;
    public static final int UNDERLINE = 3;
    public static final int ICON = 4;
    public static final int SIZE = 5;
    public static final int FAMILY = 6;

    int which;
    int onIdx;
    int offIdx;

    int size;
    String family;
    ImageIcon icon;

    public Attribute(int which, int onIdx, int offIdx, ImageIcon icon,
                     int size, String family) {
      this.which = which;
      this.onIdx = onIdx;
      this.offIdx = offIdx;
      this.icon = icon;
      this.size = size;
      this.family = family;
    }
  }

  /**
   * Sounds the system beep and returns -1, so callers can report failure in one statement.
   */
  private int beep() {
    Toolkit.getDefaultToolkit().beep();
    return -1;
  }


  /**
   * One brace found by balance. level is the nesting depth outside it, start and end are the
   * offsets of its { and }, and -1 marks a side with no partner.
   */
  class BracePair {
    int level;
    int start;
    int end;

    public BracePair(int level, int start, int end) {
      this.level = level; this.start = start; this.end = end;
    }
  }

  public void increaseTextSize() {
    System.out.println("increase");
  }
  public void decreaseTextSize() {
    System.out.println("decrease");
  }


  /**
   * Checks that curly braces in the pane text pair up and returns 0 when they do. Otherwise it
   * shows an error, selects text around the problem found, beeps and returns -1.
   */
  public int balance() {

    int iniStart = this.getSelectionStart();
    int iniEnd = this.getSelectionEnd();
    String text = this.getText();

    int level = 0;
    Vector<BracePair> braceList = new Vector<BracePair>();

    // For "{a{b}", the { at 0 opens level 0 and the { at 2 opens level 1. The } at 4 drops to
    // level 1 and closes the pair at 2, leaving the pair at 0 with end -1.
    for (int i = 0; i < text.length(); i++) {
      char ch = text.charAt(i);
      if (ch == '{') {
        braceList.addElement(new BracePair(level,i,-1));
        level++;
      }
      else if (ch == '}'){
        // A } first lowers the level, then closes the newest pair opened at that level. When no
        // pair is found, as with a } before any {, a pair with start -1 is added at a negative
        // level.
        level--;

        BracePair foundbp = null;
        // find the most recent bracePair at the current level
        // loop backward until a bracePair with level is found
        for (int k = braceList.size()-1; k >= 0; k--) {
          BracePair bp = braceList.elementAt(k);
          if (bp.level == level) {
            foundbp = bp;
            break;
          }
        }

        // did we find anything?
        if (foundbp != null)
          foundbp.end = i;
        else
          braceList.addElement(new BracePair(level, -1, i));
      }
    }

    // do the list check from end to start
    for (int k = braceList.size()-1; k >= 0; k--) {
      // Pairs are scanned from the last one back, so the problem reported is the latest one in the
      // list; any pair lacking either end, or lying at a negative level, fails.
      BracePair bp = braceList.elementAt(k);
      if (!(bp.start >= 0 && bp.end >= 0 && bp.level >= 0)) {
        JOptionPane.showMessageDialog(null,"Error - braces do not balance!","error",
                                      JOptionPane.ERROR_MESSAGE);


        // An unmatched } selects from the start of the text to it, and an unclosed { selects from
        // it to the end; in "{a{b}" the selection is 0..5.
        if (bp.start < 0 && bp.end < text.length())
          this.select(0, bp.end);
        else if (bp.start >= 0 && bp.end < 0)
          this.select(bp.start, text.length());

        return beep();
      }
    }

    return 0;
  }

  /**
   * Resets all parser state, parses the whole stream into fullText and attributes, replaces the
   * pane text, then applies the runs. setText must come first because the runs refer to offsets in
   * that text.
   */
  public void loadMe(LineNumberReader br) throws IOException, elvimex.ParseException {
    // -1 means no open run; curSize 0 and curFamily null let the first size and family tags start
    // a run without closing an empty one.
    startBold = startItalic = startUnderline = startIcon = startFamily = startAlign = startSize = -1;
    curAlign = 0;
    curFamily = null;
    curItalic = curBold = curUnderline = false;
    curSize = 0;
    fullText = new String();
    attributes = new Vector<Attribute>();

    this.br = br;
    parse();

    setText(fullText);
    updateAttributes();
  }

  /**
   * Writes the pane as one <jeditorpane> block that loadMe can read back.
   */
  public void saveMe(BufferedWriter bw) throws Exception {
    bw.write("<jeditorpane>\n");

    javax.swing.text.Document doc = this.getDocument();
    Element root = doc.getDefaultRootElement();

    // initialize current state values
    curSize = 0;
    // Size 0 and an empty family differ from any real style, so the first leaf writes both. Bold,
    // italic and underline off and left alignment need no tag for the first leaf.
    curFamily = "";
    curBold = false;
    curItalic = false;
    curUnderline = false;
    curAlign = StyleConstants.ALIGN_LEFT;
    saveElement(doc, root, bw);

    bw.write("</jeditorpane>\n");
  }

  private void jbInit() throws Exception {
  }

  /**
   * Lays the document out along the Y axis at the page's imageable size, so each child view can be
   * placed whole on a page.
   */
  class PrintView extends BoxView {
    public PrintView(Element elem, View root, int w, int h) {
      super(elem, View.Y_AXIS);
      setParent(root);
      setSize(w, h); // width and height of imageable area
      layout(w, h);
    }

    /**
     * Paints children starting from the first one not placed on an earlier page, stacking them
     * down until the next would pass the page height; a child is never split across pages.
     */
    public boolean paintPage(Graphics2D g2, int pageIndex) {
      int viewIndex = getTopOfViewIndex(pageIndex);
      if (viewIndex == -1)
        return false;

      int maxY = getHeight();
      Rectangle rc = new Rectangle();
      int Ytotal = 0;
      // With a page height of 100 and children 40 high, page 0 paints children 0 and 1 (80), since
      // a third would reach 120; page 1 then starts at child 2.
      for (int k = viewIndex; k < getViewCount(); k++) {
        rc.x = 0;
        rc.y = Ytotal;
        rc.width = (int) getSpan(X_AXIS, k);
        rc.height = (int) getSpan(Y_AXIS, k);
        if (Ytotal + getSpan(Y_AXIS, k) > maxY)
          break;
        paintChild(g2, rc, k);
        Ytotal += getSpan(Y_AXIS, k);
      }
      return true;
    }

    /**
     * Returns the first child not painted on the earlier pages, found by repeating paintPage's
     * fill for each of them. A result of -1 means no child remains, which ends printing.
     */
    private int getTopOfViewIndex(int pageNumber) {
      int k = 0;
      for (int page = 0; page < pageNumber && k < getViewCount(); page++) {
        // Each earlier page takes its first child unconditionally, then as many more as fit within
        // the page height.
        int Ytotal = (int) getSpan(Y_AXIS, k++);
        while (k < getViewCount() && Ytotal + getSpan(Y_AXIS, k) <= getHeight())
          Ytotal += getSpan(Y_AXIS, k++);
      }
      return k < getViewCount() ? k : -1;
    }
  }
}
