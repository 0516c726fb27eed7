/*
 * Shows one parameter set from the dialog's paramSet in a sortable, printable table, with fields
 * above for the integration method and a new value, and fields below for the set's name and note.
 * Table rows read each parameter's current dfl value and, when the preference is on, the document
 * model's value for the same symidx. Selecting a row copies its value into the newValue field in
 * plain decimal form. Each key release there writes the text back through the table model into
 * paramSet. The reset button is enabled whenever the value text and the original-value text
 * differ. A change to the ShowOriginalValues preference rebuilds the whole layout through jbInit.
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
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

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
import javax.swing.ScrollPaneConstants;
import javax.swing.SpringLayout;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;

import utils.PrintPreview;
import utils.PrintableTable;
import utils.TableSorter;
import utils.math.ParseNumber;

/**
 * Displays a ParamSet in a table.
 */
public class ParameterPanelForSets extends DocPanel implements ItemListener, ActionListener, MadonnaListener {    
    public static String id="elvimex.ParameterPanelForSets";
    
    private BorderLayout mainLayout = new BorderLayout();
    private JPanel mainPanel = new JPanel();

    private JLabel tmpLabel = new JLabel("");                         // width source for editing row
    private JPanel setsPanel= new JPanel();  // south panel for the ParamSet editor
    private DefaultListModel listModel = new DefaultListModel();
    public JComboBox imethodsComboBox;
    private PrintableTable dataTable;
    private MyTableModel dataModel;
    private JButton resetButton;
    private JTextField newValue;

    /**
     * Adds the third, original-value column when true; read from preferences in the constructor
     * and again in somethingChanged.
     */
    boolean showOriginalValues=false;
    ElviMex jm = ElviMex.app;
    private JLabel nameLabel = new JLabel("Name: ");
    public JTextField nameField = new JTextField(20);
    public JTextArea noteTextArea = new JTextArea(3,30);
    boolean updating=false;
    /**
     * tableFormat is used for table cells and editFormat for the edit field; both are built once
     * by initFormatting.
     */
    private DecimalFormat tableFormat;
    private DecimalFormat editFormat;

    /**
     * The dialog whose paramSet this panel reads and edits; MyTableModel keeps its own reference
     * to the same dialog.
     */
    ParamSetDialog psd;
    
    public ParameterPanelForSets(ParamSetDialog psd) throws Exception {
        this.psd = psd;
	setName(cn.parametersStr);
	makeIconifiable = false;
	makeMaximizable = false;
	storeName = false;
        
        // The preference and the formats must be ready before jbInit, because the table model
        // built there uses both of them.
        showOriginalValues = ElviMex.app.prefs.getAsBoolean(prefStrs.Parameters+"."+prefStrs.ShowOriginalValues,false);
	initFormatting(3);
	
        jbInit();
        // Registers for this one preference key, so somethingChanged runs whenever the key
        // changes.
        ElviMex.app.notifier.addMadonnaListener(this,prefStrs.Parameters+"."+prefStrs.ShowOriginalValues);
            
        // jbInit hides nameField, so it is shown again after every build.
        nameField.setVisible(true);
        nameField.setText(psd.paramSet.getName());
        noteTextArea.setText(psd.paramSet.getNote());
        // Choosing a different item fires itemStateChanged, which writes that method back into
        // paramSet, the place it was read from.
        imethodsComboBox.setSelectedItem(psd.paramSet.getImethod());
        noteTextArea.setEditable(true);
    }
    
    public void closeIt() {
        // The "*" key removes this listener from every key it was registered for.
        ElviMex.app.notifier.removeMadonnaListener(this,"*");
    }

    public void init() {
    }

    public void somethingChanged(ActionEvent ae) {
        // Clears every child and rebuilds with jbInit, so a new table model picks up the new
        // column count. nameField and noteTextArea are reused fields and keep their text. The
        // combo box is new, so its selection is restored from paramSet. invalidate and validate
        // then lay out the new components.
        showOriginalValues = ElviMex.app.prefs.getAsBoolean(prefStrs.Parameters+"."+prefStrs.ShowOriginalValues,false);
        this.removeAll();
        this.jbInit();
        nameField.setVisible(true);
        imethodsComboBox.setSelectedItem(psd.paramSet.getImethod());
        this.invalidate();
        this.validate();
    }

    
    public Document getNotifyDocument() {
        return getDoc();
    }
    protected boolean isClosable() {return false;}
    public void setDoc(Document newdoc) {
        doc=newdoc;
    }
    
    /**
     * Both formats use US symbols, so the decimal separator is always '.' whatever the default
     * locale is. tableFormat is scientific with one to twenty fraction digits. editFormat is plain
     * decimal with no exponent and up to sixty fraction digits.
     */
    private void initFormatting(int prec) {
	tableFormat = new DecimalFormat(
            "0.0###################E0",new DecimalFormatSymbols(Locale.US));
	editFormat = new DecimalFormat(
            "############################################################0.############################################################",
            new DecimalFormatSymbols(Locale.US));
    }
    
