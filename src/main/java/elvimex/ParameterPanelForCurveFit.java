/*
 * Shows a curve-fit parameter set as a sortable, printable table of parameter names, current
 * values and, optionally, the model's original values, with a name field, a note area and an
 * integration-method combo box. Selecting a row copies its value into the edit field; each key
 * released there parses the text and writes it into the selected parameter's dfl through
 * MyTableModel.setValueAt. The reset button writes the original value back, and it is enabled only
 * while the two formatted values differ. When the show-original-values preference changes, the
 * notifier calls somethingChanged, which rebuilds every component through jbInit.
 */
package elvimex;

import WellaVan.Model;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.print.PrinterJob;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.LineNumberReader;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.SpringLayout;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;

import utils.PrintPreview;
import utils.PrintableTable;
import utils.TableSorter;

public class ParameterPanelForCurveFit extends DocPanel implements ItemListener, ActionListener,
	MadonnaListener {
  public static String id = "elvimex.ParameterPanelForCurveFit";
  private BorderLayout mainLayout = new BorderLayout();
  private JPanel mainPanel = new JPanel();
  private JLabel tmpLabel = new JLabel("");
  private JPanel setsPanel = new JPanel();
  private DefaultListModel listModel = new DefaultListModel();
  public JComboBox imethodsComboBox;
  private PrintableTable dataTable;
  private MyTableModel dataModel;
  private JButton resetButton;
  private JTextField newValue;
  /**
   * Read from preferences before the first jbInit, because MyTableModel.getColumnCount uses it to
   * choose between 2 and 3 columns.
   */
  boolean showOriginalValues = false;
  ElviMex jm = ElviMex.app;

  private JLabel nameLabel = new JLabel("Name: ");
  public JTextField nameField = new JTextField(20);

  public JTextArea noteTextArea = new JTextArea(3, 30);

  boolean updating = false;
  /**
   * tableFormat gives compact scientific text for the table; editFormat gives plain decimal text
   * for the edit field.
   */
  private java.text.DecimalFormat tableFormat, editFormat;
  /**
   * Supplies the table rows, the name, the note and the integration method; value edits and combo
   * changes are written back into it.
   */
  ParamSet paramSet;

  /**
   * The preference has to be read before jbInit builds the table, and the combo box can be set
   * only after jbInit has created it.
   */
  public ParameterPanelForCurveFit(ParamSet ps) throws Exception {
    super();
    paramSet = ps;
    this.setName(cn.parametersStr);
    makeIconifiable = false;
    makeMaximizable = false;
    storeName = false;
    showOriginalValues = ElviMex.app.prefs.getAsBoolean(prefStrs.Parameters + "."
	    + prefStrs.ShowOriginalValues, false);
    initFormatting(3);
    jbInit();
    // Registers for changes to the show-original-values preference; those changes arrive in
    // somethingChanged.
    ElviMex.app.notifier.addMadonnaListener(this, prefStrs.Parameters + "."
	    + prefStrs.ShowOriginalValues);
    nameField.setVisible(true);
    nameField.setText(paramSet.getName());
    noteTextArea.setText(paramSet.getNote());
    imethodsComboBox.setSelectedItem(paramSet.getImethod());
    noteTextArea.setEditable(true);
  }

  /**
   * Drops this panel's registration with the notifier under the key "*".
   */
  public void closeIt() {
    ElviMex.app.notifier.removeMadonnaListener(this, "*");
  }

  public void init() { // Do nothing
  }

  /**
   * Rebuilds the panel from scratch so that the table picks up the new column count. The name
   * field and note area are kept as fields and keep their text.
   */
  public void somethingChanged(ActionEvent ae) {
    showOriginalValues = ElviMex.app.prefs.getAsBoolean(prefStrs.Parameters + "."
	    + prefStrs.ShowOriginalValues, false);
    // Every container is emptied first because jbInit adds the components again and creates a new
    // combo box, table and edit field.
    this.removeAll();
    mainPanel.removeAll();
    setsPanel.removeAll();
    this.jbInit();
    // jbInit hides the name field, so it has to be shown again here.
    nameField.setVisible(true);
    // The new combo box starts on its first item, so it is set back to the parameter set's method.
    // This fires itemStateChanged, which stores the same value again.
    imethodsComboBox.setSelectedItem(paramSet.getImethod());
    this.invalidate();
    this.validate();
  }

  public Document getNotifyDocument() {
    return getDoc();
  }

  protected boolean isClosable() {
    return false;
  }

  public void setDoc(Document newdoc) {
    doc = newdoc;
  }

  /**
   * The pattern uses one integer digit, one to twenty fraction digits and an exponent, and
   * Locale.US fixes '.' as the decimal separator whatever the default locale.
   */
  private void initFormatting(int prec) {
    tableFormat = new java.text.DecimalFormat("0.0###################E0",
	    new java.text.DecimalFormatSymbols(java.util.Locale.US));
    editFormat = new java.text.DecimalFormat(
	    "############################################################0.############################################################",
	    new java.text.DecimalFormatSymbols(java.util.Locale.US));
  }

  /**
   * Short plain text is kept as it is: 1.5 gives "1.5". Longer or exponent text is reformatted:
   * 0.001234 ("0.001234" has 8 characters) becomes "1.234E-3", and 12345.0 becomes "1.2345E4".
   */
  private String formatForTable(Double d) {
    String t = d.toString();
    if (t.length() <= 5 && !t.contains("E")) {
      return t;
    }
    return tableFormat.format(d);
  }

  /**
   * Gives plain digits with no exponent and no trailing fraction when none is needed, for example
   * 1.0E-5 gives "0.00001" and 2.0 gives "2".
   */
  private String formatForEditing(Double d) {
    return editFormat.format(d);
  }

  public void actionPerformed(ActionEvent ae) {
    try {
      // Only one row can be selected, so this loop runs at most once. It writes the original value
      // into the value column, which updates the parameter's dfl.
      if (ae.getSource() == resetButton) {
	int[] rows = dataTable.getSelectedRows();
	for (int i = 0; i < rows.length; i++) {
	  int row = rows[i];
	  javax.swing.table.TableModel tm = dataTable.getModel();
	  Double.valueOf(tm.getValueAt(row, 1).toString());
	  // The original column holds formatted text, so the reset value is parsed back from that
	  // text; "1.234E-3" becomes 0.001234.
	  Double origValue = Double.valueOf(tm.getValueAt(row, 2).toString());
	  tm.setValueAt(origValue, row, 1);
	  newValue.setText(origValue.toString());
	  resetButton.setEnabled(false);
	  dataTable.repaint();
	}
      }
    } catch (Exception ex) {
      app.debug.report(ex);
    }
  }

  /**
   * Holds no data of its own: each call reads paramSet and the document's model again, so the
   * table always shows their current state.
   */
  class MyTableModel extends AbstractTableModel {
    String columnNames[] = { cn.nameStr, cn.valueStr, cn.originalStr, };

    public MyTableModel() {
      super();
    }

    public String getColumnName(int col) {
      return columnNames[col].toString();
    }

    /**
     * The class comes from row 0's value; Object.class is returned when that value is null.
     */
    public Class getColumnClass(int columnIndex) {
      Object o = getValueAt(0, columnIndex);
      if (o == null) {
	return Object.class;
      }
      return o.getClass();
    }

    /**
     * No cell is edited in place; values change only through the edit field or the reset button.
     */
    public boolean isCellEditable(int row, int col) {
      return false;
    }

    public int getColumnCount() {
      if (showOriginalValues) {
	return 3;
      } else {
	return 2;
      }
    }

    public int getRowCount() {
      int numParams = 0;
      for (int i = 0; i < paramSet.getParamsSize(); i++) {
	numParams++;
      }
      return numParams;
    }

    /**
     * The value column is built from param.dfl and the original column from the model's value;
     * every column is returned as a String.
     */
    public Object getValueAt(int row, int col) {
      try {
	Model model = doc.getModel();
	parm_info param = paramSet.getParamAt(row);
	double curValue = param.dfl;
	Double val = new Double(curValue);
	String formattedValue = formatForTable(val);
	// The original value is read from the document's model by symidx, so this column follows the
	// model rather than the parameter set.
	String formattedOriginalValue = formatForTable(new Double(model.getparam(param.symidx)));
	if (col == 0) {
	  String s = new String();
	  s += model.getname(param.symidx);
	  return s;
	} else if (col == 1) {
	  return formattedValue;
	} else if (col == 2) {
	  if (param == null) {
	    return null;
	  } else {
	    return formattedOriginalValue;
	  }
	} else {
	  return null;
	}
      } catch (Exception ex) {
	ex.printStackTrace();
	return null;
      }
    }

    /**
     * Only column 1 with a non-negative row is written. The new number replaces param.dfl and the
     * parameter is stored back at the same index.
     */
    public void setValueAt(Object value, int row, int col) {
      try {
	if (col == 1) {
	  if (row >= 0) {
	    double d = 0;
	    // A String is parsed and a Double is unwrapped; any other value type writes 0.
	    if (value instanceof String)
	      d = Double.parseDouble((String) value);
	    else if (value instanceof Double)
	      d = ((Double) value).doubleValue();
	    parm_info param = paramSet.getParamAt(row);
	    param.dfl = d;
	    paramSet.setParamAt(row, param);
	    fireTableCellUpdated(row, col);
	  }
	}
      } catch (NumberFormatException nfe) {
	String str = "Invalid number: " + value;
	System.out.println(str);
      } catch (Exception ex) {
	ex.printStackTrace();
      }
    }
  }

  public void notifyModelChanged() {
  }

  /**
   * Builds every component and wires every listener; the constructor and somethingChanged both
   * call it.
   */
  private void jbInit() {
    resetButton = new JButton(cn.resetStr);
    newValue = new JTextField();
    ElviMex app = ElviMex.app;
    imethodsComboBox = new JComboBox(ElviMex.integrationMethods);
    imethodsComboBox.setMinimumSize(new Dimension(80, 20));
    imethodsComboBox.setPreferredSize(new Dimension(150, 20));
    this.setLayout(mainLayout);
    mainPanel.setLayout(new SpringLayout());
    this.setBackground(Color.lightGray);
    imethodsComboBox.setActionMap(null);
    imethodsComboBox.addItemListener(this);
    resetButton.setMargin(new Insets(2, 0, 2, 0));
    resetButton.setText(cn.resetStr);
    resetButton.addActionListener(this);
    resetButton.setEnabled(false);
    this.add(mainPanel, BorderLayout.NORTH);
    mainPanel.add(tmpLabel, null);
    mainPanel.add(imethodsComboBox, null);
    mainPanel.add(resetButton, null);
    mainPanel.add(newValue, null);
    // The four components added just above fill the 2 by 2 grid in order: label and combo box in
    // the first row, reset button and edit field in the second.
    SpringUtilities.makeCompactGrid(mainPanel, 2, 2, 6, 6, 6, 6);
    dataModel = new MyTableModel();
    // The table views the model through the sorter, and table.getModel() later returns that
    // sorter, so the row indexes used by the listeners are view indexes.
    TableSorter sorter = new TableSorter(dataModel);
    dataTable = new PrintableTable(sorter);
    sorter.setTableHeader(dataTable.getTableHeader());
    dataTable.setPreferredScrollableViewportSize(new java.awt.Dimension(50, 50));
    dataTable.setMinimumSize(new java.awt.Dimension(50, 50));
    dataTable.setRowSelectionAllowed(true);
    // Single selection is what lets the selection listener and the reset button work on one row at
    // a time.
    dataTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    dataTable.addMouseListener(new TableMouseListener());
    ListSelectionModel colSM = dataTable.getSelectionModel();
    colSM.addListSelectionListener(new MyListSelectionListener(dataTable));
    JScrollPane scrollPane = new JScrollPane(dataTable);
    this.add(scrollPane, BorderLayout.CENTER);
    JPanel northPanel = new JPanel();
    setsPanel.setLayout(new BorderLayout());
    setsPanel.add(northPanel);
    northPanel.add(nameLabel);
    northPanel.add(nameField);
    // The name field stays hidden until the constructor or somethingChanged shows it.
    nameField.setVisible(false);
    nameField.setMinimumSize(new Dimension(80, 21));
    setsPanel.add(northPanel, java.awt.BorderLayout.NORTH);
    noteTextArea.setWrapStyleWord(true);
    JScrollPane noteScrollPane = new JScrollPane(noteTextArea);
    setsPanel.add(noteScrollPane, java.awt.BorderLayout.CENTER);
    this.add(setsPanel, BorderLayout.SOUTH);
    noteTextArea.setMinimumSize(new Dimension(140, 21));
    noteTextArea.setPreferredSize(new Dimension(140, 42));

    this.setMinimumSize(new java.awt.Dimension(140, 200));
    this.setPreferredSize(new java.awt.Dimension(240, 360));
  }

  /**
   * A double click moves focus to the edit field and selects its text, so typing replaces the
   * value.
   */
  private class TableMouseListener extends MouseAdapter {
    public void mouseClicked(MouseEvent e) {
      if (e.getClickCount() >= 2) {
	newValue.requestFocus();
	newValue.selectAll();
      }
    }
  }

  /**
   * Remembers the selected row, which the edit field's key listener then writes to.
   */
  class MyListSelectionListener implements ListSelectionListener {
    JTable table;
    int selected;
    javax.swing.table.TableModel tableModel;
    boolean keyListenerAdded = false;

    MyListSelectionListener(JTable table) {
      this.table = table;
    }

    public void valueChanged(ListSelectionEvent e) {
      // Intermediate events are ignored while the selection is still changing, so the field
      // updates once per selection.
      if (e.getValueIsAdjusting()) {
	return;
      }

      ListSelectionModel lsm = (ListSelectionModel) e.getSource();
      if (lsm.isSelectionEmpty()) {
	System.out.println("No rows are selected.");
      } else {
	// Under single selection this is the only selected row.
	selected = lsm.getMinSelectionIndex();
	String str = cn.emptyStr;
	tableModel = table.getModel();
	Object value = tableModel.getValueAt(selected, 1);
	if (value instanceof Double) {
	  str = value.toString();
	} else if (value instanceof String) {
	  str = (String) value;
	}
	setResetButton();
	System.out.println("row " + selected + " is now" + " selected: " + str);
	newValue.requestFocus();
	// The table text is parsed and reformatted without an exponent; "1.234E-3" appears in the
	// field as "0.001234".
	Double d = new Double(Double.parseDouble(str));
	String formattedString = formatForEditing(d);
	newValue.setText(formattedString);
	// Typed text is written back into the selected row on every key release
	if (!keyListenerAdded) {
	  // The flag means the key listener is added only once, however often the selection changes.
	  // jbInit makes a new listener and a new edit field on each rebuild.
	  keyListenerAdded = true;
	  newValue.addKeyListener(new KeyAdapter() {
	    public void keyReleased(KeyEvent event) {
	      String tempStr = newValue.getText();
	      setValue(tempStr);
	      table.repaint();
	    }
	  });
	}
      }
    }

    /**
     * The button is enabled when the formatted value and original texts differ. For example, "1.5"
     * against "1.5" disables it, and "2" against "1.5" enables it.
     */
    private void setResetButton() {
      Object value = tableModel.getValueAt(selected, 1);
      Object origValue = tableModel.getValueAt(selected, 2);
      boolean changed = true;
      String str1 = cn.emptyStr;
      String str2 = cn.emptyStr;
      if (value instanceof Double) {
	str1 = value.toString();
	str2 = origValue.toString();
	changed = !str1.equals(str2);
      } else if (value instanceof String) {
	str1 = (String) value;
	str2 = origValue.toString();
	changed = !str1.equals(str2);
      }
      System.out.println(" value: " + value + " orig: " + origValue);
      resetButton.setEnabled(changed);
    }

    /**
     * Writes the typed text into column 1 of the selected row, then updates the reset button from
     * the result.
     */
    private void setValue(String value) {
      tableModel.setValueAt(value, selected, 1);
      setResetButton();
    }
  }

  /**
   * Stores the chosen integration method in the parameter set whenever the combo box selection
   * changes.
   */
  public void itemStateChanged(ItemEvent ie) {
    if (ie.getSource().equals(imethodsComboBox)) {
      String str = (String) imethodsComboBox.getSelectedItem();
      // A null selection is stored as an empty string.
      if (str == null) {
	str = "";
      }
      paramSet.setImethod(str);
    }
  }

  public boolean canSave() {
    return true;
  }

  /**
   * Writes this panel's open tag, the superclass section, a fixed text line and the close tag;
   * loadMe skips the text line.
   */
  public void saveMe(BufferedWriter bw) throws IOException, Exception {
    bw.write(getIdInBracketsNl());
    super.saveMe(bw); // The Docpanel superclass
    bw.write("Not done yet.\n");
    bw.write(getNotIdInBracketsNl());
  }

  /**
   * Reads line by line. A "<DocPanel>" line passes the rest of that section to the superclass, the
   * closing tag ends the loop, and every other line is skipped.
   */
  public void loadMe(LineNumberReader br) throws IOException, IllegalAccessException,
	  InstantiationException, ParseException, ClassNotFoundException, Exception {
    boolean done = false;
    String line;
    while (!done) {
      line = br.readLine();
      if (line == null) {
	// If the input ends before the closing tag, the exception carries the line number reached.
	throw new ParseException("" + br.getLineNumber());
      } else if (line.startsWith("<DocPanel>")) {
	super.loadMe(br);
      } else if (line.startsWith(getNotIdInBrackets())) {
	break;
      }
    }
  }

  public boolean canExport() {
    return false;
  }

  /**
   * Doesn't do anything here, there is no saveAs here
   */
  public void saveAs() {
  }

  public boolean canPrint() {
    return true;
  }

  /**
   * The print dialog and the print job run on a new thread, so this method returns at once. Print
   * errors go to the debug reporter.
   */
  public void print() {
    Thread printThread = new Thread() {
      public void run() {
	PrinterJob job = ElviMex.app.getPrinterJob();
	job.setPrintable(dataTable);
	if (job.printDialog()) {
	  try {
	    job.print();
	  } catch (Exception ex) {
	    app.debug.report(ex);
	  }
	}
      }
    };
    printThread.start();
  }

  /**
   * Opens a preview of the table using the application's printer job and page format.
   */
  public void printPreview() {
    new PrintPreview(ElviMex.app, ElviMex.app.getPrinterJob(), ElviMex.app.getPageFormat(),
	    dataTable, getName() + " - Print Preview", false);
  }

  public void undoFinished() {
  }

  public void redoFinished() {
  }
}
