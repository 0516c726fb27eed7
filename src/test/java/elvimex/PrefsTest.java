/*
 * Picks the Serif font in the font preference and confirms with OK. Checks that the open
 * document's equations panel switches to it at once and that the preference stores the family
 * name.
 */
package elvimex;

import static org.junit.jupiter.api.Assertions.assertEquals;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;

import org.junit.jupiter.api.Test;

/**
 * A font chosen in Edit > Preferences is taken at once by the open equations.
 */
class PrefsTest {

	@Test
	void equationsFontFollowsThePreference() throws Exception {
		Document doc = EditTest.newDoc("a = 1\n");
		ElviMex app = ElviMex.app;
		// This is the same full name the PrefItem is matched on below.
		String key = prefStrs.General + "." + prefStrs.Font;
		EditTest.edt(() -> {
			PrefItem item = (PrefItem) PreferencesTest.find(app.prefs.getContentPane(), c -> c instanceof PrefItem && ((PrefItem) c).fullname.equals(key));
			((JComboBox) PreferencesTest.find(item, c -> c instanceof JComboBox)).setSelectedItem("Serif");
			((AbstractButton) PreferencesTest.find(app.prefs.getContentPane(),
					c -> c instanceof AbstractButton && cn.okStr.equals(((AbstractButton) c).getText()))).doClick();
		});
		assertEquals("Serif", doc.getEquationPanel().getEquationsFont().getFamily());
		assertEquals("Serif", app.prefs.getAsString(key, null));
	}
}
