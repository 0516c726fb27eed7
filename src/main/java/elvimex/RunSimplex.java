package elvimex;

import WellaVan.Model;

import graph.COutputFrame;
import graph.COutputView;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.text.DecimalFormat;
import java.util.Vector;

import javax.swing.SwingWorker;

/**
 * Downhill simplex over nd parameters using nd+1 vertices. tol is the relative spread at which the
 * fit counts as converged.
 */
public class RunSimplex extends Process
{
    private Document doc;
    private Vector rsparms;
    private double tol;
    private MinEval eval;
    private QMsg qmsg;
    private int nd;
    private Vertex[] s;
    ElviMex theApp = ElviMex.app;
    DecimalFormat format = new DecimalFormat("#0.00000");
    /**
     * Holds "index$value!" entries. They reach the model only on commitParamBuffer, which must
     * happen before each eval.
     */
    protected String paramBuffer = new String("");
    private FitTask runworker = new FitTask();
    private final ProgressPanel progress_panel =
        new CurveFitProgressPanel();
    private volatile boolean fit_running = false;


    private class Vertex
    {
	double[] x;
	double y;

	public Vertex(int n)
	{
	    x = new double[n];
	}
    }


    public RunSimplex(Document d, Vector optParmList, double t, MinEval e,
	    QMsg m)
    {


	doc = d;
	rsparms = optParmList;
	tol = t;
	eval = e;
	qmsg = m;
	nd = rsparms.size();
	s = new Vertex[nd+1];
	for(int i =0; i<=nd;i++){
	    s[i] = new Vertex(nd);
	}
    }
    


    /**
     * Progress dialog shown while the curve fit runs, without a progress
     * bar.  Closing the dialog stops the fit.
     */
    private class CurveFitProgressPanel extends ProgressPanel {
        CurveFitProgressPanel() {
            super();

            setSize (300, 100);
	    
            progressBar.setVisible(false);
	    progresslabel.setVisible(false);
            setTitle(cn.runProgressTitle);
	    updateStatus(cn.runCurveFitProgress);
	    
            addWindowListener(new WindowAdapter() {
                public void windowClosing(WindowEvent windowEvent) {
                    // Clearing fit_running ends the fit loop at its next pass and lets FitTask
                    // finish.
                    fit_running = false;
                }
            });
        }
    }


    /**
     * Waits until the fit stops running, then hides and disposes the
     * progress panel.
     */
    private class FitTask extends SwingWorker<Void,Void> {
        public Void doInBackground() throws Exception {

            Thread.sleep (500); // Initial delay

            while (fit_running) { // Wait for fit to finish
                Thread.sleep (333);
            }

            return null;
        }

        public void done() {
            // Assigns false first, then hides the panel with that value.
            progress_panel.setVisible(fit_running = false);
            progress_panel.dispose();
        }
    }

