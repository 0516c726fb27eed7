/*
 * start reuses GraphRunTest.start to open the app and a document, then replaces the equations.
 * Each test calls fresh to get a new graph with one run. It then works the Graph menu, the
 * tool-bar buttons (found by text or tooltip) and synthetic mouse events, and checks the plot's
 * datasets and scales. Modes that a test turns on are turned off again in finally blocks, so the
 * shared document is as the other tests expect.
 */
package graph;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.util.Vector;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JInternalFrame;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import WellaVan.Model;

import elvimex.Document;
import elvimex.EditTest;
import elvimex.ElviMex;
import elvimex.HistogramPanel;

import lantenor.IDataset;
import lantenor.Plot;
import lantenor.Scale;
import lantenor.SymID;
import lantenor.WindowUtils;
import lantenor.XVarID;
import lantenor.YVarID;

/**
 * The graph window's menu, tool bar, FFT, initial conditions, nullclines and histograms on a
 * damped oscillator (x, y), a sine of 5 Hz and amplitude 2 (s) and a ramp (u).
 */
class GraphWindowTest {
	/**
	 * This is the same document as GraphRunTest.doc, so GraphRunTest.run, which fresh calls, runs
	 * this model.
	 */
	static Document doc;

	@BeforeAll
	static void start() throws Exception {
		GraphRunTest.start();
		doc = GraphRunTest.doc;
		// A DT of 0.01 up to STOPTIME 10 gives each variable 1001 points.
		SwingUtilities.invokeAndWait(() -> doc.getEquationPanel().setEquations("STOPTIME = 10\nDT = 0.01\nk = 2\n"
				+ "d/dt(x) = y\nd/dt(y) = -k*x - 0.1*y\ninit x = 1\ninit y = 0\n"
				+ "s = 2*sin(31.4159265358979*TIME)\nu = TIME\n"));
	}

	static void edt(EditTest.Step s) throws Exception {
		EditTest.edt(s);
	}

	/** Waits for a run that a click or button started to reach the graphs. */
	static void settle() throws Exception {
		// The first pause lets a run begin. ElviMex.app.rdoc is then polled, for up to 30 s, until
		// it is clear.
		Thread.sleep(300);
		for (int i = 0; i < 300 && ElviMex.app.rdoc != null; i++)
			Thread.sleep(100);
		// Two empty steps let events queued by the end of the run, and those they queue in turn,
		// be handled.
		edt(() -> {});
		edt(() -> {});
	}

	/** A fresh graph of the model's variables against TIME, with one run. */
	static COutputView fresh() throws Exception {
		// newGraph makes the new graph the top one, which run then uses for its Run button.
		edt(() -> doc.newGraph());
		return GraphRunTest.run();
	}

	static AbstractButton find(Container c, String text) {
		// The search is depth-first and returns the first button whose text or tooltip matches. A
		// JMenu's items are read through getMenuComponents.
		for (Component k : c instanceof JMenu ? ((JMenu) c).getMenuComponents() : c.getComponents()) {
			if (k instanceof AbstractButton && (text.equals(((AbstractButton) k).getText())
					|| text.equals(((AbstractButton) k).getToolTipText())))
				return (AbstractButton) k;
			if (k instanceof Container && find((Container) k, text) != null)
				return find((Container) k, text);
		}
		return null;
	}

	static void menu(String item) throws Exception {
		edt(() -> clickMenu(item));
	}

	static void clickMenu(String item) throws Exception {
		// The document is selected so that the Graph menu acts on it.
		doc.setSelected(true);
		JMenu m = (JMenu) find(ElviMex.app.getJMenuBar(), "Graph");
		// The menu is opened before its item is clicked and its popup is hidden again, so no menu
		// stays open.
		m.doClick(0);
		m.setPopupMenuVisible(false);
		find(m, item).doClick(0);
	}

	static void tool(COutputView cv, String tip) throws Exception {
		edt(() -> find(cv.getGraphToolBar(), tip).doClick(0));
	}

	static void mouse(Component c, int id, int x, int y, int mods) throws Exception {
		edt(() -> c.dispatchEvent(event(c, id, x, y, mods, 1)));
	}

