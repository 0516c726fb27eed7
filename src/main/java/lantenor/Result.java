/*
 * Holds the output of one variable from a run: its variable id, the column offset into the run's
 * data matrix and, for symbol variables, the list of dimensions whose sizes multiply to nel
 * columns. Plot code asks it for XY datasets over those columns, a min/max range over all their
 * rows, FFT datasets and nullcline datasets. The range, FFT and nullcline results are built on
 * first request and cached. Nullclines are always stored on the y variable's Result, not on the
 * one that computes them.
 */
package lantenor;

import WellaVan.Model;

import graph.COutputView;

import java.util.Iterator;
import java.util.Vector;

import elvimex.Run;

import utils.math.Matrix;

public class Result {
	
	// Result: class to hold output info for a single variable.  Dynamic (non-vector)
	// variables are represented with dim = 1, while vector variables have dim = N.

	private Run run;
	public VarID vid;
	/**
	 * Column of this variable's first element in the run's data matrix; element e lives at column
	 * off+e.
	 */
	private int off;

    /**
     * Holds the symbol number and the size of one dimension. equals takes a VecDim, so it
     * overloads Object.equals, and Vector lookups such as contains do not use it.
     */
    class VecDim {
		int	idx;
		int nel;
		public VecDim (int i, int n) { idx = i; nel = n; }
		public boolean equals (VecDim x) { return idx == x.idx && nel == x.nel; }
	};

	/**
	 * One entry per dimension, in the order the model reports them.
	 */
	private Vector<VecDim> adim;

	/**
	 * Product of the dimension sizes, so 1 for a scalar; dimensions of size 3 and 4 give 12
	 * columns.
	 */
	public int nel;

	private Range range;
	private boolean rcalc;
	/**
	 * One FFT dataset per element, null until calc_fft succeeds.
	 */
	private DSFFT fft[];
	private XYRange fftrange;
	/**
	 * Two entries per element: the x nullcline at 2*i and the y nullcline at 2*i+1.
	 */
	public  DSNC nc[];
	public  XYRange ncrange;
	
	public void dump(){
		System.out.println("vid = "+vid.get_name());
		System.out.println("nel = "+nel);
		System.out.println("off = "+get_offset());
		System.out.println("________________________");
	}
	
