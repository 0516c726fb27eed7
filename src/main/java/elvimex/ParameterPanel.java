/*
 * Shows the document model's visible parameters in a sortable table where the user can edit them,
 * reset them to their defaults, pick an integration method, run the model, and export or print the
 * table. refresh() builds params from the document. MyTableModel reads every cell straight from
 * the model through params. Selecting a row copies its value into the text field, and each key
 * release writes that text back through setValueAt, which sets the model parameter and broadcasts
 * "repair". Preference notifications rebuild the number formats. saveMe and loadMe keep the base
 * panel state and the named parameter sets between matching tags.
 */
package elvimex;

import WellaVan.Model;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FileDialog;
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
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.LineNumberReader;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.SpringLayout;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableModel;

import utils.PrintPreview;
import utils.PrintableTable;
import utils.TableSorter;
import utils.math.ParseNumber;

/**
 * Acts as the item listener for the method combo box, the action listener for both buttons, and
 * the listener for the three parameter preference keys.
 */
public class ParameterPanel extends DocPanel implements ItemListener, ActionListener,MadonnaListener {
 	public static String id = "elvimex.ParameterPanel" ;
	private BorderLayout mainLayout = new BorderLayout() ;
	private JPanel mainPanel = new JPanel() ;
	public JComboBox imethodsComboBox ;
	private PrintableTable dataTable ;
	private MyTableModel dataModel = new MyTableModel() ;
 	private JButton runButton ;
 	private JButton resetButton ;
 	private JTextField newValue ;
 	/**
 	 * Decides whether the table has a third "original" column; getColumnCount reads it.
 	 */
 	private boolean showOriginalValues = false ;
 	/**
 	 * Sets the number of fraction digits in the table formats. somethingChanged overwrites it from
 	 * preferences with a default of 4, so the initializer here never reaches the display.
 	 */
 	private int precision = 5 ;
 	private DecimalFormat tableFormat ; // formatting for table display
 	private DecimalFormat editFormat ; // formatting for editing
 	/**
 	 * Holds only the parameters that vis_parm accepts, in model-row order, so a model row is an
 	 * index into this vector. It stays null until refresh runs, and until then the table has no
 	 * rows.
 	 */
 	public Vector<parm_info> params = null ;
    private ElviMex app = ElviMex.app ;
    private ParameterSetsPanel setsPanel ;
    private boolean useExponentialNotation = false ;
    private DecimalFormat decimalFormat ;
    private DecimalFormat exponentialFormat ;
    
