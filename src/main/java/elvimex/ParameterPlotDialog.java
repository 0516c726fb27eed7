/*
 * Runs a modal Swing dialog that sets up a parameter sweep: the user picks one model parameter, an
 * initial value, a final value, a number of runs and an arithmetic or geometric spacing, and picks
 * which variables and which statistic classes to plot. init fills the parameter combo box, the
 * available-variable list and the Y list, either from an existing graph frame or from the
 * document's current parameter. Every edit to the three text fields or the series type recomputes
 * the preview list through calcValues. OnRun calls finish, which validates the series and the Y
 * rows, hands the series to the document, attaches the Y variables to a new or reused graph frame
 * and stores a ParameterPlotInfo so a later reopen can restore the same settings. Two boolean
 * flags stop listener callbacks from writing state back while the code itself is changing list
 * selection or checkbox states.
 */
package elvimex;

import WellaVan.Model;

import graph.COutputFrame;
import graph.COutputView;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Locale;
import java.util.Vector;

import javax.swing.ButtonGroup;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListCellRenderer;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import lantenor.SymID;
import lantenor.VarID;
import lantenor.WindowUtils;
import lantenor.YVarID;

import utils.EnDisCellRenderer;
import utils.EnDisListModel;

/**
 * Dialog state lives in three list models (available variables, chosen Y rows, preview values)
 * plus the parameter combo box, whose order must match the params vector.
 */
public class ParameterPlotDialog extends ButtonDialog {
    private DefaultListModel dlm = new DefaultListModel();
    private Document doc;
    private Model model;
    /**
     * Target graph frame; null until one is found or created, and finish replaces it when a new
     * window is requested.
     */
    public COutputFrame outframe;                          // frame used to draw plot
    // item classes processed by listboxes
    private VItem curr_vitem;
    private YItem curr_yitem;
    private PItem curr_pitem;

    // item lists:
    private Vector vitemVec;                            	// X variables
    private Vector yitemVec;                            	// Y variables
    private Vector<PItem> params;            // Parameters

    /**
     * Index i of this combo box maps to params.elementAt(i), because series_initialize adds to
     * both in one loop.
     */
    private JComboBox paramsCBox = new JComboBox();    // selector for parameter
    // for parameter plotting
    private parm_info parm;                              // generic structure for selecting parameters
    /**
     * Searched by find_parm; this class adds nothing to it, so find_parm only finds what other
     * code has placed here.
     */
    private Vector parm_infoVec = new Vector();

    private Series series;	// generates series of values
    // widgets
    private DefaultListModel valuesListModel = new DefaultListModel();
    /**
     * Preview of the series values, one formatted string per run, rebuilt by calcValues on every
     * edit.
     */
    private JList valuesList = new JList(valuesListModel);       // list of values
    /**
     * Available variables; an entry is disabled while at least one Y row refers to its symbol, so
     * it can't be added twice.
     */
    private EnDisListModel varModel = new EnDisListModel();
    private JList varList = new JList(varModel);            // list box for variables
    /**
     * Y rows; several rows may share a symbol, each with a different statistic class, and each row
     * keeps the index of its source entry in varModel.
     */
    private EnDisListModel yvarModel = new EnDisListModel();     // Y vars to be plotted
    private JList yvarList = new JList(yvarModel);

    // controls
    private JPanel topPanel = new JPanel();
    private JPanel lowerMainPanel = new JPanel();
    private JPanel varsPanel = new JPanel();
    private JPanel optionsPanel = new JPanel();
    private JCheckBox chkRightAxis = new JCheckBox(cn.rightaxesStr);
    private JCheckBox chkVisible = new JCheckBox(cn.visibleStr);
    private JCheckBox chkNewWindow = new JCheckBox(cn.createnewwindowStr);
    private JPanel buttonsPanel = new JPanel();
    private JButton runBtn = new JButton(cn.runStr);
    private JButton cancelBtn = new JButton(cn.cancelStr);
    private JButton dntRunBtn = new JButton(cn.dntRunStr); // don't run
    private JPanel displayOptionsCBPanel = new JPanel();
    private JPanel valuesPanel = new JPanel();
    private JPanel paramsPanel = new JPanel();
    private ButtonGroup seriesTypeGroup = new ButtonGroup();
    private JPanel seriesPanel = new JPanel();
    private JPanel runSettingsPanel = new JPanel();
    private JTextField finalValueTxt = new JTextField();         // Final value:
    private JLabel numRunsLabel = new JLabel(cn.numRunsStr);
    private JTextField initValueTxt = new JTextField("0");         // Initial value:
    private JLabel finalValueLabel = new JLabel(cn.finalValueStr);
    private JTextField nRunsTxt = new JTextField("3");             // Runs:
    private JLabel initialValueLabel = new JLabel(cn.initialValueStr + ":");
    private JLabel paramLabel = new JLabel(cn.parameterStr + ":");
    private GridLayout optionsGridLayout = new GridLayout();
    private JRadioButton arithmeticBtn = new JRadioButton(cn.arithmeticStr);
    private JRadioButton geometricBtn = new JRadioButton(cn.geometricStr);
    /**
     * Both formats use US symbols so the decimal separator is always a dot, whatever the default
     * locale, which keeps the text readable by Double.parseDouble.
     */
    private DecimalFormat decFmt = new DecimalFormat("#######0.######",
            new DecimalFormatSymbols(Locale.US)); // standard 6 decimal-place format
    private DecimalFormat expFmt = new DecimalFormat("0.######E0",
            new DecimalFormatSymbols(Locale.US)); // standard 6 digit exponential format
    private JScrollPane valuesScrollPane = new JScrollPane();
    private JPanel jPanel11 = new JPanel();
    private JScrollPane varsScrollPane = new JScrollPane();
    private JButton addBtn = new JButton(cn.addArrowStr);
    private JButton removeBtn = new JButton(cn.removeArrowStr);
    private JScrollPane yAxisScrollPane = new JScrollPane();
    private JLabel varsLabel = new JLabel(cn.variablesStr + ":");
    private JLabel yAxisLabel = new JLabel(cn.yaxesStr + ":");
    private MyMouseAdapter mouseAdapter = new MyMouseAdapter();