    /**
     * A short Double.toString result is shown as it is, for example 0.25 gives "0.25". Anything
     * longer than five characters, or anything with an exponent, goes through tableFormat, so
     * 123.456 becomes "1.23456E2".
     */
    private String formatForTable(Double d) {
	String t = d.toString();
        if (t.length()<=5&&!t.contains("E")) {
	    return t;
        } else {
            return tableFormat.format(d);
	}
    }

    /**
     * Writes the number without an exponent, so 1.0E-5 becomes "0.00001" and 3.0 becomes "3".
     */
    private String formatForEditing(Double d) {
	return editFormat.format(d);
    }

    public void actionPerformed(ActionEvent ae) {
	try {
            if (ae.getSource()==resetButton) {            
                // The row indices come from the view, and dataTable.getModel() is the sorter, so
                // the reads and writes below go through the sorter's row mapping.
                int[] rows = dataTable.getSelectedRows();
                for (int i=0; i<rows.length; i++) {
                    int row = rows[i];
                    javax.swing.table.TableModel tm = dataTable.getModel();
                    Double d;
                    d = ParseNumber.parseDoubleValue(tm.getValueAt(row,1).toString());	// Value
                    // The original value is parsed back from its formatted table text, so the
                    // value restored carries only the digits shown in the table.
                    Double origValue = ParseNumber.parseDoubleValue(tm.getValueAt(row,2).toString());	// Original value
                    // Passing a Double makes setValueAt store it directly, with no parsing, and
                    // fire a cell update.
                    tm.setValueAt(origValue,row,1);                                  // Value in column 1
                    newValue.setText(origValue.toString());
                    resetButton.setEnabled(false);
                    dataTable.repaint();
                }
            }
	} catch(Exception ex) {
            app.debug.report(ex);
        }
    }
   
    
    /**
     * Table model with one row per parameter of psd.paramSet, in set order. Column 0 is the
     * model's name for param.symidx, column 1 the set's dfl, and column 2 the model's current
     * value for that symbol.
     */
    class MyTableModel extends AbstractTableModel {
        String [] columnNames = {
            cn.nameStr, cn.valueStr,
            cn.originalStr
        };
        ParamSetDialog psd;
        
        
        
        public MyTableModel(ParamSetDialog psd) {
            this.psd = psd;
        }

        
        
        public String getColumnName(int col) { // return the column name
            return columnNames[col].toString(); // return the current column name
        }

        public Class getColumnClass(int columnIndex) {
            // Every value this model returns is a String or null. With an empty set, getValueAt(0,
            // …) fails, catches the exception and returns null, so the column class falls back to
            // Object.
            Object o = getValueAt(0, columnIndex);
            if (o==null) return Object.class;
            return o.getClass();
        }

        public boolean isCellEditable(int row, int col) {
            // No cell is edited in place; values change only through the newValue field and the
            // reset button.
            if (col==1) return false;
            else {return false;}
        }

        public int getColumnCount() {
            // The count is fixed for each model instance in practice, since a change of the flag
            // goes through somethingChanged, which builds a new model.
            if (showOriginalValues) {
            	return 3;
            } else {
            	return 2;
            }
        }

        public int getRowCount() {
            int numParams = 0;
            for (int i=0; i<psd.paramSet.getParamsSize(); i++) {
                numParams++;
            }
            return numParams;
        }

        /**
         * Both value columns are Strings: the value is the set's param.dfl, the original value is
         * the model's. Any exception is printed and the cell shows null.
         */
        public Object getValueAt(int row, int col) { // return the (row, col) value in the model specified by the view table
            // Both formatted strings are built before the column is chosen, so a failure in either
            // lookup makes every column of that row null.
            try {
                Model model = doc.getModel();
                parm_info param = psd.paramSet.getParamAt(row);
                double curValue = param.dfl;
		Double val = new Double(curValue);
		String formattedValue = formatForTable(val);
		String formattedOriginalValue = formatForTable(new Double(model.getparam(param.symidx)));
                if (col == 0) {
                    String s = new String();
                    s = s + model.getname(param.symidx);
                    return s;
		} else if (col == 1) {	// Value
                    return formattedValue;
		} else if (col==2&&param!=null) {	// Original value
                    return formattedOriginalValue;
		} else return null;
            } catch(Exception ex) {
                ex.printStackTrace();
            }
            return null;
        }

