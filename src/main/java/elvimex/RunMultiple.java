package elvimex;

import WellaVan.Model;

import utils.math.Matrix;

/**
 * A batch of runs on the engine thread: init gives the number of steps (below 0 runs none), step
 * makes one and returns false to stop, finish ends the batch. By itself it runs a
 * CustomBatchRun, which sets the parameters of each run; its runs are shown as they are (mode
 * Series.mrm_separate) or as their mean (mrm_mean) or their mean and mean +/- SD (mrm_meansd).
 */
public class RunMultiple extends Process {
	protected Document doc;
	protected Model model;
	protected Run hcont;
	protected int numRuns;
	protected int mode;
	private int istep;
	private CustomBatchRun batch;
	private Run hsum;      /* sum of the runs so far, then their mean */
	private Matrix ssq;    /* sum of squares of the runs so far */
	private int nsum;
	private int exceptions;

	public RunMultiple(Document d) {
		doc = d;
		model = d.getModel();
	}

	public RunMultiple(Document d, Run r) {
		this(d);
		hcont = r;
	}

	public RunMultiple(Document d, CustomBatchRun b) {
		this(d);
		batch = b;
	}

	public int istep() {
		return istep;
	}

	protected int init() {
		mode = batch.getMode();
		return batch.getNumberOfRuns();
	}

	protected boolean step() throws Exception {
		batch.setParameters(istep);
		return batch_step();
	}

	protected void finish() {
		batch_finish();
		batch.finish();
	}

	public void run() {
		numRuns = init();
		try {
			for (istep = 0; istep < numRuns && step(); istep++);
		} catch (Exception ex) {
			ElviMex.app.debug.report(ex);
		}
		finish();
	}

	protected long progress() {
		return numRuns > 0 ? Math.round((istep + model.getprogress()) * 1000 / numRuns) : 0;
	}

	/**
	 * Runs the model once: the run is shown at once, over the batch's earlier runs, or in the
	 * mean modes summed for batch_finish. Runs with fewer points than the first end the batch.
	 */
	protected boolean batch_step() {
		Run h = new Run(doc);
		if (!h.do_run(hcont))
			return false;
		if (h.ex != 0)
			exceptions |= h.ex;
		if (mode == Series.mrm_separate) {
			doc.save_run(h, istep > 0);
			return true;
		}
		Matrix d = h.get_data();
		if (hsum == null) {
			hsum = h;
			ssq = new Matrix(d.getRows(), d.getCols());
		} else if (d.getRows() != hsum.get_data().getRows() || d.getCols() != ssq.getCols()) {
			ElviMex.app.post_emsg(doc, "The runs have different numbers of points.");
			return false;
		}
		Matrix s = hsum.get_data();
		for (int r = 0; r < d.getRows(); r++) {
			for (int c = 0; c < d.getCols(); c++) {
				double v = d.get(r, c);
				if (h != hsum)
					s.set(r, c, s.get(r, c) + v);
				ssq.set(r, c, ssq.get(r, c) + v * v);
			}
		}
		nsum++;
		return true;
	}

	/**
	 * Shows the mean of the summed runs, and for mrm_meansd the mean plus and minus the sample
	 * standard deviation; then commits the batch's runs.
	 */
	protected void batch_finish() {
		if (hsum != null) {
			Matrix s = hsum.get_data();
			Run hp = new Run(hsum), hm = new Run(hsum);
			for (int r = 0; r < s.getRows(); r++) {
				for (int c = 0; c < s.getCols(); c++) {
					double mean = s.get(r, c) / nsum;
					double var = nsum > 1 ? (ssq.get(r, c) - nsum * mean * mean) / (nsum - 1) : 0;
					double sd = Math.sqrt(Math.max(var, 0));
					s.set(r, c, mean);
					hp.get_data().set(r, c, mean + sd);
					hm.get_data().set(r, c, mean - sd);
				}
			}
			doc.save_run(hsum, false);
			if (mode == Series.mrm_meansd) {
				doc.save_run(hp, true);
				doc.save_run(hm, true);
			}
		}
		if (exceptions != 0)
			ElviMex.app.post_emsg(doc, ModelUtils.error_fpex(exceptions));
		doc.commit_runs();
	}
}