    public void run()
    {
	OptParm op;
	RunPanel rd = theApp.toolbar.runPanel;
	Model m = doc.getModel();
	int lo = -1;
	double best; /* best RMS fit seen */
	boolean ok = false;
	
        fit_running = true;
        progress_panel.setVisible(true);
	runworker.execute();

	try {
	    /* Initialize simplex */
	    rd.set_statmsg(cn.simplexInitializingStr);
	    /* for each vertex... */
	    for (int i=0; i<=nd; i++){
		/* for each parameter... */
		for (int j = 0; j < nd; j++){
		    /* vertex i uses the high guess for parameter i and the
		       low guess for all others; vertex nd uses only low guesses.
		    */

		    op = (OptParm)rsparms.elementAt(j);
		    /* while processing, we are already applying the new
		       parameters to the model, even during evaluation of the fit
		       functional.
		    */

		    s[i].x[j] = (i==j) ? op.guess2() : op.guess1(); /* use either high or low guess */
		    
		    
		    addToParamBuffer(op.getSymIdx(m), s[i].x[j]);
		}
		rd.increment();
		commitParamBuffer();
		s[i].y = eval.eval(); /* evaluate function */
		
	    }

	    best = Double.MAX_VALUE;

	    while(fit_running) {

		int hi; /* index of vertex with the highest y value */
                int nh;    /* index of vertex with next-highest y value */

		// Reads s[1], so at least one parameter is required.
		if (s[1].y > s[0].y){ 
		    hi = 1;
		    lo = 0;
		}
		else {
		    hi = 0;
		    lo = 1;
		}
		nh = lo;

		/* *** 1. Order:  Identify vertices with highest, next-highest and lowest y (z) */

		for (int i=2; i<=nd; i++){
		    if (s[i].y > s[hi].y){
			nh = hi;
			hi = i;
		    }
		    else {
			if(s[i].y > s[nh].y){
			    nh = i;
			}
			else {
			    if(s[i].y < s[lo].y){
				lo = i;
			    }
			}
		    }
		}

		if(s[lo].y < best){
		    best = s[lo].y; // best RMS value so far.
		    rd.set_statval(best);
		}

		/* *** 2. Test for convergence */

		int i = 0;
		// A parameter has converged when its spread across vertices is at most tol times its mean
		// magnitude. With min 1.0, max 1.01 and tol 0.01: 0.01 <= 0.01005, so it has converged.
		for (i = 0; i< nd; i++ ){
		    /* for each dimension, look at every vertex */
		    double min = s[0].x[i];
		    double max = s[0].x[i];
		    /* find the max and min across the vertices */
		    for (int j=1; j<=nd; j++){
			double x = s[j].x[i];
			if (x<min)
			    min = x;
			else if (x>max)
			    max = x;
		    }
		    
		    if (max-min > 0.5*(Math.abs(min)+Math.abs(max))*tol){
			/* someone's too far out.  Keep at it */
			break;
		    }
		}    
		
		/* if i == nd, then we have converged, 
		   otherwise, i< nd */

		if (i == nd){
		    ok = true;
		    break;
		}
		/* *** 3. Reflect */
		
		rd.set_statmsg(cn.simplexReflectingStr);
		
		// transform has already replaced s[hi] if the point improved. Expansion is tried only when
		// the reflected point beats the lowest vertex.
		if (transform(hi, -1.0) &&  // Reflect
			s[hi].y < s[nh].y){
		    
		    /* *** 4. Expand */

		    if(s[hi].y < s[lo].y){
			rd.set_statmsg(cn.simplexExpandingStr);
			transform(hi, 2.0); // expand
		    }
		    continue;
		}
		else {
		    /* couldn't reflect, so contract */
		    rd.set_statmsg(cn.simplexContractingStr);
		    if (transform(hi, 0.5)){ // Contract
			continue;
		    }
		    else {
			rd.set_statmsg(cn.simplexCollapsingStr);
			/* no good.  Multiple contract */
			int cp = lo; // contract point
			// lo is recomputed at the top of the loop. During the shrink it tracks the best vertex
			// evaluated, so a stop right after a shrink still applies the optimum.
			lo = cp;
			for (i=0; i<= nd; i++){
			    if (i!=cp){
				/* move halfway to 'cp' */
				for(int j=0;j<nd;j++){
				    s[i].x[j] = 0.5*(s[i].x[j]+s[cp].x[j]);
				
				    op = (OptParm)rsparms.elementAt(j);
				    addToParamBuffer(op.getSymIdx(m), 
						    s[i].x[j]);
				}
				commitParamBuffer();
				rd.increment();
				s[i].y = eval.eval();
				if (s[i].y < s[lo].y)
				    lo = i;
			    
				}
			    }
			rd.set_statmsg(cn.simplexFinishedStr);
			
		    }
		    }
		   }
	    COutputFrame gtp = doc.getTopGraph();

	    if(gtp!=null){
		COutputView cv = gtp.get_cview();
		String text = format.format(s[lo == -1 ? nd : lo].y);
		if(cv.rmse==null || !cv.rmse.isVisible()) {
		    cv.rmse = cv.plot.addMovableNote("");
		    cv.rmse.setDoubleBuffered(true);
		    cv.rmse.setBounds(80,50,160,50);
		}
         
		cv.rmse.setText("Root Mean Square: "+text);
	    }
	    }
	catch (Exception ex)
	{
	    ex.printStackTrace();
		   
	    theApp.post_emsg(doc, ex.getMessage());
	}

	fit_running = false; // ends FitTask
	this.progress_panel.quit();

	/* *** 5. Set optimum parameters and QUIT */
	if (lo != -1){
	    for (int i = 0; i < nd; i++){
		op = (OptParm)rsparms.elementAt(i);
		addToParamBuffer(op.getSymIdx(m), s[lo].x[i]);
	    }
		 
	}
	commitParamBuffer();

	// The queued message is posted only after convergence and is cleared so it is sent once.
	if(ok==true&&qmsg!=null){
	    theApp.post_qmsg(qmsg);
	    qmsg  = null;
	}

    }

    /**
     * Moves vertex v along the line through the centroid of the others: x = f*x_v + g*sum. With
     * nd=2, f=-1, vertices 0, 2, 4 and v at 4, g=1 and f=-2, giving -8+6 = -2, the reflection of 4
     * through 1.
     */
    private boolean transform(int v, double f)
    {
	OptParm op;
	RunPanel rd = theApp.toolbar.runPanel;
	Model m = doc.getModel();
	double y;
	double g = (1.0-f)/nd;
	f -= g;
	
	for (int i = 0; i < nd; i++){
	    double sum = 0.0;
	    for (int j = 0; j <= nd; j++)
		sum += s[j].x[i];
	    double x = f*s[v].x[i]+g*sum;
	    op = (OptParm)rsparms.elementAt(i);
	    // A point outside a parameter's min..max fails the move without evaluating it.
	    if (x >= op.min() && x <= op.max())
	      {
		op = (OptParm)rsparms.elementAt(i);
		addToParamBuffer(op.getSymIdx(m), x);

	      }
	    else
	      return false;
	}

	commitParamBuffer();
	rd.increment();

	try {
	    y = eval.eval();
	    // The vertex is replaced only on improvement, with its coordinates read back from the
	    // model.
	    if(y < s[v].y){
		for(int i = 0; i < nd; i++) {
		    op = (OptParm)rsparms.elementAt(i);
		    s[v].x[i] = m.getparam(op.getSymIdx(m));
		}
		s[v].y = y;
		return true;
	    }
	    else
		return false;

	}
	catch (Exception exmath) {
	}
	
	return false;
    }

    private void addToParamBuffer(int SymIdx, double value)
    {
	paramBuffer += SymIdx + "$" + value +"!";
    }

    
    private void commitParamBuffer()
    {
	doc.getModel().commitparams(paramBuffer);
	paramBuffer = "";
    }

}
