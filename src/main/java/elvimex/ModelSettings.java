/*
 * A small dialog for a model's simulation settings, with two check boxes for stop-on-exception and
 * fast execution. `jbInit` reads the document's current flags into the boxes. Each click writes
 * the new state straight back to the document, so a change takes effect at once, with nothing to
 * confirm. The delegating constructors all funnel into the first one, which needs the document set
 * before layout. Resize events are clamped so the dialog never shrinks below its minimum size.
 */
package elvimex;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;

import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JPanel;

/**
 * ModelSettings lets user change various simulation settings.
 */
public class ModelSettings
  extends JDialog
  implements ActionListener
{
  private Document doc = null;
  JPanel mainPanel = new JPanel();

  private FlowLayout flowLayout1 = new FlowLayout();

  // check boxes
  private JPanel checkPanel = new JPanel();
  private JCheckBox stopChk = new JCheckBox();
  private JCheckBox fastChk = new JCheckBox();
  private GridLayout gridLayout1 = new GridLayout(1,1);
  private BorderLayout borderLayout2 = new BorderLayout();
  
  /**
   * Shared application instance, used to report failures while disposing.
   */
  private ElviMex app = elvimex.ElviMex.app;

  public ModelSettings( Frame frame, String title,
                        boolean modal, Document curdoc  )
  throws Exception
  {
    super( frame, title );
    setModal(modal);
    // Must be assigned before `jbInit`, which reads `doc.get_xstop()` and `doc.get_fast()` to set
    // the initial check states.
    doc = curdoc;
    jbInit();
    setSize(400,50);
    // Enabling component events makes `processComponentEvent` receive resize events even though no
    // listener is registered.
    enableEvents( AWTEvent.COMPONENT_EVENT_MASK );
  }

  public ModelSettings( Frame frame, Document curdoc )
  throws Exception
  {
    this( frame, cn.modelSettingsStr, false, curdoc );
    doc = curdoc;
  }

  public ModelSettings( Document curdoc )
  throws Exception
  {
    this( null, cn.modelSettingsStr, false, curdoc );
    doc = curdoc;
  }

  protected void processComponentEvent( ComponentEvent e )
  {
    // Each dimension is raised to the minimum separately. For example, with a 200x50 minimum, a
    // 150x80 size becomes 200x80.
    if( e.getID() == ComponentEvent.COMPONENT_RESIZED ){
      Dimension d = getSize();
      Dimension md = getMinimumSize();
      if( d.getHeight() < md.getHeight() )
        d.setSize(d.getWidth(), md.getHeight());
      if( d.getWidth() < md.getWidth() )
        d.setSize(md.getWidth(), d.getHeight());
      setSize(d);
    }
    super.processComponentEvent(e);
  }

  private void jbInit() throws Exception
  {
    this.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
    this.setModal(true);
    this.setResizable(false);
    this.setTitle(cn.modelSettingsStr);
    mainPanel.setLayout(borderLayout2);

    flowLayout1.setAlignment(FlowLayout.RIGHT);

    // checkbox panel
    checkPanel.setLayout(gridLayout1);
    stopChk.setSelected(doc.get_xstop());
    stopChk.setText(cn.stoponexceptionStr);
    stopChk.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        stopChk_actionPerformed(e);
      }
    });
    fastChk.setToolTipText("");
    fastChk.setSelected(doc.get_fast());
    fastChk.setText(cn.fastexecutionStr);
    fastChk.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        fastChk_actionPerformed(e);
      }
    });

    // main panel
    mainPanel.setMinimumSize(new Dimension(200,50));
    mainPanel.setPreferredSize(new Dimension(400,50));
    this.getContentPane().add(mainPanel, BorderLayout.CENTER);
    mainPanel.add(checkPanel, BorderLayout.NORTH);

    // checkPanel placement
    checkPanel.add(stopChk, null);
    checkPanel.add(fastChk, null);

    this.pack();
  }

  /** Cancel button. */
  void cancelButton_actionPerformed(ActionEvent e)
  {
    dispose();
  }

  /** OK button. */
  void okButton_actionPerformed(ActionEvent e)
  {
    try{
      dispose();
    }catch(Exception ex){
      app.debug.report(ex);
    }
  }

  public void actionPerformed (ActionEvent e)
  {
  }

  /** Stop on exception.*/
  void stopChk_actionPerformed(ActionEvent e)
  {
    // Writes the new state to the document immediately, so closing the dialog any way keeps the
    // change.
    doc.set_xstop(stopChk.isSelected());
  }

  /** Fast execution.*/
  void fastChk_actionPerformed(ActionEvent e)
  {
    // Writes the new state to the document immediately, like the stop-on-exception box.
    doc.set_fast(fastChk.isSelected());
  }
}
