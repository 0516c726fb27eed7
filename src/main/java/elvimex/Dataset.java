/*
 * Holds a named 2D array of doubles that is either a matrix or a pair of rows, with x in row 0 and
 * y in row 1. It builds a display label, linearly interpolates y onto a new x grid, and writes and
 * reads a text block. The block holds a header line (name, both array lengths, a matrix flag)
 * followed by every value on a single line.
 */
package elvimex;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.LineNumberReader;
import java.util.StringTokenizer;

public class Dataset implements Saveable {
  private String name;
  public double[][] data;
  private boolean isMatrix;

  private ElviMex app = ElviMex.app;


  public Dataset(String name) {
    this.name = name;
    data = null;
    isMatrix = false;
  }

  public Dataset(String name, double[][] data, boolean isMatrix) {
    this.name = name;
    this.data = data;
    this.isMatrix = isMatrix;
  }

  public String getName() {
    return name;
  }

  public String getDescriptionName() {
    // A 3x4 matrix named m gives "m [3x4]". Any other dataset gives its name and the length of row
    // 0, and this throws if the array has no rows.
    if (isMatrix && data.length > 0)
      return name+" ["+data.length+"x"+data[0].length+"]";
    else
      return name+" ("+data[0].length+" "+cn.dataPointsStr+")";
  }

  public void setName(String name) {
    this.name = name;
  }

  public double[][] getData() {
    return data;
  }

  /**
   * Linearly interpolates the data at the given ascending x values;
   * points outside the data range become NaN.
   */
  public double[] getNormalizedData(double[] x){
    if (isMatrix) return null;
    double y[] = new double[x.length];
    // The cursor only moves forward, so the x values must be ascending; in exchange, each lookup
    // continues from where the previous one stopped.
    int iDatX = 1;
    for (int i=0; i<x.length; i++) {
      if (x[i] < data[0][0] || x[i] > data[0][data[0].length-1]) {
        y[i] = Double.NaN;
      } else {
        while (iDatX<data[0].length - 1 && x[i] > data[0][iDatX]) iDatX++;
        y[i] = data[1][iDatX - 1] +
              (data[1][iDatX] -data[1][iDatX - 1]) *
              (x[i] - data[0][iDatX - 1]) /
              (data[0][iDatX] - data[0][iDatX - 1]);
      }
    }
    return y;
  }

  public boolean isMatrix() {
    return isMatrix;
  }

  public void saveMe(BufferedWriter bw) throws IOException {
    bw.write("<dataset>\n");
    // The first dimension is written before the second; loadDataset reads them back in the same
    // order and allocates the array to the same shape.
    bw.write(name + " " + data.length + " " + data[0].length + " " + (isMatrix ? 1 : 0) + "\n");

    for (int i=0; i<data.length; i++) {
      // Values are written row by row, each followed by a space, all on one line.
      for (int j=0; j<data[i].length; j++) bw.write(""+data[i][j]+" ");
    }
    bw.write("\n");
    bw.write("</dataset>\n");
  }

  public static Dataset loadDataset(LineNumberReader br) throws IOException {
    try {
      String line = br.readLine();
      StringTokenizer st = new StringTokenizer(line);
      String name = st.nextToken();
      int cols = Integer.parseInt(st.nextToken());
      int rows = Integer.parseInt(st.nextToken());
      boolean isMatrix = (Integer.parseInt(st.nextToken()) > 0);
      double[][] localdata = new double[cols][rows];

      line = br.readLine();
      // A header with no value line after it yields null.
      if (line == null) return null;
      st = new StringTokenizer(line);
      for (int i=0; i<cols; i++) {
        for (int j=0; j<rows; j++) {
          localdata[i][j] = Double.parseDouble(st.nextToken());
        }
      }
      return new Dataset(name, localdata, isMatrix);
    } catch (NumberFormatException ex) {
      ElviMex.app.debug.report(ex);
      return null;
    }
  }

  public void loadMe(LineNumberReader br) throws IOException,
      ClassNotFoundException, IllegalAccessException, InstantiationException {
  }

}
