/*
 * Starts the shared program once for all tests, in a temporary home folder. It then checks that a
 * preference set in the dialog and confirmed with OK is read by a new preferences dialog, as it
 * would be at the next start. find is the component search the other tests use to reach widgets by
 * type or text.
 */
package elvimex;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.Properties;

import javax.swing.AbstractButton;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/**
 * Preferences set in the dialog are written to the user's folder and read at the next start.
 */
public class PreferencesTest {

	/**
	 * Starts the program once per test run, in a fresh home folder, with the version check off.
	 */
	public static ElviMex start() throws Exception {
		// The lock makes only the first caller launch the program; later callers just wait for its
		// window.
		synchronized (PreferencesTest.class) {
			if (ElviMex.app == null) {
				File home = Files.createTempDirectory("home").toFile();
				// user.home points at the new folder before main runs, so the preferences file
				// written below is the one the program reads.
				System.setProperty("user.home", home.getPath());
				File dir = new File(home, ".madonna");
				dir.mkdirs();
				Properties p = new Properties();
				p.setProperty("Startup.CheckForNewVersionAtStartup", "false");
				try (OutputStream out = new FileOutputStream(new File(dir, "MadonnaPreferences.txt"))) {
					p.store(out, null);
				}
				// A daemon thread is used so the program's main does not keep the test JVM
				// running.
				Thread engine = new Thread(() -> ElviMex.main(new String[0]));
				engine.setDaemon(true);
				engine.start();
			}
		}
		// Waits up to 600 times 100 ms, about a minute, for the window; it returns app even if app
		// is still null or hidden by then.
		for (int i = 0; i < 600 && (ElviMex.app == null || !ElviMex.app.isShowing()); i++)
			Thread.sleep(100);
		return ElviMex.app;
	}

	/**
	 * Searches depth first, in component order, over the children of c but not c itself; the first
	 * match wins and null means none.
	 */
	static Component find(Container c, java.util.function.Predicate<Component> p) {
		for (Component k : c.getComponents()) {
			if (p.test(k))
				return k;
			Component found = k instanceof Container ? find((Container) k, p) : null;
			if (found != null)
				return found;
		}
		return null;
	}

	@Test
	void setPreferenceIsReadAtNextStart() throws Exception {
		ElviMex app = start();
		String key = prefStrs.Table + "." + prefStrs.UseExponentialNotation;
		// The default passed is true, so getting false here means the setting is already stored as
		// false before the click.
		assertFalse(app.prefs.getAsBoolean(key, true));
		SwingUtilities.invokeAndWait(() -> {
			BooleanPrefItem item = (BooleanPrefItem) find(app.prefs.getContentPane(),
					c -> c instanceof PrefItem && ((PrefItem) c).fullname.equals(key));
			item.cb.doClick();
			((AbstractButton) find(app.prefs.getContentPane(),
					c -> c instanceof AbstractButton && cn.okStr.equals(((AbstractButton) c).getText()))).doClick();
		});
		assertTrue(app.prefs.getAsBoolean(key, false));
		PreferencesDialog[] next = new PreferencesDialog[1];
		// A fresh dialog reads the preferences file again, as the program would at its next start.
		SwingUtilities.invokeAndWait(() -> next[0] = new PreferencesDialog());
		assertTrue(next[0].getAsBoolean(key, false));
	}
}
