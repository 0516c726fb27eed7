/*
 * Lets the user choose which visible model parameters get sliders and set each slider's limits,
 * step and linear or logarithmic scale. OnInitDialog fills the left list from the document's
 * visible parameters and the right list from its stored sliders, turning stored log limits back
 * into plain values. It also disables every parameter that already has a slider. The shared index
 * citem names the slider the editor panel shows, and selecting or adding a slider first runs
 * doValidate, which commits the three text fields into that slider. setfields then loads the new
 * current slider. On OK, every slider is converted back (log limits through Math.log) and replaces
 * the document's sliders.
 */
package graph;

import WellaVan.Model;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.HeadlessException;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.ButtonGroup;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.SpringLayout;
import javax.swing.SwingConstants;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import elvimex.ButtonDialog;
import elvimex.Document;
import elvimex.ElviMex;
import elvimex.ModelUtils;
import elvimex.PItem;
import elvimex.SpringUtilities;
import elvimex.cn;
import elvimex.parm_info;

import lantenor.ODItem;
import lantenor.SliderInfo;
import lantenor.WindowUtils;

import utils.EnDisCellRenderer;
import utils.EnDisListModel;

/**
 * Slider definition dialog.
 */

public class SliderDialog extends ButtonDialog implements ActionListener {
  
  private BorderLayout borderLayout1 = new BorderLayout();
  private JButton addBtn = new JButton( cn.addArrowStr);
  private JButton removeBtn = new JButton( cn.removeArrowStr);
  private JScrollPane jScrollPane1 = new JScrollPane();
  /**
   * Parameters on the left; an item is disabled while it has a slider, which drives both its
   * rendering and whether Add is allowed.
   */
  private EnDisListModel params = new EnDisListModel();
  private JList paramList = new JList( params );
  private JScrollPane jScrollPane2 = new JScrollPane();
  /**
   * Holds SItem objects in display order; citem indexes into this model, and OnOK writes the
   * sliders to the document in this order.
   */
  private DefaultListModel sliders = new DefaultListModel();
  private JList sliderList = new JList( sliders );
  private JPanel listPanel = new JPanel();
  private JLabel disabledSlidersLabel = new JLabel();
  private JLabel enabledSlidersLabel = new JLabel();
  private JPanel paramPanel = new JPanel();
  private JPanel paramGroupPanel = new JPanel();
  private JLabel min_label;
  private JTextField min_field = new JTextField();
  private JLabel max_label;
  private JTextField max_field = new JTextField();
  private JLabel inc_label;
  private JTextField inc_field = new JTextField();
  private JPanel btnPanel = new JPanel();
  private JRadioButton linear = new JRadioButton("Linear");
  private JRadioButton logarithmic = new JRadioButton("Logarithmic");
  private ButtonGroup seriesTypeGroup = new ButtonGroup();

  private JButton okButton = new JButton( cn.okStr);
  private JButton cancelButton = new JButton(cn.cancelStr);

  private Document doc;
  private Model model;

  /**
   * A double click on the parameter list acts like Add and on the slider list like Remove; each
   * handler checks its own preconditions, so a double click on a disabled parameter does nothing.
   */
  class MyMouseAdapter extends MouseAdapter {
      public void mouseClicked(MouseEvent e) {
	  if (e.getClickCount() == 2) {
	      if (e.getSource() == paramList) OnAdd();
	      else if (e.getSource() == sliderList) OnRemove();
	  }
      }
  };

  private MyMouseAdapter mouseAdapter = new MyMouseAdapter();

