package utils;

import javax.swing.SwingUtilities;

/**
 * Runs construct on its own thread, then finished on the event thread.
 */
public abstract class SwingWorker {
  private Thread thread;

  public abstract Object construct();

  /**
   * Called on the event thread once construct has returned.
   */
  public void finished() {
  }

  public void start() {
    thread = new Thread(new Runnable() {
      public void run() {
        construct();
        SwingUtilities.invokeLater(new Runnable() {
          public void run() {
            finished();
          }
        });
      }
    });
    thread.start();
  }

  public void interrupt() {
    if (thread != null)
      thread.interrupt();
  }
}
