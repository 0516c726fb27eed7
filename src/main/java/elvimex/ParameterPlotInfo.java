/*
 * Holds the settings of a parameter-sweep plot: run count, start and end values, arithmetic flag,
 * swept parameter name, and the y-variable list in compressed string form. saveMe writes one
 * tagged line per setting. loadMe(LineNumberReader) reads that layout only when the loaded storage
 * version is above 20. loadMe(String) parses the older single-line layout only for version 20 or
 * below. Outside its version range, each loader does nothing.
 */
package elvimex;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.LineNumberReader;
import java.util.StringTokenizer;

import utils.EnDisListModel;

/**
 * Holds the settings of a parameter plot.
 * 
 * The settings are: 
 * int nRuns
 * double initValue
 * double finalValue
 * boolean isArithmetic
 * String selectedParamStr
 * String yvarmodel (compressed form of an EnDisListModel)
 * 
 */
public class ParameterPlotInfo {
    /**
     * Defaults describe three runs from 1 to 3.
     */
    int nRuns=3;
    double initValue=1;
    double finalValue=3;
    boolean isArithmetic=true;
    String selectedParamStr=null;
    String yvarmodel=null;  // compressed, see compressYVarModel
    
    public ParameterPlotInfo() {}
    /**
     * Creates a new ParameterPlotInfo object
     * 
     * @param nRuns number of runs (plots) to be made.
     * @param initValue initial value for the parameter(swept).
     * @param finalValue final value of the parameter (swept).
     * @param selectedParam The parameter being swept.
     * @param yvarmodel EnDisListModel
     */
    public ParameterPlotInfo(int nRuns,double initValue, double finalValue, boolean isArithmetic, String selectedParam, EnDisListModel yvarmodel) {
        this.nRuns=nRuns;
        this.initValue=initValue;
        this.finalValue=finalValue;
        this.isArithmetic=isArithmetic;
        this.selectedParamStr=selectedParam;
        this.yvarmodel=compressYVarModel(yvarmodel);
    }
    
    public ParameterPlotInfo(int nRuns,double initValue, double finalValue, boolean isArithmetic, String selectedParam, String yvarmodel) {
        this.nRuns=nRuns;
        this.initValue=initValue;
        this.finalValue=finalValue;
        this.isArithmetic=isArithmetic;
        this.selectedParamStr=selectedParam;
        this.yvarmodel=yvarmodel;
    }
    
    public ParameterPlotInfo duplicate() {
        // yvarmodel is already compressed here, so the String constructor copies it without
        // compressing it again.
        return new ParameterPlotInfo(nRuns,initValue,finalValue,isArithmetic,selectedParamStr,yvarmodel);
    }
    
    public void saveMe(BufferedWriter bw) throws IOException {
        bw.write("<paramGraph>\n");
            // Tags and values are separated by spaces so loadMe can split each line into tokens.
            bw.write("<nRuns> "+nRuns+" </nRuns>\n");
            bw.write("<initValue> "+initValue+" </initValue>\n");
            bw.write("<finalValue> "+finalValue+"  </finalValue>\n");
            bw.write("<isArithmetic> "+(isArithmetic?"1":"0")+" </isArithmetic>\n");
            bw.write("<selectedParam> "+selectedParamStr+" </selectedParam>\n");  //Symbol
            bw.write("<yvarmodel> "+yvarmodel+" </yvarmodel>\n");
        bw.write("</paramGraph>\n");
    }   
    public void loadMe(LineNumberReader br) throws IOException, ParseException,Exception {
        if (Document.loadDoc.storageLoadedVersion>20) {
            boolean done=false;
            String tmp;
            while (!done) {
                // Blank lines and lines whose first token is unknown are skipped.
                String line=br.readLine();
                if (line==null) throw new ParseException(""+br.getLineNumber());
                StringTokenizer st = new StringTokenizer(line);
                if (st.hasMoreTokens()) {
                    String tok1 = st.nextToken();
                    if (tok1.equals("<nRuns>")) {
                        nRuns=Integer.parseInt(st.nextToken());
                    } else if (tok1.equals("<initValue>")) {
                        initValue=Double.parseDouble(st.nextToken());
                    } else if (tok1.equals("<finalValue>")) {
                        finalValue=Double.parseDouble(st.nextToken());
                    } else if (tok1.equals("<isArithmetic>")) {
                        tmp=st.nextToken();
                        isArithmetic=tmp.equals("1");
                    } else if (tok1.equals("<selectedParam>")) {
                        // The name may contain spaces, so it is cut from the line rather than
                        // taken as a token. The single spaces beside the tags are dropped:
                        // "<selectedParam> k 1 </selectedParam>" gives "k 1".
                        int idx1=line.indexOf("<selectedParam>");
                        idx1+="<selectedParam>".length()+1;
                        int idx2=line.indexOf("</selectedParam>")-1;
                        selectedParamStr=line.substring(idx1,idx2);
                    } else if (tok1.equals("<yvarmodel>")) {
                        // The compressed model holds only digits and marker characters, so it is
                        // always one token.
                        yvarmodel = st.nextToken();
                    } else if (line.startsWith("</paramGraph>")) {
                        done=true;
                    }
                }
            }
        }
    }
    public void loadMe(String line) throws IOException,Exception {
        // storage versions 20 and earlier
        if (Document.loadDoc.storageLoadedVersion<=20) {
            StringTokenizer st = new StringTokenizer(line);
            String tmp;
            // Skips the leading tag; the values then follow in a fixed order.
            st.nextToken();
            nRuns=Integer.parseInt(st.nextToken());
            initValue=Double.parseDouble(st.nextToken());
            finalValue=Double.parseDouble(st.nextToken());
            tmp=st.nextToken();
            isArithmetic=tmp.equals("1");
            selectedParamStr=st.nextToken();
            // Later tokens extend the name with single spaces. This stops at a token that starts
            // with "!" and ends with "$", or is the empty model "%$", which is taken as
            // yvarmodel, or at the closing tag.
            while (st.hasMoreTokens()) {
                tmp=st.nextToken();
                if ((tmp.startsWith("!")&&tmp.endsWith("$"))||tmp.equals("%$")) {
                    yvarmodel=tmp;
                    return;
                } else if (tmp.equals("</paramGraph>")) {
                    return;
                } else {
                    selectedParamStr+=" "+tmp;
                }
            }
        }
    }
    public String compressYVarModel (EnDisListModel input) {
        String entries ="";
        for (int i=0; i<input.size();i++) {
            if (input.getElementAt(i) != null) {
                YItem temp = (YItem)input.getElementAt(i);
                entries+= "!" 
                    + Integer.toString(temp.getYVarID().get_SymID().get_sym()) + "!"
                    +"@" 
                    + Integer.toString(temp.getYVarID().get_SymID().get_class()) + "@"
                    + "#"
                    + Integer.toString(temp.get_idx()) + "#"
                    + "$";            
            }
        }
        return entries + "%$";
    }
}