  /**
   * Must run before OnInitDialog, which fills these lists and calls setfields on these components;
   * the text fields and scale buttons start disabled until a slider is current.
   */
  private void jbInit() throws Exception {
    this.dirty = false;
    this.setSize(600, 300);
    this.setModal(true);
    getContentPane().setLayout( borderLayout1 );
    okButton.addActionListener(this);
    cancelButton.addActionListener(this);
    listPanel.setLayout( new GridBagLayout() );
    disabledSlidersLabel.setText( "Parameters:");
    enabledSlidersLabel.setText( "Sliders:");
    addBtn.addActionListener( new ActionListener()
      {
        public void actionPerformed( ActionEvent e )
        {
          OnAdd();
        }
      }
    );
    removeBtn.addActionListener( new ActionListener()
      {
        public void actionPerformed( ActionEvent e )
        {
          OnRemove();
        }
      }
    );
    sliderList.addListSelectionListener( new ListSelectionListener()
      {
        public void valueChanged( ListSelectionEvent e )
        {
          // Skips intermediate events while the selection is still moving, so validation and its
          // message box run once per final choice.
          if (e.getValueIsAdjusting()) return;
          OnSelectSlider();
        }
      }
    );
    paramList.addListSelectionListener( new ListSelectionListener()
      {
        public void valueChanged( ListSelectionEvent e )
        {
          OnSelectParam();
        }
      }
    );
    paramList.addMouseListener( mouseAdapter );
    sliderList.addMouseListener( mouseAdapter );
    // Single selection keeps getSelectedIndex a single row that citem can track.
    sliderList.setSelectionMode( ListSelectionModel.SINGLE_SELECTION );
    paramList.setSelectionMode( ListSelectionModel.SINGLE_SELECTION );
    paramList.setCellRenderer(new EnDisCellRenderer());
    getContentPane().add(  listPanel, BorderLayout.CENTER );
      listPanel.add( jScrollPane1,
                     new GridBagConstraints( 0, 1, 2, 3, 1.0, 1.0,
                                             GridBagConstraints.NORTHWEST,
                                             GridBagConstraints.BOTH,
                                             new Insets( 2, 5, 2, 5 ), 0, 0 ) );
      listPanel.add( jScrollPane2,
                     new GridBagConstraints( 3, 1, 2, 3, 1.0, 1.0,
                                             GridBagConstraints.NORTHEAST,
                                             GridBagConstraints.BOTH,
                                             new Insets( 2, 5, 2, 5 ), 0, 0 ) );
      listPanel.add( removeBtn,
                     new GridBagConstraints( 2, 2, 1, 1, 0.0, 0.0,
                                             GridBagConstraints.NORTH,
                                             GridBagConstraints.NONE,
                                             new Insets( 2, 5, 2, 5 ), 0, 0 ) );
      listPanel.add( addBtn,
                     new GridBagConstraints( 2, 1, 1, 1, 0.0, 0.0,
                                             GridBagConstraints.CENTER,
                                             GridBagConstraints.NONE,
                                             new Insets( 2, 5, 2, 5 ), 0, 0 ) );
      listPanel.add( enabledSlidersLabel,
                     new GridBagConstraints( 3, 0, 1, 1, 0.0, 0.0,
                                             GridBagConstraints.CENTER,
                                             GridBagConstraints.NONE,
                                             new Insets( 2, 5, 2, 5 ), 0, 0 ) );
    listPanel.add( disabledSlidersLabel,
                     new GridBagConstraints( 0, 0, 1, 1, 0.0, 0.0,
                                             GridBagConstraints.EAST,
                                             GridBagConstraints.NONE,
                                             new Insets( 1, 10, 3, 0 ), 0, 0 ) );

      paramPanel.setLayout(new SpringLayout());
      paramPanel.setMinimumSize(new Dimension(150, 120));
      paramPanel.setPreferredSize(new Dimension(150, 120));
      min_field.setText("");
      min_field.setEnabled( false );
      min_field.getDocument().addDocumentListener
      ( new DocumentListener() {
          public void changedUpdate(DocumentEvent e) { min_field_textChanged(e); }
          public void insertUpdate(DocumentEvent e) { min_field_textChanged(e); }
          public void removeUpdate(DocumentEvent e) { min_field_textChanged(e); }
      });
      max_field.setText("");
      max_field.setEnabled(false);
      max_field.getDocument().addDocumentListener
      ( new DocumentListener() {
          public void changedUpdate(DocumentEvent e) { max_field_textChanged(e); }
          public void insertUpdate(DocumentEvent e) { max_field_textChanged(e); }
          public void removeUpdate(DocumentEvent e) { max_field_textChanged(e); }
      });
      inc_field.setText("");
      inc_field.setEnabled( false );
      inc_field.getDocument().addDocumentListener
      ( new DocumentListener() {
          public void changedUpdate(DocumentEvent e) { inc_field_textChanged(e); }
          public void insertUpdate(DocumentEvent e) { inc_field_textChanged(e); }
          public void removeUpdate(DocumentEvent e) { inc_field_textChanged(e); }
      });

      // Both scale buttons are routed through actionPerformed to OnLinear and OnLogarithmic.
      linear.setEnabled(false);
      linear.addActionListener(this);
      logarithmic.setEnabled(false);
      logarithmic.addActionListener(this);
      seriesTypeGroup.add(linear);
      seriesTypeGroup.add(logarithmic);
      btnPanel.setLayout(new BorderLayout());
      btnPanel.add(linear, BorderLayout.NORTH);
      btnPanel.add(logarithmic, BorderLayout.SOUTH);

      min_label = new JLabel("Minimum", SwingConstants.TRAILING);
      paramPanel.add(min_label, null);
      paramPanel.add(min_field, null);
      max_label = new JLabel("Maximum", SwingConstants.TRAILING);
      paramPanel.add(max_label, null);
      paramPanel.add(max_field, null);
      inc_label = new JLabel("Increment", SwingConstants.TRAILING);
      paramPanel.add(inc_label, null);
      paramPanel.add(inc_field, null);
      // Lays the six components added above into 3 rows by 2 columns, label then field in each
      // row, so the add order must match this grid.
      SpringUtilities.makeCompactGrid(paramPanel, 3, 2, 6, 6, 4, 4);
      paramGroupPanel.setLayout(new BorderLayout());
      paramGroupPanel.setBorder(new TitledBorder("(None selected)"));
      paramGroupPanel.add(btnPanel, BorderLayout.NORTH);
      paramGroupPanel.add(paramPanel, BorderLayout.SOUTH);

    jScrollPane1.getViewport().add( paramList, null );
    jScrollPane2.getViewport().add( sliderList, null );
    this.addButton(okButton);
    this.addButton(cancelButton);
    getContentPane().add(paramGroupPanel, BorderLayout.EAST);
  }

