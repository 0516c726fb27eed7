/*
 * Hosts an embedded Jython interactive console for one document, or the system console when the
 * document is null. The constructor only stores its arguments and queues a loading window on the
 * Swing event thread. run() does the heavy setup: a private interpreter, sys.path entries, the
 * Python console module's main, the panel binding, startup.py, then an optional script file and a
 * named embedded script. exec() and the file helpers use pythonInterpreter and jythonPanel, which
 * exist only after run() has reached them, so run() must come first.
 */
package embed;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.StringReader;

import javax.swing.JFrame;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import elvimex.DocPanel;
import elvimex.Document;
import elvimex.ElviMex;
import elvimex.cn;

import org.python.core.PyObject;
import org.python.core.PySystemState;
import org.python.util.PythonInterpreter;

public class JythonConsole extends CommonConsole implements Runnable
{
    JythonEditor editor;

    JythonPanel jythonPanel;
    public static Document doc;
    public PythonInterpreter pythonInterpreter;

    private String initialScriptFileName;

    private String embeddedScript;

    private boolean isSystem;

    private Document document;

    private ElviMex app = ElviMex.app;


    public JythonConsole(Document doc,String embeddedScript,String initialScriptFileName)
    {
        try {
            // The static document field holds the most recently constructed console's document;
            // this console keeps its own in an instance field for findJythonPanel.
            JythonConsole.doc = doc;
            this.document = doc;

            // A null document marks the system console; showLoadingMessage and findJythonPanel
            // also branch on document being null.
            isSystem = doc == null;
    	this.initialScriptFileName = initialScriptFileName;
            this.embeddedScript = embeddedScript;

            SwingUtilities.invokeLater(new Runnable() {
               public void run() {
                   try {
                    showLoadingMessage();
                   }
                   catch (Exception ex) {
                       app.debug.report(ex);
                   }
               }
            });
        }
        catch (Exception ex) {
            app.debug.report(ex);
        }
    }

    @Override
    public PythonInterpreter getPythonInterpreter(){
        return pythonInterpreter;
    }

    public void capturePythonOutput(){
        // Interpreter stdout and stderr go to OutputBuffers tagged "output" and "error", so this
        // must follow interpreter creation.
        pythonInterpreter.setOut(new OutputBuffer(this,"output"));
        pythonInterpreter.setErr(new OutputBuffer(this,"error"));
    }

    /**
     * Returns true or throws; it never returns false, which is why callers ignore the result.
     */
    private boolean checkDir(String dir) throws FileNotFoundException {
          File myDir = new File(dir);
          if (myDir.exists())
              return true;
          throw new FileNotFoundException ("No directory: " + dir);
    }

    public void run(){
    try {
        PySystemState.initialize();
        // A system state of its own keeps this console's output out of the other consoles.
        pythonInterpreter = new PythonInterpreter(null, new PySystemState());
        capturePythonOutput();
        pythonInterpreter.exec("import sys");
        String execstr;
        // A missing directory throws FileNotFoundException, which skips all remaining setup,
        // including binding the panel. The Lib directory is appended without this check.
        String dir = cn.resourceDirStr + "EmbeddedJython/";
        checkDir(dir);
        // The r'' raw string keeps backslashes in Windows paths from being read as Python escapes.
        execstr = "sys.path.append(r'"+dir+"')" ;
        pythonInterpreter.exec(execstr);
        dir = cn.resourceDirStr + "jython2.2.1/";
        checkDir(dir);
        execstr = "sys.path.append(r'"+dir+"')" ;
        pythonInterpreter.exec(execstr);

        dir = cn.resourceDirStr + "jython2.2.1/Lib";
        execstr = "sys.path.append(r'"+dir+"')" ;
        pythonInterpreter.exec(execstr);

        // allow user ElviMex jython dir to be on path for executing
        String userMadonnaDir = ElviMex.app.getUserMadonnaDir();
        String userJythonDir = userMadonnaDir + "/" + "jython";
        execstr = "sys.path.append(r'"+userJythonDir+"')" ;
        pythonInterpreter.exec(execstr);

        // console must be importable from one of the directories appended above.
        pythonInterpreter.exec("from console import main");
        PyObject main = pythonInterpreter.get("main");
        // make this JythonConsole object visible to all python scripts
        pythonInterpreter.set("embed_example",this);
        // This console's own document, which the shared static field may no longer hold
        pythonInterpreter.set("doc", document);
        // main receives the locals mapping, so embed_example and doc must be set before this call
        // for the Python side to see them.
        main.__call__(pythonInterpreter.getLocals());

        // A panel of the wrong type fails the cast, and a null panel fails on the next line; both
        // land in the generic catch below.
        jythonPanel = findJythonPanel();
        jythonPanel.setJythonConsole(this);
        loadStartupFile();
        jythonPanel.getTextPane().requestFocus();
        hideLoadingMessage();
        if (initialScriptFileName != null) {
            File file = new File(initialScriptFileName);
            if (file != null) {
                // A missing initial script throws here and is reported by the
                // FileNotFoundException catch; the embedded script step is then skipped.
                FileInputStream fis = new FileInputStream(file);
                try {
                    pythonInterpreter.execfile(fis,initialScriptFileName);
                }
                finally {
                    fis.close();
                }
            }
        }
        if (embeddedScript != null) {
            // The embedded script is looked up by name in the panel's editor; if it is not found,
            // nothing is executed and nothing is reported.
            JythonScript js =
                jythonPanel.editor.findScript(embeddedScript);
            if (js != null) {
                pythonInterpreter.exec(js.getText());
            }
        }
      }
      catch (FileNotFoundException fnf) {
        app.debug.report(fnf);
      }
      catch (Exception ex) {
        app.debug.report(ex);
      }
    }

