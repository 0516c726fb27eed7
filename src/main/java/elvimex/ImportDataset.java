/*
 * Modal dialog that imports a Matrix into a DatasetManager as a named dataset. The constructor
 * takes a default name from the leading letters and digits of the given name. It then builds the
 * layout in jbInit, and initControls fills in the row and column counts and default column
 * numbers. The user chooses a 1D import from two 1-based X and Y column numbers, or a 2D import of
 * the whole matrix, which can be chosen only when allow2D is true. onOK validates the input,
 * prefixes the name with "#", asks before replacing an existing dataset, calls import1D or
 * import2D, records the name for getID and disposes the dialog.
 */
package elvimex;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ComponentEvent;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.event.CaretEvent;

import lantenor.DSEntry;

import utils.NameTextField;
import utils.math.Matrix;

public class ImportDataset
    extends ButtonDialog {
  /**
   * Owner of the error and confirm dialogs shown by onOK; also used to center this dialog.
   */
  private Window       parent = null;

  private JPanel       jPanelDialog = new JPanel();
  private JPanel       jPanelSouth = new JPanel();
  private JTextField   jTextFieldYColumn = new JTextField();
  private JTextField   jTextFieldXColumn = new JTextField();
  private NameTextField jTextFieldName = new NameTextField();
  private JRadioButton jRadioButtonVector = new JRadioButton(cn.vector1DStr, true);
  private JRadioButton jRadioButtonMatrix = new JRadioButton(cn.matrix2DStr);
  private JLabel       jLabelYColumn = new JLabel("Y " + cn.columnStr + ":");
  private JLabel       jLabelXColumn = new JLabel("X " + cn.columnStr + ":");
  private JLabel       jLabelName = new JLabel(cn.nameStr + ": #");
  private JButton      jButtonOK = new JButton(cn.okStr);
  private JPanel       jPanelVector = new JPanel();
  private JLabel       jLabelInfo = new JLabel();
  private JButton      jButtonCancel = new JButton(cn.cancelStr);
  private JPanel       jPanelCenter = new JPanel();

  private ButtonGroup buttonGroupType = new ButtonGroup();

  private DatasetManager dsm;
  private Matrix mat;
  private boolean allow2D;
  /**
   * Default dataset name put in the name field by initControls.
   */
  private String iname = new String();
  /**
   * Stays null unless onOK completes an import, so a caller can tell OK from cancel after the
   * modal dialog returns.
   */
  private String id;
  private ElviMex app = ElviMex.app;

  public ImportDataset(Frame parent, DatasetManager dsm, Matrix mat, String name, boolean allow2D) {
    super(parent, cn.importDatasetStr);
    this.dsm = dsm;
    this.mat = mat;
    this.allow2D = allow2D;
    // Copies characters up to the first one that is not a letter or digit, so "data_1.txt" gives
    // "data"; a name starting with such a character gives an empty default and a disabled OK
    // button.
    for(int i=0; i<name.length(); i++) {
      char c = name.charAt(i);
      if(!Character.isLetterOrDigit(c))
        break;
      iname += c;
    }
    this.parent = parent;
    // Enabling these masks makes processWindowEvent and processComponentEvent receive events even
    // though no window or component listeners are registered.
    enableEvents(WindowEvent.WINDOW_EVENT_MASK);
    enableEvents(ComponentEvent.COMPONENT_EVENT_MASK);
    try {
      jbInit();
    }
    catch(Exception ex) {
      app.debug.report(ex);
    }
  }

  public String getID() {
    return id;
  }

  /**
   * Disposes without touching id; onOK also ends here after setting id, so the same path serves
   * success and cancel.
   */
  void doCancel() {
    dispose();
  }

  @Override
  protected void processWindowEvent(WindowEvent e) {
    // Closing from the window frame counts as Cancel, leaving id unset.
    if (e.getID() == WindowEvent.WINDOW_CLOSING) {
      doCancel();
    }
    super.processWindowEvent(e);
  }

  @Override
  protected void processComponentEvent(ComponentEvent e) {
    // Grows the size back up to the minimum in each dimension, e.g. a minimum of 300x200 resized
    // to 250x400 becomes 300x400.
    if(e.getID() == ComponentEvent.COMPONENT_RESIZED) {
      Dimension d = getSize();
      Dimension md = getMinimumSize();
      if(d.getHeight() < md.getHeight())
        d.setSize(d.getWidth(), md.getHeight());
      if(d.getWidth() < md.getWidth())
        d.setSize(md.getWidth(), d.getHeight());
      setSize(d);
    }
    super.processComponentEvent(e);
  }

  private void jbInit() throws Exception {
    // Being modal, showing the dialog blocks the caller until it is disposed, after which getID
    // can be read.
    this.setModal(true);
    jPanelDialog.setLayout(new BorderLayout());
    jPanelSouth.setLayout(new FlowLayout(FlowLayout.RIGHT));
    setMinButtonSizes(jButtonOK, jButtonCancel);
    jTextFieldYColumn.setMinimumSize(new Dimension(60, 21));
    jTextFieldYColumn.setPreferredSize(new Dimension(60, 21));
    jTextFieldYColumn.setFocusAccelerator('Y');
    jTextFieldXColumn.setMinimumSize(new Dimension(60, 21));
    jTextFieldXColumn.setPreferredSize(new Dimension(60, 21));
    jTextFieldXColumn.setFocusAccelerator('X');
    jTextFieldName.setFocusAccelerator(cn.nameMnemonic);
    jRadioButtonVector.setMnemonic(cn.vector1DMnemonic);
    jRadioButtonVector.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        jRadioButtonVector_actionPerformed(e);
      }
    });
    jRadioButtonMatrix.setMnemonic(cn.matrix2DMnemonic);
    jRadioButtonMatrix.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        jRadioButtonMatrix_actionPerformed(e);
        }
      });
    jButtonOK.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        onOK();
      }
    });

    buttonGroupType.add(jRadioButtonVector);
    buttonGroupType.add(jRadioButtonMatrix);
    jLabelYColumn.setDisplayedMnemonic('Y');
    jLabelXColumn.setDisplayedMnemonic('X');
    jLabelName.setDisplayedMnemonic(cn.nameMnemonic);
    jPanelVector.setLayout(new GridBagLayout());
    jPanelVector.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEtchedBorder(Color.white, cn.borderShadowColor), BorderFactory.createEmptyBorder(15, 5, 5, 5)));
    jPanelCenter.setLayout(new GridBagLayout());
    jPanelDialog.setBorder(BorderFactory.createEmptyBorder(8,5,2,5));
    jLabelInfo.setText("  ");
    jButtonCancel.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        doCancel();
      }
    });

    getContentPane().add(jPanelDialog,  java.awt.BorderLayout.CENTER);
    jPanelSouth.add(jButtonCancel, null);
    jPanelSouth.add(jButtonOK, null);
    jPanelDialog.add(jPanelCenter,  java.awt.BorderLayout.CENTER);
    jPanelCenter.add(jLabelInfo,                new GridBagConstraints(0, 1, 4, 1, 0.0, 1.0
            ,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 5, 5, 5), 126, 0));
    jPanelCenter.add(jLabelName,                new GridBagConstraints(0, 2, 2, 1, 0.0, 1.0
            ,GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(5, 5, 5, 1), 0, 0));
    jPanelCenter.add(jTextFieldName,                new GridBagConstraints(2, 2, 2, 1, 0.0, 0.0
            ,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(5, 1, 5, 5), 0, 0));
    jPanelCenter.add(jRadioButtonVector,               new GridBagConstraints(0, 3, 3, 1, 2.0, 0.0
            ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 5, -13, 0), 0, 0));
    jPanelCenter.add(jRadioButtonMatrix,                new GridBagConstraints(3, 3, 1, 1, 1.0, 0.0
            ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 5, -13, 0), 0, 0));
    jPanelCenter.add(jPanelVector,                new GridBagConstraints(0, 4, 3, 1, 1.0, 2.0
            ,GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
    jPanelVector.add(jLabelXColumn,               new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
            ,GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 5, 5), 0, 0));
    jPanelVector.add(jLabelYColumn,               new GridBagConstraints(0, 1, 1, 2, 0.0, 0.0
            ,GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 5), 0, 0));
    jPanelVector.add(jTextFieldXColumn,               new GridBagConstraints(1, 0, 1, 1, 1.0, 1.0
            ,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 5, 0), 0, 0));
    jPanelVector.add(jTextFieldYColumn,               new GridBagConstraints(1, 1, 1, 1, 1.0, 1.0
            ,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
    jPanelDialog.add(jPanelSouth, java.awt.BorderLayout.SOUTH);
    setResizable(true);
    setSize(getPreferredSize());
/* center the form */
    if(parent != null) {
      // Centers on the parent: a parent 800 wide at x=100 and a dialog 300 wide give x =
      // (800-300)/2+100 = 350.
      Dimension frmSize = parent.getSize();
      Point loc = parent.getLocation();
      setLocation((frmSize.width - getWidth()) / 2 + loc.x, (frmSize.height - getHeight()) / 2 + loc.y);
    }
    // initControls sets the name text and the OK state itself, before the caret listener is
    // attached.
    initControls();
    jTextFieldName.addCaretListener(new javax.swing.event.CaretListener() {
      public void caretUpdate(CaretEvent e) {
        jTextFieldName_caretUpdate(e);
      }
    });
  }

  private void initControls() {
    // Shows the matrix size so the user can pick valid column numbers.
    jLabelInfo.setText(mat.getRows()+" "+cn.rowsStr+", "+mat.getCols()+" "+cn.columnsStr);
    // With allow2D false only the 1D vector import can be chosen, since the vector button starts
    // selected.
    jRadioButtonMatrix.setEnabled(allow2D);
    jTextFieldName.setText(iname);
    jButtonOK.setEnabled(jTextFieldName.getText().trim().length()>0);
    // Column fields hold 1-based numbers; onOK subtracts one.
    jTextFieldXColumn.setText("1");
    jTextFieldYColumn.setText("2");
  }

  /**
   * The X and Y column inputs apply only to the 1D import, so they are enabled here and disabled
   * for the matrix choice.
   */
  void jRadioButtonVector_actionPerformed(ActionEvent e) {
    jLabelXColumn.setEnabled(true);
    jLabelYColumn.setEnabled(true);
    jTextFieldXColumn.setEnabled(true);
    jTextFieldYColumn.setEnabled(true);
  }

  void jRadioButtonMatrix_actionPerformed(ActionEvent e) {
    jLabelXColumn.setEnabled(false);
    jLabelYColumn.setEnabled(false);
    jTextFieldXColumn.setEnabled(false);
    jTextFieldYColumn.setEnabled(false);
  }

  /**
   * Overrides the default column number set by initControls; the value is 1-based like the text
   * field.
   */
  public void setXCol(int xcol) {
    jTextFieldXColumn.setText(""+xcol);
  }

  public void setYCol(int ycol) {
    jTextFieldYColumn.setText(""+ycol);
  }


  /**
   * Column numbers are checked only for the vector import; both import types then share the name
   * check, replace prompt and import call.
   */
  void onOK() {
    int xcol=0, ycol=0;

    if(jRadioButtonVector.isSelected()) {
      try {
        // Converts the 1-based entry to a 0-based index, e.g. "3" gives column index 2, valid only
        // if the matrix has at least 3 columns.
        xcol = Integer.parseInt(jTextFieldXColumn.getText().trim())-1;
        // Parsing a non-numeric string throws NumberFormatException, so an out-of-range column
        // reaches the same error handling as non-numeric input.
        if(xcol < 0 || xcol >= mat.getCols())
          xcol = Integer.parseInt("##raise exception##");
      }
      catch(NumberFormatException ex) {
        JOptionPane.showMessageDialog(parent, "X "+cn.columnsMustBetweenStr+mat.getCols(),  cn.appNameStr,
                     JOptionPane.ERROR_MESSAGE);
        // Focuses and selects the bad entry so the user can retype it directly.
        jTextFieldXColumn.requestFocus();
        jTextFieldXColumn.select(0,jTextFieldXColumn.getText().length());
        return;
      }

      try {
        ycol = Integer.parseInt(jTextFieldYColumn.getText().trim())-1;
        if(ycol < 0 || ycol >= mat.getCols())
          ycol = Integer.parseInt("##raise exception##");
      }
      catch(NumberFormatException ex) {
        JOptionPane.showMessageDialog(parent, "Y "+cn.columnsMustBetweenStr+mat.getCols(),  cn.appNameStr,
                     JOptionPane.ERROR_MESSAGE);
        jTextFieldYColumn.requestFocus();
        jTextFieldYColumn.select(0,jTextFieldYColumn.getText().length());
        return;
      }

      // X and Y must be different columns of the matrix.
      if(xcol == ycol) {
        JOptionPane.showMessageDialog(parent,
                                      cn.XYDifferentStr,
                                      cn.appNameStr,
                                      JOptionPane.ERROR_MESSAGE);
        jTextFieldYColumn.requestFocus();
        jTextFieldYColumn.select(0,jTextFieldYColumn.getText().length());
        return;
      }
    // Compares each X value with the one before; a decrease, or a NaN (which makes <= false),
    // shows an error dialog.
    double px = mat.get(0, xcol);
    for(int i=1; i<mat.getRows(); i++) {
      double x = mat.get(i, xcol);
      if(!(px<=x)) {
        JOptionPane.showMessageDialog(parent, "X column data are not monotonically increasing",
                      cn.appNameStr,  JOptionPane.ERROR_MESSAGE);
      }
      px = x;
    }
  }
  else {
    // For the 2D import the first column below row 0 holds X values and the first row right of
    // column 0 holds Y values, so cell (0,0) is skipped and both checks start at index 1.
    double px = mat.get(1, 0);
    for(int i=2; i<mat.getRows(); i++) {
      double x = mat.get(i,0);
      if(!(px<=x)) {
        JOptionPane.showMessageDialog(parent, "X data in first column are not monotonically increasing",
                      cn.appNameStr,  JOptionPane.ERROR_MESSAGE);
      }
      px = x;
    }
    // Same check along row 0 for the Y values, starting at column 1.
    double py = mat.get(0, 1);
    for(int i=2; i<mat.getCols(); i++) {
      double y = mat.get(0, i);
      if(!(py<=y)) {
        JOptionPane.showMessageDialog(parent, "Y data in first row are not monotonically increasing",
                      cn.appNameStr,  JOptionPane.ERROR_MESSAGE);
      }
      py = y;
    }
}

    // Dataset names carry a "#" prefix, matching the "#" shown after the name label.
    String name = "#" + jTextFieldName.getText().trim();
    DSEntry ds = dsm.find(name);
    // An existing dataset is removed only after the user confirms; answering No returns with the
    // dialog still open.
    if(ds != null) {
      int ret = JOptionPane.showConfirmDialog(parent, cn.ReplaceExistingDatasetStr + " \""+name+"\"?",cn.appNameStr, JOptionPane.YES_NO_OPTION);
      if(ret != JOptionPane.YES_OPTION)
        return;
      dsm.remove(name);
    }
    if(jRadioButtonVector.isSelected()) {
      dsm.import1D(name, mat, xcol, ycol);
    }
    else {
      dsm.import2D(name, mat);
    }
    // Recorded only after the import call returns, so getID reflects a completed import.
    id = name;
    doCancel();
  }

  /**
   * Keeps OK disabled while the name is empty or only blanks.
   */
  void jTextFieldName_caretUpdate(CaretEvent e) {
    jButtonOK.setEnabled(jTextFieldName.getText().trim().length()>0);
  }

}
