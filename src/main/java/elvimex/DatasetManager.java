package elvimex;

import WellaVan.ModelClient;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.LineNumberReader;
import java.util.StringTokenizer;
import java.util.Vector;

import lantenor.DS1;
import lantenor.DS2;
import lantenor.DSEntry;
import lantenor.XYDataset;
import lantenor.XYRange;
import lantenor.XYZDataset;

import utils.math.Matrix;

/**
 * Keeps datasets in insertion order and reports changes to listeners as "event name" strings.
 */
public class DatasetManager implements ModelClient, Saveable {
  public static final String datasetRemoved = "dataset.removed";
  public static final String datasetRenamed = "dataset.renamed";
  public static final String datasetModified = "dataset.modified";

  public Vector<DSEntry> datasets = new Vector<>();
  private ElviMex app = ElviMex.app;

   /**
     * add a XYDataset to the datasets vector
     * @param ds a XYDataset
     */
    public void addDataset(XYDataset ds){
        // A same-named entry is replaced and the new one is appended at the end. Because find
        // falls back to a case-insensitive match, adding "A" replaces an existing "a".
        if (ds == null) return;
        String name = ds.getName();
        DSEntry tempds = find(name);
        if (tempds != null) {
            datasets.remove(tempds);
        }
        datasets.add(ds);
        // Notification is skipped when there is no application or notifier. add, rename and remove
        // have no such check.
        if (null != ElviMex.app && null != ElviMex.app.notifier)
            ElviMex.app.notifier.notifyAllListeners(this, datasetModified + " " + name);
    }
    /**
     * add a XYZDataset to the datasets vector
     * @param ds a XYZDataset
     */
    public void addDataset(XYZDataset ds){
        if (ds == null) return;
        String name = ds.getName();
        DSEntry tempds = find(name);
        if (tempds != null) {
            datasets.remove(tempds);
        }
        datasets.add(ds);
        if (null != ElviMex.app && null != ElviMex.app.notifier)
            ElviMex.app.notifier.notifyAllListeners(this, datasetModified + " " + name);
    }

/**
     * Returns all the DSEntry's
     */
    public Vector getDatasets() {
        return datasets;
    }

  /**
     * Returns the names of all the Datasets in the Datamanager
     */
    public Vector<String> getDatasetNames() {
        Vector<String> names = new Vector<>();
        for (int i = 0; i < datasets.size(); i++) {
            DSEntry ds= datasets.elementAt(i);
            names.add(ds.getName());
        }
        return names;
    }
  /**
     * Returns the name of the dataset at the given index, or null if out of range
     */
    public String getDatasetName(int i){
        String name=null;
        if (0<=i && i < datasets.size()){
            name=datasets.elementAt(i).getName();
        }
        return name;
    }
    
    public int length(){return datasets.size();}
  /**
     * adds an empty dataset to the DataManager
     *
     * @param name name of added dataset
     * @exception Exception is thrown when an error occurs
     * @return the added dataset
     */
  public DSEntry add(String name) throws Exception {
        // Unlike addDataset, add refuses an existing name, including a case-insensitive match.
        if (exists(name))
            throw new Exception("Dataset " + name + " already exists");
        DSEntry ds = new DSEntry(name);
        datasets.add(ds);
      ElviMex.app.notifier.notifyAllListeners(this, datasetModified + " " + name);

        return ds;
    }

  /**
     * allows user to rename a dataset
     *
     * @param oldName the old name of the dataset
     * @param newName the new name of the dataset
     * @exception Exception is thrown when an error occurs
     */
  public void rename(String oldName, String newName) throws Exception {
        // A null new name is ignored. The new name is not checked against existing datasets.
        if (newName != null) {
          DSEntry ds = find(oldName);
            if (ds != null) {
                ds.setName(newName);
              ElviMex.app.notifier.notifyAllListeners(this, datasetRenamed + " " + oldName + " " + newName);
            }
        }
    }



    /**
     * Removes a dataset from the datamanager
     *
     * @param name name of the dataset to be removed
     */
  public void remove(String name) {
    // The removed event is sent once, by the private remove, and only when a dataset matches.
    DSEntry ds = find(name);
    remove(ds);
  }

