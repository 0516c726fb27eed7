/*
 * Runs one Jython job for a JythonPanel: either a JythonScript's text, passed to the panel's
 * console, or a script file executed by the console's interpreter. Whatever the outcome, the job
 * then removes itself from the panel's threadListModel.
 */
package embed;

import java.io.File;
import java.io.FileInputStream;

import org.python.util.PythonInterpreter;

public class Executor implements Runnable {
    JythonPanel jp;
    JythonScript js;
    String path;
    public Thread exth;
    CommonConsole console;

    public Executor() {
        try {
            jbInit();
        }
        catch(Exception ex) {
            ex.printStackTrace();
        }
    }
    public Executor(JythonPanel jp,JythonScript js,String path) {
        this.jp = jp;
        this.js = js;
        this.path = path;
    }
    public void run() {
          console = jp.getJythonConsole();
          try {
            // A script object takes precedence over a path; if both are null nothing runs, but the
            // job is still removed from the list.
            if (js!=null) {
              // code snippet to execute
                console.exec(js.getText());
            }
            else if (path!=null) {
                File file = new File(path);
                FileInputStream fis = new FileInputStream(file);
                PythonInterpreter pythonInterpreter = jp.jythonConsole.getPythonInterpreter();
                try {
                    // The path is passed as the file name so that Python tracebacks name the
                    // script file.
                    pythonInterpreter.execfile(fis,path);
                }
                finally {
                    fis.close();
                }
            }
          }
          catch (Exception ex) {
            ex.printStackTrace();
          }
          finally {
            // Done in finally so that a failed or throwing job still leaves the thread list.
            jp.threadListModel.removeElement(this);
          }
    }

  private void jbInit() throws Exception {
  }
}
