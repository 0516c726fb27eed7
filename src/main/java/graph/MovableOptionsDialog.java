/*
 * Shows a modal dialog for one movable panel, with a colour button, opacity and border checkboxes,
 * and a delete button when the panel allows it. Checkbox changes go straight to the panel and are
 * written to the preference properties under the panel's own keys. A colour picked in the chooser
 * is applied to the panel and the button, but not to the preferences. Delete closes the panel and
 * then disposes the dialog.
 */
package graph;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.HeadlessException;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JColorChooser;
import javax.swing.JPanel;
import javax.swing.border.Border;

import elvimex.ButtonDialog;
import elvimex.ElviMex;
import elvimex.PreferencesDialog;
import elvimex.Util;
import elvimex.cn;

public class MovableOptionsDialog extends ButtonDialog
  implements ActionListener, ItemListener
{
  MovablePanel mp;
  /**
   * Holds the colour shown on the button and used as the chooser's starting colour, kept in step
   * with the panel's background.
   */
  Color curColor;
  JButton backgroundButton = new JButton(cn.backgroundStr);
  JButton deleteButton = new JButton(cn.deleteStr);
  String name;
  JCheckBox opaqueCb = new JCheckBox(cn.opaqueStr);
  JCheckBox borderCb = new JCheckBox(cn.borderStr);
  JPanel centerPanel = new JPanel();
  PreferencesDialog prefs = ElviMex.app.prefs;
  
  public MovableOptionsDialog(MovablePanel mp)
       throws HeadlessException
  {
    super(ElviMex.app, Util.convertToDisplay(mp.getName()));
    this.mp = mp;
    name = Util.convertToDisplay(mp.getName());
    setSize(360, 120);
    setModal(true);        
    curColor = mp.getBackground();
    String borderStr = mp.getBorderStr();
    prefs.getAsBoolean(borderStr, true);
    
    backgroundButton.setBackground(curColor);

    centerPanel.setLayout(new FlowLayout(FlowLayout.LEFT));
    centerPanel.add(backgroundButton);
    centerPanel.add(opaqueCb);
    // The listeners are attached before the checkboxes are set, so selecting a box below fires
    // itemStateChanged, which reapplies the panel's current state and writes it to the
    // preferences.
    opaqueCb.addItemListener(this);
    borderCb.addItemListener(this);
    borderCb.setSelected(mp.getBorder() != null);
    opaqueCb.setSelected(mp.isOpaque());
    // The colour button is usable only while the panel is opaque, and the opacity checkbox keeps
    // it in step.
    backgroundButton.setEnabled(mp.isOpaque());
    centerPanel.add(borderCb);
    // Only deletable panels get a delete button, so actionPerformed never sees one from a fixed
    // panel.
    if(mp.canDelete) {
      centerPanel.add(deleteButton);
      deleteButton.addActionListener(this);
    }
    
    backgroundButton.setMinimumSize(new Dimension(60, 23));
    backgroundButton.addActionListener(this);
    getContentPane().setLayout(new BorderLayout());
    getContentPane().add(centerPanel, BorderLayout.CENTER);
    pack();
  }

  public void itemStateChanged(ItemEvent ie)
  {
    if(ie.getSource() == opaqueCb) {
      boolean opaque = opaqueCb.isSelected();
      mp.setOpaque(opaque);
      String bgOpaqueStr = mp.getOpaqueStr();
      prefs.props.setProperty(bgOpaqueStr, opaque ? "true" : "false");
      backgroundButton.setEnabled(mp.isOpaque());
    }
    else if(ie.getSource() == borderCb) {
      String borderStr = mp.getBorderStr();
      // The border is stored as a plain true/false property, and setPrefs rebuilds a black line
      // border from it.
      if(borderCb.isSelected()) {
        Border blackline = BorderFactory.createLineBorder(Color.black);
        mp.setBorder(blackline);
        prefs.props.setProperty(borderStr, "true");
      }
      else {
        mp.setBorder(null);
        prefs.props.setProperty(borderStr, "false");
      }
    }
    mp.repaint();
  }

  public void actionPerformed(ActionEvent ae)
  {
    if(ae.getSource() == backgroundButton) {
      Color newColor = JColorChooser.showDialog(this, "Choose Color for " + name, curColor);
      // A cancelled chooser returns null, which leaves the current colour unchanged.
      if(newColor != null) {
        curColor = newColor;
        backgroundButton.setBackground(curColor);
        mp.setBackground(curColor);
      }
      repaint();
    }
    else if(ae.getSource() == deleteButton) {
      // closePanel removes the panel only when it can be deleted, and the dialog is disposed
      // whatever the result.
      mp.closePanel();
      dispose();
    }
  }
  
}
