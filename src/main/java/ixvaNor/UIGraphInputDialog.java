/*
 * Implements a modal Swing dialog for entering a sampled curve: an equation name and formula, an
 * editable table of y values, a graph view and integer axis-bound fields. The constructor parses
 * an optional point string into a GidData array, then builds the table, graph and button panels
 * around it. Buttons, menu items and Enter in the bound fields all reach actionPerformed, which
 * loads or saves a tab-separated file, rescales the axes, resamples the point count or closes the
 * dialog. Whenever a replacement array is built, the dialog moves its observer registration to it,
 * and update() copies the array's bounds back and refreshes the table and graph. Callers read ok
 * and the string getters after the modal call returns.
 */
package ixvaNor;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FileDialog;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Observable;
import java.util.Observer;
import java.util.StringTokenizer;

import javax.swing.AbstractCellEditor;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableColumn;

import elvimex.ElviMex;
import elvimex.cn;

//---------------------------------------------------------------------------

public class UIGraphInputDialog extends JDialog implements Observer, ActionListener {
  /**
   * Point count and axis bounds; the defaults of 21 points over 0..100 apply when no point string
   * is given, and update(), a load or a resample overwrites them.
   */
  private int numElements = 21;
  private int xmin = 0, xmax = 100;
  private int ymin = 0, ymax = 100;
  /**
   * Current point array, shared by the table model, the graph and the save code, and replaced as a
   * whole on load or resample.
   */
  private GidData dataArray;
  private ModelPanel parent;
  private static Dimension oldFrameSize = new Dimension();
  private static int frameWidth = 600, frameHeight = 400;
  final private static String loadDataStr = "Load Data";
  final private static String saveDataStr = "Save Data";
  final private static String exitStr = "Exit";
  private DataPanel dataPanel;
  private GraphPanel graphPanel;
  /**
   * Set to true only by a successful OK; Cancel, Exit and closing the window leave it false.
   */
  public boolean ok = false;
  
  private JTextField varNameField = new JTextField();
  private JTextField formulaField = new JTextField();
  
  private FileDialog openFileDialog, saveFileDialog;
  private JLabel numPointsLabel;
  private IntTextField xminTextField, xmaxTextField,
		yminTextField, ymaxTextField, numPointsTextField;
  private GidGraph myGraph;
  private JButton loadButton, okButton, saveButton, cancelButton;
  private JMenuBar mainMenuBar ;
  private JMenu fileMenu;

  /**
   * setModal(true) makes setVisible(true) block the caller until exitAction disposes the dialog,
   * so ok and the getters can be read afterwards.
   */
  public UIGraphInputDialog(ModelPanel parent, String graphStr, String varName, String formula) {
    setModal(true);
    initGraphInputDialog(parent, graphStr, varName, formula);
  }

  public void enableEditVarName(boolean on) {
    varNameField.setEditable(on);
  }

  public void enableEditFormula(boolean on) {
    formulaField.setEditable(on);
  }

