/*
 * Sends interpreter output into the console panel's text pane, appending each write at the end of
 * its document.
 */
package embed;

import javax.swing.text.Document;
import javax.swing.text.StyledDocument;

import org.python.core.StdoutWrapper;

class OutputBuffer extends StdoutWrapper {
    // Appends interpreter output to the console's text pane
    JythonConsole _console;
    String _stylename;
    public OutputBuffer(JythonConsole console, String stylename) {
      _console = console;
      _stylename = stylename;
    }
    public void flush() {
    }

    public void write(String text) {
      try {
        Document d = _console.jythonPanel.getTextPane().
        getDocument();
        // A plain Document gets null attributes; a StyledDocument gets the named style.
        d.insertString(d.getLength(), text,
        d instanceof StyledDocument ? ((StyledDocument) d).getStyle(_stylename) : null);
      }
      catch (Exception ex) {
        System.out.println(ex.toString());
      }
    }
  }