  /**
   * One slider being edited: idx is its parameter's row in params, or -1 when a stored slider's
   * name matched no visible parameter; with log true, inc is a multiplier rather than a step.
   */
  private class SItem extends PItem {
    int idx;
    double min, max, inc;
    boolean log;
    /**
     * log is cleared before init so a new item starts with linear defaults; OnInitDialog
     * overwrites them with stored values afterwards.
     */
    public SItem(Model m, int i, String name) {
        super(m, name);
        this.idx = i;
        this.log = false;
        init();
    }
    /**
     * Derives defaults from the parameter's current value x. Linear x = 250 gives 0..500 with inc
     * 10^(floor(log10 250) - 1) = 10; x = -3 gives 0..-6, swapped to -6..0, inc 0.1; x = 0 gives
     * -1..1 step 0.1. Log x = 5 gives 0.5..50 with multiplier 1.1, and x = -5 gives -0.5..-50,
     * swapped so min is -50.
     */
    public void init() {
        int symidx = model.findsym(name);
        double x = model.getparam(symidx);
        if (log) {
            // Zero has no logarithm, so 1 is used to keep both limits nonzero and of one sign.
            if (x == 0) x = 1;
            min = 0.1 * x;
            max = 10.0 * x;
            inc = 1.1;
        }
        else if (x != 0) {
            min = 0;
            max = 2 * x;
            inc = Math.pow(10.0, Math.floor(Math.log10(Math.abs(x))) - 1);
        }
        else {
            min = -1;
            max = 1;
            inc = 0.1;
        }
        // Ensure min is less than max
        if (min > max) {
            double tmp = min;
            min = max;
            max = tmp;
        }
    }
  }

  private boolean dirty;
  private void setDirty(boolean f) { this.dirty = f; }

