package elvimex;

/**
 * A batch of runs that steps one parameter through the values of its Series (the document's
 * series of that parameter), and puts the parameter back at the end. By itself it makes the
 * document's batch runs, shown as the document's batch-run mode says; sstep and sfinish are
 * what a subclass changes.
 */
public class RunSeries extends RunMultiple {
	private parm_info parm;
	private Series series;
	private double saved;

	/** The document's batch-run parameter. */
	public RunSeries(Document d) {
		this(d, d.get_cur_mrparm());
	}

	public RunSeries(Document d, parm_info p) {
		super(d);
		parm = p;
	}

	public parm_info sparm() {
		return parm;
	}

	protected int init() {
		series = parm != null ? doc.get_series(parm) : null;
		if (series == null)
			return -1;
		saved = model.getparam(parm.symidx);
		mode = doc.get_mrmode();
		return series.numRuns;
	}

	protected boolean step() throws Exception {
		model.setParam(parm.symidx, series.value(istep()));
		return sstep();
	}

	protected void finish() {
		if (series != null) {
			model.setParam(parm.symidx, saved);
			sfinish();
		}
	}

	protected boolean sstep() throws Exception {
		return batch_step();
	}

	protected void sfinish() {
		batch_finish();
	}
}
