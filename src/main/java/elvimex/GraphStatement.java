package elvimex;

import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * One line of the equations read as a graph statement, "name = graph(formula) (x,y)(x,y)...", the
 * form that the graph input dialog writes and the engine compiles. A line of any other form is
 * no graph statement: isGraphStatement is false and the fields stay null.
 */
public class GraphStatement {
  public String varName;
  public String formula;
  /** data[i] = {x, y} of point i, in the order written. */
  public double[][] data;

  private static final Pattern head = Pattern.compile("\\s*([A-Za-z_]\\w*)\\s*=\\s*graph\\s*\\(", Pattern.CASE_INSENSITIVE);
  private static final Pattern point = Pattern.compile("\\G\\s*\\(\\s*([^,()\\s]+)\\s*,\\s*([^,()\\s]+)\\s*\\)");

  public GraphStatement(String text) {
    Matcher m = head.matcher(text);
    if (!m.lookingAt())
      return;
    // the formula runs to the parenthesis that closes "graph(", so it may hold parentheses itself
    int depth = 1, i = m.end();
    for (; i < text.length() && depth > 0; i++)
      depth += text.charAt(i) == '(' ? 1 : text.charAt(i) == ')' ? -1 : 0;
    if (depth > 0)
      return;
    Vector<double[]> points = new Vector<double[]>();
    Matcher p = point.matcher(text);
    p.region(i, text.length());
    int end = i;
    try {
      while (p.find()) {
        points.add(new double[] {Double.parseDouble(p.group(1)), Double.parseDouble(p.group(2))});
        end = p.end();
      }
    } catch (NumberFormatException ex) {
      return;
    }
    if (points.isEmpty() || text.substring(end).trim().length() > 0)
      return;
    varName = m.group(1);
    formula = text.substring(m.end(), i - 1).trim();
    data = points.toArray(new double[0][]);
  }

  public boolean isGraphStatement() {
    return data != null;
  }
}
