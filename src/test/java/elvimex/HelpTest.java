/*
 * Tests the Help menu: registration with a made-up number, the example models found in subfolders,
 * the About dialog with its information view, and the Java console. Each test starts the program
 * through PreferencesTest.start and sends a command through help. It then finds the dialog that
 * opens and looks inside it with PreferencesTest.find, matching components by type and text.
 * Commands whose dialog is modal are queued with invokeLater, so the test thread is free to work
 * the dialog.
 */
package elvimex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.event.ActionEvent;
import java.io.File;
import java.nio.file.Files;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/**
 * Help menu: registering with a made-up number, the examples in subfolders, About with its credits,
 * the Java console.
 */
class HelpTest {

	/**
	 * Sends a Help command by its label, with the Help menu as the event's source.
	 */
	static void help(String command) {
		ElviMex.app.helpMenu.actionPerformed(new ActionEvent(ElviMex.app.helpMenu, 0, command));
	}

	@Test
	void registerRefusesAMadeUpNumber() throws Exception {
		PreferencesTest.start();
		// Queued, because the register dialog is modal.
		SwingUtilities.invokeLater(() -> help(cn.registerStr));
		RegisterDialog dlg = SaveTest.waitFor(RegisterDialog.class);
		JTextField[] fields = new JTextField[2];
		EditTest.edt(() -> {
			fields[0] = (JTextField) PreferencesTest.find(dlg.getContentPane(), c -> c instanceof JTextField);
			// The second field is the first text field other than fields[0], so the name goes in
			// the first field and the number in the second.
			fields[1] = (JTextField) PreferencesTest.find(dlg.getContentPane(), c -> c instanceof JTextField && c != fields[0]);
			fields[0].setText("Some One");
			fields[1].setText("1234-5678-9012-3456-77");
		});
		// With the made-up number the label still reads Unregistered and OK stays disabled.
		assertNotNull(PreferencesTest.find(dlg.getContentPane(), c -> c instanceof JLabel && "Unregistered.".equals(((JLabel) c).getText())));
		JButton ok = (JButton) PreferencesTest.find(dlg, c -> c instanceof JButton && cn.okStr.equals(((JButton) c).getText()));
		assertFalse(ok.isEnabled());
		SaveTest.click(dlg, cn.cancelStr);
		// After Cancel, saving files stays disallowed.
		assertFalse(ElviMex.app.fileSavingAllowed());
	}

	@Test
	void examplesInASubfolderAreListed() throws Exception {
		PreferencesTest.start();
		File dir = Files.createTempDirectory("examples").toFile();
		new File(dir, "sub").mkdir();
		Files.write(new File(dir, "sub/model.mmd").toPath(), "a = 1\n".getBytes());
		JMenu menu = new JMenu();
		// The subfolder becomes a submenu, and the model file inside it becomes that submenu's
		// item.
		EditTest.edt(() -> ElviMex.app.helpMenu.fillPredefinedMenu(menu, dir.getPath()));
		assertEquals("model.mmd", ((JMenu) menu.getMenuComponent(0)).getItem(0).getText());
	}

	@Test
	void aboutShowsVersionsAndCredits() throws Exception {
		ElviMex app = PreferencesTest.start();
		EditTest.edt(() -> help(cn.aboutStr + cn.threeDotsStr));
		AboutDialog about = SaveTest.waitFor(AboutDialog.class);
		// Each text must appear in some label: the program version, the engine info and the
		// registration state.
		for (String text : new String[] {app.elviMexVersion, app.getEngineInfo(), "Unregistered."})
			assertNotNull(PreferencesTest.find(about, c -> c instanceof JLabel && ((JLabel) c).getText().contains(text)), text);
		EditTest.edt(() -> about.showInformation("JavaProperties"));
		TextDialog td = SaveTest.waitFor(TextDialog.class);
		assertTrue(((JTextArea) PreferencesTest.find(td, c -> c instanceof JTextArea)).getText().contains("java.version"));
		EditTest.edt(() -> {
			td.dispose();
			about.dispose();
		});

		EditTest.edt(() -> help(cn.showConsoleStr));
		System.out.println("to the console");
		JavaConsole console = app.javaConsole;
		assertTrue(console.isShowing());
		// Polls for up to 2.5 seconds, since the printed line reaches the console's text area only
		// some time after it is printed.
		for (int i = 0; i < 50 && !console.aTextArea.getText().contains("to the console"); i++)
			Thread.sleep(50);
		assertTrue(console.aTextArea.getText().contains("to the console"));
	}
}
