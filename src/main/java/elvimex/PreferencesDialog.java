/*
 * Builds one tab per category. Each editor is registered in items and writes its default into
 * props as it is created. The constructor then loads the file over those defaults, and init shows
 * the merged values. Apply and OK push every editor's value into props and rewrite the whole file.
 * The getAs methods and the graph getters read props, with their own fallback defaults.
 */
package elvimex;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

import embed.JythonServer;

/**
 * The preferences, kept as "Category.Name" properties in MadonnaPreferences.txt in the user's
 * folder, and the dialog that edits them: one tab of PrefItem editors per category. Apply and OK
 * store the edited values and write the file.
 */
public class PreferencesDialog extends JDialog implements ActionListener {
  public Properties props = new Properties();
  private File file;
  private Vector<PrefItem> items = new Vector<PrefItem>();
  private JTabbedPane tabs = new JTabbedPane();
  private JButton okButton = new JButton(cn.okStr);
  private JButton applyButton = new JButton(cn.applyStr);
  private JButton cancelButton = new JButton(cn.cancelStr);

  /**
   * The editors put their defaults into props first; the file's values then replace them.
   */
  public PreferencesDialog() {
    // The title is the menu text without its three-dots marker.
    super(ElviMex.app, cn.preferencesStr.replace(cn.threeDotsStr, ""), true);
    file = new File(ElviMex.app.getUserMadonnaDir(), prefStrs.MadonnaPreferences + ".txt");

    JPanel p = page(prefStrs.Startup);
    add(p, new ChoicePrefItem(props, prefStrs.Startup, prefStrs.NewDocumentAtStartup,
        new String[] {"Document", "Flowchart", "LastOpenedDoc", "none"}, "none"));
    bool(p, prefStrs.Startup, prefStrs.ShowToolbar, true);
    bool(p, prefStrs.Startup, prefStrs.FullScreen, true);
    bool(p, prefStrs.Startup, prefStrs.ShowConsole, false);
    bool(p, prefStrs.Startup, prefStrs.CheckForNewVersionAtStartup, true);
    bool(p, prefStrs.Startup, prefStrs.LogAllMessages, false);

    p = page(prefStrs.General);
    bool(p, prefStrs.General, prefStrs.ShowGraphIcons, true);
    add(p, new ChoicePrefItem(props, prefStrs.General, prefStrs.Font,
        new String[] {"Monospaced", "Dialog", "SansSerif", "Serif"}, "Monospaced"));
    add(p, new IntegerPrefItem(props, prefStrs.General, prefStrs.EquationsFontSize, 12));

    p = page(prefStrs.Parameters);
    // The same name under Parameters and Table gives two independent preferences, because the
    // category is part of each key.
    bool(p, prefStrs.Parameters, prefStrs.UseExponentialNotation, false);
    bool(p, prefStrs.Parameters, prefStrs.ShowOriginalValues, false);
    add(p, new IntegerPrefItem(props, prefStrs.Parameters, prefStrs.Precision, 4));

    p = page(prefStrs.Table);
    bool(p, prefStrs.Table, prefStrs.UseExponentialNotation, false);
    add(p, new IntegerPrefItem(props, prefStrs.Table, prefStrs.Precision, 2));
    add(p, new ColorPrefItem(props, prefStrs.Table, prefStrs.Background, Color.white));

    p = page(prefStrs.Graph);
    // Names in graphOn default to true and those in graphOff to false; the get_ methods further
    // down use the same defaults.
    String[] graphOn = {prefStrs.Legend, prefStrs.ColoredLines, prefStrs.DataButtons, prefStrs.PlotImportedDataWithCircles};
    String[] graphOff = {prefStrs.TableView, prefStrs.DataPoints, prefStrs.Parameters, prefStrs.DashedLines,
        prefStrs.GridLines, prefStrs.SplitMovableLegend, prefStrs.LargeIcons, prefStrs.DockableToolbar,
        prefStrs.GrayBackground, prefStrs.StickyReadout};
    for (String name : graphOn)
      bool(p, prefStrs.Graph, name, true);
    for (String name : graphOff)
      bool(p, prefStrs.Graph, name, false);
    add(p, new IntegerPrefItem(props, prefStrs.Graph, prefStrs.GraphAxisLabelFontSize, 12));

    p = page(prefStrs.Jython);
    add(p, new IntegerPrefItem(props, prefStrs.Jython, prefStrs.JythonServerPort, JythonServer.DEFAULT_SERVER_PORT));

    // Loading must follow the creation of every editor, so values from the file replace the
    // defaults already in props. If the file is missing, the defaults stay.
    load();
    for (PrefItem item : items)
      item.init();

    JPanel buttons = new JPanel();
    buttons.add(cancelButton);
    buttons.add(applyButton);
    buttons.add(okButton);
    okButton.addActionListener(this);
    applyButton.addActionListener(this);
    cancelButton.addActionListener(this);
    getContentPane().setLayout(new BorderLayout());
    getContentPane().add(tabs, BorderLayout.CENTER);
    getContentPane().add(buttons, BorderLayout.SOUTH);
    pack();
  }

