package elvimex;

import WellaVan.Model;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.LineNumberReader;

import elvimex.services.GuessParam;

/**
 * A parameter that a fit varies, bound to a model: the label is the parameter window's ("INIT X"
 * for an initial value) and the symbol is found again by name in the model that is run.
 */
public class OptParm extends GuessParam {
  private Model model;
  private int symIdx = -1;

  private OptParm() {
  }

  public OptParm(Model model, parm_info param) {
    super(model, param);
    this.model = model;
    symIdx = param.symidx;
  }

  public void setModel(Model model) { this.model = model; }
  public void setSymIdx(int symIdx) { this.symIdx = symIdx; }
  public int getSymIdx(Model m) { return m.findsym(name); }
  public String getLabel() { return ModelUtils.parm_name(model, symIdx); }

  public double guess1() { return guess1; }
  public double guess2() { return guess2; }
  public double min() { return min; }
  public double max() { return max; }

  public void saveMe(BufferedWriter bw) throws IOException {
    saveMe(bw, "OptParm");
  }

  public static OptParm loadOptParm(LineNumberReader br) throws IOException {
    return load(br, new OptParm());
  }

  public void dump() {
    System.out.println(name + ": " + min + " .. " + max + ", guesses " + guess1 + ", " + guess2);
  }
}
