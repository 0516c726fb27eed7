/*
 * MinEval subclass built from a document's model; its eval prints a console message and returns
 * 0.0.
 */
package elvimex;

public class BoundaryProblemEval extends MinEval {
	
	public BoundaryProblemEval(Document doc) throws Exception {
		super(doc.getModel());
		doc.get_bvp();
      System.out.println("BoundaryProblemEval(): make this look like CurveFitEval()");
	}
	
	@Override
	public double eval() throws ExFail{
		System.out.println("BoundaryProblemEval.eval: make this look like CurveFitEval()");
		return 0.0;
     }
    

}
