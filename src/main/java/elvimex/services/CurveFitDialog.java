/*
 * Runs a modal dialog where the user sets up a curve fit for a document: which user parameters to
 * optimise (with minimum, two guesses and maximum), the model variable and dataset to fit against,
 * an optional list of weighted multiple fits, and a tolerance. The constructor builds the layout
 * in jbInit, then initControls fills the lists from the document's parameters, scalar displayed
 * model variables and non-2D datasets, and restores any stored CurveFitInfo. The vectors
 * paramSelected and multiFitSelected run in step with the list models listModelParameters and
 * listModelMultipleFits, matched by label or name text, while currentFitParam and currentMultiFit
 * mark the entry whose values the text fields edit. Each change calls checkParametersOK to gate
 * the OK button, and OK writes a new CurveFitInfo back to the document. selectedWeightIndex locks
 * the fits list selection while the weight field is being edited.
 */
package elvimex.services;

import WellaVan.Model;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ComponentEvent;
import java.awt.event.FocusEvent;
import java.awt.event.ItemEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListCellRenderer;
import javax.swing.ListSelectionModel;
import javax.swing.border.Border;
import javax.swing.event.CaretEvent;
import javax.swing.event.ListSelectionEvent;

import elvimex.ButtonDialog;
import elvimex.CurveFitInfo;
import elvimex.DatasetManager;
import elvimex.Document;
import elvimex.FitSpec;
import elvimex.ElviMex;
import elvimex.ModelUtils;
import elvimex.OptParm;
import elvimex.cn;
import elvimex.parm_info;

import lantenor.DSEntry;
import lantenor.WindowUtils;

/**
 * The dialog is modal, so the caller regains control only after OK, Cancel or window close has
 * called dispose.
 */
public class CurveFitDialog extends ButtonDialog
{
    /**
     * Only JButtonOK_actionPerformed assigns this; it becomes true once the tolerance parsed and
     * the fit info was stored, and stays false after Cancel, window close or a failed parse.
     */
    public boolean ok;

    private Frame parent = null;
    /**
     * User parameters from the document, in the same order as the labels added to
     * listModelAvailable; addParameter finds the chosen entry by recomputing each label with
     * ModelUtils.parm_name.
     */
    private Vector<parm_info> params;
    /**
     * Chosen parameters, kept in the same order as the rows of listModelParameters; lookups go by
     * getLabel text, not by index.
     */
    private Vector<OptParm> paramSelected = new Vector<OptParm>();
    /**
     * One FitSpec per row of listModelMultipleFits, found again by comparing getName with the row
     * text.
     */
    private Vector<FitSpec> multiFitSelected = new Vector<FitSpec>();
    /**
     * The parameter whose values the four text fields currently show; jListParameters_valueChanged
     * parses the fields back into it before the selection moves to another parameter.
     */
    private OptParm currentFitParam;
    /**
     * Target of weight edits; set when a fits row is selected and cleared when none is.
     */
    private FitSpec currentMultiFit;
    private JPanel panelDialog = new JPanel(new BorderLayout());
    private JPanel southPanel = new JPanel(new GridLayout(1, 3));
    private JPanel centralPanel = new JPanel();
    private GridLayout gridLayout1 = new GridLayout();
    private JPanel jPanelParameters = new JPanel();
    private JPanel jPanelFits = new JPanel();
    private JButton jButtonImportDataset = new JButton();
    private GridBagLayout gridBagLayout1 = new GridBagLayout();

    private JLabel jLabelAvailable = new JLabel();
    private JScrollPane jScrollPaneAvailable = new JScrollPane();
    private DefaultListModel listModelAvailable = new DefaultListModel();
    private JList jListAvailable = new JList(listModelAvailable);
    private JButton jButtonAddParameter = new JButton();
    private JButton jButtonRemoveParameter = new JButton();

    private JLabel jLabelParameters = new JLabel();
    private JScrollPane jScrollPaneParameters = new JScrollPane();
    private DefaultListModel listModelParameters = new DefaultListModel();
    private JList jListParameters = new JList(listModelParameters);

    private GridBagLayout gridBagLayout2 = new GridBagLayout();
    private JCheckBox jCheckBoxEnableMultipleFits = new JCheckBox();
    private JPanel jPanelMultipleFits = new JPanel();
    private JLabel jLabelFitWeight = new JLabel();
    private JTextField jTextFieldFitWeight = new JTextField();
    /**
     * -1 means no lock; any other value is the fits row whose weight field has focus, and the list
     * listeners keep forcing the selection back to that row until checkPositiveValue clears the
     * lock.
     */
    protected int selectedWeightIndex = -1;
    private JScrollPane jScrollPaneMultipleFits = new JScrollPane();
    private DefaultListModel listModelMultipleFits = new DefaultListModel();
    private JList jListMultipleFits = new JList(listModelMultipleFits);
    private JButton jButtonFitRemove = new JButton();
    private JButton jButtonFitAdd = new JButton();
    private JComboBox jComboBoxFitDataset = new JComboBox();
    private JLabel jLabelFitDataset = new JLabel();
    private JComboBox jComboBoxFitVariable = new JComboBox();
    private JLabel jLabelFitVariable = new JLabel();
    private JLabel jLabelSizerFit = new JLabel();
    private GridBagLayout gridBagLayout = new GridBagLayout();
    private JPanel jPanelParameterSettings = new JPanel();
    private JLabel jLabelParameterGuess1 = new JLabel();
    private JTextField jTextFieldParameterMinimum = new JTextField();
    private JTextField jTextFieldParameterGuess1 = new JTextField();
    private JLabel jLabelParameterGuess2 = new JLabel();
    private JTextField jTextFieldParameterGuess2 = new JTextField();
    private JLabel jLabelParameterMaximum = new JLabel();
    private JTextField jTextFieldParameterMaximum = new JTextField();
    private JLabel jLabelParameterMinimum = new JLabel();
    private Border border6;
    private GridBagLayout gridBagLayout4 = new GridBagLayout();
    private JLabel jLabelTolerance = new JLabel();
    private JTextField jTextFieldTolerance = new JTextField();
    private JButton jButtonCancel = new JButton(cn.cancelStr);
    private JButton jButtonOK = new JButton(cn.okStr);
    private JLabel jLabelSizerSouth = new JLabel();

    private Document doc;
    private Model model;
    /**
     * One adapter serves all three lists; it tells them apart by event source.
     */
    private MyMouseAdapter mouseAdapter = new MyMouseAdapter();

    private ElviMex app = ElviMex.app;

