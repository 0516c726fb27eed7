/*
 * Shows one model parameter as a row holding a 10x zoom checkbox, two step buttons, a slider and a
 * value label, and writes slider moves back to the document's model. Slider positions are integer
 * steps, and pos2num and num2pos convert between a position and a parameter value; when the
 * SliderInfo is logarithmic they work on the logarithm of the magnitude. The constructor repairs
 * an empty or out-of-range SliderInfo range before it builds the slider, and jbInit then lays out
 * the controls. stateChanged applies a finished move by setting the parameter and rerunning the
 * document, while repair pulls the model value back into the slider without triggering a run.
 */
package graph;

import WellaVan.Model;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.net.URL;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import elvimex.Document;
import elvimex.ElviMex;
import elvimex.cn;

import lantenor.SliderInfo;

public class SliderPanel extends JPanel implements ChangeListener, ActionListener {
   public static String id = "graph.SliderPanel";
   SliderInfo si;
   JCheckBox is10xCheckBox = new JCheckBox("10x");
   JButton leftArrowButton;
   JButton rightArrowButton;
   JSlider slider;
   JLabel label = new JLabel();
   FlowLayout layout = new FlowLayout(FlowLayout.LEFT);
   /**
    * Value the 10x window is centred on; it is set from the model in the constructor and updated
    * when the 10x box is checked.
    */
   double oldnum;
   int pos;
   int origSliderPos;
   DecimalFormat fm1 = new DecimalFormat("#######0.######", new DecimalFormatSymbols(
           Locale.US));
   DecimalFormat ef = new DecimalFormat("0.######E0", new DecimalFormatSymbols(
           Locale.US));

   Dimension buttonDim = new Dimension(20, 20);
   private ElviMex app = ElviMex.app;
   private Document doc;
   private Model model;
   /**
    * When true, every change event during a drag is applied; otherwise only the final position is
    * applied, once the drag ends.
    */
   private boolean immediate = false;

   /**
    * Set while repair moves the slider, so stateChanged updates the label but does not push the
    * value back into the model.
    */
   private boolean repairing = false;

   public SliderPanel(Document doc, SliderInfo si) throws Exception {
      super();
      this.doc = doc;
      this.model = doc.getModel();
      this.si = si;
      double curValue = 0;
      // An uncompiled model has no parameter to read, so the slider starts at value 0.
      if (doc.getModelIsCompiled()) {
         int symidx = model.findsym(si.getName());
         curValue = model.getparam(symidx);
      }
      oldnum = curValue;
      fix_slider_range(curValue);
      // JSlider needs an initial value within its bounds, so the position is clamped to 0..range;
      // origSliderPos keeps the unclamped position.
      int pos = num2pos(curValue);
      if (pos > range(si))
         pos = range(si);
      if (pos < 0)
         pos = 0;
      slider = new JSlider(0, range(si), pos);
      origSliderPos = num2pos(curValue);      
      jbInit();
   }

   /**
    * Rewrites si.min, si.max and si.inc so the slider can show curValue; in log mode the bounds
    * are in log space. A non-positive step count gives bounds 0..2×val with inc val/10, which is
    * 20 steps. Otherwise, if curValue lies outside the bounds, the range is recentred: 0..2×val
    * when linear, or val+ln(0.01) to val+ln(100) in log mode, a factor of 100 either side of the
    * value, with inc set to a twentieth of the span.
    */
   private void fix_slider_range(double curValue) {
      double val = curValue;
      if (si.log)
         val = Math.log(Math.abs(val));
      // if the range is negative or zero, fix it
      if (range(si) <= 0) {
         si.min = 0.0;
         si.max = 2.0 * val;
         si.min = 0.0;
         si.inc = val / 10;
         si.dfl = curValue;
         return;
      }
      // now check current slider position
      int pos = this.num2pos(curValue);
      if (pos < 0 || pos > range(si)) {
         // fix the slider range such that the current value is in the middle
         if (si.log) {
            si.min = Math.log(0.01) + val;
            si.max = Math.log(100) + val;
         }
         else {
            si.min = 0;
            si.max = 2 * val;
         }
         si.inc = (si.max - si.min) / 20;
      }
   }

   /**
    * Number of slider steps, truncated toward zero; for example min 0, max 10 and inc 0.5 give 20.
    */
   private int range(SliderInfo si) {
      return (int) ((si.max - si.min) / si.inc);
   }

