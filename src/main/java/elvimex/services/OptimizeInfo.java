/*
 * Holds the optimize settings (tolerance, minimize expression and selected GuessParams) and stores
 * them as a line-based block. saveMe writes an opening tag, the tolerance line, the expression
 * line, each GuessParam through its own saveMe, then a closing tag. loadMe expects the reader to
 * sit just past the opening tag and reads the same order back.
 */
package elvimex.services;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.LineNumberReader;
import java.util.Iterator;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;
import java.util.Vector;

public class OptimizeInfo {
  Vector<GuessParam> paramSelected = new  Vector<GuessParam>();
  String minimizeExpression = "";
  double tolerance;

  public OptimizeInfo() {
  }

  public void saveMe(BufferedWriter writer) throws IOException {
    writer.write("<optimizeInfo>\n");
    writer.write( tolerance + "\n");
    writer.write(minimizeExpression + "\n");
    if (!paramSelected.isEmpty()) {
      Iterator it = paramSelected.iterator();
      while (it.hasNext()) {
        ( (GuessParam) it.next()).saveMe(writer);
      }
    }
    writer.write("</optimizeInfo>\n");
  }

  public void loadMe(LineNumberReader reader) throws
      IOException, NoSuchElementException {
    String line = reader.readLine();
    StringTokenizer st = new StringTokenizer(line);
    tolerance = Double.parseDouble(st.nextToken());
    minimizeExpression=reader.readLine();
    // Lines whose first token is neither tag are skipped; the loop ends only at the closing tag.
    while (true) {
      line = reader.readLine();
      st = new StringTokenizer(line);
      String tok = st.nextToken();
      if("<guessparam>".equals(tok)) {
        GuessParam gp=GuessParam.loadGuessParam(reader);
        if(gp!=null) paramSelected.addElement(gp);
      } else if ("</optimizeInfo>".equals(tok)) {
        break;
      }
    }

  }

}
