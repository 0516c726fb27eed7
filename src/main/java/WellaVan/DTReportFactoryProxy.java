package WellaVan;

/**
  * Class repreenting the C++ 'DTReportFactoryProxy' class
  * Proxy to a DTReportFactory
  */

public class DTReportFactoryProxy {

    /**
     * Each instance creates its own C++ object at construction, and finalize() frees it.
     */
    private long pDTReportFactoryProxy = newClass(); // Pointer to DTReportFactoryProxy object in C++ space

    protected void finalize() {
        free();
    }

    /**
      * Create a DTReportFactoryProxy object 
      * Use free() to release the object
      */
    public native long newClass();

    /**
      * Delete the referenced DTReportFactoryProxy object in C++ space
      */
    public synchronized native void free();

    public native void addDataset(String varName, double[] Xs, double[] Ys);
    /**
     * Float overload. It widens each element to double, which is exact, and passes the copies to
     * the native version. X and Y lengths are copied independently and never compared. A null
     * array throws at the length read.
     */
    public void addDataset(String varName, float[] fXs, float[] fYs) {
        int i;
        int xLen = fXs.length;
        int yLen = fYs.length;
        double[] dXs = new double[xLen];
        double[] dYs = new double[yLen];
        for (i=0;i<xLen;i++) {
            dXs[i]=(double)fXs[i];
        }
        for (i=0;i<yLen;i++) {
            dYs[i]=(double)fYs[i];
        }
        addDataset(varName, dXs, dYs);
    }

    public native String get_var_name(int i);
    public native double get_abs_max(int i);
    public native double get_rel_max(int i);
    public native double get_abs_time(int i);
    public native double get_rel_time(int i);
    public native double get_abs_ssq(int i);
    public native double get_rel_ssq(int i);
    public native double get_abs_rms(int i);
    public native double get_rel_rms(int i);
 
}

// end of DTReportFactoryProxy class
