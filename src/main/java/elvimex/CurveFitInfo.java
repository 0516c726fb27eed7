/*
 * Holds the settings of a curve fit: the parameters to vary with their bounds and guesses, a
 * tolerance, a multi-fit flag, and either one selected fit or a list of fits. saveMe writes these
 * as tagged text and loadMe reads the same layout back, with FitSpec entries inside a MultiFit
 * block going to the list and others becoming the single fit. get_svar and get_dset expose the
 * single fit's variable and dataset only when multi-fit is off.
 */
package elvimex;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.LineNumberReader;
import java.util.Iterator;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;
import java.util.Vector;

/******************
Each fit holds on to its own dset variable.
*/

public class CurveFitInfo
{
   public        Vector<OptParm>    parms = new Vector<OptParm>();
   public        Vector<FitSpec>    fits  = new Vector<FitSpec>();
   public        boolean            mfits ;
   public        double             tol    = .001;
   public        FitSpec            singleFitSelected = null;//only used when !mfits

   /**
    * Returns null when multi-fit is on or no single fit is selected; CurveFitEval calls this in
    * single-fit mode.
    */
   public        String             get_svar ( )
   {
      if(mfits || singleFitSelected == null) return null;
      return singleFitSelected.svar;
   }
   
   public        String             get_dset ( )
   {
      if(mfits || singleFitSelected == null) return null;
      return singleFitSelected.dset;
   }
   
   public void dump()
   {
      System.out.println("Curve fit info:");
      
      System.out.println(" Tolerance: " + tol);
      System.out.println(" multifit: " + mfits);
      if(parms.size() > 0)
      {
         System.out.println(" Parameters: name, min, max, guess 1, guess 2");
      }
      for(int i = 0; i < parms.size(); i++)
      {
         OptParm op = parms.elementAt(i);
         System.out.println("   " + op.getName() + ", " + op.min() + ", " +
                            op.max() + ", " + op.guess1() + ", " + op.guess2());
      }
      if(singleFitSelected != null)
      {
         FitSpec fs =  singleFitSelected;
         System.out.println("  Fitting: " + fs.svar + " to " + fs.dset + " with weight " + fs.weight) ;
      }
      Iterator it = fits.iterator();
      while(it.hasNext())
      {  
         FitSpec fs =  (FitSpec) it.next();
         System.out.println("  Fitting: " + fs.svar + " to " + fs.dset + " with weight " + fs.weight) ;
      }
   }
   public void saveMe(BufferedWriter bw)
      throws IOException
   {
      bw.write("<CurveFitInfo>\n");
      // Tolerance and then the flag as 1 or 0 on one line, e.g. 0.001 1.
      bw.write(tol + " " + (mfits ? 1 : 0) + "\n");
      if(!parms.isEmpty())
      {
         for(int i = 0; i < parms.size(); i++)
         {
            OptParm op = parms.elementAt(i);
            op.saveMe(bw);
         }
      }
      // The single fit is written outside any MultiFit block, which is how loadMe tells it apart
      // from the list entries.
      if(singleFitSelected != null)
      {
         singleFitSelected.saveMe(bw);
      }
      if(!fits.isEmpty())
      {
         bw.write("<MultiFit>\n");
         Iterator it = fits.iterator();
         while(it.hasNext())
         {
            ((FitSpec) it.next()).saveMe(bw);
         }
         bw.write("</MultiFit>\n");
      }
      bw.write("</CurveFitInfo>\n");             
   }

   /**
    * Expects the opening <CurveFitInfo> line to be already consumed, since the first line read
    * must hold the tolerance and flag; loaded parameters and fits are appended to the current
    * lists.
    */
   public void loadMe(LineNumberReader br)
      throws IOException, NoSuchElementException
   {
      String line = null;
      boolean multifit = false;
      line = br.readLine();
      StringTokenizer st = new StringTokenizer(line);
      tol = Double.parseDouble(st.nextToken());
      // Any value above 0 turns multi-fit on.
      this.mfits = Integer.parseInt(st.nextToken()) > 0;
      while(true)
      {
         line = br.readLine();
         st = new StringTokenizer(line);
         // A blank line has no token, so nextToken throws NoSuchElementException; unrecognised
         // first tokens are skipped.
         String tok = st.nextToken();
            
         if("<MultiFit>".equals(tok))
         {
            multifit = true;
         }
         else if ("</MultiFit>".equals(tok))
         {
            multifit = false;
         }
         else if ("<OptParm>".equals(tok))
         {
            OptParm gp =   OptParm.loadOptParm(br);
            if(gp != null)
            {
               parms.addElement(gp);
            }
         }
         else if ("<FitSpec>".equals(tok))
         {
            FitSpec fi = FitSpec.loadFitSpec(br);
            if(fi != null)
            {
               if(multifit)
               {
                  fits.addElement(fi);
               }
               else
               {
                  // A later FitSpec outside a MultiFit block replaces an earlier one.
                  singleFitSelected = fi;
               }
            }
         }
         else if ("</CurveFitInfo>".equals(tok))
         {
            return;
         }
      }
   }
}
