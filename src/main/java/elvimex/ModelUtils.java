package elvimex;

import WellaVan.Model;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.JOptionPane;
import javax.swing.JTextField;

import lantenor.input;

import utils.math.Matrix;

/**
 * Various unrelated utilities for model manipulation.
 */
public class ModelUtils
{
  //=========
  // Methods
  //=========

  /**
   * Construct a floating-point exception error message
   * given a flags word
   */
  public static String error_fpex( int ex )
  {
    // construct a floating-point exception error message given a flags word
    String msg = cn.IDS_FPEX_PREFIX;

    // Bit 1 invalid, bit 2 overflow, bit 4 divide by zero, appended in that order; e.g. 5 gives
    // prefix + invalid + zero-divide, 0 gives the prefix alone, higher bits are ignored.
    if( (ex & 1) != 0 )
    {
      msg = msg + cn.IDS_FPEX_INVALID;
    }
    if( (ex & 2) != 0 )
    {
      msg = msg + cn.IDS_FPEX_OVERFLOW;
    }
    if( (ex & 4) != 0 )
    {
      msg = msg + cn.IDS_FPEX_ZERODIV;
    }

    return msg;
  }

  /**
   * Return the name of the parameter given the model and symbol index
   */
  public static String parm_name( Model model, int sym )
  {
    String str;
    // Symbols the model reports as variables get an "INIT " prefix, e.g. "INIT X".
    if( model.isvar(sym) )
      str = "INIT " + model.getname(sym);
    else
      str = model.getname(sym);

    return str;
  }

  /**
   *  Given a text field and a flag that tells
   * whether to alert the user if an invalid expression is entered,
   * evaluate an expression.
   *
   * @param w    text field to evaluate
   * @param msg  flag to display message box on error
   */
  public static double eval_field(JTextField w, boolean msg)
    throws Exception
  {
    double x = 0; // return value
    String str; // expression
    String err; // display

    try{
      str = input.string_input(w);  // get expression
      x = eval_expr(str);  // evaluate
      if(Double.isInfinite(x))  // validate
        err = cn.IDS_EXPR_NONFINITE;
    }
    catch( Exception ex ){
      // The focus, selection and message box happen only when msg is set; the exception is
      // rethrown either way.
      err = cn.IDS_EXPR_INVALID;
      if(msg){
        w.selectAll();
        w.requestFocus(true);
        JOptionPane.showMessageDialog(w, err);
      }
      throw ex;
    }

    if(Double.isInfinite(x)){
      err = cn.IDS_EXPR_NONFINITE;
      if(msg){
        w.selectAll();
        w.requestFocus(true);
        JOptionPane.showMessageDialog(w, err);
      }
      throw new Exception(err);
    }

    return x;
  }

  /**
   * Evaluate an expression and return the numeric result.
   */
  public static double eval_expr(String str)
  {
    // Only a plain number is accepted; any other text throws NumberFormatException.
    return Double.parseDouble( str );
  }
  
  /**
   *  Return the matrix represented by the text file specified
   *  by filename. Each row of the file must have the same number
   *  of columns. At least two rows and two columns must be present,
   *  or an error will be reported.
   *
   * @param filename    file to load as a matrix
   * @return            matrix loaded from the file
   */
  public static Matrix load_matrix(String filename) {
    int numCols = 0;
    int lineNumber = 0;
    BufferedReader in = null;
    try{

      File file;
      String str;
      Vector<Double> buf = null;
      Vector<Vector<Double>> rows = null;
      
      // open file
      file = new File(filename);
      in = new BufferedReader( new FileReader(file) );
      rows = new Vector<Vector<Double>>();

      while ((str = in.readLine()) != null) {
        lineNumber++;
        // Values may be separated by spaces, tabs, semicolons or commas.
        StringTokenizer st = new StringTokenizer(str, " \t;,");
        buf = new Vector<Double>();
        int countTokens = st.countTokens();
        // Blank lines are skipped and do not fix the column count.
        if (countTokens == 0) {
          continue;
        }
        while(st.hasMoreTokens()) {
          String tok = st.nextToken();
          try {
            double value = (Double.valueOf(tok)).doubleValue();
            buf.add(new Double(value));
          } catch (NumberFormatException nfe) {
            // stop reading this line at the first non-numeric token
            break;
          }
        }
        // A line whose first token is not numeric yields no values and is dropped, so header lines
        // are ignored; "1 2 x 3" keeps only 1 and 2.
        if (buf.size() > 0) {
          if (rows.size() == 0) {
            // The first numeric row fixes the column count for all later rows.
            numCols = buf.size();
          } else if (buf.size() != numCols) {
            throw new Exception("number of columns is not constant");
          }
          rows.addElement(buf);
        }
      } // while.
      if (rows.size() < 2 || numCols < 2) {
        throw new Exception("file must contain at least two rows and two " +
          "columns of data");
      }

      Matrix mat = new Matrix(rows.size(), numCols);
      for (int row = 0; row < rows.size(); row++) {
        buf = rows.elementAt(row);
        for (int col = 0; col < buf.size(); col++) {
          Double dd = buf.elementAt(col);
          mat.set(row, col, dd.doubleValue());
        }
      }
      return mat;
    }catch(Exception ex) {
      // Errors are shown to the user with the last line read and the method returns null, so
      // callers must handle null.
      JOptionPane.showMessageDialog(null, "Error importing file at line " + 
        lineNumber + " - " + ex.getMessage() );
    }finally {
      if (in != null) {
        try {
          in.close();
        } catch (Exception closeEx) {
          // ignore close failure
        }
      }
    }
    return null;
  }
}
