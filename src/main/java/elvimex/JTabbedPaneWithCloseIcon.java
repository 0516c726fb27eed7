package elvimex;

import java.awt.Component;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.Icon;
import javax.swing.JTabbedPane;

/**
 * A tabbed pane whose tabs, while showCloseTabs is on, carry a cross that closes the panel.
 */
public class JTabbedPaneWithCloseIcon extends JTabbedPane {
  protected boolean showCloseTabs = false;

  public JTabbedPaneWithCloseIcon() {
    addMouseListener(new MouseAdapter() {
      public void mouseClicked(MouseEvent e) {
        int i = getUI().tabForCoordinate(JTabbedPaneWithCloseIcon.this, e.getX(), e.getY());
        if (i < 0)
          return;
        Icon icon = getIconAt(i);
        if (icon instanceof CloseTabIcon && ((CloseTabIcon) icon).bounds.contains(e.getPoint())) {
          Component comp = getComponentAt(i);
          // Panels that may not be closed keep their tab.
          if (comp instanceof DocPanel && !((DocPanel) comp).isClosable())
            return;
          removeTabAt(i);
          if (comp instanceof DocPanel)
            ((DocPanel) comp).closeIt();
        }
      }
    });
  }

  public void addTab(String title, Component comp) {
    super.addTab(title, showCloseTabs ? new CloseTabIcon(null) : null, comp);
  }
}
