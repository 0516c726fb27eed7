package elvimex;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.ActionMap;
import javax.swing.InputMap;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JRootPane;
import javax.swing.KeyStroke;

public class RootPane extends JRootPane {

	/**
	 * The action key used to handle escape characters
	 */
	private static final String ESCAPE_PRESSED =
			"escapePressed";

	/**
	 * The button which should be pressed if the user types escape
	 */
	private JButton escapeButton;

	/**
	 * Creates our <code>JRootPane</code>.
	 */
	public RootPane() {
		super();
		
		// Escape Listener
		InputMap inputMap = getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW);
		inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), ESCAPE_PRESSED);
	}

	public JButton getEscapeButton() {
		return this.escapeButton;
	}

	public void setEscapeButton(final JButton escapeButton) {
		this.escapeButton = escapeButton;
		ActionMap actionMap = getActionMap();
		actionMap.put(ESCAPE_PRESSED, new AbstractAction(ESCAPE_PRESSED) {

			@Override
			public void actionPerformed(ActionEvent evt) {
				if (RootPane.this.escapeButton != null) {
					RootPane.this.escapeButton.doClick();
				}
			}
		});

	}

}
