package ixvaNor;

import java.awt.Graphics;
import java.awt.Rectangle;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.LineNumberReader;
import java.util.Hashtable;
import java.util.IdentityHashMap;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.Vector;

import elvimex.DocPanel;
import elvimex.Document;
import elvimex.ElviMex;
import elvimex.cn;

/**
 * A model of the flowchart: the top model, or a submodel drawn as an icon in its parent. It holds
 * its icons, the top model its globals too, and writes their equations.
 */
public class ModelInfo extends PageEntry {
	Vector<PageEntry> entries = new Vector<PageEntry>();
	private String globals = "";
	private boolean showConverters = false;
	private Rectangle winRect = new Rectangle();
	/** The kinds of icon that Icon Visibility hides. */
	Vector<String> hidden = new Vector<String>();
	/** The page's background image. */
	PersistentImage background;

	public ModelInfo() {
	}

	/** The top model of the flowchart. */
	public ModelInfo(Flowchart fc) {
		this.fc = fc;
		name = "Top";
	}

	/** A new submodel in parent. */
	public ModelInfo(ModelInfo parent, int x, int y) throws Exception {
		super(parent, null, x, y, 40, 30);
		// Named only now: the unique name looks through this model's icons, made after super().
		name = fc.getUniqueName("M1", this);
	}

	/** A model from binary model data: its fields, its globals, then each icon after its kind. */
	public ModelInfo(Flowchart fc, ModelInputStream mis, Hashtable items) throws Exception {
		this.fc = fc;
		loadPE(mis, items);
		globals = mis.readUTF();
		for (int n = mis.readInt(); n > 0; n--) {
			String kind = mis.readUTF();
			if (kind.equals("ModelInfo")) {
				ModelInfo mi = new ModelInfo(fc, mis, items);
				mi.parent = this;
				entries.addElement(mi);
			} else if (kind.equals("MultiTextInfo"))
				new MultiTextInfo(this, mis);
			else
				newEntry(kind).loadPE(mis, items);
		}
	}

	private PageEntry newEntry(String kind) throws Exception {
		PageEntry pe = (PageEntry) Class.forName("ixvaNor." + kind).newInstance();
		pe.parent = this;
		pe.fc = fc;
		entries.addElement(pe);
		return pe;
	}

	public boolean isModel() {
		return true;
	}

	public String kind() {
		return cn.submodelStr;
	}

	public PageEntry newCopy() throws Exception {
		ModelInfo mi = (ModelInfo) super.newCopy();
		mi.entries = cloneEntries(entries);
		for (PageEntry pe : mi.entries)
			pe.parent = mi;
		return mi;
	}

	public boolean isValid() {
		return true;
	}

	public void open(ModelPanel mp) throws Exception {
		openWindow();
	}

	protected void drawIcon(Graphics g, Rectangle r) {
		g.setColor(backgroundColor);
		g.fillRoundRect(r.x, r.y, r.width, r.height, 10, 10);
		g.setColor(color);
		g.drawRoundRect(r.x, r.y, r.width, r.height, 10, 10);
		g.drawRoundRect(r.x + 3, r.y + 3, r.width - 6, r.height - 6, 8, 8);
	}

	// The model's icons

	public Vector<PageEntry> localEntries() {
		return entries;
	}

	public Vector<PageEntry> getAllIcons() {
		return entries;
	}

	/** The icons of this model and of its submodels. */
	public Vector<PageEntry> allEntries() {
		Vector<PageEntry> all = new Vector<PageEntry>();
		for (PageEntry pe : entries) {
			all.addElement(pe);
			if (pe.isModel())
				all.addAll(((ModelInfo) pe).allEntries());
		}
		return all;
	}

	public Vector<PageEntry> getSelectedIcons() {
		Vector<PageEntry> sel = new Vector<PageEntry>();
		for (PageEntry pe : entries)
			if (pe.selected())
				sel.addElement(pe);
		return sel;
	}

	/** Copies of the icons, their links pointing among the copies. */
	public static Vector<PageEntry> cloneEntries(Vector<PageEntry> src) throws Exception {
		Map<PageEntry, PageEntry> copies = new IdentityHashMap<PageEntry, PageEntry>();
		Vector<PageEntry> v = new Vector<PageEntry>();
		for (PageEntry pe : src) {
			// A notes panel can't be copied, so the notes stay themselves.
			PageEntry c = pe instanceof MultiTextInfo ? pe : pe.newCopy();
			copies.put(pe, c);
			v.addElement(c);
		}
		for (PageEntry c : v)
			c.relink(copies);
		return v;
	}

	/** Puts the icons in place of the model's own, as undo does. */
	void setEntries(Vector<PageEntry> v) {
		entries = v;
		for (PageEntry pe : v)
			pe.parent = this;
	}

