package ixvaNor;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.io.BufferedWriter;
import java.io.LineNumberReader;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

import Engine.KParser;
import elvimex.cn;

/**
 * An icon of a flowchart. This class itself is the formula icon (a converter): a name set to an
 * expression; the other icons extend it. An alias is an icon whose original is the icon it stands
 * for: it has the original's name and writes no equations.
 */
public class PageEntry implements Cloneable {
	public Flowchart fc;
	/** The model the icon is in. */
	public ModelInfo parent;
	public boolean isSelected;
	public int uniqueId;
	/** The ends of a flow or an arc, and the icon an alias stands for. */
	public PageEntry from, to, original;
	protected String name;
	protected String formula = "0";
	protected Rectangle bounds = new Rectangle();
	protected Color color = Color.black;
	protected Color backgroundColor = new Color(255, 255, 225);
	protected PersistentImage image;
	boolean valid = true;
	int eqnStartLine, eqnEndLine;
	private int[] linkIds = new int[3];

	static final Font nameFont = new Font("SansSerif", Font.PLAIN, 10);

	public PageEntry() {
	}

	/** Given a model, the new icon joins it; given another icon, it is a copy of that icon. */
	public PageEntry(PageEntry pe) {
		fc = pe.fc;
		if (pe instanceof ModelInfo) {
			parent = (ModelInfo) pe;
			parent.entries.addElement(this);
		} else {
			parent = pe.parent;
			name = pe.name;
			formula = pe.formula;
			bounds = new Rectangle(pe.bounds);
			color = pe.color;
			backgroundColor = pe.backgroundColor;
			from = pe.from;
			to = pe.to;
			original = pe.original;
			image = pe.image;
		}
	}

	/** A new icon in the model, named after name unless that name is taken. */
	public PageEntry(ModelInfo model, String name, int x, int y, int w, int h) throws Exception {
		this(model);
		bounds = new Rectangle(x, y, w, h);
		if (name != null)
			this.name = fc.getUniqueName(name, this);
	}

	public PageEntry newCopy() throws Exception {
		PageEntry pe = (PageEntry) clone();
		pe.bounds = new Rectangle(bounds);
		pe.isSelected = false;
		return pe;
	}

	public Flowchart getFlowchart() {
		return fc;
	}

	/** The page the icon is drawn on. */
	public PageView getPageView() throws Exception {
		return parent == null ? null : parent.getPageView();
	}

