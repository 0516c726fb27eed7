package elvimex;

import WellaVan.Model;

import embed.JythonScript;
import graph.COutputFrame;
import graph.COutputView;
import graph.SliderDialog;
import graph.SlidersPanel;

import ixvaNor.Flowchart;
import ixvaNor.ModelInfo;
import ixvaNor.ModelPanel;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Font;
import java.awt.KeyboardFocusManager;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.LineNumberReader;
import java.util.Hashtable;
import java.util.concurrent.CountDownLatch;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.DefaultListModel;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JInternalFrame;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.event.InternalFrameAdapter;
import javax.swing.event.InternalFrameEvent;
import javax.swing.filechooser.FileNameExtensionFilter;

import lantenor.PrmID;
import lantenor.SliderInfo;
import lantenor.SymID;
import lantenor.YVarID;

import MonteCarlo.MonteCarloBase;

import elvimex.services.CurveFitDialog;
import elvimex.services.OptimizeInfo;

import utils.math.Matrix;

/**
 * A model window: its equations, the model compiled from them, its runs and graphs, parameters,
 * sliders, datasets and flowchart. The window holds a MultiPanel: the Equations panel on the
 * left, graphs and other panels as tabs in the middle, the Parameters panel on the right.
 * <p>
 * The model file (.mmd) is tagged text: a version line, the datasets, the flowchart and the
 * chemical reactions (read before the equations that use them), the Equations, Parameters and
 * Sliders panels, the MultiPanel with the middle tabs, and last the integration method. Each
 * part is written by its own saveMe and read back by its loadMe.
 */
public class Document extends JInternalFrame {
	/** The reader of the model file being opened, for the line number of an error. */
	public static LineNumberReader br;
	/** The document being opened. */
	public static Document loadDoc;
	public static final int storageVersion = 21;
	private static int untitledCount;

	public File docFile;
	public MultiPanel multiPanel = new MultiPanel();
	public EquationPanel equationPanel;
	public ParameterPanel parameterPanel;
	public SlidersPanel slidersPanel;
	public Flowchart flowchart;
	public boolean isClosing;
	public JDialog mcd;
	public boolean realTime;
	public DefaultListModel scriptListModel = new DefaultListModel();
	/** Set while sliders rerun the model as they move. */
	public boolean sliderImmediateMode;
	/** The version of the file this document was read from. */
	public int storageLoadedVersion = storageVersion;

	private ElviMex app = ElviMex.app;
	private DatasetManager dsm = new DatasetManager();
	private Model model = new Model(dsm);
	private boolean dirty, modelIsCompiled, compiled, helpFile, xstop, fast;
	private Vector<COutputFrame> graphs = new Vector<COutputFrame>();
	private Vector<parm_info> parms = new Vector<parm_info>();
	private Vector<SliderInfo> sliders = new Vector<SliderInfo>();
	/** Runs saved but not yet committed to the graphs' history. */
	private Vector<Run> uncommitted = new Vector<Run>();
	private volatile Process runProc;
	/** Set by Stop, also when the run has not started yet. */
	private volatile boolean stopped;
	private int nruns;
	private ChemicalReactionDialog crd;
	private CurveFitInfo curveFit;
	private OptimizeInfo optimizeInfo;
	private Hashtable<parm_info, Series> series = new Hashtable<parm_info, Series>();
	private parm_info mrparm;
	private int mrmode;

	public Document() throws Exception {
		super("", true, true, true, true);
		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
		addInternalFrameListener(new InternalFrameAdapter() {
			public void internalFrameClosing(InternalFrameEvent e) {
				closeDocument();
			}

			public void internalFrameActivated(InternalFrameEvent e) {
				app.updateTitle();
			}
		});
		equationPanel = new EquationPanel();
		parameterPanel = new ParameterPanel();
		slidersPanel = new SlidersPanel();
		multiPanel.setDoc(this);
		equationPanel.setDoc(this);
		parameterPanel.setDoc(this);
		slidersPanel.setDoc(this);
		multiPanel.addPanel(equationPanel);
		multiPanel.addPanel(parameterPanel);
		multiPanel.hideContainer("middle");
		multiPanel.hideContainer("right");
		slidersPanel.setVisible(false);
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(multiPanel, BorderLayout.CENTER);
		getContentPane().add(slidersPanel, BorderLayout.SOUTH);
		setMaximizable(multiPanel.makeMaximizable);
		setSize(700, 500);
	}

	// ------------------------------------------------------------------ opening and closing

	/** A new empty document; with flowchart true its model is a flowchart. */
	public static void addUntitledDocument(boolean flowchart, boolean mod) throws Exception {
		Document doc = new Document();
		doc.setTitle("Untitled " + ++untitledCount);
		doc.show(ElviMex.app);
		if (flowchart) {
			doc.showFlowchart();
		}
		doc.setDirty(false);
	}

