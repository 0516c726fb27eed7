package elvimex;

import java.awt.BorderLayout;
import java.util.Vector;

import javax.swing.JPanel;

/**
 * The multi-experiment wizard's second page: the chosen datasets beside a table of the document's
 * parameters, whose values are copies that the page may change.
 */
public class CFMEParameterPanel extends JPanel {
  public CFMEParameterPanel(Document doc, JPanel selectedPanel) {
    super(new BorderLayout());
    add(selectedPanel, BorderLayout.WEST);
    try {
      Vector<parm_info> parms = new Vector<parm_info>();
      for (Object o : doc.getParms()) {
        parm_info p = (parm_info) o;
        parms.add(new parm_info(p.symidx, doc.getModel().getparam(p.symidx)));
      }
      ParameterPanelForCurveFit pp = new ParameterPanelForCurveFit(new ParamSet(doc, cn.parametersStr, "",
          parms, ElviMex.integrationMethods[doc.getModel().getimethod()]));
      pp.setDoc(doc);
      add(pp, BorderLayout.CENTER);
    }
    catch (Exception ex) {
      ElviMex.app.debug.report(ex);
    }
  }
}
