/*
 * start opens the app and an untitled document, clicks the Scripts menu's console item and waits
 * for that console. The helpers work from the test thread. click searches a refreshed menu for an
 * item. console and await poll until the console or a script variable is ready. type appends a
 * line and fires Enter at the text pane's key listeners. command sends an action command to the
 * panel's editor. The tests cover typed lines, blocks, separate consoles, restart, the script API,
 * scripts saved in the model file, the -jython argument and the socket server.
 */
package embed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JTextPane;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.python.core.PyObject;

import elvimex.Document;
import elvimex.EditTest;
import elvimex.ElviMex;
import elvimex.PreferencesTest;
import elvimex.cn;

/**
 * Jython scripting from the program's start: the Scripts menu's console in a document, its embedded
 * scripts kept in the model file, the script API from a script, and the command line's system
 * console and socket server.
 */
class JythonTest {
	/**
	 * app and doc are set once in start and shared by every test. Variables left by one test's
	 * scripts stay in doc's console for the next, until a restart replaces it.
	 */
	static ElviMex app;
	static Document doc;

	static void edt(EditTest.Step s) throws Exception {
		EditTest.edt(s);
	}

	@BeforeAll
	static void start() throws Exception {
		app = PreferencesTest.start();
		edt(() -> Document.addUntitledDocument(false, false));
		doc = app.getSelectedDoc();
		click(app.scriptsMenu, cn.consoleStr);
		console(doc);
	}

	static void click(JMenu menu, String text) throws Exception {
		edt(() -> {
			// The Scripts menu is rebuilt before every search, including searches in one of its
			// submenus, so that the items reflect the current documents and scripts.
			app.scriptsMenu.refreshMenu(app.scriptsMenu);
			for (int i = 0; i < menu.getItemCount(); i++) {
				JMenuItem item = menu.getItem(i);
				// getItem gives null for a component that is not a menu item, such as a separator.
				// Item text is trimmed before it is compared.
				if (item != null && item.getText().trim().equals(text)) {
					item.doClick();
					return;
				}
			}
			// Thrown on the event thread when no item has that text.
			throw new AssertionError("no item " + text);
		});
	}

	/** The document's console once its start-up script has run. */
	static JythonPanel console(Document d) throws Exception {
		// Polls for up to 30 s, that is 300 tries 100 ms apart.
		for (int i = 0; i < 300; i++) {
			JythonPanel p = app.modelMenu.findJythonPanel(d);
			// The panel counts as ready only once its interpreter has doc bound, which the
			// console's start-up script does.
			if (p != null && p.jythonConsole != null && p.jythonConsole.pythonInterpreter.get("doc") != null)
				return p;
			Thread.sleep(100);
		}
		throw new AssertionError("no console");
	}

	/** The value that scripts left under the name, once there is one. */
	static PyObject await(JythonPanel p, String name) throws Exception {
		// Polls for up to 30 s as well and returns null if the name is never set.
		for (int i = 0; i < 300 && p.jythonConsole.pythonInterpreter.get(name) == null; i++)
			Thread.sleep(100);
		return p.jythonConsole.pythonInterpreter.get(name);
	}

	/** Types the line into the console and presses Enter. */
	static String type(JythonPanel p, String line) throws Exception {
		JTextPane tp = p.getTextPane();
		edt(() -> {
			// The line goes at the end of the pane. Enter is then handed straight to each key
			// listener rather than going through the event queue.
			tp.getDocument().insertString(tp.getDocument().getLength(), line, null);
			KeyEvent enter = new KeyEvent(tp, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_ENTER, '\n');
			for (KeyListener l : tp.getKeyListeners())
				l.keyPressed(enter);
		});
		// The text is read after the event-thread step has finished, so the console's reply to the
		// line is part of it.
		return tp.getText();
	}

	static void command(JythonPanel p, String command) throws Exception {
		edt(() -> p.editor.actionPerformed(new ActionEvent(p, 0, command)));
	}

	@Test
	void consoleRunsTypedLinesAndGoesOnAfterAnError() throws Exception {
		JythonPanel p = console(doc);
		// The console echoes the line, prints 42 and shows a fresh >>> prompt.
		assertTrue(type(p, "print 6*7").endsWith("print 6*7\n42\n>>> "));
		assertTrue(type(p, "1/0").contains("ZeroDivisionError"));
		assertTrue(type(p, "print 'after'").endsWith("after\n>>> "));
		command(p, p.clearConsoleStr);
		assertEquals(">>> ", p.getTextPane().getText());
	}

