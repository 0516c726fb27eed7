/*
 * Provides a preference row where a checkbox turns on a custom directory, chosen through a native
 * file dialog, with the chosen path shown in a label. Two properties live under fullname: the
 * "Enabled" flag, as "true" or "false", and the "Dir" path. init copies them into the widgets, the
 * button and checkbox handlers change the widgets and _directory, and applyChange writes the flag
 * and path back.
 */
package elvimex;

import java.awt.Color;
import java.awt.FileDialog;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.File;
import java.util.Properties;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;

public class DirPrefItem extends PrefItem implements ActionListener, ItemListener {

  String defaultDir = null;
  String chooseDir = null;
  JButton button = new JButton(cn.chooseStr);
  JCheckBox customCb = new JCheckBox();
  JLabel pathLabel = new JLabel(cn.emptyStr);

  // where the file dialog starts from.
  String _directory = null;

  private static final String enabledStr = "Enabled";
  private static final String directoryStr = "Dir";

  public DirPrefItem(Properties props, String category, String name, String defaultDir) {
    super(props, category, name);

    this.defaultDir = defaultDir;
    setLayout(new FlowLayout(FlowLayout.LEFT));

    customCb.setText(Util.convertToDisplay(name));
    add(customCb);
    add(button);
    customCb.setSelected(false); // put false by default.
    button.setVisible(false);
    add(pathLabel);
    pathLabel.setVisible(false);

    putDefault();

    button.addActionListener(this);

    // when you click on the checkbox, it enables/disables stuff.
    customCb.addItemListener(this);
  }
  /**
   * The path label turns red while there are unapplied changes and black otherwise.
   */
  public void setChanged() {
    super.setChanged();
    if (changed)
      pathLabel.setForeground(Color.red);
    else
      pathLabel.setForeground(Color.black);
  }
  
  public void itemStateChanged(ItemEvent ie) {
    boolean isSelected = customCb.isSelected();
    pathLabel.setVisible(isSelected);
    button.setVisible(isSelected);

    validate();
  }

  /**
   * Matches names ending in .gif or .jpg in any letter case. Null gives false.
   */
  protected boolean hasIconSuffix(String s) {
    if (s == null)
      return false;
    String arg = s.toLowerCase();

    if (arg.endsWith(".gif"))
      return true;
    if (arg.endsWith(".jpg"))
      return true;
    return false;
  }

  /**
   * Opens a blocking load dialog owned by a temporary frame, starting in _directory if one is set.
   * It returns the chosen file, or null if the dialog is cancelled, and disposes both windows
   * before returning.
   */
  protected File getFolder() {
    File file = null;

    System.setProperty( "com.apple.macos.use-file-dialog-packages" , "true" ) ;

    Frame owner = new Frame();
    FileDialog f = new FileDialog(owner, cn.chooseCustomIconsDirectoryStr, FileDialog.LOAD);

    // if the user has provided a directory for the next load to start from, then use that.
    if (_directory != null)
      f.setDirectory(_directory);

    f.setVisible(true);

    if (f.getFile() != null) {
      String filename = f.getFile();
      file = new File(f.getDirectory() + File.separator + filename);
    }	
    f.dispose();
    owner.dispose();
    return file;
  }

  /**
   * The stored directory is the parent of the file the user picks. Example: picking /x/icons/a.gif
   * stores /x/icons. Cancelling clears the path, unchecks the box and hides the controls. Either
   * way the item is marked changed.
   */
  public void actionPerformed(ActionEvent ae) {
    if (ae.getSource() == button) {

      File dir;

      boolean isSelected = false;

      dir = getFolder();

      if (dir != null) {
        isSelected = true;

        File parent;
      
        parent = dir.getParentFile();

        pathLabel.setText(parent.getAbsolutePath());
        pathLabel.validate();

        _directory = dir.getParentFile().getAbsolutePath();
      }
      else {
        // Reset pathLabel.
        pathLabel.setText("");
        pathLabel.validate();
        _directory = null;
      }
      customCb.setSelected(isSelected);
      pathLabel.setVisible(isSelected);
      button.setVisible(isSelected);

      changed = true;
      setChanged();
    }
  }

  /**
   * Only a case-insensitive "true" turns the option on and loads the saved path. A missing flag
   * writes the "false" default.
   */
  public void init() {
    String value = (String) props.get(fullname + enabledStr);

    // when true, then enable directory.
    boolean isSelected = false;

    if (value != null) {
      if (value.equalsIgnoreCase("true")) {
        isSelected = true;
        _directory = (String) props.get(fullname + directoryStr);
        pathLabel.setText(_directory);
      }
    }
    else
      putDefault();

    customCb.setSelected(isSelected);
    pathLabel.setVisible(isSelected);
    button.setVisible(isSelected);
  }

  public void putDefault() {
    // default is false.
    props.put(fullname + enabledStr, "false");
  }

  public String getGuiValue() {
    return _directory;
  }

  /**
   * The path is written only when one is set, so unchecking the box leaves an earlier "Dir" value
   * in the properties.
   */
  public void applyChange() {
    props.put(fullname + enabledStr, (customCb.isSelected() ? "true" : "false"));

    // store the directory only when one has been chosen.
    if (_directory != null)
      props.put(fullname + directoryStr, _directory);

    super.applyChange();
  }
}
