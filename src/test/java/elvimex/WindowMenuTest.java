/*
 * The test opens two documents and checks that the second becomes the selected one. It then fills
 * the Window menu and clicks the item named for the first document. Finally it shows the side
 * panel and clicks the button named for the second document. After each click the chosen document
 * must be selected.
 */
package elvimex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JMenuItem;

import org.junit.jupiter.api.Test;

/**
 * The Window menu and the side panel list the open documents and bring the chosen one to the
 * front.
 */
class WindowMenuTest {

	@Test
	void windowMenuAndSidePanelActivateADocument() throws Exception {
		Document first = EditTest.newDoc("a = 1\n");
		Document second = EditTest.newDoc("b = 2\n");
		ElviMex app = ElviMex.app;
		assertEquals(second, app.getSelectedDoc());
		// menuSelected is called directly so that the menu holds an item for each open document
		// before they are searched.
		EditTest.edt(() -> app.windowMenu.menuSelected(null));
		JMenuItem item = null;
		for (Component c : app.windowMenu.getMenuComponents())
			if (((JMenuItem) c).getText().equals(first.getName()))
				item = (JMenuItem) c;
		// The found item is copied into a variable that is not reassigned, so the lambda can use
		// it.
		JMenuItem chosen = item;
		EditTest.edt(() -> chosen.doClick());
		assertEquals(first, app.getSelectedDoc());

		EditTest.edt(() -> app.showSidePanel(true));
		AbstractButton button = (AbstractButton) PreferencesTest.find(app.sidePanel,
				c -> c instanceof JButton && ((JButton) c).getText().equals(second.getName()));
		EditTest.edt(() -> button.doClick());
		assertEquals(second, app.getSelectedDoc());
		// Activating from the side panel also maximizes the document.
		assertTrue(second.isMaximum());
		EditTest.edt(() -> app.showSidePanel(false));
	}
}
