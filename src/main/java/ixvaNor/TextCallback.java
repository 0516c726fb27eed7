package ixvaNor;

import java.awt.Color;

/**
 * What UITextDialog hands its settings to.
 */
public interface TextCallback {
	void setTextAttributes(String fontName, int fontStyle, String str, int fontSize, int opaque,
			Color foregroundColor, Color backgroundColor);
}