   /**
    * Zero prints as "0". Magnitudes above 1000 or below 0.001 use scientific notation (1500 gives
    * 1.5E3); others print as plain decimals with up to six fraction digits.
    */
   private String fmt(double num) {
      if (num == 0)
         return "0";
      if (Math.abs(num) > 1000 || Math.abs(num) < 0.001)
         return ef.format(num);
      else
         return fm1.format(num);
   }

   /**
    * Reads the parameter back from the model and shows it. The repairing flag is raised around
    * setValue because setValue fires stateChanged, which would otherwise rerun the document.
    */
   public void repair() {
      int symidx = si.getSymIdx();
      if (symidx < 0)
         return;
      // update the slider to reflect the current parameter value
      double curValue = model.getparam(symidx);
      String name = si.getName();
      label.setText(name + " = " + fmt(curValue));
      repairing = true;
      slider.setValue(num2pos(curValue));
      repairing = false;
   }

   static boolean firstTime = true;

   /**
    * firstTime is static, so only the first SliderPanel painted in the application runs this
    * initial repair.
    */
   public void paint(Graphics gr) {
      if (firstTime) {
         firstTime = false;
         repair();
      }
      super.paint(gr);
   }

   protected boolean isClosable() {
      return true;
   }

   public void closeIt() {
   }

   /**
    * Maps a slider position to a parameter value. Normally the position is spread linearly over
    * min..max: with min 0, max 10 and 20 steps, pos 5 gives 2.5. In 10x mode the whole slider
    * covers a tenth of the span, centred on oldnum: with oldnum 5 the window is 4.5..5.5, so pos
    * 20 gives 5.5. In log mode the result is exponentiated, and it is negated if si.neg is set.
    */
   public double pos2num(int pos) {
      double num = 0.0;
      double onum = oldnum;
      if (si.log)
         onum = Math.log(Math.abs(onum));
      if (is10xCheckBox.isSelected()) {
         num = onum - (si.max - si.min)/20 + pos * (si.max - si.min)/10 / range(si);
      }
      else {
         num = si.min + pos * (si.max - si.min) / range(si);
      }
      if (si.log) {
         num = Math.exp(num);
         if (si.neg)
            num = -num;
      }
      return num;
   }

   /**
    * Inverse of pos2num, rounded to the nearest step. The result is not clamped and can fall
    * outside 0..range; for example, value 12 with min 0, max 10 and 20 steps gives 24.
    */
   public int num2pos(double num) {
      double onum = oldnum;
      if (si.log) {
         num = Math.log(Math.abs(num));
         onum = Math.log(Math.abs(onum));
      }
      int pos;
      if (is10xCheckBox.isSelected()) {
         pos = (int) Math.round((num - (onum - (si.max - si.min) / 20)) / ((si.max - si.min) / 10) * range(si));
      }
      else {
         pos = (int) Math.round((num - si.min) / (si.max - si.min) * range(si));
      }
      return pos;
   }

   /**
    * Each arrow moves the slider one step. origSliderPos records the starting position so
    * stateChanged can undo a rejected value.
    */
   public void actionPerformed(ActionEvent ae) {
      int pos = slider.getValue();
      origSliderPos=pos;
      if (ae.getSource() == leftArrowButton)
         slider.setValue(pos - 1);
      else if (ae.getSource() == rightArrowButton)
         slider.setValue(pos + 1);
   }

