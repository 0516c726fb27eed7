/*
 * Drives the running program through its menus, tool bar and dialogs from the test thread. Each
 * Swing action is handed to the event thread through edt, and dialogs are waited for with the
 * SaveTest and PreferencesTest helpers. The ElviMex instance is fetched once in start and shared
 * by every test, so documents opened by one test stay open for the next. newDocument and modelFile
 * build the inputs: modelFile writes a document's panels to a temporary .mmd file and closes that
 * document. Clicks that open a modal dialog are queued with clickLater, then answered from the
 * test thread, and answer returns the message that was shown.
 */
package elvimex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Window;
import java.awt.event.ActionEvent;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Vector;
import java.util.concurrent.TimeUnit;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.text.Highlighter;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The program's start, a new document's equations compiled, runs shown in the graph, and model
 * files opened and closed, each through the menus as the program joins them.
 */
class DocumentTest {
	/**
	 * The program all tests drive. It is set once by start, before any test runs.
	 */
	static ElviMex app;

	@BeforeAll
	static void start() throws Exception {
		// Fetched once for the whole class; the later tests depend on its menus, tool bar and open
		// documents.
		app = PreferencesTest.start();
	}

	/**
	 * Runs the step on the event thread and waits for it, rethrowing any checked exception the
	 * step threw.
	 */
	static void edt(EditTest.Step s) throws Exception {
		EditTest.edt(s);
	}

	/**
	 * Matches the exact label. getItem gives null for a non-item entry such as a separator, so
	 * those are skipped. A label that is not found gives null, and a caller that then clicks it
	 * fails with a NullPointerException.
	 */
	static JMenuItem item(JMenu menu, String text) {
		for (int i = 0; i < menu.getItemCount(); i++) {
			if (menu.getItem(i) != null && text.equals(menu.getItem(i).getText()))
				return menu.getItem(i);
		}
		return null;
	}

	/** Clicks later, for a click that opens a modal dialog. */
	static void clickLater(AbstractButton b) {
		// doClick on a button that opens a modal dialog would block until the dialog closed.
		// Queuing the click leaves the test thread free to answer the dialog.
		SwingUtilities.invokeLater(b::doClick);
	}

	/** Waits for the message dialog, presses the button and returns the message. */
	static String answer(String button) throws Exception {
		// Waits for any window holding a JOptionPane. The "" + turns a message that is not a
		// String into its string form.
		Window w = SaveTest.waitFor(k -> PreferencesTest.find(k, c -> c instanceof JOptionPane) != null);
		String msg = "" + ((JOptionPane) PreferencesTest.find(w, c -> c instanceof JOptionPane)).getMessage();
		// Pressing the button closes the dialog, which lets the queued click that opened it
		// return.
		SaveTest.click(w, button);
		return msg;
	}

	static Document newDocument(String equations) throws Exception {
		// The new document becomes the selected one, which the next line reads back.
		edt(() -> item(app.fileMenu, cn.newDocumentStr).doClick());
		Document doc = app.getSelectedDoc();
		edt(() -> doc.getEquationPanel().setEquations(equations));
		return doc;
	}

	/** Waits for the document's runs to end and returns its graph's run numbers. */
	static Vector<String> runs(Document doc, int n) throws Exception {
		Vector<String> v = new Vector<String>();
		// Polls every 100 ms for up to 30 seconds, until no run is in progress (rdoc is null), the
		// top graph exists and it holds at least n runs. On time-out it goes on, and the caller's
		// checks report what is missing.
		for (int i = 0; i < 300 && (app.rdoc != null || doc.getTopGraph() == null || doc.getTopGraph().get_runs().size() < n); i++)
			Thread.sleep(100);
		// This empty step runs only after event-thread work already queued, so updates posted when
		// the run ended are done before the runs are read.
		edt(() -> {
		});
		for (Run r : doc.getTopGraph().get_runs())
			v.add(r.irun);
		return v;
	}

