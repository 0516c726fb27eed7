package elvimex;

import lantenor.XYDataset;

/**
 * A fit as CurveFitEval computes it: the result column of the variable, the data, the data points
 * begin..end within the run's time, and the weight.
 */
public class CFEFitSpec {
  int vcol;
  XYDataset data;
  int begin, end;
  double weight;

  public CFEFitSpec(int vcol, XYDataset data, int begin, int end, double weight) {
    this.vcol = vcol;
    this.data = data;
    this.begin = begin;
    this.end = end;
    this.weight = weight;
  }
}