  /**
   * Reads the model before building the widgets; name picks the slider made current on open, and a
   * name with no slider leaves none selected.
   */
  public SliderDialog(Document d, String name) throws HeadlessException, Exception {
    super(ElviMex.app, cn.defineSlidersStr);
    this.doc = d;
    this.model = this.doc.getModel();
    jbInit();
    OnInitDialog(name);
  }

  /**
   * Cancel disposes without writing anything to the document; any exception from a handler is
   * reported through the application's debug object instead of reaching Swing.
   */
  public void actionPerformed(ActionEvent ae) {
    try {
	if (ae.getSource() == okButton)  OnOK();
	else if (ae.getSource() == cancelButton) dispose();
	else if (ae.getSource() == linear) OnLinear();
	else if (ae.getSource() == logarithmic) OnLogarithmic();
    }
    catch (Exception ex) { ElviMex.app.debug.report(ex); }
  }

  void min_field_textChanged(DocumentEvent e) { setDirty(true); }
  void max_field_textChanged(DocumentEvent e) { setDirty(true); }
  void inc_field_textChanged(DocumentEvent e) { setDirty(true); }
  void linear_stateChanged(ChangeEvent e) { setDirty(true); }
  void logarithmic_stateChanged(ChangeEvent e) { setDirty(true); }

  /**
   * Index in sliders of the item the editor shows, -1 for none; it moves to another row only after
   * the previous item validates, except in OnRemove.
   */
  private int citem = -1;
  /**
   * Linear search by parameter name that returns the first match, or -1 when no slider has that
   * name.
   */
  public int findSliderIndex(String name) {
      for (int i = 0; i < sliders.size(); i++) {
          SItem slider = (SItem) sliders.elementAt(i);
          if (slider.name.equals(name)) return(i);
      }
      return(-1);
  }
  private boolean OnInitDialog(String name) throws Exception {
      int i, j;
      // Only parameters the document marks visible are listed, so positions in params differ from
      // document parameter indices; SItem.idx refers to params.
      for (i = 0; i < doc.get_nparms(); i++) {
          parm_info p = doc.get_parm_info(i);
          if (doc.vis_parm(p)) {
              String paramName = model.getname(p.symidx);
              params.addElement(new PItem(model, paramName));
          }
      }
      for (i = 0; i < doc.get_nsliders(); i++) {
          SliderInfo si = doc.get_slider(i);
          // Searches params backwards; with no match the loop ends at j = -1, which becomes the
          // slider's idx and skips disabling a parameter below.
          for (j = params.size() - 1; j >= 0; j--) {
	     PItem pitem = (PItem) params.elementAt(j);
	      if (pitem.name.equals(si.getName())) break;
	  }
	  SItem p = new SItem(model, j, si.getName());
	  // Log sliders are stored as natural logs of the limit magnitudes plus a neg flag. For
	  // example, stored ln 0.5, ln 50 and ln 1.1 come back as 0.5..50 with multiplier 1.1. abs
	  // undoes the negative step OnOK stores for descending ranges.
	  if (si.log) {
	      p.min = Math.exp(si.min);
	      p.max = Math.exp(si.max);
	      p.inc = Math.exp(Math.abs(si.inc));
	      if (si.neg) {
		  p.min = - p.min;
		  p.max = - p.max;
	      }
	  }
	  else {
	      p.min = si.min;
	      p.max = si.max;
	      p.inc = Math.abs(si.inc);
	  }
	  p.log = si.log;
	  sliders.addElement(p);
	  if (j >= 0) {
              PItem pitem = (PItem) params.get(j);
	      pitem.set_enable(false);
	  }
      }
      // No parameter is selected yet, so Add stays off until OnSelectParam enables it.
      addBtn.setEnabled(false);
      citem = findSliderIndex(name);
      if (citem >= 0) {
          // citem is set first so the selection listener's OnSelectSlider sees no change; with
          // validate off, any doValidate reached meanwhile returns false without reading the
          // still-empty fields.
          validate = false;
          sliderList.setSelectedIndex(citem);
          validate = true;
      }
      setfields();
      return(true);
  }

