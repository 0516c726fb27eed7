/*
 * Shows a left-aligned row of DataButtons, one per named data vector, each given a colour from the
 * histogram panel's palette. Clicking a button selects its variable in the histogram and repaints
 * the histogram canvas. The first paint that finds a button selects that first button's variable.
 */
package elvimex;

import java.awt.Color;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.JPanel;

class DataPanel extends JPanel implements ActionListener {
  public DataPanel(HistogramPanel hist) {
    super();
    this.hist = hist;
    this.setLayout(new FlowLayout(FlowLayout.LEFT));
  }

  @Override
  public void paint(Graphics g) {
    super.paint(g);
    // The flag clears only once a child exists, so paints of an empty panel keep retrying. The
    // cast expects every child to be a DataButton.
    if (firstTime) {
      Component comps[] = this.getComponents();
      if (comps != null && comps.length > 0) {
        DataButton db = (DataButton) comps[0];
        hist.selectVariable(db.getText());
        hist.invalidate();
        firstTime = false;
      }
    }

  }

  public void actionPerformed(ActionEvent e) {
    // The event's action command is passed to the histogram as the variable name.
    String str = e.getActionCommand();
    hist.selectVariable(str);
    hist.histCanvas.invalidate();
    hist.histCanvas.repaint();
  }

  public void setColors(Color background, Color foreground,
                        Color textColor, Color gridColor) {
    // Only the current button, if one is set, gets the new foreground colour; the other buttons
    // keep theirs.
    if (curDataButton != null)
      curDataButton.foregroundColor = foreground;
    setBackground(background);
  }

  /**
   * Returns the first palette index the histogram reports as unused, or 0 when every colour is
   * taken.
   */
  private int findColorIdx() {
    int idx = 0;
    for(idx = 0; idx < hist.colors.size(); idx++)
     if (!hist.colorIsUsed(idx))
       return idx;
    return 0;

  }

  public DataButton addDataButton(String name, Vector<Double> vec) {
    int colorIdx = findColorIdx();
    if (colorIdx >= hist.colors.size()) {
      colorIdx = colorIdx % hist.colors.size();
    }
    Color foregroundColor = hist.colors.elementAt(colorIdx);
    DataButton db = new DataButton(name, vec);
    db.setBackground(hist.buttonBackgroundColor);
    db.setFont(hist.font);
    db.setForegroundColor(foregroundColor);
    // The chosen palette index is stored on the button along with the colour itself.
    db.colorIdx = colorIdx;
    db.addActionListener(this);
    this.add(db);
    return db;
  }

  private boolean firstTime = true;
  public DataButton curDataButton;
  private HistogramPanel hist;
}