	static MouseEvent event(Component c, int id, int x, int y, int mods, int clicks) {
		// Every event carries the left-button mask, so drags count as left-button drags.
		return new MouseEvent(c, id, System.currentTimeMillis(), mods | InputEvent.BUTTON1_DOWN_MASK, x, y, clicks,
				false, MouseEvent.BUTTON1);
	}

	static void drag(COutputView cv, int x1, int y1, int x2, int y2, int mods) throws Exception {
		mouse(cv, MouseEvent.MOUSE_PRESSED, x1, y1, mods);
		// A midpoint drag comes before the end point, so listeners see the mouse move between
		// press and release.
		mouse(cv, MouseEvent.MOUSE_DRAGGED, (x1 + x2) / 2, (y1 + y2) / 2, mods);
		mouse(cv, MouseEvent.MOUSE_DRAGGED, x2, y2, mods);
		mouse(cv, MouseEvent.MOUSE_RELEASED, x2, y2, mods);
	}

	/**
	 * Converts a data value to a pixel along the plot's x axis, or along its left y axis for py.
	 */
	static int px(Plot p, double x) { return p.getXaxis().getInteger(x); }
	static int py(Plot p, double y) { return p.getYLaxis().getInteger(y); }

	/** Shows y against x, as Choose Variables does. */
	static void phase(COutputView cv) throws Exception {
		edt(() -> {
			Model m = doc.getModel();
			cv.set_xvar(new XVarID(new SymID(m, m.findsym("x"))));
			Vector<YVarID> yv = new Vector<YVarID>();
			yv.add(new YVarID(new SymID(m, m.findsym("y"))));
			cv.set_yvars(yv);
			// u_rebuild makes the plot rebuild with the new axis variables.
			cv.invalidate(COutputView.u_rebuild);
		});
	}

	/**
	 * Labels gain a run suffix such as x:3, so the lookup matches on prefix.
	 */
	static IDataset dataset(COutputView cv, String label) {
		for (IDataset ds : cv.plot.dsets)
			if (ds.label.startsWith(label))
				return ds;
		return null;
	}

	@Test
	void graphMenu() throws Exception {
		COutputView cv = fresh();
		int n = doc.getAllGraphPanels().size();
		menu("Duplicate Graph");
		COutputView dup = doc.getTopGraph().get_cview();
		assertEquals(n + 1, doc.getAllGraphPanels().size());
		assertEquals(GraphRunTest.labels(cv.plot), GraphRunTest.labels(dup.plot));

		// The dialog is opened with invokeLater, and dialog polls for it, because it blocks while
		// showing.
		SwingUtilities.invokeLater(() -> {
			try {
				clickMenu("Choose Variables...");
			} catch (Exception ex) {
				throw new RuntimeException(ex);
			}
		});
		JDialog d = dialog(ChooseVariablesDialog.class);
		assertNotNull(d);
		edt(() -> {
			JList list = (JList) findList(d);
			// Picks the first entry starting with s. The caption and single dataset checked next
			// show that it replaced the y variables.
			list.setSelectedIndex(list.getNextMatch("s", 0, javax.swing.text.Position.Bias.Forward));
			find(d, "OK").doClick(0);
		});
		edt(() -> {});
		assertEquals("s vs TIME", dup.frame.get_caption());
		assertEquals(1, dup.plot.dsets.size());

		menu("Variable Buttons");
		assertFalse(dup.isVariableButtonsShown());
		menu("Toolbar");
		assertFalse(dup.getToolbarVisible());
		// Each toggle is pressed a second time to put the graph back.
		menu("Toolbar");
		menu("Variable Buttons");
		boolean rt = doc.realTime;
		menu("Real Time");
		assertEquals(!rt, doc.realTime);
		menu("Real Time");

		menu("Discard All Runs");
		assertTrue(dup.frame.get_runs().isEmpty());
		assertEquals(0, dup.plot.dsets.size());
		menu("New Graph");
		assertEquals(n + 2, doc.getAllGraphPanels().size());
	}