	@Test
	void consoleWaitsForTheEndOfABlock() throws Exception {
		JythonPanel p = console(doc);
		type(p, "for i in range(2):");
		// Inside an unfinished block the prompt is ... and nothing runs yet; the empty line ends
		// the block and runs both iterations.
		assertTrue(type(p, "    print 'line', i").endsWith("... "));
		assertTrue(type(p, "").endsWith("line 0\nline 1\n>>> "));
	}

	@Test
	void consolesStartedTogetherEachKeepTheirOwnDocument() throws Exception {
		Document[] d = new Document[2];
		for (int i = 0; i < 2; i++) {
			edt(() -> Document.addUntitledDocument(false, false));
			d[i] = app.getSelectedDoc();
		}
		// Both consoles are started in one event-thread step, so their start-ups overlap. Each
		// must still bind doc to its own document.
		edt(() -> {
			app.modelMenu.showJythonConsole(d[0], null, null);
			app.modelMenu.showJythonConsole(d[1], null, null);
		});
		for (Document x : d)
			assertEquals(x, console(x).jythonConsole.pythonInterpreter.get("doc").__tojava__(Document.class));
	}

	@Test
	void restartGivesTheDocumentAFreshInterpreter() throws Exception {
		JythonPanel p = console(doc);
		type(p, "before = 1");
		command(p, p.restartConsoleStr);
		JythonPanel q = console(doc);
		// A restart builds a new panel, so a variable set before it is gone.
		assertTrue(q != p);
		assertNull(q.jythonConsole.pythonInterpreter.get("before"));
	}

	@Test
	void scriptSetsAParameterRunsAndReadsAnArrayBack() throws Exception {
		JythonPanel p = console(doc);
		edt(() -> doc.getEquationPanel().setEquations("STOPTIME = 1\ninit x = 1\nd/dt(x) = -k*x\nk = 1\n"));
		command(p, p.newScriptStr);
		// The first run uses k = 1. The second sets k = 2, so x = e^(−2·1) at STOPTIME 1. The
		// batch leaves three runs on the top graph. In MultiRun over k = 1 and 2, index 1 is the k
		// = 2 run, which again ends near e^-2.
		edt(() -> p.editor.jEditorPane.setText("doc.doRun()\ndoc.setParameter(doc.findParameter('k'), 2)\ndoc.doRun()\n"
				+ "x = doc.getArray(0, 'x')\ndoc.getTopGraph().setTitle('decay')\nlast = x[-1]\n"
				+ "doc.doBatchRuns('k', 3, 1, 3, 1, 0)\nruns = doc.getTopGraph().get_runs().size()\n"
				+ "from elvimex import MultiRun\nmulti = MultiRun(doc, 'k', [1.0, 2.0]).getVariable('x', 1)[-1]\n"));
		command(p, p.runScriptStr);
		// The tolerance of 0.01 allows for error in the numerical integration.
		assertEquals(Math.exp(-2), (Double) await(p, "last").__tojava__(Double.class), 0.01);
		assertEquals(3, (Integer) await(p, "runs").__tojava__(Integer.class));
		assertEquals(Math.exp(-2), (Double) await(p, "multi").__tojava__(Double.class), 0.01);
		assertEquals(2, doc.getParameter("k"));
		assertEquals("decay", doc.getTopGraph().get_cview().getName());
	}

	@Test
	void scriptApiKeepsAnExistingDatasetUnlessOverwriteAndFindsNoUnknownParameter() throws Exception {
		// With overwrite false, an existing dataset is kept and the call returns false. With
		// overwrite true it is replaced.
		assertTrue(doc.import1Ddataset("d", new double[] { 0, 1 }, new double[] { 2, 3 }, false));
		assertFalse(doc.import1Ddataset("d", new double[] { 0 }, new double[] { 5 }, false));
		assertEquals(3, doc.getDatasetManager().getDataset("d", false)[1][1]);
		assertTrue(doc.import1Ddataset("d", new double[] { 0 }, new double[] { 5 }, true));
		assertEquals(5, doc.getDatasetManager().getDataset("d", false)[1][0]);
		// A name that is not a parameter gives -1.
		assertEquals(-1, doc.findParameter("nosuch"));
	}