	/** A model file as the panels write it. */
	static File modelFile(String equations) throws Exception {
		Document doc = newDocument(equations);
		// Gives the document a graph, so that multiPanel writes one. The open test expects exactly
		// one graph panel back.
		edt(doc::showGraph);
		File f = Files.createTempFile("model", ".mmd").toFile();
		try (BufferedWriter bw = new BufferedWriter(new FileWriter(f))) {
			// The version tag comes first, then each panel's own section, and the integration
			// method is written last by name. Index 2 is the value that getimethod must return
			// after the file is opened.
			bw.write("<Version> 21 </Version>\n");
			doc.equationPanel.saveMe(bw);
			doc.multiPanel.saveMe(bw);
			bw.write("<IntegrationMethod> " + ElviMex.integrationMethods[2] + " </IntegrationMethod>\n");
		}
		// Only the file remains, so a test that opens it gets a new document from the file alone.
		edt(doc::closeDoc);
		return f;
	}

	/**
	 * Checks the menu bar, the integration menu, a start that names a file and a start without
	 * arguments.
	 */
	@Test
	void startOpensTheNamedFileOrObeysThePreference() throws Exception {
		assertTrue(ElviMex.engineLoaded);
		Vector<String> menus = new Vector<String>();
		// getMenu gives null for a menu-bar entry that is not a JMenu, so such an entry is
		// skipped.
		for (int i = 0; i < app.mainMenuBar.getMenuCount(); i++) {
			if (app.mainMenuBar.getMenu(i) != null)
				menus.add(app.mainMenuBar.getMenu(i).getText());
		}
		assertEquals("[File, Edit, Flowchart, Model, Compute, Scripts, Graph, Parameters, Window, Help]", menus.toString());
		JMenu methods = app.computeMenu.integrationMenu;
		assertEquals(ElviMex.integrationMethods.length, methods.getItemCount());
		// The integration menu lists the methods in the order of the integrationMethods array.
		assertEquals(ElviMex.integrationMethods[3], methods.getItem(3).getText());

		File f = modelFile("STOPTIME = 5\nd/dt(x) = -x\ninit x = 1\n");
		// A path in the arguments opens that file as the selected document, titled by the file's
		// name.
		edt(() -> app.run(new String[] { f.getPath() }));
		Document doc = app.getSelectedDoc();
		assertEquals(f.getName(), doc.getTitle());
		assertTrue(doc.getEquations().contains("d/dt(x) = -x"));

		int before = app.getDocuments().length;
		// With the startup preference set to Document, a start without arguments adds exactly one
		// document. The preference is set back to none straight after, so later starts add none.
		app.prefs.props.setProperty(prefStrs.Startup + "." + prefStrs.NewDocumentAtStartup, "Document");
		edt(() -> app.run(new String[0]));
		app.prefs.props.setProperty(prefStrs.Startup + "." + prefStrs.NewDocumentAtStartup, "none");
		assertEquals(before + 1, app.getDocuments().length);
	}

	/** Started in its own process by failedEngineLoadIsShownAndEnds: closes each dialog shown. */
	public static void main(String[] args) {
		// A daemon thread polls all windows every 200 ms. For each showing window that holds a
		// JOptionPane, it prints the message to standard output and disposes of the window on the
		// event thread. Because it is a daemon, it does not keep the process alive once the
		// program ends.
		Thread closer = new Thread(() -> {
			while (true) {
				for (Window w : Window.getWindows()) {
					JOptionPane pane = (JOptionPane) PreferencesTest.find(w, c -> c instanceof JOptionPane);
					if (w.isShowing() && pane != null)
						SwingUtilities.invokeLater(() -> {
							System.out.println(pane.getMessage());
							w.dispose();
						});
				}
				try {
					Thread.sleep(200);
				} catch (InterruptedException ie) {
				}
			}
		});
		closer.setDaemon(true);
		closer.start();
		ElviMex.main(args);
	}

