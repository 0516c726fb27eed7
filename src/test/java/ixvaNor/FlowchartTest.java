/*
 * Drives a flowchart document end to end through the same menus, mouse events and dialogs a user
 * would. Each test first builds a page with newFlowchart or twoReservoirs, then asserts on the
 * ModelInfo entries, the equations, the undo stack or a saved file. Every UI step goes through
 * edt, and mouse events are dispatched straight to the PageView at page coordinates. Order
 * matters: menu must choose a tool before draw presses on the page, and define needs waitFor to
 * find the dialog that its double click opens.
 */
package ixvaNor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.datatransfer.DataFlavor;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.lang.reflect.Method;

import javax.swing.JMenuItem;

import org.junit.jupiter.api.Test;

import elvimex.Document;
import elvimex.EditTest;
import elvimex.ElviMex;
import elvimex.PreferencesTest;
import elvimex.cn;

/**
 * A flowchart document made from File › New Flowchart Document, drawn with the tools and the
 * Flowchart menu, its equations run, edited through the Edit menu, and saved and read back.
 */
class FlowchartTest {
	/** File › New Flowchart Document; its page. */
	static PageView newFlowchart() throws Exception {
		// The new document becomes the selected one, so getSelectedDoc right after the menu
		// command finds it.
		ElviMex app = PreferencesTest.start();
		// A one-element array lets the step that runs through edt hand the page back to the
		// caller.
		PageView[] view = new PageView[1];
		edt(() -> {
			app.fileMenu.actionPerformed(new ActionEvent(app.fileMenu, 0, cn.newFlowchartDocumentStr));
			ModelPanel mp = (ModelPanel) app.getSelectedDoc().getDocPanel(ModelPanel.id, false);
			view[0] = (PageView) mp.contained();
		});
		return view[0];
	}

	/**
	 * Delegates to EditTest.edt, so every UI step in this class runs the same way as in the Edit
	 * tests.
	 */
	static void edt(EditTest.Step s) throws Exception {
		EditTest.edt(s);
	}

	static void menu(String command) throws Exception {
		// Passes the menu item's command string as the action command, which acts like choosing
		// that item without opening the menu.
		edt(() -> ElviMex.app.flowchartMenu.actionPerformed(new ActionEvent(ElviMex.app.flowchartMenu, 0, command)));
	}

	/**
	 * Matches on the item's visible text and returns null when no item has that text.
	 */
	static JMenuItem item(String text) {
		for (Component c : ElviMex.app.flowchartMenu.getMenuComponents())
			if (c instanceof JMenuItem && text.equals(((JMenuItem) c).getText()))
				return (JMenuItem) c;
		return null;
	}

	/**
	 * Each event uses button 1, the current time and no popup trigger; a clicks value of 2 is what
	 * makes a press a double click.
	 */
	static void mouse(Component c, int id, int x, int y, int clicks, int mods) throws Exception {
		edt(() -> c.dispatchEvent(new MouseEvent(c, id, System.currentTimeMillis(), mods, x, y, clicks, false,
				MouseEvent.BUTTON1)));
	}

	/** Chooses the tool from the Flowchart menu and drags it on the page (a click when it stays put). */
	static void draw(PageView view, String tool, int x0, int y0, int x1, int y1) throws Exception {
		// The tool is chosen before the press, so the press starts that tool. When (x0, y0) equals
		// (x1, y1) the drag goes nowhere and the gesture places a single icon.
		menu(tool);
		mouse(view, MouseEvent.MOUSE_PRESSED, x0, y0, 1, 0);
		mouse(view, MouseEvent.MOUSE_DRAGGED, x1, y1, 1, 0);
		mouse(view, MouseEvent.MOUSE_RELEASED, x1, y1, 1, 0);
	}

	static <T extends Window> T waitFor(Class<T> type) throws Exception {
		// Polls up to 100 times, 50 ms apart (about five seconds), for a showing window of the
		// given type, and returns null if none appears.
		for (int i = 0; i < 100; i++) {
			for (Window w : Window.getWindows())
				if (w.isShowing() && type.isInstance(w))
					return type.cast(w);
			Thread.sleep(50);
		}
		return null;
	}

