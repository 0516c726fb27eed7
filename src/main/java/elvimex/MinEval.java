package elvimex;

import WellaVan.Model;

/** An evaluation of a Madonna model (which returns a minimizer value). */
public abstract class MinEval extends BaseEval {

   /** Create an evaluator on a Madonna model. */

   public MinEval(Model modelItem) {
      // Subclasses implement eval, which returns the value to be minimized.
      super(modelItem);
   }
        
   /** Evaluate the model and return the minimizer value. */

   public abstract double eval() throws ExFail;

}
