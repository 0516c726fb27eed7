/*
 * Panel listing the document's one-dimensional datasets in an AddRemovePanel, with an import
 * button below it that asks the document to import another dataset. The constructor builds the
 * layout, fills the list once and switches the owning dialog's previous and next buttons.
 */
package elvimex;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JPanel;

import lantenor.DSEntry;

public class CFMEDataPanel extends JPanel
{
    private JButton importBtn = new JButton();
    private ButtonDialog parent;
    private JPanel southPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
    private Document doc;
    private ElviMex app = ElviMex.app;

    public AddRemovePanel addRemovePanel = new AddRemovePanel();
    // Gets a list of 1D dataset names in the current document.
    private Vector getDatasetNames()
    {
        // Keeps the dataset manager's order, skips any entry it reports as 2D, and returns an
        // empty vector when none qualify.
        DatasetManager dsm = doc.get_dsm();
        Vector<String> names = new Vector<String>();
        for (int i = 0; i < dsm.datasets.size(); i++)
        {
            DSEntry ds = dsm.datasets.elementAt(i);
            if (!dsm.is2D(ds)) names.add(ds.getName());
        }
        return names;
    }

    //Do import.
    void importBtn_actionPerformed(ActionEvent e)
    {
        try{
            doc.OnModelImportDataset();
        }
        catch(Exception ex){
            // Import failures go to the app's debug reporter instead of propagating out of the
            // button listener.
            app.debug.report(ex);
        }
    }

    public CFMEDataPanel(CurveFitMultiExperimentDialog parent, Document doc){
        this.parent = parent;
        // doc must be set here, before getDatasetNames runs at the end of the constructor.
        this.doc = doc;
        importBtn.setText(cn.importDatasetStr + cn.threeDotsStr);
        importBtn.setMnemonic(cn.importMnemonic);
        importBtn.addActionListener(new ActionListener(){
               public void actionPerformed(ActionEvent e){
                    importBtn_actionPerformed(e);
               }});



        setPreferredSize(new Dimension(500,500));
        setBackground(Color.cyan);
        setLayout(new BorderLayout());
        southPanel.add(importBtn);
        add(southPanel, BorderLayout.SOUTH);
        add(addRemovePanel,BorderLayout.CENTER);

        addRemovePanel.setDataName("Datasets");
        addRemovePanel.initAvailableNames(getDatasetNames());

        parent.jButtonPrev.setEnabled(false);
        parent.jButtonNext.setEnabled(true);
    }
}