	/** Double-clicks the icon and answers its dialog with a name and an expression. */
	static void define(PageView view, int x, int y, String name, String formula) throws Exception {
		mouse(view, MouseEvent.MOUSE_PRESSED, x, y, 1, 0);
		mouse(view, MouseEvent.MOUSE_RELEASED, x, y, 1, 0);
		// The second press and release carry a click count of 2, which makes them a double click
		// on the icon at (x, y).
		mouse(view, MouseEvent.MOUSE_PRESSED, x, y, 2, 0);
		mouse(view, MouseEvent.MOUSE_RELEASED, x, y, 2, 0);
		// The dialog is looked up among the open windows; its fields are then filled and OK is
		// clicked as one event-thread step.
		IconDialogFrame dlg = waitFor(IconDialogFrame.class);
		edt(() -> {
			dlg.nameField.setText(name);
			dlg.formulaField.setText(formula);
			dlg.okButton.doClick();
		});
	}

	/** Two reservoirs, a flow between them, a formula and an arc from it to the flow. */
	static PageView twoReservoirs() throws Exception {
		PageView view = newFlowchart();
		// The two reservoirs are placed by clicks at (40, 40) and (240, 40). The flow is dragged
		// from inside the first to inside the second, which joins them (toolsDrawTheModel checks
		// from R1 to R2).
		draw(view, cn.reservoirStr, 40, 40, 40, 40);
		draw(view, cn.reservoirStr, 240, 40, 240, 40);
		draw(view, cn.flowStr, 60, 55, 260, 55);
		draw(view, cn.formulaStr, 145, 150, 145, 150);
		// The arc runs from the formula at (160, 165) up to the flow's middle at (160, 55). That
		// gives five entries: two reservoirs, a flow, a formula and an arc.
		draw(view, cn.arcStr, 160, 165, 160, 55);
		// Only three icons are named here; the second reservoir keeps the name R2, which the later
		// tests rely on.
		define(view, 45, 45, "R1", "100");
		define(view, 160, 55, "F1", "k*R1");
		define(view, 160, 165, "k", "0.1");
		return view;
	}

	/**
	 * The equation panel may hold more than the flowchart's own lines, so callers compare with
	 * startsWith.
	 */
	static String equations(PageView view) {
		return view.modelInfo.fc.getDocument().getEquationPanel().getEquations();
	}

	@Test
	void newFlowchartDocumentAndItsMenu() throws Exception {
		PageView view = newFlowchart();
		ModelPanel mp = view.modelInfo.getModelPanel();
		assertEquals(16, mp.getToolbar().getComponentCount());
		// A click at (33, 44) places the reservoir; Snap To Grid then moves it to (30, 40).
		draw(view, cn.reservoirStr, 33, 44, 33, 44);
		// menuSelected updates the items' enabled states as opening the menu would, and the
		// isEnabled check depends on it.
		edt(() -> ElviMex.app.flowchartMenu.menuSelected(null));
		assertTrue(item(cn.iconInfoStr).isEnabled());
		menu(cn.snapToGridStr);
		assertEquals(new java.awt.Point(30, 40), view.modelInfo.localEntries().get(0).getBounds().getLocation());
		menu(cn.iconVisibilityStr);
		UIVisDialog vis = waitFor(UIVisDialog.class);
		edt(() -> {
			// Clearing the first box hides the reservoir, so no entry is found at (40, 50), a
			// point inside it.
			vis.boxes[0].setSelected(false);
			vis.okButton.doClick();
		});
		assertNull(view.getEntryAtPosition(new VmWorldPoint(40, 50), false));
		// The document is taken before the discard, because after it getFlowchart returns null.
		Document doc = view.modelInfo.fc.getDocument();
		edt(() -> item(cn.discardFlowchartStr).doClick());
		assertNull(doc.getFlowchart());
		assertNull(doc.getDocPanel(ModelPanel.id, false));
	}