  private void initGraphInputDialog(ModelPanel parent, String graphStr, String varName, String formula) {
    addWindowListener(new MyWindowAdapter());
    this.parent = parent;
    setTitle(cn.graphInputDialogStr);
    setBackground(Color.white);
    setFont(new Font("Dialog", Font.BOLD, 11));
    setLayout(new BorderLayout());
    // Must run before the panels are built, because the table model and GidGraph read dataArray as
    // soon as they are created.
    initDataArray(graphStr);
    Insets insets = getInsets();
    setSize(insets.left + insets.right  + UIGraphInputDialog.frameWidth,
    	insets.top + insets.bottom + UIGraphInputDialog.frameHeight);
    dataPanel = new DataPanel(this);
    this.add(dataPanel, BorderLayout.EAST);
    graphPanel = new GraphPanel(this);
    this.add(graphPanel, BorderLayout.CENTER);
        JPanel comPanel = new JPanel();
        GridLayout gridLayout= new GridLayout( 1,1);
        comPanel.setLayout( gridLayout);
        ButtonPanel buttonPanel = new ButtonPanel(this);
        // Two rows: the equation row sits above the buttons.
        gridLayout.setRows( 2);
        JPanel varPanel = new JPanel();
        varPanel.setLayout( new FlowLayout( FlowLayout.LEFT));
        varPanel.add (new JLabel(  "equation: "));
        varPanel.add( varNameField);
        varNameField.setPreferredSize( new Dimension( 100, 23));
        varNameField.setText( varName);
        varPanel.add (new JLabel( " = "));
        varPanel.add( formulaField);
        formulaField.setPreferredSize( new Dimension( 100, 23));
        formulaField.setText( formula);
        comPanel.add( varPanel);        
        comPanel.add( buttonPanel);
        add(comPanel, BorderLayout.SOUTH);
    // Replaces the inset-based size set above; setVisible later overrides the bounds again.
    this.setSize(UIGraphInputDialog.frameWidth,UIGraphInputDialog.frameHeight);
    // Registers this dialog so that update() runs when the array notifies its observers.
    dataArray.addObserver(this);
    this.setResizable(true);
    ok = false;
  }

  /**
   * Refuses to close while the variable name or the formula is empty, showing a message and
   * focusing the empty field; otherwise it sets ok and disposes.
   */
  private void handleOkButton(){
    if( varNameField != null){
      String varName = getVarName();
      if( varName == null || varName.length() == 0){
        JOptionPane.showMessageDialog( null,
          "Set the variable name.", 
          cn.errorStr,
          JOptionPane.INFORMATION_MESSAGE);
        
        varNameField.requestFocus();
        return;
      }
    }
    if( formulaField != null){
      String formula = getFormula();
      if( formula == null || formula.length() == 0){
        JOptionPane.showMessageDialog( null,
          "Set the formula.", 
          cn.errorStr,
          JOptionPane.INFORMATION_MESSAGE);
        
        formulaField.requestFocus();
        return;
      }
    }
    ok = true;
    exitAction();  
  }
  //
  //  User Actions
  //
  public void 	actionPerformed(ActionEvent ae){
    String command = ae.getActionCommand();
    if (command.equalsIgnoreCase(loadDataStr)){
      loadData();
    }
    else if (command.equalsIgnoreCase(saveDataStr)) {
      saveData();
    }
    else if (command.equalsIgnoreCase(exitStr)) {
      exitAction();
    }
    else if (command.equalsIgnoreCase( cn.okStr)) {
      handleOkButton();
    }
    else if (command.equalsIgnoreCase( cn.cancelStr)) {
      exitAction();
    }
    else if (ae.getSource().equals( numPointsTextField)){
			String s = numPointsTextField.getText();
			try{
				int val = new Integer(s).intValue();
				// Accepts 6 to 1001 points: with 21 current, typing 11 resamples, while 5 or 2000
				// is dropped and the field shows 21 again.
				if (val != numElements && val>=6 && val<=1001){
					changeNumElements(val);
				}
			}
			catch(Exception ex){}
			// Focus returns to the field and its text is reset whether or not the value was
			// accepted.
			numPointsTextField.requestFocus();
			numPointsTextField.setText(""+numElements);
    }
    else if (ae.getSource().equals( xminTextField)){
			String s = xminTextField.getText();
			try{
				int val = new Integer(s).intValue();

				// The new minimum must stay below xmax, and values under -99999 are clamped, so
				// typing -500000 with xmax 100 rescales to -99999..100.
				if (val < xmax && val != xmin){
					if (val < -99999){
						val = -99999;
					}
					dataArray.rescaleX(val, xmax);
				}
			}
			catch(Exception ex){}
			xminTextField.requestFocus();
			xminTextField.setText(""+xmin);
    }
    else if (ae.getSource().equals( xmaxTextField)){
			String s = xmaxTextField.getText();
			try{
				int val = new Integer(s).intValue();

				// Mirror of the xmin rule: the value must exceed the current xmin and is capped at
				// 999999.
				if (val > xmin && val != xmax){
					if (val > 999999){
						val = 999999;
					}
					dataArray.rescaleX(xmin, val);
				}
			}
			catch(Exception ex){}
			xmaxTextField.requestFocus();
			xmaxTextField.setText(""+xmax);
    }
    else if (ae.getSource().equals( yminTextField)){
			String s = yminTextField.getText();
			try{
				int val = new Integer(s).intValue();

				// Same rule on the y axis: the value must stay below ymax and is floored at
				// -99999.
				if (val < ymax && val != ymin){
					if (val < -99999){
						val = -99999;
					}
					dataArray.rescaleY(val, ymax);
				}
			}
			catch(Exception ex){}
			yminTextField.requestFocus();
			yminTextField.setText(""+ymin);
    }
    else if (ae.getSource().equals( ymaxTextField)){
			String s = ymaxTextField.getText();
			try{
				int val = new Integer(s).intValue();

				// The value must exceed ymin and is capped at 999999.
				if (val > ymin && val != ymax){
					if (val > 999999){
						val = 999999;
					}
					dataArray.rescaleY(ymin, val);
				}
			}
			catch(Exception ex){}
			ymaxTextField.setText(""+ymax);
			ymaxTextField.requestFocus();
    }
  }



//---------------------------------------------------------------------------
class MyTableModel extends AbstractTableModel {
    private String[] columnNames = { "x", "y"}; 
	/**
	 * Shows at most two decimals with a period separator regardless of the default locale: 3.14159
	 * displays as 3.14 and 20.0 as 20.
	 */
	DecimalFormat fm1 = new DecimalFormat("#######0.##",
		new DecimalFormatSymbols(java.util.Locale.US)); 
	/**
	 * Exposes dataArray as an x/y table whose row count follows the current array, so swapping
	 * dataArray and firing a data change is enough to refresh it.
	 */
	private MyTableModel() {
	}

