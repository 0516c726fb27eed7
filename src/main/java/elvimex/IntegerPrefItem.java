/*
 * Shows one integer preference as a label and a formatted text field, tied to the Properties entry
 * named by fullname. init loads the stored value into the field, or stores and shows the default
 * when none is set. Each key event on the field calls setChanged, which turns the label red while
 * changed is true and black otherwise. applyChange parses the field text and writes it back before
 * the base class finishes.
 */
package elvimex;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.text.DecimalFormat;
import java.util.Properties;

import javax.swing.JFormattedTextField;
import javax.swing.JLabel;

/**
 * An item for integer preferences entry
 */
public class IntegerPrefItem extends PrefItem implements KeyListener {
  int defaultValue;
  /**
   * Pattern with no grouping separator, so formatted values stay plain digits that
   * Integer.parseInt can read.
   */
  private DecimalFormat df = new DecimalFormat("#########0");
  protected JFormattedTextField jTextField1 = new JFormattedTextField(df);
  JLabel myLabel = new JLabel();

  public IntegerPrefItem(Properties props, String category, String name, int defaultValue) {
    super(props, category, name);
    this.defaultValue = defaultValue;
    this.add(myLabel);
    this.add(jTextField1, null);
    jTextField1.setMinimumSize(new Dimension(30, 23));
    jTextField1.setPreferredSize(new Dimension(60, 23));
    jTextField1.setText("");
    myLabel.setText(Util.convertToDisplay(name));
    // Writes the default into props at construction.
    putDefault();
    jTextField1.addKeyListener(this);
  }

  @Override
  public void setChanged() {
    super.setChanged();
    if(changed)
      myLabel.setForeground(Color.red);
    else
      myLabel.setForeground(Color.black);
  }

  public void keyTyped(KeyEvent ke) {
    setChanged();
  }

  public void keyReleased(KeyEvent ke) {
    setChanged();
  }

  public void keyPressed(KeyEvent ke) {
    setChanged();
  }

  /**
   * Returns the stored string, which is null if the key is absent.
   */
  @Override
  public String getCurValue() {
    return (String) props.get(fullname);
  }

  @Override
  public String getGuiValue() {
    return jTextField1.getText();
  }

  @Override
  public void init() {
    String str = (String) props.get(fullname);
    int curValue;
    // A missing entry is filled with the default so later reads find a value.
    if(str == null) {
      curValue = defaultValue;
      putDefault();
    }
    else
      curValue = Integer.parseInt(str);
    jTextField1.setText(""+curValue);
  }

  @Override
  public void putDefault() {
    props.put(fullname, new Integer(defaultValue).toString());
  }

  @Override
  public void applyChange() {
    // Non-numeric field text makes parseInt throw NumberFormatException before props is updated.
    int value = Integer.parseInt(jTextField1.getText());
    props.put(fullname, ""+value);
    super.applyChange();
  }

}
