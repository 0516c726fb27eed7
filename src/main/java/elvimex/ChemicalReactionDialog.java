/*
 * Builds a non-modal Swing dialog for editing chemical reactions, their rate constants and the
 * initial concentrations held by a ChemicalReactionsFactoryProxy, and mirrors those reactions as
 * embedded ChemicalReactionPanel components in an editor pane of the owning Document. The Add,
 * Modify and Remove handlers change the proxy, then refill the reactions list and the
 * initial-concentrations list from it, so list indexes line up with the proxy's name array.
 * synchronizeChemicalReactions links the proxy to the editor: it finds the embedded panels by
 * walking the text element tree, deletes them, and inserts one fresh panel per proxy reaction.
 * loadMe and saveMe read and write a tagged line format enclosed in ChemicalReactionDialog tags,
 * and the four show flags are shared between that format and the four checkboxes.
 */
package elvimex;

import WellaVan.ChemicalReactionsFactoryProxy;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.LineNumberReader;
import java.util.ListIterator;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.WindowConstants;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Element;
import javax.swing.text.StyleConstants;

import utils.PrintableEditorPane;

import ixvaNor.GlobalsPanel;

/**
 * Acts as its own ActionListener and ItemListener, but both of those callbacks are empty; the work
 * is done by anonymous listeners wired up in jbInit and by the two inner selection listeners.
 */