  /**
   * Each call adds a tab, so tabs appear in the order the constructor calls page.
   */
  private JPanel page(String category) {
    JPanel p = new JPanel(new VerticalFlowLayout());
    tabs.addTab(category, p);
    return p;
  }

  /**
   * items keeps creation order, which is also the order of the init and applyChange loops.
   */
  private void add(JPanel page, PrefItem item) {
    items.add(item);
    page.add(item);
  }

  private void bool(JPanel page, String category, String name, boolean defaultValue) {
    add(page, new BooleanPrefItem(props, category, name, defaultValue));
  }

  /**
   * The editors show the current values each time the dialog opens.
   */
  public void setVisible(boolean on) {
    // The editors are reset from props on every opening, so edits left unapplied when the dialog
    // was last closed are thrown away.
    if (on)
      for (PrefItem item : items) {
        item.init();
        item.setChanged();
      }
    super.setVisible(on);
  }

  public void actionPerformed(ActionEvent ae) {
    Object src = ae.getSource();
    if (src == applyButton || src == okButton) {
      try {
        for (PrefItem item : items)
          item.applyChange();
      } catch (NumberFormatException ex) {
        ElviMex.app.debug.report(ex, "Not a whole number");
        return;
      }
      save();
    }
    // OK and Cancel hide the dialog; Apply leaves it open.
    if (src != applyButton)
      setVisible(false);
  }

  private void load() {
    if (!file.exists())
      return;
    // A read error is reported, and the dialog goes on with whatever props holds.
    try (InputStream in = new FileInputStream(file)) {
      props.load(in);
    } catch (Exception ex) {
      ElviMex.app.debug.report(ex, "Cannot read " + file);
    }
  }

  /**
   * Writes every property to the preferences file.
   */
  public void save() {
    // Every key in props is written, defaults included.
    try (OutputStream out = new FileOutputStream(file)) {
      props.store(out, prefStrs.MadonnaPreferences);
    } catch (Exception ex) {
      ElviMex.app.debug.report(ex, "Cannot write " + file);
    }
  }

  /**
   * The value under key: "true" or "false", a whole number, the text, or a colour written
   * "#RRGGBB". A missing or unreadable value gives defaultValue.
   */
  public boolean getAsBoolean(String key, boolean defaultValue) {
    String value = props.getProperty(key);
    // Only a missing key gives the default; any other text than "true", such as "TRUE" or "yes",
    // reads as false.
    return value == null ? defaultValue : value.equals("true");
  }

  public int getAsInt(String key, int defaultValue) {
    try {
      // A missing key makes parseInt fail on null, so it gives the default, as does text like "12
      // " with a trailing space.
      return Integer.parseInt(props.getProperty(key));
    } catch (NumberFormatException ex) {
      return defaultValue;
    }
  }

  public String getAsString(String key, String defaultValue) {
    // The default applies only when the key is missing; an empty value is returned as it is.
    return props.getProperty(key, defaultValue);
  }

