/*
 * Lets the user move parameters of the document's model from an available list into a sensitivity
 * list, then turns the chosen names into parameter records. The document constructor fills the
 * first list of AddRemLists with parameter names, leaving out reserved ones. Ok or Cancel closes
 * the dialog, and the caller then reads the result from get_sensitivity, which yields the empty
 * list when the dialog was cancelled.
 */
package elvimex;

import WellaVan.Model;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

public class SensitivityDialog extends JDialog {

 /**
  * Names left out of the available list, matched case-insensitively.
  */
 String omitParams[]= { "DT", "DTMIN", "DTMAX", "DTOUT", "TOLERANCE", "ROOTTOL", "STARTTIME", "STOPTIME" };
	
 private Document doc;
 private Model model;
 
 private Vector<parm_info> sensitivityparams = null;

 private boolean cancelled = false;

 private JPanel panel1 = new JPanel();
 private JPanel jPanel1 = new JPanel();
 private JButton jButtonCancel = new JButton();
 private JButton jButtonOk = new JButton();

 public AddRemLists arl;

 private TitledBorder titledBorder1;
 private TitledBorder titledBorder2;
 
 public SensitivityDialog(Frame frame, String title, boolean modal) {
	
	super(frame, title, modal);
    try {
    arl = new AddRemLists(cn.parametersStr,cn.sensitivityStr);

    // jbInit always calls setModal(true), so the modal argument has no lasting effect.
    jbInit();
    pack();

	setSize ( 400, 300 );
	
    } catch(Exception e) {
      e.printStackTrace();
    }
  }

public SensitivityDialog(Document doc) throws Exception {
    
 // Runs the layout constructor first, so arl exists before its first list is filled below.
 this(null, cn.sensitivityStr, false);
 this.doc = doc;
 model = doc.getModel();
 parm_info param = null;

 sensitivityparams = new Vector<parm_info>();

 Enumeration e = doc.getParms().elements();
 while (e.hasMoreElements()) {
	param = (parm_info)e.nextElement();

	/* omit built-in or reserved parameters */
	String s = model.getname(param.symidx);
	// Each kept name is the model symbol name for the parameter's symidx.
	if (!omitParamFromParamList(s)) {
	  arl.listModel1.addElement(s);
	}
 }
}

  private void jbInit() throws Exception {

	getContentPane().setLayout(new BorderLayout());
	panel1.setLayout(new BorderLayout());

	jButtonCancel.setText(cn.cancelStr);
	jButtonCancel.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
		jButtonCancel_actionPerformed(e);
      }
    });
	
	jButtonOk.setText(cn.okStr);
	
	jButtonOk.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
		jButtonOk_actionPerformed(e);
      }
    });
	
	jPanel1.setLayout(new FlowLayout());
	jPanel1.setBorder(new TitledBorder(""));
	arl.setBorder(new TitledBorder(""));
	
	getContentPane().add(panel1, BorderLayout.CENTER);
	panel1.add(arl, BorderLayout.CENTER);
	panel1.add(jPanel1, BorderLayout.SOUTH);

	jPanel1.add(jButtonCancel, null);
	jPanel1.add(jButtonOk, null);
	
	this.setModal(true);

  }
  
  /**
   * Both buttons close the dialog; after Cancel, get_sensitivity ignores the chosen names in arl.
   */
  void jButtonOk_actionPerformed(ActionEvent e) {
	cancelled = false;
	dispose();
  }

  void jButtonCancel_actionPerformed(ActionEvent e) {
	cancelled = true;
	dispose();
  }

  private boolean omitParamFromParamList(String name) {
	for (int i=0; i<omitParams.length; i++) {
	  if (name.equalsIgnoreCase(omitParams[i])) return true;
	}
	return false;
  }
  
  public Vector get_sensitivity() {
	Model m = doc.getModel();
	// Cancel returns the list without adding any of the chosen names.
	if (cancelled) return sensitivityparams;
	try{
		for (int i = 0;i < arl.jList2.getModel().getSize(); i++) {
		  String s = (String)arl.jList2.getModel().getElementAt(i);
		  // Names are uppercased and an "INIT " prefix is removed, so "init k" looks up symbol
		  // "K".
		  s = s.toUpperCase();	
		  if (s.startsWith("INIT ")) {
			s = s.substring(5);
		  }
		  
		  int symidx = m.findsym(s);
		  // Keeps only names that resolve to a positive symbol index that the model reports as a
		  // parameter; others are skipped silently.
		  if (symidx > 0 && m.isparam(symidx)) {
			parm_info param = new parm_info(symidx,m.getparam(symidx));
			sensitivityparams.add(param);
		  }
			
		}
		
	}
	catch(Exception e){
		e.printStackTrace();
		// A failure returns null rather than a partial list.
		return null;
	}
	
	return sensitivityparams;
  }
}