        public void setValueAt(Object value, int row, int col) {
            try {
                // Only the value column of a non-negative row is written. A String is parsed and a
                // Double is unboxed.
                if (col==1&&row>=0) {
                    double d=0;
                    if(value instanceof String) {
                        d = ParseNumber.parseDoubleValue((String)value);
                    } else if (value instanceof Double) d = ((Double)value).doubleValue();
                    
                    parm_info param = psd.paramSet.getParamAt(row);
                    // The parameter object is changed and then stored back at the same index, and
                    // the table is told the cell changed.
                    param.dfl = d;
                    psd.paramSet.setParamAt(row, param);
                    fireTableCellUpdated(row, col);
                }
            } catch(NumberFormatException nfe) {
                
            } catch(Exception ex) {
                ex.printStackTrace();
            }
        }
    }
    
    
    public void notifyModelChanged() {
    }
    
    /**
     * Creates new buttons, fields, a new combo box, model, sorter and table on every call. The
     * panel-level fields mainPanel, setsPanel and noteTextArea are reused, so they are cleared or
     * reconfigured here.
     */
    private void jbInit() {
        resetButton = new JButton(cn.resetStr);
        newValue = new JTextField();
        imethodsComboBox = new JComboBox(ElviMex.integrationMethods);
        imethodsComboBox.setMinimumSize(new Dimension(80,20));
        imethodsComboBox.setPreferredSize(new Dimension(150,20));
	
        setLayout(mainLayout);
        mainPanel.setLayout(new SpringLayout());
        setBackground(Color.lightGray);
        
        imethodsComboBox.setActionMap(null);
        imethodsComboBox.addItemListener(this);
        
	// Reset button
        resetButton.setMargin(new Insets(2,0,2,0));
        resetButton.setText(cn.resetStr);
        resetButton.addActionListener(this);
        resetButton.setEnabled(false);
	
        mainPanel.removeAll();
        add(mainPanel,"North");
        mainPanel.add(tmpLabel,null);
        mainPanel.add(imethodsComboBox,null);
        mainPanel.add(resetButton,null);
        mainPanel.add(newValue,null);
        // Two rows by two columns match the four components just added: tmpLabel, the combo box,
        // the reset button and newValue, with 6-pixel gaps.
        SpringUtilities.makeCompactGrid(mainPanel,2,2,6,6,6,6);
        
        // Create the scroll pane and add the table to it.
        dataModel = new MyTableModel(psd);
        TableSorter sorter = new TableSorter(dataModel);
        dataTable = new PrintableTable(sorter);
        sorter.setTableHeader(dataTable.getTableHeader());
        dataTable.setPreferredScrollableViewportSize(new Dimension(50,50));
        dataTable.setMinimumSize(new Dimension(50,50));
        dataTable.setRowSelectionAllowed(true);
        // Single selection keeps the selection listener and the reset button working on exactly
        // one row.
        dataTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        dataTable.addMouseListener(new TableMouseListener());
        
        ListSelectionModel colSM = dataTable.getSelectionModel();
        // A new selection listener comes with each new table, so its stored row and key adapter
        // start fresh on every rebuild.
        colSM.addListSelectionListener(new MyListSelectionListener(dataTable));
        
        JScrollPane scrollPane = new JScrollPane(dataTable);
        
        add(scrollPane, BorderLayout.CENTER);
        
        JPanel northPanel = new JPanel();
        // setsPanel outlives rebuilds, so its old children are removed before the new ones are
        // added.
        setsPanel.removeAll();
        setsPanel.setLayout(new BorderLayout());
        setsPanel.add(northPanel);
        northPanel.add(nameLabel);
        northPanel.add(nameField);
        nameField.setVisible(false);
        nameField.setMinimumSize(new Dimension(80,21));
        setsPanel.add(northPanel,BorderLayout.NORTH);
        noteTextArea.setWrapStyleWord(true);
        JScrollPane noteScrollPane = new JScrollPane(noteTextArea);
        setsPanel.add(noteScrollPane,BorderLayout.CENTER);
        noteTextArea.setMinimumSize(new Dimension(140,21));
        noteTextArea.setPreferredSize(new Dimension(140,168));
        noteScrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
        noteScrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        add(setsPanel, BorderLayout.SOUTH);
        setMinimumSize(new Dimension(140,200));
        setPreferredSize(new Dimension(240,360));
    }

    /**
     * A double click moves focus to the edit field and selects its text, so typing replaces the
     * value.
     */
    private class TableMouseListener extends MouseAdapter {
        
    	  public void mouseClicked(MouseEvent e) {
              if (e.getClickCount() >= 2) {
                  // On a double click in the table, focus on the new value field:
                  newValue.requestFocus();
                  newValue.selectAll();
              }
          }
    }
    
      
    /**
     * Remembers the selected row and the table model between the selection event and later key
     * releases in newValue.
     */
    class MyListSelectionListener implements ListSelectionListener {
        JTable table;
        int selected;
        KeyAdapter keyAdapter;
        javax.swing.table.TableModel tableModel;
	