	@Test
	void embeddedScriptIsKeptInTheModelFileAndRunsFromTheScriptsMenu() throws Exception {
		JythonPanel p = console(doc);
		command(p, p.newScriptStr);
		String name = p.editor.currentScriptName;
		String text = "kept = doc.countParameters()\n\nprint 'kept', kept";
		edt(() -> p.editor.jEditorPane.setText(text));
		File f = File.createTempFile("scripts", ".mmd"), copy = File.createTempFile("scripts", ".mmd");
		Method save = Document.class.getDeclaredMethod("save", File.class); // saving is licensed
		save.setAccessible(true);
		edt(() -> save.invoke(doc, f));
		Document[] opened = new Document[1];
		// The document is opened from a copy, a path different from the one doc was saved to.
		Files.copy(f.toPath(), copy.toPath(), StandardCopyOption.REPLACE_EXISTING);
		edt(() -> opened[0] = Document.openDocument(copy.getPath()));
		// The script added last to the saved file is the last entry in the reopened document's
		// script list, with its name and text kept exactly.
		JythonScript js = (JythonScript) opened[0].scriptListModel.lastElement();
		assertEquals(name, js.getName());
		assertEquals(text, js.getText());
		click((JMenu) app.scriptsMenu.getMenuComponent(8), name);
		JythonPanel q = console(opened[0]);
		// Running the script from the menu opens a console bound to the reopened document, where
		// kept is then set.
		assertEquals(doc.countParameters(), (Integer) await(q, "kept").__tojava__(Integer.class));
		assertTrue(q.getTextPane().getText().contains("kept " + doc.countParameters()));
	}

	@Test
	void jythonArgumentOpensTheSystemConsoleAndRunsTheScript() throws Exception {
		File py = File.createTempFile("script", ".py");
		// The system console has no document, so doc is None. ran is then True, which converts to
		// 1.
		Files.writeString(py.toPath(), "ran = doc is None\nprint 'script ran'\n");
		edt(() -> app.run(new String[] { "-jython", py.getPath() }));
		JythonPanel p = null;
		// The sleep sits in the loop's update clause, so it comes after each failed lookup.
		for (int i = 0; i < 300 && (p == null || p.jythonConsole == null); i++, Thread.sleep(100))
			p = app.findSystemJythonPanel();
		assertEquals(1, await(p, "ran").__tojava__(Integer.class));
		assertTrue(p.getTextPane().getText().contains("script ran"));
	}

	@Test
	void jythonServerGivesALoopbackClientAConsole() throws Exception {
		edt(() -> app.run(new String[] { "-jythonserver" }));
		Socket s = null;
		// Retries the connection up to 100 times, 100 ms apart, while the server starts.
		for (int i = 0; i < 100 && s == null; i++) {
			try {
				s = new Socket(InetAddress.getLoopbackAddress(), JythonServer.DEFAULT_SERVER_PORT);
			} catch (java.net.ConnectException ex) {
				Thread.sleep(100);
			}
		}
		assertNotNull(s);
		// The read timeout stops readLine from waiting forever if no reply comes.
		s.setSoTimeout(10000);
		PrintWriter out = new PrintWriter(s.getOutputStream(), true);
		BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream()));
		out.println("print 6*7");
		// The two backspaces delete *8, so the server runs print 6*7*1, which again prints 42.
		out.println("print 6*8\b\b*7*1");
		String all = "";
		// Lines are read with their prompts removed until the two 42s arrive one after the other.
		while (!all.contains("\n42\n42"))
			all += "\n" + in.readLine().replace(">>> ", "");
		s.close();
		// After the client closes, the thread named JythonServer must end within 5 s.
		for (int i = 0; i < 50 && Thread.getAllStackTraces().keySet().stream().anyMatch(t -> t.getName().equals("JythonServer")); i++)
			Thread.sleep(100);
		assertFalse(Thread.getAllStackTraces().keySet().stream().anyMatch(t -> t.getName().equals("JythonServer")));
	}
}