    // defaults:
    private static final int MINRUNS = 2;
    private static final int MAXRUNS = 1000;
    // class checkbox indices:
    private static final int INIT_CHECK = 0;
    private static final int FINAL_CHECK = 1;
    private static final int MIN_CHECK = 2;
    private static final int MAX_CHECK = 3;
    private static final int MEAN_CHECK = 4;
    private static final int STD_CHECK = 5;
    private static final int FREQ_CHECK = 6;
    private static final int AMPL_CHECK = 7;
    /**
     * Suffix strings in the same index order as the *_CHECK constants, e.g. checkStrs[MEAN_CHECK]
     * is "(mean)".
     */
    String[] checkStrs =
            {"(init)", "(final)", "(min)", "(max)", "(mean)", "(std)", "(freq)", "(ampl)"};
    // checkboxes:
    private JCheckBox chkInitial = new JCheckBox(cn.initialStr);
    private JCheckBox chkFinal = new JCheckBox(cn.finalStr);
    private JCheckBox chkMinimum = new JCheckBox(cn.minimumStr);
    private JCheckBox chkMaximum = new JCheckBox(cn.maximumStr);
    private JCheckBox chkMean = new JCheckBox(cn.meanStr);
    private JCheckBox chkStdDev = new JCheckBox(cn.stddevStr);
    private JCheckBox chkFreq = new JCheckBox(cn.frequencyStr);
    private JCheckBox chkAmplitude = new JCheckBox(cn.amplitudeStr);
    /**
     * Order must match the *_CHECK constants: OnSelectYAxes sets classes[c] from bit c of its
     * mask.
     */
    private JCheckBox[] classes = {chkInitial, chkFinal, chkMinimum, chkMaximum, chkMean,
            chkStdDev, chkFreq, chkAmplitude};

    // dialog done?:
    public boolean ok;

    /**
     * While false, OnClass returns at once and the Y list selection listener does nothing, so
     * programmatic checkbox or selection changes don't start another update.
     */
    boolean enableYListUpdate = true;

    /**
     * Set only inside conformToCheckBoxStatesOnSelectYAxes, so that the visible and right-axis
     * listeners don't copy half-updated checkbox states back into the selected Y row.
     */
    boolean inConformToCheckBoxStatesOnSelectYAxes = false;

    private ElviMex app = ElviMex.app;

