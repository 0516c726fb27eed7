package elvimex;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;

/**
 * A small window that shows what a long job is doing: a status line, a progress bar and a label
 * under it. quit closes it.
 */
public class ProgressPanel extends JFrame {
  protected JProgressBar progressBar = new JProgressBar(0, 1000);
  protected JLabel progresslabel = new JLabel(" ");
  private JLabel status = new JLabel(" ");

  public ProgressPanel() {
    JPanel p = new JPanel(new BorderLayout(5, 5));
    p.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
    p.add(status, BorderLayout.NORTH);
    p.add(progressBar, BorderLayout.CENTER);
    p.add(progresslabel, BorderLayout.SOUTH);
    getContentPane().add(p);
    setLocationRelativeTo(ElviMex.app);
  }

  public void updateStatus(String s) {
    status.setText(s);
  }

  public void quit() {
    setVisible(false);
    dispose();
  }
}
