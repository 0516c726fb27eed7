/*
 * A modal dialog edits a text item's string, font style, size, colours and opacity, and hands the
 * result to a TextCallback, to the whole flowchart or to the preferences. The constructor stores
 * the starting values and builds the controls. The layout is built on the first setVisible, and
 * every setVisible copies the stored values back into the controls. Colours live in the
 * backgrounds of two swatch panels, which actionPerformed reads back as the colours to apply. The
 * font name is always SansSerif.
 */
package ixvaNor;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JColorChooser;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

import elvimex.ElviMex;
import elvimex.PreferencesDialog;
import elvimex.cn;
import elvimex.prefStrs;

public class UITextDialog extends JDialog
	implements ActionListener, ItemListener
{
    private ElviMex app = ElviMex.app;

	public UITextDialog(ModelPanel parentModelPanel_, TextCallback textCallback_, String oldFontName, int oldFontStyle, String oldString, int oldFontSize, int opaque_, Color foregroundColor_, Color backgroundColor_, boolean enableString_) {
		// Owned by the panel's frame and modal, so showing it blocks input to that frame until it
		// closes.
		super(parentModelPanel_.getFrame(), "Text Dialog", true);

	    setModal(true);

		textCallback = textCallback_;
		
		fontStyle = oldFontStyle;
		str = oldString;
		fontSize = oldFontSize;
		opaque = opaque_;
		foregroundColor = foregroundColor_;
		backgroundColor = backgroundColor_;
		enableString = enableString_;
		
		parentModelPanel = parentModelPanel_;

		cancelButton = new JButton(cn.cancelStr);
		cancelButton.addActionListener(this);

		okButton = new JButton(cn.okStr);
		okButton.addActionListener(this);

		applyButton = new JButton(cn.applyStr);
		applyButton.addActionListener(this);

		applyToAllButton = new JButton(cn.applyToAllStr);
		applyToAllButton.addActionListener(this);

		setAsPrefButton = new JButton(cn.applyAsPrefsStr);
		setAsPrefButton.addActionListener(this);
		
		foregroundButton = new JButton(cn.foregroundColorStr);
		foregroundButton.addActionListener(this);

		backgroundButton = new JButton(cn.backgroundColorStr);
		backgroundButton.addActionListener(this);

		stringField = new UITextField(30);

		styleChoice = new JComboBox();

		// Items go in at indexes 0, 1 and 2, the values of Font.PLAIN, BOLD and ITALIC, which init
		// relies on when it selects by fontStyle.
		styleChoice.addItem(cn.plainStr);
		styleChoice.addItem(cn.boldStr);
		styleChoice.addItem(cn.italicStr);

		sizeField = new UITextField(5);

		opaqueCheck = new JCheckBox(cn.opaqueStr);
		opaqueCheck.addItemListener(this);
		
		// Six rows, one per component that arrange adds.
		getContentPane().setLayout(new GridLayout(6, 1));

        setResizable(false);
	}

 	// The dialog's content is laid out once and filled in each time setVisible()
	// is called.

	private void init() {
	    // fontStyle must be 0, 1 or 2 to match an item index.
	    styleChoice.setSelectedIndex(fontStyle);
        stringField.setText(str);
        // With enableString false the text is shown but cannot be edited.
        stringField.setEnabled(enableString);
        sizeField.setText(String.valueOf(fontSize));
        // backChoice is reset on each show, so a colour picked in an earlier showing is not
        // carried over.
        backChoice = backgroundColor;
        opaqueCheck.setSelected(opaque != 0);
        // The background swatch shows the stored colour only when opaque is positive, otherwise
        // white.
        if (opaque > 0) {
        	backSwatch.setBackground(backgroundColor);
        }
        else {
        	backSwatch.setBackground(Color.white);
        }
        foreSwatch.setBackground(foregroundColor);
	}

	private boolean showAllFonts = false; 
    
  	private void arrange() {

        setSize(getInsets().left + getInsets().right + 450 + 87, getInsets().top + getInsets().bottom + 180 + 115 + 20);

        getSize();

        // Adding order fills the grid rows top to bottom: text, style, size, foreground,
        // background, buttons.
        getContentPane().add(stringField);
        JPanel fontStylePanel = new JPanel(); 
        {
            fontStylePanel.setLayout(new FlowLayout(FlowLayout.CENTER));
            getContentPane().add(fontStylePanel);
            fontStylePanel.add(new JLabel(cn.fontStyleColonStr));
            fontStylePanel.add(styleChoice);
        }
        JPanel fontSizePanel = new JPanel(); 
        {
            fontSizePanel.setLayout(new FlowLayout(FlowLayout.CENTER));
            getContentPane().add(fontSizePanel);
            fontSizePanel.add(new JLabel(cn.fontSizeColonStr));
            fontSizePanel.add(sizeField);
        }
        JPanel forePanel = new JPanel();
        {
            forePanel.setLayout(new FlowLayout(FlowLayout.CENTER));
            getContentPane().add(forePanel);
            foreSwatch.setSize(100, 23);
            foreSwatch.setOpaque(true);
            forePanel.add(foreSwatch);
            forePanel.add(foregroundButton);
        }
        JPanel backPanel = new JPanel();
        {
            backPanel.setLayout(new FlowLayout(FlowLayout.CENTER));
            backSwatch.setSize(100, 23);
            backSwatch.setOpaque(true);
            getContentPane().add(backPanel);
            backPanel.add(backSwatch);
            backPanel.add(backgroundButton);
            backPanel.add(opaqueCheck);
        }
        JPanel buttonSetPanel = new JPanel();
        {
            buttonSetPanel.add(applyButton);
            buttonSetPanel.add(applyToAllButton);
            buttonSetPanel.add(setAsPrefButton);
            buttonSetPanel.add(cancelButton);
            buttonSetPanel.add(okButton);
            getContentPane().add(buttonSetPanel);
        }
	}

	public void setVisible(boolean b) {
		// The layout is built only when the content pane is still empty, that is on the first
		// show.
		if (getContentPane().getComponentCount() == 0)
			arrange();
		init();
        Dimension d = getSize();
        Dimension s = getToolkit().getScreenSize();
        // Centred across the screen with its centre a third of the way down; a 537 by 315 dialog
        // on a 1920 by 1080 screen lands at (691, 203).
        setLocation((s.width - d.width) / 2, s.height / 3 - d.height / 2);
		super.setVisible(b);
	}
		
	public void itemStateChanged(ItemEvent ie) {
		if (opaqueCheck.isSelected()) {
			// Re-checking opaque restores the chosen background, which backChoice keeps while the
			// swatch shows white.
			backSwatch.setBackground(backChoice);
		}
		else {
        	backSwatch.setBackground(Color.white);
		}
		repaint();
	}

	public void actionPerformed(ActionEvent event) {
	    try {
	        Object target = event.getSource();

            int curFontStyle = Font.PLAIN;

            String style = (String) styleChoice.getSelectedItem();
            // The font name is fixed.
            String font = "SansSerif";

            // Any other label leaves curFontStyle as PLAIN.
            if (style.equalsIgnoreCase(cn.boldStr)) curFontStyle = Font.BOLD;
            else if (style.equalsIgnoreCase(cn.italicStr))
                curFontStyle = Font.ITALIC;

            // A non-integer size throws before the apply and preference buttons are handled, so
            // those then only report the error.
            int size = (target == cancelButton || target == foregroundButton || target == backgroundButton) ? fontSize : Integer.parseInt(sizeField.getText());
            boolean isOpaque = opaqueCheck.isSelected();

            Color fg = foreSwatch.getBackground();
            // bg is whatever the swatch shows, so it is white when opaque is unchecked.
            Color bg = backSwatch.getBackground();

            if (target == cancelButton)
                dispose();

            else if (target == setAsPrefButton) {
                // The text was already parsed as an integer above, so only valid integer text
                // reaches the preferences.
                String sSize = sizeField.getText();

				PreferencesDialog prefs = ElviMex.app.prefs;
				prefs.props.setProperty(prefStrs.Flowchart + "." + prefStrs.FontName, font);
				// Style is stored as its displayed label, not as a Font constant.
				prefs.props.setProperty(prefStrs.Flowchart + "." + prefStrs.FontStyle, style);
				prefs.props.setProperty(prefStrs.Flowchart + "." + prefStrs.FontSize, sSize);

				// Listeners are notified only after all three properties are set, so each one sees
				// the full new font.
				ElviMex.app.notifier.notifyAllListeners(this, prefStrs.Flowchart + "." + prefStrs.FontName);
				ElviMex.app.notifier.notifyAllListeners(this, prefStrs.Flowchart + "." + prefStrs.FontStyle);
				ElviMex.app.notifier.notifyAllListeners(this, prefStrs.Flowchart + "." + prefStrs.FontSize);
            }
            else if (target == okButton || target == applyButton || target == applyToAllButton) {
                // Apply and OK send the edited string through the callback; Apply to All changes
                // attributes across the flowchart and passes no string.
                if (target == applyButton || target == okButton)
					textCallback.setTextAttributes(font, curFontStyle, stringField.getText(), size, (isOpaque ? 1 : 0), fg, bg);
                else if (target == applyToAllButton)
                    parentModelPanel.getFlowchart().applyAttributesToAll(font, curFontStyle, size, isOpaque ? 1 : 0, fg, bg);
                // OK closes after applying; Apply and Apply to All leave the dialog open.
                if (target == okButton)
                    dispose();
            }
            else if (target == foregroundButton)
                changeColor(true);
            else if (target == backgroundButton)
                changeColor(false);
		} catch (Exception ex) {
			app.debug.report(ex);
		}
	}

	private void changeColor(boolean doForeground) {
		Color oldColor = doForeground ? foreSwatch.getBackground() : backSwatch.getBackground();
		Color newColor = JColorChooser.showDialog(parentModelPanel.getFrame(),
				"Choose Color", oldColor);
		// showDialog returns null when the chooser is cancelled, leaving both swatches unchanged.
		if (newColor != null) { // If not cancelled...
			if (doForeground)
				foreSwatch.setBackground(newColor);
			else {
				// A new background is saved in backChoice and shown at once, even while opaque is
				// unchecked.
				backChoice = newColor;
				backSwatch.setBackground(newColor);
			}
		}
	}

	public void processKeyEvent(KeyEvent evt) {
		switch (evt.getKeyChar()) {

			// Character 27 is Escape, which closes the dialog without applying anything.
			case 27:
				dispose();
			break;
		}
	}

	String[] fontList = {"Serif", "SansSerif"};
	
	// These are set in the constructor before being shown.
	String     fontName;
	int        fontStyle;
	String     str;
	int        fontSize;
    int        opaque;
	/**
	 * Both colour defaults are replaced by the constructor's arguments.
	 */
	Color      foregroundColor = Color.black;
	Color      backgroundColor = Color.white;
	boolean    enableString;
	
	TextCallback textCallback;

	private JButton cancelButton;
	private JButton okButton;
	private JButton applyButton;
	private JButton applyToAllButton;
	private JButton setAsPrefButton;
	
	private JPanel foreSwatch = new JPanel();
	private JPanel backSwatch = new JPanel();
	/**
	 * Chosen background colour, kept apart from the swatch because the swatch shows white while
	 * opaque is unchecked.
	 */
	private Color backChoice;
	private JButton foregroundButton;
	private JButton backgroundButton;

	private JComboBox styleChoice;
	private UITextField stringField;
	private UITextField sizeField;
	private JCheckBox opaqueCheck;
	private ModelPanel parentModelPanel;
}