	/** Opens the model file, or brings its window to the front when it is open already. */
	public static Document openDocument(String path) throws FileNotFoundException, Exception {
		ElviMex app = ElviMex.app;
		Document doc = app.findDocument(path);
		if (doc == null) {
			File file = new File(path);
			if (!file.isFile()) {
				throw new FileNotFoundException(path);
			}
			doc = new Document();
			doc.load(file);
			doc.docFile = file;
			doc.setTitle(file.getName());
			doc.show(app);
			doc.setDirty(false);
			app.fileMenu.addToFilesList(file);
		}
		app.activateFrame(doc);
		return doc;
	}

	public static void showOpenDocumentDialog() {
		ElviMex app = ElviMex.app;
		JFileChooser fc = new JFileChooser(app.lastSaveDir.equals("user.home") ? null : app.lastSaveDir);
		fc.setFileFilter(new FileNameExtensionFilter(cn.jmModelFileMaskStr, "mmd"));
		if (fc.showOpenDialog(app) != JFileChooser.APPROVE_OPTION) {
			return;
		}
		String path = fc.getSelectedFile().getAbsolutePath();
		try {
			app.lastSaveDir = fc.getSelectedFile().getParent();
			openDocument(path);
		} catch (Exception ex) {
			String msg = "Cannot open " + path + ": " + ex.getMessage();
			if (br != null) {
				msg += " - line " + br.getLineNumber();
			}
			JOptionPane.showMessageDialog(app, msg, cn.errorStr, JOptionPane.ERROR_MESSAGE);
		}
	}

	/** Adds the window to the desktop and tells the listeners. */
	private void show(ElviMex app) throws Exception {
		setName(getTitle());
		app.desktop.add(this);
		setVisible(true);
		try {
			setMaximum(true);
		} catch (java.beans.PropertyVetoException ex) {
		}
		app.activateFrame(this);
		app.notifier.notifyAllListeners(this, "document.add");
	}

	private void load(File file) throws Exception {
		loadDoc = this;
		br = new LineNumberReader(new FileReader(file));
		try {
			String line;
			while ((line = br.readLine()) != null) {
				if (line.startsWith("<Version>")) {
					storageLoadedVersion = Integer.parseInt(line.replaceAll("[^0-9]", ""));
				} else if (line.startsWith(multiPanel.getIdInBrackets())) {
					multiPanel.loadMe(br);
				} else if (line.startsWith("<Param> ")) {
					// a value changed from the equations', set again once they are compiled
					String[] param = line.substring(8).split(" ");
					int sym = model.findsym(param[0]);
					if (sym >= 0) {
						model.setparam(sym, Double.parseDouble(param[1]));
					}
				} else if (line.startsWith("<IntegrationMethod>")) {
					setIntegrationMethod(line.substring(19, line.indexOf("</")).trim());
				} else {
					loadPanel(br, line);
				}
			}
			if (!compiled) {
				compile_model(false);
			}
		} finally {
			loadDoc = null;
			br.close();
		}
		// kept after an error, for the line number in the message
		br = null;
	}

	/** Reads the part of the file that the line opens; lines that open nothing are skipped. */
	public void loadPanel(LineNumberReader br, String line) throws Exception {
		if (line.startsWith(equationPanel.getIdInBrackets())) {
			equationPanel.loadMe(br);
		} else if (line.startsWith(parameterPanel.getIdInBrackets())) {
			parameterPanel.loadMe(br);
		} else if (line.startsWith(slidersPanel.getIdInBrackets())) {
			slidersPanel.loadMe(br);
			slidersPanel.setVisible(sliders.size() > 0);
		} else if (line.startsWith("<dataset>")) {
			dsm.loadMe(br);
		} else if (line.startsWith("<Flowchart>")) {
			showFlowchart();
			flowchart.loadMe(br);
		} else if (line.startsWith("<ChemicalReactionDialog>")) {
			getChemicalReactionDialog().loadMe(br);
		} else if (line.startsWith("<CurveFitInfo>")) {
			curveFit = new CurveFitInfo();
			curveFit.loadMe(br);
		} else if (line.startsWith("<optimizeInfo>")) {
			optimizeInfo = new OptimizeInfo();
			optimizeInfo.loadMe(br);
		} else if (line.startsWith(JythonScript.tag)) {
			scriptListModel.addElement(JythonScript.loadMe(line, br));
		}
	}

