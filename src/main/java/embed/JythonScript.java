package embed;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.LineNumberReader;

/**
 * A named Jython script kept in a document. In the model file it is the line "<JythonScript>
 * name", the text, and the line "</JythonScript>".
 */
public class JythonScript {
  public static final String tag = "<JythonScript>";
  private static final String endTag = "</JythonScript>";
  private String name;
  private String text;

  public JythonScript(String name, String text) {
    this.name = name;
    this.text = text;
  }

  public String getName() {
    return name;
  }

  public String getText() {
    return text;
  }

  public void saveMe(BufferedWriter bw) throws IOException {
    bw.write(tag + " " + name + "\n" + text + "\n" + endTag + "\n");
  }

  /** Reads the script whose tag line was just read. */
  public static JythonScript loadMe(String tagLine, LineNumberReader br) throws IOException {
    StringBuffer text = null;
    String line;
    while ((line = br.readLine()) != null && !line.equals(endTag))
      text = text == null ? new StringBuffer(line) : text.append("\n").append(line);
    return new JythonScript(tagLine.substring(tag.length()).trim(), text == null ? "" : text.toString());
  }
}