	public String getName() {
		return original != null ? original.getName() : name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getFormula() {
		return original != null ? original.getFormula() : formula;
	}

	public void setFormula(String formula) {
		this.formula = formula;
	}

	public PageEntry getOriginal() {
		return original != null ? original : this;
	}

	public boolean isFlow() {
		return false;
	}

	public boolean isModel() {
		return false;
	}

	public boolean isText() {
		return false;
	}

	public boolean isMovable() {
		return true;
	}

	public boolean canAlign() {
		return isMovable();
	}

	public boolean canImportImage() {
		return isMovable();
	}

	/** The kind of icon, as the Icon Visibility dialog names it. */
	public String kind() {
		return original != null ? original.kind() : cn.formulaStr;
	}

	public int getEqnStartLine() {
		return eqnStartLine;
	}

	public int getEqnEndLine() {
		return eqnEndLine;
	}

	protected Rectangle calcBounds() {
		return bounds;
	}

	public Rectangle getBounds() {
		return calcBounds();
	}

	public void setBounds(int x, int y, int w, int h) {
		bounds = new Rectangle(x, y, w, h);
		sizeChanged();
	}

	/** The page grows with its icons. */
	public void sizeChanged() {
		try {
			PageView view = getPageView();
			if (view != null)
				view.revalidate();
		} catch (Exception ex) {
		}
	}

	public Color getColor() {
		return color;
	}

	public void setColor(Color c) {
		color = c;
	}

	public Color getBackgroundColor() {
		return backgroundColor;
	}

	public void setBackgroundColor(Color c) {
		backgroundColor = c;
	}

	public boolean select(boolean on) {
		boolean was = isSelected;
		isSelected = on;
		return was != on;
	}

	public boolean selected() {
		return isSelected;
	}

	/** On the icon, or on the handle of a selected one. */
	public boolean contains(VmWorldPoint wp) {
		return getBounds().contains(wp.x, wp.y) || isSelected && findHandle(wp) > 0;
	}

	/** 1 on the resize handle at the lower right corner, 0 elsewhere. */
	public int findHandle(VmWorldPoint wp) {
		Rectangle r = getBounds();
		return isMovable() && Math.abs(wp.x - r.x - r.width) <= 4 && Math.abs(wp.y - r.y - r.height) <= 4 ? 1 : 0;
	}

	/** 2 where a press drags the icon, 1 elsewhere on it. */
	public int findLayer(VmWorldPoint wp) {
		return isMovable() ? 2 : 1;
	}

	public void movePoint(int which, VmWorldPoint wp) {
		if (which == 1)
			setBounds(bounds.x, bounds.y, Math.max(10, wp.x - bounds.x), Math.max(10, wp.y - bounds.y));
	}

	public void translate(int dx, int dy) throws Exception {
		bounds.translate(dx, dy);
	}

	public void translate(PageView view, int dx, int dy) throws Exception {
		translate(dx, dy);
		view.repair();
	}

	public void moveTo(int x, int y) throws Exception {
		Rectangle r = getBounds();
		translate(x - r.x, y - r.y);
	}

	/** Puts the side (PageView's action ids: 12 bottom, 13 top, 14 left, 15 right) at where. */
	public void align(int where, int side) throws Exception {
		Rectangle r = getBounds();
		if (side == 14)
			translate(where - r.x, 0);
		else if (side == 15)
			translate(where - r.x - r.width, 0);
		else if (side == 13)
			translate(0, where - r.y);
		else if (side == 12)
			translate(0, where - r.y - r.height);
	}

	/**
	 * Takes the icon out of the model with its arcs and aliases; a flow that ended at it ends at a
	 * cloud instead.
	 */
	public boolean delete(ModelInfo parentModel) throws Exception {
		parentModel.entries.removeElement(this);
		for (PageEntry pe : fc.topModel.allEntries()) {
			if (pe.original == this || pe instanceof Connector && (pe.from == this || pe.to == this))
				pe.delete(pe.parent);
			else if (pe.isFlow() && pe.from == this)
				pe.from = new CloudInfo(pe.parent, bounds.x, bounds.y);
			else if (pe.isFlow() && pe.to == this)
				pe.to = new CloudInfo(pe.parent, bounds.x, bounds.y);
		}
		return true;
	}

	public void dropEntries(ModelInfo source, Vector<PageEntry> entries) throws Exception {
	}

	public void dragTextCursor(int x, int y) {
	}

	/** Double click: the icon's name and expression. */
	public void open(ModelPanel mp) throws Exception {
		new IconDialogFrame(this);
	}

	/** A valid icon has a name fit for the equations and an expression. */
	public boolean isValid() {
		if (original != null || name == null)
			return true;
		if (!name.matches("[A-Za-z_][A-Za-z0-9_]*") || formula.trim().length() == 0)
			return false;
		try {
			new KParser(null).parse(formula);
			return true;
		} catch (Exception ex) {
			return false;
		}
	}

	public void writeEquations(LineCounterPrintWriter pw) {
		if (original == null && name != null)
			pw.println(name + " = " + formula);
	}

	/** Middle of the icon, where flows and arcs meet it. */
	int cx() {
		Rectangle r = getBounds();
		return r.x + r.width / 2;
	}

	int cy() {
		Rectangle r = getBounds();
		return r.y + r.height / 2;
	}

	public void render(Graphics g, boolean topLayer) throws Exception {
		Rectangle r = getBounds();
		if (image != null)
			g.drawImage(image.getImage(), r.x, r.y, r.width, r.height, null);
		else
			(original != null ? original : this).drawIcon(g, r);
		if (original != null) {
			g.setColor(Color.gray);
			g.fillOval(r.x - 3, r.y - 3, 6, 6);
		}
		String label = getName();
		if (label != null) {
			if (parent != null && parent.getShowConverters() && !isModel())
				label += " = " + getFormula();
			g.setFont(nameFont);
			FontMetrics fm = g.getFontMetrics();
			g.setColor(getOriginal().valid ? color : Color.red);
			g.drawString(label, r.x + (r.width - fm.stringWidth(label)) / 2, r.y + r.height + fm.getAscent());
		}
		if (isSelected) {
			g.setColor(Cn.selectColor);
			g.drawRect(r.x - 2, r.y - 2, r.width + 3, r.height + 3);
			if (isMovable())
				g.fillRect(r.x + r.width - 3, r.y + r.height - 3, 6, 6);
		}
	}

	protected void drawIcon(Graphics g, Rectangle r) {
		g.setColor(backgroundColor);
		g.fillOval(r.x, r.y, r.width, r.height);
		g.setColor(color);
		g.drawOval(r.x, r.y, r.width, r.height);
	}

	public void saveMe(BufferedWriter bw) throws Exception {
		bw.write("<PageEntry> " + getClass().getSimpleName() + "\n");
		bw.write("<Id> " + uniqueId + "\n");
		if (name != null)
			bw.write("<Name> " + name + "\n");
		bw.write("<Formula> " + formula.replace('\n', ' ') + "\n");
		bw.write("<Bounds> " + bounds.x + " " + bounds.y + " " + bounds.width + " " + bounds.height + "\n");
		bw.write("<Colors> " + color.getRGB() + " " + backgroundColor.getRGB() + "\n");
		bw.write("<Links> " + id(from) + " " + id(to) + " " + id(original) + "\n");
		if (image != null)
			image.saveMe(bw);
		saveFields(bw);
		bw.write("</PageEntry>\n");
	}

	private static int id(PageEntry pe) {
		return pe == null ? 0 : pe.uniqueId;
	}

	/** What a kind of icon saves besides the common fields. */
	protected void saveFields(BufferedWriter bw) throws Exception {
	}

	/** Reads the lines that saveMe wrote after its first one. */
	public void loadMe(LineNumberReader br) throws Exception {
		String line;
		while ((line = br.readLine()) != null && !line.startsWith("</PageEntry>")) {
			StringTokenizer st = new StringTokenizer(line);
			if (!st.hasMoreTokens())
				continue;
			String tag = st.nextToken();
			String rest = line.substring(line.indexOf(tag) + tag.length()).trim();
			if (tag.equals("<Id>"))
				uniqueId = Integer.parseInt(rest);
			else if (tag.equals("<Name>"))
				name = rest;
			else if (tag.equals("<Formula>"))
				formula = rest;
			else if (tag.equals("<Bounds>"))
				bounds = new Rectangle(Integer.parseInt(st.nextToken()), Integer.parseInt(st.nextToken()),
						Integer.parseInt(st.nextToken()), Integer.parseInt(st.nextToken()));
			else if (tag.equals("<Colors>")) {
				color = new Color(Integer.parseInt(st.nextToken()), true);
				backgroundColor = new Color(Integer.parseInt(st.nextToken()), true);
			} else if (tag.equals("<Links>")) {
				for (int i = 0; i < 3; i++)
					linkIds[i] = Integer.parseInt(st.nextToken());
			} else if (tag.equals("<Image>"))
				image = PersistentImage.loadMe(br, null, null);
			else
				loadField(tag, rest, br);
		}
	}

	protected void loadField(String tag, String rest, LineNumberReader br) throws Exception {
	}

	/** Reads the common fields from binary model data; items, when given, gets the icon by its id. */
	public void loadPE(ModelInputStream mis, Hashtable items) throws Exception {
		uniqueId = mis.readInt();
		name = mis.readUTF();
		if (name.length() == 0)
			name = null;
		formula = mis.readUTF();
		bounds = new Rectangle(mis.readInt(), mis.readInt(), mis.readInt(), mis.readInt());
		for (int i = 0; i < 3; i++)
			linkIds[i] = mis.readInt();
		if (items != null)
			items.put(uniqueId, this);
	}

	/** Turns the ids read from a file into the icons they name. */
	public void connectLinks(Hashtable items) {
		from = (PageEntry) items.get(linkIds[0]);
		to = (PageEntry) items.get(linkIds[1]);
		original = (PageEntry) items.get(linkIds[2]);
	}

	/** Points a copy's links at the copies of the icons they named, where those were copied too. */
	void relink(java.util.Map<PageEntry, PageEntry> copies) {
		if (copies.containsKey(from))
			from = copies.get(from);
		if (copies.containsKey(to))
			to = copies.get(to);
		if (copies.containsKey(original))
			original = copies.get(original);
	}
}
