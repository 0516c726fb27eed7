/*
 * Runs a parametric series one step at a time, each step as a simulation in a reused temporary
 * Run, and gathers the results into one aggregated Run with a row per step. Column 0 of each row
 * holds the swept parameter's current value. Further columns hold per-element statistics of each
 * result, chosen by the bits of its result class. sfinish saves the aggregated run, and commits it
 * only when no step recorded an exception count.
 */
package elvimex;

import javax.swing.JOptionPane;

import lantenor.DSFFT;
import lantenor.Result;

import utils.math.Matrix;

public class RunParametric extends RunSeries {

	private Run hrun;    /* the final, aggregated Run */
	private Run htmp;    /* temporary per-step Run */
	private int exceptions;

	private static boolean DEBUG = false;

	public RunParametric(Document d)
	{
		super(d);
	}

	public RunParametric(Document d, parm_info p)
	{
		super(d,p);
	}

	protected boolean sstep() throws Exception
	{
		int row;
		double value;

		if(istep()==0){
			// Create the temporary Run object used for each step
			htmp = new Run(doc);
		}

		if (htmp.do_run(null) == false){
            return false;
		}


		htmp.get_data();

		// The step's exception count is kept so sfinish can skip committing runs.
		if (htmp.clean == false){
			
			exceptions = htmp.ex;
			return false;
		}

		if(istep()==0){ 
			hrun = new Run(doc);
			// Elapsed time and step counts start from the first step and are summed on later
			// steps.
			hrun.setup_parametric(doc,sparm(),numRuns);
			hrun.et = htmp.et;
			hrun.nsteps = htmp.nsteps;

		}
		else {

			if(htmp.vdim_chg()){

				/* Should not normally happen, but scripts may
				   change the vector dimensions between steps. */
				
				ElviMex.app.post_emsg(doc,"Vector dimensions have changed since the " +
						"initial run.");
				return false;
			}

			hrun.et += htmp.et;
			hrun.nsteps += htmp.nsteps;

		};

		/* Write out this parametric step */
		row = hrun.add_step();
		Matrix prun = hrun.get_data();
		int col = 0;
		
		value = model.getparam(sparm().symidx);
		prun.set(row, col++, value); 
		
		int sp = htmp.get_span();
		int ns = htmp.get_npts();
		int np = ns*sp; 
		int nres = htmp.get_nres();

		if (DEBUG){
			System.out.println("dumping results");

			for (int i=0; i<nres; i++){
				Result res = htmp.get_result(i);
				System.out.println("i = " + i);
				res.dump();
			}
		}

		// Index 0 is skipped, so only results from index 1 on add columns.
		for (int i=1; i<nres; i++)
		{
			Result res = htmp.get_result(i);
			Matrix psrc = res.get_run_data();
			int nel = res.get_nel();
			int f = doc.get_result_class(res.get_sym());
			int e;
			

			/* Take the initial values, if requested */
			if ((f & 1) != 0){
				// Each element's source column is the result's offset plus the element index; row
				// 0 is the first stored row.
				e = res.get_offset();
				for (int j=0; j<nel; j++,e++){
					value = psrc.get(0,e);
					prun.set(row, col++, value);
				}
			}

			/* Take the final values, if requested */
			if ((f & 2) != 0){
				e = res.get_offset();
				for (int j=0; j<nel; j++,e++){
					value = psrc.get(psrc.getRows()-1,e);
					prun.set(row, col++, value);

				}
			}

			/* Compute minimum */
			if ((f & 4) != 0){
				e = res.get_offset();
				for (int j=0; j<nel; j++,e++){
					double minval = psrc.get(0,e);
					// Rows 0 through ns-1 are scanned; seeding with row 0 means the check at k = 0
					// changes nothing.
					for (int k=0; k<ns; k++){
						double val = psrc.get(k,e);
						if(val<minval)
							minval = val;
					}
					prun.set(row, col++, minval);
				}
			}

			/* Compute maximum */
			if ((f & 8) != 0){
				e = res.get_offset();
				for (int j=0; j<nel; j++,e++){
					double maxval = psrc.get(0,e);
					for (int k=0; k<ns; k++){
						double val = psrc.get(k,e);
						if(val>maxval)
							maxval = val;
					}
					prun.set(row, col++, maxval);
				}
			}

			/* Compute mean */
			if ((f & 0x10) != 0){
				e = res.get_offset();
				for (int j=0; j<nel; j++,e++) { 
					double sum = 0.0;
					for (int k=0; k<ns; k++){
						double val = psrc.get(k,e);
						sum += val;
					}
					sum /= ns;
					prun.set(row, col++, sum);
				}
			}

			/* Compute standard deviation */
			if ((f & 0x20) != 0){
				e = res.get_offset();
				for (int j=0; j<nel; j++,e++){ 
					double sum = 0.0,   
					ssq = 0.0;
					for (int k=0; k<ns; k++){
						double val = psrc.get(k,e);
						sum += val;
						ssq += val*val;
					}
					// Sample standard deviation from running sums: for 1, 2, 3, ssq 14 minus 36/3
					// gives 2, and dividing by ns-1 = 2 gives 1.
					double std = Math.sqrt((ssq - sum*sum/ns)/(ns-1));
					prun.set(row, col++, std);
				}
			}

			/* FFT peak position and height */
			if ((f & 0xc0) != 0){
				try {
					int n = nel > 0 ? nel : 1;
					int o = 0;

					// A separate transform is built from each element's data; bits 0x40 and 0x80
					// add the peak's x and y as separate columns.
					for (int j=0; j<nel; j++, o++) {
						DSFFT fft = new DSFFT(res.get_data(null,o));
						if ((f & 0x40) != 0)  {
							prun.set(row, col++, fft.getX(fft.getPeak()));
						}
						if((f & 0x80) != 0)  {
							prun.set(row, col++, fft.getY(fft.getPeak()));
						}
					}
				}
				catch(Exception ex) {
					// Removes the row added for this step, so a failed transform leaves no partial
					// row.
					hrun.del_step();
					ElviMex.app.post_emsg(doc, ex.getMessage());
					return false;
				}
			}
		}
		return true;
	}

	protected void sfinish()
	{
		// The aggregated run is saved even when exceptions occurred; only the commit depends on
		// the count.
		if (hrun != null){
			doc.save_run(hrun, false);
		}
		
		if(exceptions!=0){
			JOptionPane.showMessageDialog(null, "in RunParametric.sfinish() : got an exception");
		}
		else {
			doc.commit_runs();
		}
		
	}
}
