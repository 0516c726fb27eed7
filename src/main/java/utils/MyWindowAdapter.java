package utils;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * Hides a window when it is closed, so that it can be shown again.
 */
public class MyWindowAdapter extends WindowAdapter {
  public void windowClosing(WindowEvent we) {
    we.getWindow().setVisible(false);
  }
}