	@Test
	void toolsDrawTheModel() throws Exception {
		PageView view = twoReservoirs();
		ModelInfo mi = view.modelInfo;
		assertEquals(5, mi.localEntries().size());
		FlowInfo flow = (FlowInfo) mi.findEntryByName("F1");
		assertEquals("R1", flow.from.getName());
		assertEquals("R2", flow.to.getName());
		// The arc was drawn last, so it is the last entry, and it is stored as a Connector.
		assertTrue(mi.localEntries().lastElement() instanceof Connector);
		// a flow drawn on empty page at both ends is refused
		draw(view, cn.flowStr, 300, 300, 400, 300);
		assertEquals(5, mi.localEntries().size());
		// an arc from the flow back to the formula would close a circle
		draw(view, cn.arcStr, 160, 55, 160, 165);
		assertEquals(5, mi.localEntries().size());
	}

	@Test
	void equationsWrittenCompileAndRun() throws Exception {
		PageView view = twoReservoirs();
		// Each reservoir writes an INIT line and a d/dt line. The flow is subtracted from R1, its
		// source, and added to R2, its target; then come F1's and k's own lines.
		String eqns = "INIT R1 = 100\nd/dt (R1) = - F1\nINIT R2 = 0\nd/dt (R2) = + F1\nF1 = k*R1\nk = 0.1\n";
		assertEquals(eqns, new String(view.modelInfo.fc.getEquations()));
		assertTrue(equations(view).startsWith(eqns));
		ModelInfo top = view.modelInfo;
		// findIconFromEquations maps a character offset in the equation text back to the icon that
		// wrote that line.
		assertEquals(top.findEntryByName("k"), top.findIconFromEquations(eqns.indexOf("k =")));
		Document doc = view.modelInfo.fc.getDocument();
		edt(() -> doc.compile_model(false));
		assertTrue(doc.getModelIsCompiled());
		// Method 2 is set first, so the assertions show that Difference Equations replaces it:
		// METHOD EULER is written and getimethod reads 0.
		edt(() -> doc.setIntegrationMethod(2));
		edt(() -> item(cn.differenceEquations).doClick());
		assertTrue(equations(view).startsWith("METHOD EULER\n"));
		assertEquals(0, doc.getModel().getimethod());
	}

	@Test
	void undoOfAMoveAndEditMenu() throws Exception {
		PageView view = twoReservoirs();
		PageEntry r1 = view.modelInfo.findEntryByName("R1");
		mouse(view, MouseEvent.MOUSE_PRESSED, 45, 45, 1, 0);
		// The drag from (45, 45) to (95, 145) moves R1 by (50, 100), from (40, 40) to (90, 140);
		// undo puts it back.
		mouse(view, MouseEvent.MOUSE_DRAGGED, 95, 145, 1, 0);
		mouse(view, MouseEvent.MOUSE_RELEASED, 95, 145, 1, 0);
		assertEquals(new java.awt.Point(90, 140), r1.getBounds().getLocation());
		edt(() -> ElviMex.app.editMenu.undoAction.actionPerformed(null));
		assertEquals(new java.awt.Point(40, 40), r1.getBounds().getLocation());

		// The page gets focus here so that the Edit menu actions below apply to it.
		EditTest.focus(view);
		ElviMex.app.editMenu.selectAllAction.actionPerformed(null);
		assertEquals(5, view.modelInfo.getSelectedIcons().size());
		ElviMex.app.editMenu.copyAction.actionPerformed(null);
		// The selection is cleared before the paste. The paste adds five copies, giving 10
		// entries, and one copy is named R3 because R1 and R2 are taken.
		edt(() -> view.selectAll(false));
		ElviMex.app.editMenu.pasteAction.actionPerformed(null);
		assertEquals(10, view.modelInfo.localEntries().size());
		assertNotNull(view.modelInfo.findEntryByName("R3"));
		// Copy Image is behind the licence check, so the test starts behind it
		edt(() -> view.copyImage());
		assertTrue(Toolkit.getDefaultToolkit().getSystemClipboard().isDataFlavorAvailable(DataFlavor.imageFlavor));
	}