	private void save(File file) throws Exception {
		BufferedWriter bw = new BufferedWriter(new FileWriter(file));
		try {
			bw.write("<Version> " + storageVersion + " </Version>\n");
			dsm.saveMe(bw);
			if (flowchart != null) {
				flowchart.saveMe(bw);
			}
			equationPanel.saveMe(bw);
			for (parm_info p : parms) {
				if (model.getparam(p.symidx) != p.dfl) {
					bw.write("<Param> " + model.getname(p.symidx) + " " + model.getparam(p.symidx) + " </Param>\n");
				}
			}
			if (crd != null) {
				crd.saveMe(bw);
			}
			if (curveFit != null) {
				curveFit.saveMe(bw);
			}
			if (optimizeInfo != null) {
				optimizeInfo.saveMe(bw);
			}
			parameterPanel.saveMe(bw);
			slidersPanel.saveMe(bw);
			for (int i = 0; i < scriptListModel.size(); i++) {
				((JythonScript) scriptListModel.get(i)).saveMe(bw);
			}
			multiPanel.saveMe(bw);
			bw.write("<IntegrationMethod> " + model.getimethodename(model.getimethod()) + " </IntegrationMethod>\n");
		} finally {
			bw.close();
		}
		docFile = file;
		helpFile = false;
		setDirty(false);
		setTitle(file.getName());
		updateTitle();
		app.fileMenu.addToFilesList(file);
	}

	public void saveDocument() throws Exception {
		if (docFile == null || helpFile) {
			saveDocumentAs();
		} else if (mayBeSaved()) {
			save(docFile);
		}
	}

	/** Returns 0 when saved, 2 when not (cancelled, or saving is not allowed). */
	public int saveDocumentAs() throws IOException {
		if (!mayBeSaved()) {
			return 2;
		}
		JFileChooser fc = new JFileChooser(app.lastSaveDir.equals("user.home") ? null : app.lastSaveDir);
		fc.setFileFilter(new FileNameExtensionFilter(cn.jmModelFileMaskStr, "mmd"));
		fc.setSelectedFile(new File(getTitle().endsWith(".mmd") ? getTitle() : getTitle() + ".mmd"));
		if (fc.showSaveDialog(app) != JFileChooser.APPROVE_OPTION) {
			return 2;
		}
		File file = fc.getSelectedFile();
		if (!file.getName().endsWith(".mmd")) {
			file = new File(file.getPath() + ".mmd");
		}
		try {
			save(file);
		} catch (IOException ex) {
			throw ex;
		} catch (Exception ex) {
			throw new IOException(ex.getMessage(), ex);
		}
		app.lastSaveDir = file.getParent();
		return 0;
	}

	private boolean mayBeSaved() {
		if (!app.fileSavingAllowed()) {
			JOptionPane.showMessageDialog(app, cn.saveModelUnregisteredStr, cn.appNameStr, JOptionPane.WARNING_MESSAGE);
			return false;
		}
		return true;
	}

	/** Asks whether to save a changed model, then closes the window unless cancelled. */
	public void closeDocument() {
		try {
			if (dirty) {
				int ret = JOptionPane.showConfirmDialog(app, cn.confirmSaveStr + "\"" + getName() + "\"?", cn.appNameStr,
						JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE);
				if (ret == JOptionPane.CANCEL_OPTION || ret == JOptionPane.CLOSED_OPTION
						|| ret == JOptionPane.YES_OPTION && saveDocumentAs() == 2) {
					return;
				}
			}
			closeDoc();
		} catch (Exception ex) {
			app.debug.report(ex);
		}
	}

	/** Closes the window without asking. */
	public void closeDoc() {
		isClosing = true;
		if (app.rdoc == this) {
			model.halt();
		} else {
			model.close();
		}
		equationPanel.closeIt();
		parameterPanel.closeIt();
		slidersPanel.closeIt();
		for (COutputFrame g : graphs) {
			g.get_cview().closeIt();
		}
		if (crd != null) {
			crd.dispose();
		}
		dispose();
		app.notifier.notifyAllListeners(this, "document.close");
		app.updateTitle();
	}

	public boolean getDirty() {
		return dirty;
	}

	public void setDirty(boolean on) {
		dirty = on;
	}

	public void SetModifiedFlag() {
		setDirty(true);
	}

	/** An example opened from the Help menu is saved under a new name. */
	public void setHelpFile(boolean on) {
		helpFile = on;
	}

	public void updateTitle() {
		setName(getTitle());
		app.updateTitle();
	}

	// ------------------------------------------------------------------ panels

	/** The panel that has the keyboard focus, else the selected middle tab, else the equations. */
	public DocPanel findSelectedDocPanel() {
		Component c = KeyboardFocusManager.getCurrentKeyboardFocusManager().getPermanentFocusOwner();
		DocPanel dp = c == null ? null : (DocPanel) SwingUtilities.getAncestorOfClass(DocPanel.class, c);
		if (dp != null && dp != multiPanel && SwingUtilities.isDescendingFrom(dp, this)) {
			return dp;
		}
		dp = multiPanel.getMiddleSelectedDocPanel();
		return dp != null ? dp : equationPanel;
	}