	/** With Graph › Real Time on, the graph shows a run's first points while the run goes on. */
	@Test
	void realTime() throws Exception {
		COutputView cv = fresh();
		double stop = doc.getParameter("STOPTIME");
		edt(() -> {
			// STOPTIME is raised to 1e7 so that the run is still going while the graph is polled.
			doc.setParameter("STOPTIME", 1e7);
			doc.setParameter("DTOUT", 1000);
		});
		menu("Real Time");
		AbstractButton run = find(ElviMex.app.toolbar, "Run");
		double[] last = { 0 };
		try {
			edt(() -> run.doClick(0));
			// While the run goes on, the x dataset is labelled plain x. The last x value read then
			// must lie between 0 and the stop time.
			for (int i = 0; i < 300 && last[0] == 0; i++) {
				Thread.sleep(100);
				edt(() -> {
					IDataset x = dataset(cv, "x");
					if (ElviMex.app.rdoc == doc && x != null && x.label.equals("x"))
						last[0] = x.data.getX(x.data.getN() - 1);
				});
			}
			// Clicking Run again while the run goes on ends it; settle waits until it has.
			edt(() -> run.doClick(0));
			settle();
		} finally {
			menu("Real Time");
			edt(() -> {
				doc.setParameter("STOPTIME", stop);
				doc.setParameter("DTOUT", 0);
			});
		}
		assertTrue(last[0] > 0 && last[0] < 1e7, "" + last[0]);
		// After the run ends, the dataset has its x: run label.
		assertTrue(dataset(cv, "x").label.startsWith("x:"));
	}

	static Component findList(Container c) {
		for (Component k : c.getComponents()) {
			if (k instanceof JList)
				return k;
			if (k instanceof Container && findList((Container) k) != null)
				return findList((Container) k);
		}
		return null;
	}

	@Test
	void toolBar() throws Exception {
		COutputView cv = fresh();
		tool(cv, "Table");
		assertTrue(cv.get_table());
		tool(cv, "Table");
		tool(cv, "Legend");
		tool(cv, "Grid");
		assertTrue(cv.get_legend() && cv.get_grid());

		// drag zoom over TIME 2..6, Ctrl keeps the box's own range; Zoom Out goes back
		Plot p = cv.plot;
		// The scale is copied because the axis's scale is read again after the zoom.
		Scale before = new Scale(p.getXaxis().get_scale());
		// With Ctrl the box keeps exactly 2.3 to 6.7; without it, the next test expects 2 to 7.
		drag(cv, px(p, 2.3), py(p, 1), px(p, 6.7), py(p, -1), InputEvent.CTRL_DOWN_MASK);
		edt(() -> {});
		Scale z = p.getXaxis().get_scale();
		assertEquals(2.3, z.min, 0.05);
		assertEquals(6.7, z.max, 0.05);
		assertTrue(cv.getGraphToolBar().zoomOutButton.isEnabled());
		tool(cv, "Zoom Out");
		assertEquals(before.min, p.getXaxis().get_scale().min, 1e-9);
		assertEquals(before.max, p.getXaxis().get_scale().max, 1e-9);

		// the wheel zooms out by a tenth of the axis top
		edt(() -> cv.dispatchEvent(new MouseWheelEvent(cv, MouseEvent.MOUSE_WHEEL, 0, 0, 200, 200, 0, false,
				MouseWheelEvent.WHEEL_UNIT_SCROLL, 1, 1)));
		// One unit of the wheel raises the top of the x axis by a tenth.
		assertEquals(before.max * 1.1, p.getXaxis().get_scale().max, 1e-9);

		tool(cv, "Readout");
		assertTrue(cv.get_readout());
		tool(cv, "Readout");

		// a movable panel moves with its glass panel, whose double click opens its options
		tool(cv, "Graph Parameters");
		MovablePanel mp = null;
		// The last MovableParametersPanel among the main panel's components is the one moved.
		for (Component k : cv.mainPanel.getComponents())
			if (k instanceof MovableParametersPanel)
				mp = (MovablePanel) k;
		java.awt.Point at = mp.getLocation();
		Component glass = mp.getComponent(0);
		mouse(glass, MouseEvent.MOUSE_PRESSED, 10, 10, 0);
		mouse(glass, MouseEvent.MOUSE_DRAGGED, 30, 25, 0);
		mouse(glass, MouseEvent.MOUSE_RELEASED, 10, 10, 0);
		// Dragging from (10, 10) to (30, 25) moves the panel by (20, 15); where the release
		// happens does not matter.
		assertEquals(new java.awt.Point(at.x + 20, at.y + 15), mp.getLocation());
		// A double click is a clicked event with a count of 2. It is queued because the options
		// dialog it opens blocks.
		SwingUtilities.invokeLater(() -> glass.dispatchEvent(event(glass, MouseEvent.MOUSE_CLICKED, 5, 5, 0, 2)));
		JDialog options = dialog(MovableOptionsDialog.class);
		assertNotNull(options);
		edt(() -> options.dispose());
	}

