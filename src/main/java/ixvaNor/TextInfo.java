/*
 * A text icon on the flowchart page, with its characters kept in formula. keyTyped edits the text
 * one key at a time, and open shows a dialog that hands new settings back through
 * setTextAttributes. render resizes the bounds to fit the text on every draw. The font style, size
 * and opaque flag are saved on one tagged line and read back by loadField.
 */
package ixvaNor;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.io.BufferedWriter;
import java.io.LineNumberReader;
import java.util.StringTokenizer;

import elvimex.ElviMex;
import elvimex.cn;

/**
 * A line of text on the page, typed in place with the text tool. Its owner, when it has one, is
 * the icon it labels. It has no equations.
 */
public class TextInfo extends PageEntry implements TextCallback {
	public PageEntry owner;
	/**
	 * Starts as 12-point plain text; opaque is used as a flag, and any nonzero value paints the
	 * background before the text.
	 */
	private int fontStyle = Font.PLAIN, fontSize = 12, opaque = 0;

	public TextInfo() {
		formula = "";
	}

	public TextInfo(ModelInfo model, int x, int y) throws Exception {
		super(model, null, x, y, 10, 16);
		formula = "";
		setColor(Cn.textColor);
		setBackgroundColor(Cn.textBackgroundColor);
	}

	public boolean isText() {
		return true;
	}

	public String kind() {
		return cn.textStr;
	}

	public boolean isValid() {
		return true;
	}

	public void writeEquations(LineCounterPrintWriter pw) {
	}

	/** A typed key: backspace takes the last character away, others are added. */
	public void keyTyped(char c) {
		// Math.max keeps a backspace on empty text from failing, and control characters other than
		// backspace, such as Enter or tab, are dropped.
		if (c == '\b')
			formula = formula.substring(0, Math.max(0, formula.length() - 1));
		else if (c >= ' ')
			formula += c;
	}

	public void open(ModelPanel mp) throws Exception {
		mp.showDialog(new UITextDialog(mp, this, "SansSerif", fontStyle, formula, fontSize, opaque, color,
				backgroundColor, true));
	}

	public void setTextAttributes(String fontName, int fontStyle, String str, int fontSize, int opaque,
			Color foregroundColor, Color backgroundColor) {
		this.fontStyle = fontStyle;
		// A null string keeps the current text while the other settings still apply.
		if (str != null)
			formula = str;
		this.fontSize = fontSize;
		this.opaque = opaque;
		color = foregroundColor;
		this.backgroundColor = backgroundColor;
		try {
			fc.repairAll();
			fc.setModify(false);
		} catch (Exception ex) {
			ElviMex.app.debug.report(ex);
		}
	}

	public void render(Graphics g, boolean topLayer) throws Exception {
		g.setFont(new Font("SansSerif", fontStyle, fontSize));
		FontMetrics fm = g.getFontMetrics();
		// The width is the text width plus 2 pixels each side, and at least 10, so 30-pixel text
		// gives 34. The height is the font's line height.
		bounds.setSize(Math.max(10, fm.stringWidth(formula) + 4), fm.getHeight());
		Rectangle r = bounds;
		if (opaque != 0) {
			g.setColor(backgroundColor);
			g.fillRect(r.x, r.y, r.width, r.height);
		}
		g.setColor(color);
		// The baseline sits one ascent below the top, so the glyphs fall inside the bounds.
		g.drawString(formula, r.x + 2, r.y + fm.getAscent());
		PageView view = getPageView();
		if (view != null && view.textCursorEntry == this) {
			// The cursor bar sits just after the last character, and only the entry that is the
			// view's text cursor draws one.
			int x = r.x + 2 + fm.stringWidth(formula);
			g.drawLine(x, r.y, x, r.y + r.height);
		}
		if (isSelected) {
			g.setColor(Cn.selectColor);
			g.drawRect(r.x - 1, r.y - 1, r.width + 1, r.height + 1);
		}
	}

	protected void saveFields(BufferedWriter bw) throws Exception {
		// The line holds style, size and opaque in that order, and loadField reads them back in
		// the same order.
		bw.write("<Font> " + fontStyle + " " + fontSize + " " + opaque + "\n");
	}

	protected void loadField(String tag, String rest, LineNumberReader br) throws Exception {
		if (tag.equals("<Font>")) {
			StringTokenizer st = new StringTokenizer(rest);
			fontStyle = Integer.parseInt(st.nextToken());
			fontSize = Integer.parseInt(st.nextToken());
			opaque = Integer.parseInt(st.nextToken());
		}
	}
}