public class ChemicalReactionDialog extends ButtonDialog
    implements ActionListener, ItemListener  {
    
    /**
     * The owning document; the constructor reads its flowchart and panels to choose editorPane,
     * and the OK handler asks it for the globals panel.
     */
    public Document doc = null;
    
    /**
     * Editor whose text receives the reaction panels; set by the constructor or setEditorPane and
     * read by init, saveMe, loadMe and synchronizeChemicalReactions, so it must be non-null before
     * any of them runs.
     */
    public PrintableEditorPane editorPane = null;
    /**
     * Display flags written by saveMe, read back by loadMe, pushed into the checkboxes by
     * setupControlsAndLists and updated by the checkbox handlers.
     */
    public boolean showRates = true;
    public boolean showConsts = true;
    public boolean showInits = true;
    public boolean showDiffs = true;
    
    /**
     * Holds the reactions, rate constants and initial concentrations this dialog edits; both lists
     * and the editor panels are rebuilt from it, so it is the master copy.
     */
    public ChemicalReactionsFactoryProxy crfProxy = new ChemicalReactionsFactoryProxy();
    
    /**
     * Shared minimum and preferred size for the four single-line input fields.
     */
    private Dimension editBoxDimension = new Dimension(100,21);
    private Dimension listDimension = new Dimension(100, 100);
    
    private JLabel productsLabel = new JLabel( cn.productsStr + ":" );
    private JLabel reactantLabel = new JLabel( cn.reactantstStr + ":");
    /**
     * Reactant and product text; both must be non-empty for Add to be enabled.
     */
    private MyFocusTextField reactantEd = new MyFocusTextField();
    private MyFocusTextField productEd = new MyFocusTextField();
    
    private JButton newBtn = new JButton( cn.newStr );
    private JButton modifyBtn = new JButton( cn.modifyStr );
    private JButton removeBtn = new JButton( cn.removeStr );
    private JButton addBtn = new JButton( cn.addStr );
    /**
     * Forward and reverse rate constants, parsed with Double.valueOf only when Add or Modify is
     * pressed.
     */
    private MyFocusTextField kfEd = new MyFocusTextField();
    private MyFocusTextField krEd = new MyFocusTextField();
    private JLabel krLabel = new JLabel( cn.krStr );
    private JPanel kfAndKrPanel = new JPanel();
    private JLabel kfLabel = new JLabel( cn.kfStr );
    private JPanel reactantsAndProductsPanel = new JPanel();
    /**
     * Loaded in jbInit; if loading throws, the arrow label falls back to text.
     */
    ImageIcon equilibriumImageIcon = null;
    private JLabel moveArrowsLabel = null;
    
    /**
     * Entries come from crfProxy.get_ReactionNames in array order, so a selected index here also
     * indexes that array.
     */
    private DefaultListModel reactionsListModel = new DefaultListModel();
    private JList reactionsList = new JList(reactionsListModel);
    private ListSelectionModel reactionsLSM = reactionsList.getSelectionModel();
    /**
     * Entries are the proxy's initial-concentration strings, which IConcsListSelectionListener
     * splits into a name part and a value joined by " = ".
     */
    private DefaultListModel iConcsListModel = new DefaultListModel();
    private JList iConcsList = new JList(iConcsListModel);
    private ListSelectionModel iConcsLSM = iConcsList.getSelectionModel();
    /**
     * Enabled only while an initial concentration is selected; each key release writes its text
     * back to the selected entry and to the proxy.
     */
    private JTextField iConcEd = new JTextField();
    private JPanel mainDialogPanel = new JPanel();
    private FlowLayout okCancelLayout = new FlowLayout();
    
    private TitledBorder reactionSetupBorder;
    private JPanel reactionsPanel = new JPanel();
    private TitledBorder iConcsBorder;
    private JPanel mainPanel = new JPanel();
    private GridLayout gridLayout4 = new GridLayout();
    private BorderLayout mainBorderLayout = new BorderLayout();
    private GridBagLayout reactionSetupPanelGridBagLayout = new GridBagLayout();
    private FlowLayout removeModifyAddButtonsPanelLayout = new FlowLayout();
    private FlowLayout kfAndKrPanelLayout = new FlowLayout();
    private JPanel showCheckmarksPanel = new JPanel();
    private JPanel iConcsPanel = new JPanel();
    private JPanel reactionSetupPanel = new JPanel();
    private JPanel removeModifyAddButtonsPanel = new JPanel();
    private TitledBorder showBorder;
    private JCheckBox diffEqCheckBox = new JCheckBox( cn.differentialeqnsStr, true );
    private JCheckBox rateEquationsCheckBox = new JCheckBox(
        cn.rateequationsStr, true );
    private JCheckBox rateConstantsCheckBox = new JCheckBox(
        cn.rateconstantsStr, true );
    private JCheckBox initializersCheckBox = new JCheckBox(
        cn.initializersStr, true );
    private JPanel okCancelPanel = new JPanel();
    private JButton okBtn = new JButton( cn.okStr );
    private JButton cancelBtn = new JButton( cn.cancelStr );
    private BorderLayout reactionsLayout = new BorderLayout();
    private BorderLayout borderLayout3 = new BorderLayout();
    private JScrollPane iConcsScrollPane = new JScrollPane();
    private JPanel iConcsAndShowCheckboxesPanel = new JPanel();
    private JScrollPane reactionsListScrollPane = new JScrollPane();
    private GridLayout iConcsAndShowCheckboxesLayout = new GridLayout();
    private GridLayout showLayout = new GridLayout();
    private GridLayout reactionSetupPanelLayout = new GridLayout();
    
    private TitledBorder reactionsBorder;
    
    /**
     * Caret position of the editor when init last ran; synchronizeChemicalReactions inserts
     * reactions that have no panel in the editor yet at this offset.
     */
    private int initialCaretPosition;
    
    private ElviMex app = ElviMex.app;
    
    /**
     * Creates the dialog and picks the editor pane into which the reactions
     * are written.
     *
     * @param frame the owner frame
     * @param inDoc The Chemical Reaction panel could be running with both a
     * Flowchart and Equation Editor panel so we need to know which one
     * to write the equations to.
     */
    public ChemicalReactionDialog( Frame frame,  Document inDoc)
            throws Exception {
        super( frame, cn.chemicalreactionsStr);
        // Non-modal, so the editor behind the dialog stays usable while reactions are edited.
        this.setModal( false);
        
        doc = inDoc;
        
        // Without a flowchart the equation panel's editor is used; with one, the globals panel is
        // shown and its editor used. init below reads the caret of editorPane, so one of these
        // branches has to supply a pane.
        if(doc.getFlowchart() == null)
        {
            EquationPanel eqp = doc.getEquationPanel();
            if(eqp != null)   
            {
                editorPane = eqp.editorPane;
            }
        }
        else
        {
            GlobalsPanel gp = (GlobalsPanel)doc.showDocPanel(GlobalsPanel.id);
            if(gp != null)
            {
                editorPane = gp.editorPane;
            }
        }
        
        // jbInit builds the controls and fills the lists once; pack followed by setSize fixes the
        // final size at 540 by 500 whatever the packed size was.
        jbInit();
        pack();
        this.setSize( 540, 500);
        
        this.enableEvents( AWTEvent.COMPONENT_EVENT_MASK);
        // init records the caret position used for later new reactions and refills the lists a
        // second time.
        this.init( null);
    }
    
    
    
    /*
     * Remembers the current caret position of the editor pane, reloads the
     * lists and selects the given reaction, if any.
     */
    public void init( ChemicalReactionPanel crxpi) throws Exception {
        // Recorded first so that reactions added while the dialog is open are placed where the
        // caret was when it was (re)initialised.
        initialCaretPosition = editorPane.getCaretPosition();
        
        setupControlsAndLists();
        // Selecting the panel's reaction makes the selection handler fill the reactant, product
        // and rate fields.
        if( crxpi != null) {
            setSelectedReaction( crxpi);
        }
        
    }
    
    
    public void setEditorPane( PrintableEditorPane ep) {
        editorPane = ep;
        // Resynchronizing at once moves every proxy reaction into the new pane, at the offset of a
        // matching panel already in it, otherwise at initialCaretPosition.
        synchronizeChemicalReactions();
    }
    
    /**
     * Reads lines until one starts with the closing ChemicalReactionDialog tag; running out of
     * input first throws ParseException carrying the reader's line number. Each non-blank line is
     * dispatched on its first token, and lines with no known tag are skipped.
     */
    public void loadMe( LineNumberReader br) throws IOException, ParseException, Exception {
        boolean done = false;
        java.util.Vector<ChemicalReactionPanel> loadedChemicalReactions
            = new java.util.Vector<ChemicalReactionPanel>();
        
        while( !done) {
            String line = br.readLine();
            if( line == null)
                throw new ParseException("" + br.getLineNumber());
            // A blank line yields no tokens and is skipped.
            StringTokenizer st = new StringTokenizer( line);
            if( !st.hasMoreTokens())
                continue;
            String tok = st.nextToken();
            if( tok.equals( "<ShowRates>")) {
                // Boolean.valueOf gives true only for "true", ignoring case, so any other word
                // sets the flag false; a tag with no value token throws NoSuchElementException.
                showRates = Boolean.valueOf( st.nextToken()).booleanValue();
                continue;
            }
            if( tok.equals( "<ShowConsts>")) {
                showConsts = Boolean.valueOf( st.nextToken()).booleanValue();
                continue;
            }
            if( tok.equals( "<ShowInits>")) {
                showInits = Boolean.valueOf( st.nextToken()).booleanValue();
                continue;
            }
            if( tok.equals( "<ShowDiffs>")) {
                showDiffs = Boolean.valueOf( st.nextToken()).booleanValue();
                continue;
            }
            if( tok.equals( "<ChemicalReactionPanel>")) {
                // The panel's own loadMe consumes the lines belonging to it from the same reader
                // before this loop continues.
                ChemicalReactionPanel crxp = ChemicalReactionPanel.loadMe( br);
                loadedChemicalReactions.addElement( crxp);
                continue;
            }
            // Expected layout is the tag, the word INIT, the name, a separator, the value, then
            // the closing tag, matching what saveMe writes around a proxy string; for "INIT A =
            // 0.25" the proxy gets A set to 0.25.
            if( tok.equals( "<InitConc>")) {
                st.nextToken(); //skip the word INIT
                String name = st.nextToken();
                st.nextToken(); // skip the separator
                String valueStr = st.nextToken();
                // A non-numeric value throws NumberFormatException out of loadMe.
                double value = Double.parseDouble( valueStr);
                crfProxy.set_InitConcentration( name, value);
                continue;
            }
            if( line.startsWith( "</ChemicalReactionDialog>"))
                done = true;
        }
        
        // Loaded panels are first placed at their saved offsets; the synchronize call at the end
        // then replaces them with fresh panels built from the proxy at those same positions.
        if( loadedChemicalReactions.size() > 0) {
            ListIterator it = loadedChemicalReactions.listIterator();
            while( it.hasNext()) {
                ChemicalReactionPanel crxp =
                    (ChemicalReactionPanel) it.next();
                if( crxp != null) {
                    int startOffset = crxp.startOffset;
                    // Saved offsets are clamped so that the caret, one past the offset, stays within
                    // the current text.
                    if( startOffset < 0 || startOffset >= editorPane.getText().length())
                        startOffset = editorPane.getText().length() - 1;
                    
                    // With 10 characters of text, a saved offset of 15 is clamped to 9, so the
                    // caret goes to 10, the end of the text.
                    editorPane.setCaretPosition( startOffset + 1);
                    editorPane.insertComponent( crxp);
                }
            }
        }
        // Rebuilds the editor panels from the proxy so the document shows exactly the proxy's
        // reactions.
        synchronizeChemicalReactions();
    }
    
    /**
     * Writes the tags loadMe reads, in this order: the four flags, one block per embedded panel in
     * document order, one InitConc line per substance, then the closing tag.
     */
    public void saveMe( BufferedWriter bw) throws IOException {
        bw.write( "<ChemicalReactionDialog>\n");
        bw.write( "<ShowRates> " + showRates + " </ShowRates>\n");
        bw.write( "<ShowConsts> " + showConsts + " </ShowConsts>\n");
        bw.write( "<ShowInits> " + showInits + " </ShowInits>\n");
        bw.write( "<ShowDiffs> " + showDiffs + " </ShowDiffs>\n");
        
        Vector<ChemicalReactionPanel> equationVec =
            new Vector<ChemicalReactionPanel>();
        javax.swing.text.Document doc = editorPane.getDocument();
        Element root = doc.getDefaultRootElement();
        // fillEquationVec also refreshes each panel's start and end offsets before that panel's
        // saveMe runs.
        fillEquationVec( root, equationVec, doc);
        java.util.ListIterator it = equationVec.listIterator();
        while( it.hasNext()) {
            ChemicalReactionPanel crxp = (ChemicalReactionPanel) it.next();
            crxp.saveMe( bw);
        }
        
        // One line per substance the proxy knows, written as the proxy formats it.
        String[] subNames = crfProxy.get_SubstanceNames();
        for(int i=0; i < subNames.length; i++)
        {
            String str = crfProxy.get_InitConcentration( subNames[i]);
            bw.write( "<InitConc> " + str + " </InitConc>\n");
        }
        
        bw.write( "</ChemicalReactionDialog>\n");
    }
    
    public void closeIt() {
        // Every later call that touches crfProxy then throws NullPointerException, so this is
        // meant as the last call on the dialog.
        crfProxy = null;
    }
    
    /**
     * Selects the given reaction in the reactions list.
     */
    public void setSelectedReaction( ChemicalReactionPanel crxp) {
        // Looks up the display name for the panel's reaction number and selects the equal list
        // entry, scrolling it into view.
        String rxnName = crfProxy.get_ReactionName(crxp.reactionNumber);
        reactionsList.setSelectedValue( rxnName, true);
        // Focusing the reactant field selects its whole text, so typing replaces the reactant.
        reactantEd.requestFocus();
    }
    
    /**
     * Nested class within the dialog class to implement custom focus-handling
     * capabilities for JTextField instances.
     *
     */
    public class MyFocusTextField extends JTextField implements FocusListener {
        
        
        /**
         * Listens to its own focus and keys, so every instance selects all on focus and refreshes
         * the dialog's buttons as the user types.
         */
        public MyFocusTextField()
        {
            super();
            
            this.addFocusListener(this);
            this.addKeyListener(new MyKeyAdapter());
        }
        
        public void focusGained( FocusEvent fe) {
            Object source = fe.getSource();
            if (source instanceof JTextField)
            {
                // select clamps the end to the text length, so this selects the whole text and the
                // next keystroke replaces it.
                select( 0, Integer.MAX_VALUE);
            }
        }
        
        public void focusLost( FocusEvent fe) {
        }
        
        
        class MyKeyAdapter extends KeyAdapter {
            public MyKeyAdapter() {
                super();
            }
            
            public void keyReleased( KeyEvent e) {
                // keyReleased runs after the key has changed the field, so updateButtons sees the
                // text including this keystroke. Enter leaves the buttons alone.
                if(e.getKeyCode() != KeyEvent.VK_ENTER)
                {
                    updateButtons();
                }
            }
        }
    }
    
    /**
     * The main panel is a three-row grid holding, top to bottom, the reaction setup area, the
     * reactions list, and a row with the concentrations list beside the Show checkboxes; OK and
     * Cancel sit along the bottom of the dialog.
     */
    private void jbInit() throws Exception {
        mainDialogPanel.setLayout( mainBorderLayout);
        reactionSetupBorder = new TitledBorder("");
        gridLayout4.setColumns( 1);
        gridLayout4.setRows( 3);
        mainPanel.setLayout( gridLayout4);
        reactionSetupPanelLayout.setRows( 3);
        kfAndKrPanelLayout.setVgap( 4);
        kfAndKrPanel.setLayout( kfAndKrPanelLayout);
        reactantsAndProductsPanel.setLayout( reactionSetupPanelGridBagLayout);
        reactionSetupPanel.setBorder( reactionSetupBorder);
        reactionSetupPanel.setLayout( reactionSetupPanelLayout);
        addBtn.addActionListener( new ActionListener() {
            public void actionPerformed( ActionEvent e) {
                addBtn_actionPerformed( e);
            }
        });
        krEd.setMinimumSize( editBoxDimension);
        krEd.setPreferredSize( editBoxDimension);
        krEd.setText( "");
        kfEd.setMinimumSize( editBoxDimension);
        kfEd.setPreferredSize( editBoxDimension);
        kfEd.setText( "");
        // Remove, New and Modify start disabled; updateButtons and the selection handler turn them
        // on.
        removeBtn.setEnabled( false);
        removeBtn.addActionListener( new ActionListener() {
            public void actionPerformed( ActionEvent e) {
                removeBtn_actionPerformed( e);
            }
        });
        newBtn.setEnabled( false);
        newBtn.addActionListener( new ActionListener() {
            public void actionPerformed( ActionEvent e) {
                newBtn_actionPerformed( e);
            }
        });
        modifyBtn.setEnabled( false);
        modifyBtn.addActionListener( new ActionListener() {
            public void actionPerformed( ActionEvent e) {
                modifyBtn_actionPerformed( e);
            }
        });
        reactantEd.setMinimumSize( editBoxDimension);
        reactantEd.setPreferredSize( editBoxDimension);
        productEd.setMinimumSize( editBoxDimension);
        productEd.setPreferredSize( editBoxDimension);
        
        // If the image resource cannot be loaded, the exception is printed and a text label takes
        // the arrow's place, so the layout goes on either way.
        try {
            equilibriumImageIcon =
                new ImageIcon( this.getClass().getResource(
                "resource/equilibrium.gif"));
            moveArrowsLabel = new JLabel( equilibriumImageIcon);
        } catch( Exception ex) {
            ex.printStackTrace();
            moveArrowsLabel = new JLabel( cn.moveArrowsStr);
        }
        // Grid bag placement: reactants in column 0, the arrow label in column 1 spanning three
        // rows, products in column 2; the labels sit at the top with the fields below them, and
        // the 23-pixel outer insets keep the fields off the panel edges.
        reactantsAndProductsPanel.add( reactantEd, new GridBagConstraints( 0,
            2, 1, 1, 1.0, 0.0 ,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
            new Insets( 0, 23, 5, 0), 0, 0));
        reactantsAndProductsPanel.add( moveArrowsLabel, new GridBagConstraints(
            1, 0, 1, 3, 1.0, 0.0 ,GridBagConstraints.CENTER,
            GridBagConstraints.NONE, new Insets( 5, 0, 5, 0), 0, 0));
        reactantsAndProductsPanel.add( productEd, new GridBagConstraints( 2, 1,
            1, 2, 1.0, 0.0 ,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
            new Insets( 0, 0, 5, 23), 0, 0));
        reactantsAndProductsPanel.add( reactantLabel, new GridBagConstraints( 0,
            0, 1, 2, 0.0, 0.0 ,GridBagConstraints.WEST, GridBagConstraints.NONE,
            new Insets( 0, 0, 0, 0), 0, 0));
        reactantsAndProductsPanel.add( productsLabel, new GridBagConstraints( 2,
            0, 1, 1, 0.0, 0.0 ,GridBagConstraints.WEST, GridBagConstraints.NONE,
            new Insets( 0, 0, 0, 0), 0, 0));
        
        kfAndKrPanel.add( kfLabel);
        kfAndKrPanel.add( kfEd);
        kfAndKrPanel.add( krLabel);
        kfAndKrPanel.add( krEd);
        removeModifyAddButtonsPanelLayout.setAlignment( FlowLayout.RIGHT);
        removeModifyAddButtonsPanelLayout.setVgap( 2);
        removeModifyAddButtonsPanel.setLayout( removeModifyAddButtonsPanelLayout);
        removeModifyAddButtonsPanel.add( newBtn);
        removeModifyAddButtonsPanel.add( removeBtn);
        removeModifyAddButtonsPanel.add( modifyBtn);
        removeModifyAddButtonsPanel.add( addBtn);
        
        reactionSetupPanel.add( reactantsAndProductsPanel);
        reactionSetupPanel.add( kfAndKrPanel);
        reactionSetupPanel.add( removeModifyAddButtonsPanel);
        mainPanel.add( reactionSetupPanel);
        
        reactionsBorder = new TitledBorder(
            BorderFactory.createEtchedBorder( Color.white,
            cn.borderShadowColor), cn.reactionsStr);
        reactionsPanel.setBorder( reactionsBorder);
        reactionsPanel.setLayout( reactionsLayout);
        reactionsListScrollPane.setMinimumSize( listDimension);
        reactionsListScrollPane.setPreferredSize( listDimension);
        reactionsListScrollPane.getViewport().add( reactionsList, null);
        reactionsPanel.add( reactionsListScrollPane, "Center");
        
        // Selecting a reaction loads it into the edit fields through
        // ReactionsListSelectionHandler.
        reactionsLSM.addListSelectionListener(
            new ReactionsListSelectionHandler());
        
        mainPanel.add( reactionsPanel, null);
        iConcsBorder = new TitledBorder(
            BorderFactory.createEtchedBorder( Color.white,
            cn.borderShadowColor), cn.initialconcentrationsStr);
        iConcsList.setMaximumSize( new Dimension( 32767, 32767));
        iConcsList.setMinimumSize( listDimension);
        iConcsList.setPreferredSize( listDimension);
        // The listener is given the list itself so it can read the list's model when a selection
        // arrives.
        iConcsLSM.addListSelectionListener(
            new IConcsListSelectionListener( iConcsList));
        iConcsScrollPane.setMinimumSize( listDimension);
        iConcEd.setEnabled( false);
        iConcsPanel.setBorder( iConcsBorder);
        iConcsPanel.setLayout( borderLayout3);
        iConcsPanel.add( iConcEd, "South");
        iConcsPanel.add( iConcsScrollPane, "Center");
        iConcsScrollPane.getViewport().add( iConcsList, null);
        iConcsAndShowCheckboxesLayout.setColumns( 2);
        // Zero rows lets GridLayout add as many rows as two columns need, here a single row.
        iConcsAndShowCheckboxesLayout.setRows( 0);
        iConcsAndShowCheckboxesPanel.setLayout(
            iConcsAndShowCheckboxesLayout);
        iConcsAndShowCheckboxesPanel.add( iConcsPanel, null);
        iConcsAndShowCheckboxesPanel.add( showCheckmarksPanel, null);
        mainPanel.add( iConcsAndShowCheckboxesPanel, null);
        mainDialogPanel.add( mainPanel, "Center");
        
        rateEquationsCheckBox.addActionListener( new ActionListener() {
            public void actionPerformed( ActionEvent e) {
                rateEquationsCheckBox_actionPerformed( e);
            }
        });
        rateConstantsCheckBox.addActionListener( new ActionListener() {
            public void actionPerformed( ActionEvent e) {
                rateConstantsCheckBox_actionPerformed( e);
            }
        });
        initializersCheckBox.addActionListener( new ActionListener() {
            public void actionPerformed( ActionEvent e) {
                initializersCheckBox_actionPerformed( e);
            }
        });
        diffEqCheckBox.addActionListener( new ActionListener() {
            public void actionPerformed( ActionEvent e) {
                diffEquationsCheckBox_actionPerformed( e);
            }
        });
        
        showBorder = new TitledBorder(
            BorderFactory.createEtchedBorder( Color.white,
            cn.borderShadowColor), cn.showStr);
        showLayout.setRows( 4);
        showCheckmarksPanel.setLayout( showLayout);
        showCheckmarksPanel.setBorder( showBorder);
        showCheckmarksPanel.add( rateEquationsCheckBox, null);
        showCheckmarksPanel.add( rateConstantsCheckBox, null);
        showCheckmarksPanel.add( initializersCheckBox, null);
        showCheckmarksPanel.add( diffEqCheckBox, null);
        
        okBtn.addActionListener( new ActionListener() {
            public void actionPerformed( ActionEvent e) {
                okBtn_actionPerformed( e);
            }
        });
        
        this.setEscapeButton( cancelBtn);
        cancelBtn.addActionListener( new ActionListener() {
            public void actionPerformed( ActionEvent e) {
                cancelBtn_actionPerformed( e);
            }
        });
        
        okCancelLayout.setAlignment( FlowLayout.RIGHT);
        okCancelPanel.setLayout( okCancelLayout);
        okCancelPanel.add( okBtn);
        okCancelPanel.add( cancelBtn);
        mainDialogPanel.add( okCancelPanel, "South");
        this.getContentPane().add( mainDialogPanel, "Center");
        
        // Closing through the window frame disposes the dialog, whereas OK and Cancel only hide
        // it.
        this.setDefaultCloseOperation(
            WindowConstants.DISPOSE_ON_CLOSE);
        
        setupControlsAndLists();
    }
    
    /**
     * Rebuilds both lists from the proxy and resets the buttons and checkboxes; called after
     * Modify and Remove and by init.
     */
    void setupControlsAndLists() throws Exception {
        // Clearing the selection first makes the selection handler run with index -1, so it loads
        // nothing while the model is emptied and refilled.
        reactionsList.setSelectedIndex( -1);
        reactionsListModel.removeAllElements();
        iConcsListModel.removeAllElements();
        fillReactionsList();
        fillInitialConcentrationsList();
        updateButtons();
        rateEquationsCheckBox.setSelected( showRates);
        rateConstantsCheckBox.setSelected( showConsts);
        initializersCheckBox.setSelected( showInits);
        diffEqCheckBox.setSelected( showDiffs);
    }
    
    /**
     * Derives the button states from the current selection and the two name fields.
     */
    private void updateButtons() {
        boolean reactionIsSelected = false;
        modifyBtn.setEnabled(false);
        // New is always enabled. Remove and Modify are enabled only with a selected entry; with
        // nothing selected Remove keeps its previous state, since only the selection handler turns
        // it off.
        newBtn.setEnabled(true);
        
        int idx = reactionsList.getSelectedIndex();
        if(idx >= 0) reactionIsSelected = true;
        
        if(reactionIsSelected)
        {
            removeBtn.setEnabled(reactionsListModel.size() > 0);
            modifyBtn.setEnabled(reactionsListModel.size() > 0);
            newBtn.setEnabled(true);
        }
        
        String reactants = reactantEd.getText();
        String products = productEd.getText();
        // Add needs text in both the reactant and the product field; the rate fields are checked
        // only when Add is pressed.
        addBtn.setEnabled(reactants.length() > 0 && products.length() > 0);
        
        // Modify takes priority over Add as the default button; if neither is enabled the previous
        // default is kept.
        if(modifyBtn.isEnabled())
            this.setDefaultButton(modifyBtn);
        else
            if(addBtn.isEnabled())
                this.setDefaultButton(addBtn);
    }
    
    void fillReactionsList() {
        reactionsListModel.removeAllElements();
        // Clears first so repeated calls never duplicate entries.
        String[] names = crfProxy.get_ReactionNames();
        for(int i=0; i< names.length; i++)
        {
            String s = names[i];
            reactionsListModel.addElement(s);
        }
    }
    
    void fillInitialConcentrationsList() {
        iConcsListModel.removeAllElements();
        String[] subNames = crfProxy.get_SubstanceNames();
        for(int i=0; i< subNames.length; i++)
        {
            // One entry per substance, in the proxy's order; the string is stored as given and
            // parsed later by splitting on " = ".
            String s = crfProxy.get_InitConcentration(subNames[i]);
            iConcsListModel.addElement(s);
        }
    }
    
    private void rateEquationsCheckBox_actionPerformed( ActionEvent e) {
        // These handlers only store the flag; saveMe writes it and setupControlsAndLists pushes it
        // back into the checkbox.
        showRates = rateEquationsCheckBox.isSelected();
    }
    
    private void rateConstantsCheckBox_actionPerformed( ActionEvent e) {
        showConsts = rateConstantsCheckBox.isSelected();
    }
    
    private void initializersCheckBox_actionPerformed( ActionEvent e) {
        showInits = initializersCheckBox.isSelected();
    }
    
    private void diffEquationsCheckBox_actionPerformed( ActionEvent e) {
        showDiffs = diffEqCheckBox.isSelected();
    }
    
    public void actionPerformed( ActionEvent e) {
    }
    
    private void resetFields()
    {
        // clearSelection fires the selection handler, which with no selection fills nothing and
        // turns Remove off; the four texts are then emptied.
        reactionsList.clearSelection();
        reactantEd.setText("");
        productEd.setText("");
        kfEd.setText("");
        krEd.setText("");
    }
    
    void addBtn_actionPerformed( ActionEvent e) {
        // tf and str track the field being parsed, so the NumberFormatException handler can focus
        // that field and quote its text.
        JTextField tf = null;
        String str = null;
        try
        {
            if(reactantEd.getText().length() == 0 ||
                    productEd.getText().length() == 0)
            {
                // Error 
                JOptionPane.showMessageDialog(null,
                    cn.expectconstantnameStr,
                    cn.errorStr,
                    JOptionPane.ERROR_MESSAGE);
            }
            else
            {
                String sReact = reactantEd.getText();
                String sProd = productEd.getText();
                tf = kfEd;
                str = tf.getText();
                // An empty or non-numeric rate throws here before the proxy is touched; with kf
                // "2.5" and kr empty, parsing stops at kr, krEd gets focus with its text selected,
                // and the message reads " is not a valid number.".
                double kf = Double.valueOf(str);
                tf = krEd;
                str = tf.getText();
                double kr = Double.valueOf(str);
                // -1 is passed as the reaction number, whereas Modify passes the existing number.
                crfProxy.create_Reaction(-1, sReact, sProd, kf, kr);
                // Both lists are refilled from the proxy so they show whatever the new reaction
                // changed there.
                fillReactionsList();
                fillInitialConcentrationsList();
                resetFields();
            }
        }
        catch(NumberFormatException nfe)
        {
            if(tf != null)
            {
                tf.requestFocus();
                tf.selectAll();
            }
            String msg = "" + str + " is not a valid number.";
            JOptionPane.showMessageDialog(this,msg);
        }
        catch(Exception ex)
        {
            // Any other failure is reported through the application's debug object and leaves the
            // fields as they were.
            app.debug.report(ex);
        }
    }
    
    void newBtn_actionPerformed( ActionEvent e) {
        // Clears the fields and the selection so the next Add starts from empty input.
        resetFields();
        reactantEd.requestFocus();
    }
    
    void modifyBtn_actionPerformed( ActionEvent e) {
        String str = null;
        JTextField tf = null;
        try
        {
            // The selected index matches the proxy's name array as long as the list was filled
            // from the current names.
            int i = reactionsList.getSelectedIndex();
            if(i > -1)
            {
                
                String strReactant = reactantEd.getText();
                String strProduct = productEd.getText();
                tf = kfEd;
                str = tf.getText();
                // Both rates are parsed before the old reaction is removed, so a bad number leaves
                // the proxy unchanged.
                double dKF = Double.valueOf(str);
                tf = krEd;
                str = tf.getText();
                double dKR = Double.valueOf(str);
                
                String[] names = crfProxy.get_ReactionNames();
                String s = names[i];
                // The reaction number is the text before the first colon of the name; a name
                // beginning "7:" gives 7.
                String[] p = s.split(":");
                int reactionNumber = Integer.valueOf(p[0]);
                // Replacing is done as remove then create under the same number, so the reaction
                // keeps its number and, on the next synchronize, the position of its existing
                // panel.
                crfProxy.remove_Reaction(reactionNumber);
                crfProxy.create_Reaction(reactionNumber, strReactant, strProduct, dKF, dKR);
                setupControlsAndLists();
                resetFields();
            }
        }
        catch(NumberFormatException nfe)
        {
            if(tf != null)
            {
                tf.requestFocus();
                tf.selectAll();
            }
            String msg = "" + str + " is not a valid number.";
            JOptionPane.showMessageDialog(this,msg);
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
    }
    
    void removeBtn_actionPerformed( ActionEvent e) {
        try
        {
            // Same index-to-name-to-number lookup as in Modify.
            int i = reactionsList.getSelectedIndex();
            if(i > -1)
            {
                String[] names = crfProxy.get_ReactionNames();
                String s = names[i];
                String[] p = s.split(":");
                int n = Integer.valueOf(p[0]);
                // The panel for the removed reaction leaves the editor only on the next
                // synchronize, when the proxy no longer lists it.
                crfProxy.remove_Reaction(n);
                setupControlsAndLists();
                resetFields();
            }
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
    }
    
    /**
     * Collects the chemical reaction panels embedded in the document,
     * recording their offsets.
     */
    private void fillEquationVec( Element el, Vector<ChemicalReactionPanel> vec,
            javax.swing.text.Document doc) {
        // Depth-first walk of the element tree, so panels are collected in document order. Only
        // leaves named "component" carry embedded components; each ChemicalReactionPanel found
        // gets its current start and end offsets written into it, which later steps use as
        // positions.
        if( el.isLeaf()) {
            int startOffset = el.getStartOffset();
            int endOffset = el.getEndOffset();
            AttributeSet as = el.getAttributes();
            if( el.getName().equals( "component")) {
                Component comp = StyleConstants.getComponent( as);
                if( comp instanceof ChemicalReactionPanel) {
                    ChemicalReactionPanel crxPanel = ( ChemicalReactionPanel) comp;
                    if( crxPanel != null) {
                        crxPanel.startOffset = startOffset;
                        crxPanel.endOffset = endOffset;
                        vec.add( crxPanel);
                    }
                }
            }
        } else
            //not a leaf so iterate thru the children
        {int count = el.getElementCount();
            for( int i = 0; i < count; i++) {
                Element child = el.getElement( i);
                fillEquationVec( child, vec, doc);
            }
        }
    }
    
    /**
     * Return the chemical reaction panel with this reaction number, or null.
     */
    private ChemicalReactionPanel findChemicalReactionPanel( Vector vec, int reactionNumber) {
        // Linear scan that returns the first panel with the given number.
        ChemicalReactionPanel crxp = null;
        java.util.ListIterator it1 = vec.listIterator();
        while( it1.hasNext()) {
            crxp = ( ChemicalReactionPanel) it1.next();
            if(crxp.reactionNumber == reactionNumber)
                return crxp;
        }
        return null;
    }
    
    /**
     * Return a synthesized vector of Chemical reaction panels as maintained
     * by the engine. THis is intended to be used when synchronizing the
     * the chemical reactions with the equation vector.
     */
    public Vector<ChemicalReactionPanel> getEngineChemRxPanelVector() {
        // Builds a new panel for each proxy reaction, in the proxy's order and tagged with its
        // number; none of these panels is yet in any document.
        Vector<ChemicalReactionPanel> vec = new Vector<ChemicalReactionPanel>();
        
        String[] names = crfProxy.get_ReactionNames();
        for(int i=0; i < names.length; i++)        
        {
            String s = names[i];
            String[] p = s.split(":");
            // Same colon-prefix parse as in Modify and Remove.
            int reactionNumber = Integer.valueOf(p[0]);
            ChemicalReactionPanel crxp = new ChemicalReactionPanel( this, reactionNumber);
            vec.add( crxp);
        }
        return vec;
    }
    
    /**
     * The engine's reactions are the master. All reaction panels are removed
     * from the editor document and the engine's reactions are inserted again,
     * each at the position of its former panel or, for new ones, at the
     * initial caret position.
     */
    public void synchronizeChemicalReactions() {
        
        Vector engineVec = this.getEngineChemRxPanelVector();
        
        Vector<ChemicalReactionPanel> equationVec =
            new Vector<ChemicalReactionPanel>();
        javax.swing.text.Document doc = editorPane.getDocument();
        Element root = doc.getDefaultRootElement();
        // Offsets recorded here describe the text before any removal.
        fillEquationVec( root, equationVec, doc);
        
        try {
            // Removal runs from the last panel backwards so that deleting one does not shift the
            // offsets of panels still to be removed.
            ListIterator it1 = equationVec.listIterator(equationVec.size());
            while(it1.hasPrevious())
            {
                ChemicalReactionPanel crxp = (ChemicalReactionPanel)it1.previous();
                // A component takes one character, so end minus start is 1 and this removes two
                // characters, or only the panel when it ends the document: the panel and the one
                // after it, which is the newline written after every panel further down.
                int len = Math.min(crxp.endOffset - crxp.startOffset + 1,
                    editorPane.getDocument().getLength() - crxp.startOffset);
                editorPane.getDocument().remove(crxp.startOffset, len);
            }
        }
        catch(BadLocationException ble){};
        
        ChemicalReactionPanel crxpEquation = null;
        ChemicalReactionPanel crxpEngine = null;
        ListIterator it = engineVec.listIterator();
        while( it.hasNext()) {
            
            int caretPos = editorPane.getCaretPosition();
            crxpEngine = (ChemicalReactionPanel) it.next();
            crxpEquation = this.findChemicalReactionPanel(equationVec, crxpEngine.reactionNumber);
            
            // Reset the startOffset and endOffset. Complication: The equation may not exist
            // no valid startOffset exists. Then, we should just default it to the end of
            // the file.
            int startOffset;
            // A proxy reaction that already had a panel goes back to that panel's recorded offset;
            // one without a panel goes to initialCaretPosition.
            if(crxpEquation != null)
            {
                startOffset = crxpEquation.startOffset;
            }
            else
            {
                startOffset = initialCaretPosition;
            }
            // Offsets beyond the current text, possible because they were recorded before the
            // removals, move to the end; an offset of 40 with 30 characters left inserts at 30.
            if(startOffset < 0 || startOffset > editorPane.getText().length())
            {
                startOffset = editorPane.getText().length();
            }
            editorPane.setCaretPosition( startOffset);
            // Each fresh panel is inserted at the chosen caret; the newline goes at the caret
            // position read afterwards.
            editorPane.insertComponent( crxpEngine);
            try
            {
                caretPos = editorPane.getCaretPosition();
                // This newline is the second character that the removal step deletes along with
                // each panel on the next synchronize.
                editorPane.getDocument().insertString( caretPos, "\n", null);
            }
            catch( BadLocationException ex) {
                app.debug.report( ex);
            }
        }
        // Relays out the dialog after the editor content changed.
        validate();
    }
    
    /**
     * Prints the engine's reactions, the reactions in the editor document
     * and the initial concentrations.
     */
    public void dumpChemicalReactions() {
        // Debug output to standard out; engine panels are new instances, while document panels get
        // their current offsets from fillEquationVec before being dumped.
        System.out.println("engineVec -------------");
        Vector<ChemicalReactionPanel> engineVec = this.getEngineChemRxPanelVector();
        for(int i=0; i < engineVec.size(); i++)
        {                
            ChemicalReactionPanel crp = engineVec.elementAt(i);
            crp.dump();
        }
        
        System.out.println("equationVec------------");
        Vector<ChemicalReactionPanel> equationVec =
            new Vector<ChemicalReactionPanel>();
        javax.swing.text.Document doc = editorPane.getDocument();
        Element root = doc.getDefaultRootElement();
        fillEquationVec( root, equationVec, doc);
        for(int k=0; k < equationVec.size(); k++)
        {                
            ChemicalReactionPanel crp = equationVec.elementAt(k);
            crp.dump();
        }
        
        System.out.println("init concs----------------");
        String[] subNames = crfProxy.get_SubstanceNames();
        for(int i=0; i < subNames.length; i++)
        {
            String s = crfProxy.get_InitConcentration(subNames[i]);
            System.out.println(s);
        }
        
    }
    
    void okBtn_actionPerformed( ActionEvent e) {
        try
        {
            // Writes the proxy's reactions into the editor before the dialog is hidden.
            synchronizeChemicalReactions();
            // keyPressed(null) is sent to the globals panel after the editor changes; any
            // exception, including one from a null panel, is printed and leaves the dialog visible
            // because setVisible is not reached.
            GlobalsPanel gp = (GlobalsPanel) doc.showDocPanel( GlobalsPanel.id);
            gp.keyPressed(null);
            this.setVisible( false);
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
    }
    
    void cancelBtn_actionPerformed( ActionEvent e) {
        // Hides without synchronizing; changes already sent to the proxy by Add, Modify or Remove
        // stay there and reach the editor at the next synchronize.
        this.setVisible( false);
    }
    
    public void itemStateChanged( ItemEvent ie) {
    }
    
    public void valueChanged( ListSelectionEvent e) {
        //Ignore extra messages    
        if( e.getValueIsAdjusting())
            return;
        else{}
    }
    
    class ReactionsListSelectionHandler implements ListSelectionListener {
        
        /**
         * updateButtons runs first and may enable Modify, which is switched off at once, so Modify
         * only comes on when a later keystroke in a MyFocusTextField calls updateButtons again.
         */
        public void valueChanged( ListSelectionEvent e) {
            updateButtons();
            modifyBtn.setEnabled(false);
            ListSelectionModel lsm = ( ListSelectionModel)e.getSource();
            if( reactionsListModel.getSize() > 0) {
                int i =
                    reactionsList.getSelectedIndex();
                if( i > -1) {
                    String[] names = crfProxy.get_ReactionNames();
                    String s = names[i];
                    String[] p = s.split(":");
                    // The number comes from the proxy's name array at the selected index, parsed
                    // from the text before the first colon.
                    int n = Integer.valueOf(p[0]);
                    
                    // The full name is split on single spaces; tokens 1 and 3 go to the reactant
                    // and product fields.
                    String rxnName = crfProxy.get_ReactionName(n);
                    p= rxnName.split(" ");
                    String reactant = p[1];
                    String product = p[3];
                    double dKF = crfProxy.get_Kf(n);
                    double dKR = crfProxy.get_Kr(n);

                    reactantEd.setText(reactant);
                    productEd.setText(product);
                    // Rates are shown with Double.toString, so a rate of 2 appears as "2.0".
                    kfEd.setText(Double.toString(dKF));
                    krEd.setText(Double.toString(dKR));
                }
            }
            // Remove follows the raw selection state, independently of updateButtons.
            removeBtn.setEnabled(!lsm.isSelectionEmpty());
        }
    }
    
    class IConcsListSelectionListener implements ListSelectionListener {
        /**
         * selected and listModel are set by valueChanged and used by setValue; keyAdapter
         * remembers the listener installed on iConcEd so it can be swapped out on the next
         * selection.
         */
        int selected;
        JList list;
        DefaultListModel listModel;
        KeyAdapter keyAdapter;
        
        IConcsListSelectionListener( JList list) {
            this.list = list;
        }
        
        /**
         * Writes an edited value into the selected entry and the proxy; anything that is not a
         * double is stored as 0. Typing "1e-3" stores 1, then 0 for "1e" and "1e-", and finally
         * 0.001, while the field keeps the typed text.
         */
        private void setValue( String value) {
            
            boolean validNumber = false; 
            try
            {
                Double.parseDouble(value);
                validNumber = true;
            }
            catch(NumberFormatException nfe)
            {
            }
            
            if(!validNumber) value = "0";
                
            String s = (String)listModel.getElementAt( selected);
            // The entry keeps its name part, the text before " = ", and gets the new value; "INIT
            // A = 0.5" with input "2" becomes "INIT A = 2".
            String[] p = s.split(" = "); 

            String newElement = p[0] + " = " + value;
            listModel.setElementAt( newElement, selected);
            try
            {
                double d = Double.parseDouble(value);
                // The substance name is what follows "INIT " in the name part, here "A", and the
                // proxy gets 2.0 for it; the value was validated above, so this parse succeeds.
                p = p[0].split("INIT ");  
                crfProxy.set_InitConcentration( p[1], d);
            }
            catch(NumberFormatException ex)
            {
                ex.printStackTrace();
            }
            // Focus returns to the value field so typing can continue after the list update.
            iConcEd.requestFocus();
        }
        
        public void valueChanged( ListSelectionEvent e) {
            // Ignores intermediate events while the selection is still changing.
            if( e.getValueIsAdjusting()) {
                return;
            } else {
                ListSelectionModel lsm = ( ListSelectionModel) e.getSource();
                if( lsm.isSelectionEmpty()) {
                    iConcEd.setEnabled( false);
                } else {
                    // With a multiple selection only the lowest selected index is edited.
                    selected = lsm.getMinSelectionIndex();
                    String s = cn.emptyStr;
                    listModel = (DefaultListModel)list.getModel();
                    Object value = listModel.getElementAt( selected);
                    if(value instanceof Double)
                    {          
                        s = value.toString();
                    }
                    else if(value instanceof String)     
                    {
                        s = (String)value;
                    }
                    String[] p = s.split(" = "); 
                    
                    iConcEd.setEnabled( true);
                    iConcEd.requestFocus();
                    // The value shown for editing is the text after " = ".
                    iConcEd.setText( p[1]);
                    // Removing the previous adapter keeps a single listener on the field, so each
                    // keystroke updates only the newly selected entry; on the first selection
                    // keyAdapter is null and the removal does nothing.
                    iConcEd.removeKeyListener( keyAdapter);
                    keyAdapter = new KeyAdapter() {
                        public void keyReleased( KeyEvent event) {
                            // keyReleased runs after the key has changed the field, so the
                            // field's text is used as it stands.
                            String tempStr = iConcEd.getText();
                            
                            setValue( tempStr);
                        }
                    };
                    iConcEd.addKeyListener( keyAdapter);
                }
            }
        }
    }
}
