/*
 * Runs a parameter optimization of the document's model on a background thread. A separate Model
 * is compiled from the document's equations plus one extra line that assigns the minimize
 * expression to an inner symbol, and it is seeded with the document's parameter values. Solver
 * then calls calculateFunction many times; each call writes candidate values into that model, runs
 * it and returns the inner symbol's value. When the solver finishes without a user stop, the best
 * values go into the document's model, which is rerun and repaired, while a ProgressInfo dialog
 * shows each run and offers Stop.
 */
package elvimex.services;

import WellaVan.Model;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import elvimex.Document;
import elvimex.ElviMex;
import elvimex.parm_info;

import utils.ProgressInfo;
import utils.math.MinimizeCaller;
import utils.math.MinimizerVariable;
import utils.math.Solver;

public class Optimize implements MinimizeCaller {
  private Document doc;
  private Model m;
  private int runCount = 0;
  private OptimizeInfo oi = null;
  /**
   * Name given to the appended assignment, so findsym can locate its result after compiling.
   */
  private static final String INNER_NAME="__minimized__value__";
  private int innerNameSym=-1;
  /**
   * True when the inner symbol is a variable: its value is then read as the last element of the
   * run's recorded series instead of as a parameter.
   */
  boolean isInnerVar=false;
  ProgressInfo pi;
  /**
   * One-element symbol list handed to m.run and getdata; it holds only the inner symbol's index.
   */
  int[] innerNameVar=new int[1];

  /**
   * Leaves m null when the document or its optimize info is missing, which doOptimize checks to
   * skip the run.
   */
  private Optimize(Document document) {
    this.doc = document;
    if (doc == null)
      return;
    oi = doc.getOptimizeInfo();
    if (oi == null)
      return;
    m=new Model(doc.getDatasetManager());
  }

  public static void doOptimize(final Document document) {
    final Optimize optimizer = new Optimize(document);
    if (optimizer == null || optimizer.m == null)
      return;
    // doRun blocks until the solver ends or the user stops it, so it runs here rather than on the
    // caller's thread.
    Thread optimizeThread = new Thread("Optimize.doOptimize") {
      public void run() {
        optimizer.doRun();
      }
    };
    optimizeThread.start();
  }

  private void doRun() {
    //this function does not return until optimize is complete or cancelled
    try {
      String origEquations=doc.getEquations();
      if(origEquations==null) {
        System.out.println("Original model is empty.");
        return;
      }
      pi = new ProgressInfo();
      pi.showDialog(ElviMex.app, "Performing Optimize...", "Stop",
                    "Stop, are you sure?");
      pi.setText("Initializing parameters");
      Vector gradientVars = new Vector();
      MinimizerVariable gradientVar;
      Hashtable htSaved=new Hashtable();
      runCount = 0;
      // Compiling the original equations alone first separates errors in the model from errors in
      // the minimize expression.
      if(!m.compile(origEquations)) {
        pi.hideDialog();
        System.out.println("Original model compile failed.");
        return;
      }
      // For example, an expression "a*a" adds the line "__minimized__value__=a*a".
      String newEquations=origEquations+"\n"+INNER_NAME+"="+oi.minimizeExpression;
      if(!m.compile(newEquations)) {
        pi.hideDialog();
        System.out.println("Prepared model compile failed.");
        return;
      }
      innerNameSym=m.findsym(INNER_NAME);
      if(m.isvar(innerNameSym)) {
        innerNameVar[0] = innerNameSym;
        if(innerNameSym<0) {
          pi.hideDialog();
          System.out.println("Inner var not found");
          return;
        }
        isInnerVar=true;
      }
      //put all relevent parameters into this model
      Iterator it = doc.getParms().iterator();
      while (it.hasNext()) {
        parm_info parm = (parm_info) it.next();
        String key = doc.getModel().getname(parm.symidx);
        // Document names may carry an "INIT " prefix, which is stripped so the copy model's base
        // symbol is found; names with no match are skipped.
        if(key.startsWith("INIT ")) key=key.substring("INIT ".length());
        int iSym=m.findsym(key);
        if(iSym<0) continue;
        m.setparam(iSym,doc.getModel().getparam(parm.symidx));
      }
      GuessParam gp;
      it = oi.paramSelected.iterator();
      while (it.hasNext()) {
        gp = (GuessParam) it.next();
        String key = gp.getName();
        if(key.startsWith("INIT ")) key=key.substring("INIT ".length());
        int iSym=m.findsym(key);
        if(iSym<0) continue;
        double val=m.getparam(iSym);
        // The variable is named by the symbol index as text, which calculateFunction and the
        // copy-back parse back with parseInt; it starts at guess1 within min and max.
        gradientVar = new MinimizerVariable("" + iSym, gp.getGuess1(), gp.getMin(),
                                            gp.getMax());
        gradientVars.add(gradientVar);
        // Starting values, kept for the case where the solver returns nothing.
        htSaved.put(""+iSym,new Double(val));
      }
      Solver.setSolver(0);
      Hashtable results = Solver.findMinimum(gradientVars, this, oi.tolerance);
      boolean success=false;
      if(results==null) {
        System.out.println("Optimize failed on 1st run or before");
        // results falls back to the saved values, but success stays false, so nothing is copied.
        results=htSaved;
      } else {
        if(pi.isInterrupted()) {
          success=false;
          System.out.println("Optimize cancelled by user on "+runCount+" run.");
        } else {
          success = true;
          System.out.println("Optimize stopped (step limit reached) on "+runCount+" run.");
        }
      }
      pi.hideDialog();
      if(success) {
        //copy parameters to document model
        it = results.keySet().iterator();
        Model model=doc.getModel();
        while (it.hasNext()) {
          String key = (String) it.next();
          int iSym=Integer.parseInt(key);
          double val=((Double)results.get(key)).doubleValue();
          model.setparam(iSym,val);
        }
        // The document is rerun so its own output reflects the new parameters.
        doc.run_single();
        doc.repair();
      }
    }
    catch (Exception ex) {
      ex.printStackTrace();
      if (pi != null)
        pi.hideDialog();
    }
  }

  public double calculateFunction(Hashtable vars, double tolerance) throws
      MinimizeCaller.StopException {
    // A stop request makes every later evaluation return NaN.
    if(pi.isInterrupted()) return Double.NaN;
    Iterator it = vars.keySet().iterator();
    while (it.hasNext()) {
            String key = (String) it.next();
      int iSym=Integer.parseInt(key);
      double val=((Double)vars.get(key)).doubleValue();
      m.setparam(iSym,val);
    }
    int steps=m.run(innerNameVar,false);
    String errorMessage=m.error();
    if(errorMessage!=null) {
      System.out.print("Run error: "+errorMessage);
      // A failed run scores positive infinity, the worst possible value for a minimizer.
      return Double.POSITIVE_INFINITY;
    }
    if(!isInnerVar) {
      double val=m.getparam(innerNameSym);
      pi.setText("Run "+(++runCount)+"   Value="+val);
      return val;
    }
    // The buffer is sized by the step count the run returned, so buf[steps-1] is the final value.
    double buf[]=new double[steps];
    if(!m.getdata(innerNameVar[0],buf)) {
      System.out.print("Run error: "+m.error());
      return Double.POSITIVE_INFINITY;
    }
    double val=buf[steps-1];
    if(!Double.isInfinite(val)) {
      pi.setText("Run "+(++runCount)+"  Minimized Value="+val);
    }
    return val;
  }

}