    /**
     Create dialog and initialize document for plotting.

     @param _doc Document parent document of dialog
     @param _out COutputFrame output frame assigned to this dialog
     */
    public ParameterPlotDialog(Document _doc, COutputFrame _out) {
        // The owner passed to the superclass is null, so the dialog has no parent window.
        super(null, cn.parameterPlotStr);

        setModal(true);
        outframe = _out;
        // An exception while building the widgets is only printed; init still runs afterwards, so
        // the document and lists are loaded even if the layout is incomplete.
        try {
            jbInit();
            setSize(580, 450);
            this.enableEvents(AWTEvent.COMPONENT_EVENT_MASK);
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        init(_doc);
    }

    public JComboBox get_paramsCBox() {
        return paramsCBox;
    }

    /**
     Return array of the current settings strings (final value, initial value, runs).
     */
    public String[] get_settingsStrings() {
        // Order is final value, initial value, run count; this differs from the on-screen order,
        // so callers must index accordingly.
        return new String[] {
                finalValueTxt.getText(), initValueTxt.getText(), nRunsTxt.getText()
        };
    }

    private String getSelectedParameterStr() {
        return (String) paramsCBox.getSelectedItem();
    }

    /**
     * Returns a new model holding the same row objects, so changing a row through the copy also
     * changes the dialog's row.
     */
    public EnDisListModel get_model() {
        EnDisListModel model = new EnDisListModel();
        for (int i = 0; i < yvarModel.size(); i++) {
            model.addElement(yvarModel.getElementAt(i));
        }
        return model;
    }

    public boolean get_isarithmetic() {
        return arithmeticBtn.isSelected();
    }

    public void set_finalValueTxt(String input) {
        finalValueTxt.setText(input);
    }

    /**
     Set selected index of combo box for switching between
     parameter settings.
     */
    public void set_paramsCBox(int input) {
        paramsCBox.setSelectedIndex(input);
    }

    /**
     Clear Y variables list model and copy new list into it.
     */
    public void set_yvarmodel(EnDisListModel input) {
        // Replaces all Y rows, then copies the visible and right-axis checkbox states into
        // whatever row is selected afterwards.
        yvarModel.removeAllElements();
        for (int i = 0; i < input.size(); i++) {
            yvarModel.addElement(input.getElementAt(i));
        }
        YItem yitem = (YItem) yvarList.getSelectedValue();
        if (yitem != null) {
            yitem.getYVarID().set_show(chkVisible.isSelected());
            yitem.getYVarID().set_y2axis(chkRightAxis.isSelected());
        }
    }

    public void set_runButtonEnable(boolean input) {
        runBtn.setEnabled(input);
    }

    /**
     * Sets both radio buttons explicitly; each change fires its ChangeListener, so the preview is
     * recomputed.
     */
    public void set_arithmeticEnable(boolean input) {
        arithmeticBtn.setSelected(input);
        geometricBtn.setSelected(! input);
    }

    /**
     Reset document for dialog after loading a new document.
     */
    public void resetDocument(Document d) {
        // Clearing outframe first makes init take the branch that looks up the document's current
        // parameter instead of reusing the old frame.
        outframe = null;
        init(d);
    }

    /**
     * Resets all three selector widgets and then fills them from one of two sources: an existing
     * frame, or the document's current parameter plus any graph already showing it.
     */
    private void init(Document d) {
        doc = d;
        model = doc.getModel();

        // The null checks guard calls that can happen before field initializers have run.
        ok = false;
        if (paramsCBox != null) {
            paramsCBox.removeAllItems();
        }
        if (varModel != null) {
            varModel.removeAllElements();
        }
        if (yvarModel != null) {
            yvarModel.removeAllElements();
        }

        parm_info pi = null;
        // Reopening for an existing frame: the parameter comes from the frame, the Y rows come
        // from its view (only when the parameter is set) and the text fields from its stored
        // ParameterPlotInfo.
        if (outframe != null) {
            pi = outframe.get_ivar();
            series_initialize(pi);
            if (pi != null) {
                COutputView cout = outframe.get_cview();
                choosey_initialize(cout.get_yvars());
            }
            else {
                choosey_initialize(null);
            }
            ParameterPlotInfo ppi = outframe.getParameterPlotInfo();
            updateSettings(ppi);
        }
        else {
            // Fresh dialog: the Y list starts empty and find_target looks for a graph already
            // bound to the same parameter object.
            pi = doc.get_cur_mrparm();
            series_initialize(pi);
            choosey_initialize(null);
            outframe = find_target(pi);
            // A graph found without stored ParameterPlotInfo can't take this plot, so the
            // new-window box is forced on and locked; otherwise the user may choose, with reuse as
            // the default.
            if (outframe != null && outframe.getParameterPlotInfo() == null) {
                // Don't have parm plot info, new parm graph must be created
                // and can't be forced into existing ones.
                getChkNewWindow().setEnabled(false);
                getChkNewWindow().setSelected(true);
            }
            else {
                getChkNewWindow().setEnabled(true);
                getChkNewWindow().setSelected(false);
            }
        }
        // Enables Run only if init left at least one Y row.
        OnEnableRun();
    }

    /**
     Initialize parameter list.
     */
    private void series_initialize(parm_info orig_pi) {
        // Lists only parameters accepted by doc.vis_parm; the first one added becomes the combo
        // box selection by default, and the parameter that is the same object as orig_pi overrides
        // that choice.
        params = new Vector();

        int sel = 0;
        int n = doc.get_nparms();
        for (int i = 0; i < n; i++) {
            parm_info pi = doc.get_parm_info(i);
            if (doc.vis_parm(pi)) {
                String name = model.getname(pi.symidx);
                PItem pitem = new PItem(model, name);
                this.params.addElement(pitem);
                this.paramsCBox.addItem(pitem.get_label());
                // Compared by reference, so only the identical parm_info object is preselected,
                // not an equal copy.
                if (orig_pi == pi) {
                    this.paramsCBox.setSelectedItem(pitem.get_label());
                    sel = i;
                }
            }
        }
    }

    /**
     Initialize variable list.

     @param yvars Vector of Y variables already selected for graphs.
     */
    private void choosey_initialize(Vector yvars) {
        // add all visible variables into "Available Variables" list:
        for (int i = 0; i < model.countsym(); i++) {
            model.getname(i);
            boolean is_usersym = model.isusersym(i);
            boolean is_var = model.isvar(i);
            boolean is_disp = model.isdisplay(i);
            // Only symbols that are user symbols, variables and displayable at once go into the
            // available list.
            if (is_usersym && is_var && is_disp) {
                SymID sid = new SymID(model, i);
                VItem vitem = new VItem(sid);
                varModel.addElement(vitem);
                boolean plotted = false;
                // One saved Y variable per class can match the same symbol, so one entry may
                // produce several Y rows, each a copy pointing back at that entry's index in
                // varModel.
                for (int j = 0; yvars != null && j < yvars.size(); j++) {
                    SymID t = ((YVarID) yvars.elementAt(j)).get_SymID();
                    if (t != null && t.get_sym() == sid.get_sym()) {
                        yvarModel.addElement(new YItem(new YVarID((YVarID) yvars.elementAt(j)),
                                varModel.indexOf(vitem)));
                        plotted = true;
                    }
                }
                // An entry already plotted is disabled so OnAdd refuses it until OnRemove
                // re-enables it.
                varModel.setElementEnabled(vitem, ! plotted);
            }
        }
    }

    /**
     Return output frame displaying parameter.
     */
    private COutputFrame find_target(parm_info pi) {
        // Returns the first graph panel whose parameter is the very same parm_info object as pi,
        // or null when none matches.
        Vector<COutputFrame> olist = doc.getAllGraphPanels();
        for (int i = 0; i < olist.size(); i++) {
            COutputFrame gtp = olist.elementAt(i);
            if (gtp.get_ivar() == pi) {
                return gtp;
            }
        }
        return null;
    }

    /**
     * Refreshes the class checkboxes and the visible and right-axis boxes from the selected Y row.
     */
    private void updateCheckboxes() {
        OnSelectYAxes();
    }

    /**
     * Builds the widget tree and wires every listener; the class checkboxes, the Run, Add and
     * Remove buttons and the axis boxes start disabled until a Y row or a variable is selected.
     */
    private void jbInit() throws Exception {
        this.setTitle(cn.parameterPlotStr);
        topPanel.setLayout(new BorderLayout());
        topPanel.setBackground(Color.pink);
        topPanel.setMinimumSize(new Dimension(400, 100));
        topPanel.setPreferredSize(new Dimension(400, 100));
        getContentPane().setLayout(new BorderLayout());
        lowerMainPanel.setMinimumSize(new Dimension(400, 200));
        lowerMainPanel.setPreferredSize(new Dimension(400, 200));
        lowerMainPanel.setLayout(new BorderLayout());
        varsPanel.setLayout(new BorderLayout());
        // Eight rows, one per class checkbox.
        optionsGridLayout.setRows(8);
        optionsPanel.setBorder(new TitledBorder(""));
        optionsPanel.setMinimumSize(new Dimension(110, 200));
        optionsPanel.setPreferredSize(new Dimension(110, 200));
        optionsPanel.setLayout(optionsGridLayout);
        chkInitial.setEnabled(false);
        // Each class checkbox first copies the visible and right-axis states into the selected row
        // and then adds or removes its class for that row through OnClass.
        chkInitial.setMnemonic(KeyEvent.VK_F1);
        chkInitial.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent e) {
                YItem y = conformToCheckBoxStates();
                OnClass(y, chkInitial.isSelected(), INIT_CHECK);
            }
        });
        chkFinal.setEnabled(false);
        chkFinal.setMnemonic(KeyEvent.VK_F2);
        chkFinal.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent e) {
                YItem y = conformToCheckBoxStates();
                OnClass(y, chkFinal.isSelected(), FINAL_CHECK);
            }
        });
        chkMinimum.setEnabled(false);
        chkMinimum.setMnemonic(KeyEvent.VK_F3);
        chkMinimum.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent e) {
                YItem y = conformToCheckBoxStates();
                OnClass(y, chkMinimum.isSelected(), MIN_CHECK);
            }
        });
        chkMaximum.setEnabled(false);
        chkMaximum.setMnemonic(KeyEvent.VK_F4);
        chkMaximum.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent e) {
                YItem y = conformToCheckBoxStates();
                OnClass(y, chkMaximum.isSelected(), MAX_CHECK);
            }
        });
        chkMean.setEnabled(false);
        chkMean.setMnemonic(KeyEvent.VK_F5);
        chkMean.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent e) {
                YItem y = conformToCheckBoxStates();
                OnClass(y, chkMean.isSelected(), MEAN_CHECK);
            }
        });
        chkStdDev.setEnabled(false);
        chkStdDev.setMnemonic(KeyEvent.VK_F6);
        chkStdDev.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent e) {
                YItem y = conformToCheckBoxStates();
                OnClass(y, chkStdDev.isSelected(), STD_CHECK);
            }
        });
        chkFreq.setEnabled(false);
        chkFreq.setMnemonic(KeyEvent.VK_F7);
        // Frequency takes the same path as the other classes, through chkFreq_itemStateChanged.
        chkFreq.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent e) {
                conformToCheckBoxStates();
                chkFreq_itemStateChanged(e);
            }
        });
        chkAmplitude.setEnabled(false);
        chkAmplitude.setMnemonic(KeyEvent.VK_F8);
        chkAmplitude.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent e) {
                YItem y = conformToCheckBoxStates();
                OnClass(y, chkAmplitude.isSelected(), AMPL_CHECK);
            }
        });
        runBtn.setEnabled(false);
        runBtn.setMnemonic('R');
        runBtn.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                OnRun();
            }
        });
        cancelBtn.setMnemonic('.');
        cancelBtn.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                cancelBtn_actionPerformed(e);
            }
        });
        dntRunBtn.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                dntRunBtn_actionPerformed(e);
            }
        });
        // Changing the new-window choice re-runs OnEnableRun, which still depends only on whether
        // Y rows exist.
        getChkNewWindow().addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent e) {
                OnEnableRun();
            }
        });
        chkRightAxis.setEnabled(false);
        chkRightAxis.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent e) {
                conformToCheckBoxStates();
            }
        });
        chkVisible.setEnabled(false);
        chkVisible.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent e) {
                conformToCheckBoxStates();
            }
        });
        varsPanel.setBorder(new TitledBorder(""));
        varsPanel.setMinimumSize(new Dimension(350, 200));
        varsPanel.setPreferredSize(new Dimension(350, 200));
        buttonsPanel.setBorder(new TitledBorder(""));
        valuesPanel.setBorder(new TitledBorder(cn.valuesStr));
        valuesPanel.setMinimumSize(new Dimension(150, 100));
        valuesPanel.setPreferredSize(new Dimension(150, 100));
        valuesPanel.setLayout(new BorderLayout());
        paramsPanel.setBorder(new TitledBorder(""));
        paramsPanel.setMinimumSize(new Dimension(250, 100));
        paramsPanel.setPreferredSize(new Dimension(250, 100));
        paramsPanel.setLayout(new BorderLayout());
        arithmeticBtn.setSelected(true);
        arithmeticBtn.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent e) {
                arithmeticBtn_stateChanged(e);
            }
        });
        seriesPanel.setBorder(new TitledBorder(cn.seriesTypeStr));
        seriesPanel.setMinimumSize(new Dimension(220, 61));
        seriesPanel.setPreferredSize(new Dimension(220, 61));
        runSettingsPanel.setMinimumSize(new Dimension(200, 100));
        runSettingsPanel.setPreferredSize(new Dimension(200, 100));
        // Null layout: the four label and field rows are placed by absolute bounds at y = 0, 23,
        // 46 and 69, 23 pixels apart.
        runSettingsPanel.setLayout(null);
        finalValueTxt.setText("0");
        finalValueTxt.setBounds(new Rectangle(76, 69, 117, 23));
        // Any insert, removal or attribute change in the field recomputes the preview, so the
        // values list follows each keystroke.
        finalValueTxt.getDocument().addDocumentListener(new DocumentListener() {
            public void changedUpdate(DocumentEvent e) {
                finalValueTxt_textChanged(e);
            }

            public void insertUpdate(DocumentEvent e) {
                finalValueTxt_textChanged(e);
            }

            public void removeUpdate(DocumentEvent e) {
                finalValueTxt_textChanged(e);
            }
        });
        // Selecting all text on focus lets typing replace the whole value.
        finalValueTxt.addFocusListener(new FocusAdapter() {
            public void focusGained(FocusEvent e) {
                finalValueTxt.selectAll();
            }
        });
        numRunsLabel.setBounds(new Rectangle(0, 23, 63, 17));
        initValueTxt.setBounds(new Rectangle(76, 46, 117, 23));
        initValueTxt.getDocument().addDocumentListener(new DocumentListener() {
            public void changedUpdate(DocumentEvent e) {
                initValueTxt_textChanged(e);
            }

            public void insertUpdate(DocumentEvent e) {
                initValueTxt_textChanged(e);
            }

            public void removeUpdate(DocumentEvent e) {
                initValueTxt_textChanged(e);
            }
        });
        initValueTxt.addFocusListener(new FocusAdapter() {
            public void focusGained(FocusEvent e) {
                initValueTxt.selectAll();
            }
        });

        initialValueLabel.setBounds(new Rectangle(0, 46, 70, 17));
        finalValueLabel.setBounds(new Rectangle(0, 69, 72, 17));
        nRunsTxt.setBounds(new Rectangle(76, 23, 117, 23));
        nRunsTxt.getDocument().addDocumentListener(new DocumentListener() {
            public void changedUpdate(DocumentEvent e) {
                nRunsTxt_textChanged(e);
            }

            public void insertUpdate(DocumentEvent e) {
                nRunsTxt_textChanged(e);
            }

            public void removeUpdate(DocumentEvent e) {
                nRunsTxt_textChanged(e);
            }
        });
        nRunsTxt.addFocusListener(new FocusAdapter() {
            public void focusGained(FocusEvent e) {
                nRunsTxt.selectAll();
            }
        });
        // The combo box's handler is empty, so changing the parameter changes nothing until finish
        // reads the selected index.
        paramsCBox.setBounds(new Rectangle(76, 0, 118, 23));
        paramsCBox.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent e) {
                parameterChoice_itemStateChanged(e);
            }
        });
        paramLabel.setBounds(new Rectangle(0, 0, 70, 17));
        this.setModal(true);
        jPanel11.setLayout(new GridBagLayout());
        addBtn.setEnabled(false);
        addBtn.setMnemonic('A');
        addBtn.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                OnAdd();
            }
        });
        removeBtn.setEnabled(false);
        removeBtn.setMnemonic('D');
        removeBtn.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                OnRemove();
            }
        });
        // Single selection in both lists, because OnAdd, OnRemove and OnClass act on one selected
        // index.
        varList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        varList.addMouseListener(mouseAdapter);
        varList.setCellRenderer(new EnDisCellRenderer());
        varList.addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent e) {
                OnSelectVariable();
            }
        });
        // The Y list draws rows with the inner CellRenderer, which shows each row's label
        // including any class suffix.
        CellRenderer renderer = new CellRenderer();
        renderer.setPreferredSize(new Dimension(120, 23));
        yvarList.setCellRenderer(renderer);
        yvarList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        yvarList.addMouseListener(mouseAdapter);
        yvarList.addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent e) {
                // Skipped while enableYListUpdate is false, which is the case while OnClass
                // changes the selection itself.
                if (enableYListUpdate) {
                    OnSelectVariable();
                    updateCheckboxes();
                }
            }
        });
        geometricBtn.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent e) {
                geometricBtn_stateChanged(e);
            }
        });
        // The group keeps exactly one series type selected, so isSelected on arithmeticBtn alone
        // decides the type.
        seriesTypeGroup.add(arithmeticBtn);
        seriesTypeGroup.add(geometricBtn);
        topPanel.add(paramsPanel, BorderLayout.CENTER);
        topPanel.add(valuesPanel, BorderLayout.EAST);
        valuesPanel.add(valuesScrollPane, BorderLayout.CENTER);
        valuesScrollPane.getViewport().add(valuesList, null);
        seriesPanel.add(arithmeticBtn, null);
        seriesPanel.add(geometricBtn, null);
        paramsPanel.add(runSettingsPanel, BorderLayout.WEST);
        runSettingsPanel.add(finalValueTxt, null);
        runSettingsPanel.add(numRunsLabel, null);
        runSettingsPanel.add(initValueTxt, null);
        runSettingsPanel.add(finalValueLabel, null);
        runSettingsPanel.add(nRunsTxt, null);
        runSettingsPanel.add(initialValueLabel, null);
        runSettingsPanel.add(paramsCBox, null);
        runSettingsPanel.add(paramLabel, null);
        paramsPanel.add(seriesPanel, BorderLayout.CENTER);
        this.getContentPane().add(lowerMainPanel, BorderLayout.CENTER);
        lowerMainPanel.add(varsPanel, BorderLayout.CENTER);
        varsPanel.add(displayOptionsCBPanel, BorderLayout.SOUTH);
        displayOptionsCBPanel.add(chkVisible, null);
        displayOptionsCBPanel.add(chkRightAxis, null);
        varsPanel.add(jPanel11, BorderLayout.CENTER);
        // Grid layout: the available list spans columns 0-1, the Add and Remove buttons sit in
        // column 2 and the Y list spans columns 3-4, with labels in row 0.
        jPanel11.add(varsScrollPane, new GridBagConstraints(0, 1, 2, 3, 1.0, 1.0
                , GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH,
                new Insets(2, 5, 2, 5), 0, 0));
        jPanel11.add(yAxisScrollPane, new GridBagConstraints(3, 1, 2, 3, 1.0, 1.0
                , GridBagConstraints.NORTHEAST, GridBagConstraints.BOTH,
                new Insets(2, 5, 2, 5), 0, 0));
        jPanel11.add(removeBtn, new GridBagConstraints(2, 2, 1, 1, 0.0, 0.0
                , GridBagConstraints.NORTH, GridBagConstraints.NONE,
                new Insets(2, 5, 2, 5), 0, 0));
        jPanel11.add(addBtn, new GridBagConstraints(2, 1, 1, 1, 0.0, 0.0
                , GridBagConstraints.CENTER, GridBagConstraints.NONE,
                new Insets(2, 5, 2, 5), 0, 0));
        jPanel11.add(yAxisLabel, new GridBagConstraints(3, 0, 1, 1, 0.0, 0.0
                , GridBagConstraints.CENTER, GridBagConstraints.NONE,
                new Insets(2, 5, 2, 5), 0, 0));
        jPanel11.add(varsLabel, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
                , GridBagConstraints.EAST, GridBagConstraints.NONE,
                new Insets(1, 10, 3, 0), 0, 0));

        yAxisScrollPane.getViewport().add(yvarList, null);
        varsScrollPane.getViewport().add(varList, null);
        optionsPanel.add(chkInitial, null);
        optionsPanel.add(chkFinal, null);
        optionsPanel.add(chkMinimum, null);
        optionsPanel.add(chkMaximum, null);
        optionsPanel.add(chkMean, null);
        optionsPanel.add(chkStdDev, null);
        optionsPanel.add(chkFreq, null);
        optionsPanel.add(chkAmplitude, null);
        this.getContentPane().add(topPanel, BorderLayout.NORTH);
        lowerMainPanel.add(buttonsPanel, BorderLayout.SOUTH);
        buttonsPanel.add(getChkNewWindow(), null);
        addButton(dntRunBtn);
        addButton(runBtn);
        addButton(cancelBtn);
        lowerMainPanel.add(optionsPanel, BorderLayout.EAST);
        // Puts Run and Add into the state that matches the still-empty lists.
        OnEnableRun();
        OnSelectVariable();
    }

    /**
     Check that every Y item has a class selected.

     @return boolean true if the label of each Y axis item
     contains a class suffix.
     */
    private boolean checkY() {
        // Returns false as soon as one Y row's label lacks "(", which the class suffixes in
        // checkStrs all contain; an empty list returns true.
        Enumeration en = yvarModel.elements();
        while (en.hasMoreElements()) {
            YItem yitem = (YItem) en.nextElement();
            String s = yitem.get_label();
            // A row without a class shows a plain name, so no "(" is found.
            if (s.indexOf("(") == - 1) {
                return false;
            }
        }
        return true;
    }

    /**
     * Parses the preview strings back into numbers; if the preview holds the "???" marker from
     * calcValues, parseDouble throws NumberFormatException.
     */
    private double[] getParamValues() {
        double[] val = new double[valuesListModel.size()];
        for (int i = 0; i < valuesListModel.size(); i ++) {
            val[i] = Double.parseDouble((String) valuesListModel.elementAt(i));
        }
        return val;
    }

    /**
     * Opens a parameter graph through the document and hides the dialog without validating or
     * applying any of the dialog's settings.
     */
    void dntRunBtn_actionPerformed(ActionEvent e) {
        try {
            doc.showParamGraph();
            this.setVisible(false);
        }
        catch (Exception ex) {
            app.debug.report(ex);
        }
    }

    /**
     * Run is enabled only while the Y list holds at least one row.
     */
    void OnEnableRun() {
        int n = yvarModel.getSize();
        getChkNewWindow().isSelected();
        runBtn.setEnabled(n > 0);
    }

    /**
     * Returns null after showing a message if a rule fails; a non-numeric field throws
     * NumberFormatException to the caller instead.
     */
    private Series series_validate() {
        double initVal = Double.parseDouble(initValueTxt.getText());
        double finalVal = Double.parseDouble(finalValueTxt.getText());
        int numRuns = Integer.parseInt(nRunsTxt.getText());
        boolean arithmetic = arithmeticBtn.isSelected();
        // Same bounds as calcValues, e.g. 1 or 1001 runs are refused.
        if (numRuns < MINRUNS || numRuns > MAXRUNS) {
            JOptionPane.showMessageDialog(this, "Number of runs must be between " + MINRUNS +
                    " and " + MAXRUNS);
            return null;
        }
        else if (finalVal == initVal) {
            JOptionPane.showMessageDialog(this, "Initial and final values must be different.");
            return null;
        }
        // Geometric spacing takes logarithms of both ends, so zero is refused and so are opposite
        // signs: init -1 and final 4 give a product of -4, which is rejected.
        if (! arithmetic && (initVal == 0 || finalVal == 0 || initVal * finalVal < 0)) {
            JOptionPane.showMessageDialog(this, "For geometric series, initial and final " +
                    "values must be nonzero and of the same sign.");
            return null;
        }
        int seriesType = arithmetic ? Series.ARITHMETIC : Series.GEOMETRIC;
        return new Series(seriesType, numRuns, initVal, finalVal);
    }

    /**
     * Collects the YVarID of every row, in list order; an empty list gives an empty vector, not
     * null.
     */
    private Vector<YVarID> choosey_validate() {
        Vector<YVarID> yv = new Vector<YVarID>();
        Enumeration e = yvarModel.elements();
        while (e.hasMoreElements()) {
            YItem y = (YItem) e.nextElement();
            SymID sid = y.getYVarID().get_SymID();
            // A row with no symbol or with class -1 has no statistic chosen; selecting row 0 and
            // refreshing the checkboxes points the user at the list before null is returned.
            if (sid == null || sid.get_class() == - 1) {
                yvarList.setSelectedIndex(0);
                OnSelectYAxes();
                return null;
            }
            yv.addElement(y.getYVarID());
        }
        return yv;
    }

    /**
     * Builds a fresh parm_info whose symidx is looked up by the name of the selected parameter;
     * the params vector and the combo box share indices, so an empty selection (-1) throws here
     * and finish catches it.
     */
    private parm_info get_parm(Series s) {
        parm_info p = new parm_info();

        int sel = paramsCBox.getSelectedIndex();
        PItem pitem = params.elementAt(sel);

        p.symidx = model.findsym(pitem.getName());
        return p;
    }

    /**
     Run the plotting.
     */
    public void OnRun() {
        // Starts false so that a validation failure in finish leaves ok false and skips the run
        // below.
        ok = false;
        finish(true);
        // On success finish has hidden the dialog and made sure outframe is set; the frame is then
        // bound to the new parm, the sweep is run through the frame's document and the frame is
        // shown.
        if (ok && outframe != null) {
            try {
                outframe.set_ivar(this.get_parm());
                outframe.doc.run_parameter_plot(outframe.get_ivar());
                doc.showDocPanel(outframe);
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     Return series parameters for passing to output frame.
     */
    public parm_info get_parm() {
        return parm;
    }

    /**
     * Order matters: both validations run before anything changes, so a rejected series or Y list
     * leaves the document and frame untouched and the dialog open.
     */
    public void finish(boolean ok) {
        try {
            // Both validations always run, so a bad Y list still selects row 0 even when the
            // series is already rejected.
            Series ser = series_validate();
            Vector<YVarID> yv = choosey_validate();
            if (ser != null && yv != null) {
                parm = get_parm(ser);
                doc.set_series(parm, ser, false);
                // create new output dialog
                if (outframe == null || getChkNewWindow().isSelected()) {
                    outframe = doc.showParamGraph();
                    outframe.set_ivar(parm);
                }
                else if (outframe != null) {
                    outframe.setVisible(true);
                }

                // Gives the view the chosen Y variables and asks it to rebuild with u_rebuild.
                COutputView v = outframe.get_cview();
                v.set_yvars(yv);
                v.invalidate(COutputView.u_rebuild);

                outframe.update_caption();
                doc.SetModifiedFlag();
                this.setVisible(false);
                this.ok = ok;
                // The field text is parsed again to save the exact settings, which init later
                // restores through updateSettings when the dialog is reopened on this frame.
                if (outframe != null) {
                    int nRuns = Integer.parseInt(nRunsTxt.getText());
                    double initValue = Double.parseDouble(initValueTxt.getText());
                    double finalValue = Double.parseDouble(finalValueTxt.getText());
                    ParameterPlotInfo ppi = new ParameterPlotInfo(nRuns, initValue,
                            finalValue,
                            get_isarithmetic(), getSelectedParameterStr(), yvarModel);
                    outframe.setParameterPlotInfo(ppi);
                }
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public EnDisListModel decompressYVarModel(String whole) {
        int position = 0;
        EnDisListModel decompressedModel = new EnDisListModel();
        if (whole == null) {
            return null;
        }

        // Without a "%" row, indexOf eventually returns -1 and substring throws
        // StringIndexOutOfBoundsException.
        for (; ; ) {
            String phrase = whole.substring(position, whole.indexOf("$", position));
            if (phrase.equalsIgnoreCase("%")) {
                return decompressedModel;
            }
            // The first and last marker of each kind bound the number, so the three fields may
            // come in any order within a row.
            String temp = phrase.substring(phrase.indexOf("!") + 1,
                    phrase.lastIndexOf("!")); // get symidx
            int symidx = Integer.parseInt(temp);
            temp = phrase.substring(phrase.indexOf("@") + 1, phrase.lastIndexOf("@")); // get cls
            int cls = Integer.parseInt(temp);
            temp = phrase.substring(phrase.indexOf("#") + 1, phrase.lastIndexOf("#")); // get i
            int i = Integer.parseInt(temp);
            SymID sym = new SymID(doc.getModel(), symidx, cls);
            YVarID yvar = new YVarID(sym);
            YItem yitem = new YItem(yvar, i);
            decompressedModel.addElement(yitem);
            // Moves past the "$" that ended this row: for the example, the search from position 1
            // finds index 9, so the next row starts at 10 and reads "%".
            position = whole.indexOf("$", position + 1) + 1;
        }
    }

    /**
     * Hides the dialog without touching ok, the document or the frame.
     */
    void cancelBtn_actionPerformed(ActionEvent e) {
        this.setVisible(false);
    }

    /**
     Search through parameters until you find one with
     the same symbol name as s.
     */
    private parm_info find_parm(String s) {
        // Linear search; names are compared exactly, case-sensitively, and the first match wins.
        Iterator it = parm_infoVec.iterator();
        while (it.hasNext()) {
            parm_info param = (parm_info) it.next();
            String name = model.getname(param.symidx);
            if (name.equals(s)) {
                return param;
            }
        }
        return null;
    }

    /**
     * Adds a Y row for the selected available variable, points the row back at its list index,
     * disables the source entry and selects the new row.
     */
    private void OnAdd() {
        // Get currently selected variable to plot
        int i = varList.getSelectedIndex();
        // Disabled entries are ignored here, so a variable that is already plotted can't be added
        // again by button or double-click.
        VItem varItem = (VItem) varModel.getElementAt(i);
        if (varItem != null && varItem.get_enable()) {
            // The row stores i so that OnRemove can re-enable the same entry in varModel later.
            YItem yitem = new YItem(varItem.xvar.getVarID(), i);
            yvarModel.addElement(yitem);
            i = yvarModel.indexOf(yitem);
            yvarList.setSelectedIndex(i);
            // Selecting the new row above has already fired the Y list listener; the calls after
            // this line refresh the Add button and the class checkboxes once more after the source
            // entry is disabled.
            varItem.set_enable(false);
            OnSelectVariable();
            OnSelectYAxes();
        }
    }

    /**
     * Removes the selected Y row; the source variable is re-enabled only if no other row still
     * uses the same symbol.
     */
    private void OnRemove() {
        // get currently selected y variable
        int i = yvarList.getSelectedIndex();
        YItem y = (YItem) yvarList.getSelectedValue();
        if (y != null) {
            y.get_label();
            int idx = y.get_idx();
            // same_var must run before the row is removed, because it searches by index and the
            // indices shift once the row is gone.
            if (idx >= 0 && same_var(i) < 0) {
                VItem v = (VItem) varModel.getElementAt(idx);
                v.set_enable(true);
                varList.setSelectedIndex(idx);
                OnSelectVariable();
            }
            // Removal by index, after the source entry has been handled, followed by a refresh of
            // Run and the checkboxes.
            yvarModel.removeElementAt(i);
            OnEnableRun();
            OnSelectYAxes();
        }
    }

    /**
     * Syncs every checkbox with the selected Y row: visible and right-axis from the row's flags,
     * and the eight class boxes from the classes held by all rows that share the row's symbol.
     */
    private void OnSelectYAxes() {
        boolean enable;

        YItem y = (YItem) yvarList.getSelectedValue();

        // Runs first, under its own guard, so the axis checkboxes show the new row's flags before
        // anything else reads them.
        conformToCheckBoxStatesOnSelectYAxes();

        // With no row selected, Remove, the two axis boxes and all class boxes are disabled and
        // every class box is cleared, because the mask stays 0.
        enable = y != null;
        removeBtn.setEnabled(enable);
        chkVisible.setEnabled(enable);
        chkRightAxis.setEnabled(enable);

        if (y != null) {
            y.getYVarID();
        }

        int mask = 0;

        // Builds a bitmask of the classes already used for this symbol; e.g. rows for one symbol
        // with classes 1 (final) and 4 (mean) give mask 2 + 16 = 18.
        if (enable) {
            YVarID yv = y.getYVarID();
            SymID s = yv.get_SymID();
            if (s != null) {
                for (int i = 0; i < yvarModel.size(); i ++) {
                    YItem yitem = (YItem) yvarModel.getElementAt(i);
                    YVarID yvarid = yitem.getYVarID();
                    SymID t = yvarid.get_SymID();
                    // Rows with class -1 have no statistic yet and add no bit.
                    if (t != null && s.get_sym() == t.get_sym() && t.get_class() >= 0) {
                        mask |= (1 << t.get_class());
                    }
                }
            }
        }

        // Guard on: setSelected below fires the class ItemListeners, and OnClass must ignore them
        // here, or it would add or remove rows.
        enableYListUpdate = false;
        for (int c = 0; c < 8; c ++) {
            classes[c].setEnabled(enable);
            boolean wantsSetting = (mask & (1 << c)) != 0;
            boolean currentSetting = classes[c].isSelected();
            if (wantsSetting != currentSetting) {
                // Only changed boxes are set, which keeps the number of events fired small.
                classes[c].setSelected(wantsSetting);
            }
        }
        enableYListUpdate = true;
    }

    /**
     * Returns the index of another Y row with the same symbol as row i, or -1. For i = 2 in five
     * rows the loop checks rows 1, 0, 3 and 4, so it checks every row except i.
     */
    private int same_var(int i) {
        YItem y = (YItem) yvarModel.getElementAt(i);
        YVarID yvid = y.getYVarID();
        SymID sid = yvid.get_SymID();
        if (sid != null) {
            for (int j = 1; j < yvarModel.size(); j ++) {
                // For j up to i, k steps downward from i - 1 to 0; for larger j, k runs upward
                // from i + 1, so index i itself is never checked.
                int k = j > i ? j : i - j;
                YItem yi = (YItem) yvarModel.getElementAt(k);
                YVarID yv = yi.getYVarID();
                SymID t = yv.get_SymID();
                if (t != null && t.get_sym() == sid.get_sym()) {
                    return k;
                }
            }
        }
        return - 1;
    }

    /**
     * Add is enabled whenever anything is selected in the available list, enabled or not; OnAdd
     * checks the entry itself.
     */
    void OnSelectVariable() {
        int i = varList.getSelectedIndex();
        addBtn.setEnabled(i > - 1);
        addBtn.repaint();
    }

    /**
     Adds or removes class c for the given Y item: adding
     (true) = check, (false) = uncheck, and 'c' referring to which
     checkbox was selected by user.  Used with OnSelectYAxes
     routine.
     */
    private void OnClass(YItem y, boolean adding, int c) {
        // Re-entry guard: OnSelectYAxes and this method change checkboxes and selection
        // themselves, and the listener calls that causes must not act again.
        if (! enableYListUpdate) {
            return;
        }
        // The guard stays off while rows are added or removed here, so selection changes made
        // below don't run the Y list listener.
        boolean oldEnable = enableYListUpdate;
        enableYListUpdate = false;
        SymID s, s2;
        int i, find = - 1, selection;

        Enumeration e;

        if (y != null) {
            y.get_label();
            selection = yvarList.getSelectedIndex();
            s = y.getYVarID().get_SymID();
            if (s != null) {
                if (adding) {
                    // Checking a box adds a class: a row that already has one is copied into a new
                    // row with class c, which is then selected; a row with no class yet takes c in
                    // place.
                    if (s.get_class() != - 1) {
                        YVarID y2 = new YVarID(y.getYVarID());
                        y2.get_SymID().set_class(c);
                        YItem newItem = new YItem(y2.getVarID(), y.get_idx());
                        yvarModel.addElement(newItem);
                        selection = yvarModel.indexOf(newItem);
                        yvarList.setSelectedIndex(selection);
                    }
                    else {
                        // Class set in place; the row keeps its position and only its label
                        // changes, hence the repaint.
                        s.set_class(c);
                        yvarList.repaint();
                    }
                }
                else {
                    // Unchecking: the row matching this symbol with class c is looked for; it is
                    // removed if another row still covers the symbol, otherwise it stays with
                    // class -1 so the variable remains listed.
                    s2 = new SymID(s, c);
                    i = 0;
                    e = yvarModel.elements();
                    while (e.hasMoreElements()) {
                        YItem yNot = (YItem) e.nextElement();
                        VarID vid = yNot.getYVarID().getVarID();
                        if (vid.equals(s2)) {
                            find = same_var(i);
                            // When the removed row was the selected one, selection first moves to
                            // the other row of the same symbol.
                            if (find >= 0) {
                                if (selection == i) {
                                    yvarList.setSelectedIndex(find);
                                }
                                yvarModel.removeElement(yNot);
                            }
                            else {
                                // Resetting to -1 keeps the row, but choosey_validate then refuses
                                // the list until a class is picked again.
                                SymID sid = (SymID) vid;
                                sid.set_class(- 1);
                            }
                            break;
                        }
                        i ++;
                    }
                }
            }
        }
        // Run availability is refreshed and the guard restored to its value on entry.
        OnEnableRun();
        enableYListUpdate = oldEnable;
    }

    /**
     * Copies the axis checkbox states into the selected row, then adds or removes the frequency
     * class for it.
     */
    void chkFreq_itemStateChanged(ItemEvent e) {
        YItem y = conformToCheckBoxStates();
        OnClass(y, chkFreq.isSelected(), FREQ_CHECK);
    }

    void parameterChoice_itemStateChanged(ItemEvent e) {

    }

    void listValues_actionPerformed(ActionEvent e) {

    }

    /**
     Changes properties of currently selected yaxis to
     to match the state of the checkboxes that refer
     to that yaxis item (visible & right axis).
     */
    private YItem conformToCheckBoxStates() {
        // Copies the two axis checkboxes into the selected row, except while
        // conformToCheckBoxStatesOnSelectYAxes is setting those boxes from the row; returns the
        // selected row or null.
        YItem yitem = (YItem) yvarList.getSelectedValue();
        if (yitem != null && !inConformToCheckBoxStatesOnSelectYAxes) {
            yitem.getYVarID().set_show(chkVisible.isSelected());
            yitem.getYVarID().set_y2axis(chkRightAxis.isSelected());
        }
        return yitem;
    }

    /**
     * Moves values the other way, row to checkboxes; the flag stops the checkbox listeners from
     * writing the first updated box back while the second still shows the previous row's state.
     */
    private YItem conformToCheckBoxStatesOnSelectYAxes() {
        inConformToCheckBoxStatesOnSelectYAxes = true;
        YItem yitem = (YItem) yvarList.getSelectedValue();
        if (yitem != null) {
            chkVisible.setSelected(yitem.getYVarID().get_show());
            chkRightAxis.setSelected(yitem.getYVarID().get_y2axis());
        }
        inConformToCheckBoxStatesOnSelectYAxes = false;
        return yitem;
    }

    /**
     Determines values based on; interval, number of points,
     initial & final values.  Returns false if the number of points
     is out of bounds, the values are equal or an entry is not a number.
     */
    private boolean calcValues() throws NumberFormatException {
        // Rebuilds the preview list; an out-of-range run count or a non-numeric field leaves it
        // empty, and equal ends leave a single "???" entry.
        boolean ok = true;
        try {
            // Cleared before parsing, so a failed parse never leaves stale values showing.
            valuesListModel.removeAllElements();
            double initVal = Double.parseDouble(initValueTxt.getText());
            double finalVal = Double.parseDouble(finalValueTxt.getText());
            int numRuns = Integer.parseInt(nRunsTxt.getText());
            if (numRuns < MINRUNS || numRuns > MAXRUNS) {
                return false;
            }
            double diff = finalVal - initVal;
            if (diff == 0) {
                valuesListModel.addElement("???");
                return false;
            }
            if (arithmeticBtn.isSelected()) { // arithmetic series
                // Even steps including both ends: init 0, final 1 and 3 runs give an increment of
                // 0.5 and the values 0, 0.5 and 1.
                double inc = diff / (numRuns - 1);
                for (int i = 0; i < numRuns; i ++) {
                    double value = initVal + inc * i;
                    valuesListModel.addElement(WindowUtils.fmtdec(value, 6));
                }
            }
            else { // geometric series
                for (int i = 0; i < numRuns; i ++) {
                    // Interpolates the logarithms of the absolute values: init 1, final 100 and 3
                    // runs give exp(0) = 1, exp(ln 100 / 2) = 10 and exp(ln 100) = 100.
                    double value = Math.exp((i * Math.log(Math.abs(finalVal)) +
                            (numRuns - 1 - i) * Math.log(Math.abs(initVal))) / (numRuns - 1));
                    // The sign of every value follows the initial value, since the logarithms lost
                    // it.
                    if (initVal >= 0) {
                        value = Math.abs(value);
                    }
                    else {
                        value = - Math.abs(value);
                    }
                    valuesListModel.addElement(WindowUtils.fmtdec(value, 6));
                }
            }
        }
        catch (NumberFormatException nfe) {
            // Parse failures end up here and give false; the list was already cleared above.
            ok = false;
        }
        return ok;
    }

    /**
     Update the dialog window with information from a previous use.

     @param ppi ParameterPlotInfo
     */
    public void updateSettings(ParameterPlotInfo ppi) {
        // Restores the fields, the parameter, the Y rows and the series type saved by finish;
        // setting the text fires the document listeners, so the preview is rebuilt. A null
        // argument changes nothing.
        if (ppi != null) {
            nRunsTxt.setText("" + ppi.nRuns);
            initValueTxt.setText("" + ppi.initValue);
            finalValueTxt.setText("" + ppi.finalValue);
            paramsCBox.setSelectedItem(ppi.selectedParamStr);
            // The Y rows come back from the string stored in ParameterPlotInfo, read by
            // decompressYVarModel.
            set_yvarmodel(decompressYVarModel(ppi.yvarmodel));
            arithmeticBtn.setSelected(ppi.isArithmetic);
            geometricBtn.setSelected(! ppi.isArithmetic);
        }
    }

    /**
     * Each of these handlers only recomputes the preview; validation with messages happens in
     * series_validate when Run is pressed.
     */
    void nRunsTxt_textChanged(DocumentEvent e) {
        calcValues();
    }

    void finalValueTxt_textChanged(DocumentEvent e) {
        calcValues();
    }

    void initValueTxt_textChanged(DocumentEvent e) {
        calcValues();
    }

    void arithmeticBtn_stateChanged(ChangeEvent e) {
        calcValues();
    }

    void geometricBtn_stateChanged(ChangeEvent e) {
        calcValues();
    }

    /**
     * Replacing the box here does not move listeners or layout to it; those were attached in
     * jbInit to the box present at that time.
     */
    public void setChkNewWindow(JCheckBox chkNewWindow) {
        this.chkNewWindow = chkNewWindow;
    }

    public JCheckBox getChkNewWindow() {
        return chkNewWindow;
    }

    /**
     * Shared by both lists: a double-click adds from the available list or removes from the Y
     * list, and every click then refreshes the Add button.
     */
    class MyMouseAdapter extends MouseAdapter {
        public MyMouseAdapter() {
            super();
        }

        @Override
        public void mouseClicked(MouseEvent e) {
            // Only exact double-clicks act, because getClickCount must equal 2; a triple click
            // does nothing more.
            if (e.getClickCount() == 2) {
                if (e.getSource() == varList) {
                    OnAdd();
                }
                else if (e.getSource() == yvarList) {
                    OnRemove();
                }
            }
            // Runs for every click, so Add follows the selection even when the selection listener
            // did not fire.
            OnSelectVariable();
            varList.invalidate();
            yvarList.invalidate();
        }
    }

    /**
     * Draws Y rows as plain labels, using the list's selection colors for the selected row.
     */
    class CellRenderer extends JLabel implements ListCellRenderer {
        public CellRenderer() {
            super();
            setOpaque(true);
            setHorizontalAlignment(SwingConstants.LEFT);
            setVerticalAlignment(SwingConstants.CENTER);
        }

        @Override
        public Component getListCellRendererComponent(JList list, Object value, int index,
                                                      boolean isSelected, boolean cellHasFocus) {
            // The cast assumes every element of the list is a YItem, which holds for yvarList, the
            // only list that uses this renderer.
            YItem item = (YItem) value;
            String name = item.get_label();
            if (isSelected) {
                setBackground(list.getSelectionBackground());
                setForeground(list.getSelectionForeground());
            }
            else {
                setBackground(list.getBackground());
                setForeground(list.getForeground());
            }
            setText(name);
            return this;
        }
    }
}
