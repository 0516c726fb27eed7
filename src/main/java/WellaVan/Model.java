package WellaVan;

/**
  * Class representing the C++ 'Model' class
  */

public class Model {

    public static final String STARTTIME       = "STARTTIME";
    public static final String STOPTIME        = "STOPTIME";
    public static final String DT              = "DT";
    public static final String DTMIN           = "DTMIN";
    public static final String DTMAX           = "DTMAX";
    public static final String DTOUT           = "DTOUT";
    public static final String TOLERANCE       = "TOLERANCE";
    public static final String ROOTTOL         = "ROOTTOL";

    public static final String TIME            = "TIME";
    public static final String TRIGGER         = "trigger";

    private int mptr; // "native" pointer to the matching WellaVan C++ class
    private int dptr; // "native" pointer to the matching WellaVan C++ class
    private String emsg; // error message
    private final int pmc; // copy of the private field in MC class

/**
  * Create a Proxy object for a Model object.
  * Use close() to release the object.
  */
    public Model() {
        pmc = createProxyModelClient(null);
    }

    public Model(ModelClient mc) {
        pmc = createProxyModelClient(mc);
    }

/**
  * Model WellaVan version
  */
    public static String version() {
        return "1.8";
    }
 /**
   * Get information about the specific engine version.
   */
    public static native String get_engine_info();

    /**
        For DEBUG work only
    */
    public void dump() {
        // Prints one line per symbol: its parameter value, then six T/F flags in the order given
        // by the header line.
        int n = countsym();
        System.out.println("******");
        System.out.println("\tModel.dump(): countsym() => " + n);
        System.out.println("\tsymname(param): isparam/isdisplay/isvar/isresv/isusersm/isresult");
        for (int i=0; i<n; i++) {
            double x = getparam(i);
            System.out.println("sym["+i+"] = "+getname(i)+"(" + x +"):\t" 
                +TF(isparam(i))+  "/"
                +TF(isdisplay(i)) + "/"
                +TF(isvar(i))+    "/" 
                +TF(isresv(i))+   "/" 
                +TF(isusersym(i))+   "/"
                +TF(isresult(i))
            );
        }
        System.out.println("******");
    }
    public String TF(boolean b) {
        return (b?"T":"F");
    }

    /**
     * Get the symbol indices of the result variables.
     *@return The index array, or null if there are no results.
     */
    public int[] getVars() {
        int i;
        int[] vars;
        // get collect num of results from engine
        int numResults=0;
        // Two passes over the symbol table. The first counts results so the array is sized
        // exactly. The second fills it with symbol indices in ascending order. Returns null, not
        // an empty array, when no symbol is a result.
        int nrs = countsym();
        for (i=0; i<nrs;i++) {
            boolean  result = isresult(i);
            if (result)
                numResults++;
        }
        if (numResults>0) {
            vars = new int[numResults]; // set size based on user settings
        }
        else {
            return null;
        }
        int k=0;
        for (i=0; i<nrs;i++) {
            boolean  result = isresult(i);
            if (result) {
                int vi = i;
                vars[k++] = vi;
            }
        }
        return vars;
    }

    /**
     * Get number of elements for the given vars.
     */
    public int getNumElements(int[] vars) {
        int i,j;
        int nelem=1;
    
        // The total starts at 1 and adds, for each variable, the product of its dimension sizes. A
        // variable with no dimensions adds 1. Example: a scalar and a 3x4 array give 1 + 1 + 12 =
        // 14.
        int nnelem = 1;
        for (j=0;j<vars.length;j++) {
            for (i = 0; i<getndim(vars[j]);i++) {
                nelem *= getdimsize(vars[j], i);
            }
            nnelem += nelem;
            nelem = 1;
        }
        return nnelem;
    }
 
    /**
     * Get symbol names.
     * @return An array of the symbols names.
     */

    public String[] getSymbolNames() {
        int i;
        int n = countsym();
        // names[i] is the name of symbol i, so array positions match symbol indices.
        String[] names = new String[n];
        for (i=0; i<n; i++) {
 		    names[i] = getname(i);
        }
        return names;
    }

