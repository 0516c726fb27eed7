/*
 * Runs a Jython interpreter server on the loopback interface. A listener thread binds the port,
 * taken from preferences or from the constructor argument, and starts one thread per accepted
 * client. Each client gets its own InteractiveConsole that reads input lines from the socket and
 * writes its output and errors back to it. A client thus drives a remote read-eval-print loop
 * until it disconnects.
 */
package embed;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.ServerSocket;
import java.net.Socket;

import javax.swing.JOptionPane;

import elvimex.ElviMex;
import elvimex.prefStrs;

import org.python.core.Py;
import org.python.core.PyModule;
import org.python.core.PyObject;
import org.python.core.PySystemState;
import org.python.core.StdoutWrapper;
import org.python.core.imp;
import org.python.util.InteractiveConsole;

public class JythonServer {
  public static final int DEFAULT_SERVER_PORT = 59108;
  private int serverPort = DEFAULT_SERVER_PORT;
  public boolean connected = false;
  private ServerListenerThread slt;
  private int version = 1;

  public JythonServer() {
    String serverPortStr = prefStrs.Jython + "." + prefStrs.JythonServerPort;
    // DEFAULT_SERVER_PORT is passed as the fallback for the preference lookup; the thread starts
    // at once, so construction does not wait for the bind.
    serverPort = ElviMex.app.prefs.getAsInt(serverPortStr, DEFAULT_SERVER_PORT);
    slt = new ServerListenerThread();
    slt.start();
  }
  public JythonServer(int serverPort) throws MalformedURLException {
    this.serverPort = serverPort;
    slt = new ServerListenerThread();
    slt.start();
  }

  class Connection extends InteractiveConsole implements Runnable
  {

    PrintWriter out;
    BufferedReader in;
    Socket clientSocket;
    class OutputBuffer extends StdoutWrapper{
      // Sends interpreter output to the client socket
      public void flush() {
        out.flush();
      }
      public void write(String text) {
        out.write(text);
      }
    }
    public Connection(Socket clientSocket) {
      this.clientSocket = clientSocket;
    }

    private static final int BACKSPACE = 8;
    /**
     * Applies backspaces: each BACKSPACE drops the last kept character, and one with nothing kept
     * is ignored. For example "ab\bc" becomes "ac" and "\bx" becomes "x"; k counts kept characters
     * and never exceeds the input length.
     */
    private String process(String indata) {
      int k = 0;
      char [] str = new char[indata.length()];
      for (int i = 0; i < indata.length(); i++) {
        char ch = indata.charAt(i);
        if (ch == BACKSPACE && k > 0) {
          k--;
        }
        else {
          str[k++] = ch;
        }
      }
      char[] ret = new char [k];
      for (int j = 0; j < k; j++) {
        ret[j] = str[j];
      }
      return new String(ret);
    }
    // Reads a line of input from the client socket
    public String raw_input(PyObject prompt) {
      String data = null;
      try {
        Py.print(prompt);
        data = in.readLine();
        if (data == null) {
          // the client has gone: this ends interact()
          throw Py.EOFError("");
        };
        if (data.endsWith("\n")) {
          return data.substring(0, data.length() - 1);
        }
      }
      catch (IOException io) {
        // A read failure also becomes EOFError and ends the session like a disconnect; valueOf
        // turns a null message into the text null.
        throw Py.EOFError(String.valueOf(io.getMessage()));
      }
      // need to process backspace character
      data = process(data);
      return data;
    }

    /**
     * Collects lines until they form a complete statement: runsource returns true while more input
     * is needed, as after 'for i in x:', and the buffer is kept. Once a statement runs or fails to
     * compile, the buffer is cleared.
     */
    public boolean push(String line) {
      if (buffer.length() > 0) {
        buffer.append("\n");
      }
      buffer.append(line);
      String str = buffer.toString();
      boolean more = runsource(str, filename);
      if (!more) {
         resetbuffer();
      }
      return more;
    }

    public void run() {
      try {
        // The streams must exist before interact starts, since OutputBuffer and raw_input use
        // them; autoflush covers println only, so OutputBuffer.flush is what pushes plain writes
        // out.
        out = new PrintWriter(clientSocket.getOutputStream(), true);
        in = new BufferedReader(new InputStreamReader(clientSocket.getInputStream()));
        setOut(new OutputBuffer());
        setErr(new OutputBuffer());
        PyModule mod = imp.addModule("__main__");
        // Names a client defines are stored in the __main__ module's dictionary.
        setLocals(mod.__dict__);
        String banner = "Jython " + PySystemState.version + " " + PySystemState.platform;
        //Run the interactive console
        this.interact(banner);

        out.close();
        in.close();
        clientSocket.close();
      }
      catch (IOException io) {
        System.out.println("IOException in ServerListenerThread: " + io.getMessage());
      }
      finally {
        try {
          // closing the socket also closes its streams
          clientSocket.close();
        }
        catch (IOException io) {}
      }
    }
   }


  class ServerListenerThread extends Thread
  {
    public ServerListenerThread() {}
    public void run() {
      System.out.println("started jython server version " + version);
      ServerSocket serverSocket = null;
      boolean done = false;
      try {
        // Binding to the loopback address accepts only connections from this machine; 50 is the
        // queue length for pending connections.
        serverSocket = new ServerSocket(serverPort, 50, InetAddress.getLoopbackAddress());
      }
      catch (IOException e) {
        String str = "JythonServer: Could not listen on port " + serverPort + ". Another version of JythonServer may be running.";
        System.out.println(str);
        JOptionPane.showMessageDialog(null, str);
        return;
      }
      try {
        while (! done) {
          Socket clientSocket = null;
          try {
            clientSocket = serverSocket.accept();
          }
          catch (IOException ex) {
            System.out.println("JythonServer: Accept failed: " + ex.getMessage());
            // An accept failure ends the loop only once the socket is closed; otherwise the loop
            // waits for the next client.
            done = serverSocket.isClosed();
            continue;
          }
          Connection connection = new Connection(clientSocket);
          // Each client runs on its own thread, so a long session does not hold up accept.
          Thread serverThread = new Thread(connection, "JythonServer");
          serverThread.start();
        }
      }
      catch (Exception io) {
        System.out.println("Exception: " + io.getMessage());
      }
    }
  }
}