	/** Makes a panel for the file's tag, a graph's view for "graph.COutputView". */
	public DocPanel createDocPanel(String id) throws Exception {
		if (id.equals(COutputView.class.getName())) {
			COutputFrame g = new COutputFrame(this);
			graphs.add(g);
			return g.get_cview();
		}
		if (id.equals(EquationPanel.id)) {
			return equationPanel;
		}
		DocPanel dp = (DocPanel) Class.forName(id).getDeclaredConstructor().newInstance();
		dp.setDoc(this);
		return dp;
	}

	/** The panel with the id, made and added when create is true and there is none. */
	public DocPanel getDocPanel(String id, boolean create) throws Exception {
		if (id.equals(EquationPanel.id)) {
			return equationPanel;
		} else if (id.equals(ParameterPanel.id)) {
			return parameterPanel;
		}
		DocPanel dp = multiPanel.findDocPanelById(id);
		if (dp == null && create) {
			dp = createDocPanel(id);
			multiPanel.addPanel(dp);
			dp.init();
		}
		return dp;
	}

	public DocPanel showDocPanel(String id) throws Exception {
		DocPanel dp = getDocPanel(id, true);
		showPanel(dp);
		return dp;
	}

	public void showDocPanel(COutputFrame g) throws Exception {
		showPanel(g.get_cview());
	}

	private void showPanel(DocPanel dp) {
		if (dp == equationPanel) {
			multiPanel.showContainer("left");
		} else if (dp == parameterPanel) {
			multiPanel.showContainer("right");
		} else if (dp != null) {
			if (multiPanel.findDocPanelById(dp.getId()) == null && dp.getParent() == null) {
				multiPanel.addPanel(dp);
			}
			multiPanel.showContainer("middle");
			multiPanel.setMiddlePanelSelectedComponent(dp);
		}
		multiPanel.revalidate();
		multiPanel.repaint();
		app.notifier.notifyAllListeners(this, "showOrHidePanel");
	}

	public EquationPanel getEquationPanel() {
		return equationPanel;
	}

	public String getEquations() {
		return equationPanel.getEquations();
	}

	public void showEquationPanel(boolean on) {
		if (on) {
			showPanel(equationPanel);
		} else {
			multiPanel.hideContainer("left");
			multiPanel.revalidate();
		}
	}

	public void toggleEquationPanel() {
		showEquationPanel(!multiPanel.panelIsVisible(equationPanel));
	}

	public void showNotesPanel(boolean on) throws Exception {
		if (on) {
			showDocPanel(NotesPanel.id);
		} else {
			multiPanel.hidePanel(NotesPanel.id);
		}
	}

	public void showDatasetsPanel(boolean on) throws Exception {
		if (on) {
			showDocPanel(DatasetsPanel.id);
		} else {
			multiPanel.hidePanel(DatasetsPanel.id);
		}
	}

	public void showSlidersPanel(boolean on) {
		slidersPanel.setVisible(on);
		slidersPanel.repair();
		revalidate();
	}

	public boolean slidersVisible() {
		return slidersPanel.isVisible();
	}

	public Font get_eqn_font() {
		String name = app.prefs.getAsString(prefStrs.General + "." + prefStrs.Font, "Monospaced");
		return new Font(name, Font.PLAIN, app.prefs.getAsInt(prefStrs.General + "." + prefStrs.EquationsFontSize, 12));
	}

	/** Selects the lines of the equations, from startLine up to endLine. */
	public void selectEquationsByStartline(int startLine, int endLine) {
		equationPanel.selectEquationsByStartline(startLine, endLine);
	}

	public void printAll() {
		equationPanel.print();
		for (COutputFrame g : graphs) {
			g.get_cview().print();
		}
	}

	public void centerOnDocument(EnterNewNameDialog dlg) {
		dlg.setLocationRelativeTo(this);
		dlg.setVisible(true);
	}

	// ------------------------------------------------------------------ the model

	public Model getModel() {
		return model;
	}

	/** Whether the equations as they stand have been compiled. */
	public boolean getModelIsCompiled() {
		return modelIsCompiled;
	}

	public void setModelIsCompiled(boolean on) {
		modelIsCompiled = on;
	}

	/** Whether the model has compiled once, so that there is something to run. */
	public boolean compiledModelAvailable() {
		return compiled;
	}

