/*
 * Displays one chemical reaction as a drawn panel embedded in a styled text document, and saves
 * and restores that reaction in a tagged text format. The constructor pulls the reaction text,
 * sides and rate constants from the dialog's crfProxy by reaction number, splits the text into
 * lines and filters them by the dialog's show flags. getBufferedImage re-filters from the full
 * line list and renders a cached image at the content scale, which paint draws back at the
 * unscaled size. loadMe must create the reaction in the proxy before constructing the panel,
 * because the constructor reads it back by number; a double click reopens the reaction dialog.
 */
package elvimex;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.LineNumberReader;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.text.AttributeSet;
import javax.swing.text.StyleConstants;

public class ChemicalReactionPanel extends EquationIconPanel
{
   /**
    * Base spacing in unscaled pixels: the indent of body lines and the vertical step between
    * lines, multiplied by the content scale when drawing.
    */
   private Dimension offset = new Dimension(16, 16);
   private ChemicalReactionDialog crd;
   /**
    * The lines currently shown: allStrings after enableStrings has removed those hidden by the
    * dialog's flags.
    */
   private String[] stringArray ;
   /**
    * Every line of the reaction text, kept whole so the filter can be reapplied when the dialog's
    * flags change.
    */
   private String[] allStrings ;
   /**
    * Both stay -1 until assigned; loadMe restores startOffset from the file, and saveMe writes
    * only startOffset, not endOffset.
    */
   public  int startOffset   = -1;
   public  int endOffset     = -1;

   public int reactionNumber;
   /**
    * These copies are taken from the proxy at construction; saveMe reads the proxy again instead
    * of using them.
    */
   public String lhs;
   public String rhs;
   public double kf;
   public double kr;

   private ElviMex app = ElviMex.app;
   
   public ChemicalReactionPanel(ChemicalReactionDialog crd, int num)
   {
      super(crd.doc) ;
      
      this.setName("ChemicalReactionPanel") ;
      this.dim = new Dimension(200, 200); 
      this.crd = crd;
      reactionNumber = num;
      // The reaction must already exist in crfProxy under this number, since its text and
      // constants are read from there.
      String s = crd.crfProxy.get_ReactionText(reactionNumber);
      lhs = crd.crfProxy.get_LHS(reactionNumber);
      rhs = crd.crfProxy.get_RHS(reactionNumber);
      kf  = crd.crfProxy.get_Kf(reactionNumber);
      kr  = crd.crfProxy.get_Kr(reactionNumber);
      this.allStrings = s.split("\n");
      this.stringArray = allStrings;
      //split a newline delimited string into an array of strings...
      attributes.addAttribute("CHEM", "RXN");
      StyleConstants.setComponent(attributes, this);
       
      enableStrings() ;
      this.setName(stringArray[0]) ;
      // Height is one 16-pixel row per shown line plus one, e.g. three lines give 64.
      dim.setSize(dim.width, offset.height*(stringArray.length+1));
      this.setSize(dim);
      this.addMouseListener(new DoubleClickListener());
   }

   
   public AttributeSet getAttributes()
   {
      return attributes;
   }
   
   public String getMainLine()
   {
      return stringArray[0];
   }

   public String[] getStringArray()
   {
      return stringArray;
   }
   
   /**
    * Wraps the first line in braces and ends every line with a newline, e.g. lines R1 and d/dt A =
    * -k*A give {R1}, newline, d/dt A = -k*A, newline.
    */
   public String getEquations()
   {
      String s = new String("{");
      s += stringArray[0];
      s+="}\n";
      for (int i = 1 ; i < stringArray.length; i++)
      {
         s += stringArray[i];
         s += "\n";
      }
      return s;
   }
   
      
    