  /**
   * Add is enabled only for a selected parameter that has no slider yet.
   */
  private void OnSelectParam() {
      ODItem i = (ODItem) paramList.getSelectedValue();
      addBtn.setEnabled(i != null && i.get_enable());
  }

  /** **********************************************************************
   * OnSelectSlider - Select a slider from slider list.
   */
  
  private void OnSelectSlider() {
      // Reselecting the current row, including the reset below, returns here, which keeps that
      // reset from re-entering validation.
      if (sliderList.getSelectedIndex() == citem) return;
      // The current slider's fields must commit before another becomes current; if they fail, the
      // selection goes back so the user can correct the values.
      if (doValidate()) {
	  citem = sliderList.getSelectedIndex();
	  setfields();
      }
      else sliderList.setSelectedIndex(citem);
  }

  /** **********************************************************************
   * OnAdd - Add a parameter to the list of sliders.
   */
  
  private void OnAdd() {
      int i = paramList.getSelectedIndex();
      PItem p = (PItem) paramList.getSelectedValue();
      if (p == null || !p.get_enable()) return;
      // The current slider's edits must pass before the new one becomes current.
      if (!doValidate()) return;
      SItem item = new SItem(model, i, p.getName());
      sliders.addElement(item);
      // Selecting the new item fires OnSelectSlider, which validates again and moves citem to the
      // new row before setfields shows its defaults.
      sliderList.setSelectedValue(item,true);
      setfields();
      // Disabling the parameter keeps it from being added twice; invalidate and repaint redraw the
      // row in its disabled look.
      p.set_enable(false);
      paramList.invalidate();
      paramList.repaint();
      addBtn.setEnabled(false);
      sliderList.requestFocus(true);
  }

  /** **********************************************************************
   * OnRemove - Remove a parameter from the list of sliders.
   */
  
  private void OnRemove() {
      PItem p;
      int i = sliderList.getSelectedIndex();
      if (i < 0) return;
      SItem s = (SItem) sliders.getElementAt(i);
      if (s == null) return;
      // idx is -1 for a stored slider whose parameter is not listed, so there is no row to
      // re-enable.
      if (s.idx >= 0) {
	  p = (PItem) params.getElementAt(s.idx);
	  p.set_enable(true);
          paramList.setSelectedIndex(s.idx);
      }
      addBtn.setEnabled(true);
      // citem is cleared before removal, so the removed slider's edits are dropped unvalidated,
      // and the selection change from remove finds index -1 equal to citem and returns early.
      citem = -1;
      sliders.remove(i);
      setfields();
      paramList.requestFocus(true);
  }

  /**
   * Cleared only around the initial selection in OnInitDialog; while false, doValidate returns
   * false at once.
   */
  private boolean validate = true;
  /**
   * Returns true when no slider is current. Field values are written into the item before the
   * checks, so a rejected value stays in it; a parse failure returns false without a message box
   * here.
   */
  private boolean doValidate() {
      if (!validate) return(false);
      SItem c = null;
      if (citem >= 0)
          c = (SItem) sliders.elementAt(citem);
      if (c != null) {
          try { c.min = ModelUtils.eval_field(min_field, true); }
	  catch (Exception ex) { return(false); }
          try { c.max = ModelUtils.eval_field(max_field, true); }
	  catch (Exception ex) { return(false); }
          try { c.inc = ModelUtils.eval_field(inc_field, true); }
          catch (Exception ex) { return(false); }
          c.log = logarithmic.isSelected();
          // Limits must differ, and on a log scale both must be nonzero with one sign, since OnOK
          // takes the log of their magnitudes: log -1..5 is rejected, while -50..-0.5 passes.
          if (c.min == c.max || ((c.log
                && (!(c.min > 0 && c.max > 0))
                && (!(c.min < 0 && c.max < 0)))))
	  {
              min_field.selectAll();
              min_field.requestFocus();
              JOptionPane.showMessageDialog( this , c.log ? cn.IDS_SLIDER_BADLIMLOG : cn.IDS_SLIDER_BADLIM );
              return(false);
          }
          // A linear step must be positive; a log multiplier must exceed 1 so its log is positive:
          // 1.1 passes, while 1 and 0.9 fail.
          if (!(c.inc > (c.log ? 1 : 0))) {
              inc_field.selectAll();
              inc_field.requestFocus();
              JOptionPane.showMessageDialog( this , c.log ? cn.IDS_SLIDER_BADINCLOG : cn.IDS_SLIDER_BADINC );
              return(false);
          }
      }
      return(true);
  }