	public boolean isVisible(PageEntry pe) {
		return !hidden.contains(pe.kind());
	}

	public boolean getShowConverters() {
		return showConverters;
	}

	public void setShowConverters(boolean on) {
		showConverters = on;
	}

	public String getGlobals() {
		return globals;
	}

	public void setGlobals(String str) throws Exception {
		if (!str.equals(globals)) {
			globals = str;
			fc.setModify(true);
		}
	}

	public boolean nameExists(String nm, PageEntry ignore) {
		PageEntry pe = findEntryByName(nm);
		return pe != null && pe != ignore;
	}

	public PageEntry findEntryByName(String nm) {
		for (PageEntry pe : allEntries())
			if (pe.original == null && pe.name != null && pe.name.equalsIgnoreCase(nm))
				return pe;
		return null;
	}

	/** The model that holds pe, here or below; null for this model itself or a stranger. */
	public ModelInfo containsRecursive(PageEntry pe) {
		for (PageEntry e : entries) {
			if (e == pe)
				return this;
			ModelInfo mi = e.isModel() ? ((ModelInfo) e).containsRecursive(pe) : null;
			if (mi != null)
				return mi;
		}
		return null;
	}

	// Windows

	public ModelPanel getModelPanel() throws Exception {
		for (ModelPanel mp : getModelPanels())
			if (mp.getModelInfo() == this)
				return mp;
		return null;
	}

	/** The document's model windows of this flowchart. */
	public Vector<ModelPanel> getModelPanels() throws Exception {
		Vector<ModelPanel> v = new Vector<ModelPanel>();
		Document doc = fc.getDocument();
		if (doc != null)
			for (DocPanel dp : doc.multiPanel.getAllDocPanels())
				if (dp instanceof ModelPanel && ((ModelPanel) dp).getFlowchart() == fc)
					v.addElement((ModelPanel) dp);
		return v;
	}

	/** The page of this model's window, if it has one. */
	public PageView getPageView() throws Exception {
		ModelPanel mp = getModelPanel();
		return mp == null ? null : (PageView) mp.contained();
	}

	public ModelPanel openWindow() throws Exception {
		Document doc = fc.getDocument();
		ModelPanel mp = getModelPanel();
		if (mp == null) {
			mp = new ModelPanel(this);
			mp.setDoc(doc);
			doc.multiPanel.addPanel(mp);
		}
		doc.multiPanel.showContainer("middle");
		doc.multiPanel.setMiddlePanelSelectedComponent(mp);
		return mp;
	}

	public Rectangle getWinRect() {
		return new Rectangle(winRect);
	}

	// Copy and paste

	public boolean canCopySelectedIcons(boolean cut) {
		return !getSelectedIcons().isEmpty();
	}

	public void copySelectedIcons() throws Exception {
		IxvaNor.clipboard.setContents(new PESelection(cloneEntries(getSelectedIcons())), fc);
	}

	/** Adds copies of the icons, moved a little and renamed where their names are taken. */
	public void pasteEntries(Vector clip) throws Exception {
		PageView view = getPageView();
		Vector<PageEntry> before = cloneEntries(entries);
		if (view != null)
			view.selectAll(false);
		for (PageEntry pe : cloneEntries((Vector<PageEntry>) clip)) {
			// Notes are not copied, so notes already in this model stay where they are.
			if (entries.contains(pe))
				continue;
			pe.parent = this;
			pe.translate(20, 20);
			entries.addElement(pe);
			if (pe.name != null)
				pe.name = fc.getUniqueName(pe.name, pe);
			pe.select(true);
		}
		addUndo(view, before);
		fc.setModify(true);
	}

	/** Records the change from before to the icons now as one step of undo. */
	void addUndo(PageView view, Vector<PageEntry> before) throws Exception {
		elvimex.UndoManager1 um = ElviMex.app.getUndoManager();
		if (um != null && view != null)
			um.addElement(new UndoFlowchart(view, before, cloneEntries(entries)));
	}

	// Submodels

	/** Dropped on a submodel, the icons move into it. */
	public void dropEntries(ModelInfo source, Vector<PageEntry> moved) throws Exception {
		for (PageEntry pe : moved)
			if (pe != this) {
				source.entries.removeElement(pe);
				entries.addElement(pe);
				pe.parent = this;
				pe.select(false);
			}
		fc.setModify(true);
	}

	// Equations

