/*
 * Modal dialog that collects settings for an optimisation run on the application's selected
 * document: which user parameters to vary, with a minimum, two guesses and a maximum for each, an
 * expression to minimise and a positive tolerance. The left list shows the document's parameter
 * names. Add and remove actions (buttons or double click) move names into the right list and keep
 * the GuessParam vector and the right list model in the same order. Selecting a chosen parameter
 * shows its four values in the settings fields, and moving to another selection parses those
 * fields back into the previous GuessParam. OK compiles the document equations plus the
 * expression, packs the choices into an OptimizeInfo and hands it to the document; an OptimizeInfo
 * already held by the document prefills the dialog when it opens.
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
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListCellRenderer;
import javax.swing.ListSelectionModel;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import elvimex.ButtonDialog;
import elvimex.Document;
import elvimex.ElviMex;
import elvimex.cn;
import elvimex.parm_info;

public class OptimizeDialog extends ButtonDialog {
    /**
     * Raw Vector of parm_info taken from the document in initControls; it stays null when no
     * document is selected. Names in the available list are matched against it through
     * model.getname.
     */
    private Vector params;
    /**
     * GuessParams chosen for optimisation, kept in the same order as listModelParameters. Names
     * are unique because both addParameter overloads skip a name that is already present.
     */
    private Vector<GuessParam> paramSelected = new Vector<GuessParam>();
    /**
     * The chosen parameter whose values are shown in the four settings fields, or null when none
     * is selected. jListParameters_valueChanged writes the fields back into it before switching to
     * another parameter.
     */
    private GuessParam currentFitParam;

    // panel classes
    private JPanel panelDialog = new JPanel(new BorderLayout());
    /**
     * This GridLayout is replaced by a GridBagLayout in jbInit before any child is added.
     */
    private JPanel southPanel = new JPanel(new GridLayout(1, 3));
    private JPanel centralPanel = new JPanel(new BorderLayout());

    // left panel
    private JPanel jPanelParameters = new JPanel();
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

    // left panel accessory panel
    private JPanel jPanelParameterSettings = new JPanel();
    private JLabel jLabelParameterGuess1 = new JLabel();
    private JTextField jTextFieldParameterMinimum = new JTextField();
    private JTextField jTextFieldParameterGuess1 = new JTextField();
    private JLabel jLabelParameterGuess2 = new JLabel();
    private JTextField jTextFieldParameterGuess2 = new JTextField();
    private JLabel jLabelParameterMaximum = new JLabel();
    private JTextField jTextFieldParameterMaximum = new JTextField();
    private JLabel jLabelParameterMinimum = new JLabel();

    // south panels
    // ok & cancel button in buttonDialog
    private JLabel jLabelTolerance = new JLabel();
    private JTextField jTextFieldTolerance = new JTextField();
    private JButton jButtonCancel = new JButton(cn.cancelStr);
    private JButton jButtonOK = new JButton(cn.okStr);
    private JLabel jLabelSizerSouth = new JLabel();

    private Document doc;
    /**
     * Name of the extra equation appended to the document equations in the OK handler, so the
     * expression can be compiled as an ordinary assignment. Its 20 characters count toward the
     * offset correction for compiler errors.
     */
    private static final String INNER_NAME = "__minimized__value__";

    /**
     * One adapter instance is shared by both lists and tells them apart by event source.
     */
    private MyMouseAdapter mouseAdapter = new MyMouseAdapter();
    private JPanel jPanelExpression = new JPanel(new BorderLayout());
    private JLabel jLabelMinimizeExpression = new JLabel(cn.minimizeStr + " " + cn.expresionStr + ":");
    private JTextField jTextFieldMinimizeExpression = new JTextField();
    /**
     * Taken from the static ElviMex.app when the dialog is constructed.
     */
    private ElviMex app = ElviMex.app;

    public OptimizeDialog(Frame parent) {
        super(parent, cn.optimizeStr);
        // Without these masks processWindowEvent and processComponentEvent would not receive
        // window closing and resize events.
        enableEvents(AWTEvent.COMPONENT_EVENT_MASK);
        enableEvents(AWTEvent.WINDOW_EVENT_MASK);
        try {
            jbInit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds and wires the controls, lays them out, and then fills them from the selected document
     * through initControls; it runs once, from the constructor.
     */
    private void jbInit() throws Exception {
        setModal(true);
        jPanelParameters.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        jPanelParameters.setLayout(new GridBagLayout());
        jPanelParameterSettings.setLayout(new GridBagLayout());
        jPanelParameterSettings.setEnabled(false);
        jPanelParameterSettings.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEtchedBorder(Color.white, cn.borderShadowColor), BorderFactory.createEmptyBorder(2, 2, 2, 2)));
        jLabelAvailable.setText(cn.availableStr + ":");
        jButtonRemoveParameter.setText(cn.removeArrowStr);
        jButtonRemoveParameter.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                removeParameter();
            }
        });
        jButtonRemoveParameter.setMnemonic(cn.removeArrowMnemonic);
        jButtonAddParameter.setText(cn.addArrowStr);
        jButtonAddParameter.setMnemonic(cn.addArrowMnemonic);
        jButtonAddParameter.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                addParameter();
            }
        });
        setMinButtonSizes(jButtonAddParameter, jButtonRemoveParameter);
        jLabelParameters.setText(cn.parametersStr + ":");
        jScrollPaneAvailable.setMinimumSize(new Dimension(100, 113));
        jScrollPaneAvailable.setPreferredSize(new Dimension(100, 113));

        jListAvailable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        jListAvailable.addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent e) {
                jListAvailable_valueChanged(e);
            }
        });
        jListAvailable.addMouseListener(mouseAdapter);
        // grey out parameters that are already chosen
        jListAvailable.setCellRenderer(new AvailableCellRenderer());

        jScrollPaneParameters.setMinimumSize(new Dimension(100, 113));
        jScrollPaneParameters.setPreferredSize(new Dimension(100, 113));
        jListParameters.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        jListParameters.addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent e) {
                jListParameters_valueChanged(e);
            }
        });
        jListParameters.addMouseListener(mouseAdapter);
        jTextFieldParameterMaximum.setMinimumSize(new Dimension(60, 21));
        jTextFieldParameterMaximum.setPreferredSize(new Dimension(60, 21));
        jTextFieldParameterMaximum.setToolTipText(cn.maximumStr);
        jTextFieldParameterMaximum.setFocusAccelerator(cn.maximumMnemonic);
        jLabelParameterMaximum.setText(cn.maximumStr + ":");
        jLabelParameterMaximum.setAlignmentY((float) 0.0);
        jLabelParameterMaximum.setDisplayedMnemonic(cn.maximumMnemonic);
        jTextFieldParameterGuess2.setMinimumSize(new Dimension(60, 21));
        jTextFieldParameterGuess2.setPreferredSize(new Dimension(60, 21));
        jTextFieldParameterGuess2.setFocusAccelerator('2');
        jTextFieldParameterGuess2.setToolTipText(cn.guessStr + " #2");
        jLabelParameterGuess2.setAlignmentY((float) 0.0);
        jLabelParameterGuess2.setText(cn.guessStr + " #2:");
        jLabelParameterGuess2.setDisplayedMnemonic('2');
        jTextFieldParameterGuess1.setMinimumSize(new Dimension(60, 21));
        jTextFieldParameterGuess1.setPreferredSize(new Dimension(60, 21));
        // Guess #1 starts disabled here as well as in initControls; selecting a chosen parameter
        // enables it.
        jTextFieldParameterGuess1.setEnabled(false);
        jTextFieldParameterGuess1.setToolTipText(cn.guessStr + " #1");
        jTextFieldParameterGuess1.setFocusAccelerator('1');
        jLabelParameterGuess1.setAlignmentY((float) 0.0);
        jLabelParameterGuess1.setText(cn.guessStr + " #1:");
        jLabelParameterGuess1.setDisplayedMnemonic('1');
        jTextFieldParameterMinimum.setMinimumSize(new Dimension(60, 21));
        jTextFieldParameterMinimum.setPreferredSize(new Dimension(60, 21));
        jTextFieldParameterMinimum.setFocusAccelerator(cn.minimumMnemonic);
        jTextFieldParameterMinimum.setToolTipText(cn.minimumStr);
        jLabelParameterMinimum.setAlignmentY((float) 0.0);
        jLabelParameterMinimum.setText(cn.minimumStr + ":");
        jLabelParameterMinimum.setDisplayedMnemonic(cn.minimumMnemonic);
        southPanel.setLayout(new GridBagLayout());
        jLabelTolerance.setText(cn.toleranceStr + ":");
        jLabelTolerance.setDisplayedMnemonic(cn.toleranceMnemonic);
        jTextFieldTolerance.setPreferredSize(new Dimension(40, 21));
        jTextFieldTolerance.setFocusAccelerator(cn.toleranceMnemonic);
        // Every caret move re-runs the OK check, so typing a non-positive or unparseable tolerance
        // disables OK at once.
        jTextFieldTolerance.addCaretListener(new CaretListener() {
            public void caretUpdate(CaretEvent e) {
                jTextFieldTolerance_caretUpdate();
            }
        });
        jTextFieldTolerance.addFocusListener(new FocusListener() {
            public void focusGained(FocusEvent e) {
            }

            // Leaving the field with text that is not a positive number shows a message and puts
            // focus back in the field; the text is not changed.
            public void focusLost(FocusEvent e) {
                checkPositiveValue(jTextFieldTolerance, "Tolerance", 1e-3);
            }
        });
        jButtonCancel.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                jButtonCancel_actionPerformed(e);
            }
        });
        jButtonOK.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                JButtonOK_actionPerformed(e);
            }
        });
        setMinButtonSizes(jButtonOK, jButtonCancel);
        jLabelSizerSouth.setText(" ");

        // Caret moves in the expression field re-run the OK check, which requires a non-blank
        // expression.
        jTextFieldMinimizeExpression.addCaretListener(new CaretListener() {
            public void caretUpdate(CaretEvent e) {
                checkParametersOK();
            }
        });

        jPanelExpression.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

        southPanel.setAlignmentY((float) 0.5);
        jPanelExpression.add(jLabelMinimizeExpression, BorderLayout.WEST);
        jPanelExpression.add(jTextFieldMinimizeExpression, BorderLayout.CENTER);

        jPanelParameterSettings.add(jLabelParameterMinimum, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
                , GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2, 0, 2, 0), 0, 0));
        jPanelParameterSettings.add(jTextFieldParameterMinimum, new GridBagConstraints(1, 0, 1, 1, 1.0, 1.0
                , GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(2, 5, 2, 0), 0, 0));
        jPanelParameterSettings.add(jLabelParameterGuess1, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0
                , GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2, 0, 2, 0), 0, 0));
        jPanelParameterSettings.add(jTextFieldParameterGuess1, new GridBagConstraints(1, 1, 1, 1, 1.0, 1.0
                , GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(2, 5, 2, 0), 0, 0));
        jPanelParameterSettings.add(jLabelParameterGuess2, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0
                , GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2, 0, 2, 0), 0, 0));
        jPanelParameterSettings.add(jTextFieldParameterGuess2, new GridBagConstraints(1, 2, 1, 1, 1.0, 1.0
                , GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(2, 5, 2, 0), 0, 0));
        jPanelParameterSettings.add(jLabelParameterMaximum, new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0
                , GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2, 0, 0, 0), 0, 0));
        jPanelParameterSettings.add(jTextFieldParameterMaximum, new GridBagConstraints(1, 3, 1, 1, 1.0, 1.0
                , GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(2, 5, 2, 0), 0, 0));

        jPanelParameters.add(jLabelAvailable, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
                , GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 10, 0, 0), 0, 0));
        // Both lists span grid rows 1 and 2, so the add button (row 1) and the remove button (row
        // 2) sit between them, and the settings panel takes column 3.
        jPanelParameters.add(jScrollPaneAvailable, new GridBagConstraints(0, 1, 1, 2, 1.0, 1.0
                , GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
        jPanelParameters.add(jButtonAddParameter, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.2
                , GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(5, 5, 0, 5), 0, 0));
        jPanelParameters.add(jButtonRemoveParameter, new GridBagConstraints(1, 2, 1, 1, 0.0, 1.0
                , GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(0, 5, 0, 5), 0, 0));
        jPanelParameters.add(jLabelParameters, new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0
                , GridBagConstraints.SOUTHWEST, GridBagConstraints.NONE, new Insets(0, 11, 0, 0), 0, 0));
        jPanelParameters.add(jScrollPaneParameters, new GridBagConstraints(2, 1, 1, 2, 1.0, 1.0
                , GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
        jPanelParameters.add(jPanelParameterSettings, new GridBagConstraints(3, 1, 1, 2, 1.0, 1.0
                , GridBagConstraints.NORTH, GridBagConstraints.BOTH, new Insets(0, 5, 0, 0), 0, 0));
        jScrollPaneParameters.getViewport().add(jListParameters, null);
        jScrollPaneAvailable.getViewport().add(jListAvailable, null);

        southPanel.add(jLabelTolerance, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
                , GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(5, 5, 5, 0), 0, 0));
        southPanel.add(jTextFieldTolerance, new GridBagConstraints(1, 0, 1, 1, .3, 0.0
                , GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
        southPanel.add(jLabelSizerSouth, new GridBagConstraints(2, 0, 1, 1, 1.0, 0.0
                , GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));

        addButton(jButtonOK);
        addButton(jButtonCancel);
        centralPanel.add(jPanelParameters, BorderLayout.CENTER);
        centralPanel.add(jPanelExpression, BorderLayout.SOUTH);
        panelDialog.add(centralPanel, BorderLayout.CENTER);
        panelDialog.add(southPanel, BorderLayout.SOUTH);

        getContentPane().add(panelDialog, BorderLayout.CENTER);

        setResizable(true);

        // Starting size; a resize below the minimum size is pushed back in processComponentEvent.
        setSize(new Dimension(500, 300));
        // Runs after the layout, so restored settings go straight into the lists and fields
        // created above.
        initControls();

    }

    private void initControls() {
        // The dialog works on whichever document is selected when it is built. With none, both
        // lists stay empty and OK stays disabled.
        doc = app.getSelectedDoc();
        Model model = doc != null ? doc.getModel() : null;
        OptimizeInfo oi = null;

        // Default tolerance, replaced below when earlier settings exist.
        jTextFieldTolerance.setText("0.001");
        // All parameter controls start disabled; the selection handlers turn them on.
        jButtonOK.setEnabled(false);
        jButtonRemoveParameter.setEnabled(false);
        jButtonAddParameter.setEnabled(false);
        jLabelParameterGuess1.setEnabled(false);
        jLabelParameterGuess2.setEnabled(false);
        jLabelParameterMaximum.setEnabled(false);
        jLabelParameterMinimum.setEnabled(false);
        jTextFieldParameterGuess1.setEnabled(false);
        jTextFieldParameterGuess2.setEnabled(false);
        jTextFieldParameterMaximum.setEnabled(false);
        jTextFieldParameterMinimum.setEnabled(false);

        if (doc != null) {
            params = doc.getUserParams();
            if (params != null && !params.isEmpty()) {
                Iterator it = params.iterator();
                while (it.hasNext()) {
                    parm_info param = (parm_info) it.next();
                    // The available list holds names only, and addParameter maps a name back to
                    // its parm_info through the same model.getname lookup.
                    listModelAvailable.addElement(model.getname(param.symidx));
                }
            }
            oi = doc.getOptimizeInfo();
        }

        if (oi != null) { // restore last settings
            // Each stored GuessParam goes through the checking overload, so one whose name is no
            // longer among the document's parameters, or a repeated name, is dropped.
            Iterator it = oi.paramSelected.iterator();
            while (it.hasNext()) {
                addParameter((GuessParam) it.next());
            }
            jTextFieldMinimizeExpression.setText(oi.minimizeExpression);
            // The tolerance is shown as Java's double text; for example 1e-5 prints as 1.0E-5,
            // which parses back to the same value.
            jTextFieldTolerance.setText("" + oi.tolerance);
        }
        // Sets the OK state to match the restored values.
        checkParametersOK();
    }

    /**
     * OK is enabled only when at least one parameter is chosen, the trimmed expression is not
     * empty and the tolerance parses to a number above zero; a tolerance of 0 or abc disables it.
     * Once one check fails, the later ones are skipped.
     */
    private void checkParametersOK() {
        boolean filled = !paramSelected.isEmpty();
        String eq = jTextFieldMinimizeExpression.getText().trim();
        if (filled)
            filled = !eq.equals("");
        if (filled) {
            try {
                double d = Double.parseDouble(jTextFieldTolerance.getText());
                if (d <= 0.0)
                    filled = false;
            } catch (NumberFormatException ex) {
                filled = false;
            }
        }
        jButtonOK.setEnabled(filled);
    }

    /// add known parameter to the right pane
    private void addParameter() {
        // Works on the name selected in the available list. A name that is already chosen is
        // ignored; otherwise the first parm_info with that name becomes a new GuessParam, appended
        // to both paramSelected and the chosen list.
        Model model = doc.getModel();
        Object selected = jListAvailable.getSelectedValue();
        if (selected == null)
            return;
        boolean found = false;
        Iterator it = paramSelected.iterator();
        while (it.hasNext()) {
            if (((GuessParam) it.next()).getName().equals(selected)) {
                return;
            }
        }
        // A name with no matching parm_info adds nothing to either collection.
        it = params.iterator();
        while (it.hasNext()) {
            parm_info param = (parm_info) it.next();
            String name = model.getname(param.symidx);
            if (name.equals(selected)) {
                paramSelected.addElement(new GuessParam(model, param));
                found = true;
                break;
            }
        }
        if (!found)
            return;
        listModelParameters.addElement(selected);
        initParameter();
    }

    /// add known parameter to paramSelected vector an check for existence in
    /* doc params */
    private void addParameter(GuessParam gp) {
        // Used when restoring saved settings. Unlike the other overload, it keeps the given
        // GuessParam with its stored values instead of building a new one, but only if its name is
        // still among the document's parameters and not already chosen.
        if (gp == null)
            return;
        Model model = doc.getModel();
        String selected = gp.getName();
        boolean found = false;
        Iterator it = params.iterator();
        while (it.hasNext()) {
            parm_info param = (parm_info) it.next();
            String name = model.getname(param.symidx);
            if (name.equals(selected)) {
                found = true;
                break;
            }
        }
        if (!found)
            return;
        it = paramSelected.iterator();
        while (it.hasNext()) {
            if (((GuessParam) it.next()).getName().equals(selected)) {
                return;
            }
        }
        paramSelected.addElement(gp);
        listModelParameters.addElement(selected);
        initParameter();
    }

    /// remove the selected parameter from the right pane and the paramSelected vector
    private void removeParameter() {
        // The index and the name are read together: the GuessParam is found by name, then the list
        // entry is removed by index, which keeps both collections in the same order. With no
        // selection the name is null, nothing matches and the method returns.
        int selected = jListParameters.getSelectedIndex();
        String name = (String) jListParameters.getSelectedValue();
        boolean found = false;
        Iterator it = paramSelected.iterator();
        while (it.hasNext()) {
            GuessParam p = (GuessParam) it.next();
            if (p.getName().equals(name)) {
                // The loop breaks right after this removal, so the iterator is not advanced over
                // the changed Vector.
                paramSelected.removeElement(p);
                found = true;
                break;
            }
        }
        if (!found)
            return;
        listModelParameters.remove(selected);
        initParameter();
    }

    private void initParameter() {
        // Common refresh after the chosen list changes. Add is enabled only for a selected name
        // that is not yet chosen, the available list is repainted so AvailableCellRenderer greys
        // newly chosen names, and the OK state is rechecked.
        Object selected = jListAvailable.getSelectedValue();
        jButtonAddParameter.setEnabled(selected != null && !listModelParameters.contains(selected));
        jListAvailable.repaint();
        checkParametersOK();

    }

    protected void processWindowEvent(WindowEvent e) {
        // Closing through the window frame takes the same path as Cancel, so run_ModelOptimize is
        // not called.
        if (e.getID() == WindowEvent.WINDOW_CLOSING) {
            doCancel();
        }
        super.processWindowEvent(e);
    }

    protected void processComponentEvent(ComponentEvent e) {
        // Clamps each dimension separately to the minimum size; for example, with a minimum of
        // 300x200, a drag to 250x400 is set to 300x400.
        if (e.getID() == ComponentEvent.COMPONENT_RESIZED) {
            Dimension d = getSize();
            Dimension md = getMinimumSize();
            if (d.getHeight() < md.getHeight())
                d.setSize(d.getWidth(), md.getHeight());
            if (d.getWidth() < md.getWidth())
                d.setSize(md.getWidth(), d.getHeight());
            setSize(d);
        }
        super.processComponentEvent(e);

    }

    /**
     * Cancel only disposes the dialog; no OptimizeInfo is built and run_ModelOptimize is not
     * called.
     */
    void doCancel() {
        dispose();
    }

    /**
     * Validates the input, builds an OptimizeInfo and starts the run. Any exception along the way
     * is reported through app.debug and does not propagate to the event thread.
     */
    void JButtonOK_actionPerformed(ActionEvent e) {
        try {
            String minimizeExpression = jTextFieldMinimizeExpression.getText().trim();

            // check that the model and the expression compile
            Model m = new Model();
            // A fresh Model compiles the document equations alone first, so a failure there is
            // reported separately from errors in the expression.
            String origEquations = doc.getEquations();
            if (!m.compile(origEquations)) {
                JOptionPane.showMessageDialog(this, "Cloned model compilation failed.", cn.appNameStr, JOptionPane.ERROR_MESSAGE);
                return;
            }

            // The expression becomes the right side of a new last line, and newEquationsOffset is
            // where its first character lands. For example, equations of 40 characters give 40 + 1
            // newline + 20 name characters + 1 equals sign = 62.
            String newEquations = origEquations + '\n' + INNER_NAME + '=';
            int newEquationsOffset = newEquations.length();
            newEquations += minimizeExpression;

            if (!m.compile(newEquations)) {
                String error = m.error();
                boolean select = false;
                int offset = 0, length = 0;
                String displayError = error;
                // Only errors in this form carry a position; any other error is shown unchanged
                // and nothing is selected.
                if (error.startsWith("Token at offset")) {
                    // Splitting on spaces and colons, the fourth token is the absolute offset and
                    // the sixth is the length. Continuing the example, an absolute offset of 65
                    // becomes 65 - 62 = 3, so the selection starts at the fourth character of the
                    // expression field.
                    StringTokenizer st = new StringTokenizer(error, " :");
                    st.nextToken();
                    st.nextToken();
                    st.nextToken();
                    offset = Integer.parseInt(st.nextToken()) - newEquationsOffset;
                    st.nextToken();
                    length = Integer.parseInt(st.nextToken());
                    // Keeps the text from the first colon on, so the message reads Compile failed
                    // followed by a colon and the compiler's detail.
                    displayError = error.substring(error.indexOf(":"));
                    select = true;
                }
                JOptionPane.showMessageDialog(this, "Compile failed" + displayError, cn.appNameStr, JOptionPane.ERROR_MESSAGE);
                // Highlights the reported span inside the expression field so it can be corrected
                // in place.
                if (select) {
                    jTextFieldMinimizeExpression.requestFocus();
                    jTextFieldMinimizeExpression.select(offset, offset + length);
                }
                return;
            }

            // Clearing the selection stores the fields of the selected parameter. An invalid value
            // keeps it selected and shows a message.
            if (currentFitParam != null) {
                jListParameters.clearSelection();
                // A non-null selection after clearing means a settings field failed to parse and
                // the handler reselected its parameter, so OK stops here and the dialog stays
                // open.
                if (jListParameters.getSelectedValue() != null)
                    return;
            }

            OptimizeInfo oi = new OptimizeInfo();
            // This assigns the same Vector, not a copy. Later changes to paramSelected are seen
            // through oi.
            oi.paramSelected = paramSelected;
            try {
                // Falls back to 1e-3 if the tolerance text does not parse.
                oi.tolerance = Double.parseDouble(jTextFieldTolerance.getText());
            } catch (NumberFormatException ex) {
                oi.tolerance = 1e-3;
            }
            oi.minimizeExpression = minimizeExpression;

            // The dialog is closed before the optimisation run starts.
            dispose();

            doc.run_ModelOptimize(oi);

        } catch (Exception ex) {
            app.debug.report(ex);
        }
    }

    /**
     * A double click in the available list adds the name that the first click selected, and a
     * double click in the chosen list removes the selected name. Single clicks only change the
     * selection.
     */
    private class MyMouseAdapter extends MouseAdapter {
        public void mouseClicked(MouseEvent e) {
            if (e.getClickCount() == 2) {
                if (e.getSource() == jListAvailable)
                    addParameter();
                else if (e.getSource() == jListParameters)
                    removeParameter();
            }
        }
    }

    void jButtonCancel_actionPerformed(ActionEvent e) {
        doCancel();
    }

    /**
     * Draws chosen names disabled and never highlighted, so they look unavailable even when
     * selected; other names use the list's normal and selection colours. Membership is tested by
     * name in listModelParameters.
     */
    private class AvailableCellRenderer extends JLabel implements ListCellRenderer {
        public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
            String s = value.toString();
            setText(s);
            setEnabled(list.isEnabled());
            if (listModelParameters.contains(s)) {
                setEnabled(false);
                setBackground(list.getBackground());
                setForeground(list.getForeground());
            } else if (isSelected) {
                setBackground(list.getSelectionBackground());
                setForeground(list.getSelectionForeground());
            } else {
                setBackground(list.getBackground());
                setForeground(list.getForeground());
            }
            setFont(list.getFont());
            // Opaque so that the background colour set above is actually painted.
            setOpaque(true);
            return this;
        }
    }

    /**
     * Keeps the add button in step with the available list's selection, so a name that is already
     * chosen cannot be added again.
     */
    void jListAvailable_valueChanged(ListSelectionEvent e) {
        Object selected = jListAvailable.getSelectedValue();
        jButtonAddParameter.setEnabled(selected != null && !listModelParameters.contains(selected));
    }

    void jListParameters_valueChanged(ListSelectionEvent e) {
        JTextField jtf = null;
        Object selected = jListParameters.getSelectedValue();

        // save values
        if (currentFitParam != null) { // current fit param
            // Selecting the same parameter again, including the reselect done in the catch below,
            // returns here, so its fields are neither parsed twice nor cleared.
            if (currentFitParam.getName().equals(selected))
                return;
            // jtf tracks the field being parsed so the catch can highlight it. Fields before the
            // failing one are already stored: a valid minimum and a bad guess #1 leave the new
            // minimum saved and guess #1, guess #2 and the maximum unchanged.
            try {
                jtf = jTextFieldParameterMinimum;
                currentFitParam.setMin(Double.parseDouble(jTextFieldParameterMinimum.getText()));
                jtf = jTextFieldParameterGuess1;
                currentFitParam.setGuess1(Double.parseDouble(jTextFieldParameterGuess1.getText()));
                jtf = jTextFieldParameterGuess2;
                currentFitParam.setGuess2(Double.parseDouble(jTextFieldParameterGuess2.getText()));
                jtf = jTextFieldParameterMaximum;
                currentFitParam.setMax(Double.parseDouble(jTextFieldParameterMaximum.getText()));
            } catch (NumberFormatException ex) {
                // reselect the parameter with the invalid value
                jListParameters.setSelectedValue(currentFitParam.getName(), true);
                // Confirms that the reselect took effect. If the name can no longer be selected,
                // the handler goes on to show the new selection instead.
                if (currentFitParam.getName().equals(jListParameters.getSelectedValue())) {
                    // replay invalid number
                    jtf.select(0, jtf.getText().length());
                    jtf.requestFocus();
                    JOptionPane.showMessageDialog(this, jtf.getText() + ": Symbol can not be used in this context", cn.appNameStr, JOptionPane.INFORMATION_MESSAGE);
                    return;
                }
            }
        }

        // change ui
        jButtonRemoveParameter.setEnabled(selected != null);
        jLabelParameterGuess1.setEnabled(selected != null);
        jLabelParameterGuess2.setEnabled(selected != null);
        jLabelParameterMaximum.setEnabled(selected != null);
        jLabelParameterMinimum.setEnabled(selected != null);
        jTextFieldParameterGuess1.setEnabled(selected != null);
        jTextFieldParameterGuess2.setEnabled(selected != null);
        jTextFieldParameterMaximum.setEnabled(selected != null);
        jTextFieldParameterMinimum.setEnabled(selected != null);

        // replay values
        if (selected != null) {
            // currentFitParam becomes the GuessParam with the selected name, or stays null if no
            // GuessParam matches.
            currentFitParam = null;
            for (Iterator it = paramSelected.iterator(); it.hasNext(); ) {
                GuessParam p = (GuessParam) it.next();
                if (p.getName().equals(selected)) {
                    currentFitParam = p;
                    break;
                }
            }
        } else
            currentFitParam = null;

        if (currentFitParam != null) {
            // Values are shown as Java's double text, for example 0.5 as 0.5, so they parse back
            // to the same value on the next save.
            jTextFieldParameterMinimum.setText(currentFitParam.getMin() + "");
            jTextFieldParameterMaximum.setText(currentFitParam.getMax() + "");
            jTextFieldParameterGuess1.setText(currentFitParam.getGuess1() + "");
            jTextFieldParameterGuess2.setText(currentFitParam.getGuess2() + "");
        } else {
            // With no selection the fields are emptied; currentFitParam is null, so no save from
            // these empty fields is attempted on the next selection change.
            jTextFieldParameterMinimum.setText("");
            jTextFieldParameterMaximum.setText("");
            jTextFieldParameterGuess1.setText("");
            jTextFieldParameterGuess2.setText("");
        }
    }

    void jTextFieldTolerance_caretUpdate() {
        checkParametersOK();
    }

    /**
     * Reports text that is non-positive or does not parse, naming the field in the message, then
     * selects the whole text and returns focus to it; the typed text is left as it is.
     */
    void checkPositiveValue(JTextField jtf, String name, double def) {
        boolean isOk = false;
        try {
            double d = Double.parseDouble(jtf.getText());
            isOk = d > 0.0;
        } catch (NumberFormatException ex) {
            ;
        }
        if (!isOk) {
            JOptionPane.showMessageDialog(this, "Positive values should be used for " + name + " field.", cn.appNameStr, JOptionPane.INFORMATION_MESSAGE);
            jtf.select(0, jtf.getText().length());
            jtf.requestFocus();
        }
    }
}
