/*
 * Internal frame that captures System.out and System.err into a text area. The constructor saves
 * the original streams and creates two history buffers. setError and setOutput then install
 * autoflushing PrintStreams over ObservableStreams that report to streamChanged. streamChanged
 * appends the pending text of both streams to the text area, copies it into the history buffers
 * and empties the streams. resetError and resetOutput restore the saved streams, and
 * getErrorContent and getOutputContent return copies of the history.
 */
package elvimex;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;

import javax.swing.JButton;
import javax.swing.JInternalFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * Internal frame that shows what is written to standard output and
 * standard error, based on the Swing JTextArea widget
 *
 */
public class JavaConsole 
    extends JInternalFrame
    implements StreamObserver {

  JTextArea aTextArea;
  ObservableStream errorDevice;
  ObservableStream outputDevice;
  /**
   * History of everything that has passed through the error stream, kept after the text area is
   * cleared.
   */
  ByteArrayOutputStream _errorDevice;
  ByteArrayOutputStream _outputDevice;
  PrintStream errorStream;
  PrintStream outputStream;
  PrintStream _errorStream;
  PrintStream _outputStream;
  JButton clearButton;
  JButton closeButton;
  private ElviMex app = ElviMex.app;

  public JavaConsole() {
    super("Java Console", true /*resizable*/, true /*closable*/, true /*maximizable*/, true /*iconifiable*/);
    putClientProperty("JInternalFrame.frameType", "normal");
    setPreferredSize(new Dimension(600, 400));
    // Sizes the frame to the desktop width and 95% of its height when a desktop exists.
    if(ElviMex.app.desktop != null) {
      Rectangle bounds = ElviMex.app.desktop.getBounds();
      setBounds(bounds.x, bounds.y, bounds.width, (int) (bounds.height*0.95));
    }
    setDoubleBuffered(true);
    // Hiding rather than disposing keeps the frame and its captured text for reuse.
    setDefaultCloseOperation(JInternalFrame.HIDE_ON_CLOSE);
    aTextArea = new JTextArea();
    aTextArea.setEditable(false);

    clearButton = new JButton("Clear");
    closeButton = new JButton("Close");

    clearButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        // Clears only the display; the history buffers keep their content.
        aTextArea.setText("");
      }
    });

    closeButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        try {
          // Gives another frame the focus before this one is hidden.
          ElviMex.app.selectNewActiveFrame(JavaConsole.this.app.javaConsole);
          setVisible(false);
        }
        catch(Exception ex) {
          JavaConsole.this.app.debug.report(ex);
        }
      }
    });

    JPanel buttonPanel = new JPanel();
    buttonPanel.setLayout(new FlowLayout(FlowLayout.RIGHT));
    buttonPanel.add(clearButton);
    buttonPanel.add(closeButton);
    setLayout(new BorderLayout());
    JScrollPane sp = new JScrollPane(aTextArea);
    getContentPane().add(sp, BorderLayout.CENTER);
    add(BorderLayout.SOUTH, buttonPanel);
    // Original streams must be saved before setError and setOutput replace them, or the reset
    // methods could not restore them.
    _errorStream = System.err;
    _outputStream = System.out;
    _outputDevice = new ByteArrayOutputStream();
    _errorDevice = new ByteArrayOutputStream();
    pack();
    // redirect standard error and standard output to this console
    setError();
    setOutput();
    setEnabled(true);
    setVisible(true);
  }

  @Override
  public void setVisible(boolean on) {
    super.setVisible(on);
  }

  /** Moves the pending output and error text into the saved buffers
   * and clears the text area.
   */

  public void clear() throws IOException {

    // Moves pending text into history before resetting, so nothing written since the last
    // streamChanged is lost.
    outputDevice.writeTo(_outputDevice);
    outputDevice.reset();
    errorDevice.writeTo(_errorDevice);
    errorDevice.reset();
    aTextArea.setText("");
  }

  /** Sets the standard error output to the Console instead of the
   * command prompt.
   */

  public final void setError() {
    errorDevice = new ObservableStream();
    errorDevice.addStreamObserver(this);
    // Autoflush makes each println, newline or byte-array write flush at once, so captured text
    // reaches the observer without an explicit flush.
    errorStream = new PrintStream(errorDevice, true);
    System.setErr(errorStream);
  }

  /** Resets the standard error output to
   the command prompt.
   */

  public final void resetError() {
    System.setErr(_errorStream);
  }

  /** Sets the standard output to the Console instead of the
   * command prompt.
   */

  public final void setOutput() {
    outputDevice = new ObservableStream();
    outputDevice.addStreamObserver(this);
    outputStream = new PrintStream(outputDevice, true);
    System.setOut(outputStream);
  }

  /** Resets the standard output to
   the command prompt.
   */
  public final void resetOutput() {
    System.setOut(_outputStream);
  }

  @Override
  public Dimension getMinimumSize() {
    return new Dimension(500, 200);
  }

  @Override
  public Dimension getPreferredSize() {
    return new Dimension(600, 400);
  }

  /**
   * Called by both observed streams and drains both of them each time, whichever one changed.
   */
  public void streamChanged() {
    try {
      String str = outputDevice.toString();
        aTextArea.append(str);
        outputDevice.writeTo(_outputDevice);
        outputDevice.reset();
      // checkError flushes the error PrintStream, so pending bytes reach errorDevice before it is
      // read.
      errorStream.checkError();

        aTextArea.append(errorDevice.toString());
        errorDevice.writeTo(_errorDevice);
        errorDevice.reset();
    }
    catch(IOException ex) {
      app.debug.report(ex);
    }
  }

  public ByteArrayOutputStream getErrorContent() throws IOException {
    // Returns a copy, so callers cannot change the stored history.
    ByteArrayOutputStream newStream = new ByteArrayOutputStream();
    _errorDevice.writeTo(newStream);
    return newStream;
  }

  public ByteArrayOutputStream getOutputContent() throws IOException {
    ByteArrayOutputStream newStream = new ByteArrayOutputStream();
    _outputDevice.writeTo(newStream);
    return newStream;
  }
}
