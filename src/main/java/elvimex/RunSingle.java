package elvimex;

import WellaVan.Model;

import javax.swing.JOptionPane;

/**
 * Runs a single (non-multiple) simulation, or a continuation of one.
 */


public class RunSingle extends Process {

	protected Model model;
	protected Document doc;
	protected Run hcont;
	/** The run in progress. */
	protected Run hrun;
	private ElviMex app = ElviMex.app;
	
	public RunSingle(Document doc)
	{	
		this.doc = doc;
		model = doc.getModel();
	}
	
	public RunSingle(Document doc, Run hcont)
	{	
		this.doc = doc;
		model = doc.getModel();
		this.hcont = hcont;
	}
	
	/**
	 * Continuations are saved as continuations and only report floating-point exceptions. A fresh
	 * run is saved first, then either committed or offered for retry.
	 */
	@Override
	public void run() {
		
		try{
			hrun = new Run(doc);
			if (hrun.do_run(hcont)) /* run completed successfully */
			{
				if(hcont!=null) /* continuation */
				{ 
					if(hrun.ex != 0)
					{
						ElviMex.app.post_emsg(doc,ModelUtils.error_fpex(hrun.ex));
					}
					doc.save_cont(hrun);
				}
				else 
				{
					doc.save_run(hrun,false);
					if(hrun.ex != 0)
					{
						/* present option to reparameterize */
						ElviMex.app.post_qmsg(new QMRetry(doc,new RunSingle(doc),hrun.ex,null,1));
					}
					else
					{
						doc.commit_runs(1);
					}
						
				}
			}
		}
		catch(OutOfMemoryError oom) {
			JOptionPane.showMessageDialog(doc, "Out of memory.");
		} 
		catch(Exception ex)
		{
			app.debug.report(ex);
		}
		
	}

	/** With Graph › Real Time on, shows the points that the run has made so far on the graphs. */
	void show_partial() {
		Run r = hrun, part = r != null && doc.realTime ? r.partial() : null;
		if (part != null)
			doc.save_partial(r, part);
	}

	@Override
	protected long progress() {
		double prog = model.getprogress();
		return Math.round(prog*1000);
	}
}