	/** A move on the grid is undone back to where the icon was, and marks a saved model changed. */
	@Test
	void moveOnTheGridIsUndoneAndMarksTheModelChanged() throws Exception {
		PageView view = twoReservoirs();
		Document doc = view.modelInfo.fc.getDocument();
		// save is reached by reflection and is invoked with a temporary file.
		Method save = Document.class.getDeclaredMethod("save", File.class);
		save.setAccessible(true);
		edt(() -> save.invoke(doc, File.createTempFile("flowchart", ".mmd")));
		// Right after the save the document is clean, so the dirty flag checked after the move
		// comes from the move itself.
		assertFalse(doc.getDirty());
		PageEntry r1 = view.modelInfo.findEntryByName("R1");
		edt(() -> view.setGridOn(true));
		mouse(view, MouseEvent.MOUSE_PRESSED, 45, 45, 1, 0);
		// With the grid on, a drag of (53, 103) still lands at (90, 140), so the new position is
		// snapped.
		mouse(view, MouseEvent.MOUSE_DRAGGED, 98, 148, 1, 0);
		mouse(view, MouseEvent.MOUSE_RELEASED, 98, 148, 1, 0);
		assertTrue(doc.getDirty());
		assertEquals(new java.awt.Point(90, 140), r1.getBounds().getLocation());
		edt(() -> ElviMex.app.editMenu.undoAction.actionPerformed(null));
		assertEquals(new java.awt.Point(40, 40), r1.getBounds().getLocation());
	}

	/** Flowchart › Move To Parent in a grouped submodel's window brings its icon back to the top. */
	@Test
	void moveToParentFromASubmodelsWindow() throws Exception {
		PageView view = twoReservoirs();
		ModelInfo top = view.modelInfo;
		PageEntry k = top.findEntryByName("k");
		// The click at (150, 155) selects the formula k; Group then replaces it on the page with a
		// submodel entry that holds k.
		mouse(view, MouseEvent.MOUSE_PRESSED, 150, 155, 1, 0);
		mouse(view, MouseEvent.MOUSE_RELEASED, 150, 155, 1, 0);
		menu(cn.groupStr);
		ModelInfo sub = (ModelInfo) top.localEntries().stream().filter(PageEntry::isModel).findFirst().get();
		assertTrue(sub.localEntries().contains(k));
		// A double click on the submodel, now at the same spot, opens its window. Its PageView
		// comes from the submodel's ModelPanel, and k is selected there at the same point.
		mouse(view, MouseEvent.MOUSE_PRESSED, 150, 155, 2, 0);
		mouse(view, MouseEvent.MOUSE_RELEASED, 150, 155, 2, 0);
		PageView subView = (PageView) sub.getModelPanel().contained();
		mouse(subView, MouseEvent.MOUSE_PRESSED, 150, 155, 1, 0);
		mouse(subView, MouseEvent.MOUSE_RELEASED, 150, 155, 1, 0);
		edt(() -> ElviMex.app.flowchartMenu.menuSelected(null));
		assertTrue(item(cn.moveToParentStr).isEnabled());
		edt(() -> item(cn.moveToParentStr).doClick());
		assertTrue(top.localEntries().contains(k));
		assertTrue(sub.localEntries().isEmpty());
		Document doc = top.fc.getDocument();
		edt(() -> doc.compile_model(false));
		assertTrue(doc.getModelIsCompiled());
		// After the move, the model still compiles and k keeps its value of 0.1.
		assertEquals(0.1, doc.getParameter("k"));
		// undone, k is back in the submodel
		edt(() -> assertTrue(ElviMex.app.getUndoManager().canUndo()));
		edt(() -> ElviMex.app.editMenu.undoAction.actionPerformed(null));
		// Undo rebuilds the submodel; the one found again holds exactly one entry, k.
		assertEquals(1, ((ModelInfo) top.localEntries().stream().filter(PageEntry::isModel).findFirst().get()).localEntries().size());
	}

	@Test
	void savedAndReadBack() throws Exception {
		PageView view = twoReservoirs();
		Document doc = view.modelInfo.fc.getDocument();
		File file = File.createTempFile("flowchart", ".mmd");
		Method save = Document.class.getDeclaredMethod("save", File.class);
		save.setAccessible(true);
		// The file is written and then opened as a separate Document. The count, the flow's target
		// and the equation text must all match the original page.
		edt(() -> save.invoke(doc, file));
		Document[] read = new Document[1];
		edt(() -> read[0] = Document.openDocument(file.getPath()));
		ModelInfo mi = read[0].getFlowchart().getTopModel();
		assertEquals(5, mi.localEntries().size());
		assertEquals("R2", mi.findEntryByName("F1").to.getName());
		assertEquals(equations(view), read[0].getEquationPanel().getEquations());
	}
}
