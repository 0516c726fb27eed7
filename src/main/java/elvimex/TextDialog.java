/*
 * Shows a string in a read-only, monospaced, scrolling text area with an OK button below it that
 * closes the dialog. The URL constructor reads the whole resource into a string first and then
 * builds the same window.
 */
package elvimex;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * Read-only text in its own window, with an OK button: the About dialog's credits (Java
 * properties, the text of an information file).
 */
public class TextDialog extends JDialog implements ActionListener {
  JTextArea ta = new JTextArea();

  public TextDialog(String text, String title) {
    super(ElviMex.app, title);
    ta.setText(text);
    // Puts the caret at the start so the scroll pane opens on the first line of the text.
    ta.setCaretPosition(0);
    ta.setEditable(false);
    ta.setFont(new Font(Font.MONOSPACED, Font.PLAIN, 12));
    getContentPane().add(new JScrollPane(ta), BorderLayout.CENTER);
    JPanel buttons = new JPanel();
    JButton ok = new JButton(cn.okStr);
    ok.addActionListener(this);
    buttons.add(ok);
    getContentPane().add(buttons, BorderLayout.SOUTH);
    setSize(600, 400);
  }

  public TextDialog(URL url, String title) throws IOException {
    this(readText(url), title);
  }

  private static String readText(URL url) throws IOException {
    // The stream is closed even if reading fails, and the bytes are decoded with the platform's
    // default charset.
    try (InputStream in = url.openStream()) {
      return new String(in.readAllBytes());
    }
  }

  /**
   * Only the OK button has this listener, so any action event closes the dialog.
   */
  public void actionPerformed(ActionEvent ae) {
    dispose();
  }
}
