package utils;

import java.net.URL;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JWindow;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

/**
 * Shows an image from this package centred on the screen for the given number of milliseconds.
 */
public class Splash {
  public Splash(String imageName, final int millis) {
    final URL url = Splash.class.getResource(imageName);
    if (url == null)
      return;
    SwingUtilities.invokeLater(new Runnable() {
      public void run() {
        final JWindow w = new JWindow();
        w.getContentPane().add(new JLabel(new ImageIcon(url)));
        w.pack();
        w.setLocationRelativeTo(null);
        w.setVisible(true);
        Timer t = new Timer(millis, e -> w.dispose());
        t.setRepeats(false);
        t.start();
      }
    });
  }
}