   private void jbInit() throws Exception {
      this.is10xCheckBox.setText("10x");
      // The checkbox has its own listener through an adapter, separate from this panel's handler
      // for the arrow buttons.
      this.is10xCheckBox.addActionListener(new SliderPanel_is10xCheckBox_actionAdapter(this));
      label.setText(cn.emptyStr);
      this.setLayout(layout);
      slider.addChangeListener(this);
      this.add(this.is10xCheckBox);
      // fall back to text buttons when the arrow images are missing
      URL limg = getClass().getResource("resource/leftArrow.gif");
      if (limg != null){
         ImageIcon leftArrowIcon= new ImageIcon(limg);
         leftArrowButton = new JButton(leftArrowIcon);
      }
      else
         leftArrowButton = new JButton("<<");

      leftArrowButton.addActionListener(this);
      leftArrowButton.setPreferredSize(buttonDim);
      this.add(leftArrowButton);
      URL rimg = getClass().getResource("resource/rightArrow.gif");
      if (rimg != null){
         ImageIcon rightArrowIcon= new ImageIcon(rimg);
         rightArrowButton = new JButton(rightArrowIcon);
      }
      else
         rightArrowButton = new JButton(">>");

      rightArrowButton.addActionListener(this);
      rightArrowButton.setPreferredSize(buttonDim);
      this.add(rightArrowButton);
      this.add(slider);
      this.add(label);
      // The change listener is already attached at this point. If this position differs from the
      // one the slider was built with, stateChanged runs and applies it to the model.
      int symidx = si.getSymIdx();
      double curValue = model.getparam(symidx);
      String name = si.getName();
      label.setText(name + " = " + fmt(curValue));
      slider.setValue(num2pos(curValue));
      // Double-clicks anywhere on the panel open the slider definitions; the drag listener on the
      // slider does nothing.
      this.addMouseListener(new MyMouseAdapter());
      slider.addMouseMotionListener(new MyMouseMotionAdapter());
   }

   class MyMouseMotionAdapter extends MouseMotionAdapter {
      public void mouseDragged(MouseEvent me) {
      }
   }

   class MyMouseAdapter extends MouseAdapter {
      public void mouseClicked(MouseEvent me) {
         try {
            if (me.getClickCount() == 2) { // double click
               String name = si.getName();
               // Opens the slider definition for this parameter by its name; failures are reported
               // rather than thrown into the event thread.
               ElviMex.app.parametersMenu.defineSliders(name);
            }
         }
         catch (Exception ex) {
            app.debug.report(ex);
         }
      }
   }

   /**
    * Turns off auto-scaling on axes 1 and 2 of every graph panel of the document that is not
    * locked; locked panels are left as they are.
    */
   private void setGraphsNoAutoScale() {
      Vector<COutputFrame> olist = doc.getAllGraphPanels();
      for (int i = 0; i < olist.size(); i++) {
         COutputFrame gtp = olist.elementAt(i);
         if (!gtp.get_lock()) {
            COutputView view = gtp.get_cview();
            view.plot.get_axis(1).setAutoScale(false);
            view.plot.get_axis(2).setAutoScale(false);
         }
      }
   }

   /**
    * The label follows the slider on every event, including drags and repairs; the model is only
    * touched after the repairing check.
    */
   public void stateChanged(ChangeEvent e) {
      int symidx = si.getSymIdx();
      // Captured before any change so that a failed update can restore it.
      double origParamValue = doc.getModel().getparam(symidx);

      JSlider source = (JSlider) e.getSource();
      pos = source.getValue();
      double wvalue = pos2num(pos);
      String name = si.getName();
      label.setText(name + " = " + fmt(wvalue));
      if (repairing)
         return;
      // During a drag only the label moves, and the value is applied once the drag ends. The
      // parameter is set and the document is rerun and repaired; only after all three succeed does
      // origSliderPos advance.
      if (immediate || !source.getValueIsAdjusting()) {
         try {
            doc.set_param(symidx, wvalue, false, true);
            doc.run_single();
            doc.repair();
            origSliderPos = pos;
         }
         catch (Exception ex) {
            JOptionPane.showMessageDialog(this, ex.getMessage() + ".\n" + "The parameter has been reset to its last legal value.",
                    "Attempt to set Paramter to Illegal Value", JOptionPane.ERROR_MESSAGE);
           // Resetting the slider fires stateChanged again, which reapplies the value at
           // origSliderPos.
           doc.getModel().setParam(symidx, origParamValue); // restores initial value
            source.setValue(origSliderPos); // resets slider.
         }
      }
   }

   /**
    * Flips the checkbox back for a moment to compute the current value in the mode that was active
    * before the click, then positions the slider for the new mode. Switching on centres the zoom
    * window on that value, so the thumb lands in the middle. Switching off places the thumb where
    * the value lies in the full range.
    */
   void is10xCheckBox_actionPerformed(ActionEvent e) {
      int pos = slider.getValue();
      boolean selected = is10xCheckBox.isSelected();
      is10xCheckBox.setSelected(!selected);
      double num = pos2num(pos);
      is10xCheckBox.setSelected(selected);
      if (selected)
         oldnum = num;
      slider.setValue(num2pos(num));
   }
}