    public int getColumnCount() {
        return columnNames.length;
    }

    public int getRowCount() {
        return dataArray.numElements;
    }

    public String getColumnName(int col) {
        return columnNames[col];
    }

    public Object getValueAt(int row, int col) {
    	String str;
    	if (col == 0)
	    	str = fm1.format( dataArray.gidData[row].x);
    	else
	    	str = fm1.format( dataArray.gidData[row].y);
        return  str; 
    }

    /**
     * value comes from MyTableCellEditor; when that editor hands back the old String instead of a
     * Double, the cast throws and the cell stays unchanged with a beep. A stored value marks the
     * point checked, which saveData and changeNumElements use to decide which points to keep.
     */
    public void setValueAt(Object value, int row, int col) {
		try{
			Double val = (Double)value;
			if (col == 0){
				dataArray.gidData[row].x = val.doubleValue();
			}
			else{
				dataArray.gidData[row].y = val.doubleValue();
			}
	        dataArray.gidData[row].checked = true;
	        fireTableCellUpdated(row, col);
	        myGraph.update(null, null);
		}
		catch(Exception ex){
				Toolkit.getDefaultToolkit().beep();
		}
     }

    private void printDebugData() {
        int numRows = getRowCount();
        int numCols = getColumnCount();

        for (int row=0; row < numRows; row++) {
            System.out.print("    row " + row + ":");
            for (int col=0; col < numCols; col++) {
				if (col == 0)
	                System.out.print("" + dataArray.gidData[row].x + ", ");
				else
	                System.out.print("" + dataArray.gidData[row].y );
            }
            System.out.println();
        }
        System.out.println("--------------------------");
    }