	public ParameterPanel() throws Exception {
  	    super() ;
  	    setName(cn.parametersStr) ;
  	    set_title_suffix(cn.parametersStr) ;
  	    makeIconifiable = false ;
  	    makeMaximizable = false ;
  	    storeName = false ;
  	    mp_which = MultiPanel.MP_RIGHT ;
  	    // The sets panel must exist before jbInit, which adds it to the south area only when it is
  	    // non-null.
  	    setsPanel = new ParameterSetsPanel(this) ;
	    jbInit();
	    ElviMex.app.notifier.addMadonnaListener(this, prefStrs.Parameters + "." + prefStrs.ShowOriginalValues);
	    ElviMex.app.notifier.addMadonnaListener(this, prefStrs.Parameters + "." + prefStrs.Precision);	 
        ElviMex.app.notifier.addMadonnaListener(this, prefStrs.Parameters + "." + prefStrs.UseExponentialNotation);	   
	    // Builds the formats once before the table can render; with the formats still null,
	    // getValueAt would throw and show empty cells.
	    somethingChanged(null);
	    runButton.setVisible(true);
	}
	public void init() {
	    refresh() ;
	}
	/**
	 * Rebuilds params as a fresh vector of the visible parameters. It then syncs the combo box and
	 * fires a full data change so the sorter and table see the new rows.
	 */
	public void refresh() {  
	    Model model = doc.getModel();
	    int imeth = model.getimethod();
	    imethodsComboBox.setSelectedIndex(imeth);
	    int np = doc.get_nparms();	
	    params = new Vector<parm_info>() ;
	    for( int i=0; i < np; i++ )
	    {
	        parm_info param = doc.get_parm_info(i) ;
	        if( doc.vis_parm( param ) ) {
	            params.addElement(param)  ;
	        } 
	    }
	    dataTable.repaint() ;
        notifyModelChanged();
	}
	public void setIntegrationMethod(String method) {
	    imethodsComboBox.setSelectedItem(method);
	}
	public void closeIt() {
		ElviMex.app.notifier.removeMadonnaListener(this,"*");
		super.closeIt();
	}
    /**
     * Rereads the three preferences and rebuilds all formats on every notification. The table
     * structure is refired only when the original-column flag actually flips, because that changes
     * the column count.
     */
    public void somethingChanged(ActionEvent ae) {
        useExponentialNotation = app.prefs.getAsBoolean(prefStrs.Parameters + "." + prefStrs.UseExponentialNotation,false);
        precision = app.prefs.getAsInt(prefStrs.Parameters + "." + prefStrs.Precision, 4);
        initFormatting() ;
        boolean show = app.prefs.getAsBoolean(prefStrs.Parameters + "." + prefStrs.ShowOriginalValues,false);
        if( show != showOriginalValues ) {
            showOriginalValues = show ;
            dataModel.fireTableStructureChanged();
        }
        this.invalidate();
        this.validate();
        this.repaint();    
    }
    public Document getNotifyDocument() {
    	return getDoc();
    }
	protected boolean isClosable() {
	    return false ;
	}
	public void setDoc( Document newdoc )
	{
	    doc = newdoc ;
	}
    /**
     * Builds the table and edit formats from precision. For example, with precision 4 the decimal
     * pattern is "#######0.####", so 3.14159 shows "3.1416". The exponential pattern is "0.0##E0"
     * (precision-2 extra digits), so 12345.6 shows "1.235E4". At precision 2 or less the
     * exponential pattern is just "0.0E0".
     */
    private void initFormatting() {
        String dfstr = "#######0." ;
        for( int i =0; i<precision; i++ ) {
            dfstr += "#" ;
        }
        decimalFormat = new DecimalFormat(dfstr) ;
        dfstr = "0.0" ;
        for( int i = 0; i < precision-2 ; i++) {
            dfstr += "#" ;
        }
        dfstr += "E0" ;
        exponentialFormat = new DecimalFormat(dfstr) ;
        // The edit formats use US symbols so the field text always has a '.' separator, which
        // Double.parseDouble in setValueAt requires. Their long digit runs keep editing from
        // rounding the value the way the table does.
        if( useExponentialNotation ) {
          editFormat = new DecimalFormat("0.0################E0", new DecimalFormatSymbols(Locale.US)) ;  
        } else {
            editFormat = new DecimalFormat("############################################################0.############################################################",
                    new DecimalFormatSymbols(Locale.US));
        }
    }
    /**
     * Double.toString switches to "E" form for magnitudes of 1e7 or more and below 1e-3, so such
     * values show exponentially even without the preference. For example, 1.0E7 becomes "1.0E7"
     * rather than a decimal string.
     */
    private String formatForTable(Double d) {
        String t = d.toString() ;
        if( t.contains("E") || useExponentialNotation ) {
            return exponentialFormat.format(d) ;
        }
        return decimalFormat.format(d);
    }
    private String formatForEditing(Double d) {
        return editFormat.format(d) ;
    }
    /**
     * Returns new parm_info entries with the same symidx and either the default (dfl) or the
     * model's current value. The input vector is left untouched.
     */
    public Vector<parm_info>  makeCopy( Vector<parm_info> params, boolean useDefault )
    {
        Vector<parm_info> copy = new Vector<parm_info>() ;
        for( int i=0; i < params.size(); i++ ) {
            parm_info p = params.elementAt(i) ;
            Model model = doc.getModel();
            double value ;
            if( useDefault ) {
                value = p.dfl ;
            } else {
                value = model.getparam(p.symidx) ;
            }
            parm_info pc = new parm_info(p.symidx,value) ;
            copy.add(pc) ;
        }
        return copy ;
    }
    public void actionPerformed(ActionEvent ae) {
        try {
        	    // Run performs one model run, then repairs, then re-shows the sliders panel with
        	    // its current visibility.
        	    if( ae.getSource() == runButton ) {
        	    	doc.run_single();
        	    	doc.repair() ;
        	        boolean slidersOn = doc.slidersVisible() ;
        	        doc.showSlidersPanel(slidersOn);
        	    } else if( ae.getSource() == resetButton ) {
                     // The table allows only single selection, so this loop handles at most one
                     // row.
                     int []rows = dataTable.getSelectedRows() ;
                     for( int i=0; i<rows.length; i++ ) {
                        int row = rows[i] ;
                        TableModel tm = this.dataTable.getModel() ;
                        Double newValue = ParseNumber.parseDoubleValue(tm.getValueAt(row, 1).toString()) ;
                        // The selected index is a view row of the sorter, and modelIndex maps it
                        // back to the position in params. Without it, a sorted table would reset
                        // the wrong parameter.
                        Double origValue = params.elementAt(((TableSorter) tm).modelIndex(row)).dfl ;
                        // Writes the default as a Double, which takes setValueAt's Double branch
                        // and pushes it into the model.
                        tm.setValueAt(origValue, row, 1) ;
                        this.newValue.setText(origValue.toString()) ;
                        resetButton.setEnabled(false) ;   
                        this.dataTable.repaint() ;
                    }
                }
        	} catch (Exception ex ) {
        		ex.printStackTrace();
        	}  
    }
    /**
     * Serves three columns: name, current value and default value. Both value columns return
     * formatted strings, not numbers.
     */
    class MyTableModel extends AbstractTableModel {
      String [] columnNames = { cn.nameStr,cn.valueStr,cn.originalStr };

