/*
 * Shows a document's datasets as a list of description strings beside a TablePanel that displays
 * the selected one, with buttons to import, rename and discard datasets and checkboxes for point
 * and line plotting. The constructor subscribes to dataset removal, rename and modification
 * notices, and somethingChanged answers each by rebuilding the list through init. Selecting a row
 * runs datasetsList_valueChanged, which enables the controls, copies the plot flags from the
 * selected DSEntry into the checkboxes, and calls updateTable. Descriptions are turned back into
 * dataset names with the manager's getNameByDescription, except in updateTable, which parses the
 * text itself. saveMe and loadMe wrap the base panel's state between this panel's id tags.
 */
package elvimex;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.WindowEvent;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.LineNumberReader;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.border.EtchedBorder;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import lantenor.DS1;
import lantenor.DSEntry;
import lantenor.XYDataset;

import utils.NameTextField;

public class DatasetsPanel extends DocPanel implements MadonnaListener {

  public static String id = "elvimex.DatasetsPanel";

  private JPanel mainPanel = new JPanel(new BorderLayout());

  private JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 5, 5));
    private JButton importBtn = new JButton();
    private JButton renameBtn = new JButton();
    private JButton discardBtn = new JButton();
    private JCheckBox plotPointsCheck = new JCheckBox();
    private JCheckBox plotLinesCheck = new JCheckBox();

    private JScrollPane namesScrollPane = new JScrollPane();
    /**
     * Holds the descriptions returned by getDescriptionNames, not the dataset names, so every
     * action on a selected row first maps the row's text back to a name.
     */
    private DefaultListModel listModelDatasets = new DefaultListModel();
    private JList datasetsList = new JList(listModelDatasets);

  /**
   * Created in jbInit and told which dataset to display through setCurDataset, either with a name
   * taken from the selected row or with null when there are no datasets.
   */
  private TablePanel table;

  private ElviMex app = ElviMex.app;

  public DatasetsPanel() {
    try {
      storeName = false;

      mp_which=MultiPanel.MP_MIDDLE;
      setName(cn.datasetsStr);
      set_title_suffix(cn.datasetsStr);

      // The three topics all start with "dataset", which is the prefix somethingChanged checks
      // before rebuilding the list. Any exception thrown while building the panel is only
      // reported, so the panel can remain partly built.
      Notifier notifier = app.notifier;
      notifier.addMadonnaListener(this, "dataset.removed");
      notifier.addMadonnaListener(this, "dataset.renamed");
      notifier.addMadonnaListener(this, "dataset.modified");

      jbInit();
    }
    catch(Exception ex) {
      app.debug.report(ex);
    }
  }

  /**
   * Any notice whose command starts with "dataset" causes a full rebuild; init keeps the current
   * selection when its description still exists.
   */
  public void somethingChanged(ActionEvent ae) {
    final String cmd = ae.getActionCommand();

    if (cmd.startsWith("dataset")) {
      init();
    }
  }

  public Document getNotifyDocument() {
    return getDoc();
  }

  public boolean canExport() {
    return false;
  }

  public void saveAs() {
    // nothing to do here.
  }

  public boolean canPrint() {
    return false;
  }

  public void printPreview() {
    // nothing to do here.
  }
  public void print() {
    // nothing to do here.
  }
  /**
   * The list reference is cleared before the listener is removed, so init and the list handlers
   * must not run after this call.
   */
  public void closeIt() {
    datasetsList = null;
    app.notifier.removeMadonnaListener(this, "*");
    super.closeIt();
  }
  protected boolean isClosable() {
    return true;
  }

  private void jbInit() throws Exception {

    importBtn.setText(cn.importStr + cn.threeDotsStr);
    importBtn.setMnemonic(cn.importMnemonic);
    importBtn.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        importBtn_actionPerformed(e);
      }
    });

    renameBtn.setText(cn.renameStr + cn.threeDotsStr);
    renameBtn.setMnemonic(cn.renameMnemonic);
    renameBtn.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        renameBtn_actionPerformed(e);
      }
    });
    discardBtn.setText(cn.discardStr + cn.threeDotsStr);
    discardBtn.setMnemonic(cn.discardMnemonic);
    discardBtn.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        discardBtn_actionPerformed(e);
      }
    });

    plotPointsCheck.setText(cn.plotPoints);
    plotPointsCheck.addActionListener(new java.awt.event.ActionListener() {
	public void actionPerformed(ActionEvent e) {
	  
	  // Writes the checkbox state into the dataset for the first selected row. Nothing happens
	  // when no row is selected or when the description does not map to a name.
	  Object selected = datasetsList.getSelectedValue();
	  if (selected!=null) {
	    DatasetManager dsm = doc.getDatasetManager();
	    String name = dsm.getNameByDescription((String)selected);
	    if (name != null) {
	      DSEntry ds = dsm.find(name);
	      boolean isChecked = plotPointsCheck.isSelected();
	      ds.setPlotPoints(isChecked);
	    }
	  }
        }
      }
      );

    plotLinesCheck.setText(cn.plotLines);
    plotLinesCheck.addActionListener(new java.awt.event.ActionListener() {
	public void actionPerformed(ActionEvent e) {
	  
	  // Same path as the points checkbox, but it sets the line-plotting flag.
	  Object selected = datasetsList.getSelectedValue();
	  if (selected!=null) {
	    DatasetManager dsm = doc.getDatasetManager();
	    String name = dsm.getNameByDescription((String)selected);
	    if (name != null) {
	      DSEntry ds = dsm.find(name);
	      boolean isChecked = plotLinesCheck.isSelected();
	      ds.setPlotLines(isChecked);
	    }
	  }
        }
      }
      );

    // Gives all three buttons the widest minimum and preferred size. After the first test, import
    // holds the larger of import and rename, and the second test spreads the larger of that and
    // discard. Example with widths 80, 90 and 100: import takes 90, then import and rename take
    // 100. With widths 100, 90 and 80, rename takes 100 and then discard takes 100.
    if (importBtn.getMinimumSize().getWidth() < renameBtn.getMinimumSize().getWidth()) {
      importBtn.setMinimumSize(renameBtn.getMinimumSize());
      importBtn.setPreferredSize(renameBtn.getPreferredSize());
    }
    else {
      renameBtn.setMinimumSize(importBtn.getMinimumSize());
      renameBtn.setPreferredSize(importBtn.getPreferredSize());
    }
    if (importBtn.getMinimumSize().getWidth() < discardBtn.getMinimumSize().getWidth()) {
      importBtn.setMinimumSize(discardBtn.getMinimumSize());
      importBtn.setPreferredSize(discardBtn.getPreferredSize());
      renameBtn.setMinimumSize(discardBtn.getMinimumSize());
      renameBtn.setPreferredSize(discardBtn.getPreferredSize());
    } else {
      discardBtn.setMinimumSize(importBtn.getMinimumSize());
      discardBtn.setPreferredSize(importBtn.getPreferredSize());
    }

    // These stay disabled until a row is selected. datasetsList_valueChanged turns them on and off
    // from then on.
    discardBtn.setEnabled(false);
    renameBtn.setEnabled(false);

    mainPanel.setBorder(BorderFactory.createCompoundBorder(
      new EtchedBorder(EtchedBorder.RAISED, Color.white,
      cn.borderShadowColor) ,
      BorderFactory.createEmptyBorder(1, 5, 5, 5)));

    datasetsList.addListSelectionListener(new ListSelectionListener() {
      public void valueChanged(ListSelectionEvent e) {
        datasetsList_valueChanged(e);
      }
    });

    this.setLayout(new BorderLayout());
    this.add(mainPanel, BorderLayout.CENTER);
    buttonPanel.add(importBtn, 0);
    buttonPanel.add(renameBtn, 1);
    buttonPanel.add(discardBtn, 2);
    buttonPanel.add(plotPointsCheck, 3);
    buttonPanel.add(plotLinesCheck, 4);
    mainPanel.add(buttonPanel, BorderLayout.NORTH);

    table = new TablePanel(this);
    table.setBackground(Color.white);

    // The list on the left and the table on the right share extra width equally, because the
    // resize weight is 0.5.
    JSplitPane splitPane = new JSplitPane (JSplitPane.HORIZONTAL_SPLIT, namesScrollPane, table);
    splitPane.setResizeWeight(0.5);
    splitPane.setOneTouchExpandable(true);
    splitPane.setContinuousLayout(true);
    mainPanel.add(splitPane, BorderLayout.CENTER);
    
    namesScrollPane.getViewport().add(datasetsList, null);
    
    this.setMinimumSize(new Dimension(400, 120));
    this.setPreferredSize(new Dimension(500, 240));
  }

  /**
   * Selecting a row fires the list's selection listener, which updates the table. For a negative
   * index the table is cleared directly, so no dataset stays on display when the list is empty.
   */
  public void setCurDatasetIndex(int idx) throws Exception {

    // this will trigger an action -> update table.
    datasetsList.setSelectedIndex(idx);

    if (idx < 0)
      table.setCurDataset(null);
  }

  /**
   * Rebuilds the model from the manager's descriptions and then chooses a selection. If datasets
   * exist, the previously selected description is reselected. If nothing was selected, the last
   * row is selected. With no datasets, the selection and the table are cleared. Example: three
   * datasets and no prior selection leads to setCurDatasetIndex(2).
   */
  public void init() {
    try {
      String selectedStr = null;
      Object selected = datasetsList.getSelectedValue();

      if (selected != null)
	selectedStr = new String((String)selected);

      DatasetManager dsm = doc.getDatasetManager();

      // iterator over descriptions. 
      Iterator i = dsm.getDescriptionNames().iterator();
      listModelDatasets.removeAllElements();
      while (i.hasNext()) {
	final String str = (String) i.next();
	listModelDatasets.addElement(str);
      }
      
      // now get the dataset names.
      Vector names = dsm.getDatasetNames();
      // The decision rests on the count of dataset names, while the rows come from the description
      // list.
      if (names.size() > 0) {
	if (selectedStr != null) {
	  // If the old description is gone, for example after a rename, no row ends up selected and
	  // the table is not refreshed here.
	  datasetsList.setSelectedValue(selectedStr, true);
	} else {
	  setCurDatasetIndex(names.size() - 1);
	}
      } else {
	setCurDatasetIndex(-1);
      }
    }
    catch(Exception ex) {
      app.debug.report(ex);
    } 
  }

  /**
   * The old and new names are ignored. The list is always rebuilt from the manager.
   */
  public void update(String oldName, String newName) {
    doc.get_dsm();
    
    init();
  }

  /**
   * On resize, each dimension is raised to at least the minimum before the event goes on. Example:
   * 300x100 with a 400x120 minimum becomes 400x120, while 600x100 becomes 600x120.
   */
  protected void processComponentEvent(ComponentEvent e) {

    if (e.getID() == ComponentEvent.COMPONENT_RESIZED) {
      Dimension d = getSize();
      Dimension md = getMinimumSize();

      if (d.getHeight() < md.getHeight()) {
	d.setSize(d.getWidth(), md.getHeight());
      }
	
      if (d.getWidth() < md.getWidth()) {
	d.setSize(md.getWidth(), d.getHeight());
      }

      setSize(d);
    }

    super.processComponentEvent(e);
  }

  void importBtn_actionPerformed(ActionEvent e) {
    try {
      doc.OnModelImportDataset();
    }
    catch (Exception ex) {
      app.debug.report(ex);
    }
  }

  /**
   * The dialog gets the internal dataset name, not the description. It is modal, so setVisible
   * returns only after the dialog closes, and init then shows the result.
   */
  void renameBtn_actionPerformed(ActionEvent e) {
    Object selected = datasetsList.getSelectedValue();

    if (selected == null)
      return;

    DatasetManager dsm = doc.getDatasetManager();
    String name = dsm.getNameByDescription((String)selected);
    if (name != null) {
      RenameDatasetDialog rdd = new RenameDatasetDialog(app,name,dsm);
      
      rdd.setVisible(true);
      init();
    }
  }

  /**
   * Builds one confirmation message that names every selected dataset and removes them only if the
   * user answers yes. Example: two rows mapping to a and b give a message ending in "a b "?,
   * followed by two removals and one rebuild.
   */
  void discardBtn_actionPerformed(ActionEvent e) {

    DatasetManager dm = doc.getDatasetManager();
    Object selected[] = datasetsList.getSelectedValues();
    String allNames = "";

    if (selected != null) {
      for (int i = 0 ; i < selected.length ; i++) {
	String sel = (String) selected[i];
	String name = dm.getNameByDescription(sel);
	allNames = allNames+name+" ";
      }
    }
    if (selected != null &&
	(JOptionPane.showConfirmDialog(app,
				       cn.removeDatasetWarnStr
				       +" \""+allNames+"\"?",
				       cn.appNameStr,
				       JOptionPane.YES_NO_OPTION, 
				       JOptionPane.WARNING_MESSAGE)
	 == JOptionPane.YES_OPTION)) {
      // Each row's description is resolved to a name again before removal. The list is rebuilt
      // once, after all removals.
      for (int k = 0 ; k < selected.length ; k++) {
	String name = dm.getNameByDescription((String)selected[k]);
	dm.remove(name);
      }
      init();
    }
  }
  /**
   * Reads a name from the dialog's text field and adds a new DS1 under that name, then refreshes
   * the list. Any failure is reported rather than thrown.
   */
  void newBtn_actionPerformed(ActionEvent e) {
    try {
      DatasetManager dsm = doc.getDatasetManager();
      EnterNewNameDialog snd = new EnterNewNameDialog(null);
      doc.centerOnDocument(snd);
      String name = snd.ta.getText();
      
      if (name != null) {
        // Two rows of one value each, both zero, so the new dataset starts with a single entry.
        double[][] data = new double[2][1];
        data[0][0] = 0.;
        data[1][0] = 0.;
        DS1 ds = new DS1(name, data);
        dsm.addDataset(ds);
        init();
      }
    }
    catch (Exception ex) {
      app.debug.report(ex);
    }
  }

  /**
   * Derives the dataset name from the row text by cutting the " (" suffix. Example: "data1 (20
   * points)" has '(' at index 6, so the name is "data1". Text with no '(' or with '(' at index 0
   * is passed through unchanged.
   */
  private void updateTable() throws Exception {
    String selected = (String)datasetsList.getSelectedValue();

    // strip the " (...)" description suffix to get the dataset name.
    if (selected != null) {
      int idx = selected.indexOf('(');
      if (idx>0)
	selected = selected.substring(0,idx-1);
    }
    
    table.setCurDataset(selected);
  }

  /**
   * Rename, discard and both checkboxes follow whether a row is selected. For a dataset that is
   * not an XYDataset, the checkboxes are disabled but still show its stored flags. The table is
   * refreshed last in every case.
   */
  void  datasetsList_valueChanged(ListSelectionEvent e) {
    try {
      Object selected = datasetsList.getSelectedValue();

      renameBtn.setEnabled(selected != null);
      discardBtn.setEnabled(selected != null);
      plotPointsCheck.setEnabled(selected != null);
      plotLinesCheck.setEnabled(selected != null);
        
      DatasetManager dsm = doc.getDatasetManager();
      String name = dsm.getNameByDescription((String)selected);
      if (name != null) {
	DSEntry ds = dsm.find(name);
	if (!(ds instanceof XYDataset)) {
	  plotPointsCheck.setEnabled(false);
	  plotLinesCheck.setEnabled(false);
	}

	plotPointsCheck.setSelected(ds.getPlotPoints());
	plotLinesCheck.setSelected(ds.getPlotLines());
      }

      updateTable();
    }
    catch(Exception ex) {
      app.debug.report(ex);
    }
  }

 /*****************************************************************************
  * Inner Class                                                               *
  *****************************************************************************/
  private final class RenameDatasetDialog extends ButtonDialog {

    /**
     * Set once by the constructor. The OK handler renames oldName_ through this manager, and the
     * caret handler checks new names against it.
     */
    private DatasetManager datasetManager_ = null;
    private String oldName_ = null;
    private Frame parent_ = null;

    private JPanel jPanelDialog = new JPanel(new BorderLayout());
      private JButton jButtonCancel = new JButton(cn.cancelStr);
      private JPanel jPanelCenter = new JPanel(new FlowLayout(FlowLayout.LEFT, 1, 5));
        private JButton jButtonOK = new JButton(cn.okStr);
      private JPanel jPanelSouth = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        private NameTextField jTextFieldName = new NameTextField();
        private JLabel jLabelName = new JLabel(" " + cn.nameStr + ": #");

    /**
     * Builds the layout and packs it, then centres the dialog on the parent. Example: an 800x600
     * parent at (100,50) and a 300x100 dialog put the dialog at (350,300).
     */
    public RenameDatasetDialog(Frame parent, String name, DatasetManager dm) {

      super (parent, cn.renameDatasetStr);
      oldName_ = name;
      datasetManager_ = dm;

      enableEvents(AWTEvent.WINDOW_EVENT_MASK);

      try {
        jbInit();

        pack(); // getSize() returns correct dimension after this!
        if (parent != null) {
          final Dimension frmSize = parent.getSize();
          final Point loc = parent.getLocation();
          setLocation((frmSize.width - getWidth()) / 2 + loc.x, 
                      (frmSize.height - getHeight()) / 2 + loc.y);
                    
        }
      }
      catch(Exception ex) {
        app.debug.report(ex);
      }

    }

    /**
     * The field is prefilled with the old name minus a leading '#'. OK stays disabled until the
     * caret handler sees a non-blank name that, with '#' added, is not already in use. Example:
     * "#temp" shows as "temp", and OK stays disabled because "#temp" exists.
     */
    private void jbInit() throws Exception {
	    
      jButtonCancel.addActionListener(new java.awt.event.ActionListener() {
        public void actionPerformed(ActionEvent e) {
          doCancel();
        }
      });
      jButtonOK.addActionListener(new java.awt.event.ActionListener() {
        public void actionPerformed(ActionEvent e) {
          jButtonOK_actionPerformed(e);
        }
      });
      
      setMinButtonSizes(jButtonOK, jButtonCancel); 

      jButtonOK.setEnabled(false); // initially you do not have a name.

      jTextFieldName.setMinimumSize(new Dimension(150, 21));
      jTextFieldName.setPreferredSize(new Dimension(150, 21));
      jTextFieldName.setFocusAccelerator(cn.nameMnemonic);
      jTextFieldName.addCaretListener(new javax.swing.event.CaretListener() {
        public void caretUpdate(CaretEvent e) {
          jTextFieldName_caretUpdate(e);
        }
      });
      jLabelName.setDisplayedMnemonic(cn.nameMnemonic);
      getContentPane().add(jPanelDialog);
        jPanelCenter.add(jLabelName, 0);
        jPanelCenter.add(jTextFieldName, 1);
        jPanelDialog.add(jPanelSouth,  BorderLayout.SOUTH);
          jPanelSouth.add(jButtonOK, 0);
          jPanelSouth.add(jButtonCancel, 1);
        jPanelDialog.add(jPanelCenter, BorderLayout.CENTER);

      setResizable(false);
      setModal(true);
      setSize(getPreferredSize());
      jTextFieldName.setText(oldName_.startsWith("#") ? oldName_.substring(1) : oldName_);

    }
    void doCancel() {
      dispose();
    }

    /**
     * Closing the window goes through doCancel, so the dialog is disposed before the base class
     * handles the event.
     */
    protected void processWindowEvent(WindowEvent e) {
      if (e.getID() == WindowEvent.WINDOW_CLOSING) {
        doCancel();
      }
      super.processWindowEvent(e);
    }
    /**
     * The stored name is always the trimmed text with a '#' in front. On success the dialog
     * closes; if the rename throws, the error is reported and the dialog stays open.
     */
    void jButtonOK_actionPerformed(ActionEvent e) {
      try {
        String dataname = "#" + jTextFieldName.getText().trim();
        datasetManager_.rename(oldName_, dataname);
        doCancel();
      }
      catch (Exception ex) {
        app.debug.report(ex);
      }
    }
    // Enable the OKButton only when it is necessary.
    void jTextFieldName_caretUpdate(CaretEvent e) {
      // Example: typing "  x " checks whether "#x" exists. Whitespace-only text keeps OK disabled.
      String s = jTextFieldName.getText().trim();
      jButtonOK.setEnabled((s.length() > 0) && 
                           (! datasetManager_.exists("#" + s)));
    }
  }

  public boolean canSave() {
    return false;
  }

  /**
   * Writes the opening id tag, then the base panel's state, then the closing tag followed by a
   * blank line. loadMe expects this layout.
   */
  public void saveMe(BufferedWriter bw) throws IOException, Exception  {
    bw.write(getIdInBracketsNl()); 
    super.saveMe(bw);
    bw.write(getNotIdInBracketsNl()+"\n");
  }
  
  /**
   * Reads lines until one starts with the closing tag and hands any "<DocPanel>" block to the base
   * loader. All other lines are skipped. End of input before the closing tag raises a
   * ParseException carrying the current line number.
   */
  public void loadMe(LineNumberReader br) 
  throws IOException, IllegalAccessException, InstantiationException, ParseException, ClassNotFoundException, Exception {
	  
    String line;
    boolean done = false;

    while (!done) {
      line = br.readLine();
      if (line == null) {
        throw new ParseException(""+br.getLineNumber());
      }
      if (line.startsWith("<DocPanel>")) {
        super.loadMe(br);
      }
      else {
        if (line.startsWith(getNotIdInBrackets())) {
          done=true;
        }
      }
    }
  }
  public void undoFinished() {}
  public void redoFinished() {}

}