    /**
     * Only the y column can be edited; x positions come from the array's sampling.
     */
    public boolean isCellEditable(int row, int col) {
		if (col == 1)
	        return true;
		else
			return false;
    }
}

/**
 * Edits y cells as plain text and converts the result to a Double for setValueAt.
 */
public  class MyTableCellEditor extends AbstractCellEditor implements TableCellEditor  {
	JComponent component = new JTextField();
    String oldValue;
	/**
	 * Remembers the displayed string so that a bad entry can be rolled back, and selects the whole
	 * text so that typing replaces it.
	 */
	public Component getTableCellEditorComponent(JTable table,
			Object value,
			boolean isSelected,
			int rowIndex,
			int vColIndex) {
			// 'value' is value contained in the cell located at (rowIndex, vColIndex)


					((JTextField)component).setText( oldValue = (String)value);
					((JTextField)component).select( 0,9999);
		
			// Return the text field used to edit the cell.
			return component;
			 
	}

	// This method is called when a cell value is edited by the user.
	public Object getCellEditorValue() {
		// Unparsable text, for example "1,5", beeps and returns the previous String, which
		// setValueAt then rejects.
		try{
			String str = ((JTextField)component).getText();
			double ret = Double.parseDouble( str);
			return new Double( ret);
		}
		catch( NumberFormatException nfe){
			Toolkit.getDefaultToolkit().beep();
			return oldValue;
		}
	}

}

//---------------------------------------------------------------------------
	class DataPanel extends JPanel {
		public JTable table;
		UIGraphInputDialog parent;
		public MyTableModel tableModel;
		JScrollPane scrollPane;
		/**
		 * Builds a single-cell-selection table over a new MyTableModel and installs the text
		 * editor on column 1, the y column.
		 */
		public DataPanel(UIGraphInputDialog parent) {
			this.parent = parent;
			setLayout(new BorderLayout());
			setBackground(Color.green);
			tableModel = new MyTableModel();
			table = new JTable(tableModel);
			table.setPreferredScrollableViewportSize(new Dimension(400, 80));
			table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
			table.setCellSelectionEnabled(true);
			table.setColumnSelectionAllowed( true);
			table.setRowSelectionAllowed( true);
			int vColIndex = 1; // value column
			TableColumn col = table.getColumnModel().getColumn( vColIndex);
			col.setCellEditor( new MyTableCellEditor());
			scrollPane = new JScrollPane( table);
			this.add(scrollPane, BorderLayout.CENTER);
		}

	    /**
	     * Fixed preferred size, giving the table a narrow column in the east region of the dialog.
	     */
	    public Dimension getPreferredSize() {
			return new Dimension(150, 600);
	    }
	}

/**
 * Integer entry field; pressing Enter fires an action to the enclosing dialog, whose
 * actionPerformed identifies the field by its source.
 */
class IntTextField extends JTextField{
	int value;
	public IntTextField(int value){
		setValue(value);
		addActionListener( UIGraphInputDialog.this);
	}
    public Dimension getPreferredSize() {
		return new Dimension(40, 23);
    }

	/**
	 * Parses the text as an int, stores it in value and returns it widened to double; non-numeric
	 * text throws NumberFormatException.
	 */
	public double getIntValue() throws NumberFormatException{
		String str = getText();
		value = Integer.valueOf(str).intValue();
		return value;
	}
	public void setValue(int value){
		this.value = value;
		setText(""+value);
	}
}//IntTextField


//---------------------------------------------------------------------------

private class WestPanel extends JPanel {
	/**
	 * With a null layout, the y-bound fields are placed only by the setSize override below: ymax
	 * at the top edge and ymin 23 pixels above the bottom.
	 */
	public WestPanel(){
		super();
		setLayout(null);
		setPreferredSize(new Dimension(50, 1400));
		setMaximumSize(new Dimension(50, 1400));
		ymaxTextField = new IntTextField(ymax);
		add(ymaxTextField);
		yminTextField = new IntTextField(ymin);
		add(yminTextField);
	}

	public Dimension getMinimumSize(){
		return new Dimension(40, 23);
	}

