package elvimex;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ContainerAdapter;
import java.awt.event.ContainerEvent;

import javax.swing.JPanel;
import javax.swing.JSplitPane;

/**
 * The middle of a document: two tab sets in a split pane. The right tab set shows only while it
 * holds a panel. The divider is kept as the fraction of the space given to the left tab set.
 */
public class MiddlePanel extends JPanel {
  public TabSplitter leftts = new TabSplitter();
  public TabSplitter rightts = new TabSplitter();
  private JSplitPane split = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, leftts, rightts);
  /**
   * A fraction waiting for the split pane to get its size, or -1.
   */
  private double pendingPercent = -1;

  public MiddlePanel() {
    setLayout(new BorderLayout());
    // MultiPanel's layout gives the middle at least this width beside the side panels.
    setMinimumSize(new Dimension(450, 100));
    add(split, BorderLayout.CENTER);
    rightts.setVisible(false);
    rightts.addContainerListener(new ContainerAdapter() {
      public void componentAdded(ContainerEvent e) {
        rightts.setVisible(true);
      }

      public void componentRemoved(ContainerEvent e) {
        rightts.setVisible(rightts.getTabCount() > 0);
      }
    });
  }

  public void doLayout() {
    super.doLayout();
    if (pendingPercent >= 0 && split.getWidth() > 0 && rightts.isVisible()) {
      split.setDividerLocation(pendingPercent);
      pendingPercent = -1;
    }
  }

  public void setDoc(Document doc) {
    leftts.setDoc(doc);
    rightts.setDoc(doc);
  }

  public void setSelectedComponent(Component comp) {
    if (rightts.containsComponent(comp))
      rightts.setSelectedComponent(comp);
    else if (leftts.containsComponent(comp))
      leftts.setSelectedComponent(comp);
  }

  public void setTabTitle(DocPanel dp, String title) {
    leftts.setTabTitle(dp, title);
    rightts.setTabTitle(dp, title);
  }

  public void closePanel(DocPanel dp) {
    if (leftts.containsComponent(dp) || rightts.containsComponent(dp)) {
      leftts.remove(dp);
      rightts.remove(dp);
      dp.closeIt();
    }
  }

  /**
   * The fraction as text, read back by setDividerPercent when the document is loaded; 1 while
   * the right tab set is hidden.
   */
  public String getDividerPercent() {
    int size = (split.getOrientation() == JSplitPane.HORIZONTAL_SPLIT ? split.getWidth() : split.getHeight())
        - split.getDividerSize();
    if (!rightts.isVisible() || size <= 0)
      return "" + (pendingPercent >= 0 ? pendingPercent : 1.0);
    return "" + Math.min(1.0, split.getDividerLocation() / (double) size);
  }

  public void setDividerPercent(double percent) {
    pendingPercent = percent;
    revalidate();
  }

  /**
   * JSplitPane.HORIZONTAL_SPLIT puts the tab sets side by side, VERTICAL_SPLIT one above the other.
   */
  public String getOrientation() {
    return "" + split.getOrientation();
  }

  public void setOrientation(int orientation) {
    split.setOrientation(orientation);
  }
}