  /**
   * Copies the current item into the editor, or blanks and disables it when citem is -1; setting
   * the field text fires the document listeners and marks the dialog dirty.
   */
  private void setfields() {
      SItem i = null;
      if (citem >= 0)
          i = (SItem) sliders.elementAt(citem);
      boolean e = (i != null);
      paramGroupPanel.setBorder(new TitledBorder(e ? i.get_label()+":" : ""));
      linear.setEnabled(e);
      linear.setSelected((e && !i.log));
      logarithmic.setEnabled(e);
      logarithmic.setSelected((e && i.log));
      min_label.setEnabled(e);
      min_field.setEnabled(e);
      min_field.setText( e  ? WindowUtils.fmtdec( i.min, 6 ) : "" );
      max_label.setEnabled(e);
      max_field.setEnabled(e);
      max_field.setText( e  ? WindowUtils.fmtdec( i.max, 6 ) : "" );
      inc_label.setEnabled(e);
      if (e) inc_label.setText((i.log ? "Multiplier:" : "Increment:"));
      inc_field.setEnabled(e);
      inc_field.setText( e  ? WindowUtils.fmtdec( i.inc, 6 ) : "" );
      removeBtn.setEnabled(e);
  }

  /**
   * Validates the current item, replaces every document slider with a converted copy, closes the
   * dialog and tells listeners to rebuild; exceptions are swallowed.
   */
  private void OnOK() {
    try {
	if (doValidate()) {
	    doc.clear_sliders();
	    int n = sliders.size();
	    for (int i = 0; i < n; i++) {
		SliderInfo u;
		SItem s = (SItem) sliders.elementAt(i);
		u = new SliderInfo(this.doc);
		u.setName(s.name);
		u.log = s.log;
		if (s.log) {
		    // Example: -50..-0.5 with multiplier 1.1 is stored as min ln 50 ≈ 3.912, max ln 0.5 ≈
		    // -0.693, inc ln 1.1 ≈ 0.0953 and neg true.
		    u.min = Math.log(Math.abs(s.min));
		    u.max = Math.log(Math.abs(s.max));
		    u.inc = Math.log(s.inc);
		    u.neg = s.min < 0;
		}
		else {
		    u.min = s.min;
		    u.max = s.max;
		    u.inc = s.inc;
		}
		// A descending stored range gets a negative step, so the example above stores inc ≈
		// -0.0953.
		if (u.min > u.max) u.inc = -u.inc;
		doc.add_slider(u);
	    }
	    this.setVisible(false);
	    this.dispose();
	    // The sliders panel is shown only when at least one slider remains.
	    doc.showSlidersPanel(!sliders.isEmpty());
            ElviMex.app.notifier.notifyAllListeners ( this.doc , "rebuild" );
	    this.doc.SetModifiedFlag();
        }
    }
    catch (Exception ex) { }
  }

    /**
     * Switching scale drops the typed values and recomputes defaults from the parameter's current
     * value via init; choosing the scale already active changes nothing.
     */
    private void OnLinear() {
        SItem s = null;
	if (citem >= 0) s = (SItem) sliders.elementAt(citem);
	if (s != null && s.log) {
	    s.log = false;
            s.init();
	    setfields();
	}
    }

    /**
     * Mirror of OnLinear; init then builds log defaults such as 0.1x..10x with multiplier 1.1.
     */
    private void OnLogarithmic() {
        SItem s = null;
	if (citem >= 0) s = (SItem) sliders.elementAt(citem);
	if (s != null && !s.log) {
	    s.log = true;
            s.init();
	    setfields();
	}
    }

};