    public boolean validateParameters() throws Exception {
        double starttime, stoptime;
        double dt, dtmin, dtmax, dtout;
        double tol, roottol;
        // Each run-control setting is looked up by its symbol name before any check runs.
        starttime = getparam(findsym(STARTTIME));
        stoptime  = getparam(findsym(STOPTIME));
        dt        = getparam(findsym(DT));
        dtmin     = getparam(findsym(DTMIN));
        dtmax     = getparam(findsym(DTMAX));
        dtout     = getparam(findsym(DTOUT));
        tol       = getparam(findsym(TOLERANCE));
        roottol   = getparam(findsym(ROOTTOL));
        System.out.println("start/stoptime, dt/min/max/out, tol/roottol" +
            starttime + "/" + stoptime + ", " +
            dt + "/" + dtmin + "/" + dtmax + "/" + dtout + "/" + tol + "/" + roottol);
        // Equal start and stop times are accepted.
        if(stoptime<starttime) 
            throw new Exception("STOPTIME must be greater than or equal to STARTTIME");
        // Written as !(x > 0) so that a NaN value also fails, which x <= 0 would let through.
        if(!(dt>0))
            throw new Exception("DT must be greater than zero");
        if(!(dtmin>0))
            throw new Exception("DTMIN must be greater than zero");
        if(!(dtmin<=dtmax))
            throw new Exception("DTMAX must be greater than or equal to DTMIN");
        // A DTOUT of zero is accepted.
        if(dtout<0)
            throw new Exception("DTOUT must be greater than or equal to zero");
        if(!(tol>0))
            throw new Exception("TOLERANCE must be greater than zero");
        if(!(roottol>0))
            throw new Exception("ROOTTOL must be greater than zero");
        return true;
    }

    /**
     * Returns the 1-based position of the named symbol among user symbols, counted in symbol-index
     * order. Returns -1 when the name is not a user symbol. Example: with user symbols at indices
     * 2, 5 and 7, a name at index 5 gives 2.
     */
    public int getUserSymIndex(String name) {
        int userSymNumber=0;
        int n,i;
        int symNumber=0;
        n = countsym();
        symNumber = findsym(name);
        for (i=0; i<n; i++) {
            boolean  u = isusersym(i);
            if (u) {
                userSymNumber++;
                if (symNumber==i) {
                    return userSymNumber;
                }
            }
        }
        return -1;
    }

    public int findTrigger() {
        // The trigger counts only as a scalar user symbol. A missing name, a non-user symbol or
        // any array gives -1.
        int t = findsym(TRIGGER);
        if(t>-1) {
            boolean  s = isusersym(t);
            int  d = getndim(t);
            if(!s||d>0) 
                t = -1;
        }
        return t;
    }

    /**
     * Is this a fixed size method?
     */
    public boolean isFixedSizeMethod() {
        // Method codes 0, 1 and 2 count as fixed-size; every other code does not.
        return ((getimethod()==0)
            || (getimethod()==1)
            || (getimethod()==2));
    }

    public native boolean compile(String text);  // compile string, try to handle compilation error

    public native int getimethod();
    public native String getimethodename(int iMethod);
    public static native String getimethodmname(int iMethod);
    public native int findimethod(String name);
    public native void setimethod(int iMethod);
    public native boolean var_imeth();
    public native int findsym(String name); // find index of named sym
    public native int countsym();
    public native int si_base();
    public native String getname(int index);
    public native boolean get_udt();
    public native int getnroot();
    public native boolean isparam(int index);
    public native boolean isvar(int index);
    public native boolean isresv(int index);
    public native boolean isusersym(int index);
    public native boolean isdisplay(int index);
    public native boolean isresult(int index);
    public native void setresult(int index);
    public native double getprogress(); // get % done
    public native void halt(); // halt engine

    public native double getparam(int index);

    public void setParam(int idx, double val) {
         setparam(idx, val);
    }
    public native void setparam(int index, double value);

    public native void commitparams(String text);

    public native void set_result(int index);
    public native void clear_results(); // unset all results

    public native void set_fast(boolean fast); // set fast disp

    public native void set_xstop(boolean xExtinction); // enable/disable extinction checking

/**
 * Run model.
 * @return number of steps successfully run.
*/

    public native int run(int[] vars, boolean batch);

    public native boolean getdata(int index, double[] data); // get data from model

/**
  * Get data from model.
  * @return true if the call was successful.
  */
    public native boolean getdata(int index, int[] offsets, double[] data); // get data from model

/**
 * Get number of dims.
 */
    public native int getndim(int index);

/**
  * Get dimension.
  * @return dim size
*/
    public native int getdimsize(int index, int whichdim);
    public native int getdimbase(int index, int whichdim);

  /**
   * Perform engine flow calculation.
   *@return true if the call was successful.
   */
    public native boolean calcflow(int index, int start, double[] xf, double[] yf);

    public native double[] calcfft(int index); // calc fft

    public native double[][] calcnullclines(int xi, int yi, double xl, double xh, double yl, double yh);

/**
  * Add one-dimensional data to x-y plot.
  * @return true if the call was successful.
  */

    public native boolean addDataset1D(String text, double[] xData, double[] yData);



/**
 * Remove data set from x-y plot.
 * @return true if the call was successful.
 */
    public native boolean removeDataset(String text);

    public String error() {
        return emsg;
    }

    public native int getnsteps(); // get number of steps in model

/**
 * Close the engine object and free the associated resources.
 */
    public void close() {
        free();
    }
    public synchronized native void free();

    private static native int createProxyModelClient(ModelClient mc);

}
