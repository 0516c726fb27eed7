package elvimex.services;

import WellaVan.Model;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.LineNumberReader;
import java.util.StringTokenizer;

import elvimex.parm_info;

/**
 * A parameter to be varied by a search: its symbol name, two starting guesses and the bounds it
 * must stay within. The first guess is the parameter's value, the second a tenth more, and the
 * bounds reach ten times the value on its side of zero.
 */
public class GuessParam {
  protected String name;
  protected double guess1, guess2, min, max;

  protected GuessParam() {
  }

  public GuessParam(Model model, parm_info param) {
    name = model.getname(param.symidx);
    double v = model.getparam(param.symidx);
    guess1 = v;
    guess2 = v == 0 ? 0.1 : 1.1 * v;
    min = Math.min(0, 10 * v);
    max = Math.max(1, 10 * v);
  }

  public String getName() { return name; }
  public double getGuess1() { return guess1; }
  public double getGuess2() { return guess2; }
  public double getMin() { return min; }
  public double getMax() { return max; }
  public void setGuess1(double d) { guess1 = d; }
  public void setGuess2(double d) { guess2 = d; }
  public void setMin(double d) { min = d; }
  public void setMax(double d) { max = d; }

  public void saveMe(BufferedWriter bw) throws IOException {
    saveMe(bw, "guessparam");
  }

  /** Writes the values between the tags "<tag>" and "</tag>". */
  protected void saveMe(BufferedWriter bw, String tag) throws IOException {
    bw.write("<" + tag + ">\n");
    bw.write("<name> " + name + " </name>\n");
    bw.write("<values> " + guess1 + " " + guess2 + " " + min + " " + max + " </values>\n");
    bw.write("</" + tag + ">\n");
  }

  /** Reads the values after the opening tag, through the closing tag. */
  public static GuessParam loadGuessParam(LineNumberReader br) throws IOException {
    return load(br, new GuessParam());
  }

  protected static <T extends GuessParam> T load(LineNumberReader br, T gp) throws IOException {
    for (;;) {
      StringTokenizer st = new StringTokenizer(br.readLine());
      String tok = st.nextToken();
      if (tok.equals("<name>"))
        gp.name = st.nextToken();
      else if (tok.equals("<values>")) {
        gp.guess1 = Double.parseDouble(st.nextToken());
        gp.guess2 = Double.parseDouble(st.nextToken());
        gp.min = Double.parseDouble(st.nextToken());
        gp.max = Double.parseDouble(st.nextToken());
      }
      else if (tok.startsWith("</"))
        return gp;
    }
  }
}