	static JDialog dialog(Class<?> kind) throws Exception {
		JDialog[] d = new JDialog[1];
		// Looks for up to 5 s, that is 50 tries 100 ms apart, and returns null if none shows.
		for (int i = 0; i < 50 && d[0] == null; i++) {
			Thread.sleep(100);
			edt(() -> {
				for (java.awt.Window w : java.awt.Window.getWindows())
					if (kind.isInstance(w) && w.isShowing())
						d[0] = (JDialog) w;
			});
		}
		return d[0];
	}

	/** Autoscale takes the data's range; a drag zoom without Ctrl widens the box to whole divisions. */
	@Test
	void zoomAndAutoscaleRanges() throws Exception {
		COutputView cv = fresh();
		Plot p = cv.plot;
		Scale x = p.getXaxis().get_scale(), y = p.getYLaxis().get_scale();
		assertEquals(0, x.min, 1e-9);
		assertEquals(10, x.max, 1e-9);
		// The y range covers the sine's −2 and the ramp's top at 10.
		assertTrue(y.min <= -2 && y.max >= 10, y.min + " " + y.max);
		drag(cv, px(p, 2.3), py(p, 1), px(p, 6.7), py(p, -1), 0);
		edt(() -> {});
		Scale z = p.getXaxis().get_scale();
		assertEquals(2, z.min, 1e-9);
		assertEquals(7, z.max, 1e-9);
		// Ctrl-click on the axes puts every axis back to autoscale
		mouse(cv, MouseEvent.MOUSE_PRESSED, px(p, 5), p.get_rdata().y + p.get_rdata().height + 5,
				InputEvent.CTRL_DOWN_MASK);
		edt(() -> {});
		assertTrue(p.getXaxis().get_autoscale());
		assertEquals(10, p.getXaxis().get_scale().max, 1e-9);
	}

	@Test
	void fftOfASine() throws Exception {
		COutputView cv = fresh();
		tool(cv, "Fast Fourier Transform");
		try {
			assertTrue(cv.get_fftVisible());
			assertEquals("FREQ", cv.get_label(0, true));
			IDataset s = dataset(cv, "s:");
			int peak = 0;
			for (int i = 0; i < s.data.getN(); i++)
				if (s.data.getY(i) > s.data.getY(peak))
					peak = i;
			// The peak must lie at 5 Hz with height 2, the sine's amplitude.
			assertEquals(5, s.data.getX(peak), 0.01);
			assertEquals(2, s.data.getY(peak), 0.05);
			// The lowest frequency shown is 0.1 Hz, one over the 10 s run.
			assertEquals(0.1, s.data.getX(0), 0.001);
		} finally {
			tool(cv, "Fast Fourier Transform");
		}
	}

	@Test
	void initialConditions() throws Exception {
		COutputView cv = fresh();
		phase(cv);
		// The button is enabled once the graph shows y against x.
		assertTrue(cv.getGraphToolBar().initialConditionsToggleButton.isEnabled());
		tool(cv, "Initial Conditions");
		try {
			Plot p = cv.plot;
			// The start point comes from where the mouse is let go, (0.5, −0.5). The 0.02
			// tolerance allows for pixel rounding.
			drag(cv, px(p, -0.5), py(p, 0.5), px(p, 0.5), py(p, -0.5), 0);
			settle();
			Model m = doc.getModel();
			assertEquals(0.5, m.getparam(m.findsym("x")), 0.02);
			assertEquals(-0.5, m.getparam(m.findsym("y")), 0.02);
			// the new run starts at the point where the mouse was let go
			IDataset ds = cv.plot.dsets.get(0);
			boolean found = false;
			for (int i = 0; i < ds.data.getN(); i++)
				found |= ds.data.getX(i) == m.getparam(m.findsym("x")) && ds.data.getY(i) == m.getparam(m.findsym("y"));
			assertTrue(found);
		} finally {
			tool(cv, "Initial Conditions");
			edt(() -> {
				// Puts the initial x and y back to the equations' 1 and 0.
				doc.setParameter("x", 1);
				doc.setParameter("y", 0);
			});
		}
	}

