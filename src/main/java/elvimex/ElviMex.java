package elvimex;

import WellaVan.Model;

import embed.JythonConsole;
import embed.JythonPanel;
import embed.JythonServer;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.print.PageFormat;
import java.awt.print.PrinterJob;
import java.beans.PropertyVetoException;
import java.io.File;
import java.lang.reflect.Field;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JInternalFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import sun.awt.DisplayChangedListener;
import sun.java2d.SunGraphicsEnvironment;

import utils.BrowserLaunch;
import utils.Debug;
import utils.Splash;

import ixvaNor.IxvaNor;

public class ElviMex extends JFrame implements DropTargetListener {
	final boolean DBG_FOCUS_CHANGE_LISTENER_ENABLED = false;
	public static ElviMex app;
	public MyDesktop desktop;
	public PreferencesDialog prefs;
	public JavaConsole javaConsole;
	public JMenuBar mainMenuBar;
	private IxvaNor vm = null;
	public ImageIcon titleIcon;
	public int javaVersion;
	public String elviMexVersion = "9.2.2";
	public String releaseDate = "07152020";
	public boolean expired = false;
	public boolean AjaxSwing = false;
	public boolean hasBeenShown = false;
	public MadToolBar toolbar;
	public FileMenu fileMenu;
	public ParametersMenu parametersMenu;
	public FlowchartMenu flowchartMenu;
	public EditMenu editMenu;
	public ModelMenu modelMenu;
	public ComputeMenu computeMenu;
	public ScriptsMenu scriptsMenu;
	public GraphMenu graphMenu;
	public HelpMenu helpMenu;
	public WindowMenu windowMenu;
	private PrinterJob printerJob=PrinterJob.getPrinterJob();
	private PageFormat format=new PageFormat();
	public Registration registration;
	public Notifier notifier = new Notifier();
	public String lastSaveDir = "user.home";
	public boolean undoEnabled = false;
	public Document rdoc;
	public Process curEngineProcess;
	private Vector<QMsg> qmsg = new Vector<QMsg>();
	private boolean qproc;
	private Thread idleThread = new IdleThread();
	public JythonServer jythonServer;
	public Debug debug = new Debug();
	public boolean newerVersionAvailable = false;
	public String installPending = "no";
	public static Date timeStarted;
	public ReplaceDialog replaceDialog = null;
	public JythonConsole jythonConsole;
	private DropTarget dropTarget;

	public void dragEnter(DropTargetDragEvent e) {
	}

	public void dragExit(DropTargetEvent e) {
	}

	public void dragOver(DropTargetDragEvent e) {
	}

	public void dropActionChanged(DropTargetDragEvent e) {
	}

	/**
	 * Only the first file-list flavor is used; every file in it is opened in list order. A drop
	 * with no file list, or any exception while opening, is rejected.
	 */
	public void drop(DropTargetDropEvent event) {
		try {
			java.awt.datatransfer.Transferable tr = event.getTransferable();
			java.awt.datatransfer.DataFlavor[] flavors = tr.getTransferDataFlavors();
			for (int i = 0; i < flavors.length; i++) {
				if (flavors[i].isFlavorJavaFileListType()) {
					// Accept the drop.
					event.acceptDrop(DnDConstants.ACTION_COPY_OR_MOVE);
					// Get the list of dropped files.
					List<?> list = (List<?>) tr.getTransferData(flavors[i]);
					// Open each dropped file.
					for (int j = 0; j < list.size(); j++) {
						Document.openDocument(list.get(j).toString());
					}
					// Inform that the drop is complete.
					event.dropComplete(true);
					return;
				}
			}
			event.rejectDrop();
		} catch (Exception e) {
			event.rejectDrop();
		}
	}

	/**
	 * Gets or creates a replace dialog associated with the supplied editor.
	 * 
	 * @param jep
	 *            the editor
	 * @param findMode
	 *            if true, uses find mode, else use replace mode
	 * @return generated dialog
	 * @throws Exception
	 */
	ReplaceDialog getReplaceDialog(JEditorPane jep, boolean findMode) throws Exception {
		// One dialog is shared by all editors and is rebound to the latest editor on each call.
		if (replaceDialog == null) {
			replaceDialog = new ReplaceDialog(this, jep);
		} else {
			replaceDialog.setEditor(jep);
		}
		replaceDialog.setFindMode(findMode);
		replaceDialog.init();
		return replaceDialog;
	}

	/**
	 * Expects at least three numeric dot-separated parts, otherwise it throws. For example "9.0.1"
	 * is a beta and "9.2.2" is not.
	 */
	public boolean isBeta() {
		String ver = elviMexVersion;
		StringTokenizer st = new StringTokenizer(ver, ".");
		int major = Integer.parseInt(st.nextToken());
		int middle = Integer.parseInt(st.nextToken());
		int minor = Integer.parseInt(st.nextToken());
		// a middle version number of 0 marks a beta
		if (middle == 0) {
			return true;
		}
		return false;
	}

	public void paint(Graphics g) {
		// records that the frame has been painted at least once
		hasBeenShown = true;
		super.paint(g);
	}

	/**
	 * Wakes every 100 ms. When no dispatch is in progress it drains the message queue, and when no
	 * engine process is running it ends the current run document. The outer loop restarts after
	 * any exception, so the thread keeps going.
	 */
	class IdleThread extends Thread {
		public void run() {
			for (;;) {
				try {
					for (;;) {
						if (!qproc) {
							app.dispatch_qmsg();
							if (curEngineProcess == null) {
								if (rdoc != null) {
									rdoc.run_end(true);
								}
							}
						}
						currentThread().sleep(100);
					}
				} catch (Exception ex) {
					ex.printStackTrace();
					debug.log(ex.getMessage());
				}
			}
		}
	}

	private void dumpPlatform() {
		String platform = "platform: ";
		if (isRunningOnMac()) {
			platform += "Macintosh";
		} else if (isRunningOnWindows()) {
			platform += "Windows";
		} else if (isRunningOnLinux()) {
			platform += "Linux";
		}
	}

