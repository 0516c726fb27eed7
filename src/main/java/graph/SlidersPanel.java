/*
 * Holds one SliderPanel row for each slider the document defines and keeps the rows in step with
 * document events. The constructor subscribes to four notifier events, and somethingChanged acts
 * only on events raised by this panel's document. It disables the panel while a run is in
 * progress, rebuilds the rows on rebuild and refreshes their values on repair. setDoc must be
 * called before any rows exist, because init does nothing without a document. saveMe and loadMe
 * write and read the panel's block; the slider definitions themselves are stored in the document,
 * not in the panel.
 */
package graph;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.LineNumberReader;

import elvimex.DocPanel;
import elvimex.Document;
import elvimex.ElviMex;
import elvimex.MadonnaListener;
import elvimex.ParseException;

import lantenor.SliderInfo;

public class SlidersPanel extends DocPanel implements ActionListener,
        MadonnaListener {
    
    /**
     * Starts as a single cell; init sets the row count to the number of sliders so that each
     * slider gets a full-width row.
     */
    GridLayout gridLayout = new GridLayout(1, 1);

    public static String id = "graph.SlidersPanel";

    private int rowHeight = 23;

    private ElviMex app = ElviMex.app;

    private COutputFrame gtp; // the output frame we belong to

    public SlidersPanel() {
        this.setLayout(gridLayout);
        this.setBackground(Color.white);
        makeIconifiable = false;
        makeMaximizable = false;
        ElviMex.app.notifier.addMadonnaListener(this, "runStarted");
        ElviMex.app.notifier.addMadonnaListener(this, "runStopped");
        ElviMex.app.notifier.addMadonnaListener(this, "rebuild");
        ElviMex.app.notifier.addMadonnaListener(this, "repair");
    }

    /**
     * Only SliderPanel children are refreshed, and each one reads its parameter back from the
     * model.
     */
    public void repair() {
        Component[] comps = this.getComponents();
        for (Component comp : comps) {
            if (comp instanceof SliderPanel) {
                SliderPanel sp = (SliderPanel) comp;
                sp.repair();
            }
        }

    }

    public boolean canExport() {
        return false;
    }

    public void saveAs() {}

    public boolean canPrint() {
        return false;
    }

    public void printPreview() {}

    public void print() {}

    /**
     * Each command is matched by identity against this panel's document, so events raised by other
     * documents are ignored.
     */
    public void somethingChanged(ActionEvent ae) {
        Document sourceDoc = null;
        String command = ae.getActionCommand();
        Object source = ae.getSource();
        if (source instanceof Document)
            sourceDoc = (Document) source;

        if (command.equals("runStarted")) {

            if (this.doc == sourceDoc) {
                setEnabled(false);
            }
        }
        else if (command.equals("runStopped")) {
            if (this.doc == sourceDoc) {
                setEnabled(true);
            }
        }

        else if (command.equals("rebuild")) {
            if (this.doc == sourceDoc) {
                rebuild();
            }
        }

        else if (command.equals("repair")) {
            if (this.doc == sourceDoc) {
                repair();
            }
        }
    }

    public Document getNotifyDocument() {
        return doc;
    }

    protected boolean isClosable() {
        return true;
    }

    public void closeIt() {
    }

    /**
     * A fixed 30 pixels plus rowHeight for each slider, so three sliders ask for 99.
     */
    public int getPreferredHeight() {
        int numRows = doc.get_nsliders();
        return 30 + numRows * rowHeight;
    }

    public Dimension getPreferredSize() {
        return new Dimension(600, getPreferredHeight());
    }

    public void setDoc(Document doc) {
        this.doc = doc;
        init();
    }

    public void setGraphTabPanel(COutputFrame gtp) {
        this.gtp = gtp;
    }

    /**
     * Discards all rows and builds a fresh SliderPanel for each slider. If the owning frame is
     * set, it is revalidated so it picks up the new height. A failure in any SliderPanel
     * constructor is reported and leaves only the rows built before it.
     */
    public void init() {
        try {
            if (doc != null) {
                this.removeAll();
                int numSliders = doc.get_nsliders();
                for (int i = 0; i < numSliders; i++) {
                    SliderPanel sp = new SliderPanel(doc, doc.get_slider(i));
                    this.add(sp);
                }
                gridLayout.setRows(numSliders);
                if (gtp != null) {
                    gtp.invalidate();
                    gtp.validate();
                }
            }
        }
        catch (Exception ex) {
            app.debug.report(ex);
        }
    }

    public void update(int symidx) {
    }

    public void rebuild() {
        init();
    }

    public boolean canSave() {
        return true;
    }

    /**
     * Writes an opening tag, the DocPanel settings, every slider definition of the document and a
     * closing tag, which is the layout loadMe expects.
     */
    public void saveMe(BufferedWriter bw) throws IOException, Exception {
        bw.write(getIdInBracketsNl());
        super.saveMe(bw); // this will write out the docPanel stuff
        int count = doc.get_nsliders();
        for (int i = 0; i < count; i++) {
            SliderInfo sliderInfo = doc.get_slider(i);
            sliderInfo.saveMe(bw);
        }
        bw.write(getNotIdInBracketsNl());
    }

    /**
     * Reads lines until the closing tag; running out of input raises a ParseException carrying the
     * current line number. Each SliderInfo block is appended to the document's slider list, so doc
     * must already be set, and lines that match no tag are skipped.
     */
    public void loadMe(LineNumberReader br) throws IOException, IllegalAccessException,
            InstantiationException, ParseException, ClassNotFoundException, Exception {
        while (true) {
            String line = br.readLine();
            if (line == null)
                throw new ParseException("" + br.getLineNumber());
            else if (line.startsWith("<DocPanel>")) {
                super.loadMe(br); // this will read in the docPanel stuff
            }
            else if (line.startsWith("<SliderInfo>")) {
                SliderInfo slider = new SliderInfo(doc);
                slider.loadMe(br);
                doc.add_slider(slider);
            }
            else if (line.startsWith(this.getNotIdInBrackets()))
                return;
        }
    }

    /**
     * Asks the parameters menu to define sliders without naming a particular one; errors are
     * reported, not thrown.
     */
    public void actionPerformed(ActionEvent ae) {
        try {
            ElviMex.app.parametersMenu.defineSliders(null);
        }
        catch (Exception ex) {
            app.debug.report(ex);
        }
    }
}