	/** x' = y and y' = -2x - 0.1y: the x nullcline is y = 0, the y nullcline x = -y/20. */
	@Test
	void nullclines() throws Exception {
		COutputView cv = fresh();
		phase(cv);
		tool(cv, "Nullclines");
		settle();
		try {
			assertTrue(cv.getNullclinesVisible());
			// y[x] and y[y] are the two nullcline curves. From −2x − 0.1y = 0, x = −y/20.
			IDataset xc = dataset(cv, "y[x]"), yc = dataset(cv, "y[y]");
			assertTrue(xc.data.getN() > 10 && yc.data.getN() > 10);
			for (int i = 0; i < xc.data.getN(); i++)
				assertEquals(0, xc.data.getY(i), 1e-6);
			for (int i = 0; i < yc.data.getN(); i++)
				assertEquals(-yc.data.getY(i) / 20, yc.data.getX(i), 1e-3);
		} finally {
			tool(cv, "Nullclines");
			settle();
		}
	}

	/** 1001 values of u = TIME over 0..10 fill the 20 bins evenly, the top one with the end. */
	@Test
	void histogram() throws Exception {
		COutputView cv = fresh();
		tool(cv, "Histogram");
		JInternalFrame f = null;
		for (JInternalFrame k : ElviMex.app.desktop.getAllFrames())
			if (k.getContentPane().getComponent(0) instanceof HistogramPanel)
				f = k;
		HistogramPanel hp = (HistogramPanel) f.getContentPane().getComponent(0);
		// The panel's third child holds one entry per plotted dataset.
		assertEquals(GraphRunTest.labels(cv.plot).size(), hp.getComponent(2) instanceof Container
				? ((Container) hp.getComponent(2)).getComponentCount() : -1);
		edt(() -> find(hp, dataset(cv, "u:").label).doClick(0));
		// Bins of width 0.5 over 0 to 10 hold 50 of the values 0, 0.01, … each. The top bin also
		// takes 10.0, so it holds 51, which is the largest count.
		assertEquals(20, hp.bins.size());
		for (int i = 0; i < 19; i++)
			assertEquals(50, hp.bins.get(i).count);
		assertEquals(51, hp.bins.get(19).count);
		assertEquals(51, hp.maxBinCount);
		JInternalFrame hf = f;
		edt(() -> hf.dispose());
	}

	/** Discard Last Run leaves the earlier overlaid runs; Discard All leaves none. */
	@Test
	void discardRuns() throws Exception {
		COutputView cv = fresh();
		String first = cv.plot.dsets.get(0).label;
		cv.frame.OnOverlay();
		try {
			GraphRunTest.run();
			// With overlay on, a second run joins the first instead of replacing it.
			assertEquals(2, cv.frame.get_runs().size());
			menu("Discard Last Run");
			assertEquals(1, cv.frame.get_runs().size());
			assertEquals(first, cv.plot.dsets.get(0).label);
			// The run that is left has four datasets, one each for x, y, s and u.
			assertEquals(4, cv.plot.dsets.size());
			menu("Discard All Runs");
			assertEquals(0, cv.plot.dsets.size());
		} finally {
			// Toggles overlay back off for the other tests.
			cv.frame.OnOverlay();
		}
	}

	/** WindowUtils.fmtdecNew writes a number as the axis labels' fmtdec does. */
	@Test
	void fmtdecNewWritesAsFmtdec() {
		// The values cover a positive decimal, a small negative, a round thousand and a
		// seven-digit number.
		for (double x : new double[] {123.4, -0.001234, 1200, 1234567})
			assertEquals(WindowUtils.fmtdec(x, 6), WindowUtils.fmtdecNew(x, 6));
	}
}