    /**
     * returns if a dataset exists
     *
     * @param name name of the dataset to be checked
     */
    public boolean exists(String name) {
     DSEntry ds = find(name);
     return ds !=null;
    }

    /**
     * returns if a dataset is 2D dataset
     *
     * @param name name of the dataset to be checked
     */
    public boolean is2D(String name) {
        boolean ret = false;
        DSEntry ds = find(name);
        if (ds != null && ds instanceof XYZDataset){
            ret = true;
        }
        return ret;
    }

    /**
     * returns if a dataset is 2D dataset
     *
     * @param ds the dataset to be checked
     */
    public boolean is2D(DSEntry ds) {
        boolean ret = false;
        if (ds != null && ds instanceof XYZDataset) {
            ret = true;
        }
        return ret;
    }


    /**
     * returns the data from the defined dataset
     *
     * @param name name of dataset
     * @param isMatrix should dataset be considered a 1D set or 2D matrix
     */
  public double[][] getDataset(String name, boolean isMatrix) {
    DSEntry ds = find(name);
    if (ds == null) {
      return null;
    }
    // Returns null when the named set is of the other kind. An XYZDataset is assumed to be a DS2
    // and an XYDataset a DS1.
    if (isMatrix) {
        if (ds instanceof XYZDataset) {
            DS2 ds2 = (DS2) ds;
            return ds2.getData();
        }
    }
    else { 
        if (ds instanceof XYDataset) {
            DS1 ds1 = (DS1) ds;
            return ds1.getData();
        }
    }
    return null;
  }

  public void import1D(String id, Matrix mat, int xc, int yc) {
      DS1 ds1 = new DS1(id, mat,xc,yc);
      addDataset(ds1);
  }
  public void import1D(String id, double[][] data) {
      DS1 ds1 = new DS1(id, data);
      addDataset(ds1);
  }
  public void import2D(String id, Matrix mat) {
       DS2 ds2 = new DS2( id, mat);
      addDataset(ds2);
  }

  /**
   * computes FFT of data
   */
  public XYDataset getFFT(String name, XYRange range) throws Exception {
      DS1 ds = new DS1(name);
      DSEntry entry = this.getDataset(name);
      ds = (entry instanceof DS1) ? (DS1) entry : null;
      if (ds == null) throw new Exception("dataset is not 1D");
      return ds.getFFT(range);
  }

    /**
     * find named dataset in vector of DSEntrys
     */
    public DSEntry find(String name){
        if (name != null) {
            // Only the text before the first space is compared, so a description such as "x (10
            // points)" resolves to "x". A name starting with a space is compared whole.
            int idx = name.indexOf(' ');
            if (idx > 0)
                name = name.substring(0, idx);

            for (int i = 0; i < datasets.size(); i++) {
                DSEntry ds = datasets.elementAt(i);
                if (ds.getName().equals(name))
                    return ds;
            }	
            // The case-insensitive pass runs only when there is no exact match, so an exact name
            // always wins.
            for (int i = 0; i < datasets.size(); i++) {
                DSEntry ds = datasets.elementAt(i);
                if (ds.getName().equalsIgnoreCase(name))
                    return ds;
            }
    }
    return null;

}
    
    /**
     * return the named DSEntry
     */
    public DSEntry getDataset(String name)
        throws Exception{
        
        DSEntry ds = find(name);
        return ds;
        }
    /**
     * return the named XYZDataset
     */
    public XYZDataset getDataset2(String name)
        throws Exception{
        
        DSEntry ds = find(name);
        if (ds != null){
            if (ds instanceof XYZDataset) 
                return (XYZDataset) ds;
            else
                throw new Exception("dataset is not 2D");
       }
        return null;
    }
    /**
     * return range of a dataset
     */
    public XYRange getRange(String name)
        throws Exception{
        DSEntry ds = find(name);
        if (ds != null){
            if (ds instanceof XYDataset) 
                return ds.getRange();
            else
                throw new Exception("dataset is not 1D");
        }
        return null;
    }