   /**
    * Reads tagged lines until </ChemicalReactionPanel>. Blank lines and unknown tags are skipped.
    * End of input before the closing tag throws ParseException carrying the line number. LHS and
    * RHS keep the whole text between their tags; other tags keep the first token after the tag.
    */
   static public ChemicalReactionPanel loadMe(LineNumberReader br)
      throws IOException, ParseException, Exception
   {
      boolean done = false;
      String lhs = null;
      String rhs = null;
      double kf = 0.0;
      double kr = 0.0;
      // These stay -1 when the file has no <NUM> or <StartOffset> line.
      int loadNum = -1;
      int startOffset = -1;
      while(!done)
      {
         String line = br.readLine();
         if(line == null)
         {
            throw new ParseException(""+br.getLineNumber());
         }
         StringTokenizer st = new StringTokenizer(line);
         if(!st.hasMoreTokens()) continue;
         String tok = st.nextToken();
         if(tok.equals("<NUM>"))
         {
            loadNum = Integer.parseInt(st.nextToken());
         }
         else if(tok.equals("<StartOffset>"))
         {
            startOffset = Integer.parseInt(st.nextToken());
         }

         else if(tok.equals("<LHS>"))
         {
            // tagValue keeps the spaces inside a side's text, which the single-token parse used
            // for the numbers would cut off.
            lhs = tagValue(line, "LHS");
         }
         else if(tok.equals("<RHS>"))
         {
            rhs = tagValue(line, "RHS");
         }
         else if(tok.equals("<KF>"))
         {
            kf = Double.parseDouble(st.nextToken());
         }
         else if(tok.equals("<KR>"))
         {
            kr = Double.parseDouble(st.nextToken());
         }
         else if(line.startsWith("</ChemicalReactionPanel>"))
         {
            done = true;
         }
      }
      //NOTE: must create the corresponding reaction
      ChemicalReactionDialog myCrd = Document.loadDoc.getChemicalReactionDialog();
      myCrd.crfProxy.create_Reaction(loadNum, lhs, rhs, kf, kr);
      ChemicalReactionPanel crxp =
         new ChemicalReactionPanel(myCrd, loadNum);
      // startOffset is not passed through the constructor, so it is set on the new panel
      // afterwards.
      crxp.startOffset = startOffset;
      return crxp;
   }
    
   /**
    * Returns the trimmed text between the opening and closing tag, or to the line end if no
    * closing tag follows; e.g. "<LHS> A + B </LHS>" gives start 5, end 12 and the result "A + B".
    */
   private static String tagValue(String line, String tag)
   {
      int start = line.indexOf("<" + tag + ">") + tag.length() + 2;
      int end = line.lastIndexOf("</" + tag + ">");
      return line.substring(start, end < start ? line.length() : end).trim();
   }

   /**
    * Writes the block loadMe reads, one tag per line with the value between open and close tags;
    * sides and constants are read fresh from crfProxy, so changes made there since construction
    * are saved.
    */
   public void saveMe(BufferedWriter bw)
      throws IOException
   {
      String lhs = crd.crfProxy.get_LHS(reactionNumber);
      String rhs = crd.crfProxy.get_RHS(reactionNumber);
      double kf = crd.crfProxy.get_Kf(reactionNumber);
      double kr = crd.crfProxy.get_Kr(reactionNumber);
      bw.write("<ChemicalReactionPanel>\n");
      bw.write("<NUM> "+reactionNumber+" </NUM>\n");
      bw.write("<StartOffset> "+startOffset+" </StartOffset>\n");
      bw.write("<LHS> "+lhs+" </LHS>\n");
      bw.write("<RHS> "+rhs+" </RHS>\n");
      bw.write("<KF> "+kf+" </KF>\n");
      bw.write("<KR> "+kr+" </KR>\n");
      bw.write("</ChemicalReactionPanel>\n");
   }

   
   public void dump()
   {
      System.out.println("dumping ChemicalReactionPanel: ");
      for (int i = 0; i < stringArray.length; i++)
      {
         System.out.println(stringArray[i]);
      }
   }


//determine which strings are enabled or disabled, based on
//current ChemicalReactionDialog settings.
   private void enableStrings()
   {
      Vector<String> vec = new Vector<String>();
      // Any line starting with K counts as a constant line, e.g. Kf1 = 2 is hidden when showConsts
      // is false; lines matching no prefix are always kept.
      for (int i = 0 ; i < stringArray.length; i++)
      {
         boolean b = true;
         // first, determine the usage of the following line...
         if(stringArray[i].startsWith("RXN"))
         {
            b = crd.showRates;
         }
         else if (stringArray[i].startsWith("K"))
         {
            b = crd.showConsts;
         }
         else if (stringArray[i].startsWith("INIT"))
         {
            b = crd.showInits;
         }
         else if (stringArray[i].startsWith("d/dt"))
         {
            b = crd.showDiffs;
         }
         if(b)
         {
            vec.add(stringArray[i]);
         }
      }
      // If no line passes, toArray writes null into the one-slot array and returns it, so
      // stringArray becomes a single null entry.
      String [] a = vec.toArray(new String[1]);
      stringArray = a;
   }

   
   public Dimension getMinimumSize()
   {
      return getPreferredSize();
   }

   
   /**
    * Adds 2 pixels of height to the scaled size; the minimum and maximum sizes return this same
    * value, so a layout cannot stretch the panel.
    */
   public Dimension getPreferredSize()
   {
      Dimension d = getScaledDimension();
      d.setSize(d.width, d.height + 2);
      return d;
   }


   public Dimension getMaximumSize()
   {
      return getPreferredSize();
   }