	/**
	 * Compiles the equations. On an error the model stays uncompiled, and with report true the
	 * offending text is selected and the engine's message shown.
	 */
	public void compile_model(boolean report) {
		if (app.rdoc == this) {
			if (report) {
				JOptionPane.showMessageDialog(app, cn.compileRunningStr);
			}
			return;
		}
		if (model.compile(getEquations())) {
			modelIsCompiled = compiled = true;
			parms.clear();
			for (int i = 0; i < model.countsym(); i++) {
				if (model.isparam(i)) {
					parms.add(new parm_info(i, model.getparam(i)));
				}
			}
			parameterPanel.init();
			parameterPanel.updateEquationParamSet();
			repair();
			return;
		}
		modelIsCompiled = false;
		String err = model.error();
		if (err == null || !report) {
			return;
		}
		if (err.startsWith("Token at offset")) {
			// "Token at offset <N> length <L>: <message>", offsets in UTF-8 bytes
			StringTokenizer st = new StringTokenizer(err, " :");
			for (int i = 0; i < 3; i++) {
				st.nextToken();
			}
			int offset = Integer.parseInt(st.nextToken());
			st.nextToken();
			int length = Integer.parseInt(st.nextToken());
			showEquationPanel(true);
			equationPanel.selectEquationsByOffset(offset, length);
			err = err.substring(err.indexOf(":") + 1).trim();
		}
		JOptionPane.showMessageDialog(app, err, cn.errorStr, JOptionPane.ERROR_MESSAGE);
	}

	/** Compiles unless the equations are compiled already; true when they are. */
	public boolean recompile(boolean report) {
		if (!modelIsCompiled) {
			compile_model(report);
		}
		return modelIsCompiled;
	}

	public void setIntegrationMethod(String name) {
		set_imethod(model.findimethod(name));
	}

	public void setIntegrationMethod(int imethod) {
		set_imethod(imethod);
	}

	public void set_imethod(int imethod) {
		if (imethod >= 0 && imethod != model.getimethod()) {
			model.setimethod(imethod);
			setDirty(true);
			parameterPanel.notifyModelChanged();
		}
	}

	public boolean get_xstop() {
		return xstop;
	}

	public void set_xstop(boolean on) {
		xstop = on;
		model.set_xstop(on);
	}

	public boolean get_fast() {
		return fast;
	}

	public void set_fast(boolean on) {
		fast = on;
		model.set_fast(on);
	}

	public int get_nparms() {
		return parms.size();
	}

	public parm_info get_parm_info(int i) {
		return parms.elementAt(i);
	}

	public Vector getParms() {
		return parms;
	}

	/** The parameters that the equations define, those below the engine's own symbols left out. */
	public Vector getUserParams() {
		Vector<parm_info> v = new Vector<parm_info>();
		for (parm_info p : parms) {
			if (model.isusersym(p.symidx)) {
				v.add(p);
			}
		}
		return v;
	}

	public boolean vis_parm(parm_info p) {
		return model.isparam(p.symidx);
	}

	public boolean is_parm(int sym) {
		return model.isparam(sym);
	}

	public double getParameter(String name) {
		int sym = model.findsym(name);
		return model.getparam(sym >= 0 ? sym : model.findsym(name.toUpperCase()));
	}

	public void setParameter(String name, double value) {
		model.setparam(model.findsym(name), value);
	}

	/** Sets a parameter; run reruns the model, changed marks the document changed. */
	public void set_param(int sym, double value, boolean run, boolean changed) {
		model.setparam(sym, value);
		if (changed) {
			setDirty(true);
			app.notifier.notifyAllListeners(this, "repair");
		}
		if (run) {
			run_single();
		}
	}

	public DatasetManager getDatasetManager() {
		return dsm;
	}

	public DatasetManager get_dsm() {
		return dsm;
	}

	/** Lets the user pick a data file to import; returns the new dataset's name, or null. */
	public Object showImportDatasetDialog(boolean allow2D) {
		JFileChooser fc = new JFileChooser(app.lastSaveDir.equals("user.home") ? null : app.lastSaveDir);
		if (fc.showOpenDialog(app) != JFileChooser.APPROVE_OPTION) {
			return null;
		}
		File file = fc.getSelectedFile();
		Matrix mat = ModelUtils.load_matrix(file.getAbsolutePath());
		if (mat == null) {
			return null;
		}
		ImportDataset dlg = new ImportDataset(app, dsm, mat, file.getName(), allow2D);
		dlg.setVisible(true);
		if (dlg.getID() != null) {
			setDirty(true);
		}
		return dlg.getID();
	}

	public void OnModelImportDataset() {
		showImportDatasetDialog(true);
	}

	// ------------------------------------------------------------------ runs and graphs