	public void setSize(int width, int height){
		ymaxTextField.setBounds(0, 0, 50, 23);
		yminTextField.setBounds(0, height-23, 50, 23);
	}

}

//---------------------------------------------------------------------------

private class SouthPanel extends JPanel {
	/**
	 * Creates the x-bound and point-count fields; the initial setSize lays them out for a width of
	 * 1400 pixels.
	 */
	public SouthPanel(){
		super();
		setLayout(null);
		xminTextField = new IntTextField(xmin);
		add(xminTextField);
		numPointsLabel = new JLabel("N =", JLabel.RIGHT);
		add(numPointsLabel);
		numPointsTextField = new IntTextField(numElements);
		add(numPointsTextField);
		xmaxTextField = new IntTextField(xmax);
		add(xmaxTextField);
		setSize(1400, 24);
		this.validate();
	}

	public Dimension getMinimumSize(){
		return new Dimension(400, 24);
	}
	public Dimension getPreferredSize(){
		return new Dimension(1400, 24);
	}
	/**
	 * Heights under 24 are raised to 24. xmin starts at 50 to clear the 50-pixel west column; with
	 * width 600 the label sits at 200, the count field at 300 and xmax at 550.
	 */
	public void setSize(int width, int height){
		if (height < 24) height = 24;
		xminTextField.setBounds(50, height-23, 50, 23);
		numPointsLabel.setBounds(width/2-100, height-23, 50, 23);
		numPointsTextField.setBounds(width/2, height-23, 50, 23);
		xmaxTextField.setBounds(width-50, height-23, 50, 23);
	}
}


//---------------------------------------------------------------------------
	private class GraphPanel extends JPanel {
		UIGraphInputDialog parent;
                /**
                 * The west and south panels create the bound fields that actionPerformed tests by
                 * source, and GidGraph is built on the dataArray that initDataArray has already
                 * prepared.
                 */
                public GraphPanel(UIGraphInputDialog parent) {
                    this.parent =parent;
                    setLayout(new BorderLayout());
		    WestPanel westPanel = new WestPanel();
		    add(westPanel, BorderLayout.WEST);
		    SouthPanel southPanel = new SouthPanel();
		    add(southPanel, BorderLayout.SOUTH);
                    myGraph = new GidGraph(dataArray);
                    add(myGraph, BorderLayout.CENTER);
                    
                }
	}
//---------------------------------------------------------------------------

	class ButtonPanel extends JPanel {
		UIGraphInputDialog parent;
                /**
                 * All four buttons report to the dialog, whose actionPerformed matches their
                 * labels.
                 */
                public ButtonPanel(UIGraphInputDialog parent) {
                    this.parent = parent;
                    setLayout(new FlowLayout( FlowLayout.RIGHT));
                    loadButton = new JButton( UIGraphInputDialog.loadDataStr);
                    loadButton.addActionListener( parent);
                    this.add( loadButton);
                    saveButton = new JButton( UIGraphInputDialog.saveDataStr);
                    saveButton.addActionListener( parent);
                    this.add( saveButton);
                    okButton = new JButton(cn.okStr);
                    okButton.addActionListener(parent);
					this.add(okButton);
					cancelButton = new JButton( cn.cancelStr);
                    cancelButton.addActionListener( parent);
                    this.add( cancelButton);
                }
	}

    
    	class MyMenuItem extends JMenuItem{
    		public MyMenuItem( String name, UIGraphInputDialog parent){
    			 super(name );
    			 this.addActionListener( parent);
    		}
    	}

	/**
	 * Builds a File menu whose items, through MyMenuItem, send the Load, Save and Exit commands to
	 * actionPerformed.
	 */
	private void addMenuBar(){
		mainMenuBar = new JMenuBar();
		
		fileMenu = new JMenu("File");
		fileMenu.add( new MyMenuItem(UIGraphInputDialog.loadDataStr, this));
		fileMenu.add( new MyMenuItem( UIGraphInputDialog.saveDataStr, this));
		fileMenu.addSeparator();
		fileMenu.add( new MyMenuItem(UIGraphInputDialog.exitStr, this));
		fileMenu.addActionListener(this);
		mainMenuBar.add(fileMenu);
		setJMenuBar(mainMenuBar);
		
	}

