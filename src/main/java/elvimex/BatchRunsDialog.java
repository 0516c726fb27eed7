/*
 * Modal dialog in which the user picks a visible model parameter, a number of runs, initial and
 * final values and arithmetic or geometric spacing, previews the values, and then stores a Series
 * for that parameter in the document and starts the multiple runs. init fills the parameter combo
 * and restores the saved run mode. reset then loads the chosen parameter's saved series or its
 * defaults, and calcValues recomputes the preview list. Errors are kept as red label colors set by
 * MyNumberField, and errorExists reads them to decide whether OK is enabled. handleOK checks the
 * series again before writing it to the document.
 */
package elvimex;

import WellaVan.Model;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.HeadlessException;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;
import java.util.Vector;

import javax.swing.ButtonGroup;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.TitledBorder;

/**
 * Displays and handles a dialog for Series object configuration.
 *
 * @see Document
 */


public class BatchRunsDialog extends ButtonDialog implements ActionListener,
	      KeyListener
	  {
	Document doc;
	/**
	 * Parameter the series applies to. init takes it from the document, and updateCurrentMRunParam
	 * replaces it with the entry in params whose model name matches the combo selection.
	 */
	parm_info currentMRunParam;
  JPanel jPanel1 = new JPanel();
  JButton cancelButton = new JButton(cn.cancelStr);
  JButton okButton = new JButton(cn.okStr);
  JPanel topPanel = new JPanel();
  JPanel modePanel = new JPanel();
  ButtonGroup modeGroup;
  JRadioButton separateRB = new JRadioButton();
  JRadioButton meanRB = new JRadioButton();
  JRadioButton meansdRB = new JRadioButton();
  JLabel modeLabel = new JLabel();
  JPanel fieldPanel = new JPanel();
  JPanel parameterPanel = new JPanel();
  JPanel initialPanel = new JPanel();
  JPanel finalPanel = new JPanel();
  JLabel numRunsLabel = new JLabel();
  MyNumberField runsTextField = new MyNumberField(numRunsLabel);
  JLabel initialValueLabel = new JLabel(cn.initialValueStr);
  MyNumberField initialValueField = new MyNumberField(initialValueLabel);
  JLabel finalValueLabel = new JLabel(cn.finalValueStr);
  MyNumberField finalValueField = new MyNumberField(finalValueLabel);
  JLabel Parameter = new JLabel();
  JComboBox paramCombo = new JComboBox();
  JPanel runsPanel = new JPanel();
  JPanel seriesPanel = new JPanel();
  JPanel valuesPanel = new JPanel();
  JRadioButton arithmeticRB = new JRadioButton();
  JRadioButton geometricRB = new JRadioButton();
  JLabel jLabel1 = new JLabel();
  JLabel jLabel2 = new JLabel();
  DefaultListModel listModel = new DefaultListModel();
  JList valuesList = new JList(listModel);
  JPanel jPanel2 = new JPanel();
  Dimension fieldDim = new Dimension(100, 24);
  /**
   * First combo entry, meaning no parameter is chosen; reset disables all value controls when it
   * is selected.
   */
  private String noneStr = "(None)";
  /**
   * Run mode shown by the radio buttons. init loads it from the document and falls back to
   * separate when the stored value is not below Series.mrm_count; handleOK reads it back from the
   * buttons.
   */
  int mrm = Series.mrm_separate;
  /**
   * Copies of the visible parameters, in the same order as the combo entries that follow noneStr.
   */
  Vector<parm_info> params;
  /**
   * Inclusive bounds on the number of runs, checked both in calcValues and in validateSeries.
   */
  private static final int MINRUNS = 1;
  private static final int MAXRUNS = 1000000;
  /**
   * Formats preview values; init replaces it with a pattern whose optional fraction digits follow
   * the table precision preference.
   */
  DecimalFormat fm1 = new DecimalFormat("#######0.##", new DecimalFormatSymbols(Locale.US));
  private ElviMex app = ElviMex.app;

  /**
   * Builds the components, loads the document state, then makes the dialog modal.
   */
  public BatchRunsDialog(Document d) throws HeadlessException, Exception {
      super(ElviMex.app, cn.batchRunsStr);
      this.doc = d;
      jbInit();
      init();
      setModal(true); // to block user input to other windows
  }

  /**
   * The combo is emptied first because init appends noneStr and every visible parameter again,
   * which would otherwise duplicate the entries.
   */
  public void resetDocument(Document d){
  	doc = d;
  	paramCombo.removeAllItems();
  	init();
  }
  
  /**
   * Selects the radio button that matches mrm, and enables OK only if the document accepts that
   * mode for the current parameter.
   */
  private void setmode() {
  	separateRB.setSelected(mrm == Series.mrm_separate);
  	meanRB.setSelected(mrm == Series.mrm_mean);
  	meansdRB.setSelected(mrm == Series.mrm_meansd);
      okButton.setEnabled(doc.valid_mrmode(mrm, currentMRunParam));
  }
  void init(){
      if (doc != null) {
          currentMRunParam = doc.get_cur_mrparm();

          mrm = doc.get_mrmode();
          if (mrm >= Series.mrm_count) {
              mrm = Series.mrm_separate;
          }
          setmode();
      }

      String selectionName = noneStr;

      int np = doc.get_nparms();
      // Leaves room for every parameter plus the none entry.
      paramCombo.setMaximumRowCount(np + 1);
      paramCombo.addItem(noneStr);
      Model model = doc.getModel();

      // The mean modes are disabled, with a tooltip, when the model does not use a fixed-size
      // method; a null model leaves them enabled.
      if (model != null && !model.isFixedSizeMethod()) {
      	meanRB.setToolTipText("Mean and Mean +/- SD available only for fixed time step integration methods");
      	meansdRB.setToolTipText("Mean and Mean +/- SD available only for fixed time step integration methods");
          meanRB.setEnabled(false);
          meansdRB.setEnabled(false);
      }
      else {
          meanRB.setToolTipText(null);
          meansdRB.setToolTipText(null);
          meanRB.setEnabled(true);
          meansdRB.setEnabled(true);
      }

      if (model == null)
          return;

      // Only parameters the document reports as visible are listed, each copied with its symbol
      // index and default. The one whose symbol index matches the current run parameter becomes
      // the combo selection.
      params = new Vector<parm_info>();
      for (int i = 0; i < np; i++) {
          parm_info pi = doc.get_parm_info(i);
          if (doc.vis_parm(pi)) {
              parm_info param = new parm_info(pi.symidx, pi.dfl);
              params.addElement(param);
              paramCombo.addItem(model.getname(param.symidx));
              if (currentMRunParam != null && pi.symidx == currentMRunParam.symidx) {
                  selectionName = model.getname(param.symidx);
              }
          }
      }

      paramCombo.setSelectedItem(selectionName);

      // set the precision using the value read in from prefs.
      int precision = ElviMex.app.prefs.getAsInt(prefStrs.Table + "." +
                                                  prefStrs.Precision, 2);
      // Example: a precision of 3 gives the pattern #######0.###, so 2.5 shows as 2.5 and one
      // third as 0.333. US symbols keep the decimal point a period whatever the default locale.
      String dfstr = "#######0.";
      for (int i = 0; i < precision; i++) {
          dfstr += "#";
      }
      fm1 = new DecimalFormat(dfstr, new DecimalFormatSymbols(Locale.US));

      reset();
  }

  /**
   * Enables the series controls only when a real parameter is selected. In that case it fills the
   * fields from the document's saved series for that parameter. Without a saved series it uses the
   * parameter's current model value for both ends and 3 runs. It then previews the values. When no
   * parameter is selected it clears the fields and the list and disables OK.
   */
  private void reset() {
      Model model = doc.getModel();
      if (model == null) {
          return;
      }

      String whichParam = (String) paramCombo.getSelectedItem();
      boolean paramSelected = whichParam != null && !whichParam.equals(noneStr);
      separateRB.setSelected(mrm == Series.mrm_separate);
      arithmeticRB.setEnabled(paramSelected);
      geometricRB.setEnabled(paramSelected);
      initialValueField.setEnabled(paramSelected);
      finalValueField.setEnabled(paramSelected);
      valuesList.setEnabled(paramSelected);

      initialValueLabel.setEnabled(paramSelected);
      finalValueLabel.setEnabled(paramSelected);

      if (paramSelected) {
          // Must run before get_series so that the lookup uses the newly selected parameter.
          updateCurrentMRunParam();
          arithmeticRB.setSelected(true);
          double value = model.getparam(model.findsym(whichParam));
          double initVal = value, finalVal = value;

          Series currMRSeries = doc.get_series(currentMRunParam);
          if (currMRSeries != null) {
              runsTextField.setText("" + currMRSeries.numRuns);
              initVal = currMRSeries.initialValue;
              finalVal = currMRSeries.finalValue;
              // A saved series also restores its spacing type and the document's run mode.
              arithmeticRB.setSelected(currMRSeries.seriesType == Series.ARITHMETIC);
              geometricRB.setSelected(currMRSeries.seriesType != Series.ARITHMETIC);
              int mode = doc.get_mrmode();
              separateRB.setSelected(mode == Series.mrm_separate);
              meanRB.setSelected(mode == Series.mrm_mean);
              meansdRB.setSelected(mode == Series.mrm_meansd);
          }
          else {
              runsTextField.setText("3");
          }

          initialValueField.setText(cn.emptyStr+initVal);
          finalValueField.setText(cn.emptyStr+finalVal);
          calcValues();
      }
      else {
          initialValueField.setText(cn.emptyStr);
          finalValueField.setText(cn.emptyStr);
          listModel.removeAllElements();
          okButton.setEnabled(false);
      }
  }

  /**
   * Clears earlier error marks before the values are parsed again, since MyNumberField only ever
   * sets a label red.
   */
  private void resetErrorLabels() {
      numRunsLabel.setForeground(Color.black);
      initialValueLabel.setForeground(Color.black);
      finalValueLabel.setForeground(Color.black);
  }

  /**
   * A red label is the error flag. Disabled value fields, as when no parameter is selected, also
   * count as an error. Colors are compared by reference to Color.red.
   */
  private boolean errorExists() {
      return numRunsLabel.getForeground() == Color.red
              || initialValueLabel.getForeground() == Color.red ||
              finalValueLabel.getForeground() == Color.red
              || !initialValueField.isEnabled() || !finalValueField.isEnabled();
  }

  private void updateOkButton() {
      okButton.setEnabled(!errorExists() && doc.valid_mrmode(getMode(), currentMRunParam));
  }

  /**
   * Rebuilds the preview list from the three fields. A parse failure adds ??? and leaves the
   * failing label red. A run count outside the bounds shows a message and returns before the OK
   * button is updated.
   */
  private void calcValues() {
      try {
          resetErrorLabels();
          listModel.removeAllElements();
          double initVal = initialValueField.getDouble();
          double finalVal = finalValueField.getDouble();
          int numRuns = runsTextField.getInt();
          if (numRuns < MINRUNS || numRuns > MAXRUNS) {
              JOptionPane.showMessageDialog(this,
                                            "Number of runs must be between " +
                                            MINRUNS + " and " + MAXRUNS);
              return;
          }
          double diff = finalVal - initVal;
          // steps between the first and last value; one run takes the initial value
          int steps = Math.max(numRuns - 1, 1);
          // Equal ends give a single ??? entry instead of a list of repeated values.
          if (diff == 0) {
              listModel.addElement("???");
          }
          else if (arithmeticRB.isSelected()) {
              // Example: 3 runs from 1 to 2 give steps 2 and inc 0.5, so the values are 1, 1.5 and
              // 2.
              double inc = diff / steps;
              for (int i = 0; i < numRuns; i++) {
                  double value = initVal + inc * i;
                  listModel.addElement(fm1.format(value));
              }
          }
          else { // do a geometric series

             // Each value is exp of a weighted mean of the logs of the two magnitudes, so i = 0
             // gives |initVal| and i = steps gives |finalVal|. Example: 3 runs from 1 to 100 give
             // steps 2 and the values 1, 10 and 100.
             for (int i = 0; i < numRuns; i++) {
                 // use logs here, otherwise exact final value not comp.
                 double value = Math.exp( ((i * Math.log(Math.abs(finalVal))) +
                                           ((steps - i) * Math.log(Math.abs(initVal)))) / steps);

                 // The sign comes from initVal alone. validateSeries separately requires both ends
                 // of a geometric series to be nonzero and of the same sign.
                 if (initVal >= 0) {
                     value = Math.abs(value);
                 } else {
                     value = -Math.abs(value);
                 }
                 listModel.addElement(fm1.format(value));
             }

          }
      }
      catch (Exception ex) { // problem with values, so indicate that somehow
          listModel.addElement("???");
      }
      updateOkButton();
  }

  /**
   * Lays out a 2-by-2 grid of the parameter fields, run mode, series type and value list, with OK
   * and Cancel added through addButton. The dialog, the three number fields and the combo all use
   * this as key listener, so typing in them updates the preview.
   */
  private void jbInit() throws Exception {
      this.setSize(400, 300);
      jPanel1.setLayout(new BorderLayout());
      cancelButton.addActionListener(this);
      okButton.addActionListener(this);
      topPanel.setLayout(new GridLayout(2, 2));
      modePanel.setBorder(new TitledBorder(""));
      modePanel.setLayout(new GridLayout(4, 1));
      separateRB.setText(cn.keepRunsSeparateStr);
      meanRB.setText(cn.computeMeanStr);
      meansdRB.setText(cn.computeMeanSDStr);
      modeGroup = new ButtonGroup();
      fieldPanel.setBorder(new TitledBorder(""));
      modeGroup.add(separateRB);
      modeGroup.add(meanRB);
      modeGroup.add(meansdRB);
      separateRB.addActionListener(this);
      meanRB.addActionListener(this);
      meansdRB.addActionListener(this);
            modeLabel.setHorizontalAlignment(SwingConstants.CENTER);
      modeLabel.setText(cn.modeStr);
      fieldPanel.setLayout(new GridLayout(4, 1));
      finalValueField.setMinimumSize(fieldDim);
      finalValueField.setPreferredSize(fieldDim);
      finalPanel.setLayout(new FlowLayout(FlowLayout.RIGHT));
      initialPanel.setLayout(new FlowLayout(FlowLayout.RIGHT));
      parameterPanel.setLayout(new FlowLayout(FlowLayout.RIGHT));
      initialValueField.setMinimumSize(fieldDim);
      initialValueField.setPreferredSize(fieldDim);
      initialValueField.addKeyListener(this);
      initialValueField.addActionListener(this);
      finalValueField.addKeyListener(this);
      finalValueField.addActionListener(this);
      runsTextField.addKeyListener(this);
      runsTextField.addActionListener(this);
      this.addKeyListener(this);
      paramCombo.addKeyListener(this);
      Parameter.setText(cn.parameterStr);
      numRunsLabel.setText(cn.numRunsStr);
      runsPanel.setLayout(new FlowLayout(FlowLayout.RIGHT));
      paramCombo.setMinimumSize(fieldDim);
      paramCombo.setPreferredSize(fieldDim);
      paramCombo.addActionListener(this);
      runsTextField.setMinimumSize(fieldDim);
      runsTextField.setPreferredSize(fieldDim);
      ButtonGroup seriesGroup = new ButtonGroup();
      arithmeticRB.setText(cn.arithmeticStr);
      geometricRB.setText(cn.geometricStr);
      seriesGroup.add(arithmeticRB);
      seriesGroup.add(geometricRB);
      arithmeticRB.addActionListener(this);
      geometricRB.addActionListener(this);
      seriesPanel.setBorder(new TitledBorder(""));
      seriesPanel.setLayout(new GridLayout(4, 1));
      jLabel1.setHorizontalAlignment(SwingConstants.CENTER);
      jLabel1.setText(cn.seriesTypeStr);
      jLabel2.setText(cn.valuesStr);
      seriesPanel.add(jLabel1, null);
      seriesPanel.add(arithmeticRB, null);
      seriesPanel.add(geometricRB, null);

      getContentPane().add(jPanel1, BorderLayout.CENTER);
      this.addButton(okButton);
      this.addButton(cancelButton);
      jPanel1.add(topPanel, BorderLayout.CENTER);
      fieldPanel.add(parameterPanel, null);
      fieldPanel.add(runsPanel, null);
      fieldPanel.add(initialPanel, null);
      fieldPanel.add(finalPanel, null);
      finalPanel.add(finalValueLabel, null);
      finalPanel.add(finalValueField, null);
      runsPanel.add(numRunsLabel, null);
      runsPanel.add(runsTextField, null);
      initialPanel.add(initialValueLabel, null);
      initialPanel.add(initialValueField, null);
      parameterPanel.add(Parameter, null);
      parameterPanel.add(paramCombo, null);
      modePanel.add(modeLabel, null);
      modePanel.add(separateRB, null);
      modePanel.add(meanRB, null);
      modePanel.add(meansdRB, null);
      valuesPanel.setBorder(new TitledBorder(""));
      valuesPanel.setLayout(new BorderLayout());
      valuesPanel.add(jLabel2, BorderLayout.NORTH);
      JScrollPane listScrollPane = new JScrollPane(valuesList);
      valuesPanel.add(listScrollPane, BorderLayout.CENTER);
      seriesPanel.add(jPanel2, null);
      topPanel.add(fieldPanel, null);
      topPanel.add(modePanel, null);
      topPanel.add(seriesPanel, null);
      topPanel.add(valuesPanel, null);
      this.setDefaultButton(okButton);
  }

  /**
   * Any released key except Enter recomputes the preview, so the list follows typing. Enter is
   * left to keyPressed, which may call handleOK.
   */
  public void keyReleased(KeyEvent ke) {
      int id = ke.getID();
      if (id == KeyEvent.KEY_RELEASED) {
          char c = ke.getKeyChar();
          if (c != '\n') {
              calcValues();
          }
      }
  }

  public void keyTyped(KeyEvent e) {
  }

  public void keyPressed(KeyEvent e) {
      // Enter acts as OK and Escape as Cancel. Exceptions from either are reported through app.debug.
      try {
          switch (e.getKeyCode()) {
              case KeyEvent.VK_ENTER:
                  if (okButton.isEnabled()) {
                      handleOK();
                  }
                  break;
              case KeyEvent.VK_ESCAPE:
                  handleCancel();
                  break;
          }
      }
      catch (Exception ex) {
          app.debug.report(ex);
      }
  }

  public boolean isArithmetic() {
      return arithmeticRB.isSelected();
  }

  /**
   * Falls back to separate when no mode button is selected.
   */
  public int getMode() {
    if (separateRB.isSelected()) return Series.mrm_separate;
    else if (meanRB.isSelected()) return Series.mrm_mean;
    else if (meansdRB.isSelected()) return Series.mrm_meansd;
    else return Series.mrm_separate;
  }

  /**
   * Choosing a parameter reloads everything, changing the series type recomputes the values, and
   * changing the mode only rechecks OK. Actions from the number fields match no branch.
   * Exceptions, including those thrown by handleOK, go to app.debug.
   */
  public void actionPerformed(ActionEvent ae) {
      try{
      Object source = ae.getSource();
      ae.getActionCommand();
      if (source == paramCombo) {
          reset();
      }
      else if (source == arithmeticRB) {
          calcValues();
      }
      else if (source == geometricRB) {
          calcValues();
      }
      else if (source == separateRB || source == meanRB || source == meansdRB) {
          updateOkButton();
      }
      else if (source == cancelButton) {
          handleCancel();
      }
      else if (source == okButton) {
          handleOK();
      }
      }
     catch(Exception ex){
     	app.debug.report(ex);
     }
  }

  private void handleCancel() {
      setVisible(false);
  }

  /**
   * Accepts a run count within the bounds and, for a geometric series, nonzero ends whose product
   * is positive, which means they share a sign. The message is shown only when showerr is set.
   */
  private boolean validateSeries(Series ser, boolean showerr) {
       String err = null;
       if (ser.numRuns < MINRUNS || ser.numRuns > MAXRUNS) {
           err = "Number of runs must be between " + MINRUNS + " and " + MAXRUNS;
       }
       else if (ser.seriesType == Series.GEOMETRIC && (ser.initialValue == 0 ||
                ser.finalValue == 0 || ser.initialValue * ser.finalValue < 0)) {
           err = "For geometric series, initial and final values must be nonzero and of the same sign.";
       }
       if (err != null && showerr) {
           JOptionPane.showMessageDialog(this, err);
       }
       return err == null;
  }

  /**
   * Looks in params for the entry whose model name equals the combo text. If none matches, as with
   * noneStr, currentMRunParam keeps its earlier value.
   */
  private void updateCurrentMRunParam() {
      Model model = doc.getModel();
      if (model == null) {
          return;
      }
      String paramName = (String) paramCombo.getSelectedItem();
      for (int i = 0; i < params.size(); i++) {
          parm_info pi = params.elementAt(i);
          String name = model.getname(pi.symidx);
          if (name.equals(paramName)) {
              currentMRunParam = pi;
          }
      }
  }

  /**
   * Parses the fields again and builds a Series from the type and bounds. Only if it validates is
   * it stored for the current parameter, with the run mode set, the runs started, the document
   * marked modified and the dialog hidden. A bad number shows a message and keeps the dialog open.
   */
  public void handleOK() throws Exception  {

      try {
          updateCurrentMRunParam();

          int numRuns = runsTextField.getInt();
          double initialValue = initialValueField.getDouble();
          double finalValue = finalValueField.getDouble();
          isArithmetic();
          Vector<String> values = new Vector<String>();
          mrm = getMode();
          for (int i = 0; i < listModel.getSize(); i++) {
              values.addElement((String) listModel.elementAt(i));
          }

          int seriesType = isArithmetic() ? Series.ARITHMETIC : Series.GEOMETRIC;
          Series s = new Series(seriesType, numRuns, initialValue, finalValue);

          if (validateSeries(s, true)) {
              doc.set_series(currentMRunParam, s, true);
              doc.set_mrmode(mrm);
              doc.run_multiple(null);
              doc.SetModifiedFlag();  // force the doc manager to prompt to save at close
              setVisible(false);
          }
      }
      catch (java.lang.NumberFormatException nfe) {
          JOptionPane.showMessageDialog(this,
                                        "Bad number: " + nfe.getMessage());
      }
  }

  /**
   * Text field tied to a label. On a parse failure it marks the label red, which errorExists
   * reads, moves focus to itself and rethrows the exception.
   */
  class MyNumberField extends JTextField {
      private JLabel label;

      public MyNumberField(JLabel label) {
          super();
          this.label = label;
      }

      public double getDouble() throws NumberFormatException {
          String val = getText();
          double ret = 0.0;
          try {
              ret = Double.parseDouble(val);
          }
          catch (NumberFormatException nfe) {
              label.setForeground(Color.red);
              requestFocus();
              ret = 0.0;
              throw (nfe);
          }
          return ret;
      }

      public int getInt() throws NumberFormatException {
          String val = getText();
          int ret = 0;
          try {
              ret = Integer.parseInt(val);
          }
          catch (NumberFormatException nfe) {
              label.setForeground(Color.red);
              requestFocus();
              // Selects the whole text so it can be retyped; JTextComponent.select clamps the end
              // to the text length.
              select(0, 9999);
              ret = 0;
              throw (nfe);
          }
          return ret;
      }
  }
}