  public Color getAsColor(String key, Color defaultValue) {
    return Util.parseColor(props.getProperty(key), defaultValue);
  }

  /**
   * Reads key "Graph.name", using whatever prefStrs.Graph holds as the prefix.
   */
  private boolean graph(String name, boolean defaultValue) {
    return getAsBoolean(prefStrs.Graph + "." + name, defaultValue);
  }

  /**
   * Because the constructor already put the graph defaults into props, these fallbacks matter only
   * if a key is removed from props.
   */
  public boolean get_legend() { return graph(prefStrs.Legend, true); }
  public boolean get_colored_lines() { return graph(prefStrs.ColoredLines, true); }
  public boolean get_data_buttons() { return graph(prefStrs.DataButtons, true); }
  public boolean get_table_view() { return graph(prefStrs.TableView, false); }
  public boolean get_data_points() { return graph(prefStrs.DataPoints, false); }
  public boolean get_parameters() { return graph(prefStrs.Parameters, false); }
  public boolean get_dashed_lines() { return graph(prefStrs.DashedLines, false); }
  public boolean get_gridlines() { return graph(prefStrs.GridLines, false); }

  /**
   * A preference with a fixed list of values, chosen from a combo box.
   */
  class ChoicePrefItem extends PrefItem {
    private String defaultValue;
    private JComboBox<String> box;

    ChoicePrefItem(Properties props, String category, String name, String[] choices, String defaultValue) {
      super(props, category, name);
      this.defaultValue = defaultValue;
      box = new JComboBox<String>(choices);
      add(new JLabel(Util.convertToDisplay(name)));
      add(box);
      // The default goes into props at construction, before the file is loaded, so a key the file
      // lacks still has a value.
      putDefault();
      box.addActionListener(this);
    }

    public void init() {
      // With no stored value, the default is written back first, so the box and props agree.
      if (getCurValue() == null)
        putDefault();
      // A stored value that is not among the choices leaves the box's selection unchanged, since
      // the box is not editable.
      box.setSelectedItem(getCurValue());
    }

    public void putDefault() { props.put(fullname, defaultValue); }

    public String getGuiValue() { return (String) box.getSelectedItem(); }

    public void applyChange() {
      // The selection goes into props first, and then PrefItem's own applyChange runs.
      props.put(fullname, getGuiValue());
      super.applyChange();
    }
  }

  /**
   * A colour preference: a button in the colour that opens a colour chooser.
   */
  class ColorPrefItem extends PrefItem {
    private Color defaultValue;
    private JButton button;

    ColorPrefItem(Properties props, String category, String name, Color defaultValue) {
      super(props, category, name);
      this.defaultValue = defaultValue;
      button = new JButton(Util.convertToDisplay(name));
      add(button);
      putDefault();
      button.addActionListener(this);
    }

    public void actionPerformed(ActionEvent ae) {
      // The chooser starts from the button's current colour and returns null when cancelled, which
      // keeps that colour. PrefItem's handler runs either way.
      Color c = JColorChooser.showDialog(this, button.getText(), button.getBackground());
      if (c != null)
        button.setBackground(c);
      super.actionPerformed(ae);
    }

    public void init() {
      if (getCurValue() == null)
        putDefault();
      // parseColor is given defaultValue as its fallback for the stored text.
      button.setBackground(Util.parseColor(getCurValue(), defaultValue));
    }

    /**
     * Alpha is dropped and six upper-case hex digits remain: Color.white gives "#FFFFFF", and new
     * Color(0,160,0) gives "#00A000".
     */
    private String hex(Color c) { return String.format("#%06X", c.getRGB() & 0xffffff); }

    public void putDefault() { props.put(fullname, hex(defaultValue)); }

    public String getGuiValue() { return hex(button.getBackground()); }

    public void applyChange() {
      // The colour is stored as hex text, the form init reads back through parseColor.
      props.put(fullname, getGuiValue());
      super.applyChange();
    }
  }
}