    /**
     * A null string gives a default array, with setPoint called for the last index at ymax.
     * Otherwise the text is read as (x,y) pairs split on parentheses, commas and spaces; only the
     * first and last x set the range, the x values in between are ignored, and the bounds are
     * truncated to int. Example: " (0,1)(50,3.7)(100,2)" yields 3 points over x 0..100 and y 1..3,
     * with y values 1, 3.7 and 2. A non-null string with fewer than two tokens makes nextToken
     * throw.
     */
    private void initDataArray(String str){
        if ( str == null){
			dataArray = new GidData( numElements,  xmin, xmax, ymin, ymax);
			dataArray.setPoint( numElements-1, ymax);
		}
		else{
			StringTokenizer st = new StringTokenizer( str, "(), ");
			int elementCount = st.countTokens()/2;
			double xstart = 0.0, xend=100;
			double [] temp = new double[elementCount];
			String token = st.nextToken();
			xstart = (new Double(token)).doubleValue();
			token = st.nextToken();
			temp[0] =  (new Double(token)).doubleValue();
			double ymx, ymn = ymx = temp[0];

			for(int j=1;j<elementCount;j++){
				token = st.nextToken();
				xend = (new Double(token)).doubleValue();
				token = st.nextToken();
				temp[j] =  (new Double(token)).doubleValue();
				if (ymn > temp[j])
					ymn = temp[j];
				if (ymx < temp[j])
					ymx = temp[j];
			}
			xmin = (int)xstart;
			xmax = (int)xend;
			ymin = (int)ymn;
			ymax = (int)ymx;
			numElements = elementCount;
			dataArray = new GidData( numElements,  xmin, xmax, ymin, ymax);
			for(int j=0;j<numElements;j++){
				dataArray.setPoint( j, temp[j]);
			}
		}
    }

    /**
     * Reads a file whose first line holds xmin xmax ymin ymax N and whose later lines each hold an
     * x y pair. Nothing in the dialog changes until the whole file parses; any failure shows an
     * alert and returns.
     */
    private void loadData(){
    	UIAlertDialog ad;
		Frame frame = new Frame();
		if ( parent != null)
			frame = parent.getFrame();
    	openFileDialog = new FileDialog( frame, "Open", FileDialog.LOAD);
    	openFileDialog.setLocation(100, 100);
		openFileDialog.setFile("data.gid");
		openFileDialog.setVisible(true);
		String filename = openFileDialog.getFile();
		if ( filename == null)
			return;
		// A name starting with '*' cancels. Otherwise the name is cut from one character before
		// the first '*', so "ab*c" becomes "a".
		int starIndex = filename.indexOf('*');
		if (starIndex == 0)
			return;
		if ( starIndex > 0){
			filename = filename.substring(0, starIndex - 1);
		}
		BufferedReader gdInputStream;
		try{
			gdInputStream = new BufferedReader(
				new InputStreamReader( new FileInputStream( new File( openFileDialog.getDirectory(), filename))), 256);
		}
		catch(FileNotFoundException fnf){
			ad = new UIAlertDialog(parent, "Source file "	+ filename + " not found", null);
			ad.setVisible(true);
			return;
		}
		catch(IOException io){
			ad = new UIAlertDialog(parent, "Error opening "	+ filename,  null);
			ad.setVisible(true);
			return;
		}
		StringTokenizer strST;
		int xminl, xmaxl, yminl, ymaxl, numElementsL;;
		try{
			strST = new StringTokenizer( gdInputStream.readLine());
			if (strST.countTokens() < 5)
					throw new java.lang.NumberFormatException();
			xminl = (new Integer(strST.nextToken())).intValue();
			xmaxl = (new Integer(strST.nextToken())).intValue();
			yminl = (new Integer(strST.nextToken())).intValue();
			ymaxl = (new Integer(strST.nextToken())).intValue();
			numElementsL = (new Integer(strST.nextToken())).intValue();
		}
		catch(NumberFormatException nfe){
			try{ gdInputStream.close(); }catch(IOException io){}
			UIAlertDialog lineAlert = new UIAlertDialog(parent, "Illegal format of "	+ filename, null);
			lineAlert.setVisible(true);
			return;
		}
		catch(IOException io){
			try{ gdInputStream.close(); }catch(IOException e){}
			UIAlertDialog lineAlert = new UIAlertDialog(parent, "Error reading "	+ filename,  null);
			lineAlert.setVisible(true);
			return;
		}


		// Each x maps to the index of its sampling step, truncated: with the header 0 100 0 100 21
		// the step is 5, so x 12.5 lands at index 2.
		double  xStepL = (double)(xmaxl - xminl)/(double)(numElementsL - 1);
		GidData dataArrayL = new GidData(numElementsL, xminl, xmaxl, yminl, ymaxl);
		// try-with-resources on the already open reader closes it on every exit from this block.
		try(gdInputStream){
			String str = gdInputStream.readLine();
			while (str != null){
				strST = new StringTokenizer(str);
				if (strST.countTokens() < 2)
					throw new java.lang.NumberFormatException();
				double x = (new Double(strST.nextToken())).doubleValue();
				double y = (new Double(strST.nextToken())).doubleValue();
				dataArrayL.setPoint((int)((x-xminl)/xStepL), y);
				str = gdInputStream.readLine();
			}
		}
		catch(NumberFormatException nfe){
			UIAlertDialog lineAlert = new UIAlertDialog(parent, "Illegal format of "	+ filename, null);
			lineAlert.setVisible(true);
			return;
		}
		catch(IOException nfe){
			UIAlertDialog lineAlert = new UIAlertDialog(parent, "Error reading "	+ filename,  null);
			lineAlert.setVisible(true);
			return;
		}
			// Commit step: the old array loses this observer before it is dropped, and the new one
			// gains it before doNotify is called, so the table and graph pick up the loaded data.
			xmax = xmaxl;
			ymax = ymaxl;
			xmin = xminl;
			ymin = yminl;
			numElements = numElementsL;
			dataArray.deleteObserver(this);
			dataArray = dataArrayL;
			myGraph.changeArray(dataArray);
			dataArray.addObserver(this);
			dataArray.doNotify();
			xminTextField.setValue(xmin);
			xmaxTextField.setValue(xmax);
			yminTextField.setValue(ymin);
			ymaxTextField.setValue(ymax);
			numPointsTextField.setValue(numElements);
	}

