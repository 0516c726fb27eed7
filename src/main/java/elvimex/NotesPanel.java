/*
 * Keeps the notes in a printable editor pane and watches its text so that any edit marks the
 * owning document unsaved. The notes are saved and loaded inside the model file between this
 * panel's id tags, with DocPanel's own section first. Printing and preview go through the
 * application's printer job and page format, and saveAs exports the plain text.
 */
package elvimex;

import java.awt.BorderLayout;
import java.awt.FileDialog;
import java.awt.print.PrinterJob;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.LineNumberReader;

import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import utils.PrintPreview;
import utils.PrintableEditorPane;

/**
 * The notes of a document (Edit > Notes, Model > Notes): styled text with pictures, saved in the
 * model file and shown as a tab of the document window. Any edit marks the document unsaved.
 */
public class NotesPanel extends DocPanel implements DocumentListener {
  public static String id = "elvimex.NotesPanel";
  PrintableEditorPane editorPane = new PrintableEditorPane(this);

  public NotesPanel() {
    setName(cn.notesStr);
    setLayout(new BorderLayout());
    add(new JScrollPane(editorPane), BorderLayout.CENTER);
    editorPane.getDocument().addDocumentListener(this);
  }

  /**
   * doc is null until the panel belongs to a document, and edits made before then mark nothing.
   */
  public void insertUpdate(DocumentEvent e) {
    if (doc != null)
      doc.setDirty(true);
  }

  /**
   * Insertions, removals and style changes all mark the document in the same way.
   */
  public void removeUpdate(DocumentEvent e) {
    insertUpdate(e);
  }

  public void changedUpdate(DocumentEvent e) {
    insertUpdate(e);
  }

  public boolean canSave() {
    return true;
  }

  /**
   * The order written here is the order loadMe expects: opening tag, DocPanel section, editor
   * contents, closing tag.
   */
  public void saveMe(BufferedWriter bw) throws IOException, Exception {
    bw.write(getIdInBracketsNl());
    super.saveMe(bw);
    editorPane.saveMe(bw);
    bw.write(getNotIdInBracketsNl());
  }

  public void loadMe(LineNumberReader br) throws IOException, ParseException, Exception {
    // The listener is detached while loading, so filling the editor from the file does not mark
    // the document unsaved; it is attached again at the end.
    editorPane.getDocument().removeDocumentListener(this);
    // Reading stops at this panel's closing tag or at the end of the file, and lines that open
    // neither section are skipped.
    for (String line = br.readLine(); line != null && !line.startsWith(getNotIdInBrackets()); line = br.readLine()) {
      if (line.startsWith("<DocPanel>"))
        super.loadMe(br);
      else if (line.startsWith(getIdInBrackets("jeditorpane")))
        editorPane.loadMe(br);
    }
    editorPane.getDocument().addDocumentListener(this);
  }

  public boolean canPrint() {
    return true;
  }

  public void print() {
    // The print job runs later on the event thread, after the current event has been handled.
    SwingUtilities.invokeLater(() -> {
      PrinterJob job = app.getPrinterJob();
      job.setPrintable(editorPane, app.getPageFormat());
      try {
        // A cancelled print dialog prints nothing, and any printing error is reported instead of
        // thrown.
        if (job.printDialog())
          job.print();
      } catch (Exception ex) {
        app.debug.report(ex);
      }
    });
  }

  public void printPreview() {
    new PrintPreview(app, app.getPrinterJob(), app.getPageFormat(), editorPane, cn.printNotesStr + " - " + cn.printPreviewStr);
  }

  public boolean canExport() {
    return true;
  }

  /** Writes the notes' text to a .txt file that the user chooses. */
  public void saveAs() throws IOException {
    FileDialog dlg = new FileDialog(app, cn.saveNotesAsStr, FileDialog.SAVE);
    dlg.setFilenameFilter(new EqFilenameFilter());
    dlg.setDirectory(app.lastSaveDir);
    dlg.setVisible(true);
    if (dlg.getFile() == null)
      return;
    // ".txt" is added unless the name already ends with it, so "notes" becomes "notes.txt".
    File file = new File(dlg.getDirectory(), dlg.getFile().endsWith(".txt") ? dlg.getFile() : dlg.getFile() + ".txt");
    // The writer is closed even if writing fails, and the IOException goes to the caller.
    try (FileWriter fw = new FileWriter(file)) {
      fw.write(editorPane.getText());
    }
  }
}
