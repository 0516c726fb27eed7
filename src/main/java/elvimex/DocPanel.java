package elvimex;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.LineNumberReader;

import javax.swing.JEditorPane;
import javax.swing.JPanel;

/**
 * A panel of a document window. Each kind has an id, by default its class name, that tags its
 * section in the model file: "<id>" ... "</id>", with this class's own part in between as
 * "<DocPanel>" ... "</DocPanel>". mp_which tells which part of the window holds it (MultiPanel.MP_*).
 */
public class DocPanel extends JPanel {
	public ElviMex app = ElviMex.app;
	public Document doc;
	public int mp_which = MultiPanel.MP_MIDDLE;
	/** Whether the panel's name is written to the model file. */
	public boolean storeName;
	/** A panel read from a file that does not fit the document; it is not shown. */
	public boolean is_bogus;
	public boolean makeIconifiable;
	public boolean makeMaximizable;
	/** When the panel was last brought to the top; such strings sort in time order. */
	public String lastAccessed = stamp();
	public UndoManager1 undoManager = new UndoManager1();

	private static long accesses;

	private static synchronized String stamp() {
		return String.format("%019d", ++accesses);
	}

	public Document getDoc() {
		return doc;
	}

	public void setDoc(Document doc) {
		this.doc = doc;
	}

	/** The value of the class's field "id", or the class name when it has none. */
	public String getId() {
		try {
			return (String) getClass().getField("id").get(this);
		} catch (Exception ex) {
			return getClass().getName();
		}
	}

	public String getShortId() {
		return getName();
	}

	public String getIdInBrackets() {
		return getIdInBrackets(getId());
	}

	public String getIdInBrackets(String id) {
		return "<" + id + ">";
	}

	public String getIdInBracketsNl() {
		return getIdInBrackets() + "\n";
	}

	public String getNotIdInBrackets() {
		return "</" + getId() + ">";
	}

	public String getNotIdInBracketsNl() {
		return getNotIdInBrackets() + "\n";
	}

	/** Shows the suffix as the panel's tab title. */
	public void set_title_suffix(String suffix) {
		if (getParent() instanceof TabSplitter) {
			((TabSplitter) getParent()).setTabTitle(this, suffix);
		}
	}

	public void setIsTop(boolean on) {
		if (on) {
			lastAccessed = stamp();
		}
	}

	public void saveMe(BufferedWriter bw) throws IOException, Exception {
		bw.write("<DocPanel>\n");
		bw.write("<mp_which> " + mp_which + " </mp_which>\n");
		if (storeName) {
			bw.write("<Name> " + getName() + " </Name>\n");
		}
		bw.write("</DocPanel>\n");
	}

	/** Reads the part after the "<DocPanel>" line, up to "</DocPanel>". */
	public void loadMe(LineNumberReader br) throws IOException, ParseException, Exception {
		for (;;) {
			String line = br.readLine();
			if (line == null) {
				throw new ParseException("" + br.getLineNumber());
			}
			line = line.trim();
			if (line.startsWith("</DocPanel>")) {
				return;
			} else if (line.startsWith("<mp_which>")) {
				mp_which = Integer.parseInt(line.substring(10, line.indexOf("</")).trim());
			} else if (line.startsWith("<Name>")) {
				setName(line.substring(6, line.lastIndexOf("</Name>")).trim());
			}
		}
	}

	public void init() {
	}

	public void closeIt() {
	}

	protected boolean isClosable() {
		return false;
	}

	public boolean canSave() {
		return false;
	}

	public boolean canExport() {
		return false;
	}

	public boolean canPrint() {
		return false;
	}

	public void saveAs() throws IOException {
	}

	public void print() {
	}

	public void printPreview() {
	}

	public JEditorPane getEditor() {
		return null;
	}

	public void insertImage() {
	}

	public void undoFinished() throws Exception {
	}

	public void redoFinished() throws Exception {
	}

	public boolean getParameterSetsVisible() {
		return false;
	}

	public void setParameterSetsVisible(boolean on) {
	}
}