    public Vector<String> getDescriptionNames() {
        Vector<String> vec = new Vector<String>();
        for (int i = 0; i < datasets.size(); i++) {
            DSEntry ds = datasets.elementAt(i);
            vec.add(ds.getDescriptionName());
        }
        return vec;
    }
    
    /**
     * Linear scan. If two datasets share a description, the first one wins.
     */
    public String getNameByDescription(String description) {
        for (int i = 0; i < datasets.size(); i++) {
            DSEntry ds = datasets.elementAt(i);
            if (ds.getDescriptionName().equals(description)) 
                return ds.getName();
        }
        return null;
    }
    
    /**
     * remove named dataset in vector of DSEntrys
     */
    private void remove(DSEntry ds){
        if (ds != null) {
            datasets.remove(ds);
            ElviMex.app.notifier.notifyAllListeners(this, datasetRemoved + " " + ds.getName());
        }
    }
    
    public void saveMe(BufferedWriter bw) throws IOException {
        for (int i = 0; i < datasets.size(); i++) {
            DSEntry ds = datasets.elementAt(i);
            bw.write("<dataset>\n");
            // The loader keeps a single token here, so a name with spaces is truncated on reload.
            bw.write("<name> " + ds.getName() + " </name>\n");
            // Points and lines tags are written only when true; the loader defaults both to false.
            if (ds.getPlotPoints())
                bw.write("<points> true </points>\n");
            if (ds.getPlotLines())
                bw.write("<lines> true </lines>\n");
            
            if (ds instanceof DS1) {
                DS1 ds1 = (DS1) ds;
                bw.write("<is2D> 0 </is2D>\n");
                ds1.writeMatrix(bw);
            }
            else if (ds instanceof DS2) {
                DS2 ds2 = (DS2) ds;
                bw.write("<is2D> 1 </is2D>\n");
                ds2.writeMatrix(bw);
                
            }
            bw.write("</dataset>\n");
        }
    }
    
    /**
     * Reads one dataset up to "</dataset>". Unrecognised tags, including an opening "<dataset>",
     * are ignored. A blank line or end of input throws instead of returning.
     */
    public void loadMe(LineNumberReader br) throws IOException {
        try {
            int is2D = 0;
            String name = null;
            Matrix mat = null;
            boolean done = false;
            boolean plotPoints = false;
            boolean plotLines = false;
            while (!done) {
                String line = br.readLine();
                StringTokenizer st = new StringTokenizer(line);
                String tok = st.nextToken();
                if (tok.equals("<name>")) {
                    name = st.nextToken();
                }
                else if (tok.equals("<points>")) {
                    String str = st.nextToken();
                    plotPoints = Boolean.parseBoolean(str);
                } 
                else if (tok.equals("<lines>")) {
                    String str = st.nextToken();
                    plotLines = Boolean.parseBoolean(str);
                } 
                else if (tok.equals("<is2D>")) is2D = Integer.parseInt(st.nextToken());
                else if (tok.equals("<matrix>")) {
                    int rows = Integer.parseInt(st.nextToken());
                    int cols = Integer.parseInt(st.nextToken());
                    
                    // After its header line, the Matrix reads its own values from the same reader.
                    mat = new Matrix(rows, cols);
                    mat.loadMe(br);
                }
                else if (tok.equals("</dataset>")) {
                    done = true;
                    // A missing is2D tag leaves 0, so the dataset loads as 1D.
                    if (is2D > 0) { 
                        DS2 ds2 = new DS2(name,mat);
                        ds2.setPlotPoints(plotPoints);
                        ds2.setPlotLines(plotLines);
                        addDataset(ds2);
                    }
                    else {// 1D
                        // For 1D data, column 0 is taken as x and column 1 as y.
                        DS1 ds1 = new DS1(name,mat,0,1);
                        ds1.setPlotPoints(plotPoints);
                        ds1.setPlotLines(plotLines);
                        addDataset(ds1);
                    }
                    plotLines = plotPoints = false;
                }
            }
        }catch (NumberFormatException ex) {
            app.debug.report(ex);
        }
    }
}
