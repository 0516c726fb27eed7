/*
 * Measures how far a model simulation lies from measured datasets, as the value a minimizer
 * evaluates. The constructor clears the model's result variables, marks TIME and each fitted
 * variable as results, and records for each fit the result column, the dataset, the index range
 * inside STARTTIME to STOPTIME and a weight. eval runs the simulation, then for each fit
 * interpolates the simulated column at the dataset's x values and adds the weighted root mean
 * square deviation.
 */
package elvimex;

import java.util.Vector;

import lantenor.DSEntry;
import lantenor.XYDataset;
import lantenor.XYInterpolate;

import utils.math.Matrix;

public class CurveFitEval extends MinEval
{
         // Vector<CFEFitSpec>
   Vector      fits   = new Vector ( );
   /**
    * One interpolator, reattached to a different simulated column for each fit.
    */
   XYInterpolate  rund   = new XYInterpolate ( );

   public CurveFitEval ( Document doc ) throws Exception
   {
           super (doc.getModel());
   
      CurveFitInfo  cfi = doc.get_curve_fit ( );
      doc.get_dsm ( );

      // Clearing first leaves only TIME and the fitted variables as results, which the column
      // numbering below relies on.
      mdl.clear_results ( );
        // need to add the independent variable.
      int  timeIdx = mdl.findsym("TIME");
      mdl.set_result(timeIdx);
      
      if (cfi.mfits)
      {
                   // specify results
         for ( int i = 0; i < cfi.fits.size(); i++)
         {
            FitSpec  fi    =  cfi.fits.elementAt(i);
            int   idx;
            idx = mdl.findsym(fi.svar);
            mdl.set_result(idx);
         }
                   // specify tables
         int  col = 0;   // count # of result vars.
                        //notice, we assume TIME in column 0...
         int               s;
         // Columns are counted over result symbols in symbol-table order, e.g. with results TIME,
         // X and Y in that order a fit on Y gets column 2; two fits on one variable share its
         // column.
         for (s = 0; s < mdl.countsym(); s++)
         {
            if (mdl.isresult(s))
            {
               for ( int k = 0; k != cfi.fits.size(); k++)
               {
                  FitSpec fs      = cfi.fits.elementAt(k);
                  int   svaridx = mdl.findsym(fs.svar);
                  if (svaridx == s)
                  {
                     add_fitspec(doc, col, fs.dset, fs.weight);
                  }
               }
               col++;
            }
         }
      }
      else
      {
                   // specify result
         int  svaridx = mdl.findsym(cfi.get_svar());
         mdl.set_result(svaridx);
                   // specify table
                        // 1 == first real result variable in the Model...
         add_fitspec (doc, 1, cfi.get_dset ( ), 1.0);
      }
   }
   void add_fitspec (Document doc, int col, String dset, double weight)
      throws
         Exception
   {
           DatasetManager dsm = doc.get_dsm();
 
        //get the dataset at the name.
      DSEntry dsentry = null;
      dsentry = dsm.getDataset(dset);
         
           XYDataset  ds     =  null;
           if (((dsentry instanceof XYDataset) == false))
      {
         // datasets that are not XYDatasets are ignored
      }
      else
           {
              ds = (XYDataset) dsentry;
              int  n     = ds.getN ( );
                   // find beginning and ending indices of region to calculate deviation over
              double  starttime =  mdl.getparam(mdl.findsym("STARTTIME"));
              double  stoptime  =  mdl.getparam(mdl.findsym("STOPTIME"));
              int b;
              // b becomes the first index with x at or after STARTTIME and e the last at or before
              // STOPTIME, taking x as ascending; x values 0 to 4 with STARTTIME 1 and STOPTIME 3
              // give b = 1 and e = 3.
              for (b = 0; b < n && ds.getX(b) < starttime; ++b)
                 ;
              int e;
              for (e = n - 1; e >= b && ds.getX(e) > stoptime; --e)
                 ;
              // b greater than e means no point lies in the window, and the point count used by
              // eval would be zero or less.
              if (b > e)
              {
                 throw new Exception("Dataset \"" + dset 
                    + "\" contains no data points between STARTTIME and STOPTIME.");
              }
                   // add fitspec
              fits.addElement (new CFEFitSpec(col, ds, b, e, weight));
           }
        }
   class DS extends XYDataset
   {
           private Matrix  mat;
           private int   ycol;
           /**
            * Views a matrix as an XY dataset: x from column 0, y from column ycol, one point per
            * row.
            */
           public DS ( Matrix m, int y )
           {
                mat   = m;
                ycol  = y;
           }
           
     public int getN ( )
     {
             return mat.getRows ( );
     }
     public double getX (int i )
     {
             return mat.get(i,0);
     }
     public double getY (int i )
     {
             return mat.get(i,ycol);
     }
           
   }
   public double eval ( ) throws ExFail
   {
   run ( );
   
        int kk;
   double  total_dev = 0.0;
   for ( kk = 0; kk < fits.size(); kk++)
   {
      CFEFitSpec  fs = (CFEFitSpec)fits.elementAt(kk);
                   // attach a sub-part of the sim data to interpolator
      DS ds = new DS ( bufbe, fs.vcol);
      rund.attach (ds);
                   // compute deviation
      XYDataset  data = fs.data;
      double  ssq = 0;
      
      for ( int i = fs.begin; i <= fs.end; i++)
      {
         double  dev = (data.getY(i) - rund.getY(data.getX(i)));
         ssq += dev * dev;
      }
      // Adds the weight times the root mean square over begin to end; e.g. deviations 1 and -1
      // give sqrt(2/2) = 1, and weight 0.5 adds 0.5.
      total_dev += fs.weight * Math.sqrt(ssq / (fs.end - fs.begin + 1));
   }   
      return total_dev;
   }


}
/**************  EOF CurveFitEval.java ******************/
