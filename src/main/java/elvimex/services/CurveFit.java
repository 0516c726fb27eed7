/*
 * Fits model parameters to stored datasets on a background thread while a progress dialog and a
 * wait cursor are shown. doRun turns each parameter guess that matches a model symbol into a
 * bounded minimizer variable, keyed by the symbol index. It passes these to Solver, which calls
 * calculateFunction for each trial. Each trial writes its values into the model and scores them
 * with getDeviation, an RMS difference against normalized dataset values that stay cached for the
 * whole fit.
 */
package elvimex.services;

import WellaVan.Model;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import elvimex.CurveFitInfo;
import elvimex.DatasetManager;
import elvimex.Document;
import elvimex.FitSpec;
import elvimex.ElviMex;
import elvimex.Run;

import lantenor.DS1;

import utils.ProgressInfo;
import utils.WaitCursor;
import utils.math.MathUtil;
import utils.math.MinimizeCaller;
import utils.math.MinimizerVariable;
import utils.math.Solver;

public class CurveFit implements MinimizeCaller
{
	private Document doc;
	private int runCount;
	private CurveFitInfo cfi;
	private Hashtable datasetsData;
	ProgressInfo pi;

    /**
     * Leaves cfi and datasetsData null when doc is null, and leaves datasetsData null when the
     * document has no fit settings; doRun and getDeviation both read these fields.
     */
    private CurveFit ( Document doc )
    {
	    this.runCount = 0;
	    this.cfi = null;
	    this.datasetsData = null;

	    this.doc = doc;
	    if (doc == null)
		    return;
        this.cfi = this.doc.get_curve_fit();
        if (this.cfi == null)
	        return;
	    this.datasetsData = new Hashtable();
    }

    /**
     * Returns as soon as the thread starts; any failure inside the fit goes to the application's
     * debug reporter instead of being thrown to the caller.
     */
    public static void doCurveFit(final Document doc) throws Exception
    {
	    CurveFit cf = new CurveFit(doc);

	    if (cf != null)
	    {
		    Thread curveFitThread = new Thread("CurveFit")
		    {
			    public void run()
			    {
				    try
				    {
						cf.doRun() ;
				    }
						catch (Exception ex)
							{
								ElviMex.app.debug.report(ex);
							}
			    }
		    };
		    curveFitThread.start();
	    }
    }

	private void doRun() throws Exception
	{
        WaitCursor w = new WaitCursor(this.doc.getTopLevelAncestor());
        this.pi = new ProgressInfo();
        try {
        pi.showDialog(ElviMex.app, "Performing Curve Fit...", "Stop", "Stop, are you sure?");
        pi.setText("Initializing parameters");

        Vector gradientVars = new Vector();
        Hashtable htSaved = new Hashtable();
        this.runCount = 0;
        Model model = doc.getModel();
        if (model == null)
        {
            pi.hideDialog();
            w.release();
	        return;
        }

        Iterator it = cfi.parms.iterator();
        while (it.hasNext())
        {
            GuessParam gp = (GuessParam)it.next();
            String key = gp.getName();
			// A guess named "INIT k" refers to symbol k, so the prefix is removed before the
			// lookup; a name with no matching symbol is skipped.
			if (key.startsWith("INIT "))
				key = key.substring("INIT ".length());
            int iSym = model.findsym(key);
            if (iSym < 0)
	            continue;
            double val = model.getparam(iSym);
            // The symbol index, written as a string, is the shared key: index 3 becomes "3" here,
            // in htSaved, and in the tables the solver returns, which Integer.parseInt turns back
            // into 3.
            MinimizerVariable gv = new MinimizerVariable(""+iSym, gp.getGuess1(), gp.getMin(), gp.getMax());
            gradientVars.add(gv);
            htSaved.put(""+iSym, new Double(val));
        }

		Solver.setSolver(0);
        Hashtable results = Solver.findMinimum(gradientVars, this, this.cfi.tol);

        boolean success = false;
        // A null result restores the values saved before fitting; a cancelled fit still writes
        // back whatever the solver returned.
        if (results==null)
        {
            pi.hideDialog();
            System.out.println("Curve fitting failed on 1st run or before");
            results = htSaved;
        }
        else if (pi.isInterrupted())
        {
            pi.hideDialog();
            success = false;
            System.out.println("Curve fitting cancelled by user on "+runCount+" run.");
        }
        else
        {
            pi.hideDialog();
            success = true;
            System.out.println("Curve fitting stopped (step limit reached) on "+runCount+" run.");
        }

        it = results.keySet().iterator();
        while (it.hasNext())
        {
            String s = (String)it.next();
            int iSym = Integer.parseInt(s);
            double val = ((Double)results.get(s)).doubleValue();
            model.setparam(iSym, val);
        }

        // Only a non-null, uninterrupted result turns off slider immediate mode and runs the model
        // once more with the fitted values.
        if (success)
        {
            this.doc.sliderImmediateMode = false;
            this.doc.run_single();
        }
        }
        catch (Exception ex)
        {
            pi.hideDialog();
            w.release();
            throw ex;
        }

        w.release();
    }

    @Override
	public double calculateFunction(Hashtable ht, double tolerance)
	{
		double val = 0.0;
		try
		{
			// Returns NaN once the user stops the dialog, and leaves the model unchanged.
			if (pi.isInterrupted())
				return Double.NaN;

			Model model = this.doc.getModel();
			Iterator it = ht.keySet().iterator();
			while (it.hasNext())
			{
				String s = (String)it.next();
				int iSym = Integer.parseInt(s);
				val = ((Double)ht.get(s)).doubleValue();
				model.setparam(iSym, val);
			}
			Run run = new Run(this.doc);
			if (run == null)
				return Double.POSITIVE_INFINITY;
			HashMap runResults = null;
			if (!this.cfi.mfits)
			{
				val = getDeviation(this.cfi.singleFitSelected, runResults);
			}
			else
			{
				val = 0.0;
				it = this.cfi.fits.iterator();
				while (it.hasNext())
				{
					val += getDeviation((FitSpec)it.next(), runResults);
				}
			}
			// For example, two fits that score 0.5 and 1.25 give 1.75 and count as one run; an
			// infinite score leaves both the counter and the progress text unchanged.
			if (!Double.isInfinite(val))
			{
				pi.setText("Run "+(++this.runCount)+"   Deviation="+val);
			}
		}
			catch (Exception ex)
			{
				ElviMex.app.debug.report(ex);
				return Double.POSITIVE_INFINITY;
			}
		return val;
	}

    public double getDeviation(FitSpec fi, HashMap results)  throws Exception
    {
        DS1 dataset = null;
        double val[] = null;
        double dataVal[] = null;
        String datasetName = fi.dset;
        // Normalized dataset values are cached per dataset name
        if (this.datasetsData.containsKey(datasetName))
        {
            dataVal = (double[])this.datasetsData.get(datasetName);
        }
        else
        {
            DatasetManager dsm = this.doc.getDatasetManager();
            dataset = (DS1)dsm.getDataset(datasetName);
            if (dataset == null)
                return Double.POSITIVE_INFINITY;
            // The TIME array from the first call decides the cached values, and later trials reuse
            // them without reading TIME again. A missing dataset is never cached, so its lookup
            // repeats on every trial.
            val = (double[])results.get("TIME");

            dataVal = dataset.getNormalizedData(val);
            this.datasetsData.put(datasetName, dataVal);
        }
        val = (double[])results.get(fi.svar);

        return MathUtil.getRMS(dataVal, val);
    }
}
