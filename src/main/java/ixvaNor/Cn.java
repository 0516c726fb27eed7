/*
 * Static colours for the flowchart's drawing; a selected arc uses selectColor.
 */
package ixvaNor;

import java.awt.Color;

/**
 * Colours of the flowchart.
 */
public class Cn {
	public static Color selectColor = new Color(0, 0, 200);
	public static Color textColor = Color.black;
	public static Color textBackgroundColor = Color.white;
}