    /**
     * Builds the dialog for one document and fills it from that document's model, parameters,
     * datasets and stored fit info. Exceptions during setup are reported through app.debug rather
     * than thrown, so a failure can leave the dialog only partly built.
     */
    public CurveFitDialog(Document doc)
    {
        super(ElviMex.app, cn.curveFitStr);
        setModal(true);
        parent = ElviMex.app;
        this.doc = doc;
        this.model = doc.getModel();
        // Enabling these masks lets processWindowEvent and processComponentEvent below receive
        // close and resize events without any registered listener.
        enableEvents(AWTEvent.WINDOW_EVENT_MASK);
        enableEvents(AWTEvent.COMPONENT_EVENT_MASK);
        try
        {
            jbInit();
        }
        catch (Exception ex)
        {
            app.debug.report(ex);
        }
    }

    /**
     * Attaches listeners first and runs initControls last, so the selections made while restoring
     * state fire the handlers that fill the fields and enable the buttons.
     */
    private void jbInit() throws Exception
    {
        setModal(true);

        // Etched border with a 5-pixel inner margin, used by the multiple fits panel.
        border6 = BorderFactory.createCompoundBorder(
      		BorderFactory.createEtchedBorder(Color.white, cn.borderShadowColor),
      		BorderFactory.createEmptyBorder(5, 5, 5, 5)
        );
        centralPanel.setLayout(gridLayout1);

        jPanelParameters.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        jPanelParameters.setLayout(gridBagLayout1);

        jPanelFits.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        jPanelFits.setLayout(gridBagLayout2);

        jButtonImportDataset.setText(cn.importDatasetStr);
        jButtonImportDataset.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                jButtonImportDataset_actionPerformed(e);
            }
        });
        jButtonImportDataset.setMnemonic(cn.importDatasetMnemonic);

        // Two rows: the parameters panel on top and the fits panel below.
        gridLayout1.setRows(2);
        jPanelParameterSettings.setLayout(gridBagLayout);
        jPanelParameterSettings.setEnabled(false);
        jPanelParameterSettings.setBorder(BorderFactory.createCompoundBorder(
      		BorderFactory.createEtchedBorder(Color.white, cn.borderShadowColor),
      		BorderFactory.createEmptyBorder(2, 2, 2, 2)
        ));

        jLabelAvailable.setText(cn.availableStr + ':');

        jButtonRemoveParameter.setText(cn.removeArrowStr);
        jButtonRemoveParameter.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                removeParameter();
            }
        });
        jButtonRemoveParameter.setMnemonic(cn.removeArrowMnemonic);

        jButtonAddParameter.setText(cn.addArrowStr);
        jButtonAddParameter.setMnemonic(cn.addArrowMnemonic);
        jButtonAddParameter.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                addParameter();
            }
        });

        setMinButtonSizes(jButtonAddParameter, jButtonRemoveParameter);

        jLabelParameters.setText(cn.parametersStr + ':');
        jScrollPaneAvailable.setMinimumSize(new Dimension(100, 113));
        jScrollPaneAvailable.setPreferredSize(new Dimension(100, 113));
        jListAvailable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        jListAvailable.addListSelectionListener(new javax.swing.event.ListSelectionListener()
        {
            public void valueChanged(ListSelectionEvent e)
            {
                jListAvailable_valueChanged(e);
            }
        });
        jListAvailable.addMouseListener(mouseAdapter);
        // The custom renderer greys out labels that are already in the chosen parameters list.
        jListAvailable.setCellRenderer(new AvailableCellRenderer());

        jScrollPaneParameters.setMinimumSize(new Dimension(100, 113));
        jScrollPaneParameters.setPreferredSize(new Dimension(100, 113));
        jListParameters.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        jListParameters.addListSelectionListener(new javax.swing.event.ListSelectionListener()
        {
            public void valueChanged(ListSelectionEvent e)
            {
                jListParameters_valueChanged(e);
            }
        });
        jListParameters.addMouseListener(mouseAdapter);

        jCheckBoxEnableMultipleFits.setAlignmentY((float) 1.0);
        jCheckBoxEnableMultipleFits.setText(cn.multiplefitsStr);
        jCheckBoxEnableMultipleFits.addItemListener(new java.awt.event.ItemListener()
        {
            public void itemStateChanged(ItemEvent e)
            {
                jCheckBoxEnableMultipleFits_itemStateChanged(e);
            }
        });
        jCheckBoxEnableMultipleFits.setMnemonic(cn.multiplefitsMnemonic);
        jPanelMultipleFits.setLayout(new GridBagLayout());
        jPanelMultipleFits.setBorder(border6);
        jLabelFitWeight.setAlignmentY((float) 0.3);
        jLabelFitWeight.setText(cn.weightStr + ':');
        jLabelFitWeight.setDisplayedMnemonic(cn.weightMnemonic);
        jTextFieldFitWeight.setMinimumSize(new Dimension(50, 21));
        jTextFieldFitWeight.setPreferredSize(new Dimension(60, 21));
        jTextFieldFitWeight.setToolTipText(cn.weightStr);
        jTextFieldFitWeight.setFocusAccelerator(cn.weightMnemonic);
        jTextFieldFitWeight.addCaretListener(new javax.swing.event.CaretListener()
        {
            // While the weight lock is set and the list selection has moved away from the locked
            // row, the row is restored instead of storing the text; otherwise the typed text goes
            // into the current fit's weight.
            public void caretUpdate(CaretEvent e)
            {
                // control focus on jTextFieldFitWeight selection change
                if (selectedWeightIndex != -1 && selectedWeightIndex != jListMultipleFits.getSelectedIndex())
                    jListMultipleFits.setSelectedIndex(selectedWeightIndex);
                else
                    jTextFieldFitWeight_caretUpdate(e);
            }
        });
        jTextFieldFitWeight.addFocusListener(new java.awt.event.FocusListener()
        {
            // Entering the weight field locks the selection on the current row. For example, with
            // row 2 selected, focus sets selectedWeightIndex to 2, and a later click on row 0 is
            // turned back to row 2 by the list's selection listener.
            public void focusGained(FocusEvent e)
            {
                // select the correct fit weight if focus on jTextFieldFitWeight (changes still possible)
                if (selectedWeightIndex != -1)
                    jListMultipleFits.setSelectedIndex(selectedWeightIndex);
                else
                    selectedWeightIndex = jListMultipleFits.getSelectedIndex();
            }

            // Validation runs only when fits exist. checkPositiveValue clears the lock when the
            // text is a number and otherwise warns and returns focus to this field.
            public void focusLost(FocusEvent e)
            {
                if (!multiFitSelected.isEmpty())
                    checkPositiveValue(jTextFieldFitWeight, "Fit Weight", 1.0);
            }
        });
        jListMultipleFits.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        jListMultipleFits.addListSelectionListener(new javax.swing.event.ListSelectionListener()
        {
            // With no lock the change is handled normally; with a lock the selection snaps back to
            // the row being edited, which fires this listener again and reselects the same row.
            public void valueChanged(ListSelectionEvent e)
            {
                // control the selection if focus on jTextFieldFitWeight
                if (selectedWeightIndex == -1)
                    jListMultipleFits_valueChanged(e);
                else
                    jListMultipleFits.setSelectedIndex(selectedWeightIndex);
            }
        });
        jListMultipleFits.addMouseListener(mouseAdapter);
        jScrollPaneMultipleFits.setPreferredSize(new Dimension(60, 50));
        jButtonFitRemove.setText(cn.removeArrowStr);
        jButtonFitRemove.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                removeMultipleFit();
            }
        });
        jButtonFitRemove.setMnemonic(cn.removeArrowFitMnemonic);
        jButtonFitAdd.setText(cn.addArrowStr);
        jButtonFitAdd.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                addMultipleFit();
            }
        });
        jButtonFitAdd.setMnemonic(cn.addArrowFitMnemonic);
        setMinButtonSizes(jButtonFitAdd, jButtonFitRemove);
        jLabelFitDataset.setText(cn.todatasetStr + ':');
        jLabelFitVariable.setText(cn.fitvariableStr + ':');
        // An empty sizer label with a fixed width that takes up the spare horizontal space beside
        // the weight field.
        jLabelSizerFit.setMinimumSize(new Dimension(30, 17));
        jLabelSizerFit.setPreferredSize(new Dimension(30, 17));
        jLabelSizerFit.setText(" ");
        jTextFieldParameterMaximum.setMinimumSize(new Dimension(60, 21));
        jTextFieldParameterMaximum.setPreferredSize(new Dimension(120, 21));
        jTextFieldParameterMaximum.setToolTipText(cn.maximumStr);
        jTextFieldParameterMaximum.setFocusAccelerator(cn.maximumMnemonic);
        jLabelParameterMaximum.setText(cn.maximumStr + ':');
        jLabelParameterMaximum.setAlignmentY((float) 0.0);
        jLabelParameterMaximum.setDisplayedMnemonic(cn.maximumMnemonic);
        jTextFieldParameterGuess2.setMinimumSize(new Dimension(60, 21));
        jTextFieldParameterGuess2.setPreferredSize(new Dimension(120, 21));
        // The guess fields use the digits 1 and 2 as focus accelerators, matching the mnemonics on
        // their labels.
        jTextFieldParameterGuess2.setFocusAccelerator('2');
        jTextFieldParameterGuess2.setToolTipText(cn.guessStr + " #2");
        jLabelParameterGuess2.setAlignmentY((float) 0.0);
        jLabelParameterGuess2.setText(cn.guessStr + " #2:");
        jLabelParameterGuess2.setDisplayedMnemonic('2');
        jTextFieldParameterGuess1.setMinimumSize(new Dimension(60, 21));
        jTextFieldParameterGuess1.setPreferredSize(new Dimension(120, 21));
        // Stays disabled until a parameter is selected; jListParameters_valueChanged enables all
        // four value fields.
        jTextFieldParameterGuess1.setEnabled(false);
        jTextFieldParameterGuess1.setToolTipText(cn.guessStr + " #1");
        jTextFieldParameterGuess1.setFocusAccelerator('1');
        jLabelParameterGuess1.setAlignmentY((float) 0.0);
        jLabelParameterGuess1.setText(cn.guessStr + " #1:");
        jLabelParameterGuess1.setDisplayedMnemonic('1');
        jTextFieldParameterMinimum.setMinimumSize(new Dimension(60, 21));
        jTextFieldParameterMinimum.setPreferredSize(new Dimension(120, 21));
        jTextFieldParameterMinimum.setFocusAccelerator(cn.minimumMnemonic);
        jTextFieldParameterMinimum.setToolTipText(cn.minimumStr);
        jLabelParameterMinimum.setAlignmentY((float) 0.0);
        jLabelParameterMinimum.setText(cn.minimumStr + ':');
        jLabelParameterMinimum.setDisplayedMnemonic(cn.minimumMnemonic);
        southPanel.setLayout(gridBagLayout4);
        jLabelTolerance.setText(cn.toleranceStr + ':');
        jLabelTolerance.setDisplayedMnemonic(cn.toleranceMnemonic);
        jTextFieldTolerance.setPreferredSize(new Dimension(40, 21));
        jTextFieldTolerance.setFocusAccelerator(cn.toleranceMnemonic);
        jTextFieldTolerance.addCaretListener(new javax.swing.event.CaretListener()
        {
            // Each edit of the tolerance re-evaluates whether OK may be enabled.
            public void caretUpdate(CaretEvent e)
            {
                jTextFieldTolerance_caretUpdate();
            }
        });
        jTextFieldTolerance.addFocusListener(new java.awt.event.FocusListener()
        {
            public void focusGained(FocusEvent e)
            {
            }

            // Leaving the tolerance field warns, and refocuses it, when the text is not a positive
            // number.
            public void focusLost(FocusEvent e)
            {
                checkPositiveValue(jTextFieldTolerance, "Tolerance", 0.001);
            }
        });

        jButtonCancel.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                jButtonCancel_actionPerformed(e);
            }
        });
        jButtonOK.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                // Clearing the parameter selection inside the OK handler stores the last edited
                // values before the fit info is built.
                JButtonOK_actionPerformed(e);
            }
        });

        setMinButtonSizes(jButtonOK, jButtonCancel);

        jLabelSizerSouth.setText(" ");
        // The central panel holds the parameters and fits panels and takes the space above the
        // tolerance row.
        panelDialog.add(centralPanel, BorderLayout.CENTER);

        // Parameter settings form: labels in column 0 and stretching text fields in column 1, one
        // row each for minimum, guess 1, guess 2 and maximum.
        jPanelParameterSettings.add(jLabelParameterMinimum, new GridBagConstraints(
      		0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
      		GridBagConstraints.NONE, new Insets(2, 0, 2, 0), 0, 0
        ));
        jPanelParameterSettings.add(jTextFieldParameterMinimum, new GridBagConstraints(
      		1, 0, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER,
      		GridBagConstraints.HORIZONTAL, new Insets(2, 5, 2, 0), 0, 0
        ));
        jPanelParameterSettings.add(jLabelParameterGuess1, new GridBagConstraints(
      		0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
      		GridBagConstraints.NONE, new Insets(2, 0, 2, 0), 0, 0
        ));
        jPanelParameterSettings.add(jTextFieldParameterGuess1, new GridBagConstraints(
      		1, 1, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER,
      		GridBagConstraints.HORIZONTAL, new Insets(2, 5, 2, 0), 0, 0
        ));
        jPanelParameterSettings.add(jLabelParameterGuess2, new GridBagConstraints(
      		0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
      		GridBagConstraints.NONE, new Insets(2, 0, 2, 0), 0, 0
        ));
        jPanelParameterSettings.add(jTextFieldParameterGuess2, new GridBagConstraints(
      		1, 2, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER,
      		GridBagConstraints.HORIZONTAL, new Insets(2, 5, 2, 0), 0, 0
        ));
        jPanelParameterSettings.add(jLabelParameterMaximum, new GridBagConstraints(
      		0, 3, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
      		GridBagConstraints.NONE, new Insets(2, 0, 0, 0), 0, 0
        ));
        jPanelParameterSettings.add(jTextFieldParameterMaximum, new GridBagConstraints(
      		1, 3, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER,
      		GridBagConstraints.HORIZONTAL, new Insets(2, 5, 2, 0), 0, 0
        ));
        centralPanel.add(jPanelParameters, null);
        jPanelParameters.add(jLabelAvailable, new GridBagConstraints(
      		0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
      		GridBagConstraints.NONE, new Insets(0, 10, 0, 0), 0, 0
        ));

        jScrollPaneAvailable.getViewport().add(jListAvailable, null);
        // The available list spans two rows so the add and remove buttons can stack beside it in
        // column 1.
        jPanelParameters.add(jScrollPaneAvailable, new GridBagConstraints(
      		0, 1, 1, 2, 1.0, 1.0, GridBagConstraints.CENTER,
      		GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0
        ));
        jPanelParameters.add(jButtonAddParameter, new GridBagConstraints(
      		1, 1, 1, 1, 0.0, 0.2, GridBagConstraints.NORTHWEST,
      		GridBagConstraints.NONE, new Insets(5, 5, 0, 5), 0, 0
        ));
        jPanelParameters.add(jButtonRemoveParameter, new GridBagConstraints(
      		1, 2, 1, 1, 0.0, 1.0, GridBagConstraints.NORTHWEST,
      		GridBagConstraints.NONE, new Insets(0, 5, 0, 5), 0, 0
        ));

        jPanelParameters.add(jLabelParameters, new GridBagConstraints(
      		2, 0, 1, 1, 0.0, 0.0, GridBagConstraints.SOUTHWEST,
      		GridBagConstraints.NONE, new Insets(0, 11, 0, 0), 0, 0
        ));
        jPanelParameters.add(jScrollPaneParameters, new GridBagConstraints(
      		2, 1, 1, 2, 1.0, 1.0, GridBagConstraints.CENTER,
      		GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0
        ));

        jScrollPaneParameters.getViewport().add(jListParameters, null);
        // The settings form sits in column 3, to the right of the chosen parameters list, and
        // spans the same two rows.
        jPanelParameters.add(jPanelParameterSettings, new GridBagConstraints(
      		3, 1, 1, 2, 1.0, 1.0, GridBagConstraints.NORTH,
      		GridBagConstraints.BOTH, new Insets(0, 5, 0, 0), 0, 0
        ));

        centralPanel.add(jPanelFits, null);

        jPanelFits.add(jLabelFitVariable, new GridBagConstraints(
      		0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHEAST,
      		GridBagConstraints.NONE, new Insets(2, 0, 0, 0), 0, 0
        ));
        jPanelFits.add(jComboBoxFitVariable, new GridBagConstraints(
      		1, 1, 2, 1, 1.0, 0.2, GridBagConstraints.NORTHWEST,
      		GridBagConstraints.HORIZONTAL, new Insets(0, 5, 0, 5), 0, 0
        ));
        jPanelFits.add(jLabelFitDataset, new GridBagConstraints(
      		0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHEAST,
      		GridBagConstraints.NONE, new Insets(5, 0, 0, 0), 0, 0
        ));
        jPanelFits.add(jComboBoxFitDataset, new GridBagConstraints(
      		1, 2, 1, 1, 1.0, 0.2, GridBagConstraints.NORTHWEST,
      		GridBagConstraints.HORIZONTAL, new Insets(4, 5, 1, 5), 0, 0
        ));
        jPanelFits.add(jButtonImportDataset, new GridBagConstraints(
      		1, 3, 1, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST,
      		GridBagConstraints.NONE, new Insets(5, 5, 0, 5), 0, 0
        ));
        // The -12 bottom inset lets the check box's cell reach 12 pixels into the row below, so it
        // sits against the top of the multiple fits panel.
        jPanelFits.add(jCheckBoxEnableMultipleFits, new GridBagConstraints(
      		3, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST,
      		GridBagConstraints.NONE, new Insets(0, 5, -12, 0), 0, 0
        ));
        jPanelFits.add(jPanelMultipleFits, new GridBagConstraints(
      		3, 1, 2, 3, 1.0, 1.0, GridBagConstraints.EAST,
      		GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0
        ));

        jPanelMultipleFits.add(jButtonFitAdd, new GridBagConstraints(
      		1, 0, 1, 1, 0.0, 0.2, GridBagConstraints.NORTH,
      		GridBagConstraints.NONE, new Insets(5, 0, 0, 5), 0, 0
        ));
        jPanelMultipleFits.add(jButtonFitRemove, new GridBagConstraints(
      		1, 1, 1, 1, 0.0, 1.0, GridBagConstraints.NORTH,
      		GridBagConstraints.NONE, new Insets(5, 0, 0, 5), 0, 0
        ));

        jScrollPaneMultipleFits.getViewport().add(jListMultipleFits);
        // The fits list spans columns 2 to 4 and the two button rows, leaving row 2 for the weight
        // label, field and sizer.
        jPanelMultipleFits.add(jScrollPaneMultipleFits, new GridBagConstraints(
      		2, 0, 3, 2, 0.0, 0.0, GridBagConstraints.CENTER,
      		GridBagConstraints.BOTH, new Insets(0, 0, 5, 0), 0, 0
        ));
        jPanelMultipleFits.add(jLabelFitWeight, new GridBagConstraints(
      		2, 2, 1, 1, 0.0, 0.0, GridBagConstraints.EAST,
      		GridBagConstraints.NONE, new Insets(2, 0, 0, 5), 0, 0
        ));
        jPanelMultipleFits.add(jTextFieldFitWeight, new GridBagConstraints(
      		3, 2, 1, 2, 0.5, 0.0, GridBagConstraints.WEST,
      		GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0
        ));
        jPanelMultipleFits.add(jLabelSizerFit, new GridBagConstraints(
      		4, 2, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER,
      		GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0
        ));

        panelDialog.add(southPanel, BorderLayout.SOUTH);
        southPanel.add(jLabelTolerance, new GridBagConstraints(
      		0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
      		GridBagConstraints.NONE, new Insets(5, 5, 5, 0), 0, 0
        ));
        southPanel.add(jTextFieldTolerance, new GridBagConstraints(
      		1, 0, 1, 1, 0.3, 0.0, GridBagConstraints.WEST,
      		GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0
        ));
        southPanel.add(jLabelSizerSouth, new GridBagConstraints(
      		2, 0, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER,
      		GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0
        ));
        addButton(jButtonOK);
        addButton(jButtonCancel);

        getContentPane().add(panelDialog, BorderLayout.CENTER);

        setResizable(true);
        // Sizes the dialog to the preferred size of the layout just built; processComponentEvent
        // later stops it shrinking below its minimum.
        setSize(getPreferredSize());

        // Centre dialog on parent window (frame.)
        Dimension frmSize = parent.getSize();
        Point loc = parent.getLocation();

        // Centres on the parent. For example, with the parent at (100, 50) sized 800x600 and the
        // dialog 400x300, the location is ((800-400)/2+100, (600-300)/2+50) = (300, 200).
        setLocation((frmSize.width - getWidth()) / 2 + loc.x, (frmSize.height - getHeight()) / 2 + loc.y);

        // Filling the controls comes last, after every listener is attached.
        initControls();
    }

    /**
     * Fills the variable combo with every symbol from si_base up to countsym that is a variable,
     * has zero dimensions and is displayed. With no match it shows a placeholder and is disabled,
     * which keeps checkParametersOK from enabling OK. A stored variable name is selected only if
     * it is among the items, because a non-editable JComboBox ignores other values.
     */
    private void buildListOfFitVariables(CurveFitInfo cfi)
    {
        jComboBoxFitVariable.setEnabled(true);
        jComboBoxFitVariable.removeAllItems();

        for (int idx = model.si_base(); idx < model.countsym(); idx++)
        {
            if (model.isvar(idx) && model.getndim(idx) == 0 && model.isdisplay(idx))
            {
                String name = model.getname(idx);
                jComboBoxFitVariable.addItem(name);
            }
        }

        if (jComboBoxFitVariable.getItemCount() == 0)
        {
            jComboBoxFitVariable.addItem("(no variables)");
            jComboBoxFitVariable.setEnabled(false);
        }

        if (cfi.get_svar() != null)
            jComboBoxFitVariable.setSelectedItem(cfi.get_svar());
    }

    /**
     * Makes sure the document has a CurveFitInfo, creating and storing an empty one when absent,
     * then disables every dependent control. It fills the available list, variables and datasets,
     * and restores the stored parameters, tolerance, single fit, multiple fits and check box
     * state. Finally it selects the first entries so their values appear.
     */
    private void initControls() throws Exception
    {
        CurveFitInfo cfi = doc.get_curve_fit();

        if (cfi == null)
        {
            cfi = new CurveFitInfo();
            doc.set_curve_fit(cfi);
        }

        // Default text, replaced below by the stored tolerance.
        jTextFieldTolerance.setText("0.001");
        jButtonOK.setEnabled(false);
        jButtonFitAdd.setEnabled(false);
        jButtonFitRemove.setEnabled(false);
        jButtonRemoveParameter.setEnabled(false);
        jButtonAddParameter.setEnabled(false);
        jLabelFitWeight.setEnabled(false);
        jTextFieldFitWeight.setEnabled(false);
        jLabelParameterGuess1.setEnabled(false);
        jLabelParameterGuess2.setEnabled(false);
        jLabelParameterMaximum.setEnabled(false);
        jLabelParameterMinimum.setEnabled(false);
        jTextFieldParameterGuess1.setEnabled(false);
        jTextFieldParameterGuess2.setEnabled(false);
        jTextFieldParameterMaximum.setEnabled(false);
        jTextFieldParameterMinimum.setEnabled(false);
        jComboBoxFitDataset.setEnabled(false);
        // The placeholder stays, with the combo disabled, when build_fitds finds no non-2D
        // dataset; OK then cannot be enabled.
        jComboBoxFitDataset.addItem("(no dataset)");

        if (doc != null)
        {
            params = doc.getUserParams();

            if (params != null && !params.isEmpty())
            {
                Iterator it = params.iterator();

                while (it.hasNext())
                {
                    parm_info param = (parm_info) it.next();
                    String label = ModelUtils.parm_name(model, param.symidx);

                    // Labels are added in params order, so each row lines up with its parm_info.
                    listModelAvailable.addElement(label);
                }
            }

            // Variables are listed before the stored fits are restored, because
            // addMultipleFit(FitSpec) checks fit variables against the combo items.
            buildListOfFitVariables(cfi);
        }

        build_fitds();

        if (cfi != null)
        {
            Iterator it = cfi.parms.iterator();

            while (it.hasNext())
            {
                // Each stored parameter is rebound to the current model; any whose label no longer
                // matches a user parameter is dropped.
                addParameter((OptParm) it.next());
            }

            // The stored tolerance, converted to text, replaces the default shown above.
            String s = String.valueOf(cfi.tol);

            if (s != null)
                jTextFieldTolerance.setText(s);

            if (cfi.singleFitSelected != null)
            {
                // Restores the last single-fit choice; names no longer present are ignored by the
                // combos.
                jComboBoxFitDataset.setSelectedItem(cfi.singleFitSelected.dset);
                jComboBoxFitVariable.setSelectedItem(cfi.singleFitSelected.svar);
            }

            it = cfi.fits.iterator();

            while (it.hasNext())
            {
                // Stored fits whose dataset or variable no longer exists are skipped.
                addMultipleFit((FitSpec) it.next());
            }

            // Setting the check box fires itemStateChanged only when the state actually changes,
            // which enables the multiple fits controls when restoring a true value.
            jCheckBoxEnableMultipleFits.setSelected(cfi.mfits);
        }

        // select the first entry in list if possible
        if (jListParameters.getModel().getSize() != 0)
            jListParameters.setSelectedIndex(0);

        if (cfi.mfits)
        {
            if (jListMultipleFits.getModel().getSize() != 0)
                jListMultipleFits.setSelectedIndex(0);
        }
    }

    /**
     * Collects the names of all datasets the manager does not report as 2D. With none it returns
     * at once, leaving the combo's current items and state untouched; otherwise it replaces the
     * items with those names and re-evaluates OK. It is called from initControls and again after
     * an import.
     */
    private void build_fitds()
    {
        DatasetManager dsm = doc.get_dsm();
        Vector<String> names = new Vector<String>();

        for (int i = 0; i < dsm.datasets.size(); i++)
        {
            DSEntry ds = dsm.datasets.elementAt(i);

            if (!dsm.is2D(ds))
                names.add(ds.getName());
        }

        // An early return here keeps the placeholder and the disabled state set by initControls.
        if (names.size() == 0)
            return;

        jComboBoxFitDataset.setEnabled(true);
        jComboBoxFitDataset.removeAllItems();

        for (int k = 0; k < names.size(); k++)
        {
            String name = names.elementAt(k);

            jComboBoxFitDataset.addItem(name);
        }

        checkParametersOK();
    }

    /**
     * OK is enabled only when at least one parameter is chosen, both combos are enabled, the fits
     * list is non-empty if multiple fits are checked, and the tolerance does not parse to zero or
     * below. Examples: "0" or "-1" disable it, "abc" disables it through NumberFormatException,
     * and an empty field does not block it.
     */
    private void checkParametersOK()
    {
        boolean filled = !paramSelected.isEmpty() && jComboBoxFitDataset.isEnabled() && jComboBoxFitVariable.isEnabled();

        if (filled && jCheckBoxEnableMultipleFits.isSelected())
            filled = !listModelMultipleFits.isEmpty();

        if (filled)
        {
            try
            {
                String str = jTextFieldTolerance.getText();

                if (str != null && !str.equals(""))
                {
                    double d = Double.parseDouble(str);

                    if (d <= 0)
                        filled = false;
                }
            }
            catch (NumberFormatException ex)
            {
                filled = false;
            }
        }

        jButtonOK.setEnabled(filled);
    }

    /**
     * Adds the parameter selected in the available list. It returns when nothing is selected or
     * the label is already chosen, then finds the matching parm_info by recomputing labels and
     * wraps it in a new OptParm.
     */
    private void addParameter()
    {
        Object selected = jListAvailable.getSelectedValue();

        if (selected == null)
            return;

        boolean found = false;

        for (int i = 0; i < paramSelected.size(); i++)
        {
            OptParm op = paramSelected.elementAt(i);

            // Duplicates are detected by label text, so each parameter can appear only once in
            // paramSelected.
            if (op.getLabel().equals(selected))
                return;
        }

        for (int k = 0; k < params.size(); k++)
        {
            parm_info param = params.elementAt(k);
            String label = ModelUtils.parm_name(model, param.symidx);

            if (label.equals(selected))
            {
                paramSelected.addElement(new OptParm(model, param));
                found = true;

                break;
            }
        }

        if (!found)
            return;

        listModelParameters.addElement(selected);
        // The label is now in the chosen list, so initParameter disables Add for it and repaints
        // the available list so the renderer greys it out.
        initParameter();
        // Selecting the new last row fires jListParameters_valueChanged, which stores the previous
        // parameter's fields and shows the new one.
        jListParameters.setSelectedIndex(listModelParameters.getSize() - 1);
    }

    /**
     * Restore path for a stored OptParm. It rebinds the parameter to the current model and looks
     * up its symbol index by name, then keeps it only if its label matches a current user
     * parameter and is not already chosen. Unlike addParameter(), it leaves the selection
     * unchanged.
     */
    private void addParameter(OptParm op)
    {
        if (op == null)
            return;

        String name = op.getName();

        op.setModel(model);
        // The symbol index must be refreshed from the current model before getLabel is compared
        // with labels built from that model.
        op.setSymIdx(model.findsym(name));

        String selected = op.getLabel();
        boolean found = false;
        Iterator it = params.iterator();

        while (it.hasNext())
        {
            parm_info param = (parm_info) it.next();
            String label = ModelUtils.parm_name(model, param.symidx);

            if (label.equals(selected))
            {
                found = true;

                break;
            }
        }

        if (!found)
            return;

        it = paramSelected.iterator();

        while (it.hasNext())
        {
            if (((OptParm) it.next()).getLabel().equals(selected))
                return;
        }

        paramSelected.addElement(op);
        listModelParameters.addElement(selected);
        initParameter();
    }

    /**
     * Removes the selected chosen parameter from both paramSelected and the list model. With
     * nothing selected the name is null, no label equals it, and the method returns without
     * change.
     */
    private void removeParameter()
    {
        int selected = jListParameters.getSelectedIndex();
        String name = (String) jListParameters.getSelectedValue();
        boolean found = false;
        Iterator it = paramSelected.iterator();

        while (it.hasNext())
        {
            OptParm p = (OptParm) it.next();

            if (p.getLabel().equals(name))
            {
                // The OptParm is removed by identity before the loop breaks, so the iterator is
                // never advanced after the change.
                paramSelected.removeElement(p);
                found = true;

                break;
            }
        }

        if (!found)
            return;

        // The row is removed at the selected index, the same row whose label matched above.
        listModelParameters.remove(selected);
        initParameter();
    }

    /**
     * Recomputes whether Add applies to the current available selection, repaints the available
     * list so greyed entries follow the chosen list, and re-evaluates OK.
     */
    private void initParameter()
    {
        Object selected = jListAvailable.getSelectedValue();

        jButtonAddParameter.setEnabled(selected != null && !listModelParameters.contains(selected));

        jListAvailable.repaint();
        checkParametersOK();
    }

    /**
     * Adds a fit for the currently selected dataset and variable. No duplicate check is made, so
     * the same pair can be added more than once. The new row is selected, which fires
     * jListMultipleFits_valueChanged and shows its weight.
     */
    private void addMultipleFit()
    {
        String d = jComboBoxFitDataset.getSelectedItem().toString();
        String v = jComboBoxFitVariable.getSelectedItem().toString();
        FitSpec fi = new FitSpec(d, v);

        listModelMultipleFits.addElement(fi.getName());
        multiFitSelected.addElement(fi);
        checkParametersOK();
        jListMultipleFits.setSelectedIndex(listModelMultipleFits.getSize() - 1);
        jButtonFitRemove.setEnabled(true);
    }

    /**
     * Restore path for a stored fit. It skips fits whose dataset the manager cannot find, or whose
     * variable is not among the combo items; a lookup exception is printed and the dataset check
     * passed over. It does not change the selection.
     */
    private void addMultipleFit(FitSpec fitInfo) throws Exception
    {

        if (doc == null)
            return;

        // Ensure that the dataset exists
        try
        {
            if (doc.getDatasetManager().getDataset(fitInfo.dset) == null)
                return;
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        // Ensure that the model has a variable with the proper name...
        int varcount = jComboBoxFitVariable.getItemCount();
        boolean found = false;

        for (int i = 0; i < varcount; i++)
        {
            // The variable check compares against the combo items built by
            // buildListOfFitVariables, so initControls must build that list first.
            if (jComboBoxFitVariable.getItemAt(i).toString().equals(fitInfo.svar))
            {
                found = true;

                break;
            }
        }

        if (!found)
            return;

        if (fitInfo != null)
        {
            listModelMultipleFits.addElement(fitInfo.getName());
            multiFitSelected.addElement(fitInfo);
        }

        checkParametersOK();
    }

    /**
     * Removes the selected fit from both the vector and the list model. It then selects the last
     * row still visible, or disables Remove when the list shows none.
     */
    private void removeMultipleFit()
    {
        int selected = jListMultipleFits.getSelectedIndex();
        String name = (String) jListMultipleFits.getSelectedValue();
        boolean found = false;
        Iterator it = multiFitSelected.iterator();

        while (it.hasNext())
        {
            FitSpec mf = (FitSpec) it.next();

            if (mf.getName().equals(name))
            {
                // The first FitSpec whose name matches the row text is the one removed.
                multiFitSelected.removeElement(mf);
                found = true;

                break;
            }
        }

        if (!found)
            return;

        listModelMultipleFits.remove(selected);
        checkParametersOK();

        int index = jListMultipleFits.getLastVisibleIndex();

        if (index != -1)
            jListMultipleFits.setSelectedIndex(index);
        else
            jButtonFitRemove.setEnabled(false);
    }

    /**
     * Closing the window is treated as Cancel: the dialog is disposed, ok is left unchanged and
     * nothing is written to the document.
     */
    protected void processWindowEvent(WindowEvent e)
    {

        if (e.getID() == WindowEvent.WINDOW_CLOSING)
            doCancel();

        super.processWindowEvent(e);
    }

    // Keeps the dialog from being resized below its minimum size
    protected void processComponentEvent(ComponentEvent e)
    {

        if (e.getID() == ComponentEvent.COMPONENT_RESIZED)
        {
            Dimension d = this.getSize();
            Dimension md = this.getMinimumSize();

            if (d.getHeight() < md.getHeight())
                d.setSize(d.getWidth(), md.getHeight());

            if (d.getWidth() < md.getWidth())
                d.setSize(md.getWidth(), d.getHeight());

            this.setSize(d);
        }

        super.processComponentEvent(e);
    }

    /**
     * Closes without storing anything, so the document keeps whatever CurveFitInfo it had.
     */
    void doCancel()
    {
        dispose();
    }

    /**
     * Builds a new CurveFitInfo from the dialog state and stores it in the document. Clearing the
     * selection first makes jListParameters_valueChanged parse the visible fields into the current
     * parameter. The new info receives the dialog's own paramSelected and multiFitSelected
     * vectors. Only when the tolerance parses is the info stored and ok set to true, and the
     * dialog closes in every case.
     */
    void JButtonOK_actionPerformed(ActionEvent e)
    {
        ok = false;
        // Clearing the selection stores the values shown for the selected parameter.
        jListParameters.clearSelection();

        CurveFitInfo cfi = new CurveFitInfo();

        cfi.parms = paramSelected;
        cfi.fits = multiFitSelected;
        cfi.mfits = jCheckBoxEnableMultipleFits.isSelected();

        // INIT CURRENT SELECTED SINGLE FIT FiSPEC
        String d = jComboBoxFitDataset.getSelectedItem().toString();
        String v = jComboBoxFitVariable.getSelectedItem().toString();
        FitSpec fi = new FitSpec(d, v);

        cfi.singleFitSelected = fi;

        try
        {
            cfi.tol = Double.parseDouble(jTextFieldTolerance.getText());
            doc.set_curve_fit(cfi);
            ok = true;
        }
        catch (NumberFormatException ex)
        {
            ex.printStackTrace();
            cfi.tol = 0.001;
        }
        catch (Exception ex2)
        {
            ex2.printStackTrace();
        }

        dispose();
    }

    void jButtonCancel_actionPerformed(ActionEvent e)
    {
        doCancel();
    }

    /**
     * Runs the document's import dialog and, on a non-null result, rebuilds the dataset combo and
     * selects its last item. When multiple fits are checked it also enables Add, which may have
     * been left off while no dataset existed.
     */
    void jButtonImportDataset_actionPerformed(ActionEvent e)
    {
        try
        {
            if (doc.showImportDatasetDialog(false) != null)
            {
                build_fitds();
                jComboBoxFitDataset.setSelectedIndex(jComboBoxFitDataset.getItemCount() - 1);

                if (jCheckBoxEnableMultipleFits.isSelected() && !jButtonFitAdd.isEnabled())
                    jButtonFitAdd.setEnabled(true);
            }
        }
        catch (Exception ex)
        {
            app.debug.report(ex);
        }
    }

    /**
     * Add is enabled only for a selected label that is not already in the chosen list.
     */
    void jListAvailable_valueChanged(ListSelectionEvent e)
    {
        Object selected = jListAvailable.getSelectedValue();

        jButtonAddParameter.setEnabled(selected != null && !listModelParameters.contains(selected));
    }

    /**
     * Stores the edited values of the previously selected parameter and shows
     * the values of the newly selected one.
     * @param e
     */
    void jListParameters_valueChanged(ListSelectionEvent e)
    {
        JTextField jtf = null;
        Object selected = jListParameters.getSelectedValue();

        // Before showing a new parameter, the fields are parsed back into the one previously
        // shown.
        if (currentFitParam != null)
        {
            // Reselecting the same label, which also happens when the error path below reselects
            // it, returns without rewriting the fields.
            if (currentFitParam.getLabel().equals(selected))
                return;

            // jtf records which field is being parsed, so a failure can highlight it. For example,
            // with minimum "1" and guess 1 "x", setMin(1.0) is applied, then parsing guess 1 fails
            // and that field is selected and focused; setters that ran earlier stay applied.
            try
            {
                jtf = jTextFieldParameterMinimum;
                currentFitParam.setMin(Double.parseDouble(jTextFieldParameterMinimum.getText()));
                jtf = jTextFieldParameterGuess1;
                currentFitParam.setGuess1(Double.parseDouble(jTextFieldParameterGuess1.getText()));
                jtf = jTextFieldParameterGuess2;
                currentFitParam.setGuess2(Double.parseDouble(jTextFieldParameterGuess2.getText()));
                jtf = jTextFieldParameterMaximum;
                currentFitParam.setMax(Double.parseDouble(jTextFieldParameterMaximum.getText()));
            }
            catch (NumberFormatException ex)
            {
                // re-set selected list index to the current index and select the input text
                jListParameters.setSelectedValue(currentFitParam.getName(), true);

                // The message and the early return happen only when the reselection took effect;
                // otherwise the method goes on to show the newly selected parameter.
                if (jListParameters.getSelectedValue().toString().equals(currentFitParam.getName()))
                {
                    jtf.select(0, jtf.getText().length());
                    jtf.requestFocus();
                    JOptionPane.showMessageDialog(this, jtf.getText() + ": Symbol can not be used in this context",
                            cn.appNameStr, JOptionPane.INFORMATION_MESSAGE);

                    return;
                }
            }
        }

        // The value fields and Remove are usable only while a chosen parameter is selected.
        jButtonRemoveParameter.setEnabled(selected != null);
        jLabelParameterGuess1.setEnabled(selected != null);
        jLabelParameterGuess2.setEnabled(selected != null);
        jLabelParameterMaximum.setEnabled(selected != null);
        jLabelParameterMinimum.setEnabled(selected != null);
        jTextFieldParameterGuess1.setEnabled(selected != null);
        jTextFieldParameterGuess2.setEnabled(selected != null);
        jTextFieldParameterMaximum.setEnabled(selected != null);
        jTextFieldParameterMinimum.setEnabled(selected != null);

        if (selected != null)
        {
            Iterator it = paramSelected.iterator();

            // The new current parameter is found by label, and the last match wins only if labels
            // were duplicated, which addParameter prevents.
            currentFitParam = null;

            while (it.hasNext())
            {
                OptParm p = (OptParm) it.next();

                if (p.getLabel().equals(selected))
                {
                    currentFitParam = p;

                    break;
                }
            }
        }
        else
            currentFitParam = null;

        if (currentFitParam != null)
        {
            // Values are shown through WindowUtils.fmtdec with 6 as its second argument, and are
            // parsed back as doubles on the next selection change.
            jTextFieldParameterMinimum.setText(WindowUtils.fmtdec(currentFitParam.min(), 6));
            jTextFieldParameterMaximum.setText(WindowUtils.fmtdec(currentFitParam.max(), 6));
            jTextFieldParameterGuess1.setText(WindowUtils.fmtdec(currentFitParam.guess1(), 6));
            jTextFieldParameterGuess2.setText(WindowUtils.fmtdec(currentFitParam.guess2(), 6));
        }
        else
        {
            jTextFieldParameterMinimum.setText("");
            jTextFieldParameterMaximum.setText("");
            jTextFieldParameterGuess1.setText("");
            jTextFieldParameterGuess2.setText("");
        }
    }

    /**
     * Shows the weight of the selected fit and enables the weight field and Remove. With no
     * selection it blanks the field and clears currentMultiFit so caret edits change nothing.
     */
    void jListMultipleFits_valueChanged(ListSelectionEvent e)
    {
        Object selected = jListMultipleFits.getSelectedValue();

        jButtonFitRemove.setEnabled(selected != null);
        jTextFieldFitWeight.setEnabled(selected != null);

        if (selected != null)
        {
            String s = (String) selected;
            Iterator it = multiFitSelected.iterator();

            while (it.hasNext())
            {
                FitSpec mf = (FitSpec) it.next();

                if (s.equals(mf.getName()))
                {
                    // currentMultiFit is assigned before setText, because setText fires the caret
                    // listener, which writes the shown text into currentMultiFit's weight.
                    currentMultiFit = mf;

                    // check the previous selected field for positive value and focus it if needed
                    if (selectedWeightIndex != -1)
                        checkPositiveValue(jTextFieldFitWeight, "Fit Weight", 1.0);

                    jTextFieldFitWeight.setText("" + mf.weight);
                    jTextFieldFitWeight.setEnabled(true);

                    break;
                }
            }
        }
        else
        {
            jTextFieldFitWeight.setText("");
            currentMultiFit = null;
        }

        checkParametersOK();
    }

    /**
     * Enables or disables the multiple fits controls to match the check box, but only when both
     * combos hold real entries. The selection is cleared and the weight field disabled so that no
     * fit stays in edit, and OK is re-evaluated because the check box adds the non-empty fits
     * rule.
     */
    void jCheckBoxEnableMultipleFits_itemStateChanged(ItemEvent e)
    {
        boolean state = jCheckBoxEnableMultipleFits.isSelected();

        if (jComboBoxFitDataset.isEnabled() && jComboBoxFitVariable.isEnabled())
        {
            jButtonFitAdd.setEnabled(state);

            // Remove is switched only when the list shows at least one row.
            if (jListMultipleFits.getLastVisibleIndex() != -1)
                jButtonFitRemove.setEnabled(state);

            jLabelFitWeight.setEnabled(state);
            jTextFieldFitWeight.setEnabled(false);
            jListMultipleFits.clearSelection();
            jListMultipleFits.setEnabled(state);
            checkParametersOK();
        }
    }

    /**
     * Parses the trimmed weight text into the current fit and refreshes its row from getName at
     * the selected index. Empty text is ignored, and non-numeric text is printed and leaves the
     * weight unchanged. Typing "2.5" fires three caret events, setting the weight to 2.0, 2.0 and
     * 2.5.
     */
    void jTextFieldFitWeight_caretUpdate(CaretEvent e)
    {
        if (currentMultiFit != null)
        {
            try
            {
                String txt = jTextFieldFitWeight.getText();

                if (txt != null && txt.length() > 0)
                {
                    currentMultiFit.weight = Double.parseDouble(txt.trim());
                    listModelMultipleFits.setElementAt(currentMultiFit.getName(),
                            jListMultipleFits.getSelectedIndex());
                }
            }
            catch (NumberFormatException ex)
            {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Every caret move in the tolerance field re-evaluates OK through checkParametersOK.
     */
    void jTextFieldTolerance_caretUpdate()
    {
        checkPositiveValueUnused();
    }

    private void checkPositiveValueUnused()
    {
        checkParametersOK();
    }

    // Warns and refocuses the field unless it holds a positive number
    void checkPositiveValue(JTextField jtf, String name, double def)
    {
        // isOk becomes true only for text that parses to a value above zero.
        boolean isOk = false;

        try
        {
            jtf.getText();
            double d = Double.parseDouble(jtf.getText());

            isOk = d > 0;
            // Any text that parses, positive or not, clears the weight lock; unparseable text
            // keeps it.
            selectedWeightIndex = -1;
        }
        catch (NumberFormatException ex)
        {
            ex.printStackTrace();
        }

        // On failure the fits selection returns to the locked row, a message names the field, and
        // the text is selected and focused so the user can retype it.
        if (!isOk)
        {
            jListMultipleFits.setSelectedIndex(selectedWeightIndex);
            JOptionPane.showMessageDialog(this, "Positive values should be used for " + name + " field.",
                    cn.appNameStr, JOptionPane.INFORMATION_MESSAGE);
            jtf.select(0, jtf.getText().length());
            jtf.requestFocus();
        }
    }

    /******************************************************************************************************************
     *                          MOUSE ADAPTER INNER CLASS FOR LIST EVENT CONTROL
     *********************************************************************************************************************
     */
    private class MyMouseAdapter extends MouseAdapter
    {
        // A double click moves the item out of or into the selection
        public void mouseClicked(MouseEvent e)
        {

            if (e.getClickCount() == 2)
            {

                if (e.getSource() == jListAvailable)
                    addParameter();
                else if (e.getSource() == jListParameters)
                    removeParameter();
                else if (e.getSource() == jListMultipleFits)
                    removeMultipleFit();
            }
        }
    }

    /******************************************************************************************************************
     *                              INNER CLASS FOR LIST ITEM RENDERING
     *********************************************************************************************************************
     */
    private class AvailableCellRenderer extends JLabel implements ListCellRenderer
    {
        public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected,
                boolean cellHasFocus)
        {
            String s = value.toString();

            setText(s);
            setEnabled(list.isEnabled());

            // The check uses equals on the label string, the same test initParameter and
            // jListAvailable_valueChanged use for the Add button.
            if (listModelParameters.contains(s))
            {
                setEnabled(false);
                setBackground(list.getBackground());
                setForeground(list.getForeground());
            }
            else if (isSelected)
            {
                setBackground(list.getSelectionBackground());
                setForeground(list.getSelectionForeground());
            }
            else
            {
                setBackground(list.getBackground());
                setForeground(list.getForeground());
            }

            setFont(list.getFont());
            // The label is opaque so that the background colours set above are painted.
            setOpaque(true);

            return this;
        }
    }
}
