/*
 * Base panel for editing one preference, stored in a Properties object under the key
 * category.name; for example, category 'graph' and name 'font' give 'graph.font'. The constructor
 * registers that key with the application notifier, and subclasses supply the on-screen value
 * through getGuiValue. Any action recomputes whether the GUI value differs from the stored one,
 * and applyChange sends the notification only when it does.
 */
package elvimex;

import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Properties;

import javax.swing.JPanel;

/**
 * A panel for editing one preference property.
 */
public abstract class PrefItem extends JPanel implements ActionListener {
  Properties props;
  String category;
  String name;
  String fullname;
  protected boolean changed = false;
  protected Font defaultFont = new Font("Dialog", Font.PLAIN, 16);
  protected Font italicFont = new Font("Dialog", Font.ITALIC, 16);

  public PrefItem(Properties props, String category, String name) {
    super();
    this.props = props;
    this.category = category;
    this.name = name;
    fullname = category + "." + name;
    setLayout(new FlowLayout(FlowLayout.LEFT));
    ElviMex.app.notifier.addPrefEvent(fullname, true);
  }

  public void init() {}

  public void putDefault(){ }

  public void actionPerformed(ActionEvent ae) {
    setChanged();
  }

  public String getCurValue() { return (String) props.get(fullname); }

  public abstract String getGuiValue();

  public void setChanged() {
    String cur = getCurValue();
    String gui = getGuiValue();
    // If either value is null, changed keeps its previous value; the repaint refreshes the panel
    // after the flag may have changed.
    if(cur != null && gui != null)
      changed = !gui.equals(cur);
    repaint();
  }

  public boolean getChanged() { return changed; }

  public void applyChange() {
    // Listeners are told by full key; changed is then recomputed against whatever the properties
    // now hold.
    if (changed) ElviMex.app.notifier.notifyAllListeners(this, fullname);
    setChanged();
  }

}