    JFrame mb;

    private void showLoadingMessage() throws Exception {
        if (document != null) {
            Dimension dim =
                 Toolkit.getDefaultToolkit().getScreenSize();
            mb = new JFrame();
            mb.setLayout(new BorderLayout());
            mb.setSize(new Dimension(400,200));

            JTextArea ta = new JTextArea();
            mb.getContentPane().add(ta,BorderLayout.CENTER);
            ta.setText("Loading Jython Console...");
            // Centres the 400x200 window by offsetting it half its size from the screen centre; on
            // a 1920x1080 screen it sits at (760, 440).
            mb.setLocation(dim.width/2-200,dim.height/2-100);
            mb.setVisible(true);
        }
    }
    private void hideLoadingMessage() {
        // mb is null for the system console, which never shows the window.
        if (mb != null) {
            mb.setVisible(false);
            mb.dispose();
        }
    }


    private void loadStartupFile(){
        File file = new File(cn.resourceDirStr + "startup.py");
        try {
            FileInputStream fis = new FileInputStream(file);
            try {
                // startup.py runs under the name "startup"; a missing file is only reported, so
                // run() continues afterwards.
                pythonInterpreter.execfile(fis,"startup");
            }
            finally {
                fis.close();
            }
        }
        catch (FileNotFoundException fnf) {
            String message = "File not found: " + file.getAbsolutePath();
            app.debug.report(fnf,message);
        }
        catch (IOException io) {
            app.debug.report(io,"IOException");
        }

    }

    /**
     * Finds the JythonPanel of the document, or the system JythonPanel
     * when there is no document.
     * @return JythonPanel
     * @throws Exception
     */
    private JythonPanel findJythonPanel()
            throws Exception {
        DocPanel dp = null;
        // The false argument is passed through to getDocPanel unchanged.
        if (document != null)
            dp = document.getDocPanel(JythonPanel.id,false);
        else
            dp = ElviMex.app.findSystemJythonPanel();

        return (JythonPanel)dp;
    }

    @Override
    public JythonPanel getJythonPanel() {
        return jythonPanel;
    }

    /**
     * exec
     *
     * @param code String
     */
    @Override
    public void exec(String code)  {
        // The text document is fetched before executing so that an error message can be appended
        // to the end of the console text.
        javax.swing.text.Document textDoc = jythonPanel.getTextPane().getDocument();
        try {
            pythonInterpreter.exec(code);
            // After each command, the Python-side console resets its input buffer and prints a new
            // prompt. These names are resolved in the interpreter's namespace set up by run().
            pythonInterpreter.exec("console.resetbuffer()");
            pythonInterpreter.exec("console.printPrompt()");
        }
        catch(Exception ex) {
            try {
                // The exception text is appended without a newline. Failures while reporting,
                // including a failed prompt reset, are silently dropped.
                textDoc.insertString(textDoc.getLength(), ex.toString(), null);
                pythonInterpreter.exec("console.resetbuffer()");
                pythonInterpreter.exec("console.printPrompt()");
            }
            catch(Exception ex1) {
            }
        }
    }

    @Override
    public boolean executeCommandSet(String cmds) {
      boolean result = true;
      try {
          String line;
          StringReader sr = new StringReader(cmds);
          BufferedReader br = new BufferedReader(sr);
          // Each line is executed as a separate exec call. Because executeCommand always returns
          // true, result stays true.
          while ((line = br.readLine()) != null) {
            if (!executeCommand(line))
                result = false;
          }
      }
      catch (IOException ex) {
          ex.printStackTrace();
      }
      return result;
    }

    public boolean executeCommand(String cmd) {
        exec(cmd);
        return true;
    }

    /**
     * Load file into string
     *
     * @param scriptFile File
     * @return String
     */
    @Override
    public String loadFile(File scriptFile) {
        // Load a Jython Script from the passed in file
        if (scriptFile == null)
            return null;

        // Lines are rejoined with "\r\n" whatever the file's own line endings. After a read or
        // open failure, the text gathered so far is returned (an empty string if the file was not
        // found). Null is returned only for a null file.
        StringBuffer data = new StringBuffer();
        System.out.println("Loading JPython script [ " + scriptFile.getName() + " ]");
        try {
            FileReader fr = new FileReader(scriptFile);
            BufferedReader br = new BufferedReader(fr);
            String line;
            try {
                while ((line = br.readLine()) != null) {
                    data.append(line + "\r\n");
                }
            }
            finally {
                br.close();
            }
        }
        catch (FileNotFoundException fnf) {
            String message = "Cannot find specified file: " + scriptFile.getName() + ". Please check the spelling";
            app.debug.report(fnf,message);
        }
        catch (IOException ioe) {
            app.debug.report(ioe);
        }
        return data.toString();
    }
}