   //get the possibly scaled dimension of this text area.
   private Dimension getScaledDimension()
   {
      // Divides by the content scale because the stored size is in image pixels; with scale 2, a
      // 212 by 64 image reports 106 by 32.
      float scale = app.getContentScaleFactor();
      return new Dimension(Math.round(dim.width/scale), Math.round(dim.height/scale));
   }

   
   public void paint(Graphics g)
      //paint that text panel....
   {
      Dimension sdim = getScaledDimension();
      // Draws the cached image into the size from getScaledDimension, so at scale 2 it is shown at
      // half its pixel size.
      g.drawImage(getBufferedImage(),0,0, sdim.width, sdim.height, Color.lightGray, this);
   }
   
   //generate and return a buffered image of this panel.
   public BufferedImage getBufferedImage()
   {
      // The image is built once and reused until bimage is null again; each rebuild re-filters
      // allStrings so flag changes made in the dialog take effect.
      if(bimage == null) 
      {
         float scale = app.getContentScaleFactor();
         // Fonts are scaled before calcMaxWidth measures with bodyFont, so the width matches the
         // scaled text.
         scaleFontSize(scale);
         Color veryLightGray = new Color(240,240,240);
         stringArray = allStrings;
         enableStrings() ;
         int maxWidth = calcMaxWidth();
         // Width is the scaled indent plus the measured text width, height one scaled row per line
         // plus one; e.g. scale 1, three lines and maxWidth 212 give 228 by 64.
         dim.setSize(Math.round(scale*offset.width+maxWidth), 
                     Math.round(scale*offset.height*(stringArray.length+1)));
         this.setSize(dim) ;
         bimage = new BufferedImage(dim.width, dim.height,
                                    BufferedImage.TYPE_INT_RGB);   
         Graphics2D g2d = bimage.createGraphics();
         //we need to paint that icon, maam....
         g2d.setColor(veryLightGray);
         g2d.fillRect(0,0, dim.width, dim.height);
         g2d.setColor(Color.lightGray);
         g2d.drawRect(0,0, dim.width-1, dim.height-1);
         g2d.setColor(Color.black);
         g2d.setFont(titleFont);

         //draw the title:
         g2d.drawString(stringArray[0], 0, Math.round(scale * offset.height));
         
         //write the remaining strings...
         g2d.setFont(bodyFont);
         // Body line i is drawn at row i+1, indented by one scaled offset, because the title took
         // row 1 at x 0.
         int j = 2;
         for (int i = 1 ; i < stringArray.length; i++)
         {
            g2d.drawString(stringArray[i], 
                           Math.round(scale * offset.width), 
                           Math.round(scale * offset.height*j));
            j++;
         }
         g2d.dispose();
      }
      return bimage;
   }

   
   private int calcMaxWidth()
      //calculate the max width of all the strings for this panel.
   {
      // Measuring starts from the panel's current width, so only a line that is wider with its
      // 16-pixel indent raises the result.
      Dimension maxDim = new Dimension(dim);
      maxDim.setSize(dim.width, offset.height*(stringArray.length+1));
      //need to calculate maxWidth by drawing the text
      BufferedImage bi =
         new BufferedImage(maxDim.width, maxDim.height, BufferedImage.TYPE_INT_RGB);
      Graphics2D g2d = bi.createGraphics();
      g2d.setFont(bodyFont);
      FontMetrics fontMetrics = g2d.getFontMetrics();
      for(int i = 0; i < stringArray.length; i++)
      {
         String str = stringArray[i];
         int x = fontMetrics.stringWidth(str);
         int totalWidth = offset.width + x;
         if(totalWidth > maxDim.width)
         {
            maxDim.width = totalWidth;
         }
      }
      // Rounds up to the next multiple of 16 and adds 4, e.g. 200 gives 200 + 4 + 16 - 8 = 212; an
      // exact multiple such as 208 still gains a full 16, giving 228.
      return maxDim.width+4+offset.width-maxDim.width % offset.width;
   }

   // Custom mouse listener that adds double click detection
   class DoubleClickListener
      extends MouseAdapter
   {
      @Override
      public void mouseClicked(MouseEvent e)
      {
         try
         {
            if(e.getClickCount() == 2)
            {
               // The listener is attached in the constructor to the panel itself, so the event
               // source is that panel.
               ChemicalReactionPanel crxp = (ChemicalReactionPanel) e.getSource();
               // No dialog is opened when the reaction dialog has no document.
               if(crd.doc != null)
               {
                  crd.doc.showChemicalReactionDialog(crxp);
               }
            }
         }
         catch (Exception ex)
         {
            // Failures are reported through app.debug instead of escaping the event thread.
            app.debug.report(ex);
         }
      }
   }
    
}