        // It is necessary to keep the table since it is not possible
        // to determine the table from the event's source
        MyListSelectionListener(JTable table) {
            this.table = table;
        }
        public void valueChanged(ListSelectionEvent e) {
            if (e.getValueIsAdjusting()) {
                // The mouse button has not yet been released
                return;
            }
            ListSelectionModel lsm = (ListSelectionModel)e.getSource();
            if (!lsm.isSelectionEmpty()) {
                // Find out which indexes are selected.

                selected = lsm.getMinSelectionIndex();
                String str = cn.emptyStr;
                tableModel = table.getModel();
                Object value = tableModel.getValueAt(selected,1);
                if (value instanceof Double) {
                    str = value.toString();
                } else if (value instanceof String) str = (String)value;
                setResetButton();
                newValue.requestFocus();
                // Reformats the cell text for editing, so a cell showing "1.0E-5" appears as
                // "0.00001".
                Double d = ParseNumber.parseDoubleValue(str);
                String formattedString = formatForEditing(d);
                newValue.setText(formattedString);
                // The adapter is attached only once per listener, so repeated selections do not
                // stack key listeners on newValue.
                if (keyAdapter==null) {
                    keyAdapter = new KeyAdapter() {
                        // Every key release writes the whole field text to the currently selected
                        // row, so the table follows each keystroke.
                        public void keyReleased(KeyEvent e) {
                            String tempStr = newValue.getText();
                            setValue(tempStr);
                            table.repaint();
                        }
                    };
                    newValue.addKeyListener(keyAdapter);
                }
            }
        }
        /**
         * Compares the value column with the original-value column as text. For example, "2.5"
         * against "2.5" disables reset, while "3" against "2.5" enables it.
         */
        private void setResetButton() {
            Object value = tableModel.getValueAt(selected,1);
            Object origValue = tableModel.getValueAt(selected,2);
            boolean changed=true;
            String str1=cn.emptyStr;
            String str2=cn.emptyStr;
            if (value instanceof Double) {
                str1 = value.toString();
                str2 = origValue.toString();
                changed = !str1.equals(str2);
            } else if (value instanceof String) {
                str1 = (String)value;
                str2 = origValue.toString();
                changed = !str1.equals(str2);
            }
            resetButton.setEnabled(changed);
        }
        private void setValue(String value) {
            tableModel.setValueAt(value, selected, 1);
            setResetButton();
        }
    }
    
    
    
    
    /**
     * A null selection is stored as an empty string.
     */
    public void itemStateChanged(ItemEvent ie) {
        if (ie.getSource().equals(imethodsComboBox)) {
            String str = (String)imethodsComboBox.getSelectedItem();
            if (str==null) str="";
            psd.paramSet.setImethod(str);
        }
        
    }
    
    public boolean canSave() { return true; }
    public void saveMe(BufferedWriter bw) throws IOException,Exception {
        // The output is wrapped in this panel's opening and closing id tags; loadMe reads up to
        // the closing one.
        bw.write(getIdInBracketsNl());
        super.saveMe(bw);
        bw.write("Not done yet.\n");
        bw.write(getNotIdInBracketsNl());
    }
    /**
     * Reads lines until this panel's closing tag. A "<DocPanel>" line hands the reader to the
     * superclass, and other lines are skipped. End of input raises a ParseException carrying the
     * current line number.
     */
    public void loadMe(LineNumberReader br) throws 
        IOException,IllegalAccessException,InstantiationException, ParseException,ClassNotFoundException,Exception {        
        boolean done=false;
        String line;
        while (!done) {
            line=br.readLine();
            if (line==null) throw new ParseException(""+br.getLineNumber());
            else if (line.startsWith("<DocPanel>")) {
                super.loadMe(br);
            } else if (line.startsWith(getNotIdInBrackets())) {
                done=true;
                
            }
        }
    }
    public boolean canExport() { return false; }
    public void saveAs() {}

    public boolean canPrint() { return true; }
    public void print() {
        // Showing the print dialog and printing run on their own thread, so print() returns at
        // once. Failures are reported, not thrown.
        Thread printThread = new Thread() { 
            public void run() {
                PrinterJob job = ElviMex.app.getPrinterJob();
                job.setPrintable(dataTable);

		if (job.printDialog()) {
            	try {
                    job.print();
		} catch(Exception ex) {
                    app.debug.report(ex);
		}
            }
	}
    };
    printThread.start();
    }
    /**
     * Previews the same table that print sends to the printer.
     */
    public void printPreview() {
        new PrintPreview(ElviMex.app,ElviMex.app.getPrinterJob(),
        ElviMex.app.getPageFormat(),dataTable,
        getName()+" - Print Preview",false);
    }

    
    public void undoFinished() {}
    public void redoFinished() {}
}