	/** Without the engine library the start says so, and the program ends once that is closed. */
	@Test
	void failedEngineLoadIsShownAndEnds() throws Exception {
		// The empty temporary folder serves as both home and library path. Preferences stay apart
		// from the test run's own, and no engine library can be found there.
		File home = Files.createTempDirectory("home").toFile();
		// Runs this class's main in a new JVM with the same class path. Error output is merged
		// into standard output, and both go to home/out.
		java.lang.Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-Duser.home=" + home,
				"-Djava.library.path=" + home, "-cp", System.getProperty("java.class.path"), "elvimex.DocumentTest")
				.redirectErrorStream(true).redirectOutput(new File(home, "out")).start();
		// Waits up to 60 seconds. destroyForcibly stops a child that is still running, and the
		// output is passed to the assertions so a failure shows it.
		boolean ended = p.waitFor(60, TimeUnit.SECONDS);
		p.destroyForcibly();
		String out = Files.readString(new File(home, "out").toPath());
		assertTrue(ended, out);
		// Exit code 1, with the message printed by the dialog closer, shows that the start
		// reported the failed load and quit.
		assertEquals(1, p.exitValue());
		assertTrue(out.contains("engine failed to load\n"), out);
	}

	/** The engine counts the error's offset in UTF-8 bytes; the editor selects by characters. */
	@Test
	void compileErrorMarksTheOffendingText() throws Exception {
		// The é is one character but two UTF-8 bytes, so every byte offset after it is one more
		// than the character offset. The error's offset less 1 must give the character index of "*
		// 2", where the highlight starts.
		String text = "; caf\u00e9\nd/dt(x) = 1\ninit x = 0\ny = x * * 2\n";
		Document doc = newDocument(text);
		assertFalse(doc.getModelIsCompiled());
		// Brings the Model menu's items up to date for the uncompiled document before the compile
		// item is looked up.
		edt(() -> app.modelMenu.refreshMenu(app.modelMenu));
		clickLater(item(app.modelMenu, cn.compileModelStr));
		// The failed compile shows a dialog whose message is the error text after its first colon.
		String msg = answer("OK");
		String err = doc.getModel().error();
		assertTrue(err.startsWith("Token at offset"), err);
		assertEquals(err.substring(err.indexOf(':') + 1).trim(), msg);
		// The error is split on spaces and colons, so t[3] is the offset that follows "Token at
		// offset" and t[5] is the length.
		String[] t = err.split("[ :]+");
		int start = Integer.parseInt(t[3]) - 1, length = Integer.parseInt(t[5]);
		// Lets the highlight, set after the dialog closed, be in place before it is read.
		edt(() -> {
		});
		Highlighter.Highlight h = doc.equationPanel.getEditor().getHighlighter().getHighlights()[0];
		assertEquals(start, h.getStartOffset());
		assertEquals(text.indexOf("* 2"), start);
		assertEquals(start + length, h.getEndOffset());
		assertFalse(doc.getModelIsCompiled());

		// Once the error is corrected, the same document compiles and is marked compiled.
		edt(() -> doc.getEquationPanel().setEquations("d/dt(x) = 1\ninit x = 0\ny = x * 2\n"));
		edt(() -> doc.compile_model(true));
		assertTrue(doc.getModelIsCompiled());
	}

	/** The tool bar's Run button, labelled Stop during a run. */
	static JButton runButton() {
		// Matches either label, because the button reads Stop while a run is going and Run
		// otherwise.
		return (JButton) PreferencesTest.find(app.toolbar, c -> c instanceof JButton
				&& (cn.runStr.equals(((JButton) c).getText()) || "Stop".equals(((JButton) c).getText())));
	}

	/** Stop halts a long run; the run shows what was computed until then. */
	@Test
	void stopEndsARun() throws Exception {
		// With STOPTIME 1e9 and DT 0.01 the run would take far too long to end by itself, so an
		// ended run comes from Stop. The large DTOUT keeps the output short.
		Document doc = newDocument("STOPTIME = 1e9\nDT = 0.01\nDTOUT = 1e7\nd/dt(x) = 1\ninit x = 0\n");
		JButton run = runButton();
		edt(run::doClick);
		// Waits up to 5 seconds for the engine process to start, so that the second click stops a
		// run that is going.
		for (int i = 0; i < 100 && app.curEngineProcess == null; i++)
			Thread.sleep(50);
		assertEquals("Stop", run.getText());
		edt(run::doClick);
		// The stopped run is still added to the graph, and its last TIME is below STOPTIME.
		runs(doc, 1);
		assertNull(app.rdoc);
		assertEquals(cn.runStr, run.getText());
		Run r = doc.getTopGraph().get_runs().get(0);
		assertTrue(r.get_array("TIME")[r.get_npts() - 1] < 1e9);
	}

	/** A file written by the panels reads back with its equations, graph and method. */
	@Test
	void openReadsTheFileAndCloseAsksToSave() throws Exception {
		File f = modelFile("STOPTIME = 3\nd/dt(x) = 2\ninit x = 0\n");
		// A File menu action whose command is a path opens that file.
		edt(() -> app.fileMenu.actionPerformed(new ActionEvent(this, 0, f.getPath())));
		Document doc = app.getSelectedDoc();
		assertEquals(f, doc.docFile);
		assertTrue(doc.getEquations().contains("d/dt(x) = 2"));
		assertEquals(1, doc.getAllGraphPanels().size());
		// Method index 2, written by modelFile, is read back.
		assertEquals(2, doc.getModel().getimethod());
		assertTrue(doc.getModelIsCompiled());
		assertFalse(doc.getDirty());
		assertTrue(Arrays.asList(app.getDocuments()).contains(doc));

		// Appending equations marks the opened document as changed.
		edt(() -> doc.getEquationPanel().appendEquations("y = x\n"));
		assertTrue(doc.getDirty());
		boolean[] exitReturned = new boolean[1];
		// Exit is clicked later on the event thread, and its dialog is answered by
		// SaveTest.optionPane. The flag and the still-listed document then show that Exit returned
		// without closing the changed document.
		SwingUtilities.invokeLater(() -> {
			item(app.fileMenu, cn.exitStr).doClick();
			exitReturned[0] = true;
		});
		SaveTest.optionPane();
		edt(() -> {
		});
		assertTrue(exitReturned[0]);
		assertTrue(Arrays.asList(app.getDocuments()).contains(doc));
		JMenuItem close = item(app.fileMenu, cn.closeModelStr);
		clickLater(close);
		// Cancel on the save question keeps the document open; the question names the document.
		assertTrue(answer("Cancel").contains(doc.getName()));
		assertTrue(Arrays.asList(app.getDocuments()).contains(doc));
		clickLater(close);
		// No closes the document without saving it.
		answer("No");
		edt(() -> {
		});
		assertFalse(Arrays.asList(app.getDocuments()).contains(doc));
		assertNotNull(app.getRegistration());
	}

	/** File > Open of a file that ends inside its equations reports it, and the program goes on. */
	@Test
	void cutShortFileIsReported() throws Exception {
		File f = modelFile("d/dt(x) = 2\ninit x = 0\n");
		java.util.List<String> lines = Files.readAllLines(f.toPath());
		// Keeps the lines up to and including the one after <jeditorpane>, so the file ends inside
		// the equations section.
		int editor = lines.indexOf("<jeditorpane>");
		Files.write(f.toPath(), lines.subList(0, editor + 2));
		int before = app.getDocuments().length;
		clickLater(item(app.fileMenu, cn.openStr));
		// The file is chosen and approved on the event thread, as if it were picked and accepted
		// in the chooser.
		javax.swing.JFileChooser fc = DatasetTest.waitFor(javax.swing.JFileChooser.class);
		edt(() -> {
			fc.setSelectedFile(f);
			fc.approveSelection();
		});
		// The failed open adds no document, and a new document can still be made afterwards.
		assertTrue(answer("OK").startsWith("Cannot open " + f.getPath()));
		assertEquals(before, app.getDocuments().length);
		assertTrue(newDocument("a = 1\n").getEquations().contains("a = 1"));
	}

	/** The engine thread runs queued processes one at a time, in the order queued. */
	@Test
	void engineRunsQueuedProcessesInTurn() throws Exception {
		// Each process logs its name when it starts, with "?" added if it is not the current
		// engine process, and "/name" when it ends. Runs that overlapped or ran out of order would
		// change the log.
		Vector<String> log = new Vector<String>();
		for (String name : new String[] { "a", "b" }) {
			app.addEngineProcess(new Process() {
				public void run() {
					log.add(name + (app.curEngineProcess == this ? "" : "?"));
					try {
						Thread.sleep(200);
					} catch (InterruptedException ex) {
					}
					log.add("/" + name);
				}
			});
		}
		// Waits up to 10 seconds for all four entries.
		for (int i = 0; i < 100 && log.size() < 4; i++)
			Thread.sleep(100);
		assertEquals("[a, /a, b, /b]", log.toString());
	}
}
