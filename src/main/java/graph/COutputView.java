/*
 * Shows model-run results and imported datasets as a graph or, in table mode, as a table, together
 * with a toolbar, optional per-variable toggle buttons, a readout, a legend and movable panels. A
 * constructor must run first, because it creates plot, readout and toolbar. After it, one of the
 * buildCOutputView overloads picks the x and y variables and the display flags. Each change goes
 * through invalidate(level), which sets rebuild flags and calls build_plot; build_plot adds the
 * shown imported datasets and then each run through add_run and plot_data, and paint lays the plot
 * out again when pcalc is set. Axis zooms are kept on three stacks chosen by the FFT and
 * oscilloscope flags, and mode toggles push and pop around the flag change so each mode keeps its
 * own scales. saveMe writes the view as tagged text lines, loadMe reads them back in the same
 * order, and somethingChanged reacts to notifier commands about preferences and datasets.
 */
package graph;

import WellaVan.Model;

import com.widgets.ScrollableBar;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.awt.print.PrinterJob;
import java.io.BufferedInputStream;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.LineNumberReader;
import java.io.OutputStream;
import java.util.Date;
import java.util.Stack;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

import elvimex.DatasetManager;
import elvimex.DocPanel;
import elvimex.Document;
import elvimex.Features;
import elvimex.HistogramPanel;
import elvimex.ElviMex;
import elvimex.MadonnaListener;
import elvimex.Notifier;
import elvimex.ParameterPlotDialog;
import elvimex.ParameterPlotInfo;
import elvimex.ParseException;
import elvimex.PreferencesDialog;
import elvimex.Run;
import elvimex.VItem;
import elvimex.cn;
import elvimex.parm_info;
import elvimex.prefStrs;

import lantenor.Axis;
import lantenor.DSEntry;
import lantenor.DatID;
import lantenor.Dataset;
import lantenor.IdxID;
import lantenor.MainPanel;
import lantenor.MsgText;
import lantenor.Params;
import lantenor.Plot;
import lantenor.PlotObj;
import lantenor.PrmID;
import lantenor.Readout;
import lantenor.Result;
import lantenor.Scale;
import lantenor.SymID;
import lantenor.VarID;
import lantenor.XVarID;
import lantenor.XYDataset;
import lantenor.XYRange;
import lantenor.YVarID;
import lantenor.axis_settings_dlg;

import utils.EnDisListModel;
import utils.ExampleFileFilter;
import utils.PrintPreview;

/**
 * Graph or table view panel that listens for its own toolbar actions, notifier commands and mouse
 * input; most methods reach the document, the model and the runs through frame, so frame must be
 * set before they are used.
 */