	/**
	 * Writes the same format that loadData reads: a tab-separated header line, then one x y line
	 * per checked point, each ending in CRLF. Unchecked points are not written, so on reload they
	 * keep whatever a fresh GidData holds for them.
	 */
	private void saveData(){
		Frame frame = new Frame();
		if ( parent != null)
			frame = parent.getFrame();
    	saveFileDialog = new FileDialog( frame, "Save", FileDialog.SAVE);
    	saveFileDialog.setLocation(100, 100);
		saveFileDialog.setFile("data.gid");
		saveFileDialog.setVisible(true);
		String filename = saveFileDialog.getFile();
		if ( filename == null)
			return;
		int starIndex = filename.indexOf('*');
		if (starIndex == 0)
			return;
		if ( starIndex > 0){
			filename = filename.substring(0, starIndex - 1);
		}
		DataOutputStream gdOutputStream;
		try{
			gdOutputStream = new DataOutputStream(new BufferedOutputStream(
				new FileOutputStream( new File( saveFileDialog.getDirectory(), filename)), 512));
		}
		catch(IOException io){
			UIAlertDialog ad = new UIAlertDialog(parent, "Error opening "	+ filename,  null);
			ad.setVisible(true);
			return;
		}
		try{
			gdOutputStream.writeBytes(
			"" + xmin + "\t" + xmax + "\t" + ymin + "\t" + ymax + "\t" +
				numElements + "\r\n");
			for(int i=0;i<numElements;i++){
				if (dataArray.gidData[i].checked)
					gdOutputStream.writeBytes( 
				dataArray.gidData[i].x + "\t" + dataArray.gidData[i].y + "\r\n");
			}
			gdOutputStream.flush();
			gdOutputStream.close();
		}
		catch(IOException io){
			UIAlertDialog ad = new UIAlertDialog(parent, "Error writing "	+ filename, null);
			ad.setVisible(true);
			return;
		}
	}