      public String getColumnName(int col) { return (columnNames[col].toString()); }
      /**
       * The class is taken from row 0. It is String for the value columns, and Object when there
       * are no rows, since getValueAt then returns null.
       */
      public Class getColumnClass(int columnIndex) {
          Object o = getValueAt(0, columnIndex);
          if(o == null) 
              return Object.class;
          return o.getClass();
      }
      /**
       * Only the current-value column can be edited.
       */
      public boolean isCellEditable(int row, int col) { if( col == 1 ) return true ; else return false ; }
      public int getColumnCount() { 
    	  if( showOriginalValues ) { 
    		  return 3 ;
    	  } else {
    		  return 2 ;
    	  }
      }
      	
      /**
       * The row count covers only the visible parameters held in params, and is zero before
       * params is built.
       */
      public int getRowCount() {
          return (params == null) ? 0 : params.size(); }

      /**
       * Returns null when there is no document, the row lies beyond params, or the model throws
       * (the exception is reported). Column 0 is prefixed "INIT " when model.isvar is true and
       * gets " *" when the current value differs from dfl; for example, name k at 2.0 with default
       * 1.0 shows "k *".
       */
      public Object getValueAt(int row, int col) {
      	if( doc == null ) {
      		return null ;
      	}
         try {
          Model model = doc.getModel() ;
          parm_info param = null ;
          if((params != null) && (row < params.size())) {
              param = params.elementAt(row) ;
          }
          if( param == null ) return null ;
          double curValue = model.getparam(param.symidx) ;
          Double val = new Double(curValue) ; 
          String formattedValue = formatForTable(val) ;
          String formattedOriginalValue = formatForTable(new Double(param.dfl));
          if (col == 0) {
            String s = new String();
            if (  model.isvar(param.symidx) ) {
                s = s + "INIT " ;
            }
            s = s + model.getname(param.symidx) ;
            if( curValue != param.dfl ) {
            	s = s + " *" ;
            }
            return s;
          } else if (col == 2) {
    	      if( param == null ) return null ;
    	      return formattedOriginalValue;
          }  else if (col == 1) {
  	      	return formattedValue ;
  	      }

         } catch( Exception ex ) {
           app.debug.report(ex) ;
	       return null;
         }
         return null ;
     }
      /**
       * Only column 1 writes. A String is parsed and a Double is unboxed; any other type leaves d
       * at 0.0. Text that fails to parse, such as a lone "-" while typing, is dropped and the
       * model keeps its old value. The document is marked dirty only when the new value differs
       * from the default, and setting a value back to the default does not clear that flag.
       */
      public void setValueAt(Object value, int row, int col) {
        	if( doc == null ) {
        		return ;
        	}
       	   if (col == 1) {
       		   try {
       			Model model = doc.getModel() ;
       			parm_info param = null ;
       			if( row < params.size() ) {
       				param = params.elementAt(row) ;
       			}
       			if( param != null ) {
       				double d = 0.0 ;
       				if( value instanceof String ) {
       				 	d = Double.parseDouble((String)value) ;
       				} else if( value instanceof Double ) {
       					d = ((Double)value).doubleValue() ;
       				}
       				if( d != param.dfl ) {
       					doc.setDirty(true) ;
       				}
       				model.setParam(param.symidx,d) ;
       				// Broadcasts "repair" for this document before refiring the cell, so other
       				// views update from the same new value.
       				ElviMex.app.notifier.notifyAllListeners(doc, "repair")        ;
       				fireTableCellUpdated( row, col ) ;

       			}
       		   } catch (NumberFormatException nfe ) {	    	  
                   String str = "Invalid number: " + value ;
       		   } catch( Exception ex ) {
       			   app.debug.report(ex) ; 
       		   }
       	   }
      }
    }
    /**
     * Syncs the combo box to the model's method and refires all table data. setSelectedIndex
     * triggers itemStateChanged, which writes back only on a mismatch, so the two do not loop.
     */
    public void notifyModelChanged() {
    	if( doc != null ) {
	      if( imethodsComboBox != null ) {
	          int imethod = doc.getModel().getimethod() ;
	          imethodsComboBox.setSelectedIndex(imethod) ;
	      }  
	      if( dataModel != null ) {
	          dataModel.fireTableDataChanged();
	          dataTable.invalidate() ;
	          dataTable.repaint() ;    
	      }    
      }
    }
    private void jbInit() {
        runButton = new JButton(cn.runStr) ;
        resetButton = new JButton(cn.resetStr) ;
        newValue = new JTextField() ;
        ElviMex app = ElviMex.app ;
        imethodsComboBox = new JComboBox(app.integrationMethods) ;
        imethodsComboBox.setMinimumSize(new Dimension(80,20)) ;
        imethodsComboBox.setPreferredSize(new Dimension(150,20)) ;
        this.setLayout(mainLayout);
        mainPanel.setLayout(new SpringLayout());
        this.setBackground(Color.lightGray);
        imethodsComboBox.setActionMap(null) ;
        imethodsComboBox.addItemListener(this) ;
        resetButton.setMargin(new Insets(2,0,2,0)) ;
        resetButton.setText(cn.resetStr) ;
        resetButton.addActionListener(this) ;
        resetButton.setEnabled(false) ;
        this.add(mainPanel,BorderLayout.NORTH) ;
        mainPanel.add(runButton,null);
        runButton.addActionListener(this);
        runButton.setMargin(new Insets(2,0,2,0));
        mainPanel.add(imethodsComboBox,null);
        mainPanel.add(resetButton,null) ;
        mainPanel.add(newValue,null) ;
        // The four components fill the 2-by-2 grid in add order: run and method on top, reset and
        // the text field below, with 6-pixel offsets and gaps.
        SpringUtilities.makeCompactGrid(mainPanel,2,2,6,6,6,6);
        dataModel = new MyTableModel() ;
        
        // The table's model is the sorter wrapping dataModel, so every index taken from the table
        // is a view row and must go through modelIndex to reach params.
        TableSorter sorter = new TableSorter(dataModel) ;    
        dataTable = new PrintableTable(sorter) ;
        sorter.setTableHeader(dataTable.getTableHeader()); 
        
        dataTable.setPreferredScrollableViewportSize(new Dimension(50,50)) ;
        dataTable.setMinimumSize(new Dimension(50,50)) ;
        dataTable.setRowSelectionAllowed(true) ;
        dataTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION) ;
        dataTable.addMouseListener(new TableMouseListener()) ;
        ListSelectionModel colSM = dataTable.getSelectionModel() ;
        colSM.addListSelectionListener(new MyListSelectionListener(dataTable)) ;
        JScrollPane scrollPane = new JScrollPane(dataTable) ;
        this.add(scrollPane, BorderLayout.CENTER) ;
        if( setsPanel != null ) {
            this.add(setsPanel, BorderLayout.SOUTH) ;
        }
        this.setMinimumSize(new Dimension(140,200)) ;
        this.setPreferredSize(new Dimension(200,360)) ;
    }
    public void setParameterSetsVisible(boolean on) {
        setsPanel.setVisible(on) ;
    }
    public boolean getParameterSetsVisible() {
        boolean vis = false ;
        if( setsPanel != null ) {
                vis = setsPanel.isVisible() ;
        }
        return vis ;
    }
    /**
     * A double-click moves focus to the edit field and selects its text, so typing replaces the
     * whole value.
     */
    private class TableMouseListener extends MouseAdapter {
        public void mouseClicked(MouseEvent e) {
            if( e.getClickCount() >= 2 ) {
                newValue.requestFocus() ;
                newValue.selectAll() ;
            }
        }
    }
    /**
     * Remembers the selected view row for the edit field. The key listener is attached to the
     * field once, on the first selection; adding it on every selection would repeat each write.
     */
    class MyListSelectionListener implements javax.swing.event.ListSelectionListener {
        JTable table ;
        int selected ;
        boolean keyListenerAdded = false ;
        TableModel tableModel ;
        MyListSelectionListener(JTable table) {
            this.table = table ;    
        }
        public void valueChanged(ListSelectionEvent e) {
			// Ignores intermediate events while a selection is still being dragged.
			if( e.getValueIsAdjusting()) {
				return ;
			}
            ListSelectionModel lsm = (ListSelectionModel)e.getSource() ;
            if (!lsm.isSelectionEmpty()) {
                selected = lsm.getMinSelectionIndex() ;
            } else { 
                return ;
            }
            tableModel = table.getModel() ;
            setResetButton();
            newValue.requestFocus() ;
            String formattedString = "" ;
            try {
                // The field gets the model's own value in the edit format, not the rounded table
                // string, since every key release writes the field's text back into the model.
                Double d = doc.getModel().getparam(params.elementAt(((TableSorter) tableModel).modelIndex(selected)).symidx);
                // The field gets the model's own value in the edit format, so it keeps more digits
                // than the table shows.
                formattedString = formatForEditing(d) ;
            } catch( Exception nfe ) {
                formattedString = "" ;
            }
            newValue.setText(formattedString) ;
            if( !keyListenerAdded ) {
            keyListenerAdded = true ;
            newValue.addKeyListener(new KeyAdapter() {
                public void keyReleased(KeyEvent e) {
                    String str2 = newValue.getText() ;
                    setValue(str2) ;
                    table.repaint() ;
                }
            }) ;
            }
            
        }
        /**
         * Compares the current and default cells as formatted table strings. A difference below
         * the display precision counts as unchanged; for example, at precision 4 both 1.00001 and
         * 1.0 show "1" and reset stays disabled. A null current value leaves the button enabled.
         */
        private void setResetButton() {
        	Object value =  tableModel.getValueAt(selected,1) ;
        	Object origValue = tableModel.getValueAt(selected,2) ;
        	boolean changed = true ;
        	String str1 = cn.emptyStr ;
        	String str2 = cn.emptyStr ;
        	if( value instanceof Double ) {
        		str1 = value.toString() ;
        		 str2 = origValue.toString() ;
        		 changed = !str1.equals(str2) ;
        	} else if ( value instanceof String ) {
        		str1 = (String) value ;
        		str2 = origValue.toString() ;
        		changed = !str1.equals(str2) ;
        	} 
        	resetButton.setEnabled(changed) ;
        }
        /**
         * Writes through the sorter at the selected view row, then rechecks whether the value now
         * differs from its default.
         */
        private void setValue(String value) {
            tableModel.setValueAt(value,selected,1) ;
            setResetButton() ;
        }
    }
    /**
     * Pushes the combo box choice to the document only when it differs from the model's method.
     * This makes events caused by notifyModelChanged's own sync do nothing.
     */
    public void itemStateChanged(ItemEvent ie) {
    	try {
	        if( ie.getSource().equals(imethodsComboBox) ) {
	        	if( doc != null ) {
		            int imethod = doc.getModel().getimethod() ;
		            int guiImethod = imethodsComboBox.getSelectedIndex() ;
		            if( imethod != guiImethod ) {
		                doc.set_imethod(guiImethod) ;
		            }  	        		
	        	}
	        }
    	} catch (Exception ex ) {
    		app.debug.report(ex) ;
    	}
     } 
    /**
     * Any parameter change refreshes the whole table, whichever symidx changed.
     */
    public void update( int symidx ) {
        notifyModelChanged() ;
    }
    public boolean canSave() { return true ; }
    /**
     * Writes the opening id tag, then the base panel state, then a ParamSets block, then the
     * closing tag. loadMe reads the same tags back.
     */
    public void saveMe(BufferedWriter bw) throws IOException, Exception 
    {
       bw.write(getIdInBracketsNl());
       super.saveMe(bw);
       if( setsPanel != null ) {
           bw.write("<ParamSets>\n") ;
           for( int i=0; i<setsPanel.paramSets.size(); i++ ) {
               ParamSet ps = setsPanel.paramSets.elementAt(i) ;
               String name = ps.getName() ;
               // The set named equationSetName is not written.
               if( !name.equals(setsPanel.equationSetName)) {
                   ps.saveMe(bw) ;
               }
           }
           bw.write("</ParamSets>\n") ;
       }
       bw.write(getNotIdInBracketsNl());
    }
    public void updateEquationParamSet() {
        if( setsPanel != null ) {
            setsPanel.updateEquationParamSet();
        }
    }
    /**
     * Reads lines until </ParamSets>. Each <ParamSet> line hands the following lines to
     * ParamSet.loadMe. A set whose name already exists replaces the listed one; a new set is added
     * unless it is named "default". End of input before the closing tag throws a ParseException
     * carrying the reader's line number.
     */
    private void loadParamSets(LineNumberReader br) throws IOException, Exception
    {
        while( true ) {
            String line = br.readLine() ;
            if( line == null ) {
                throw new ParseException("" + br.getLineNumber()) ;
            }
            if( line.startsWith("<ParamSet>") ) {
                if( setsPanel != null ) {
                    ParamSet ps = new ParamSet(doc) ;
                    ps.loadMe(br) ;
                    ParamSet existing = setsPanel.findParamSet(ps.getName()) ;
                    if( existing != null ) {
                        setsPanel.replaceParamSet(ps) ;
                    } else if( !ps.getName().equals("default")) { // don't put default param set back into list
                        setsPanel.addParamSet(ps) ;
                    }
                }
            } else if( line.startsWith("</ParamSets>")) {
                return ;
            }
        }
    }
    /**
     * Scans lines up to this panel's closing tag, passing the DocPanel and ParamSets blocks to
     * their loaders and ignoring any other line. End of input first throws a ParseException with
     * the line number.
     */
    public void loadMe(LineNumberReader br) throws IOException, IllegalAccessException,
                   InstantiationException, ParseException, ClassNotFoundException, Exception {
        while( true ) {
           String line = br.readLine() ;
           if( line == null ) {
                throw new ParseException("" + br.getLineNumber()) ;
           }
           if( line.startsWith("<DocPanel>")) {
            	super.loadMe(br);
           } else if( line.startsWith("<ParamSets>")) {
        	   loadParamSets(br) ;  
           }  else if( line.startsWith(this.getNotIdInBrackets())) {
               break ;
           }
        }
    }
    public boolean canExport() {
        return true ;
    }
    /**
     * Exports the table as text. Cancelling the dialog writes nothing, a ".txt" suffix is added
     * when missing, and the writer is closed even if the table write fails.
     */
    public void saveAs() {
        try {
            String dir = app.lastSaveDir ;
            FileDialog dlg = new FileDialog(app, "Export Table as Text", FileDialog.SAVE);

            dlg.setFilenameFilter(new EqFilenameFilter());
            dlg.setDirectory(dir);
            dlg.setVisible(true);
            // dlg is a modal dialog, so control continues here after the
            // user selects a filename or cancel (represented  by null)
            if (dlg.getFile() == null) {
                 return;
            }
            // Falls back to the last save directory when the dialog reports no directory.
            String chosenDir = dlg.getDirectory() != null ? dlg.getDirectory() : dir ;
            String path = chosenDir + "/" + dlg.getFile() ;
            File f = new File(path);
            if( f != null ) {
                if( !f.getName().endsWith(".txt")) {
                    f = new File(f.getAbsolutePath() + ".txt") ;
                }
                BufferedWriter bw =  new BufferedWriter(new FileWriter(f) );
                try {
                    dataTable.saveMe(bw, true) ;
                } finally {
                    bw.close() ;
                }
            }
        } catch( IOException io ) {
            app.debug.report(io);
        }
    }
    public boolean canPrint() {
    	return true ;
    }
    /**
     * Runs the print dialog and the print job on a new thread rather than the calling one.
     * Failures are reported, not thrown.
     */
    public void print() {
        Thread printThread = new Thread() {
            public void run() {
                PrinterJob job = app.getPrinterJob() ;
                job.setPrintable(dataTable) ;  
                if( job.printDialog() ) {
                    try {
                        job.print ();
                    } catch (Exception ex) {
                        app.debug.report(ex) ;
                    }
                } 
            }
        } ;
        printThread.start() ;
    }
    public void printPreview() {
        new PrintPreview(app,app.getPrinterJob(),app.getPageFormat(),
                dataTable,getName() + " - Print Preview",false) ;
    }
    public void undoFinished() {
        
    }
    public void redoFinished() {
        
    }
}