	/** Runs the model on the engine thread; while a run of this document goes on, stops it. */
	public void run_single() {
		if (app.rdoc == this) {
			stopped = true;
			model.halt();
			return;
		}
		if (!recompile(true) || app.rdoc != null) {
			return;
		}
		stopped = false;
		runProc = new RunSingle(this) {
			public void run() {
				try {
					if (!stopped) {
						super.run();
					}
				} finally {
					runProc = null;
				}
			}
		};
		app.rdoc = this;
		getContentPane().add(app.toolbar.runPanel, BorderLayout.NORTH);
		revalidate();
		app.toolbar.runPanel.begin(this);
		app.notifier.notifyAllListeners(this, "runStarted");
		app.addEngineProcess(runProc);
	}

	/** Called by the idle thread while this document runs; ends the run once its process is done. */
	public void run_end(boolean ok) {
		if (runProc != null) {
			return;
		}
		app.rdoc = null;
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				app.toolbar.runPanel.end();
				getContentPane().remove(app.toolbar.runPanel);
				revalidate();
				repaint();
				app.notifier.notifyAllListeners(Document.this, "runStopped");
				repair();
			}
		});
	}

	/** Numbers the run and hands it to every graph; ovl keeps the graphs' earlier runs. */
	public void save_run(final Run run, final boolean ovl) {
		run.irun = "" + ++nruns;
		uncommitted.add(run);
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				try {
					// a parameter plot's run goes to the parameter plots, a run in time to the others
					boolean parametric = run.get_result(0).vid instanceof PrmID, shown = false;
					for (COutputFrame g : graphs) {
						if ((g.get_ivar() != null) == parametric) {
							g.add_run(run, ovl);
							shown = true;
						}
					}
					if (!shown && !parametric) {
						newGraph();
						graphs.lastElement().add_run(run, ovl);
					}
				} catch (Exception ex) {
					app.debug.report(ex);
				}
			}
		});
	}

	/**
	 * Shows part, the points that run has made so far, on every graph of runs in time in place of
	 * the part shown before, unless run has ended meanwhile. Makes a graph when there is none.
	 */
	public void save_partial(final Run run, final Run part) {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				try {
					boolean shown = false;
					for (COutputFrame g : graphs)
						shown |= g.get_ivar() == null;
					if (!shown && run.get_npts() == 0)
						newGraph();
					for (COutputFrame g : graphs) {
						if (run.get_npts() == 0 && g.get_ivar() == null && !g.get_lock()) {
							g.get_cview().incremental_clear();
							g.get_cview().incremental_save(part, g.get_overlay());
						}
					}
				} catch (Exception ex) {
					app.debug.report(ex);
				}
			}
		});
	}

	public void save_cont(Run run) {
		save_run(run, true);
	}

	/** Keeps the last n saved runs. */
	public void commit_runs(int n) {
		uncommitted.clear();
	}

	public void commit_runs() {
		commit_runs(uncommitted.size());
	}

	/** Takes the saved but uncommitted runs off the graphs. */
	public void discard_runs() {
		for (int i = 0; i < uncommitted.size(); i++) {
			boolean parametric = uncommitted.elementAt(i).get_result(0).vid instanceof PrmID;
			for (COutputFrame g : graphs) {
				if ((g.get_ivar() != null) == parametric) {
					g.OnGraphDiscardLastRun();
				}
			}
		}
		uncommitted.clear();
	}

	/** Shows the graph, making the first one when there is none. */
	public void showGraph() throws Exception {
		if (graphs.isEmpty()) {
			newGraph();
		} else {
			showDocPanel(getTopGraph());
		}
	}

	public void newGraph() throws Exception {
		if (!recompile(false)) {
			return;
		}
		COutputFrame g = new COutputFrame(this);
		graphs.add(g);
		multiPanel.addPanel(g.get_cview());
		showDocPanel(g);
	}

	public void duplicateGraph() throws Exception {
		COutputFrame top = getTopGraph();
		if (top == null) {
			newGraph();
			return;
		}
		COutputFrame g = new COutputFrame(this);
		g.get_cview().buildCOutputView(g, top.get_cview());
		g.get_runs().addAll(top.get_runs());
		graphs.add(g);
		multiPanel.addPanel(g.get_cview());
		showDocPanel(g);
		g.get_cview().invalidate(COutputView.u_rebuild);
	}

	/** The graph used last. */
	public COutputFrame getTopGraph() {
		COutputFrame top = null;
		for (COutputFrame g : graphs) {
			if (top == null || g.lastAccessed.after(top.lastAccessed)) {
				top = g;
			}
		}
		return top;
	}

	public Vector getAllGraphPanels() {
		return graphs;
	}

	/** A new graph for a parameter plot. */
	public COutputFrame showParamGraph() throws Exception {
		newGraph();
		return graphs.lastElement();
	}

	public void repair() {
		for (COutputFrame g : graphs) {
			g.repair();
		}
		parameterPanel.notifyModelChanged();
		app.toolbar.refreshButtons();
	}

	/** The kinds of value that parameter plots take of the symbol, as bits by class number. */
	public int get_result_class(int sym) {
		int mask = 0;
		for (COutputFrame g : graphs) {
			if (g.get_ivar() == null) {
				continue;
			}
			for (YVarID y : g.get_cview().get_yvars()) {
				SymID t = y.get_SymID();
				if (t != null && t.get_sym() == sym && t.get_class() >= 0) {
					mask |= 1 << t.get_class();
				}
			}
		}
		return mask;
	}

	public int get_trigger() {
		return model.findTrigger();
	}

	public HistogramPanel createHistogram() throws Exception {
		HistogramPanel hp = new HistogramPanel(this);
		JInternalFrame f = new JInternalFrame(getTitle() + " - " + cn.histogramStr, true, true, true, true);
		f.setName(f.getTitle());
		f.getContentPane().add(hp);
		f.setSize(500, 400);
		app.desktop.add(f);
		f.setVisible(true);
		return hp;
	}

	// ------------------------------------------------------------------ batch runs, fits, sliders

	public void run_parameter_plot(parm_info p) {
		if (recompile(true)) {
			app.addEngineProcess(new RunParametric(this, p));
		}
	}

	public void run_multiple(Object unused) {
		if (recompile(true)) {
			app.addEngineProcess(new RunSeries(this));
		}
	}

	public void doBatchRuns(MonteCarloBase mc) {
		if (recompile(true)) {
			app.addEngineProcess(new RunMultiple(this, mc));
		}
	}

	public boolean OnUpdateModelRepeatMultipleRuns() {
		return mrparm != null && series.get(mrparm) != null;
	}

	public parm_info get_cur_mrparm() {
		return mrparm;
	}

	public Series get_series(parm_info p) {
		return series.get(p);
	}

	/** Records the series of values for the parameter; cur makes it the batch-run parameter. */
	public void set_series(parm_info p, Series s, boolean cur) {
		series.put(p, s);
		if (cur) {
			mrparm = p;
		}
		setDirty(true);
	}

	public int get_mrmode() {
		return mrmode;
	}

	public void set_mrmode(int mode) {
		mrmode = mode;
	}

	/** Mean and deviation across runs need the same time points, so a fixed-step method. */
	public boolean valid_mrmode(int mode, parm_info p) {
		return mode == Series.mrm_separate || model.isFixedSizeMethod();
	}

	public void OnModelParameterPlot() {
		if (recompile(true)) {
			app.centerOnScreen(new ParameterPlotDialog(this, null));
		}
	}

	public void OnModelCurveFit() throws Exception {
		if (recompile(true)) {
			CurveFitDialog dlg = new CurveFitDialog(this);
			dlg.setVisible(true);
			if (dlg.ok) {
				app.addEngineProcess(new RunSimplex(this, curveFit.parms, curveFit.tol, new CurveFitEval(this), null));
				run_single();
			}
		}
	}

	public void OnModelCurveFitMultiExperiment() {
		if (recompile(true)) {
			new CurveFitMultiExperimentDialog(this).setVisible(true);
		}
	}

	public CurveFitInfo get_curve_fit() {
		return curveFit;
	}

	public void set_curve_fit(CurveFitInfo info) {
		curveFit = info;
		setDirty(true);
	}

	public OptimizeInfo getOptimizeInfo() {
		return optimizeInfo;
	}

	public void run_ModelOptimize(OptimizeInfo info) {
		optimizeInfo = info;
		elvimex.services.Optimize.doOptimize(this);
	}

	/** The boundary value problem is set up in the BVPDialog; the document holds nothing for it. */
	public void get_bvp() {
	}

	public void OnModelCheckDT() {
		app.notImplementedYet("Check DT");
	}

	public void define_sliders(Object unused) throws Exception {
		app.centerOnScreen(new SliderDialog(this, null));
	}

	public int get_nsliders() {
		return sliders.size();
	}

	public SliderInfo get_slider(int i) {
		return sliders.elementAt(i);
	}

	public void add_slider(SliderInfo s) {
		sliders.add(s);
	}

	public void clear_sliders() {
		sliders.clear();
	}

	// ------------------------------------------------------------------ flowchart, reactions

	public Flowchart getFlowchart() {
		return flowchart;
	}

	/** Shows the flowchart, making an empty one the first time; the equations then follow it. */
	public void showFlowchart() throws Exception {
		if (flowchart == null) {
			flowchart = new Flowchart(this);
			equationPanel.linkFlowchart(flowchart);
			ModelPanel mp = new ModelPanel(flowchart.topModel);
			mp.setDoc(this);
			equationPanel.setModelPanel(mp);
			multiPanel.addPanel(mp);
		}
		showDocPanel(ModelPanel.id);
	}

	/** Drops the flowchart and its windows; the equations it wrote stay, to be edited again. */
	public void discardFlowchart() throws Exception {
		if (flowchart != null) {
			for (ModelPanel mp : flowchart.getTopModel().getModelPanels()) {
				multiPanel.removePanel(mp);
			}
			DocPanel gp = multiPanel.findDocPanelById(ixvaNor.GlobalsPanel.id);
			if (gp != null) {
				multiPanel.removePanel(gp);
			}
			flowchart = null;
			equationPanel.setModelPanel(null);
			equationPanel.editorPane.setEditable(true);
			equationPanel.set_title_suffix(cn.equationsStr);
			multiPanel.revalidate();
			multiPanel.repaint();
		}
	}

	public boolean modelPanelContainsModelInfo(ModelInfo mi) {
		for (DocPanel dp : multiPanel.getAllDocPanels()) {
			if (dp instanceof ModelPanel && ((ModelPanel) dp).getModelInfo() == mi) {
				return true;
			}
		}
		return false;
	}

	public ChemicalReactionDialog getChemicalReactionDialog() throws Exception {
		if (crd == null) {
			crd = new ChemicalReactionDialog(app, this);
		}
		return crd;
	}

	public void showChemicalReactionDialog(ChemicalReactionPanel panel) throws Exception {
		getChemicalReactionDialog().setVisible(true);
	}

	/** Strips the comments from equations: from ';' to the end of the line, and "{...}". */
	public static String removeComments(String text) {
		return text.replaceAll(";[^\n]*", "").replaceAll("\\{[^}]*\\}", "");
	}

	// ------------------------------------------------------------------ script API (embed.JythonPanel's help)

	/** The number of rows of the parameter window; the indexes below count them from 0. */
	public int countParameters() {
		return get_nparms();
	}

	/** The index of the named parameter, or -1. */
	public int findParameter(String name) {
		for (int i = 0; i < get_nparms(); i++) {
			if (parameterName(i).equalsIgnoreCase(name)) {
				return i;
			}
		}
		return -1;
	}

	public String parameterName(int index) {
		return model.getname(get_parm_info(index).symidx);
	}

	public double getParameter(int index) {
		return model.getparam(get_parm_info(index).symidx);
	}

	public void setParameter(int index, double value) {
		set_param(get_parm_info(index).symidx, value, false, true);
	}

	/** On the event thread, where the equation panel's caret follows the text. */
	public void setEquations(final String equations) throws Exception {
		Runnable set = new Runnable() {
			public void run() {
				equationPanel.setEquations(equations);
			}
		};
		if (SwingUtilities.isEventDispatchThread()) {
			set.run();
		} else {
			SwingUtilities.invokeAndWait(set);
		}
	}

	public void postError(String msg) {
		app.post_emsg(this, msg);
	}

	/** Runs the model on the engine thread and returns once the graphs hold the run. */
	public void doRun() throws Exception {
		if (recompile(true)) {
			app.addEngineProcess(new RunSingle(this));
			waitForEngine();
		}
	}

	/** Batch runs as the Batch Runs dialog starts them; mode is one of Series.mrm_*. */
	public void doBatchRuns(String paramName, int numRuns, double initialValue, double finalValue,
			boolean bisArithmetic, int mode) throws Exception {
		set_series(get_parm_info(findParameter(paramName)), new Series(bisArithmetic ? Series.ARITHMETIC
				: Series.GEOMETRIC, numRuns, initialValue, finalValue), true);
		set_mrmode(mode);
		run_multiple(null);
		waitForEngine();
	}

	/** Waits until the engine has done what is queued and, off the event thread, the graphs show it. */
	private void waitForEngine() throws Exception {
		final CountDownLatch done = new CountDownLatch(1);
		app.addEngineProcess(new Process() {
			public void run() {
				done.countDown();
			}
		});
		done.await();
		if (!SwingUtilities.isEventDispatchThread()) {
			SwingUtilities.invokeAndWait(new Runnable() {
				public void run() {
				}
			});
		}
	}

	/** The named variable's values in the run at that index of the top graph, 0 the first. */
	public double[] getArray(int runNumber, String variableName) {
		return getTopGraph().get_runs().elementAt(runNumber).get_array(variableName);
	}

	/** Adds the points (x[i], y[i]) as a dataset, in place of one of that name only if overwrite. */
	public boolean import1Ddataset(String name, double[] x, double[] y, boolean overwrite) {
		if (dsm.exists(name) && !overwrite) {
			return false;
		}
		dsm.import1D(name, new double[][] { x, y });
		setDirty(true);
		return true;
	}
}