    /**
     * Centers the dialog on every call, hiding included, using the fixed 600x400 frame size rather
     * than the current size, so a user resize is reset the next time the dialog is shown.
     */
    public void setVisible(boolean b) {
		Rectangle r = ElviMex.app.getVm().getCenter( UIGraphInputDialog.frameWidth, UIGraphInputDialog.frameHeight);
		this.setBounds(r.x,r.y,r.width,r.height);
        super.setVisible(b);
    }
	class MyWindowAdapter extends WindowAdapter {
		public void windowClosing(WindowEvent e) {
			// Dispose the dialog window
			exitAction();
		} // windowClosing

	} // class MyWindowAdapter
	
	/**
	 * Observer callback: pulls the current bounds from dataArray into the dialog's fields, then
	 * refreshes the table and redraws the graph; the bound text fields are not touched here.
	 */
	public void update(Observable o, Object arg){
			xmin = this.dataArray.xmin;
			xmax = this.dataArray.xmax;
			ymin = this.dataArray.ymin;
			ymax = this.dataArray.ymax;
			this.dataPanel.tableModel.fireTableDataChanged();
			this.myGraph.update(null, null);
	}
	
	/**
	 * Resamples to num points over the unchanged bounds. The first y is always kept, and interior
	 * points that were checked keep their y at the same index. Shrinking from 21 to 11 copies
	 * checked indices 1..9 and gives index 10 the old y at index 10; growing from 21 to 31 copies
	 * checked indices 1..20 and gives index 30 the old last y.
	 */
	private void changeNumElements(int num){
		GidData dataArrayL = new GidData(num, xmin, xmax, ymin, ymax);
			dataArrayL.setPoint(0, dataArray.gidData[0].y);
			if (num < numElements){
				for(int j=1;j<num-1;j++){
					if (dataArray.gidData[j].checked)
						dataArrayL.setPoint(j, dataArray.gidData[j].y);
				}
				dataArrayL.setPoint(num-1, dataArray.gidData[num-1].y);	
			}
			else{
				for(int j=1;j<numElements;j++){
					if (dataArray.gidData[j].checked)
						dataArrayL.setPoint(j, dataArray.gidData[j].y);
				}
				dataArrayL.setPoint(num-1, dataArray.gidData[numElements-1].y);	
			}
			
			numElements = num;
			// Same observer hand-over as after a load.
			dataArray.deleteObserver(this);
			dataArray = dataArrayL;
			myGraph.changeArray(dataArray);
			dataArray.addObserver(this);
			dataArray.doNotify();
	}

    /**
     * Disposes without touching ok, so every way of closing except handleOkButton reports a
     * cancel.
     */
    private boolean exitAction() {
        dispose();
        return true;
    }
	public String getVarName(){
		String varName = null;
		if( varNameField != null){
			varName = varNameField.getText();
		}
		return varName;
	}

	public String getFormula(){
		String formula = null;
		if( formulaField != null){
			formula = formulaField.getText();
		}
		return formula;
	}

	/**
	 * Produces " (x,y)(x,y)..." with a leading space, the form that initDataArray parses, so the
	 * result can be passed back as graphStr.
	 */
	public String getGraphDataStr(){
		String str = new String( " ");
		for( int i=0; i<numElements; i++){
		   	str += "(" + dataArray.gidData[i].x + "," + dataArray.gidData[i].y + ")";
		}	   	
		return str;
	}
	
	/**
	 * Example: name v, formula t and points (0,0),(100,1) give "v=graph(t)  (0.0,0.0)(100.0,1.0)",
	 * with two spaces because the data string starts with a blank.
	 */
	public String  getFullGraphStr(){
		String str = getVarName() + "=graph(" + getFormula() + ") " + getGraphDataStr();
		return str;
	}
	
}               //class UIGraphInputDialog
