/*
 * Runs a document once per value of one named parameter and keeps the resulting Run objects, then
 * returns a variable either for a single run or as a matrix with one row per data point and one
 * column per parameter value. The constructor performs every run before returning.
 */
package elvimex;

public class MultiRun {
    Document doc;
    String paramName;
    double[] paramValues;
    Run[] runs;

    public MultiRun(Document doc, String paramName, double[] values) throws Exception {
        this.doc = doc;
        this.paramName = paramName;
        this.paramValues = values;

        this.run();
    }

    /**
     * Each run is made after the parameter is set to its value, so runs[i] matches paramValues[i];
     * the document keeps the last value afterwards.
     */
    public void run() throws Exception {
        int i;
        Run run;
        runs = new Run[paramValues.length];
        

        for (i = 0; i < paramValues.length; i++) {
            doc.setParameter(paramName, paramValues[i]);
            run = new Run(doc);
            run.do_run(null);
            runs[i] = run;
        }
    }

    public Run[] getRuns() {
        return runs;
    }

    /**
     * runNum indexes runs in parameter order; null is returned only when no runs exist.
     */
    public double[] getVariable(String varName, int runNum) {
        double[] ret = null;

        if (runs != null) {
            Run run = runs[runNum];
            ret = run.get_array(varName);
        }
        return ret;
    }


    /**
     * Row count and column index come from the first run and are reused for every run; e.g. 3
     * values of 100 points give a 100x3 array.
     */
    public double[][] getVariable(String varName) {
        double[][] ret = null;

        if (runs != null) {
            int cols = paramValues.length;
            Run run = runs[0];

            int rows = runs[0].get_npts();

            ret = new double[rows][cols];

            int varCol = run.getVarIdx(varName);

            for (int r = 0; r < rows; r++) {
                for (int c = 0; c < cols; c++) {
                    ret[r][c] = runs[c].get_data().get(r, varCol);
                }
            }
        }
        return ret;
    }
}
