/*
 * report starts the app and points the elvimex.releasePage property at a ReleasePage announcing
 * the given latest version. It clears the newer-version flag, runs Help's version check and
 * returns the message the check shows. The first test feeds it a newer, an equal and an older
 * release. The second test points the check at a loopback socket that never answers, then shows
 * and hides ProgressInfo dialogs back to back. The third compares version strings directly.
 */
package elvimex;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Window;
import java.awt.event.WindowEvent;
import java.net.InetAddress;
import java.net.ServerSocket;

import javax.swing.JDialog;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import releasepage.ReleasePage;
import utils.ProgressInfo;

/**
 * Help > Check Version against the release page (the stand-in page on this machine): a newer,
 * the same and an older version each get their own report.
 */
class VersionTest {

	static String report(String latest) throws Exception {
		ElviMex app = PreferencesTest.start();
		System.setProperty("elvimex.releasePage", ReleasePage.start(latest, 0));
		// The flag is cleared so that each report's setting of it can be read on its own.
		app.newerVersionAvailable = false;
		EditTest.edt(() -> HelpTest.help(cn.versionStr));
		return SaveTest.optionPane();
	}

	@Test
	void newerSameAndOlderRelease() throws Exception {
		String current = PreferencesTest.start().elviMexVersion;
		assertTrue(report("9.10.0").contains("version 9.10.0 is available"));
		assertTrue(ElviMex.app.newerVersionAvailable);
		assertTrue(report(current).contains("You are running the latest version (" + current + ")"));
		// A release older than the running build yields the development-version message, and the
		// flag stays false.
		assertTrue(report("9.1.9").contains("You are running development version " + current));
		assertFalse(ElviMex.app.newerVersionAvailable);
	}

	@Test
	void progressStaysWhenClosingIsRefusedAndGoesWhenHidden() throws Exception {
		PreferencesTest.start();
		// The socket is bound but never accepts connections, so the version request gets no answer
		// and the Checking dialog stays up.
		try (ServerSocket silent = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			System.setProperty("elvimex.releasePage", "http://127.0.0.1:" + silent.getLocalPort() + "/");
			EditTest.edt(() -> HelpTest.help(cn.versionStr));
			Window w = SaveTest.waitFor(k -> k instanceof JDialog && ((JDialog) k).getTitle().startsWith("Checking"));
			SwingUtilities.invokeLater(() -> w.dispatchEvent(new WindowEvent(w, WindowEvent.WINDOW_CLOSING)));
			// Answering No to the close prompt must keep the check going and its dialog showing.
			DocumentTest.answer("No");
			Thread.sleep(300);
			assertTrue(w.isShowing());
		}
		// Once the socket is closed, the check ends with a message, which this call collects.
		SaveTest.optionPane();
		// hidden right after it is shown: the dialog closes and the flag says so, every time
		for (int i = 0; i < 10; i++) {
			ProgressInfo pi = new ProgressInfo();
			pi.showDialog(ElviMex.app, "Quick");
			pi.hideDialog();
			Thread.sleep(200);
			assertTrue(pi.isInterrupted());
		}
	}

	@Test
	void versionsCompareByNumberAndLength() {
		assertTrue(CheckMadonnaVersion.isOldVersion("9.2.2.1", "9.2.2"));
		assertFalse(CheckMadonnaVersion.isOldVersion("9.2.2", "9.2.2.1"));
		assertTrue(CheckMadonnaVersion.isDevelopmentVersion("9.2.2", "9.2.2.1"));
		assertFalse(CheckMadonnaVersion.isDevelopmentVersion("9.2.2", "9.2.2"));
	}
}
