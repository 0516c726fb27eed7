/*
 * Drives Monte Carlo batch runs over a model's parameters. The constructor wraps each model
 * parameter in an MParam with a Normal distribution. runMonteCarlo then passes this object to
 * doc.doBatchRuns. setParameters draws an in-bounds random value for each selected parameter,
 * writes it into the model and records it. finish writes the original values back and can open a
 * histogram of each selected parameter's samples.
 */
package MonteCarlo;

import WellaVan.Model;

import java.util.Random;
import java.util.Vector;

import elvimex.CustomBatchRun;
import elvimex.Document;
import elvimex.HistogramPanel;
import elvimex.ElviMex;

public class MonteCarloBase implements CustomBatchRun {

    private ElviMex app = ElviMex.app;
    /**
     * Prefix removed by findParam, so a lookup of "INIT k1" matches the parameter named "k1"; the
     * match is case-sensitive.
     */
    static String initStr = "INIT ";
    /**
     * Number of draws tried per parameter in setParameters before it falls back to the mean.
     */
    private static final int MAX_TRIES = 100;

    public MonteCarloBase(Document doc) {
        this.doc = doc;
        model = doc.getModel();
        // Without a model, both params and dists stay empty, so createDistribution returns null
        // for every name.
        if(model!=null) {
            initDistributions();
            for(int i=0;i<model.countsym();i++) {
                model.getname(i);
                boolean isParam = model.isparam(i);
                if(isParam) {
                    MParam param = new MParam(model, i);
                    // setDistribution sets the mean to the parameter's current value; stdDev and
                    // the bounds keep Distribution's defaults.
                    param.setDistribution(new NormalDistribution());
                    params.addElement(param);
                }
            }
        }
    }

    /**
     * Restores the model values before anything else, so a histogram failure cannot leave sampled
     * values in the model. Exceptions are printed, not rethrown.
     */
    public void finish() {
        try {
            restoreParameters();
            if(showHistogram) {
                HistogramPanel hp = doc.createHistogram();
                hp.init();

                for(int i=0;i<params.size();i++) {
                    MParam mp = params.elementAt(i);
                    if(mp.inSelectedList) {
                        // mp.values is null if no run sampled this parameter.
                        hp.addDataButton(mp.getName(), mp.values);
                    }
                }
            }
        }
        catch(Exception ex) {
            ex.printStackTrace();
        }
    }

    // overrides method in CustomBatchRun
    public int getMode() {
        return mode;
    }

    // overrides method in CustomBatchRun
    public int getNumberOfRuns() {
        return numberOfRuns;
    }

    /**
     * Names are compared case-sensitively against the three prototypes; an unknown name returns
     * null with no fields set.
     */
    public Distribution createNewDistribution(String name, double mean, double stdDev, double lower, double upper) {
        Distribution dist = null;
        if(name.equals(nd.name)) { dist = new NormalDistribution(); }
        else if(name.equals(lnd.name)) { dist = new LogNormalDistribution(); }
        else if(name.equals(ud.name)) { dist = new UniformDistribution(); }
        if(dist!=null) {
            dist.mean = mean;
            dist.stdDev = stdDev;
            dist.lower = lower;
            dist.upper = upper;
        }
        return dist;
    }

    // overrides method in CustomBatchRun
    public void restoreParameters() {
        // Writes back the value each MParam read at construction; only selected parameters are
        // touched, matching those setParameters changes.
        for(int i=0;i<params.size();i++) {
            MParam param = params.elementAt(i);
            if(param.inSelectedList) {
                app.debug.logln("restoreParameters: " + param.getName() + " " + param.value);
                model.setParam(param.idx, param.value);
            }
        }
    }

    public void dumpParams() {
        app.debug.log("dumpParams: ");
        for(int i=0;i<params.size();i++) {
            MParam param = params.elementAt(i);
            // Angle brackets mark selected parameters and square brackets unselected ones, e.g.
            // "<k1>[k2]".
            if(param.inSelectedList) app.debug.log("<"); else app.debug.log("[");
            app.debug.log(param.getName());
            if(param.inSelectedList) app.debug.log(">"); else app.debug.log("]");
        }
        app.debug.logln("");
    }

    /**
     * For each selected parameter, keeps the first draw strictly between lower and upper. After
     * MAX_TRIES misses it logs an error and uses the mean. Example: bounds 0 and 1 with 100 draws
     * all outside leaves the value at the mean. The value is recorded even when there is no model.
     */
    public void setParameters(int run) {
        MParam p;
        Distribution dist;
        boolean found;
        double value;
        double ret;
        for(int pidx=0;pidx<params.size();pidx++) {
            p = params.elementAt(pidx);
            if(p.inSelectedList) {
                found = false;
                value = p.dist.mean;
                for(int k=0;k<MAX_TRIES&&!found;k++) {
                    dist = p.dist;
                    ret = dist.getNextValue(p, run);
                    // Both bounds are exclusive, so a Uniform draw landing exactly on lower is
                    // rejected and retried.
                    if(ret>p.dist.lower && ret<p.dist.upper) {
                        value = ret;
                        found = true;
                    }
                    if(!found && k==MAX_TRIES-1) {
                        app.debug.logln("Error: can not find value between " + p.dist.lower + " and " + p.dist.upper);
                    }
                }
                if(model!=null) {
                    model.setParam(p.idx, value);
                }
                p.addValue(value);
            }
        }
    }

    /**
     * Matches names case-insensitively and returns a new instance from duplicate(), which carries
     * constructor defaults rather than the prototype's current fields.
     */
    public Distribution createDistribution(String name) {
        Distribution dist = null;
        for(int idx=0;idx<dists.size();idx++) {
            dist = dists.elementAt(idx);
            if(dist.name.equalsIgnoreCase(name)) return dist.duplicate();
        }
        return null;
    }

