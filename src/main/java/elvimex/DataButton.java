package elvimex;

import java.awt.Color;
import java.util.Vector;

import javax.swing.JButton;

/**
 * Chooses the values that a histogram shows: a variable's, named on the button.
 */
public class DataButton extends JButton {
	public Vector<Double> values;
	public int colorIdx;
	public Color foregroundColor;

	public DataButton(String name, Vector<Double> values) {
		super(name);
		this.values = values;
	}

	public void setForegroundColor(Color c) {
		foregroundColor = c;
		setForeground(c);
	}
}
