package elvimex;

import WellaVan.Model;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.LineNumberReader;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * A named set of parameter values with a note and an integration method; each parm_info's dfl is
 * the value that the set gives the parameter. The set of the equations' own values cannot be
 * deleted.
 */
public class ParamSet {
	private Document doc;
	private String name = "";
	private String note = "";
	private String imethod = "";
	private Vector<parm_info> params = new Vector<parm_info>();

	public ParamSet(Document doc) {
		this.doc = doc;
	}

	public ParamSet(Document doc, String name, String note, Vector<parm_info> params, String imethod) {
		this.doc = doc;
		this.name = name;
		this.note = note;
		this.params = params;
		this.imethod = imethod;
	}

	public boolean canDelete() { return !name.equals(ParameterSetsPanel.equationSetName); }
	public String getName() { return name; }
	public void setName(String name) { this.name = name; }
	public String getNote() { return note; }
	public String getImethod() { return imethod; }
	public void setImethod(String imethod) { this.imethod = imethod; }
	public int getParamsSize() { return params.size(); }
	public parm_info getParamAt(int i) { return params.elementAt(i); }
	public void setParamAt(int i, parm_info p) { params.setElementAt(p, i); }

	/**
	 * Parameters are written by name, so that a set still applies after the equations change.
	 */
	public void saveMe(BufferedWriter bw) throws IOException {
		Model model = doc.getModel();
		bw.write("<ParamSet>\n");
		bw.write("<Name> " + name + " </Name>\n");
		bw.write("<Imethod> " + imethod + " </Imethod>\n");
		bw.write("<Note>\n" + note + "\n</Note>\n");
		for (parm_info p : params)
			bw.write("<Param> " + model.getname(p.symidx) + " " + p.dfl + " </Param>\n");
		bw.write("</ParamSet>\n");
	}

	/**
	 * Reads up to </ParamSet>; a parameter that the model no longer has is dropped.
	 */
	public void loadMe(LineNumberReader br) throws IOException, ParseException {
		Model model = doc.getModel();
		while (true) {
			String line = br.readLine();
			if (line == null) throw new ParseException("" + br.getLineNumber());
			if (line.startsWith("<Name> ")) {
				name = line.substring(7, line.lastIndexOf(" </Name>"));
			} else if (line.startsWith("<Imethod> ")) {
				imethod = line.substring(10, line.lastIndexOf(" </Imethod>"));
			} else if (line.startsWith("<Note>")) {
				String text = null;
				while ((line = br.readLine()) != null && !line.equals("</Note>"))
					text = text == null ? line : text + "\n" + line;
				note = text == null ? "" : text;
			} else if (line.startsWith("<Param> ")) {
				StringTokenizer st = new StringTokenizer(line.substring(8));
				int symidx = model.findsym(st.nextToken());
				double value = Double.parseDouble(st.nextToken());
				if (symidx >= 0)
					params.addElement(new parm_info(symidx, value));
			} else if (line.startsWith("</ParamSet>")) {
				return;
			}
		}
	}
}