	public void writeEquations(ByteArrayOutputStream bos, LineCounterPrintWriter pw, int level) {
		eqnStartLine = pw.getLineCount();
		if (level == 0) {
			if (fc.getDifferenceEquations())
				pw.println("METHOD EULER");
			if (globals.trim().length() > 0)
				pw.println(globals.trim());
		} else {
			pw.println("{ " + name + " }");
		}
		for (PageEntry pe : entries)
			if (!pe.isModel()) {
				pe.eqnStartLine = pw.getLineCount();
				pe.writeEquations(pw);
				pe.eqnEndLine = pw.getLineCount();
			}
		for (PageEntry pe : entries)
			if (pe.isModel())
				((ModelInfo) pe).writeEquations(bos, pw, level + 1);
		eqnEndLine = pw.getLineCount();
	}

	/** The icon whose equations hold the offset in the equations; this model when none does. */
	public PageEntry findIconFromEquations(int offset) {
		String text = new String(fc.getEquations());
		int line = 0;
		for (int i = 0; i < offset && i < text.length(); i++)
			if (text.charAt(i) == '\n')
				line++;
		for (PageEntry pe : allEntries())
			if (!pe.isModel() && pe.eqnStartLine <= line && line < pe.eqnEndLine)
				return pe;
		return this;
	}

	/** The first icon that is not valid, or null. */
	public PageEntry checkEquations() {
		checkFormula();
		for (PageEntry pe : allEntries())
			if (!pe.valid)
				return pe;
		return null;
	}

	/** Marks each icon valid or not; the invalid ones show their names in red. */
	public void checkFormula() {
		for (PageEntry pe : allEntries())
			pe.valid = pe.isValid();
	}

	// Files

	public int setUniqueIdentifiers(int id) {
		uniqueId = id++;
		for (PageEntry pe : entries)
			if (pe.isModel())
				id = ((ModelInfo) pe).setUniqueIdentifiers(id);
			else
				pe.uniqueId = id++;
		return id;
	}

	public void fillItemHashTable(Hashtable items) {
		items.put(uniqueId, this);
		for (PageEntry pe : allEntries())
			items.put(pe.uniqueId, pe);
	}

	public void dumpHashTable(Hashtable items) {
		ElviMex.app.debug.logln("Flowchart: " + items.size() + " icons");
	}

	public void dump() {
		System.out.println("ModelInfo " + name + ": " + entries.size() + " icons");
		for (PageEntry pe : entries)
			System.out.println("  " + pe.uniqueId + " " + pe.getClass().getSimpleName() + " " + pe.getName());
	}

	public void connectLinks(Hashtable items) {
		super.connectLinks(items);
		for (PageEntry pe : allEntries())
			pe.connectLinks(items);
	}

	public void saveMe(BufferedWriter bw) throws Exception {
		bw.write("<ModelInfo>\n");
		super.saveMe(bw);
		for (PageEntry pe : entries)
			pe.saveMe(bw);
		bw.write("</ModelInfo>\n");
	}

	protected void saveFields(BufferedWriter bw) throws Exception {
		bw.write("<ShowConverters> " + showConverters + "\n");
		for (String kind : hidden)
			bw.write("<Hidden> " + kind + "\n");
		if (background != null) {
			bw.write("<Background>\n");
			background.saveMe(bw);
		}
		bw.write("<Globals>\n" + globals + (globals.endsWith("\n") ? "" : "\n") + "</Globals>\n");
	}

	protected void loadField(String tag, String rest, LineNumberReader br) throws Exception {
		if (tag.equals("<ShowConverters>"))
			showConverters = rest.equals("true");
		else if (tag.equals("<Hidden>"))
			hidden.addElement(rest);
		else if (tag.equals("<Background>")) {
			br.readLine();
			background = PersistentImage.loadMe(br, null, null);
		} else if (tag.equals("<Globals>")) {
			StringBuffer buf = new StringBuffer();
			for (String line = br.readLine(); line != null && !line.startsWith("</Globals>"); line = br.readLine())
				buf.append(line).append('\n');
			globals = buf.toString();
		}
	}

	/** Reads the lines after "<ModelInfo>" up to its closing tag. */
	public void loadMe(LineNumberReader br) throws Exception {
		entries = new Vector<PageEntry>();
		String line;
		while ((line = br.readLine()) != null && !line.startsWith("</ModelInfo>")) {
			StringTokenizer st = new StringTokenizer(line);
			String tag = st.hasMoreTokens() ? st.nextToken() : "";
			if (tag.equals("<ModelInfo>"))
				newEntry("ModelInfo").loadMe(br);
			else if (tag.equals("<PageEntry>")) {
				// Submodels begin with "<ModelInfo>", so a model's fields here are this model's own.
				String kind = st.nextToken();
				if (kind.equals("ModelInfo"))
					super.loadMe(br);
				else
					newEntry(kind).loadMe(br);
			} else if (tag.equals("<MultiTextInfo>"))
				newEntry("MultiTextInfo").loadMe(br);
		}
	}
}
