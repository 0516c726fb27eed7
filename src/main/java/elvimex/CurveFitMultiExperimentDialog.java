/*
 * Runs a modal, resizable dialog that walks through a multi-experiment curve fit, centred over the
 * main application window. The constructor builds the data panel, turns on window and component
 * events, then lays out the dialog in jbInit. Pressing Next swaps the content pane's contents for
 * a parameter panel built from the data panel's current selection. Cancel and the window close box
 * both dispose the dialog through doCancel.
 */
package elvimex;

import WellaVan.Model;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.WindowEvent;

import javax.swing.JButton;

public class CurveFitMultiExperimentDialog extends ButtonDialog {
  /**
   * Holds the main application window; jbInit reads its size and location to centre the dialog.
   */
  private Frame parent = null;
  private Document doc;
  private Model model;
  private ElviMex app = ElviMex.app;

  private JButton jButtonCancel = new JButton(cn.cancelStr);
  private JButton jButtonOK = new JButton(cn.okStr);
  public JButton jButtonNext = new JButton(cn.nextStr);
  public JButton jButtonPrev = new JButton(cn.prevStr);

  private CFMEDataPanel dataPanel;
  private CFMEParameterPanel parameterPanel;

  public boolean ok;

  public CurveFitMultiExperimentDialog(Document doc) {
    super(ElviMex.app, "Curve Fit Multi-Experiment");
    setModal(true);
    parent = ElviMex.app;

    this.doc = doc;
    model = doc.getModel();
    // Must be created before jbInit runs, because jbInit puts this panel in the centre of the
    // content pane.
    dataPanel = new CFMEDataPanel(this, doc);

    // Turning on these event types makes the overridden processWindowEvent and
    // processComponentEvent receive events without any listener being registered.
    enableEvents(AWTEvent.WINDOW_EVENT_MASK);

    enableEvents(AWTEvent.COMPONENT_EVENT_MASK);
    try {
      jbInit();
    } catch (Exception ex) {
      // Setup failures are reported rather than thrown, so the dialog is still constructed,
      // possibly only partly laid out.
      app.debug.report(ex);
    }
  }

  private void doCancel() {
      this.dispose();
  }

  private void jButtonCancel_actionPerformed(ActionEvent e) {
      doCancel();
  }
  private void jButtonNext_actionPerformed(ActionEvent e) {
      getContentPane().removeAll();

      // Each press of Next builds a fresh parameter panel from whatever the data panel has
      // selected at that moment.
      parameterPanel = new CFMEParameterPanel(doc, dataPanel.addRemovePanel.selectedPanel);
      getContentPane().add(parameterPanel, BorderLayout.CENTER);

      // validate recomputes the layout after the children change; without it the new panel would
      // not be sized or shown.
      validate();
      repaint();
  }
  private void jButtonPrev_actionPerformed(ActionEvent e) {
  }

    @Override
    protected void processWindowEvent(WindowEvent e) {
      if (e.getID() == WindowEvent.WINDOW_CLOSING) {
          doCancel();
      }
      super.processWindowEvent(e);
    }

    @Override
    protected void processComponentEvent(ComponentEvent e) {
      // Clamps each dimension separately: with a 400x300 minimum, a drag to 350x320 becomes
      // 400x320.
      if (e.getID() == ComponentEvent.COMPONENT_RESIZED) {
        Dimension d = this.getSize();
        Dimension md = this.getMinimumSize();
        if (d.getHeight() < md.getHeight()) d.setSize(d.getWidth(), md.getHeight());
        if (d.getWidth() < md.getWidth()) d.setSize(md.getWidth(), d.getHeight());
        this.setSize(d);
      }
      super.processComponentEvent(e);
    }

    private void jbInit() throws Exception {
      setModal(true);

      jButtonCancel.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) {
            jButtonCancel_actionPerformed(e);
        }
      });

      jButtonNext.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) {
            jButtonNext_actionPerformed(e);
        }
      });
      jButtonPrev.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) {
            jButtonPrev_actionPerformed(e);
        }
      });

      setMinButtonSizes(jButtonOK, jButtonCancel);

      addButton(jButtonPrev);
      addButton(jButtonNext);
      addButton(jButtonCancel);

      getContentPane().add(dataPanel, BorderLayout.CENTER);

      this.setResizable(true);
      this.setSize(this.getPreferredSize());

      // Centring example: a 1000x800 parent at (100,50) and a 400x300 dialog give (600/2+100,
      // 500/2+50) = (400,300). If the dialog is larger than the parent, the offsets go negative
      // and the dialog starts left of or above the parent.
      Dimension frmSize = parent.getSize();
      Point loc = parent.getLocation();
      this.setLocation((frmSize.width - this.getWidth()) / 2 + loc.x,
                  (frmSize.height - this.getHeight()) / 2 + loc.y);

    }
}
