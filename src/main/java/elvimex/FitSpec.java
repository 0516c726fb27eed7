package elvimex;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.LineNumberReader;
import java.util.StringTokenizer;

/**
 * One fit of a curve fit: the dataset that the variable must follow, and the fit's weight.
 */
public class FitSpec {
  public String dset;
  public String svar;
  public double weight = 1.0;

  public FitSpec(String dset, String svar) {
    this.dset = dset;
    this.svar = svar;
  }

  /** The list entry, e.g. "Y : #data (1.0)". */
  public String getName() {
    return svar + " : " + dset + " (" + weight + ")";
  }

  public void saveMe(BufferedWriter bw) throws IOException {
    bw.write("<FitSpec>\n");
    bw.write("<values> " + dset + " " + svar + " " + weight + " </values>\n");
    bw.write("</FitSpec>\n");
  }

  /** Reads the values after "<FitSpec>", through "</FitSpec>". */
  public static FitSpec loadFitSpec(LineNumberReader br) throws IOException {
    FitSpec fs = null;
    for (;;) {
      StringTokenizer st = new StringTokenizer(br.readLine());
      String tok = st.nextToken();
      if (tok.equals("<values>")) {
        fs = new FitSpec(st.nextToken(), st.nextToken());
        fs.weight = Double.parseDouble(st.nextToken());
      }
      else if (tok.equals("</FitSpec>"))
        return fs;
    }
  }
}
