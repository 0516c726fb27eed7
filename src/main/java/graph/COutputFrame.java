package graph;

import WellaVan.Model;

import java.awt.event.ActionEvent;
import java.util.Date;
import java.util.Vector;

import elvimex.Document;
import elvimex.ParameterPlotInfo;
import elvimex.Run;
import elvimex.parm_info;

import lantenor.PrmID;
import lantenor.SymID;
import lantenor.XVarID;
import lantenor.YVarID;

/**
 * One graph of a document: its view (a COutputView, the panel that the document shows) and the
 * runs the graph draws. A locked graph takes no new runs; with overlay on, a new run is drawn
 * beside the earlier ones instead of replacing them. A parameter plot has the swept parameter
 * as ivar.
 */
public class COutputFrame {

    public Document doc;
    public Date lastAccessed = new Date();
    public ParameterPlotInfo ppi;

    private COutputView cview;
    private Vector<Run> runs = new Vector<Run>();
    private boolean lock, overlay;
    private parm_info ivar;
    private String caption = "";

    /**
     * Makes the view; with a compiled model it is set up to plot every variable of the model
     * against TIME.
     */
    public COutputFrame(Document doc) throws Exception {
        this.doc = doc;
        cview = new COutputView(this);
        cview.setDoc(doc);
        Model model = doc.getModel();
        if (model != null) {
            cview.buildCOutputView(this);
            Vector<YVarID> yvars = new Vector<YVarID>();
            for (int i = 0; i < model.countsym(); i++) {
                if (model.isusersym(i) && model.isvar(i) && model.isdisplay(i))
                    yvars.add(new YVarID(new SymID(model, i)));
            }
            cview.set_yvars(yvars);
        }
    }

    public Document getDoc() { return doc; }
    public COutputView get_cview() { return cview; }
    public String getName() { return doc.getTitle(); }

    public Vector<Run> get_runs() { return runs; }

    /** Shows a finished run: after the earlier runs with overlay on or ovl, else in their place. */
    public void add_run(Run r, boolean ovl) {
        if (lock)
            return;
        if (!overlay && !ovl)
            runs.clear();
        runs.add(r);
        cview.incremental_clear();
        cview.invalidate(COutputView.u_rebuild);
        cview.update_msg();
        update_caption();
    }

    public void OnGraphDiscardAllRuns() {
        runs.clear();
        cview.invalidate(COutputView.u_rebuild);
        cview.update_msg();
    }

    public void OnGraphDiscardLastRun() {
        if (!runs.isEmpty())
            runs.removeElementAt(runs.size() - 1);
        cview.invalidate(COutputView.u_rebuild);
        cview.update_msg();
    }

    public boolean get_lock() { return lock; }
    public boolean get_overlay() { return overlay; }

    public void OnLock() {
        lock = !lock;
        update_caption();
    }

    public void OnOverlay() { overlay = !overlay; }

    public void OnRun() throws Exception { doc.run_single(); }

    public void OnGrid() { cview.toggle_grid(); }
    public void OnColors() { cview.toggle_colors(); }
    public void OnPoints(ActionEvent ae) { cview.toggle_points(); }
    public void OnFFT() { cview.toggle_fft(); }
    public void OnScroll() { cview.toggle_scroll(); }
    public void OnZoomout(boolean all) { cview.zoom_out(all); }
    public void OnGraphDataButtons() { cview.toggle_dbtn(); }

    public parm_info get_ivar() { return ivar; }
    /** Makes this a parameter plot of p, drawn against p. */
    public void set_ivar(parm_info p) {
        ivar = p;
        if (p != null)
            cview.set_xvar(new XVarID(new PrmID(doc.getModel(), p.symidx)));
    }
    public ParameterPlotInfo getParameterPlotInfo() { return ppi; }
    public void setParameterPlotInfo(ParameterPlotInfo p) { ppi = p; }

    /** The variables shown against the x variable, such as "X, Y vs TIME", marked when locked. */
    public void update_caption() {
        String x = cview.get_label(0, true), y = cview.get_label(1, true), y2 = cview.get_label(2, true);
        if (x == null)
            return;
        if (y2.length() > 0)
            y = y.length() > 0 ? y + ", " + y2 : y2;
        caption = y + " vs " + x + (lock ? " (locked)" : "");
    }

    public String get_caption() { return caption; }

    public void update_zoomout() {
        cview.getGraphToolBar().zoomOutButton.setEnabled(cview.get_zoom());
    }

    public void update_init_cond() {
        cview.getGraphToolBar().initialConditionsToggleButton.setEnabled(cview.get_init_cond() || cview.can_init_cond());
    }

    public void updateNullclinesButton() {
        GraphToolBar tb = cview.getGraphToolBar();
        tb.nullclineButton.setEnabled(cview.getNullclinesVisible() || cview.canShowNullclines());
        tb.nullclineButton.setSelected(cview.getNullclinesVisible());
    }

    /** Shows the tool bar buttons that suit the table or the graph. */
    public void show_buttons(boolean table) { cview.getGraphToolBar().init(); }

    public void repair() { cview.repair(); }

    public void setVisible(boolean on) { cview.setVisible(on); }
    public void invalidate() { cview.invalidate(); }
    public void validate() { cview.validate(); }

    // script API (embed.JythonPanel's help)

    public void plotVariable(String name, boolean visible, boolean rightAxis) throws Exception {
        cview.plotVariable(name, visible, rightAxis);
    }

    public void setLock(boolean on) {
        if (lock != on)
            OnLock();
    }

    /** Names the graph and its tab. */
    public void setTitle(String name) {
        cview.setName(name);
        doc.multiPanel.setTabTitle(cview, name);
    }
}