	public ElviMex() {
		// The static app must be set before anything else here: the preferences dialog built below
		// reads it, and runEngine on the main thread waits for it before it runs queued processes.
		elvimex.ElviMex.app = this;
		try {
			if (isRunningOnMac()) {
				UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
				MacStuff ms = new MacStuff(this);
				ms.init();
			} else if (isRunningOnWindows()) {
				// use the "System" look and feel on Windows.
				UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
			}
			this.addWindowListener(new MyWindowAdapter());
			prefs = new PreferencesDialog();
			debug.init();
			desktop = new MyDesktop(null);
			this.checkJavaVersion();
			registration = new Registration();
			setDefaultDirectories();
			// The native engine is loaded here, on the event thread, so that a loader's error dialog
			// can show; file opens come after it, once the engine (and ODE constants) are loaded.
			// The program cannot run without it, so a failed load ends it once the dialog is closed.
			engineLoaded = loadEngine();
			if (!engineLoaded) {
				System.exit(1);
			}
			vm = new IxvaNor();
			idleThread.start();
			// The names can only be read after the engine has loaded. They are counted until
			// getimethodmname returns null, then read again into an array of exactly that size.
			int imethodCount = 0;
			String name = null;
			do {
				name = Model.getimethodmname(imethodCount);
				if (name != null) {
					imethodCount++;
				}
			} while (name != null);
			integrationMethods = new String[imethodCount];
			for (int k = 0; k < imethodCount; k++) {
				integrationMethods[k] = Model.getimethodmname(k);
			}
			this.jbInit();
			if (prefs.getAsBoolean(prefStrs.Startup + "." + prefStrs.ShowConsole, false)) {
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						app.showConsole();
					}
				});
			}
			setUndoEnabled(true);
			registerScreenSizeListener();
			dropTarget = new DropTarget(this, this);

		}

		catch (Exception ex) {
			debug.report(ex);
		}
	}

	/**
	 * Listens for changes in the number, type, or size of displays attached to the
	 * system.
	 */
	class DisplayChangeListener implements DisplayChangedListener {
		/**
		 * Re-maximizes the main frame and every internal frame after a display change. A frame
		 * that vetoes maximizing is left as it is.
		 */
		public void displayChanged() {
			java.awt.Toolkit.getDefaultToolkit().getScreenSize();

			ElviMex.app.setExtendedState(ElviMex.app.getExtendedState() | JFrame.MAXIMIZED_BOTH);
			JInternalFrame[] theFrames = desktop.getAllFrames();
			for (int i = 0; i < theFrames.length; i++) {
				JInternalFrame jif = theFrames[i];
				try {
					jif.setMaximum(true);
				} catch (Exception ex) {
				}
			}
		}

		public void paletteChanged() {
		}
	}

	/**
	 * Register a listener for user screen configuration changes, if possible.
	 */
	private void registerScreenSizeListener() {
		java.awt.GraphicsEnvironment ge = java.awt.GraphicsEnvironment.getLocalGraphicsEnvironment();
		// Listening only works with this graphics environment; on any other, display changes are
		// not tracked.
		if (ge instanceof SunGraphicsEnvironment) {
			((SunGraphicsEnvironment) ge).addDisplayChangedListener(new DisplayChangeListener());
		}
	}

	private static boolean engineDone = false;
	public static boolean engineLoaded = false;
	private static Vector<Process> processQueue = new Vector<Process>();

	// queue the Process for running on the engine thread
	public void addEngineProcess(Process proc) {
		processQueue.add(proc);
	}

	/**
	 * Runs on the main thread for the life of the program. It polls every 500 ms until app exists,
	 * then runs queued processes one at a time in FIFO order.
	 * curEngineProcess is non-null only while one is running, and IdleThread checks it.
	 */
	public static void runEngine() {
		// wait for app to be created
		while (app == null) {
			try {
				Thread.currentThread().sleep(500);
			} catch (InterruptedException ie) {
			}
		}
		while (!engineDone) {
			// this is not a busy wait because the engineDone flag usually
			// won't be set until its time to exit and there is a delay of
			// 0.5 between checks.
			if (processQueue.size() > 0) {
				app.curEngineProcess = processQueue.remove(0);
				app.curEngineProcess.run();
				app.curEngineProcess = null;
			} else {
				try {
					Thread.currentThread().sleep(500);
				} catch (InterruptedException ie) {
				}
			}
		}
	}

	/**
	 * The engine handler thread is to be used for starting each processs running a
	 * simulation in turn.
	 */
	public static void main(final String[] args) {
		// These system properties are set before any Swing or AWT class is used, because the look
		// and feel reads them when it starts.
		System.setProperty("apple.laf.useScreenMenuBar", "true");
		System.setProperty("com.apple.mrj.application.apple.menu.about.name", "Berkeley Madonna");
		timeStarted = new Date();
		Splash spl = new Splash("TransparentSplash.png", 1600);

		// the application is started by being run later on
		// the same thread that processes GUI events,
		// so we can do things like show error dialogs.
		// this does not happen automagically. You have to
		// run the stuff in the run method of a Runnable.
		Thread t = new Thread ("ElviMexMain") {
			public void run() {
				runApplication(args);
			}
		};
		try {
			// Only t's run() is used; invokeLater runs it on the event dispatch thread, and the
			// thread itself is never started.
			SwingUtilities.invokeLater(t);
		} catch (Exception ex) {
			app.debug.report(ex);
		}
		// Does not return until engineDone is set, so this thread becomes the engine thread while
		// the GUI starts on the event thread.
		runEngine();
	}

	private static void runApplication(String[] args) {
		app = new ElviMex();
		try {
			app.run(args);
		} catch (Exception ex) {
			app.debug.report(ex);
		}
	}

	/**
	 * The default button is "No". The file is removed from the recent list whatever the user
	 * chooses.
	 */
	private void handleNotFoundFile(String fileToOpen) throws Exception {
		String message = "Madonna can not find the file: " + fileToOpen + ".\n";
		message += "Do you want to browse for the file?";
		Object[] options = { "Yes", "No" };
		int choice = JOptionPane.showOptionDialog(app, message, cn.berkeleyMadonnaStr, JOptionPane.YES_NO_OPTION,
				JOptionPane.QUESTION_MESSAGE, null, options, options[1]);
		if (choice == 0) {
			Document.showOpenDocumentDialog();
		}
		// remove the file name from the list of recent files
		if (fileMenu != null) {
			fileMenu.removeFromFilesList(fileToOpen);
		}
	}

	/**
	 * With no arguments, the startup preference chooses a new document, a new flowchart, the last
	 * opened file, or nothing.
	 */
	public void run(String[] args) throws Exception {
		restoreWindowPosition();
		setVisible(true);
		if (args.length == 0) {
			// if just running the program and nothing else, this means show or
			// open a new doc
			String docStr = app.prefs.getAsString(prefStrs.Startup + "." + prefStrs.NewDocumentAtStartup, "none");
			if (docStr.equals("Document")) {
				Document.addUntitledDocument(false, false);
			} else if (docStr.equals("Flowchart")) {
				Document.addUntitledDocument(true, false);
			} else if (docStr.equals("LastOpenedDoc")) {
				String lastOpened = app.fileMenu.getLastOpenedFile();
				try {
					Document.openDocument(lastOpened);
				} catch (java.io.FileNotFoundException fnf) {
					this.handleNotFoundFile(lastOpened);
				} catch (Exception ex) {
					ex.printStackTrace();
					throw ex;
				}
			}
		}
		// if there are command line arguments
		if (args.length > 0) {
			Document curDoc = null;
			System.out.println("opening with :");
			for (int k = 0; k < args.length; k++) {
				String arg = args[k];
				System.out.println(arg);
				// "-jython" takes the next argument, if any, as the initial script. Arguments that
				// are not existing files are skipped without a message.
				if (arg.equals("-jython")) {
					String initialScriptFileName = null;
					k++;
					if (k < args.length) {
						initialScriptFileName = args[k];
					}
					showSystemJythonConsole(initialScriptFileName);
				} else if (arg.equals("-jythonserver")) {
					startJythonServer();
				} else {
					// this must be a file to open
					File fileToOpen = new File(args[k]);
					if (fileToOpen != null && fileToOpen.isFile()) {
						curDoc = Document.openDocument(args[k]);
					}
				}
			}
		}
		// A beta always checks for a newer version, whatever the preference says.
		if (app.isBeta() || prefs.getAsBoolean(prefStrs.Startup + "." + prefStrs.CheckForNewVersionAtStartup, true)) {
			new CheckMadonnaVersion(false, false);
		}
	}

	static String integrationMethods[] = null;
	public SidePanel sidePanel;
	
	class QMErrorMsg extends QMsg {
		String msg;

		public QMErrorMsg(Document doc, String message) {
			super(doc);
			msg = message;
		}

		public void process() {
			// Only the text after the last ':' is shown. For example "a: b: bad value" shows " bad
			// value", and a message with no colon is shown whole.
			JOptionPane.showMessageDialog(app, msg.substring(msg.lastIndexOf(":") + 1), "Error running model",
					JOptionPane.ERROR_MESSAGE);
		}
	}

	public void post_emsg(Document doc, String msg) {
		post_qmsg(new QMErrorMsg(doc, msg));
	}

	void post_qmsg(QMsg msg) {
		qmsg.addElement(msg);
	}

	class QueueThread extends Thread {
		QMsg msg;

		public QueueThread(QMsg message) {
			msg = message;
		}

		public void run() {
			msg.process();
		}
	}

	/**
	 * qproc stops a second pass from starting while one is in progress. Each message is removed
	 * under the qmsg lock but processed later on the event thread, so message dialogs never run on
	 * this thread.
	 */
	synchronized void dispatch_qmsg() {
		if (!qproc) {
			qproc = true;
			for (;;) {
				QMsg q = null;
				// here synchronize on qmsg, not the dispatcher
				synchronized (qmsg) {
					if (!qmsg.isEmpty()) {
						q = (QMsg) qmsg.remove(0);
					}
				}
				if (q == null)
					break;
				Thread t = new QueueThread(q);
				try {
					SwingUtilities.invokeLater(t);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
			qproc = false;
		}
	}

	/**
	 * Paths are compared case-insensitively with each document's absolute path. Untitled
	 * documents, which have no file, never match.
	 */
	public Document findDocument(String path) {
		JInternalFrame theFrames[] = desktop.getAllFrames();
		for (int i = 0; i < theFrames.length; i++) {
			JInternalFrame jif = theFrames[i];
			if (jif instanceof Document) {
				Document doc = (Document) jif;
				if (doc.docFile == null) {
					continue;
				}
				String myPath = doc.docFile.getAbsolutePath();
				if (path.equalsIgnoreCase(myPath)) {
					return doc;
				}
			}
		}
		return null;
	}

	/**
	 * Afterwards vm and desktop are null; getSelectedDoc then returns null.
	 */
	public void closeIt() throws Exception {
		if (vm != null) {
			vm.closeIt();
		}
		vm = null;
		if (desktop != null) {
			desktop.closeIt();
		}
		desktop = null;
	}

	public IxvaNor getVm() {
		return vm;
	}

	/**
	 * Returns null when undo is disabled or no document panel is selected.
	 */
	public UndoManager1 getUndoManager() {
		if (app.getUndoEnabled()) {
			Document doc = getSelectedDoc();
			if (doc != null) {
				DocPanel dp = doc.findSelectedDocPanel();
				if (dp != null) {
					return dp.undoManager;
				}
			}
		}
		return null;
	}

	/**
	 * Returns the previous setting so a caller can restore it.
	 */
	public boolean setUndoEnabled(boolean en) {
		boolean oldEnabled = undoEnabled;
		undoEnabled = en;
		return oldEnabled;
	}

	public boolean getUndoEnabled() {
		return undoEnabled;
	}

	public static boolean isRunningOnMac() {
		// returns true if the os is the mac.
		String os_name = System.getProperty("os.name");
		return os_name != null && os_name.startsWith("Mac");
	}

	public static boolean isRunningOnLinux() {
		// returns true if the os is Linux.
		String os = System.getProperty("os.name").toLowerCase();
		//Linux
		return os.indexOf("linux") > -1;
	}

	public static boolean isRunningOnWindows() {
		// returns true if the os is Windows.
		String os = System.getProperty("os.name").toLowerCase();
	    //windows
		return os.indexOf("windows") > -1;
	}

	public static boolean isRunningOnSnowLeopard() {
		String os_name = System.getProperty("os.name");
		if (os_name != null && os_name.startsWith("Mac")) {
			String os_version = System.getProperty("os.version");
			if (os_version != null && os_version.startsWith("10.6")) {
				return true;
			}
		}
		return false;
	}

	public static boolean isRunningOnLeopard() {
		String os_name = System.getProperty("os.name");
		if (os_name != null && os_name.startsWith("Mac")) {
			String os_version = System.getProperty("os.version");
			if (os_version != null && os_version.startsWith("10.5")) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Uses the desktop property when it is a Float, then tries a private "scale" field of the
	 * default screen device. It falls back to 1 when neither is available or reflection fails.
	 */
	public float getContentScaleFactor() {
		Object cSF = Toolkit.getDefaultToolkit().getDesktopProperty("apple.awt.contentScaleFactor");
		if (cSF instanceof Float) {
			return (Float) cSF;
		}
		// try retrieving hidden undocumented property of device class
		GraphicsEnvironment env = GraphicsEnvironment.getLocalGraphicsEnvironment();
		GraphicsDevice device = env.getDefaultScreenDevice();
		try {
			Field field = device.getClass().getDeclaredField("scale");
			if (field != null) {
				field.setAccessible(true);
				Object scale = field.get(device);
				if (scale instanceof Integer) {
					return 1.0f * (Integer) scale;
				}
			}
		} catch (Throwable ignore) {
			// field not available
		}
		return 1;
	}

	/**
	 * Get the document for the frontmost (selected) document window.
	 * 
	 * @return the document or null if none are open.
	 */
	public Document getSelectedDoc() {
		if (desktop != null) {
			JInternalFrame jif = desktop.getSelectedFrame();
			if (jif instanceof Document) {
				return (Document) jif;
			}
		}
		return null;
	}

	private void setDefaultDirectories() {
		lastSaveDir = prefs.getAsString("lastSaveDir", lastSaveDir);
	}

	/**
	 * Packs up to three '.' or '_' separated numbers as 100*first + 10*second + third. For example
	 * "1.8.0_251" gives 100 + 80 + 0 = 180, and the fourth token is ignored. A second or third
	 * part of 10 or more spills into the next place, and a non-numeric token throws
	 * NumberFormatException.
	 */
	public int versionToInt(String version) {
		// the notion is to get the version string converted to a single
		// integer
		// so that two versions can be easily compared for order
		StringTokenizer st = new StringTokenizer(version, "._");
		int major = 0;
		int minor = 0;
		int build = 0;
		if (st.hasMoreElements()) {
			String part = st.nextToken();
			major = 100 * Integer.parseInt(part);
		}
		if (st.hasMoreElements()) {
			String part = st.nextToken();
			minor = 10 * Integer.parseInt(part);
		}
		if (st.hasMoreElements()) {
			String part = st.nextToken();
			build = Integer.parseInt(part);
		}
		return major + minor + build;
	}

	private void checkJavaVersion() {
		String javaStr = System.getProperty("java.version");
		System.out.println("Java version: " + javaStr);
		System.out.println("ElviMex version: " + elviMexVersion);
		this.javaVersion = versionToInt(javaStr);
	}

	public void notImplementedYet(String text) {
		JOptionPane.showMessageDialog(this, "'" + text + "'" + " is not yet implemented.");
	}

	/**
	 * Uses the dialog's current size, so the size must be set first. For a modal dialog setVisible
	 * blocks until it is closed.
	 */
	public void centerOnScreen(JDialog dlog) {
		Dimension dim = java.awt.Toolkit.getDefaultToolkit().getScreenSize();
		dlog.setLocation(dim.width / 2 - dlog.getSize().width / 2, dim.height / 2 - dlog.getSize().height / 2);
		dlog.setVisible(true);
	}

	/**
	 * Writes the same Startup keys that restoreWindowPosition reads.
	 */
	public void saveWindowPosition() throws Exception {
		Properties p = prefs.props;
		p.setProperty(prefStrs.Startup + "." + prefStrs.Width, Integer.toString(getSize().width));
		p.setProperty(prefStrs.Startup + "." + prefStrs.Height, Integer.toString(getSize().height));
		p.setProperty(prefStrs.Startup + "." + prefStrs.XPos, Integer.toString(getLocation().x));
		p.setProperty(prefStrs.Startup + "." + prefStrs.YPos, Integer.toString(getLocation().y));
		prefs.save();
	}

	/**
	 * When full screen is on, the frame is first sized to 3/4 of the screen (1920x1080 gives
	 * 1440x810) and then maximized. Otherwise the saved bounds are used, with at least 800x600, or
	 * 10,10,780,580 if any saved value is missing.
	 */
	public void restoreWindowPosition() {
		Properties p = prefs.props;
		boolean fullScreen = prefs.getAsBoolean(prefStrs.Startup + "." + prefStrs.FullScreen, true);
		if (fullScreen) {
			int Width = (int) java.awt.Toolkit.getDefaultToolkit().getScreenSize().getWidth();
			int Height = (int) java.awt.Toolkit.getDefaultToolkit().getScreenSize().getHeight();
			this.setSize(3 * Width / 4, 3 * Height / 4);
			app.setExtendedState(app.getExtendedState() | JFrame.MAXIMIZED_BOTH);
			app.setVisible(true);
		} else {
			String width = p.getProperty(prefStrs.Startup + "." + prefStrs.Width);
			String height = p.getProperty(prefStrs.Startup + "." + prefStrs.Height);
			String xpos = p.getProperty(prefStrs.Startup + "." + prefStrs.XPos);
			String ypos = p.getProperty(prefStrs.Startup + "." + prefStrs.YPos);
			Rectangle rect;
			if ((width == null) || (height == null) || (xpos == null | ypos == null)) {
				int x = 10;
				int y = 10;
				int w = 780;
				int h = 580;
				rect = new Rectangle(x, y, w, h);
			} else {
				int x = Integer.parseInt(xpos);
				int y = Integer.parseInt(ypos);
				int w = Integer.parseInt(width);
				int h = Integer.parseInt(height);
				if (w < 800) {
					w = 800;
				}
				if (h < 600) {
					h = 600;
				}
				rect = new Rectangle(x, y, w, h);
			}
			// adjust for screens that have a top menu bar (could just use the
			// insets here)
			java.awt.Toolkit t = java.awt.Toolkit.getDefaultToolkit();
			Dimension d = t.getScreenSize();
			// if the top icons are offscreen, adjust the position to be at the
			// top
			if ((rect.y + rect.height) > d.height) {
				rect.y = 0;
				rect.height = d.height;
			}
			setBounds(rect);
		}
	}

	public void showConsole() {
		// there should only be one java console
		if (javaConsole == null) {
			javaConsole = new JavaConsole();
			javaConsole.setName("Java Console");
			desktop.add(javaConsole);
		}
		if (javaConsole.isIcon()) {
			try {
				javaConsole.setIcon(false);
			} catch (PropertyVetoException e) {
				e.printStackTrace();
			}
		}
		if (!javaConsole.isSelected()) {
			try {
				javaConsole.setSelected(true);
			} catch (PropertyVetoException e) {
				e.printStackTrace();
			}
		}
		javaConsole.setVisible(true);
	}

	public static void toDo(String str) {
		System.out.println("Not done yet: " + str);
	}

	/**
	 * The OS name is matched case-insensitively. An unknown OS shows a dialog and returns false.
	 */
	private boolean loadEngine() {
		boolean ret = false;
		String paths = System.getProperty("java.library.path");
		String os = System.getProperty("os.name").toLowerCase();
		if (os.indexOf("windows") > -1) {
			ret = loadWindowsEngine();
		} else if (os.indexOf("linux") > -1) {
			ret = loadLinuxEngine();
		} else if (os.indexOf("mac") > -1) {
			ret = loadMacintoshEngine();
		} else {
			JOptionPane.showMessageDialog(this, os + " engine not found.");
			ret = false;
		}
		if (ret) {
			System.out.println("WellaVan version: " + Model.version());
		}
		return ret;
	}

	/**
	 * Returns the folder that holds the jar (lower-case name tried first), or the whole
	 * code-source path when not run from a jar. A leading '/' is removed, each '%' plus the two
	 * characters after it becomes one space (so "a%20b" becomes "a b"), and '/' becomes the
	 * platform separator.
	 */
	private String getJarDir() {
		String fullpath = getClass().getProtectionDomain().getCodeSource().getLocation().getPath();
		String dir = "";
		int jarIdx = fullpath.indexOf("elvimex.jar");
		if (jarIdx > 0) {
			dir = fullpath.substring(0, jarIdx);
		}
		if (jarIdx <= 0) {
			jarIdx = fullpath.indexOf("ElviMex.jar");
			if (jarIdx > 0) {
				dir = fullpath.substring(0, jarIdx);
			}
		}
		if (jarIdx <= 0) {
			// not running from a .jar file, so use the full path
			dir = fullpath;
		}
		// remove the initial / (not needed on either Macintosh or Windows)
		if (dir.startsWith("/")) {
			dir = dir.substring(1);
		}
		// Handle spaces in folder names.
		// os x seems to map spaces to %20,
		// space is the only character that should be handled here.
		String ret = "";
		for (int k = 0; k < dir.length(); k++) {
			if (dir.charAt(k) == '%') {
				ret += ' ';
				k += 2;
			} else {
				ret += dir.charAt(k);
			}
		}

		ret = ret.replace('/', File.separatorChar);
		app.debug.logln("full path is: '" + fullpath + "'");
		app.debug.logln("Running from: '" + ret + "'");
		return ret;
	}

	/**
	 * Tries, in order, user.dir/src/WellaVan/Debug, the jar folder, user.dir, then each
	 * ';'-separated class path entry, and stops at the first WellaVan.dll that loads. On failure a
	 * modal dialog lists every folder tried, one per line.
	 */
	private boolean loadWindowsEngine() {
		String os = System.getProperty("os.name").toLowerCase();
		String madonnaDir = System.getProperty("user.dir");
		String classpath = System.getProperty("java.class.path");
		String dirs = madonnaDir + "/src/WellaVan/Debug/;";
		String jarDir = this.getJarDir();

		dirs = dirs + jarDir + ";" + madonnaDir + ";" + classpath;

		StringTokenizer st = new StringTokenizer(dirs, ";");

		boolean ret = false;
		while (st.hasMoreTokens()) {
			String dir = st.nextToken();
			try {
				String attempt = "attempting to load: " + dir + "/WellaVan.dll";
				app.debug.logln(attempt);
				System.out.println(attempt);
				System.load(dir + "/WellaVan.dll");
				System.out.println("loaded WellaVan.dll");
				ret = true;
			} catch (UnsatisfiedLinkError ex) {
				System.out.println("UnsatisfiedLinkError: " + ex.getMessage());
				ret = false;
			}
			if (ret)
				break;
		}
		if (!ret) {
			String message = os + " engine failed to load from: " + dirs;
			ScrollDialog ed = new ScrollDialog(message);
			centerOnScreen(ed);
		}
		return ret;
	}

	/**
	 * Modal error dialog; each ';'-separated part of the text becomes its own line.
	 */
	class ScrollDialog extends JDialog implements ActionListener {
		JTextArea ta = new JTextArea();
		JScrollPane sp;
		JPanel buttonPanel = new JPanel();
		JButton okButton = new JButton("OK");

		public ScrollDialog(String text) {
			super();
			setSize(600, 400);
			setTitle("Madonna error");
			setModal(true);
			setLayout(new BorderLayout());
			sp = new JScrollPane(ta, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
			add(sp, BorderLayout.CENTER);
			ta.setLineWrap(true);
			String newText = wrapText(text);
			ta.setText(newText);
			ta.setCaretPosition(0);
			add(buttonPanel, BorderLayout.SOUTH);
			buttonPanel.add(okButton);
			okButton.addActionListener(this);
		}

		private String wrapText(String in) {
			String ret = "";
			StringTokenizer st = new StringTokenizer(in, ";");
			while (st.hasMoreTokens()) {
				String line = st.nextToken();
				ret += line + "\n";
			}
			return ret;
		}

		public void actionPerformed(ActionEvent ae) {
			dispose();
		}
	}

	private boolean loadLinuxEngine() {
		boolean ret = false;
		String os = System.getProperty("os.name").toLowerCase();
		try {
			System.loadLibrary("WellaVan");
			ret = true;
		} catch (UnsatisfiedLinkError ex) {
			JOptionPane.showMessageDialog(this, os + " engine failed to load");
			String libPath = System.getProperty("java.library.path");
			System.err.println("java.library.path = " + libPath);
			ex.printStackTrace();
			ret = false;
		}
		return ret;
	}

	/**
	 * Tries the universal library first, then the PPC one, then the Intel one. Only when all three
	 * fail is the user told, and the method returns false.
	 */
	private boolean loadMacintoshEngine() {
		boolean ret = false;
		try {
			System.out.println("loadMacintoshEngine\n");
			System.out.println("trying to load libWellaVanUniversal\n");
			String path = System.getProperty("java.library.path");
			System.out.println("java.library.path = " + path + "\n");
			System.loadLibrary("WellaVanUniversal");
			System.out.println("loaded libWellaVanUniversal.jnilib (for MacOSX)");
			ret = true;
		} catch (java.lang.UnsatisfiedLinkError firstError) {
			System.out.println(
					"Attempt to load libWellaVanUniversal.jnilib threw exception, " + "will try next libWellaVan...");
			firstError.printStackTrace();
			try {
				// try loading this Power PC version as a backup
				System.out.println("Trying to load libWellaVanPPC\n");
				System.loadLibrary("WellaVanPPC");
				System.out.println("loaded libWellaVanPPC.jnilib (for MacOSX)");
				ret = true;
			} catch (java.lang.UnsatisfiedLinkError secondError) {
				System.out.println(
						"Attempt to load libWellaVanIntel.jnilib threw exception, " + "will try libWellaVanIntel");
				secondError.printStackTrace();
				try {
					System.out.println("Trying to load libWellaVanIntel\n");
					System.loadLibrary("WellaVanIntel");
					System.out.println("loaded libWellaVanIntel.jnilib (for MacOSX)");
					ret = true;
				} catch (java.lang.UnsatisfiedLinkError thirdError) {
					System.out.println("Attempt to load libWellaVanIntel.jnilib failed, nothing left to try");
					thirdError.printStackTrace();
					JOptionPane.showMessageDialog(this, " engine is not yet available for MacOSX.");
				}
			}
		} catch (java.lang.SecurityException sec) {
			System.out.println("loadMacintoshEngine security exception: " + sec.getMessage() + "\n");
		}
		return ret;
	}

	public void selectNewActiveFrame(JInternalFrame closingFrame) throws Exception {
		JInternalFrame newActiveFrame = null;
		if (newActiveFrame == null) {
			desktop.requestFocus();
		}
	}

	/**
	 * Selects and activates the given JInternalFrame, and deselects all other
	 * JinternalFrames.
	 */

	public void activateFrame(JInternalFrame jif) throws Exception {
		// A veto from any frame ends the whole activation silently, so later frames may stay
		// selected.
		try {
			if (jif != null) {
				// deselect all the other frames
				JInternalFrame[] jifs = desktop.getAllFrames();
				for (int i = 0; i < jifs.length; i++) {
					JInternalFrame tmp = jifs[i];
					if (tmp != jif) {
						tmp.setSelected(false);
					}
				}
				jif.setIcon(false);
				jif.setSelected(true);
				this.updateTitle();
			}
		} catch (java.beans.PropertyVetoException pve) {
			// ignore?
		}
	}

	/**
	 * The title is the app name, with " - " and the selected frame's title when a frame is
	 * selected.
	 */
	public void updateTitle() {
		String str = cn.appNameStr;
		JInternalFrame jif = desktop.getSelectedFrame();
		if (jif != null) {
			if (jif != null) {
				str += " - " + jif.getTitle();
			}
		}
		toolbar.refreshButtons();
		this.setTitle(str);
	}

	public void setToolBarVisible(boolean on) {
		toolbar.setVisible(on);
	}

	public boolean getToolBarVisible() {
		return toolbar.isVisible();
	}

	/**
	 * The component is revalidated and repainted later on the event thread, and any exception is
	 * ignored.
	 */
	public void redrawLater(final Component comp) {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				try {
					comp.invalidate();
					comp.validate();
					comp.repaint();
				} catch (Exception ex) {
					// truly ignore ...
				}
			}
		});
	}
	
	/**
	 * Hiding assumes the panel is currently shown, because sidePanel is null otherwise.
	 */
	public void showSidePanel(boolean on) {
		if (on) {
			sidePanel = new SidePanel();
			this.getContentPane().add(sidePanel, BorderLayout.WEST);
		} else {
			sidePanel.close();
			this.getContentPane().remove(sidePanel);
			sidePanel = null;
		}
	    redrawLater(this);
	}

	/**
	 * The toolbar must exist before updateTitle at the end, since updateTitle refreshes its
	 * buttons. It is added to the menu bar after the menus so it follows them.
	 */
	private void jbInit() throws Exception {
		toolbar = new MadToolBar();
		toolbar.addButtons();
		this.getContentPane().setLayout(new BorderLayout());
		this.getContentPane().add(desktop, BorderLayout.CENTER);
		this.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
		mainMenuBar = new JMenuBar();
		fileMenu = new FileMenu(this);
		mainMenuBar.add(fileMenu);
		editMenu = new EditMenu(this);
		mainMenuBar.add(editMenu);
		flowchartMenu = new FlowchartMenu(this);
		mainMenuBar.add(flowchartMenu);
		modelMenu = new ModelMenu(this);
		mainMenuBar.add(modelMenu);
		computeMenu = new ComputeMenu(this);
		mainMenuBar.add(computeMenu);
		scriptsMenu = new ScriptsMenu(this);
		mainMenuBar.add(scriptsMenu);
		scriptsMenu.setVisible(elvimex.Features.jython);
		graphMenu = new GraphMenu(this);
		mainMenuBar.add(graphMenu);
		parametersMenu = new ParametersMenu();
		mainMenuBar.add(parametersMenu);
		windowMenu = new WindowMenu();
		mainMenuBar.add(windowMenu);
		helpMenu = new HelpMenu(this);
		mainMenuBar.add(helpMenu);

		mainMenuBar.add(toolbar);
		setJMenuBar(mainMenuBar);
		java.net.URL url = this.getClass().getResource("resource/splash64.png");
		if (url != null) {
			titleIcon = new ImageIcon(url);
			setIconImage(titleIcon.getImage());
		}
		setToolBarVisible(prefs.getAsBoolean(prefStrs.Startup + "." + prefStrs.ShowToolbar, true));
		updateTitle();
	}

	/**
	 * Every item in the menu is enabled exactly when a document is selected.
	 */
	public void enableOrDisableItems(JMenu whichMenu) throws Exception {
		// get components from each menu
		int itemCount = whichMenu.getMenuComponentCount();
		for (int i = 0; i < itemCount; i++) {
			Component c = whichMenu.getMenuComponent(i);
			boolean enabled = (getSelectedDoc() != null);
			c.setEnabled(enabled);
		}
	}

	public PrinterJob getPrinterJob() {
		return printerJob;
	}

	public PageFormat pageSetup() {
		Thread pageSetupThread = new Thread("PageSetup") {
			public void run() {
				format = printerJob.pageDialog(format);
			}
		};
		pageSetupThread.run();
		return format;
	}

	public PageFormat getPageFormat() {
		return format;
	}

	public Registration getRegistration() {
		return registration;
	}

	public String getCopyrightInfo() {
		return "Copyright 1997-2019 Example Software, Inc.";
	}

	public boolean fileSavingAllowed() {
		if (isBeta()) {
			return !expired;
		} else {
			return registration.isValid();
		}
	}

	/**
	 * Order follows desktop.getAllFrames; frames that are not documents are left out.
	 */
	public Document[] getDocuments() {
		Vector<Document> docs = new Vector<Document>();
		JInternalFrame[] jifs = desktop.getAllFrames();
		for (int i = 0; i < jifs.length; i++) {
			JInternalFrame jif = jifs[i];
			if (jif instanceof Document) {
				Document doc = (Document) jifs[i];
				docs.addElement(doc);
			}
		}
		int count = docs.size();
		Document[] ret = new Document[count];
		for (int i = 0; i < count; i++) {
			ret[i] = docs.elementAt(i);
		}
		return ret;
	}

	/**
	 * Each dirty document asks yes, no or cancel. Cancel, a closed question, a failed save or a
	 * saveDocumentAs result of 2 returns false and nothing is closed after that point. Clean
	 * documents are closed without asking.
	 */
	public boolean shutdown() throws Exception {
		JInternalFrame[] jifs = desktop.getAllFrames();
		for (int i = 0; i < jifs.length; i++) {
			JInternalFrame jif = jifs[i];
			if (jif instanceof Document) {
				Document doc = (Document) jifs[i];
				if (doc.getDirty()) {
					int ret = JOptionPane.showConfirmDialog(app, cn.confirmSaveStr + "\"" + doc.getName() + "\"?",
							cn.appNameStr, JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE);
					if (ret == JOptionPane.YES_OPTION) {
						try {
							// cancel exiting. If the user selects cancel on the
							// dialog,
							// don't do anything;
							int saved = doc.saveDocumentAs();
							if (saved == 2) {
								return false;
							}
						} catch (java.io.IOException io) {
							JOptionPane.showMessageDialog(this, "Failed to save " + doc.getName() + ": " + io.getMessage());
							return false;
						}
					} else if (ret == JOptionPane.NO_OPTION) {
						// discard the changes and close the document
						doc.closeDoc();
					} else if (ret == JOptionPane.CANCEL_OPTION || ret == JOptionPane.CLOSED_OPTION) {
						return false; // bail out
					}
				} else {
					doc.closeDoc();
				}
			}
		}
		saveWindowPosition();
		this.closeIt();

		// System.exit does not return, so callers never see true.
		System.exit(0);
		return true;
	}

	public void showAboutDialog() throws Exception {
		helpMenu.showAboutDialog();
	}

	public String getUserGuideURL() {
		return "http://www.vendor.example/downloads/BM_Users_Guide_9.2.pdf";
	}

	public String getUserGuidePDF() {
		return cn.resourceDirStr + "BM_Users_Guide_9.2.pdf";
	}

	public String getJavaProperties() {
		String result = "Java Properties\n";
		Properties props = System.getProperties();
		Enumeration names = props.propertyNames();
		while (names.hasMoreElements()) {
			String name = (String) names.nextElement();
			String value = (String) props.get(name);
			result += (name + " = " + value + "\n");
		}
		return result;
	}

	public String getMadonnaVersionInfo() {
		String ret = "Madonna Version Information\n";
		Registration registration = app.getRegistration();
		if (registration != null) {
			ret += cn.registrationNumberStr + registration.getNumber() + "\n";
			ret += cn.licensedToStr + registration.getUserName() + "\n";
		} else {
			ret += "unregistered\n";
		}
		ret += cn.javaVersionStr + System.getProperty("java.version") + "\n";
		ret += cn.appNameStr + "\n";
		ret += cn.flowchartVersionStr + ixvaNor.IxvaNor.version + "\n";
		ret += "Madonna Version: " + elviMexVersion + "\n";
		ret += app.getCopyrightInfo() + "\n";
		return ret;
	}

	public String getEngineInfo() {
		return "WellaVan: version = " + Model.version() + "\n; code generator = "
				+ Model.get_engine_info() + "\n";
	}

	/**
	 * Help opens when there is no event or when Shift is held. Outside the Mac the URL is wrapped
	 * in quotes. Returns whether help was opened.
	 */
	public boolean launchHelp(ActionEvent ae, String anchor) {
		// Method to pop the User's Guide to a specific section
		// if the calling menu item is specified, hold down the shift key to launch Help. 
		int mod = 0;
		if (ae != null) {
			mod = ae.getModifiers();
		}

		if (ae == null || (mod & InputEvent.SHIFT_MASK) != 0) {
			String url = "\""+app.getUserGuideURL()+"#"+anchor + "\"";
			if (app.isRunningOnMac()) {
				url = getUserGuideURL() + "#" + anchor;
			}

			BrowserLaunch.openURL(url);
			// put our application in the background.
			app.toBack();
			return true;
		}
		return false;
	}

	public void showPreferences() {
		this.centerOnScreen(prefs);
	}
	
	/**
	 * Add a JInternalFrame containing the given JythonPanel to the desktop.
	 */
	public void addJInternalFrame(JythonPanel jp, java.awt.Rectangle rect) {
	        JInternalFrame jif = new JInternalFrame("Jython");
			this.desktop.add(jif);
			jif.getContentPane().setLayout(new BorderLayout());
			jif.getContentPane().add(jp);
			jif.setBounds(rect);
			jif.setResizable(true);
			jif.setClosable(true);
			jif.setVisible(true);
		}
	
	/**
	 * Every frame holding a JythonPanel is brought to front. A new console is created only when
	 * none is found.
	 */
	public void showSystemJythonConsole(String initialScriptFile) throws Exception {
		// first consider just bringing the current system console frame to
		// front
		desktop.setSelectedFrame(null);
		JInternalFrame found = null;
		JInternalFrame theFrames[] = desktop.getAllFrames();
		for (int i = 0; i < theFrames.length; i++) {
			JInternalFrame jif = theFrames[i];
			Container cont = jif.getContentPane();
			Component comps[] = cont.getComponents();
			for (int k = 0; k < comps.length; k++) {
				Component comp = comps[k];
				if (comp instanceof JythonPanel) {
					jif.toFront();
					found = jif;
				}
			}
		}
		if (found == null) {
			jythonConsole = this.app.modelMenu.showJythonConsole(null, null, initialScriptFile);
		}
	}
	
	public void startJythonServer() {
		// creates a new Jython server
		app.jythonServer = new JythonServer();
	}

	public String getUserHomeDir() {
		return System.getProperty("user.home");
	}

	/**
	 * mkdir creates one level only, so the parent folder must already exist. The jython subfolder
	 * is made only when that feature is on. Returns null if the folder is still not a directory.
	 */
	public String getUserMadonnaDir() {
		String userMadonnaDirStr;
		if (ElviMex.isRunningOnMac()) {
			userMadonnaDirStr = getUserHomeDir() + File.separator + "Library" + File.separator + "Application Support" + File.separator
					+ "Berkeley Madonna" + File.separator;
		} else {
			userMadonnaDirStr = getUserHomeDir() + File.separator + ".madonna" + File.separator;
		}
		// the creation of the dir is redundant, but harmless
		File dir = new File(userMadonnaDirStr);
		if (!dir.exists()) {
			dir.mkdir();
		}
		// also create the jython directory
		File jythonDir = new File(userMadonnaDirStr + File.separator + "jython" + File.separator);
		if (!jythonDir.exists() && elvimex.Features.jython) {
			jythonDir.mkdir();
		}
		if (dir.exists() && dir.isDirectory()) {
			return userMadonnaDirStr;
		} else {
			return null;
		}
	}
	

	/**
	 * Always uses ~/.madonna and creates the jython subfolder whether or not the feature is on.
	 */
	public String getOldMacMadonnaDir() {
		String userMadonnaDirStr;
			userMadonnaDirStr = getUserHomeDir() + File.separator + ".madonna" + File.separator;
		// the creation of the dir is redundant, but harmless
		File dir = new File(userMadonnaDirStr);
		if (!dir.exists()) {
			dir.mkdir();
		}
		// also create the jython directory
		File jythonDir = new File(userMadonnaDirStr + File.separator + "jython" + File.separator);
		if (!jythonDir.exists() ) {
			jythonDir.mkdir();
		}
		if (dir.exists() && dir.isDirectory()) {
			return userMadonnaDirStr;
		} else {
			return null;
		}
	}

	public JythonPanel findSystemJythonPanel() {
		JInternalFrame theFrames[] = desktop.getAllFrames();
		for (int i = 0; i < theFrames.length; i++) {
			JInternalFrame jif = theFrames[i];
			Container cont = jif.getContentPane();
			Component comps[] = cont.getComponents();
			for (int k = 0; k < comps.length; k++) {
				Component comp = comps[k];
				if (comp instanceof JythonPanel) {
					return (JythonPanel) comp;
				}
			}
		}
		return null;
	}

	public void testStorage() {
		TestStorage ts = new TestStorage();
		SwingUtilities.invokeLater(ts);
	}
	
	/**
	 * Fills the screen from the origin without changing the frame's extended state.
	 */
	public void setMaximize() {
		Toolkit tk=Toolkit.getDefaultToolkit();
		int xsize=tk.getScreenSize().width;
		int ysize=tk.getScreenSize().height;
		this.setSize(xsize,ysize);
		this.setLocation(0, 0);
	    
	}

}