	/**
	 * Queries the model for each dimension of a symbol variable. An exception is printed, and nel
	 * keeps the product of the sizes read so far.
	 */
	public Result (Run r, VarID v, int off) {
		adim = new Vector();
		range = new Range();
		run = r;
		fft = null;
		nc = null;
		rcalc = false;
		vid = v;
		set_offset(off);
		// Starts at 1 so that the dimension loop below can multiply into it.
		nel = 1;
		try {
			if (v != null) {
				if (v instanceof SymID) {
					SymID sid = (SymID) v;
					if (sid != null) {
						int sym = sid.get_sym();
						Model m = run.model;
						int numdims = m.getndim(sym);
						for (int i = 0; i < numdims; i++) {
							int n = m.getdimsize(sym, i);
							adim.addElement(new VecDim(sym, n));
							nel *= n;
						}
					}
				}
			}
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	// Copies another result's variable, offset and dimensions.
	public Result (Run r, Result x) {
		adim = new Vector();
		range = new Range();
		run = r;
		fft = null;
		nc = null;
		rcalc = false;
		// Only the id is cloned; adim is assigned by reference below, so both results share one
		// dimension list.
		vid = x.vid.doclone();
		set_offset(x.get_offset());
		adim = x.adim;
		nel = x.nel;
	}

	public DSNC[] get_nc () { return nc;}
	public void set_nc (DSNC dsnc[]) { nc = dsnc;}

	public Matrix get_run_data () { return run.get_data(); }
	public Vector get_adim() { return adim; }
	public int get_nel() { return nel; }

	public String get_name () { return vid.get_name(); }

	/**
	 * Returns 0 when the id is not a SymID.
	 */
	public int get_sym () {
		int symidx = 0;
		if (vid instanceof SymID) {
			SymID sid = (SymID) vid;
			if (sid != null) {
				symidx = sid.get_sym();
			}
		}
		return symidx;
	}

	/**
	 * With a null x the run's first result serves as the x axis. If x falls from first to last
	 * sample, a DSrev is built instead of a DS.
	 */
	public XYDataset get_data (Result x, int vidx) {
		if (x == null)
			x = run.get_result(0);
		XYDataset ds = new DS(x, this, vidx);
		if (ds.getX(0) > ds.getX(ds.getN()-1))
			ds = new DSrev(x, this, vidx);
		return ds;
	}

	/**
	 * On the first call, scans every row of columns off to off+nel-1 into range. For example, off
	 * 5 and nel 2 covers columns 5 and 6. The do-while reads at least one column.
	 */
	public Range get_data_range () {
		if (!rcalc) {
			Matrix m = get_mat();
			int e = 0;
			do {
				int r = m.getRows();
				for (int i = 0; i < r; i++) {
					range.add(m.get(i,get_offset()+e));
				}
			} while (++e < nel);
			rcalc = true;
		}
		return range;
	}

	/**
	 * Builds every element's FFT on the first call and returns null if that failed; vidx selects
	 * the element.
	 */
	public XYDataset get_fft (int vidx) {
		if (fft == null)
			calc_fft();
		return fft == null ? null : fft[vidx].get();
	}

	public XYRange get_fft_range () {
		if (fft == null)
			calc_fft();
		return fftrange;
	}

	/**
	 * Computes the nullclines only if the y result has none yet, then returns the even slot; vidx
	 * 1 gives nc[2].
	 */
	public XYDataset get_xnullcline (Model m, VarID xvar, VarID yvar,
							    int vidx) {
		Result r;															  
		r = run.get_result(yvar);

		if(r.nc == null) {
			calc_nullcline(m,xvar,yvar);
		}

      	return r.nc[2*vidx];
	}
	/**
	 * Same lookup as get_xnullcline, returning the odd slot; vidx 1 gives nc[3].
	 */
	public XYDataset get_ynullcline (Model m, VarID xvar, VarID yvar,
														 int vidx) {
		Result r;															  
		r = run.get_result(yvar);

		if(r.nc == null) {
			calc_nullcline(m,xvar,yvar);
		}

      	return r.nc[2*vidx+1];
	}
	/**
	 * Replaces y's nc with 2*nel slots and fills them from the x and y data ranges. ncrange is
	 * created from the first x dataset and then widened by every dataset, including those from any
	 * earlier computation.
	 */
	public void calc_nullcline (Model m, VarID xvar, VarID yvar) {
		Result x,y;
		x = run.get_result(xvar);
		y = run.get_result(yvar);
	
		DSNC dsnctmpx;
		DSNC dsnctmpy;

	   	// Compute the nullclines and store them in the y result's nc array.

		nullcline ncline;
		
		
		int nel;
		nel = y.get_nel();
		
		DSNC[] dsnc = new DSNC[2*nel];
		y.set_nc(dsnc);
		
		for(int i = 0; i < nel; i++) {
			Range rx = x.get_data_range();
			Range ry = y.get_data_range();
			ncline = new nullcline(m,xvar,yvar,rx,ry);
			ncline.getNullcline();
			y.nc[2*i]   = ncline.xClineDS();
			y.nc[2*i+1] = ncline.yClineDS();

			dsnctmpx = y.nc[2*i];
			if(y.ncrange == null) {
				y.ncrange = new XYRange(dsnctmpx);
			} else {
				y.ncrange.add(dsnctmpx);
			}
			dsnctmpy = y.nc[2*i+1];
			y.ncrange.add(dsnctmpy);
		}
	}
	/**
	 * Same as the three-argument form, except that the plot range and view are passed to
	 * getNullcline.
	 */
	public void calc_nullcline (Model m, VarID xvar, VarID yvar, XYRange range, COutputView cv) {
		Result x,y;
		x = run.get_result(xvar);
		y = run.get_result(yvar);
	
		DSNC dsnctmpx;
		DSNC dsnctmpy;

	   	// Compute the nullclines and store them in the y result's nc array.

		nullcline ncline;
		
		
		int nel;
		nel = y.get_nel();
		
		DSNC[] dsnc = new DSNC[2*nel];
		y.set_nc(dsnc);
		
		for(int i = 0; i < nel; i++) {
			Range rx = x.get_data_range();
			Range ry = y.get_data_range();
			ncline = new nullcline(m,xvar,yvar,rx,ry);
			ncline.getNullcline(range,cv);
			y.nc[2*i]   = ncline.xClineDS();
			y.nc[2*i+1] = ncline.yClineDS();

			dsnctmpx = y.nc[2*i];
			if(y.ncrange == null) {
				y.ncrange = new XYRange(dsnctmpx);
			} else {
				y.ncrange.add(dsnctmpx);
			}
			dsnctmpy = y.nc[2*i+1];
			y.ncrange.add(dsnctmpy);
		}
	}
	/**
	 * Returns the range stored on the y result, computing the nullclines first if there are none.
	 */
	public XYRange get_nullcline_range (Model m, VarID xvar, VarID yvar) throws Exception {
		Result r;
		r = run.get_result(yvar);
		if(r.nc == null) {
			this.calc_nullcline(m,xvar,yvar);
		}
		return r.ncrange;
	}
	public XYRange get_nullcline_range (Model m, VarID xvar, VarID yvar,XYRange range, COutputView cv) throws Exception {
		Result r;
		r = run.get_result(yvar);
		if(r.nc == null) {
			this.calc_nullcline(m,xvar,yvar,range,cv);
		}
		return r.ncrange;
	}
	public XYDataset get_vfinal () {
		RunResultDSVF vf = new RunResultDSVF(this);
		return vf;
	}

	Matrix get_mat () {
		return run.get_data();
	}

	/**
	 * Builds one FFT per element against the default x axis, widens fftrange with each one and
	 * stores the last FFT's point count in run.nfreqs. On an exception fft is reset to null, so
	 * the next request tries again, while fftrange keeps what was added.
	 */
	void calc_fft () {
		try {
			fft = new DSFFT[nel];
			if (fftrange == null)
				fftrange = new XYRange();
			for (int i = 0; i < nel; i++) {
				fft[i] = new DSFFT(get_data(null, i));
				fftrange.add(fft[i]);
				run.nfreqs = fft[i].getN();
			}
		}
		catch (Exception e) {
			e.printStackTrace();
			fft = null;
		}
	}

	public boolean vdim_chg () {
		if (vid instanceof SymID) {
			SymID s = (SymID) vid;
			if (s != null) {
				Iterator it = adim.iterator();
				while (it.hasNext()) {
					VecDim vd = (VecDim) it.next();
				}
			}
		}
		return false;
	}
	public void set_offset (int off) {
		this.off = off;
	}
	public int get_offset () {
		return off;
	}
};