public class COutputView
        extends DocPanel
        implements ActionListener, MadonnaListener,
        MouseListener, MouseMotionListener, MouseWheelListener {

    /**
     * Owning frame; null when the view was made with the no-argument constructor, in which case
     * getColorTable returns null.
     */
    public COutputFrame frame;

    /**
     * Created on first use: when table mode is shown, when invalidate runs in table mode, or when
     * a table is saved; closeIt sets it back to null.
     */
    private GraphTablePanel table;

    /**
     * dbtn_sb is the scrollable wrapper added to mainPanel and dbtn is the toolbar inside it; a
     * null dbtn is the test used here for the buttons being shown.
     */
    private ScrollableBar dbtn_sb;
    private JToolBar dbtn;

    /**
     * Graph toolbar; it must exist before jbInit, which wraps it in sbToolbar.
     */
    private GraphToolBar toolbar;
    private ScrollableBar sbToolbar; // scrollable bar containing toolbar
    /**
     * When false, dolayout gives the toolbar no height and hides sbToolbar.
     */
    private boolean toolbarVisible;

    /**
     * Holds the plot, the toolbar bar, the variable-button bar, the table and the movable panels;
     * several methods find their targets by scanning its children by type.
     */
    public MainPanel mainPanel;

    /**
     * Count of datasets that were on the plot when an incremental run started, or -1 when none is
     * in progress; incremental_clear truncates the plot back to this count.
     */
    private int fiset;
    /**
     * Set when a left press lands inside the data rectangle; drags and the release act only while
     * it is true, and the release clears it.
     */
    private boolean capture;

    /**
     * Running counters during a plot build: ci picks the next color from the color table and wraps
     * to 0 at its length, si grows by one per dataset and becomes that dataset's style; build_plot
     * resets both.
     */
    private int ci, si;

    /**
     * Preference keys; the same strings are registered with the notifier, so somethingChanged
     * compares commands against them.
     */
    private String largeIconsPref = prefStrs.Graph + "." + prefStrs.LargeIcons;
    private String dockableToolbarPref = prefStrs.Graph + "." + prefStrs.DockableToolbar;
    private String grayBackgroundPref = prefStrs.Graph + "." + prefStrs.GrayBackground;

    /**
     * The x variable; loadMe replaces it only with a restored value that has a name.
     */
    private XVarID xvar = new XVarID();
    /**
     * Y variables in display order; an index into this vector is the idx of the matching variable
     * button and the group of each dataset built from it.
     */
    private Vector<YVarID> yvars = new Vector<YVarID>();

    public Plot plot;

    /**
     * Area left after the toolbar and the variable buttons are taken off; dolayout sets it, paint
     * passes it to calc_layout and the table is sized to it.
     */
    private Rectangle rplot;

    /**
     * Whether the variable buttons are wanted; rebuild builds them when this is true but dbtn is
     * still null.
     */
    public boolean dbvis;

    /**
     * Dirty flags: pbld and tbld ask invalidate to rebuild the plot or the table, pcalc asks paint
     * to recompute the plot layout.
     */
    private boolean pbld;
    private boolean tbld;
    private boolean pcalc;

    /**
     * Table mode; while true paint draws nothing and invalidate builds the table instead of the
     * plot.
     */
    private boolean tvis;

    /**
     * In scroll mode presses and drags pan the axes instead of zooming or moving the readout.
     */
    private boolean scrollmode;

    /**
     * Previous mouse point while panning; the press sets it and scrollPlot moves it forward after
     * each drag step.
     */
    private Point lastPt = null;

    /**
     * FFT mode; it changes the x label, the zoom stack in use and how add_run builds data.
     */
    public boolean fftVisible;

    /**
     * Legend and parameter overlays; construct creates them and saveMe writes their relative
     * positions.
     */
    private PlotObj legend;
    private PlotObj params;

    /**
     * wantlvis keeps a legend visibility for toggle_table and showGraph to apply when the graph
     * comes back.
     */
    private boolean lvis, wantlvis;

    private boolean pvis, wantpvis;

    /**
     * Light blue background passed to the legend when construct creates it.
     */
    Color bk_legend = new Color(240, 240, 255);

    /**
     * Per-axis label text, index 0 for x, 1 for the left y axis and 2 for the right y axis.
     */
    private String[] label = new String[3];

    /**
     * When true for an axis, get_label builds the label from the variables instead of returning
     * the stored text.
     */
    private boolean[] autolabel = new boolean[3];

    /**
     * Oscilloscope mode: x data come from the TIME symbol and datasets are added with the trigger
     * result when the model has one.
     */
    private boolean oscm;

    private Readout readout = new Readout(this);

    /**
     * Readout visibility; the readout is shown whenever this or icond is true.
     */
    private boolean rvis;

    /**
     * nullclinesVisible adds nullcline point sets for each plotted variable; icond makes a click
     * set initial conditions through the readout.
     */
    private boolean nullclinesVisible;
    private boolean icond;

    /**
     * Set by loadMe for a graph that is not a parameter plot; construct then skips creating a new
     * Params overlay.
     */
    private boolean loaded = false;

    public MovableNotesPanel rmse;

    private ElviMex app = ElviMex.app;

    /**
     * Run message at the end of the variable-button bar; it stays null until build_dbtn runs, and
     * update_msg does nothing until then.
     */
    private MsgText runmsg;

    /**
     * Line widths in pixels; setWideLines and incWideLines switch the plot between these two.
     */
    public int thin_pen = 1;
    public int thick_pen = 3;

    /**
     * Axis settings page shared by every view; axis_settings keeps the last page when it is given
     * a negative one.
     */
    static int cpage = 0;

    private boolean alwaysLines = false;

    // state of the zoom box being dragged
    class zoom_t {
        /**
         * p1 is the press point and p2 the current drag corner; act turns true once a drag becomes
         * a zoom box.
         */
        Point p1;
        Point p2;
        boolean act;
    }

    /**
     * One zoom state per view, reset by each press inside the data rectangle.
     */
    private zoom_t zoom = new zoom_t();

    public void init() {
    }

    public void setAlwaysLines(boolean on) {
        alwaysLines = on;
    }

    public boolean getAlwaysLines() {
        return alwaysLines;
    }

    /**
     * Creates mainPanel and puts the toolbar into a scrollable bar on it; the toolbar must already
     * exist, which makeCOutputView ensures by building it first.
     */
    private void jbInit() throws Exception {
        mainPanel = new MainPanel(this);
        setLayout(new BorderLayout());
        setMinimumSize(new Dimension(100, 21));
        sbToolbar = new ScrollableBar(toolbar);
        mainPanel.add(sbToolbar);
        toolbarVisible = true;
    }

    /**
     * Brings the toolbar toggles and the frame buttons into line with this view's flags, then
     * shows the view and updates the caption.
     */
    public void show_page() {
        GraphToolBar bar = getGraphToolBar();
        bar.tableToggleButton.setSelected(get_table());
        bar.fftToggleButton.setSelected(get_fftVisible());
        bar.legendToggleButton.setSelected(get_legend());
        bar.parametersToggleButton.setSelected(get_params());
        bar.gridToggleButton.setSelected(get_grid());
        bar.initialConditionsToggleButton.setSelected(get_init_cond());
        bar.readoutToggleButton.setSelected(get_readout());
        frame.update_init_cond();
        frame.updateNullclinesButton();
        frame.update_zoomout();
        frame.show_buttons(get_table());
        setVisible(true);
        frame.update_caption();
    }

    private ColorTable colorTable;

    /**
     * Created on first use from the frame's document and kept; without a frame it stays null.
     */
    private ColorTable getColorTable() {
        if (colorTable != null) {
            return colorTable;
        }
        if (frame != null) { // frame is null when constructed without a parent frame
            colorTable = new ColorTable(frame.doc);
        }
        return colorTable;
    }

    /**
     * Applies color table i, recolors the datasets already on the plot, saves the colors into the
     * document, then redraws the plot, the toolbar swatches and the legend.
     */
    public void setColorTable(int i) {
        colorTable = getColorTable();
        colorTable.setColorTable(i);
        plot.resetDatasetColors(colorTable.getColorTable());
        colorTable.saveDocColors(plot);
        invalidate(u_redraw);
        toolbar.setDamaged();
        legend.invalidate();
        repaint();
    }

    //======================================================================================

    class ZoomStack extends Vector<ZoomScale> {

        // howMany ZoomScales are instantiated
        // constructor defined for use in restore_zoomstack()
        public ZoomStack(int howMany) {
            for (int i = 0; i < howMany; i++) {
                ZoomScale zs = new ZoomScale();
                addElement(zs);
            }
        }

        /**
         * Deep copy: every ZoomScale goes through its copy constructor, so the copied stack shares
         * no Scale objects with this one.
         */
        public ZoomStack dup() {
            ZoomStack stack = new ZoomStack(0);
            for (int i = 0; i < size(); i++) {
                ZoomScale zs = new ZoomScale(elementAt(i));
                stack.addElement(zs);
            }
            return stack;
        }

        public void dump() {
            for (int i = 0; i < size(); i++) {
                ZoomScale zs = elementAt(i);
                zs.dump(i);
            }
        }

        // delete last element of ZoomStack
        public void pop_back() {
            // Does nothing on an empty stack, so extra pops are harmless.
            if (!isEmpty()) {
                int size = size();
                removeElementAt(size - 1);
            }
        }
    }

    public boolean get_dbtn() {
        return dbvis;
    }

    /**
     * Sets each button's text color to the color of the dataset that has the button's name; paint
     * calls this after drawing, so the buttons follow any recoloring.
     */
    private void updateVariableButtonColors() {
        if (plot!=null && dbtn!=null) {
            Component[] comps = dbtn.getComponents();
            for (int i = 0; i < comps.length; i++) {
                Component comp = comps[i];
                if (comp instanceof MyToggleButton) {
                    MyToggleButton but = (MyToggleButton) comp;
                    Color color = plot.getDatasetColor(but.name);
                    but.setForeground(color);
                }
            }
        }
    }

    public boolean getToolbarVisible() {
        return toolbarVisible;
    }
    
    /**
     * dolayout gives the toolbar height back to the plot when it is hidden, or takes it again when
     * it is shown.
     */
    public void setToolbarVisible(boolean on) {
        toolbarVisible = on;
        dolayout();
        repaint();
    }

    /**
     * Builds the buttons only when they are not already visible; hiding removes the scroll bar
     * from mainPanel, and u_recalc makes the plot take up the freed height on the next paint.
     */
    public void showVariableButtons(boolean on) {
        if (on) {
            if (!dbvis) {
                build_dbtn();
            }
            dbvis = true;
        } else {
            if (dbtn != null) {
                mainPanel.remove(dbtn_sb);
            }
            dbtn = null;
            dbvis = false;
        }
        invalidate();
        invalidate(u_recalc);
    }

    /**
     * Unlike showVariableButtons, this also drops dbtn_sb when hiding; showing always builds a new
     * bar.
     */
    public void toggle_dbtn() {
        if (dbvis) {
            if (dbtn != null) {
                mainPanel.remove(dbtn_sb);
            }
            dbtn = null;
            dbtn_sb = null;
            dbvis = false;
        } else {
            build_dbtn();
            dbvis = true;
        }
        invalidate();
        invalidate(u_recalc);
    }

    public boolean get_grid() {
        return plot.flags.grid;
    }

    /**
     * Only the plot is invalidated; the grid flag needs no rebuild of the datasets.
     */
    public void toggle_grid() {
        plot.flags.grid = !plot.flags.grid;
        plot.invalidate();
        repaint();
    }

    public void setGridVisible(boolean on) {
        if (get_grid() != on)
            toggle_grid();
    }

    /**
     * In table mode the table decides; otherwise the view counts as empty when the plot has no
     * datasets.
     */
    private boolean empty() {
        return tvis ? table.empty() : plot.count_datasets() == 0;
    }

    public boolean get_colors() {
        return plot.flags.color;
    }

    /**
     * The toolbar and the legend are marked damaged as well, so their line swatches repaint in the
     * new style.
     */
    public void toggle_colors() {
        plot.flags.color = !plot.flags.color;
        invalidate(u_redraw);
        toolbar.setDamaged();
        legend.invalidate();
    }

    public boolean get_dashed() {
        return plot.flags.dashed;
    }

    /**
     * Same as toggle_colors, for the dashed style.
     */
    public void toggle_dashed() {
        plot.flags.dashed = !plot.flags.dashed;
        invalidate(u_redraw);
        toolbar.setDamaged();
        legend.invalidate();
    }

    public boolean get_lines() {
        return plot.flags.line;
    }

    /**
     * Unlike toggle_colors, the legend is not invalidated here.
     */
    public void toggle_lines() {
        plot.flags.line = !plot.flags.line;
        invalidate(u_redraw);
        toolbar.setDamaged();
    }

    public boolean get_points() {
        return plot.flags.dot;
    }

    public void toggle_points() {
        plot.flags.dot = !plot.flags.dot;
        invalidate(u_redraw);
    }

    public boolean get_table() {
        return tvis;
    }

    public boolean get_scrollmode() {
        return scrollmode;
    }

    public void set_scrollmode(boolean scroll) {
        scrollmode = scroll;
    }

    public void toggle_scroll() {
        scrollmode = !scrollmode;
    }
    
    /**
     * Shows or hides every MovablePanel child of mainPanel; the two methods below do the same for
     * one panel subtype.
     */
    public void setMovablesVisible(boolean on) {
        Component[] comps = mainPanel.getComponents();
        for (int i = 0; i < comps.length; i++) {
            Component comp = comps[i];
            if (comp instanceof MovablePanel) {
                MovablePanel mp = (MovablePanel) comps[i];
                mp.setVisible(on);
            }
        }
    }

    public void setParamsVisible(boolean on) {
        Component[] comps = mainPanel.getComponents();
        for (int i = 0; i < comps.length; i++) {
            Component comp = comps[i];
            if (comp instanceof MovableParametersPanel) {
                MovableParametersPanel mp = (MovableParametersPanel) comps[i];
                mp.setVisible(on);
            }
        }
    }
    
    public void setNotesVisible(boolean on) {
        Component[] comps = mainPanel.getComponents();
        for (int i = 0; i < comps.length; i++) {
            Component comp = comps[i];
            if (comp instanceof MovableNotesPanel) {
                MovableNotesPanel mp = (MovableNotesPanel) comps[i];
                mp.setVisible(on);
            }
        }
    }

    /**
     * Going to the table stores lvis and pvis in wantlvis and wantpvis and hides the legend,
     * parameter and note panels; going back shows the notes and sets the legend and parameter
     * panels from those fields.
     */
    public void toggle_table() {
        if (tvis) {
            table.setVisible(false);
            setLegendVisible(wantlvis);
            setParamsVisible(wantpvis);
            setNotesVisible(true);
            tvis = false;
        } else {
            if (table == null) {
                table = new GraphTablePanel(this);
                mainPanel.add(table);
            }
            table.setVisible(true);
            wantlvis = lvis;
            setLegendVisible(false);
            wantpvis = pvis;
            setParamsVisible(false);
            setNotesVisible(false);
            tvis = true;
        }
        invalidate(u_redraw);
    }

    public boolean get_fftVisible() {
        return fftVisible;
    }

    /**
     * The current scales are pushed onto the current mode's stack; after the flag flips,
     * get_zoomstack returns the other mode's stack and the pop applies that stack's top entry. For
     * example, leaving normal mode with x zoomed to 0..10 stores 0..10 on zsNormal and restores
     * the FFT scales, whose first entry has a log x axis.
     */
    public void toggle_fft() {
        push_zoomscale();
        fftVisible = !fftVisible;
        pop_zoomscale();
        int e = invalidate(u_rebuild);
        frame.update_caption();
        // A nonzero code from the rebuild produces a message dialog.
        if (e != 0)
            JOptionPane.showMessageDialog(ElviMex.app, "");
    }

    public String get_caption() {
        return frame.get_caption();
    }

    /**
     * Any resize redoes the layout and the plot layout and moves the legend and parameter overlays
     * to their relative positions.
     */
    public void setBounds(int x, int y, int w, int h) {
        super.setBounds(x, y, w, h);
        dolayout();
        invalidate(u_recalc);
        legend.update(false);
        params.update(false);
        repaint();
    }

    //===============================================================================================
    // listener...

    public void rebuild_dataset(String oldName, String newName) {
        // Walks backward so that removing an element does not shift the entries still to be
        // visited.
        for (int i = yvars.size() - 1; i >= 0; i--) {
            YVarID yv = yvars.elementAt(i);
            VarID varID = yv.getVarID();
            if (varID instanceof DatID) {
                DatID dat = (DatID) varID;
                if (dat != null && dat.get_id().equals(oldName)) {
                    // The variable is changed only when the old dataset no longer exists; for a
                    // modified dataset the name still exists, so only the rebuild below runs.
                    if (!frame.doc.get_dsm().exists(oldName)) {
                        if (newName == null) {
                            yvars.removeElementAt(i);
                        } else {
                            dat.setName(newName);
                        }
                    }
                    // The button bar is taken down and rebuilt so the button labels follow the
                    // renamed or removed dataset.
                    boolean saveDataButtonsVisible = dbvis;
                    if (dbvis)
                        showVariableButtons(false);
                    invalidate(u_rebuild);
                    if (frame.get_cview() == this)
                        frame.update_caption();
                    if (saveDataButtonsVisible)
                        showVariableButtons(true);
                }
            }
        }
    }

    //=========================================================================
    // Legend and Parameters

    public boolean get_legend() {
        return lvis;
    }

    /**
     * Only the flag changes here; loadMe relies on the later rebuild to show or hide the legend.
     */
    public void toggle_legend() {
        lvis = !lvis;
    }

    public boolean get_params() {
        return pvis;
    }

    public void toggle_params() {
        pvis = !pvis;
    }

    //============================================================================
    // Readout & Init Cond.

    public boolean get_readout() {
        return rvis;
    }

    //============================================================================
    // OscMode (Oscope)

    public boolean get_oscmode() {
        return oscm;
    }

    /**
     * Uses the same push, flip and pop pattern as toggle_fft, so oscilloscope mode keeps its own
     * zoom stack.
     */
    public void toggle_oscmode() {
        push_zoomscale();
        oscm = !oscm;
        pop_zoomscale();
        invalidate(u_rebuild);
    }

    //============================================================================

    public Axis get_axis(int a) {
        return plot.get_axis(a);
    }

    public Rectangle get_rplot() {
        return plot.get_rdata();
    }

    // zoom stack
    private ZoomStack zsNormal;
    private ZoomStack zsFFT;
    private ZoomStack zsOscMode;

    // return a reference to zsNormal, zsFFT, or zsOscMode
    private ZoomStack get_zoomstack() {
        if (get_fftVisible())
            return zsFFT;
        if (get_oscmode())
            return zsOscMode;
        return zsNormal;
    }

    /**
     * Autoscaled axes keep the default-constructed Scale, and pop_zoomscale turns an entry whose
     * ndiv is 0 back into autoscale; the log flag is recorded for every axis.
     */
    void push_zoomscale() {
        ZoomScale zs = new ZoomScale();
        for (int a = 0; a < 3; a++) {
            Axis axis = get_axis(a);
            if (!axis.get_autoscale())
                zs.sc[a] = new Scale(axis.get_scale());
            zs.log[a] = axis.get_log();
        }
        // A view whose stacks were never created skips the push, and pop_zoomscale likewise
        // returns early.
        if (get_zoomstack() != null && zs != null) {
            get_zoomstack().addElement(zs);
        }
    }

    /**
     * Applies the top entry to the three axes and then removes it; on an empty stack only the
     * zoom-out button is updated.
     */
    void pop_zoomscale() {
        ZoomStack zstk = get_zoomstack();
        if (zstk == null)
            return;
        if (!zstk.isEmpty()) {
            ZoomScale zs = zstk.lastElement();
            for (int a = 0; a < 3; a++) {
                // An ndiv of 0 marks an axis that was autoscaled when it was pushed.
                if (zs.sc[a].ndiv == 0) {
                    get_axis(a).set_autoscale();
                } else {
                    get_axis(a).set_scale(zs.sc[a]);
                }
                get_axis(a).set_log(zs.log[a]); // might call rescale()
            }
            zstk.pop_back(); // remove the last element - actually pop
        }
        frame.update_zoomout();
    }

    void restore_zoomstack(BufferedInputStream is,
            int howMany, ZoomStack zstk) {
    }

    /**
     * Writes the stack as tagged lines that restore_zoomstack reads back; an axis with ndiv 0 gets
     * no MINMAXDIV line, so on reading it keeps the default Scale and is autoscaled when popped.
     */
    void save_zoomstack(BufferedWriter bw, ZoomStack zstk) throws IOException {
        // don't write a zoomstack if it's default - saves space in file
        // and load time.
        if (zstk.size() == 1 && zstk.elementAt(0).is_auto() && zstk.elementAt(0).is_linear()) {
            return;
        }

        // For example, one entry with x from 0 to 10 in 5 divisions writes "<ZS_SIZE> 1
        // </ZS_SIZE>", then "<ZS_I>", "<ZS_XMINMAXDIV> 0.0 10.0 5  </ZS_XMINMAXDIV>", the three
        // LOG lines and "</ZS_I>".
        bw.write("<ZS_SIZE> " + zstk.size() + " </ZS_SIZE>\n");

        for (int i = 0; i < zstk.size(); i++) {
            bw.write("<ZS_I>\n");
            if (zstk.elementAt(i).sc[0].ndiv > 0) {
                bw.write("<ZS_XMINMAXDIV> " + zstk.elementAt(i).sc[0].min + " " + zstk.elementAt(i).sc[0].max + " " + zstk.elementAt(i).sc[0].ndiv + " " + " </ZS_XMINMAXDIV>\n");
            }
            bw.write("<ZS_XLOG> " + zstk.elementAt(i).log[0] + " </ZS_XLOG>\n");
            if (zstk.elementAt(i).sc[1].ndiv > 0) {
                bw.write("<ZS_Y1MINMAXDIV> " + zstk.elementAt(i).sc[1].min + " " + zstk.elementAt(i).sc[1].max + " " + zstk.elementAt(i).sc[1].ndiv + " " + " </ZS_Y1MINMAXDIV>\n");
            }
            bw.write("<ZS_Y1LOG> " + zstk.elementAt(i).log[1] + " </ZS_Y1LOG>\n");
            if (zstk.elementAt(i).sc[2].ndiv > 0) {
                bw.write("<ZS_Y2MINMAXDIV> " + zstk.elementAt(i).sc[2].min + " " + zstk.elementAt(i).sc[2].max + " " + zstk.elementAt(i).sc[2].ndiv + " " + " </ZS_Y2MINMAXDIV>\n");
            }
            bw.write("<ZS_Y2LOG> " + zstk.elementAt(i).log[2] + " </ZS_Y2LOG>\n");
            bw.write("</ZS_I>\n");
        }
    }
    // end of zoom stack
    //==========================================================================

    final Font plainFont = new Font("SansSerif", Font.BOLD, 12);
    final Font italicFont = new Font("SansSerif", Font.ITALIC, 12);

    // for moving axes
    private Scale saveLeftScale, saveRightScale;
    private boolean saveLeftAutoScale, saveRightAutoScale;

    // scales and log flags of the three axes
    class ZoomScale {

        /**
         * Three linear scales, index 0 for x, 1 for the left y axis and 2 for the right y axis.
         */
        ZoomScale() {
            for (int i = 0; i < 3; i++) {
                sc[i] = new Scale();
                log[i] = false;
            }
        }

        /**
         * Copies each Scale, so changing the copy leaves the source entry unchanged.
         */
        public ZoomScale(ZoomScale inscale) {
            for (int i = 0; i < 3; i++) {
                sc[i] = new Scale(inscale.sc[i]);
                log[i] = inscale.log[i];
            }
        }

        // debug
        public void dump(int k) {
            System.out.println("ZoomScale: " + k);
            for (int i = 0; i < 3; i++) {
                Scale scale = sc[i];
                scale.dump();
            }
        }

        /**
         * True only when none of the three axes had fixed divisions, which save_zoomstack uses to
         * skip the default stack.
         */
        boolean is_auto() {
            return sc[0].ndiv == 0 && sc[1].ndiv == 0 && sc[2].ndiv == 0;
        }

        boolean is_linear() {
            return !log[0] && !log[1] && !log[2];
        }

        /**
         * Indexed like the axes: 0 is x, 1 is the left y axis, 2 is the right y axis.
         */
        public Scale[] sc = new Scale[3];
        boolean[] log = new boolean[3];
    } // end zoomScale

    //===============================================================================================
    // mouse listener

    public void mousePressed(MouseEvent e) {
        // Only the first press of a click sequence starts a zoom, readout move or pan.
        if (e.getClickCount()==1) {
            OnLButtonDown(e);
        }
    }
    
    /**
     * A double click is handled here, through OnLButtonDblClk.
     */
    public void mouseClicked(MouseEvent e) {
        if (e.getClickCount()==1) {
            OnLButtonDown(e);
        } else if (e.getClickCount()==2) {
            OnLButtonDblClk(e);
        }                
    }

    /**
     * Turns the pixel offset into data units on each axis. For example, with a data area 400
     * pixels wide showing x from 0 to 100, a 40 pixel drag to the left gives xoff 40 and
     * translates the x scale by 40 * 100 / 400 = 10.
     */
    private void scrollPlot(Point cur) {
        if (scrollmode) {
            Rectangle dr = plot.get_rdata();
            // lastPt is in window coords so invert Y for world coords
            int xoff = lastPt.x - cur.x;
            int yoff = cur.y - lastPt.y;
            Axis xaxis = get_axis(0);
            Scale xscale = xaxis.get_scale();
            // The same pixel offset moves both y axes, each by its own range, so both stay aligned
            // with the drag.
            double xval = (double) xoff * (xscale.max - xscale.min) / dr.width;
            xaxis.scale.translate(xval);
            Axis lyaxis = get_axis(1);
            Scale lyscale = lyaxis.get_scale();
            double lyval = (double) yoff * (lyscale.max - lyscale.min) / dr.height;
            lyaxis.scale.translate(lyval);
            Axis ryaxis = get_axis(2);
            Scale ryscale = ryaxis.get_scale();
            double ryval = (double) yoff * (ryscale.max - ryscale.min) / dr.height;
            ryaxis.scale.translate(ryval);
            repaint();
        }
        // Updated even outside scroll mode, so the next drag step measures from the latest point.
        lastPt = cur;
    }

    // mouse move and drag
    public void mouseDragged(MouseEvent e) {
        Point pt = e.getPoint();
        // Panning takes precedence over the readout and the zoom box.
        if (scrollmode) {
            scrollPlot(pt);
            return;
        }
        if (capture) {
            // While the readout is active a drag moves it and never starts a zoom box.
            if (rvis || icond) {
                readout.moveTo(pt);
            } else if (zoom.act) {
                // The box is drawn in XOR mode, so drawing the old rectangle again erases it
                // before p2 moves and the new one is drawn.
                draw_zoom_box();
                zoom.p2 = pt;
                draw_zoom_box();
            } else if (zoom.p1 != null &&
                    Math.abs(pt.x - zoom.p1.x) > 2 ||
                    Math.abs(pt.y - zoom.p1.y) > 2) {
                // A drag becomes a zoom once it has moved more than 2 pixels from the press point.
                zoom.act = true;
                zoom.p2 = pt;
                draw_zoom_box();
            }
        }
    }

    /**
     * Zooms by changing only the maximum, by 10 percent: for example a range of 0 to 100 becomes 0
     * to 110 for a positive amount and 0 to 90 otherwise. Autoscale is turned off first so the
     * changed scale is kept.
     */
    private void zoom_axis(int idx, int amt, int save) { // save is unused
        Axis axis = get_axis(idx);
        axis.setAutoScale(false);
        Scale scale = axis.get_scale();
        if (amt > 0) {
            scale.max *= 1.1;
        } else {
            scale.max *= 0.9;
        }
        axis.set_scale(scale);
    }

    /**
     * All three axes change by the same factor; the mouse position does not affect the result.
     */
    private void dozoom(int amt, Point pt) {
        zoom_axis(0, amt, pt.x);
        zoom_axis(1, amt, pt.y); // Left Y
        zoom_axis(2, amt, pt.y); // Right Y
        repaint();
        setDirty(true);
    }

    /**
     * Java reports a positive rotation when the wheel turns toward the user and a negative one
     * when it turns away.
     */
    public void mouseWheelMoved(MouseWheelEvent e) {
        dozoom(e.getWheelRotation(), e.getPoint());
    }

    public void mouseMoved(MouseEvent e) {
    }

    public void mouseExited(MouseEvent e) {
    }

    // set the cursor for the current mode
    public void mouseEntered(MouseEvent e) {
        // Hand cursor for panning, crosshair when the readout or initial-condition mode is on,
        // otherwise the inherited cursor.
        if (scrollmode) {
            setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        } else if (icond || rvis) {
            setCursor(Cursor.getPredefinedCursor(Cursor.CROSSHAIR_CURSOR));
        } else {
            setCursor(null);
        }
        // Records when the user last entered this graph.
        frame.lastAccessed = new Date();
    }

    /**
     * Acts only on a release that follows a captured press inside the data area; failures go to
     * the debug reporter and are not shown to the user.
     */
    public void mouseReleased(MouseEvent e) {
        try {
            if (scrollmode) {
                return;
            }

            if (capture) {
                // In initial-condition mode the release applies the readout point; when
                // setInitParm(true) returns true, the model is run once with slider immediate mode
                // turned off.
                if (icond) {
                    if (readout.setInitParm(true)) {
                        doc.sliderImmediateMode = false;
                        doc.run_single();
                    }
                } else if (!rvis && zoom.act) {
                    // Holding Ctrl turns polishing off, so the zoomed axes keep their current
                    // division counts.
                    zoom_in((e.getModifiersEx() & InputEvent.CTRL_DOWN_MASK) == 0);
                }
                capture = false;
            }
        } catch (Exception ex) {
            app.debug.report(ex);
        }
    }

    /**
     * A double click inside the data area opens variable selection; anywhere else it opens the
     * axis settings.
     */
    void OnLButtonDblClk(MouseEvent e) {
        try {
            Point pt = e.getPoint();
            Rectangle rect = plot.get_rdata();
            if (rect!=null && rect.contains(pt)) {
                showChooseVariablesDialog();
            } else {
                OnGraphAxisSettings();
            }
        } catch (Exception ex) {
            app.debug.report(ex);
        }
    }

    /**
     * Does nothing until the model has been compiled, and nothing in table mode.
     */
    void OnLButtonDown(MouseEvent e) {
        if (!frame.getDoc().compiledModelAvailable()) {
            return;
        }
        Point pt = e.getPoint();
        if (tvis) {
            return;
        }
        // In scroll mode the press only records where the pan starts.
        if (scrollmode) {
            lastPt = pt;
            return;
        }

        // A Ctrl-click on the axes outside the data area sets all three axes back to autoscale.
        Rectangle r = plot.get_rdata();
        if (!r.contains(pt)) {
            if (e.isControlDown() && plot.get_raxes().contains(pt)) {
                for (int i = 0; i < 3; i++) {
                    get_axis(i).set_autoscale();
                }
                invalidate(u_recalc);
                setDirty(true);
            }
            return;
        }

        // Capturing starts only for presses inside the data rectangle.
        capture = true;
        
        Graphics gr =  mainPanel.getGraphics();
        gr.setColor(Color.black);
        gr.setXORMode(Color.white);
        gr.dispose();

        // With the readout active, the press moves it to the click and repaints the plot;
        // otherwise the press starts a possible zoom box with no box drawn yet.
        if (rvis || icond) {
            readout.moveTo(pt);
            plot.repaint(); // needs clipping
            setDirty(true);
        } else {
            zoom.p1 = pt;
            zoom.act = false;
        }
    }

    //===============================================================================================
    // displays

    private void construct() {
        // Sets every build flag so the next invalidate rebuilds the plot or table and paint redoes
        // the layout.
        table = null;
        fiset = -1;

        tbld = true;
        pbld = true;
        pcalc = true;
        capture = false;

        // The legend comes from the plot, so it can only be made after makeCOutputView has created
        // plot.
        if (plot != null) {
            legend = plot.new_legend(this, bk_legend);
        }
        // A loaded graph that is not a parameter plot keeps its Params overlay instead of getting
        // a new one.
        if (!loaded || frame.ppi != null) {
            params = new Params(this, frame);
        }
    }

    // reset table with new font
    public void set_font(Font font) {
        // Only an existing table is flagged for rebuild; a u_recalc invalidation then makes
        // invalidate rebuild it in table mode.
        if (table != null) {
            tbld = true;
        }
        invalidate(u_recalc);
    }

    /**
     * The message describes the most recent run, taken from the end of the frame's run list.
     */
    public void update_msg() {
        if (runmsg == null) {
            return;
        }
        Vector runs = frame.get_runs();
        if (!runs.isEmpty()) {
            Run r = (Run) runs.lastElement();
            runmsg.setMstr("Run " + r.irun + ": " + r.nsteps + " steps in " +
                    r.et + " seconds");
        } else {
            runmsg.setMstr("No runs");
        }
        // Repainted only in table mode or when the readout is off.
        if (get_table() || !get_readout())
            runmsg.invalidate();
    }

    public MsgText getRunMsg() {
        return runmsg;
    }
    
    /**
     * Nothing is drawn in table mode, without a plot, or before the model has been compiled.
     */
    public void paint(Graphics gr) {
        try {
            super.paint(gr);
            if (tvis || plot==null || !frame.doc.compiledModelAvailable()) {
                return;
            }
            // The layout is recomputed only after a u_recalc or heavier invalidation, then the
            // readout and the frame's buttons are refreshed to match.
            if (pcalc) {
                plot.calc_layout(gr, rplot);
                pcalc = false;
                readout.invalidate();
                frame.update_init_cond();
                frame.updateNullclinesButton();
                if (rvis || icond)
                    update_msg();
            }
            // Drawing comes before the readout so the readout paints on top of the data.
            plot.draw_plot(gr);
            updateVariableButtonColors();
            if (rvis || icond)
                readout.paint(gr);
        } catch (IllegalArgumentException ex) {
            app.debug.report(ex);
        }
    }

    //===============================================================================================
    // init. cond. This code is required for gui support.

    public boolean can_init_cond() {
        // Uses the same readout call that mouseReleased makes with true when it applies a point.
        return readout.setInitParm(false);
    }

    public boolean get_init_cond() {
        return icond;
    }

    public void toggle_init_cond() {
        icond = !icond;
        // Autoscale is off while initial-condition mode is on and back on when it ends.
        for (int i = 0; i < 3; i++) {
            plot.get_axis(i).setAutoScale(!icond);
        }
        // The readout stays visible while either the readout flag or initial-condition mode is on.
        readout.show(rvis || icond);
        update_msg();
    }

    public boolean getNullclinesVisible() {
        return nullclinesVisible;
    }

    public void toggleNullclinesVisible() {
        // The nullcline flag does not choose a zoom stack, so the push and pop apply the current
        // scales again around the rebuild.
        push_zoomscale();
        nullclinesVisible = !nullclinesVisible;
        pop_zoomscale();
        int e = invalidate(u_rebuild);
        frame.update_caption();
        if (e != 0) {
            JOptionPane.showMessageDialog(null, "");
        }
    }

    /**
     * Nullclines have the same requirement as initial conditions.
     */
    public boolean canShowNullclines() {
        return can_init_cond();
    }

    public void draw_readout(Graphics gr) {
        readout.paintInfo(gr);
    }

    public double get_readout_x() {
        return readout.getX();
    }

    public double get_readout_y() {
        return readout.getY();
    }

    public void set_readout_pos(float x, float y) {
        readout.setXY(x, y);
    }

    /**
     * With all set, the stack is cut down to its bottom entry before the pop. For example, after
     * three zooms in normal mode, zoom_out(true) applies the first pushed scales and leaves the
     * stack empty, while zoom_out(false) goes back one zoom.
     */
    public void zoom_out(boolean all) {
        if (all) {
            ZoomStack zstk = get_zoomstack();
            while (zstk.size() > 1)
                zstk.pop_back();
        }
        pop_zoomscale();
        invalidate(u_recalc);
    }

    /**
     * A non-empty stack means a zoom-out step is available.
     */
    public boolean get_zoom() {
        return !get_zoomstack().isEmpty();
    }

    /**
     * Draws on mainPanel's graphics in XOR mode, so the same call both draws and erases the box.
     */
    private void draw_zoom_box() {
        if (zoom.p1 == null || zoom.p2 == null)
            return;
        
        // The corner points may lie in any order; the rectangle is normalized and one pixel is
        // added so a box spans both corner pixels.
        int x = Math.min(zoom.p1.x, zoom.p2.x);
        int y = Math.min(zoom.p1.y, zoom.p2.y);
        int width = Math.abs(zoom.p2.x - zoom.p1.x) + 1;
        int height = Math.abs(zoom.p2.y - zoom.p1.y) + 1;
        
        Graphics gr =  mainPanel.getGraphics();
        gr.setColor(Color.black);
        gr.setXORMode(Color.white);
        gr.drawRect(x, y, width, height);
        gr.dispose();
    }

    /**
     * Maps the dragged pixel box onto data ranges for all three axes, after pushing the current
     * scales so zoom_out can undo the zoom.
     */
    private void zoom_in(boolean polish) {
        Rectangle zr = null;
        if (zoom.p1 != null && zoom.p2 != null) {
            int x = Math.min(zoom.p1.x, zoom.p2.x);
            int y = Math.min(zoom.p1.y, zoom.p2.y);
            int width = Math.abs(zoom.p2.x - zoom.p1.x) + 1;
            int height = Math.abs(zoom.p2.y - zoom.p1.y) + 1;
            zr = new Rectangle(x, y, width, height);
        }
        // A release with no drag corner does not zoom.
        if (zr == null || zr.isEmpty())
            return;
        Rectangle dr = plot.get_rdata();
        // The non-short-circuit | makes sure all three axes are magnified even after one returns
        // true.
        push_zoomscale();
        // For the y axes the bottom pixel is passed as dmin, because screen y grows downward while
        // data values grow upward.
        if (magnify_axis(0, dr.x, dr.x + dr.width - 1, zr.x, zr.x + zr.width, polish) |
                magnify_axis(1, dr.y + dr.height - 1, dr.y, zr.y + zr.height, zr.y, polish) |
                magnify_axis(2, dr.y + dr.height - 1, dr.y, zr.y + zr.height, zr.y, polish)) {
            invalidate(u_recalc);
            frame.update_zoomout();
            setDirty(true);
        } else {
            // When no axis could be changed, the entry pushed above is removed again so the stack
            // is not left with an unused entry.
            get_zoomstack().pop_back();
        }
    }

    /**
     * Linearly maps the pixel span zmin..zmax inside dmin..dmax onto the axis range and returns
     * whether the axis was changed.
     */
    private boolean magnify_axis(int a, int dmin, int dmax, int zmin, int zmax,
            boolean polish) {
        Axis ax = plot.get_axis(a);
        Scale s = ax.get_scale();
        // Autoscaled axes, with ndiv 0, are left alone.
        if (s.ndiv == 0) {
            return false;
        }
        // Log axes are interpolated on the natural log of their range and converted back
        // afterward.
        if (ax.get_log()) {
            s.min = Math.log(s.min);
            s.max = Math.log(s.max);
        }
        // For example, a range of 0 to 100 drawn over pixels 50 to 449 gives f = 100 / 399, about
        // 0.2506; a box from 150 to 250 sets min to 0 + 0.2506 * 100, about 25.06, and max to 100
        // + 0.2506 * (250 - 449), about 50.13.
        double f = (s.max - s.min) / (dmax - dmin);
        s.min += f * (zmin - dmin);
        s.max += f * (zmax - dmax);
        if (ax.get_log()) {
            s.min = Math.exp(s.min);
            s.max = Math.exp(s.max);
        }
        // With polish the scale is passed on with ndiv 0; without it the current division count is
        // kept.
        if (polish) {
            s.ndiv = 0;
        }
        ax.set_scale(s);
        return true;
    }

    /**
     * Builds this view as a copy of src: the x and y variable objects are shared with src, while
     * the three zoom stacks are deep copies.
     */
    public void buildCOutputView(COutputFrame parentFrame, COutputView src) {
        frame = parentFrame;
        xvar = src.xvar;  // should be a copy?
        yvars = src.yvars;

        zsNormal = src.zsNormal.dup();
        zsFFT = src.zsFFT.dup();
        zsOscMode = src.zsOscMode.dup();

        // construct must run before the legend and params positions are copied below, since it
        // creates those overlays.
        construct();

        fftVisible = src.fftVisible;
        oscm = src.oscm;
        dbvis = src.dbvis;
        tvis = src.tvis;
        plot.set_flags(src.plot.get_flags());

        // Only fixed scales are copied; an axis that is autoscaled in src keeps this plot's own
        // axis settings.
        for (int i = 0; i < 3; i++) {
            Axis a = src.plot.get_axis(i);
            if (!a.get_autoscale()) {
                plot.get_axis(i).set_scale(a.get_scale());
            }
            autolabel[i] = src.autolabel[i];
            label[i] = src.label[i];
        }
        legend.setxy(src.legend.getx(), src.legend.gety());
        params.setxy(src.params.getx(), src.params.gety());

        lvis = src.lvis;
        pvis = src.pvis;
        rvis = src.rvis;
        nullclinesVisible = src.nullclinesVisible;
        icond = src.icond;
    }

    /**
     * First-time setup from preferences; without a model it returns before the zoom stacks are
     * created, so they stay null.
     */
    public void buildCOutputView(COutputFrame parentFrame) {

        frame = parentFrame;
        Model model = frame.getDoc().getModel();

        if (model==null) {
            return;
        }
       
        readout = new Readout(this);
        frame = parentFrame;

        // Each stack starts with one default entry; the entry for FFT mode is set to a log x axis.
        zsNormal = new ZoomStack(1);
        zsFFT = new ZoomStack(1);
        ZoomScale zs = zsFFT.lastElement();
        zs.log[0] = true; // FFT has x log
        zsOscMode = new ZoomStack(1);

        // A graph in a parameter-plot frame starts with the varied parameter on x; otherwise x is
        // TIME.
        int timeIdx = model.findsym("TIME");
        if (frame.get_ivar() != null) {
            xvar = new XVarID(new PrmID(model, frame.get_ivar().symidx));
        } else {
            xvar = new XVarID(new SymID(model, timeIdx));
        }
        construct();

        fftVisible = false;
        oscm = false;
        PreferencesDialog prefs = ElviMex.app.prefs;
        dbvis = prefs.get_data_buttons();
        tvis = prefs.get_table_view();
        plot.flags.line = true;
        plot.flags.color = prefs.get_colored_lines();
        plot.flags.dashed = prefs.get_dashed_lines();
        plot.flags.dot = prefs.get_data_points();
        plot.flags.grid = prefs.get_gridlines();

        // The line-appearance button starts in line with the flags just read from the preferences.
        toolbar.lineAppearancePopupButton.setStates(plot.getUseColor(),plot.getLineWidth()==thick_pen,
               plot.flags.dashed,plot.flags.line,plot.flags.dot);

        for (int i = 0; i < 3; i++) {
            label[i] = new String("");
        }
        // Overlay positions are fractions of the plot area; these are the defaults a loaded file
        // may replace.
        legend.setxy(0.3f, 0.5f);
        params.setxy(0.7f, 0.5f);

        lvis = prefs.get_legend();
        pvis = prefs.get_parameters();
        autolabel[0] = true;
        autolabel[1] = true;
        autolabel[2] = true;
        rvis = false;
        nullclinesVisible = false;
        icond = false;

        // Applies and removes the single entry of the normal stack, which leaves zsNormal empty
        // while zsFFT and zsOscMode each keep their first entry.
        pop_zoomscale();
    }

    //===============================================================================================
    // Note: Java requires exceptions to be declared for class methods called from constructors

    public COutputView() throws Exception {
        makeCOutputView(null);
    }

    public COutputView(COutputFrame parentFrame) throws Exception {
        makeCOutputView(parentFrame);
    }

    /**
     * Order matters: plot and readout are created first, then the notifier registrations, then the
     * toolbar, which jbInit wraps, and finally the background from the preference.
     */
    private void makeCOutputView(COutputFrame parentFrame) throws Exception {
        frame = parentFrame;
        plot = new Plot(this);
        readout = new Readout(this);

        Notifier notifier = ElviMex.app.notifier;

        // Each registration is the command string that somethingChanged dispatches on.
        notifier.addMadonnaListener(this, largeIconsPref);
        notifier.addMadonnaListener(this, dockableToolbarPref);

        notifier.addMadonnaListener(this, "dataset.removed");
        notifier.addMadonnaListener(this, "dataset.renamed");
        notifier.addMadonnaListener(this, "dataset.modified");

        notifier.addMadonnaListener(this, prefStrs.Graph + "." + prefStrs.PlotImportedDataWithCircles);
        notifier.addMadonnaListener(this, prefStrs.Graph + "." + prefStrs.SplitMovableLegend);
        notifier.addMadonnaListener(this, prefStrs.Graph + "." + prefStrs.GraphAxisLabelFontSize);

        setName(cn.graphStr);

        storeName = true;

        addMouseListener(this);
        addMouseMotionListener(this);
        addMouseWheelListener(this);
        
        // Whether the toolbar can float comes from the dockable-toolbar preference, false by
        // default here.
        toolbar = new GraphToolBar(this);
        
        boolean dockToolbar = ElviMex.app.prefs.getAsBoolean(dockableToolbarPref, false);
        toolbar.setFloatable(dockToolbar);
        
        jbInit(); // inits layout
        
        if (app.prefs.getAsBoolean(grayBackgroundPref, false)) {
            mainPanel.setBackground(Color.lightGray);
        } else {
            mainPanel.setBackground(Color.white);
        }

        add(mainPanel, BorderLayout.CENTER);

        plot.setBackground(Color.lightGray);
        mainPanel.add(plot, BorderLayout.CENTER);
        plot.setVisible(true);

    }

    // called when rdoc has changed due to running model.
    public void enable_run(parm_info ivar) {
        // en is true when the application's current run document is not this view's document; the
        // run button also stays off while the frame is locked.
        boolean en = ElviMex.app.rdoc != doc;
        toolbar.runModelButton.setEnabled(en && !frame.get_lock());
        // The lock and overlay buttons change only when en is true or the frame's varied parameter
        // is the one passed in.
        if (en || frame.get_ivar() == ivar) {
            toolbar.lockToggleButton.setEnabled(en);
            toolbar.overlayToggleButton.setEnabled(en);
        }
    }

    public XVarID get_xvar() {
        return xvar;
    }

    public void set_xvar(XVarID x) {
        xvar = x;
    }

    public Vector<YVarID> get_yvars() {
        return yvars;
    }

    /**
     * The button bar is removed so the next rebuild makes buttons for the new list, since rebuild
     * builds the bar when dbvis is set and dbtn is null.
     */
    public void set_yvars(Vector<YVarID> yv) {
        yvars = yv;
        if (dbtn != null) {
            mainPanel.remove(dbtn_sb);
            dbtn = null;
            dbtn_sb = null;
        }
    }

    /**
     * Refreshes the parameter overlay; only the u_rebuildp level calls it.
     */
    private void rebuildp() {
        params.update(true);
    }

    private void rebuild() {
        // The variable buttons are built here when they are wanted but missing, and the layout is
        // then redone to make room for them.
        if (dbvis && dbtn == null) {
            build_dbtn();
            dolayout();
        }
        tbld = true;
        pbld = true;
        readout.invalidate();
    }

    /**
     * Only sets the flag; paint does the layout work.
     */
    private void recalc() {
        pcalc = true;
    }

    /**
     * Update levels from most to least work; each level also does everything below it.
     */
    static public final int u_rebuildp = 0;
    /**
     * invalidate compares the level with ==, so u_redraw sets no new flag and only builds whatever
     * is already pending.
     */
    static public final int u_rebuild = 1;
    static public final int u_recalc = 2;
    static public final int u_redraw = 3;

    /**
     * Each level sets its own flags and every lighter one, then the plot or the table is built if
     * flagged. For example, invalidate(u_recalc) sets pcalc, builds nothing unless pbld is already
     * set, and repaints. Returns the error code of build_plot or build_table, or 0 when neither
     * ran.
     */
    public int invalidate(int updateMethod) {
        int err = 0;
        if (updateMethod == u_rebuildp) { // rebuild params, plot/table and layout
            rebuildp();
            rebuild();
            recalc();
        } else if (updateMethod == u_rebuild) {
            rebuild(); // rebuild table and plot but not params
            recalc();
        } else if (updateMethod == u_recalc) {
            recalc();
        }
        // In graph mode the legend is updated only after a real rebuild, while the plot is
        // invalidated every time.
        if (!tvis) {
            if (pbld) {
                err = build_plot();
                pbld = false;
                legend.update(true);
            }
            plot.invalidate();
        } else if (tbld) {
            if (table == null) {
                table = new GraphTablePanel(this);
                mainPanel.add(table);
            }
            err = table.build_table(this);
            tbld = false;
        }
        // The toolbar is re-initialized after every invalidation so its buttons follow the current
        // state.
        toolbar.init();
        repaint();
        return err;
    }

    /**
     * When the split-legend preference is on, legend panels without a single dataset are closed;
     * the plot legend is then hidden and shown again so it is rebuilt in the current form.
     */
    public void adjustLegend() {
        PreferencesDialog prefs = ElviMex.app.prefs;
        boolean splitLegend = prefs.getAsBoolean(prefStrs.Graph + "." + prefStrs.SplitMovableLegend,false);
        Component[] comps = mainPanel.getComponents();
        for (int i = 0; i < comps.length; i++) {
            Component comp = comps[i];
            if (comp instanceof MovableLegendPanel) {
                MovableLegendPanel mp = (MovableLegendPanel) comps[i];
                if (splitLegend && (mp.soloDs==null))
                {
                    mp.closePanel();
                }
            }
        }
        // Done only when a legend is wanted, so an adjustment never makes a hidden legend appear.
        if (wantlvis) {
            plot.setLegendVisible(false);
            plot.setLegendVisible(true);
        }
    }
    
    /**
     * With d false and a manual label, the stored text is returned; otherwise the label is built
     * from the variables, and null is returned when there is no model.
     */
    public String get_label(int a, boolean d) {
        if (!d && !autolabel[a]) {
            return label[a];
        }
        Model model = frame.getDoc().getModel();
        if (model==null) {
            return null;
        }
        int timeIdx = model.findsym("TIME");
        // The x label is FREQ in FFT mode, the TIME symbol's name in oscilloscope mode, and
        // otherwise the x variable's name.
        if (a == 0) // x axis
        {
            if (fftVisible) {
                return "FREQ";
            }

            if (oscm) {
                return model.getname(timeIdx);
            }

            return xvar.get_name();
        }

        // Axis 2 collects the shown variables on the right axis and axis 1 those on the left.
        boolean y2axis = (a == 2);

        String s = new String();
        // For example, shown variables X and Y on the left and a hidden Z on the right give "X, Y"
        // for axis 1 and an empty string for axis 2.
        for (int i = 0; i < yvars.size(); i++) {
            YVarID yv = yvars.elementAt(i);

            if (yv.get_show() &&
                    yv.get_y2axis() == y2axis) {
                if (s.length() > 0) {
                    s = s + ", ";
                }
                s = s + yv.get_name();
            }
        }
        return s;
    }

    public void setLabel(int axis, String str) {
        label[axis] = str;
        autolabel[axis] = false;
        // While a plot rebuild is pending, build_plot will set the axis label from get_label, so
        // it is only written to the axis now when no rebuild is pending.
        if (!pbld) {
            plot.get_axis(axis).set_label(str);
        }
    }

    public boolean get_autolabel(int a) {
        return autolabel[a];
    }

    /**
     * Turns the label back to automatic and, unless a rebuild is pending, applies the computed
     * text at once.
     */
    public void set_autolabel(int a) {
        autolabel[a] = true;
        if (!pbld) {
            plot.get_axis(a).set_label(get_label(a, true));
        }
    }

    // access vector of runs and add each one
    private int build_plot() {
        // Clears the plot and adds, in order, the shown imported datasets and then every run; the
        // color and style counters start from 0, so colors follow this order.
        int err = 0;

        Document doc =  frame.getDoc();
        if (doc!=null && !doc.compiledModelAvailable()) {
            return 0;
        }
        
        // Everything is rebuilt, including the axis labels set below.
        plot.clear();

        colorTable = getColorTable();

        // Any incremental run in progress is forgotten, since the plot was just cleared.
        fiset = -1;

        for (int i = 0; i < 3; i++) {
            plot.get_axis(i).set_label(get_label(i, false));
        }

        ci = 0;
        si = 0;
        
        Model model = frame.getDoc().getModel();
        // Without a model the plot stays cleared and empty.
        if (model == null)
            return err;
        int timeIdx = model.findsym("TIME");
        SymID timeSymID = new SymID(model, timeIdx);

        /*add external data sets*/
        VarID xvarID = xvar.getVarID();
        // With no x variable nothing is plotted.
        if (xvarID == null) {
            return 0;
        }
        
        // Imported datasets are drawn only against time, or in FFT mode.
        boolean plotDatasets = fftVisible || xvarID.equals(timeSymID);
        
        try {
            // A model whose equations rename time plots the datasets as well when x is the renamed
            // variable.
            if (!plotDatasets) {
                // If equations file contains 'rename time', ensure we use that variable
                frame.getDoc();
                // Comments are stripped, text is lowercased and runs of spaces and tabs become one
                // space, so "RENAME  TIME = T" becomes "rename time = t".
                String text = Document.removeComments( frame.getDoc().getEquationPanel().getEquations()).toLowerCase();
                text = text.replaceAll("[ \t]+", " ");
                String timeName = null;
                if (text.contains("rename time"))
                {
                    int pos = text.indexOf("rename time");
                    if (pos>=0) {
                        // The new name is the text after the first '=' up to the end of that line,
                        // trimmed, so the example above gives "t".
                        int start = text.indexOf("=",pos)+1;
                        int stop = text.indexOf("\n",pos);
                        if (stop < 0) stop = text.length();
                        timeName = text.substring(start, stop).trim();
                    }
                }
                // Failures while reading the equations leave plotDatasets as it was.
                if (timeName!=null && timeName.equals(xvarID.get_name())) {
                    plotDatasets = true;
                }
            }
        } catch (Exception e) {
        }

        
        // Only y variables that name a dataset and are shown are plotted here; other variable
        // kinds are handled by add_run.
        if ( plotDatasets) {
            Dataset ds = new Dataset();
            DatasetManager dsm = frame.getDoc().get_dsm();
            for (int i = 0; i < yvars.size(); i++) {
                YVarID yv = yvars.elementAt(i);
                VarID varID = yv.getVarID();
                if (varID instanceof DatID) {
                    DatID dat = (DatID) varID;
                    if (dat != null && yv.get_show()) {
                        try {
                            DSEntry dsentry = dsm.getDataset(dat.get_id());
                            if (dsentry instanceof XYDataset) {
                                ds.data = (XYDataset) dsentry;
                                // Empty datasets are skipped without using up a color or style.
                                if (ds.data.getN() > 0) {
                                    // In FFT mode the transform replaces the data; otherwise the
                                    // dataset's own range is used.
                                    if (fftVisible) {
                                        ds.data = dsm.getFFT(dat.get_id(), ds.range);
                                    } else {
                                        ds.range = dsm.getRange(dat.get_id());
                                    }
                                    ds.y2axis = yv.get_y2axis();
                                    ds.setYVar(yv);
                                    ds.style = si;
                                    ds.label = dat.get_id();
                                    ds.setColor(colorTable.getColor(ds, ci));
                                    ds.group = i;
                                    // With the circles preference on, the default, the second
                                    // setPoints argument is false.
                                    boolean circlesOnly = ElviMex.app.prefs.getAsBoolean(prefStrs.Graph + "." + prefStrs.PlotImportedDataWithCircles,true);
                                    ds.setPoints(ds.data.getPlotPoints(),!circlesOnly);
                                    ds.setLines(ds.data.getPlotLines());
                                    ds.setImported(true);
                                    plot.add_data(ds);
                                    // Imported datasets use the same color and style counters as
                                    // the runs added after them.
                                    if (++ci >= colorTable.getLength()) {
                                        ci = 0; // cycle through similar sets of colors
                                    }
                                    si++;
                                }
                            }
                        } catch (Exception ex) {
                            // A failing dataset is reported with a dialog and the loop goes on
                            // with the next one.
                            JOptionPane.showMessageDialog(ElviMex.app, ex.getMessage());
                        }
                    }
                }
            }
        }

        // Adding runs stops at the first nonzero error code.
        Vector runs = frame.get_runs();
        for (int i = 0; i < runs.size(); i++) {
            Run run = (Run) runs.elementAt(i);
            err = add_run(run);
            if (err != 0) {
                break;
            }
        }
        // The colors in use are saved back into the document when a color table exists.
        colorTable = getColorTable();
        if (colorTable!=null) {
            colorTable.saveDocColors(plot);
        }
        return err;
    }

    /**
     * Lays the view out from top to bottom: toolbar, plot area, variable-button bar; the table
     * then fills the plot area and each movable panel adjusts to it.
     */
    void dolayout() {
        rplot = new Rectangle(getBounds());
        rplot.x = 0;

        // reserve space for the toolbar
        int toolbarHeight = 0;
        // The toolbar height is halved for small icons and padded by 3 pixels on macOS or 2
        // elsewhere; for example a full height of 60 with small icons gives 32 on Windows.
        if (toolbarVisible) {
            toolbarHeight = toolbar.fullHeight;    
            if (!toolbar.showingLargeIcons) {
                toolbarHeight /= 2;
            }
            if (toolbar != null) {
                if (ElviMex.isRunningOnMac()) {
                    toolbarHeight += 3;
                } else {
                    toolbarHeight += 2;
                }
                sbToolbar.setLocation(0, 0);
                sbToolbar.setSize(rplot.width, toolbarHeight);
            }
        }
        // The scroll bar is hidden when the toolbar is off, so no stale strip stays visible.
        if (sbToolbar!=null) {
            sbToolbar.setVisible(toolbarVisible);
        }
        rplot.y = toolbarHeight; // reserve space for the toolbar
        rplot.height = rplot.height - toolbarHeight;

        // reserve space for the variable buttons
        int varButtonHeight = 40;
        // The 40 pixel button bar is placed at the bottom of the plot area, shifted down 10
        // pixels, and the plot area loses 40 pixels of height.
        if (dbtn != null && dbtn.getComponentCount() > 0) {
            Rectangle br = dbtn_sb.getBounds();
            br.height = varButtonHeight;
            br.width = rplot.width;
            br.y = rplot.y + rplot.height - br.height + 10;
            dbtn_sb.setBounds(br);
            rplot.height = rplot.height - br.height;
        }

        // The table takes the whole plot area, whether or not it is shown.
        if (table != null) {
            table.setBounds(rplot);
        }

        // Movable panels keep their relative positions inside the new area.
        Component[] comps = mainPanel.getComponents();
        for (int i = 0; i < comps.length; i++) {
            Component comp = comps[i];
            if (comp instanceof MovablePanel) {
                MovablePanel mp = (MovablePanel) comps[i];
                mp.adjustLayout();
            }
        }
    }

    /**
     * Labels, colors and adds one dataset and moves the color and style counters forward; the plot
     * draws against the trigger data when trig is given.
     */
    private void plot_data(
            Dataset ds,
            String labelStr, String suffixStr,
            XYDataset trig,
            YVarID yv) {
        // Null data is skipped without using up a color or style.
        if (ds.data == null) {
            return;
        }
        ds.setYVar(yv);
        ds.style = si;
        ds.label = labelStr;
        ds.label += suffixStr;
        ds.setColor(colorTable.getColor(ds, ci));
        if (trig != null) {
            plot.add_data(ds, trig);
        } else {
            plot.add_data(ds);
        }
        // For example, with a table of 8 colors the ninth dataset gets color 0 again while its
        // style keeps counting up.
        if (++ci >= colorTable.getLength()) {
            ci = 0; // cycle through similar sets of colors
        }
        si++;
    }

    /**
     * Adds one run's datasets and returns 0 on every path; a single Dataset object is refilled for
     * each variable and element.
     */
    private int add_run(Run r) {
        String suffixStr = r.get_suffix();
        Dataset ds = new Dataset(); // empty dataset
        // Point and line settings come from the plot flags, with the current fill kept.
        ds.setPoints(plot.flags.dot, ds.getFilled());
        ds.setLines(get_lines());
        VarID varID = get_xvar().getVarID();
        // When x is the step index, outside FFT mode, each shown y variable with array dimensions
        // is drawn from its final values; scalar results are skipped in this branch.
        if (varID instanceof IdxID && !fftVisible) {
            for (int v = 0; v < yvars.size(); v++) {
                YVarID yv = yvars.elementAt(v);
                Result u = r.get_result(yv.getVarID());
                if (u != null && u.get_adim().size() > 0) {
                    if (yv.get_show()) {
                        ds.data = u.get_vfinal(); // returns an XYDataset
                        ds.range = new XYRange(ds.data);
                        ds.y2axis = yv.get_y2axis();
                        ds.setYVar(yv);
                        ds.style = si;
                        ds.label = yv.get_name() + suffixStr;
                        ds.setColor(colorTable.getColor(ds, ci));
                        if (++ci >= colorTable.getLength()) {
                            ci = 0; // cycle through similar sets of colors
                        }
                        si++;

                        ds.group = v;

                        plot.add_data(ds);
                    }
                }
            }
        } else {
            // Otherwise each y result is drawn against the x result, or as its FFT.
            XYDataset trig = null;
            Result x = null;
            if (!fftVisible) {
                Model model = frame.getDoc().getModel();
                if (model == null)
                    return 0;
                int timeIdx = model.findsym("TIME");
                VarID vid;
                // In oscilloscope mode TIME is always used as x, whatever the chosen x variable
                // is.
                if (oscm) {
                    vid = new SymID(model, timeIdx);
                } else {
                    vid = get_xvar().getVarID();
                }

                x = r.get_result(vid); // result for the x variable
                // A run without a result for x adds nothing.
                if (x == null)
                    return 0;
                ds.range.x = x.get_data_range();
                if (oscm) {
                    // A findsym result of 0 for "trigger" is treated as no trigger.
                    int trigIdx = model.findsym("trigger");
                    if (trigIdx != 0) {
                        Result u = r.get_result(new SymID(model, trigIdx));
                        if (u != null) {
                            trig = u.get_data(null, 0);
                        }
                    }
                }
            }
            int yvarsize = yvars.size();
            // The range is set per variable, so each dataset carries its own y range, widened by
            // the nullcline range when nullclines are on.
            for (int v = 0; v < yvarsize; v++) {
                YVarID yv = yvars.elementAt(v);
                Result u = r.get_result(yv.getVarID());  // retrieves result object for yvar
                if (u != null) {
                    int n = u.get_nel();
                    if (yv.get_show()) {
                        Model mdl = frame.getDoc().getModel();
                        XVarID xvar = get_xvar();
                        if (fftVisible) {
                            ds.range = u.get_fft_range();
                        } else {
                            ds.range.y = u.get_data_range(); // y range for yvar

                            // get range of nullcline values
                            if (nullclinesVisible) {
                                try {
                                    ds.range.add(u.get_nullcline_range(mdl, xvar.getVarID(), yv.getVarID(), ds.range, this));
                                } catch (Exception e1) {
                                    e1.printStackTrace();
                                }
                            }
                        }
                        ds.y2axis = yv.get_y2axis();
                        ds.group = v;
                        // Each element e of an array variable becomes its own dataset labeled with
                        // the element's name; the do-while runs at least once, so a result with
                        // zero elements still plots element 0.
                        int e = 0;
                        do {
                            String labelStr = yv.get_SymID().get_name(e);
                            if (fftVisible) {
                                ds.data = u.get_fft(e); // get doubles, createXYDataset for yvar
                                plot_data(ds, labelStr, suffixStr, trig, yv);
                            } else {
                                ds.data = u.get_data(x, e); // return XYDataset created from x[i] and y[i].
                                plot_data(ds, labelStr, suffixStr, trig, yv);
                                // Two point-only datasets are added, labeled with "[x]" and "[y]",
                                // after which points, fill and lines are set back so the next
                                // element draws normally.
                                if (nullclinesVisible) {
                                    boolean filled = ds.getFilled();
                                    // get values of nullcline, '[x]'
                                    ds.data = u.get_xnullcline(mdl, xvar.getVarID(), yv.getVarID(), e);
                                    ds.setPoints(true, true);
                                    ds.setLines(false);
                                    plot_data(ds, labelStr + "[x]", suffixStr, trig, yv);

                                    // get values of nullcline, '[y]'
                                    ds.data = u.get_ynullcline(mdl, xvar.getVarID(), yv.getVarID(), e);
                                    ds.setPoints(true, true);
                                    ds.setLines(false);
                                    plot_data(ds, labelStr + "[y]", suffixStr, trig, yv);
                                    ds.setPoints(plot.flags.dot, filled);
                                    ds.setLines(get_lines());
                                }
                            }
                        } while (++e < n);
                    }
                }
            }
        }

        return 0;
    }

    /**
     * On the first call of an incremental run, without overlay, earlier datasets are dropped and
     * the counters restart; either way fiset records where this run's datasets begin.
     */
    public void incremental_save(Run hrun, boolean ovl) {
        if (tvis) {
            return;
        }
        if (fiset < 0) {
            if (!ovl) {
                plot.trunc(0);
                si = 0;
                ci = 0;
            }
            // For example, with 3 datasets on the plot and overlay on, fiset becomes 3, and
            // incremental_clear later truncates back to those 3.
            fiset = plot.count_datasets();
            add_run(hrun);
            invalidate(u_recalc);
            invalidate();
        } else {
            // Later calls only add the run and invalidate the plot, without a full layout pass.
            plot.count_datasets();
            add_run(hrun);
            plot.invalidate();
        }
    }

    /**
     * Removes only the datasets added since the incremental run began, and only if one is in
     * progress.
     */
    public void incremental_clear() {
        if (fiset >= 0) {
            plot.trunc(fiset);
            fiset = -1;
            if (!tvis) {
                invalidate(u_redraw);
                invalidate();
            }
        }
    }

    //===============================================================
    // OO
    
    public void setName(String name) {
        try {
           super.setName(name);
        } catch (Exception ex) {
           app.debug.report(ex);
        }
    }

    /**
     * Notifications are removed first, so no command reaches the view while its table and toolbar
     * are torn down.
     */
    public void closeIt(){
        Notifier notifier = ElviMex.app.notifier;
        // The "*" pattern removes this view's registrations for all commands at once.
        notifier.removeMadonnaListener(this, "*");

        if (table != null) {
            table.closeIt();
        }
        
        table = null;
        sbToolbar.removeUI();
        
        super.closeIt();
    }

    // Override to specify state of closability from subclass.
    protected boolean isClosable() {
        return true;
    }

    public GraphToolBar getGraphToolBar() {
        return toolbar;
    }

    public Dimension getSBToolbarDimension() {
        if (sbToolbar==null) {
            return new Dimension(0,0);
        }
        return sbToolbar.getSize();
    }
    
    // respond to interesting notifications
    public void somethingChanged(ActionEvent ae) {
        // Dataset commands carry their names as whitespace-separated words after the command, for
        // example "dataset.renamed old new".
        try {
            String cmd = ae.getActionCommand();
            // The toolbar is reset only when the icon size or the floatable setting actually
            // differs from its current state.
            if (cmd.equals(largeIconsPref) || cmd.equals(dockableToolbarPref)) {
                boolean newLargeIcons = app.prefs.getAsBoolean(largeIconsPref, false);
                boolean dockToolbar = app.prefs.getAsBoolean(dockableToolbarPref, true);
                if (newLargeIcons != toolbar.wantLargeIcons || dockToolbar != toolbar.isFloatable()) {
                    toolbar.reset();
                }
            } else if (cmd.startsWith("dataset.removed")) {
                StringTokenizer st = new StringTokenizer(cmd);
                st.nextToken(); // skip command name
                String name = st.nextToken();
                // A null new name tells rebuild_dataset to drop the variable once its dataset is
                // gone.
                rebuild_dataset(name, null);
            } else if (cmd.startsWith("dataset.renamed")) {
                StringTokenizer st = new StringTokenizer(cmd);
                st.nextToken(); // skip command name
                String oldName = st.nextToken();
                String newName = st.nextToken();
                rebuild_dataset(oldName, newName);
            } else if (cmd.startsWith("dataset.modified")) {
                StringTokenizer st = new StringTokenizer(cmd);
                st.nextToken(); // skip command name
                String name = st.nextToken();
                // Passing the same name as old and new rebuilds the plot without renaming
                // anything.
                rebuild_dataset(name, name);
            } else if(cmd.startsWith(prefStrs.Graph + "." + prefStrs.PlotImportedDataWithCircles)) {
                invalidate(u_rebuild);
                mainPanel.repaint();
            } else if(cmd.contains(prefStrs.SplitMovableLegend)) {
                // The legend is adjusted only while it is shown.
                if (get_legend())
                {
                    adjustLegend();
                }
            } else if(cmd.contains(prefStrs.Graph + "." + prefStrs.GraphAxisLabelFontSize)) {
                plot.updateFonts();
                invalidate(u_rebuild);
                mainPanel.repaint();
            }
        } catch (Exception ex) {
            app.debug.report(ex);
        }
    }

    // interface MadonnaListener - pass it onto the view's doc
    public Document getNotifyDocument() {
        // Notifications for this view are tied to its document.
        return doc;
     }
     
    /**
     * Nothing opens unless the document recompiles; in a parameter-plot frame a new parameter plot
     * is set up and run, otherwise the variable chooser opens.
     */
    public void showChooseVariablesDialog() throws Exception {
        Document doc = frame.doc;
        if (doc.recompile(false)) {
            if (frame.get_ivar() != null) { // if currently within a parameter plot, run a new parameter plot
                // Build/run parameter plot
                ParameterPlotDialog ppd = new ParameterPlotDialog(doc, this.frame);
                ElviMex.app.centerOnScreen(ppd);
                if (ppd.ok) {
                    doc.run_parameter_plot(ppd.get_parm());
                }
            } else {
                ChooseVariablesDialog cvd = new ChooseVariablesDialog(this);
                ElviMex.app.centerOnScreen(cvd);
            }
        }
    }
    
    public void OnGraphAxisSettings() throws Exception {
        axis_settings(-1); // opens the axis settings dialog on the last used page
    }

    /**
     * Writes the plot to the stream through its export method; saveAsGraph uses this for EPS
     * output.
     */
    public void printGraph(OutputStream os) {
        plot.export(os);
    }

    public void printTable(OutputStream os) {
    }

    public boolean canPrint() {
        return true;
    }

    @Override
    public void print() {
        // Printing shows the table's JTable in table mode and the plot with the application's page
        // format otherwise.
        Thread printGraphThread = new Thread("PrintGraph") {

            public void run() {
                PrinterJob job = ElviMex.app.getPrinterJob();
                if (tvis) {
                    job.setPrintable(table.jTable1);
                } else {
                    job.setPrintable(plot, ElviMex.app.getPageFormat());
                }
                // Printing starts only if the print dialog is confirmed; failures are shown in a
                // warning dialog over this view's window.
                if (job.printDialog()) {
                    try {
                        job.print();
                    } catch (Exception ex) {
                            Component ancestor = COutputView.this.getTopLevelAncestor();
                            JOptionPane.showMessageDialog(ancestor, "Printing failed:\n" + ex.toString(),
                                "Print Error", JOptionPane.WARNING_MESSAGE);
                    }
                }
            }
        };
        try {
            // invokeLater takes the Thread object as a Runnable, so its run method executes on the
            // event dispatch thread.
            SwingUtilities.invokeLater(printGraphThread);
        } catch (Exception ex) {
            app.debug.report(ex);
        }
    }

    /**
     * Opens a preview of the table or the plot, whichever is showing, titled with the frame and
     * view names.
     */
    public void printPreview() {
        if (tvis) {
            new PrintPreview(ElviMex.app, ElviMex.app.getPrinterJob(), // parent, printer job
                    ElviMex.app.getPageFormat(), // initial page format
                    table.jTable1, // printable
                    frame.getName() + ", " + getName() + " - Print Preview"); // dialog title
        } else {
            new PrintPreview(ElviMex.app, ElviMex.app.getPrinterJob(), // parent, printer job
                    ElviMex.app.getPageFormat(), // initial page format
                    plot, // printable
                    frame.getName() + ", " + getName() + " - Print Preview"); // dialog title
        }
    }

    /**
     * Reports whether the bar exists, which can differ from dbvis until a rebuild builds it.
     */
    public boolean isVariableButtonsShown() {
        return (dbtn != null);
    }

    //=========================================================================================
    class MyToggleButton extends JToggleButton {

        /**
         * Position of the variable in yvars when the bar was built; toggleVar checks it against
         * the current size.
         */
        int idx;
        public String name;

        public MyToggleButton(String name, int yidx) {
            super(name);
            this.idx = yidx;
            this.name = name;
        }
    }

    /**
     * Builds one toggle button per y variable, with a separator after each, and puts the run
     * message at the end of the bar.
     */
    private void build_dbtn() {
        dbtn = new JToolBar();
        dbtn.setFloatable(false);
        dbtn.setBorderPainted(false);

        // The bar is added to mainPanel at once; dolayout later places it at the bottom of the
        // plot area.
        dbtn_sb = new ScrollableBar(dbtn);
        dbtn_sb.setBackground(Color.green);

        FlowLayout flowLayout = new FlowLayout(FlowLayout.LEFT);
        flowLayout.setHgap(0);
        flowLayout.setVgap(0);

        dbtn.setLayout(flowLayout);
        mainPanel.add(dbtn_sb);
        validate();
        for (int i = 0; i < yvars.size(); i++) {
            YVarID yv = yvars.elementAt(i);
            MyToggleButton but = new MyToggleButton(yv.get_name(), i);
            // On macOS the buttons use the round-rect Aqua style.
            String os_name = System.getProperty("os.name").toLowerCase();
            if (os_name.startsWith("mac")) {
                but.putClientProperty("JButton.buttonType", "roundRect");
            }
            but.setEnabled(true);
            // A button starts selected when its variable is shown.
            if (yv.get_show()) {
                but.setSelected(true);
            }
            but.setMargin(new Insets(0, 4, 2, 4));
            but.setFont(plainFont);
            but.setHorizontalAlignment(SwingConstants.CENTER);
            // Button clicks go to toggleVar, and failures are reported instead of being thrown.
            but.addActionListener(new ActionListener() {

                public void actionPerformed(ActionEvent e) {
                    try {
                        toggleVar(e);
                    } catch (Exception ex) {
                        app.debug.report(ex);
                    }
                }
            });
            dbtn.add(but);
            dbtn.addSeparator();
        }
        // runmsg is replaced on every build, so update_msg always writes to the bar that is
        // showing.
        runmsg = new MsgText(this);
        dbtn.add(runmsg); // run message
        // New buttons get their dataset colors at once instead of waiting for the next paint.
        updateVariableButtonColors();
    }

    //=========================================================================================

    public void toggleVariableButtons() {
        // Shows the buttons when none are built, otherwise hides them.
        showVariableButtons(dbtn == null);
    }
    
    public void showTable() {
        // The plot and its overlays are hidden only when coming from graph mode.
        if (!tvis && plot != null) {
            plot.setVisible(false);
            plot.setLegendVisible(false);
            plot.setParametersVisible(false);
            plot.setNotesVisible(false);
        }
        if (table == null) {
            table = new GraphTablePanel(this);
            mainPanel.add(table);
        }
        // The table is sized to the current plot area; it is not rebuilt here.
        table.setBounds(rplot);
        table.setVisible(true);

        tvis = true;

        toolbar.setDamaged();
        setDirty(true);

        repaint();
    }

    /**
     * Hides the table if one exists and shows the plot, the notes and the legend and parameter
     * panels according to wantlvis and wantpvis.
     */
    public void showGraph() {
        if (table != null) {
            table.setVisible(false);
        }
        tvis = false;

        plot.setVisible(true);
        setLegendVisible(wantlvis);
        setParamsVisible(wantpvis);
        setNotesVisible(true);
        mainPanel.invalidate();
        setDirty(true);
        repaint();
    }

    public void repair() {
        toolbar.repair();
    }

    private void resetAxes() throws Exception {
    }
    
    //============================================================================
    // File Save Support
    
    public boolean canSave() {
        return true;
    }
    
    // the order of load/save here should be the order in the save file.

    public void setDirty(boolean on) {
        Document doc = frame.doc;
        // Without a document the dirty flag is not recorded.
        if (doc!=null) {
           doc.setDirty(on);
        }
    }

    /**
     * The readout stays visible while initial-condition mode is on, even when this flag turns off.
     */
    public void toggle_readout() {
        rvis = !rvis;
        readout.show(rvis || icond);
        update_msg();
    }

    /**
     * Toggles only on a real change, so repeated calls with the same value do nothing.
     */
    public void setReadout(boolean on) {
        if (rvis != on) {
            toggle_readout();
        }
    }

    /**
     * Unlike toggle_colors, this changes the plot directly and repaints without rebuilding.
     */
    public void setUseColors(boolean on) {
        if (plot.getUseColor() != on) {
            plot.setUseColor(on);
            repaint();
        }
    }

    /**
     * Calls with the current value change nothing.
     */
    public void setDashedLines(boolean on) throws Exception {
        if (plot.isDashed() != on) {
            plot.setDashed(on);
            toolbar.setDamaged();
            repaint();
        }

    }

    /**
     * Sets both lvis and wantlvis, so toggle_table and showGraph later use the value set here.
     */
    public void setLegendVisible(boolean on) {
        plot.setLegendVisible(on);
        toolbar.setDamaged();
        lvis = on;
        wantlvis = on;
        setDirty(true);
        // Adjusting here applies the split-legend preference to the legend just shown.
        adjustLegend();
    }

    /**
     * The toolbar state and the remembered visibility are both updated.
     */
    public void setParametersVisible(boolean on) {
        plot.setParametersVisible(on);
        toolbar.setDamaged();
        pvis = on;
        wantpvis = on;
        setDirty(true);
    }

    /**
     * The legend is invalidated so its swatches show or hide points.
     */
    public void setShowDataPoints(boolean on) {
        plot.flags.dot = on;
        invalidate(u_redraw);
        legend.invalidate();
        setDirty(true);
    }

    public void setShowLines(boolean line) {
        plot.flags.line = line;
        invalidate(u_redraw);
        legend.invalidate();
        setDirty(true);
        repaint();
    }

    /**
     * The plot repaints only when its width changes, while the toolbar and the dirty flag are
     * updated every time.
     */
    public void setWideLines(boolean on) {
        int width = plot.getLineWidth();
        if (on) {
            if (width != thick_pen) {
                plot.setLineWidth(thick_pen);
                repaint();
            }
        } else {
            if (width != thin_pen) {
                plot.setLineWidth(thin_pen);
                repaint();
            }
        }
        toolbar.setDamaged();
        setDirty(true);
    }

    /**
     * Any width other than thick_pen becomes thick, and thick becomes thin.
     */
    public void incWideLines() throws Exception {
        int width = plot.getLineWidth();
        if (width != thick_pen) {
            width = thick_pen;
        } else {
            width = thin_pen;
        }
        plot.setLineWidth(width);
        toolbar.setDamaged();
        setDirty(true);
        repaint();
    }

    /**
     * Sets the flag directly, without the zoom-stack exchange that toggle_fft does.
     */
    private void setFft(boolean on) throws Exception {
        fftVisible = on;
        resetAxes();
        setDirty(true);
        updateUI();
    }

    // Show nullclines
    public void setNullclines(boolean on) throws Exception {
        // The model is then run once with slider immediate mode off and the document repaired
        // before the view is invalidated.
        nullclinesVisible = on;
        resetAxes();

        // rerun the model
        if (doc != null) {
            doc.sliderImmediateMode = false;
            doc.run_single();
            doc.repair();
        }

        invalidate();
        setDirty(true);
        updateUI();
    }

    /**
     * Sets the flag directly, without the zoom-stack exchange that toggle_oscmode does.
     */
    public void setOscilloscope(boolean on) {
        oscm = on;
        invalidate();
        validate();

        setDirty(true);
        updateUI();
    }

    public void setTableVisible(boolean on) {
        if (on) {
            showTable();
        } else {
            showGraph();
        }
    }

    //================================================================================================
    private void axis_settings(int ipage) {
        // The dialog opens only after the model has been compiled; otherwise the user is told to
        // compile first.
        if (doc.compiledModelAvailable()) {
            // A negative page keeps the page last used by any view.
            if (ipage >= 0) {
                cpage = ipage;
            }
            axis_settings_dlg asd = new axis_settings_dlg(cpage, this);
            ElviMex.app.centerOnScreen(asd);
        } else {
            JOptionPane.showMessageDialog(app, "Compile the model first.");
        }
    }

    /**
     * Shows or hides a variable by name and chooses its axis; a name not yet in yvars is looked up
     * among the chooser's items and appended.
     */
    public void plotVariable(String name, boolean on, boolean rightAxis) throws Exception {
        boolean found = false;
        YVarID yv = null;
        // The first yvar whose name matches exactly is used.
        for (int i = 0; i < yvars.size(); i++) { // look for name in yvars
            yv = yvars.elementAt(i);
            if (yv.get_name().equals(name)) {
                found = true;
                break;
            }
        }
        // A name found neither in yvars nor in the chooser's list changes nothing.
        if (!found) { // add selected item from varsModel to yvars
            ChooseVariablesDialog cvd = new ChooseVariablesDialog(this);
            EnDisListModel varsModel = cvd.getVarsModel();
            for (int i = 0; i < varsModel.size(); i++) {
                VItem v = (VItem) varsModel.getElementAt(i);
                if (v.get_label().equals(name)) {
                    yv = new YVarID(v.xvar);
                    yvars.addElement(yv);
                    found = true;
                    break;
                }
            }
        }
        if (found) {
            yv.set_show(on);
            yv.set_y2axis(rightAxis);
            // The button bar is removed so the rebuild makes a button for an added variable.
            if (dbtn != null) {
                mainPanel.remove(dbtn_sb);
                dbtn = null;
                dbtn_sb = null;
            }
            invalidate(u_rebuild);
            frame.update_caption();
            if (tvis) {
                table.build_table(this);
            }
            setDirty(true);
        }
    }

    /**
     * A plain click toggles whether the variable is shown. A Shift- or Ctrl-click on a shown
     * variable keeps it shown; Shift then moves it to the other y axis, and Ctrl scales its group.
     * For example, Shift-clicking a shown left-axis variable moves it to the right axis.
     */
    private void toggleVar(ActionEvent e) throws Exception {
        if (e.getSource() instanceof JToggleButton) {
            MyToggleButton btn = (MyToggleButton) e.getSource();
            int i = btn.idx;
            if (i >= 0 && i < yvars.size()) {
                YVarID y = yvars.elementAt(i);
                // The action's modifier mask tells which keys were held when the button was
                // clicked.
                int modifiers = e.getModifiers();
                boolean is_shift = (modifiers & ActionEvent.SHIFT_MASK) != 0;
                boolean is_ctrl = (modifiers & ActionEvent.CTRL_MASK) != 0;
                // Hidden variables and all clicks in table mode always toggle the shown state.
                if (!y.get_show() || tvis || (!is_shift && !is_ctrl)) {
                    y.set_show(!y.get_show());  // show or not show
                    invalidate(u_rebuild);
                    frame.update_caption();
                } else {
                    // The button already changed its own selection, so it is selected again to
                    // match the variable staying shown.
                    btn.setSelected(true);
                }
                // In table mode the table is rebuilt here, since the invalidation above did not
                // build the table.
                if (tvis) {
                    table.build_table(this);
                }
                if (!tvis) {
                    if (is_shift) {
                        y.set_y2axis(!y.get_y2axis()); // left or right axis
                        invalidate(u_rebuild);
                    }
                    // Recalculation runs only when the plot reports that it rescaled the group.
                    if (is_ctrl && plot.scale_group(i)) {
                        invalidate(u_recalc);
                    }
                }
                setDirty(true);
            }
        }
    }

    //=========================================================================

    public void actionPerformed(ActionEvent ae) {
        // Toolbar buttons and menu items are told apart by their tooltip text or, for toggles that
        // wrap an Action, by the action's name; on carries the toggle's new state.
        AbstractButton tb = null;
        boolean on = false;
        try {
            String command = cn.emptyStr;
            Action action = null;
            Object src = ae.getSource();
            if (src instanceof JButton) {
                JButton button = (JButton) ae.getSource();
                command = button.getToolTipText();
            } else if (src instanceof JToggleButton) {
                tb = (JToggleButton) ae.getSource();
                command = tb.getToolTipText();
                action = tb.getAction(); // is this tool toggle button a wrapper for an action
                on = tb.isSelected();
            } else if (src instanceof JCheckBoxMenuItem ) {
                tb = (JCheckBoxMenuItem) ae.getSource();
                command = tb.getToolTipText();
                action = tb.getAction(); // is this tool toggle button a wrapper for an action
                on = tb.isSelected();
            }
            
            // An Action's name overrides the tooltip text, so menu items and toolbar toggles for
            // the same action dispatch alike.
            if (action!=null) {
                command = (String) action.getValue("Name");
            }
            
            // A help request for the command is handled first, and nothing else runs for it.
            if (app.launchHelp(ae, command)) {
                return;
            } else if (command.equals(cn.runModelStr)) {
                frame.OnRun();
            } else if (command.equals(cn.lockStr)) {
                frame.OnLock();
            } else if (command.equals(cn.scrollStr)) {
                frame.OnScroll();
            } else if (command.equals(cn.printStr)) {
                print();
            } else if (command.equals(cn.resetStr)) {
                resetAxes();
            } else if (command.equals(cn.noteStr)) {
                plot.addMovableNote("");
            } else if (command.equals(cn.histogramStr)) {
                if (Features.histograms) {
                    createHistogram();
                }
            } else if (command.equals(cn.nullclinesStr)) {
                setNullclines(!nullclinesVisible);
            } else if (command.equals(cn.oscilloscopeStr)) {
                setOscilloscope(on);
            } else if (command.equals(cn.initialConditionsStr)) {
                toggle_init_cond();
            } else if (command.equals(cn.tableStr)) {
                setTableVisible(on);
            } else if (command.equals(cn.fftStr)) {
                frame.OnFFT();
            } else if (command.equals(cn.overlayPlotsStr)) {
                frame.OnOverlay();
            } else if (command.equals(cn.gridStr)) {
                frame.OnGrid();
            } else if (command.equals(cn.dotsStr)) {
                frame.OnPoints(ae);
            } else if (command.equals(cn.dashedLinesStr)) {
                 toggle_dashed();
            } else if (command.equals(cn.wideLinesStr)) {
                incWideLines();
            } else if (command.equals(cn.readoutStr)) {
                toggle_readout();
            } else if (command.equals(cn.useColorStr)) {
                 frame.OnColors();
            } else if (command.equals(cn.legendStr)) {
                setLegendVisible(on);
            } else if (command.equals(cn.graphParametersStr)) {
                setParametersVisible(on);
            }  else if (command.equals(cn.zoomOutStr)) {
                boolean is_ctrl = (ae.getModifiers() & InputEvent.CTRL_MASK) != 0;
                frame.OnZoomout(is_ctrl);
            } else if (command.equals(cn.histogramStr)) {
                if (Features.histograms)
                    doc.createHistogram();
            } else {
                ElviMex.app.notImplementedYet(command);
            }
            // After any handled command the toolbar is marked damaged and the frame repaired, so
            // buttons follow the new state.
            toolbar.setDamaged();
            frame.repair(); 
        } catch (Exception ex) {
            app.debug.report(ex);
        }
    }

    public void createHistogram() throws Exception {
        // The new histogram panel is tied to this view's frame.
        HistogramPanel hp = doc.createHistogram();
        hp.setGraphTabPanel(this.frame);
    }

    //================================================================================================
    // Note: the order of load/save should be the same.

    public void saveMe(BufferedWriter bw) throws IOException, Exception {
        // Writes the view's block in the order that loadMe reads it, from the opening id tag to
        // the closing one.
        bw.write(getIdInBracketsNl());
        bw.write("<Name> " + getName() + " </Name>\n");
        // A parameter plot saves its settings instead of the x and y variables, since loadMe
        // rebuilds them from those settings.
        if (frame.ppi != null) {
            frame.ppi.saveMe(bw);
        }
        toolbar.saveMe(bw);
        plot.saveMe(bw);

        if (frame.ppi == null) {
            // The graph variable
            bw.write("<OV_XVAR>\n");
            saveXVarID(bw, xvar, doc);
            bw.write("</OV_XVAR>\n");

            // The Yvars variables
            bw.write("<OV_YVARS>\n");
            for (int i = 0; i < yvars.size(); i++) {
                saveYVarID(bw, yvars.elementAt(i), doc);
            }
            bw.write("</OV_YVARS>\n");
        }


        // The get_ functions
        bw.write("<OV_TABLE> " + get_table() + " </OV_TABLE>\n");
        bw.write("<OV_FFT> " + get_fftVisible() + " </OV_FFT>\n");
        bw.write("<OV_COLORS> " + get_colors() + " </OV_COLORS>\n");
        bw.write("<OV_STYLES> " + get_dashed() + " </OV_STYLES>\n");
        bw.write("<OV_OSCMODE> " + get_oscmode() + " </OV_OSCMODE>\n");
        bw.write("<OV_LINES> " + get_lines() + " </OV_LINES>\n");
        bw.write("<OV_POINTS> " + get_points() + " </OV_POINTS>\n");
        bw.write("<OV_GRID> " + get_grid() + " </OV_GRID>\n");
        bw.write("<OV_DBTN> " + get_dbtn() + " </OV_DBTN>\n");
        bw.write("<OV_LEGEND> " + get_legend() + " </OV_LEGEND>\n");
        bw.write("<OV_PARAMS> " + get_params() + " </OV_PARAMS>\n");
        bw.write("<OV_READOUT> " + get_readout() + " </OV_READOUT>\n");
        bw.write("<OV_INITCOND> " + get_init_cond() + " </OV_INITCOND>\n");
        bw.write("<OV_RDOUTFXFY> " + get_readout_x() + " " + get_readout_y() + " </OV_RDOUTFXFY>\n");

        // The axes as they are now are pushed onto the current stack so they are saved as its top
        // entry, and pop_back afterward removes that entry again without applying it.
        push_zoomscale();
        bw.write("<OV_ZSNORMAL>\n");
        save_zoomstack(bw, zsNormal);
        bw.write("</OV_ZSNORMAL>\n");
        bw.write("<OV_ZSFFT>\n");
        save_zoomstack(bw, zsFFT);
        bw.write("</OV_ZSFFT>\n");
        bw.write("<OV_ZSOSCMODE>\n");
        save_zoomstack(bw, zsOscMode);
        bw.write("</OV_ZSOSCMODE>\n");
        get_zoomstack().pop_back();

        // Each axis's autolabel flag is written as 0 or 1.
        bw.write("<OV_AUTOLABEL> 0 " + (get_autolabel(0) ? "1" : "0") + " </OV_AUTOLABEL>\n");
        bw.write("<OV_AUTOLABEL> 1 " + (get_autolabel(1) ? "1" : "0") + " </OV_AUTOLABEL>\n");
        bw.write("<OV_AUTOLABEL> 2 " + (get_autolabel(2) ? "1" : "0") + " </OV_AUTOLABEL>\n");
        // Labels are written from get_label with d false, so an automatic label is saved as its
        // computed text.
        bw.write("<OV_X1LABELS>  " + (get_label(0, false) != null ? get_label(0, false) : "") + " </OV_X1LABELS>\n");
        bw.write("<OV_Y1LABELS>  " + (get_label(1, false) != null ? get_label(1, false) : "") + " </OV_Y1LABELS>\n");
        bw.write("<OV_Y2LABELS>  " + (get_label(2, false) != null ? get_label(2, false) : "") + " </OV_Y2LABELS>\n");

        bw.write("<OV_LEGENDXY> " + legend.getx() + " " + legend.gety() + " </OV_LEGENDXY>\n");
        bw.write("<OV_PARAMSXY> " + params.getx() + " " + params.gety() + " </OV_PARAMSXY>\n");

        // Index 0 is written when no color table was ever made.
        if (colorTable != null) {
            bw.write("<OV_COLORTABLE> " + colorTable.getColorTableIndex() + " <OV_COLORTABLE>\n");
        } else {
            bw.write("<OV_COLORTABLE> " + 0 + " <OV_COLORTABLE>\n");
        }

        bw.write(getNotIdInBracketsNl());
    }

    /**
     * One y variable's block: its id lines, then the show and right-axis flags.
     */
    private void saveYVarID(BufferedWriter bw, YVarID y, Document docu) throws IOException {
        bw.write("<OV_YVAR_I>\n");
        writeVarID(bw, y.getVarID(), docu);
        bw.write("<VI_SHOW> " + y.get_show() + " </VI_SHOW>\n");
        bw.write("<VI_Y2AXIS> " + y.get_y2axis() + " </VI_Y2AXIS>\n");
        bw.write("</OV_YVAR_I>\n");
    }

    private void saveXVarID(BufferedWriter bw, XVarID x, Document docu) throws IOException {
        if (x != null) {
            writeVarID(bw, x.getVarID(), docu);
        } else {
            System.out.println("error: XVarID is null\n");
        }
    }

    /**
     * Writes the name of a symbol or dataset; a symbol's class index is added unless it is -1, and
     * the step-index variable is written as index -1, which the readers turn back into an IdxID.
     */
    private void writeVarID(BufferedWriter bw, VarID vid, Document docu) throws IOException {

       /* Types of varID are:
       symID
       DatId
       IdxID
       */
        if (vid != null) {
            if (vid instanceof SymID) {
                SymID sid = (SymID) vid;
                if (sid != null) {
                    bw.write("<VI_SYMBOL> " + sid.get_name() + " </VI_SYMBOL>\n");

                    if (sid.get_class() != -1) {
                        bw.write("<VI_INDEX> " + sid.get_class() + " </VI_INDEX>\n");
                    }
                }
            } else if (vid instanceof DatID) {
                DatID dat = (DatID) vid;
                if (dat != null) {
                    bw.write("<VI_SYMBOL> " + dat.get_name() + " </VI_SYMBOL>\n");
                }
            } else if (vid instanceof IdxID) {
                bw.write("<VI_INDEX> -1 </VI_INDEX>\n");
            }
        } else {
            System.out.println("writeVarID: VarID is null\n");
        }
    }

    /**
     * Accepts integers and the words true and false: any nonzero integer is true, otherwise only
     * "true" in any case is true. For example "1" and "TRUE" give true, while "0" and "yes" give
     * false.
     */
    private boolean parseBoolean(String str) {
        String lc = str.toLowerCase();
        try {
            int num = Integer.parseInt(lc);
            if (num == 0) {
                return false;
            } else {
                return true;
            }
        } catch (NumberFormatException nf) {
            // try as true or false
            if (lc.equals("true")) {
                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * Reads this view's block line by line until its closing id tag, applying each tagged value to
     * a freshly built default view, then rebuilds once at the end.
     */
    public void loadMe(LineNumberReader br) throws IOException, IllegalAccessException,
            InstantiationException, ParseException, ClassNotFoundException, Exception{

        // Default construction comes first, so any tag missing from the file keeps its default.
        buildCOutputView(frame); // first time construction
        String line;
        String tok;
        boolean done = false;
        // Autolabel flags are collected here and applied after the loop, because each setLabel
        // during the load turns its axis's autolabel off.
        boolean[] autoLabel = {true, true, true};

        while (!done) {
            line = br.readLine();
            // Running out of lines before the closing tag is a parse error reporting the line
            // number.
            if (line == null) {
                throw new ParseException("" + br.getLineNumber());
            }

            // Splitting on spaces and '>' makes the first token the bare tag, such as "<OV_GRID",
            // and the next token its value.
            StringTokenizer st = new StringTokenizer(line, " >");
            tok = st.nextToken();
            int toklen = tok.length();
            if (line.startsWith("<DocPanel>")) {
                super.loadMe(br);
            } else if (line.startsWith("<paramGraph>")) {
                // a parameter plot's settings, in the old one-line form or the tagged one
                frame.ppi = new ParameterPlotInfo();
                // Both forms are read: first the rest of the opening line, then any tagged lines
                // that follow.
                frame.ppi.loadMe(line);
                frame.ppi.loadMe(br);
            } else if (line.startsWith(getIdInBrackets())) {
                // opening tag of this block, nothing to do
            } else if (line.startsWith(getNotIdInBrackets())) {
                // closing tag ends this block
                break;
            } else if (line.startsWith("<GraphToolBar>")) {
                toolbar.loadMe(br);
            } else if (line.startsWith("<Plot>")) {
                plot.loadMe(br);
            } else if (line.startsWith("<Name>")) {
                String name = st.nextToken();
                setName(name);
            } else if (line.startsWith("<OV_XVAR>")) {
                XVarID x = restoreXVarID(line, doc, br);
                if (x != null && x.get_name() != null) {
                    xvar = x;
                }
            } else if (line.startsWith("<OV_YVARS>")) {
                Stack<YVarID> yvs = new Stack<YVarID>();
                restoreYVarIDs(doc, br, yvs);
                set_yvars(yvs);
            } else if (line.startsWith("<OV_TABLE>")) {
                // Each saved flag is applied through its toggle only when it differs from the
                // current state, so the toggle's side effects run once at most.
                if (get_table() != parseBoolean(st.nextToken())) {
                    toggle_table();
                }
            } else if (line.startsWith("<OV_FFT>")) {
                if (get_fftVisible() != parseBoolean(st.nextToken())) {
                    toggle_fft();
                }
            } else if (line.startsWith("<OV_COLORS>")) {
                if (get_colors() != parseBoolean(st.nextToken())){
                    toggle_colors();
                }
            } else if (line.startsWith("<OV_STYLES>")) {
                if (get_dashed() != parseBoolean(st.nextToken())) {
                    toggle_dashed();
                }
            } else if (line.startsWith("<OV_OSCMODE>")) {
                // Oscilloscope mode is restored only when the document has a nonzero trigger;
                // otherwise it is turned off.
                if (get_oscmode() != (frame.doc.get_trigger() != 0 ? parseBoolean(st.nextToken()) : false)) {
                    toggle_oscmode();
                }
            } else if (line.startsWith("<OV_LINES>")) {
                if (get_lines() != parseBoolean(st.nextToken())) {
                    toggle_lines();
                }
            } else if (line.startsWith("<OV_POINTS>")) {
                if (get_points() != parseBoolean(st.nextToken())) {
                    toggle_points();
                }
            } else if (line.startsWith("<OV_GRID>")) {
                boolean on = parseBoolean(st.nextToken());
                setGridVisible(on);
            } else if (line.startsWith("<OV_DBTN>")) {
                if (get_dbtn() != parseBoolean(st.nextToken())) {
                    toggle_dbtn();
                }
            } else if (line.startsWith("<OV_LEGEND>")) {
                if (get_legend() != parseBoolean(st.nextToken())) {
                    toggle_legend();
                }
            } else if (line.startsWith("<OV_PARAMS>")) {
                if (get_params() != parseBoolean(st.nextToken())) {
                    toggle_params();
                }
            } else if (line.startsWith("<OV_READOUT>")) {
               if (get_readout() != parseBoolean(st.nextToken())) {
                    toggle_readout();
                }
            } else if (line.startsWith("<OV_INITCOND>")) {
                if (get_init_cond() != parseBoolean(st.nextToken())) {
                    toggle_init_cond();
                }
            } else if (line.startsWith("<OV_RDOUTFXFY>")) {
                // Readout, legend and parameter positions are stored as two numbers after the tag.
                double x = Double.parseDouble(st.nextToken());
                double y = Double.parseDouble(st.nextToken());
                 readout.setXY(x, y);
            } else if (line.startsWith("<OV_LEGENDXY>")) {
                double x = Double.parseDouble(st.nextToken());
                double y = Double.parseDouble(st.nextToken());
                legend.setxy(x, y);
            } else if (line.startsWith("<OV_PARAMSXY>")) {
                double x = Double.parseDouble(st.nextToken());
                double y = Double.parseDouble(st.nextToken());
                params.setxy(x, y);
                // The parameter overlay is updated at once so it moves to the loaded position.
                params.update(false);
            } else if (line.startsWith("<OV_XSCALE>") ||
                    line.startsWith("<OV_Y1SCALE>") ||
                    line.startsWith("<OV_Y2SCALE>")) {
            // old scale entries are ignored; zoom stacks replace them
            } else if (line.startsWith("<OV_ZSNORMAL>")) {
                // The push goes onto whichever stack is current; if the file has no normal stack,
                // the pop after the oscilloscope stack removes it again, and if the file does have
                // one, the pop applies the loaded top entry instead.
                push_zoomscale();
                ZoomStack tzstk = restore_zoomstack(line, zsNormal, br);
                if (tzstk != null) {
                    zsNormal = tzstk;
                }
            } else if (line.startsWith("<OV_ZSFFT>")) {
                ZoomStack tzstk = restore_zoomstack(line, zsFFT, br);
                if (tzstk != null) {
                    zsFFT = tzstk;
                }
            } else if (line.startsWith("<OV_ZSOSCMODE>")) {
                ZoomStack tzstk = restore_zoomstack(line, zsOscMode, br);
                if (tzstk != null) {
                    zsOscMode = tzstk;
                }
                // This pop is paired with the push before the normal stack, so the scales take
                // effect only after all three stacks are read.
                pop_zoomscale();
            } else if (line.startsWith("<OV_X1LABELS>")) {
                // The substring starts right after the tag's '>', so spaces written after the tag
                // stay in the label: the token "<OV_X1LABELS" has 12 characters, so the label
                // starts at index 13.
                int end = line.lastIndexOf("</OV_X1LABELS>");  // loads space if any in label
                if (end > toklen + 1) {
                    String label = line.substring(toklen + 1, end);
                    setLabel(0, label);
                }
            } else if (line.startsWith("<OV_Y1LABELS> ")) {
                int end = line.lastIndexOf("</OV_Y1LABELS>");
                if (end > toklen + 1) {
                    String label = line.substring(toklen + 1, end);
                    setLabel(1, label);
                }
            } else if (line.startsWith("<OV_Y2LABELS>")) {
                int end = line.lastIndexOf("</OV_Y2LABELS>");
                if (end > toklen + 1) {
                    String label = line.substring(toklen + 1, end);
                    setLabel(2, label);
                }
            } else if (line.startsWith("<OV_AUTOLABEL> ")) {
                // The first number is the axis, 0 to 2, and the second is 0 or 1.
                int id = Integer.parseInt(st.nextToken());
                int on = Integer.parseInt(st.nextToken());
                autoLabel[id] = (on!=0) ;
            } else if (line.startsWith("<OV_COLORTABLE> ")) {
                // Selecting the color table also recolors and saves colors at once.
                int i = Integer.parseInt(st.nextToken());
                setColorTable(i);

            } else {
                // Unknown lines are reported on the console and skipped, so newer tags do not stop
                // the load.
                System.out.println("line: " + line + " was not found\n");
            }
        }
        autolabel[0] = autoLabel[0];
        autolabel[1] = autoLabel[1];
        autolabel[2] = autoLabel[2];

        // do some init
        if (frame.ppi == null) {
            // A normal graph is rebuilt completely, including its parameter overlay, now that all
            // settings are in place.
            loaded = true;
            invalidate(u_rebuildp);
        } else {
            // a parameter plot is set up again from its settings, as its dialog sets it up
            ParameterPlotDialog ppd = new ParameterPlotDialog(doc, null);
            // The dialog is pointed at this frame, set up from the loaded settings, finished and
            // disposed, and the frame then takes its parameter as the varied one.
            ppd.outframe = frame;
            ppd.updateSettings(frame.ppi);
            ppd.finish(false);
            frame.set_ivar(ppd.get_parm());
            ppd.dispose();
        }
    }

    /**
     * Returns a new stack read from the file, null when the file holds no stack here so the caller
     * keeps its own, or the given stack when the saved size is not positive.
     */
    private ZoomStack restore_zoomstack(String line, ZoomStack zstk, LineNumberReader br) throws IOException {
        StringTokenizer st = new StringTokenizer(line);

        // Reaching an end tag before a size line means the stack was not written, as
        // save_zoomstack skips default stacks.
        while (!line.contains("<ZS_SIZE>")) {
            line = br.readLine();
            st = new StringTokenizer(line);
            if (line.contains("</ZS_I>") ||
                    line.contains("</OV_ZSNORMAL>") ||
                    line.contains("</OV_ZSFFT>") ||
                    line.contains("</OV_ZSOSCMODE")) {
                return null;
            }
        }
        // Skips the tag token to get the count.
        st.nextToken();
        int n = Integer.parseInt(st.nextToken());
        // For example, a size of 2 creates two default entries and fills each from the lines
        // between its <ZS_I> and </ZS_I> tags.
        if (n > 0) {
            zstk = new ZoomStack(n); // instantiate n default elements
            for (int i = 0; i < n; i++) {
                while (!line.contains("<ZS_I>")){
                    line = br.readLine();
                    if (line.contains("</OV_ZSNORMAL>")) {
                        return null;
                    }
                }
                st = new StringTokenizer(line);
                // Axes without a MINMAXDIV line keep the default Scale, which a later pop turns
                // into autoscale.
                while (!line.contains("</ZS_I>")) {
                    if (line.contains("<ZS_XMINMAXDIV>")) {
                        st.nextToken();
                        zstk.elementAt(i).sc[0].min = Double.parseDouble( st.nextToken() );
                        zstk.elementAt(i).sc[0].max = Double.parseDouble( st.nextToken() );
                        zstk.elementAt(i).sc[0].ndiv = Integer.parseInt( st.nextToken() );
                       } else if (line.contains("<ZS_XLOG>")) {
                        st.nextToken();
                        zstk.elementAt(i).log[0] = parseBoolean(st.nextToken());
                    } else if (line.contains("<ZS_Y1MINMAXDIV>")) {
                        st.nextToken();
                        zstk.elementAt(i).sc[1].min = Double.parseDouble( st.nextToken() );
                        zstk.elementAt(i).sc[1].max = Double.parseDouble( st.nextToken() );
                        zstk.elementAt(i).sc[1].ndiv = Integer.parseInt( st.nextToken() );
                    } else if (line.contains("<ZS_Y1LOG>")) {
                        st.nextToken();
                        zstk.elementAt(i).log[1] = parseBoolean(st.nextToken());
                    } else if (line.contains("<ZS_Y2MINMAXDIV>")) {
                        st.nextToken();
                        zstk.elementAt(i).sc[2].min = Double.parseDouble( st.nextToken() );
                        zstk.elementAt(i).sc[2].max = Double.parseDouble( st.nextToken() );
                        zstk.elementAt(i).sc[2].ndiv = Integer.parseInt( st.nextToken() );
                    } else if (line.contains("<ZS_Y2LOG>")) {
                        st.nextToken();
                        zstk.elementAt(i).log[2] = parseBoolean(st.nextToken());
                    }
                    line = br.readLine();
                    st = new StringTokenizer(line);
                }
            }
            // Reads on to the stack's closing tag so the caller's next line is the following tag.
            while (!line.contains("</OV_ZSNORMAL>") && !line.contains("</OV_ZSFFT>") && !line.contains("</OV_ZSOSCMODE")){
                line = br.readLine();
            }
        }
        return zstk;
    }

    /**
     * Reads an x variable block up to its closing tag and returns null when the saved name is not
     * found, in which case loadMe keeps the current x variable.
     */
    private XVarID restoreXVarID(String line, Document docu, LineNumberReader br) throws IOException {
        /* legal xvar values:
        DatID, SymID, null, IdxID
         */
         XVarID x = null;
         String VI_SYMBOL = null;
         String VI_INDEX  = null;
        
         StringTokenizer st = new StringTokenizer(line);

        // Only the last symbol and index lines seen are kept.
        while (!line.contains("</OV_XVAR>")) {
            if (line.contains("<VI_SYMBOL>")) {
                st.nextToken();
                VI_SYMBOL = st.nextToken();
            } else if (line.contains("<VI_INDEX>")) {
                st.nextToken();
                VI_INDEX = st.nextToken();
            }
            line = br.readLine();
            st = new StringTokenizer(line);
        }

        // Without a symbol, a negative index gives the step index, a non-negative index gives
        // null, and no index at all gives the default x: the varied parameter or TIME.
        if (VI_SYMBOL==null) {
            if (VI_INDEX!=null) {
                if (Integer.parseInt(VI_INDEX) < 0) {
                    // a negative index means "show as function of steps"
                    x = new XVarID( new IdxID() );
                }
            }
            else {
               Model model = frame.getDoc().getModel();
               int timeIdx = model.findsym("TIME");
               if (frame.get_ivar() != null) {
                  x = new XVarID(new PrmID(model, frame.get_ivar().symidx));
                } else {
                   x = new XVarID(new SymID(model, timeIdx));
                }
            }
        }
        else {
            // A name starting with '#' names an imported dataset, unless a negative index comes
            // with it.
            if (VI_SYMBOL.charAt(0) == '#') {
                if (VI_INDEX == null || Integer.parseInt(VI_INDEX) >= 0) {
                    x = new XVarID(new DatID(docu.get_dsm(), VI_SYMBOL));
                }
            } else {
                // Any other name is looked up as a model symbol.
                SymID xSym = find_var(docu,VI_SYMBOL);
                if (xSym != null) {
                    x = new XVarID(xSym);
                }
            }
        }
        return x;
    }

    /**
     * Reads one y variable block and pushes the variable onto yvs if it can be restored; dataset
     * variables are pushed without a validity check, model variables only when valid.
     */
    private void parseYvar(Document loadDoc, LineNumberReader br,Stack<YVarID> yvs) throws IOException {
        YVarID y = null;
        String VI_SYMBOL = null;
        String VI_INDEX = null;
        String VI_SHOW = null;
        String VI_Y2AXIS = null;
        boolean isDatID = false;
        boolean done = false;  // whether or not there is another YVar to parse
        // Stops at the block's end tag or at the end of the input.
        while (!done) {
            String line = br.readLine();

            StringTokenizer st = null;
            if (line != null) {
                st = new StringTokenizer(line);
            }
            if (line == null) {
                done = true;
            } else if (line.contains("</OV_YVAR_I>")) {
                done = true;
            } else if ((line.startsWith("<VI_SYMBOL>"))) {
                st.nextToken();
                VI_SYMBOL = st.nextToken();
            } else if (line.startsWith("<VI_INDEX>")) {
                st.nextToken();
                VI_INDEX = st.nextToken();
            } else if (line.startsWith("<VI_SHOW>")) {
                st.nextToken();
                VI_SHOW = st.nextToken();
            } else if (line.startsWith("<VI_Y2AXIS>")) {
                st.nextToken();
                VI_Y2AXIS = st.nextToken();
            }
        }
        // Without a symbol, only a negative index is handled, giving the step index.
        if (VI_SYMBOL==null) {
            if (Integer.parseInt(VI_INDEX) < 0) {
                y = new YVarID(new IdxID());
            }
        }
        else
        {
            // A dataset variable is pushed at once with its flags, and isDatID keeps the check
            // below from running again.
            if (VI_SYMBOL.charAt(0) == '#') {
                // symbol is a data file name like #datafile.txt
                y = new YVarID(new DatID(loadDoc.get_dsm(),VI_SYMBOL));
                y.set_show(parseBoolean(VI_SHOW));
                y.set_y2axis(parseBoolean(VI_Y2AXIS));
                yvs.push(y);
                isDatID = true;
            }
            else
            {
                // For example "X[3]" becomes "X"; the element suffix is dropped, since each
                // element of an array is plotted by add_run.
                if (VI_SYMBOL.charAt(VI_SYMBOL.length()-1) == ']' && VI_SYMBOL.indexOf('[') > 0)
                {
                    // strip the trailing element suffix
                    VI_SYMBOL = VI_SYMBOL.substring(0,VI_SYMBOL.indexOf('['));
                 }

                //symbol is a variable name
                SymID yvar = find_var(loadDoc, VI_SYMBOL);
                if (yvar != null) {
                        y = new YVarID(yvar);
                }
            }
        }
        // Model variables get their flags and are kept only when they are valid.
        if (!isDatID) {
            boolean ok = false;
            if (y!=null) {
                y.set_show(parseBoolean(VI_SHOW));
                y.set_y2axis(parseBoolean(VI_Y2AXIS));
                ok = y.valid();
                if (ok && frame.get_ivar()!=null && frame.get_ivar().equals(0)) {
                    SymID s = y.get_SymID();
                    if (s!=null && s.get_class()!=0) {
                        ok = false;
                    }
                }
            }
            if (ok) {
                yvs.push(y);
            }
        }
 }

    /**
     * Reads y variable blocks until the end of the list or of the input; lines between blocks are
     * ignored.
     */
    private void restoreYVarIDs(Document loadDoc, LineNumberReader br,Stack<YVarID> yvs) throws IOException {
        boolean done = false;  // whether or not there is another YVar to parse
        while (!done) {
            String line = br.readLine(); // read line
            if (line == null) {
                done = true;
            } else if (line.contains("</OV_YVARS>")) {
                done = true;
            } else {
                if (line.contains("<OV_YVAR_I>")) {
                    parseYvar(loadDoc, br, yvs);
                }
            }
        }
    }

    /**
     * Returns a SymID for a name the model knows, or null when findsym returns a negative index.
     */
    private SymID find_var(Document docu, String name) {

        Model m = docu.getModel();
        int i = m.findsym(name);
        if (i >= 0) {
            return new SymID(m, i);
        }
        return null;
    }

    private void restoreScale(String input, int SC_NDIV, double SC_MIN, double SC_MAX, int a) {
        Scale scale = null;
        scale.ndiv = Integer.parseInt(input);
        Axis ax = get_axis(a);
        if (scale.ndiv > 0) {
            scale.min = SC_MIN;
            scale.max = SC_MAX;
            ax.set_scale(scale);
        } else {
            ax.set_autoscale();
        }
    }
    //===============================================================
    // document exporter

    public boolean canExport() {
        return true;
    }

    /**
     * Exports whichever form is showing, the table or the graph.
     */
    public void saveAs() throws IOException {
        if (tvis) {
            saveAsTable();
        } else {
            saveAsGraph();
        }
    }

    public void saveAsTable(String dir, String fileName) throws IOException {
        // A null directory falls back to the last directory used for saving.
        if (dir == null) {
            dir = ElviMex.app.lastSaveDir;
        }
        File file = new File(dir + File.separator + fileName);
        if (file != null) {
            FileWriter fw = new FileWriter(file);
            BufferedWriter bw = new BufferedWriter(fw);
            saveTable(bw, false);
        }
    }

    /**
     * Asks for a file and writes the table as tab-separated text or as comma-separated values,
     * according to the chosen filter.
     */
    public void saveAsTable() throws IOException {
        String dir = ElviMex.app.lastSaveDir;  

        JFileChooser fc = new JFileChooser(dir);

        ExampleFileFilter filterTxt = new ExampleFileFilter(new String[]{"txt"}, "tab delimited text");
        ExampleFileFilter filterCSV = new ExampleFileFilter(new String[]{"csv"}, "comma separated values");
        filterTxt.setExtensionListInDescription(true);
        filterCSV.setExtensionListInDescription(true);
        fc.addChoosableFileFilter(filterTxt);
        fc.addChoosableFileFilter(filterCSV);

        // Only the two filters can be chosen, so the checks below cover every choice.
        fc.setAcceptAllFileFilterUsed(false);
        fc.setFileFilter(filterTxt);  
        fc.setDialogTitle(cn.saveTableAsStr);

        int result = fc.showSaveDialog(ElviMex.app);
        if (result != JFileChooser.APPROVE_OPTION) {
            return;
        }
        File file = fc.getSelectedFile();
        if (file == null) {
            return;
        }

        // save the selected file
        
        if (fc.getFileFilter().equals(filterTxt)) {
            // The matching extension is added when missing; for example "results" becomes
            // "results.txt".
            String fileName = file.getName(); // to force file name
            if (!fileName.endsWith(".txt")) {
                file = new File(file.getAbsolutePath() + ".txt");
            }
            FileWriter fw = new FileWriter(file);
            BufferedWriter bw = new BufferedWriter(fw);
            saveTable(bw, false); 
        } else if (fc.getFileFilter().equals(filterCSV)) {
            String fileName = file.getName();
            if (!fileName.endsWith(".csv")) {
                file = new File(file.getAbsolutePath() + ".csv");
            }
            FileWriter fw = new FileWriter(file);
            BufferedWriter bw = new BufferedWriter(fw);
            // The csv flag tells the table to separate values with commas.
            saveTable(bw, true); // save the file.
        }
    }

    // bw comes from saveAsTable()
    public void saveTable(BufferedWriter bw, boolean csv) throws IOException {
        // The writer is closed in every case, even when building or writing the table fails.
        try {
            // A table that was never shown is built first so it can be saved.
            if (table == null) {
                table = new GraphTablePanel(this);
                table.build_table(this);
                mainPanel.add(table);
            }
            if (table != null) {
                table.saveMe(bw,csv);
            }
        } finally {
            bw.close();
        }
    }
    
    //================
    public GraphTablePanel getGraphTablePanel() {
        // Returns a new table on each call; it is not stored in table or added to mainPanel.
        GraphTablePanel mytable = new GraphTablePanel(this);
        mytable.build_table(this); // builds from information in Dataset
       return mytable;
    }

    //================
       
    public void saveAsGraphJpg(String fileName) throws IOException {
        // Writes the plot as a JPEG image to the given path without asking for a file.
        File file = new File(fileName);
        if (file != null) {
            plot.saveAsJPG(file);
        }
    }

    /**
     * Asks for a file and saves the plot; EPS is off through a local flag, so only JPEG can be
     * chosen.
     */
    public void saveAsGraph() throws IOException {
        String dir = ElviMex.app.lastSaveDir;  

        JFileChooser fc = new JFileChooser(dir);

        ExampleFileFilter filterEPS = null;
        ExampleFileFilter filterJPG = new ExampleFileFilter(new String[]{"jpg"}, "JPEG image");
        // With enableEPS false the EPS filter is never created or offered.
        boolean enableEPS = false;
        if (enableEPS) {
            filterEPS = new ExampleFileFilter(new String[]{"eps"}, "EPS image");
            filterEPS.setExtensionListInDescription(false);
            fc.addChoosableFileFilter(filterEPS);
        }
        filterJPG.setExtensionListInDescription(false);
        fc.addChoosableFileFilter(filterJPG);

        fc.setAcceptAllFileFilterUsed(false);
        fc.setFileFilter(filterJPG); 
        fc.setDialogTitle(cn.saveGraphAsStr);

        int result = fc.showSaveDialog(ElviMex.app);
        if (result != JFileChooser.APPROVE_OPTION) {
            return;
        }
        File file = fc.getSelectedFile();
        if (file == null) {
            return;
        }

        // save the selected file

        if (enableEPS && fc.getFileFilter().equals(filterEPS)) {
            String fileName = file.getName();
            if (!fileName.endsWith(".eps")) {
                file = new File(file.getAbsolutePath() + ".eps");
            }
            FileOutputStream fos = new FileOutputStream(file);
            printGraph(fos); // save to EPS
            fos.close();
        }
        
        // The .jpg extension is added when missing before the image is written.
        if (fc.getFileFilter().equals(filterJPG)) {
            String fileName = file.getName(); // to force file name
            if (!fileName.endsWith(".jpg")) {
                file = new File(file.getAbsolutePath() + ".jpg");
            }
            plot.saveAsJPG(file); // save the file.
        }
    }



    public void undoFinished() {

    }

    public void redoFinished() {

    }




}
