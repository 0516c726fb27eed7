package elvimex;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

/**
 * ElviMexDDE.execute as the Windows launcher calls it, with the command line of a file that was
 * opened from the desktop.
 */
class DDETest {

	@Test
	void launcherCommandIsShown() throws Exception {
		PreferencesTest.start();
		String command = "[open(\"C:\\\\Models\\\\decay.mmd\")]";
		new Thread(() -> ElviMexDDE.execute(command)).start();
		assertEquals(command, SaveTest.optionPane());
	}
}
