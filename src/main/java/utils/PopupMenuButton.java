package utils;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractButton;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButtonMenuItem;

/**
 * Button that shows a popup menu directly below itself when pressed; subclasses handle the menu
 * actions.
 */
public abstract class PopupMenuButton extends JButton implements ActionListener {
  /**
   * The popup menu to display.
   */
  protected JPopupMenu popup;

  /**
   * The name of the button.
   */
  protected String name;

  /**
   * The items to display in the menu.
   */
  protected JMenuItem[] menuItems;

  /**
   * Radio menus to display in the menu.
   */
  protected JMenu radioMenu;

  /**
   * Radio menu items to display in the menu.
   */
  protected ButtonGroup radioGroup;
  protected JRadioButtonMenuItem[] radioItems;

  /**
   * Creates a PopupMenuButton object.
   *
   * @param title the name of the button
  */
  protected PopupMenuButton(String title) {
    // The same title is used for the button and the popup.
    super(title);
    name = title;
    popup = new JPopupMenu(name);
    addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent evt) {
        // y equals the button height, so the popup opens just under the button.
        popup.show(PopupMenuButton.this, 0, getSize().height);
      }
    });
  }
  
  
  /**
   * Creates a PopupMenuButton object.
   *
   * @param title the name of the button
  */
  protected PopupMenuButton(String title, String iconName) {
    this(title);

    ImageIcon i = null;
    setIcon(i);
  }
  
  
  /**
   * Returns the popup menu.
   */
  protected JPopupMenu getPopupMenu() {
    return popup;
  }
  
  /**
   * Add existing items to the menu and specify who the action listener will
   * be.
   *
   * @param listener the object that should listen to the menu options
   * @param items the JMenuItem objects
   */
  public void addItems(ActionListener listener, AbstractButton[] items) {
    // Any AbstractButton can be added, and the given listener gets its actions instead of this
    // button.
    for (int i = 0; i < items.length; i++) {
      items[i].addActionListener(listener);
      popup.add(items[i]);
    }
  }
  
  /**
   * Add new items to the menu.  This creates new JMenuItem objects out of
   * them.
   *
   * @param items the menu item names
  */
  public void addNewItems(String[] items, ImageIcon[] icons) {
    // Replaces menuItems on each call. Items from earlier calls stay in the popup but are no
    // longer reachable by index.
    menuItems = new JMenuItem[items.length];
    
    for (int i = 0; i < items.length; i++) {
        // icons must be at least as long as items; a null entry gives a text-only item.
        if (icons[i] != null){
      menuItems[i] = new JMenuItem(items[i], icons[i]);
        }else{
            menuItems[i] = new JMenuItem(items[i]);
        }
      menuItems[i].addActionListener(this);
      popup.add(menuItems[i]);
    }
  }
  
  /**
   * Add new checkbox items to the menu.
   */
  public void addNewCheckboxItems(String[] items) {
    // Checkbox items share menuItems with addNewItems, so only the latest call's items can be read
    // or set by index.
    menuItems = new JCheckBoxMenuItem[items.length];
    
    for (int i = 0; i < items.length; i++) {
      menuItems[i] = new JCheckBoxMenuItem(items[i]);
      menuItems[i].addActionListener(this);
      popup.add(menuItems[i]);
    }
  }

  /**
   * Add new radio menu items to the menu.
   */
  public void addRadioItems(String label, String[] items) {
     radioMenu = new JMenu(label);
     ButtonGroup radioGroup = new ButtonGroup();
     // Only the first item starts selected; the group keeps exactly one selected at a time.
     radioItems = new JRadioButtonMenuItem[items.length];
     for (int i = 0; i < items.length; i++) {
        radioItems[i] = new JRadioButtonMenuItem(items[i], (i==0));
        radioItems[i].addActionListener(this);
        radioGroup.add(radioItems[i]);
        radioMenu.add(radioItems[i]);
     }
     popup.add(radioMenu);
  }

  
  /**
   * Sets the state of a checkbox.
   *
   * @param i the index of the checkbox
   * @param b the new state
   */
  public void setItemState(int i, boolean b) {
    // Requires addNewItems or addNewCheckboxItems to have run first. Indices past the end and
    // non-checkbox items are ignored.
    if (i < menuItems.length && menuItems[i] instanceof JCheckBoxMenuItem)
      ((JCheckBoxMenuItem)menuItems[i]).setState(b);
  }
  
  /**
   * returns the state of a checkbox.
   *
   * @param i the index of the checkbox
   */
  public boolean getItemState(int i) {
    if (i < menuItems.length && menuItems[i] instanceof JCheckBoxMenuItem)
      return ((JCheckBoxMenuItem)menuItems[i]).getState();

    // Also returned for plain items and out-of-range indices.
    return false;
  }

  /**
    * returns the selected radio menu item
    **/
   public int getRadioSelection() {
    // Requires addRadioItems to have run first. Returns 0 when nothing is selected, the same as
    // selecting the first item.
    for (int i=0; i< radioItems.length; i++){
       if (radioItems[i].isSelected())  return i;
    }
    return 0;
   }
}
