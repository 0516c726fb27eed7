/*
 * Runs the model on its variable list and, when rows come back, copies each variable's output into
 * one column of bufbe, using the model's element count minus one as the column count. Any
 * exception from the run is rethrown as ExFail.
 */
package elvimex;

import WellaVan.Model;

import utils.math.Matrix;

public class BaseEval {
	Model mdl;
	Matrix bufbe;

	public BaseEval(Model model) {
		mdl = model;
	}
	
	public void run() throws ExFail {
		int i, vars[], rows, cols;
		
		vars = mdl.getVars();
		String[] dataHeader = null;
		try {
			rows = mdl.run(vars, true);
			mdl.getnsteps();
		}
		catch (Exception ex) {
			throw new ExFail();
		}
		// No matrix or header is built when the run returns no rows.
		if (rows > 0) {
			cols = mdl.getNumElements(vars) - 1;
			try {
				dataHeader = new String[cols];
				bufbe = new Matrix(rows, cols);
			} catch (OutOfMemoryError x) {
				x.printStackTrace();
				throw(x);
			}
			double tempArray[];
			// copy each variable's run output into its column of bufbe
			for (i = 0; i < cols; i++) {
				dataHeader[i] = mdl.getname(vars[i]);
				tempArray = new double[rows];
				mdl.getdata(vars[i], tempArray);
				bufbe.setColumn(tempArray, i);
			}
		}
	}

}