    /**
     * Returns the shared prototype itself rather than a copy.
     */
    public Distribution findDistribution(String name) {
        Distribution dist = null;
        for(int idx=0;idx<dists.size();idx++) {
            dist = dists.elementAt(idx);
            if(dist.name.equalsIgnoreCase(name)) break;
        }
        return dist;
    }

    public void updateAllParamDistributions(String distName) {
        for(int i=0;i<params.size();i++) {
            MParam param = params.elementAt(i);
            updateParamDist(param, distName);
        }
    }

    /**
     * Replaces the distribution with a fresh one, then clamps lower and upper into the default
     * limits and the mean into [lower, upper]. For Uniform, a lower below 0.0 becomes 0.0 and a
     * mean above 1.0 becomes 1.0. An unknown name yields null and the next line throws
     * NullPointerException.
     */
    public void updateParamDist(MParam param, String distName) {
        param.dist = createDistribution(distName);
        if(param.dist.lower<param.dist.defaultLowerLimit) param.dist.lower = param.dist.defaultLowerLimit;
        if(param.dist.upper>param.dist.defaultUpperLimit) param.dist.upper = param.dist.defaultUpperLimit;
        if(param.dist.mean<param.dist.lower) param.dist.mean = param.dist.lower;
        if(param.dist.mean>param.dist.upper) param.dist.mean = param.dist.upper;
    }

    /**
     * Insertion order sets the search order of createDistribution and findDistribution.
     */
    private void initDistributions() {
        dists.addElement(ud);
        dists.addElement(nd);
        dists.addElement(lnd);
    }

    class UniformDistribution extends Distribution {

        public UniformDistribution() {
            super();
            name = "Uniform";
            showMeanAndStd = false;
            absLowerLimit = -1E99;
            defaultLowerLimit = 0.0;
            defaultUpperLimit = 1.0;
            absUpperLimit = 1E99;
        }

        /**
         * Reads the bounds from p.dist, not from this object's fields, and returns a value in
         * [lower, upper).
         */
        public double getNextValue(MParam p, int run) {
            double ret = 0.0;
            try {
                // Example: lower 2, upper 5, rnd 0.4 gives 2 + 3 × 0.4 = 3.2.
                double diff = p.dist.upper - p.dist.lower;
                double rnd = rand.nextDouble();
                double drnd = diff * rnd;
                ret = p.dist.lower + drnd;
            }
            catch(Exception ex) {
                app.debug.report(ex);
            }
            return ret;
        }

        // overrides method in Distribution
        public Distribution duplicate() {
            return new UniformDistribution();
        }

    }

    class NormalDistribution extends Distribution {

        public NormalDistribution() {
            super();
            name = "Normal";
            absLowerLimit = -1E99;
            defaultLowerLimit = -1E99;
            defaultUpperLimit = 1E99;
            absUpperLimit = 1E99;
        }

        public double getNextValue(MParam p, int run) {
            // Example: mean 10, stdDev 2, Gaussian draw -0.5 gives 9.
            double ret = p.dist.mean + p.dist.stdDev * rand.nextGaussian();
            return ret;
        }

        // overrides method in Distribution
        public Distribution duplicate() {
            return new NormalDistribution();
        }

    }

    class LogNormalDistribution extends Distribution {

        public LogNormalDistribution() {
            super();
            name = "Log Normal";
            absLowerLimit = 0.0;
            defaultLowerLimit = 0.0;
            defaultUpperLimit = 1E99;
            absUpperLimit = 1E99;
        }

        public double getNextValue(MParam p, int run) {
            // Converts the arithmetic mean and standard deviation into log-space parameters.
            // Example: mean 1, stdDev 1 gives var = ln 2 ≈ 0.693, meanL ≈ -0.347 and stdDevL ≈
            // 0.833. The mean must be positive for the logarithm.
            double var = Math.log(1.0 + Math.pow(p.dist.stdDev / p.dist.mean, 2.0));
            double meanL = Math.log(p.dist.mean) - 0.5 * var;
            double stdDevL = Math.pow(var, 0.5);
            double ret = Math.exp(meanL + stdDevL * rand.nextGaussian());
            return ret;
        }

        // overrides method in Distribution
        public Distribution duplicate() {
            return new LogNormalDistribution();
        }

    }

    public MParam findParam(String name) {
        if(name!=null) {
            // Strips the prefix before the case-insensitive name comparison; a null name or no
            // match returns null.
            if(name.startsWith(initStr)) name = name.substring(initStr.length());
            for(int i=0;i<params.size();i++) {
                MParam param = params.elementAt(i);
                if(param.getName().equalsIgnoreCase(name)) return param;
            }
        }
        return null;
    }

    public void runMonteCarlo(int mode) throws Exception {
        // A new unseeded Random for each batch, so sampled values differ between batches.
        rand = new Random();
        this.mode = mode;
        doc.doBatchRuns(this);
    }

    /**
     * Shared by the three inner distribution classes for all draws.
     */
    public Random rand = new Random();
    Vector<Distribution> dists = new Vector<Distribution>();
    /**
     * Prototypes used for name matching; createDistribution hands out fresh copies.
     */
    UniformDistribution ud = new UniformDistribution();
    NormalDistribution nd = new NormalDistribution();
    LogNormalDistribution lnd = new LogNormalDistribution();

    public Vector<MParam> params = new Vector<MParam>();

    /**
     * Read by finish to decide whether to build the histogram panel.
     */
    public boolean showHistogram = false;
    /**
     * Returned to the batch runner by getNumberOfRuns.
     */
    public int numberOfRuns = 0;
    public int mode;

    public Document doc;
    private Model model;

}

// end of MonteCarloBase class
