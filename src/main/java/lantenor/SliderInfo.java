package lantenor;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.LineNumberReader;
import java.util.StringTokenizer;

import elvimex.Document;
import elvimex.ParseException;

/**
 * A slider of a document: the parameter it sets, its range min..max in steps of inc, and dfl,
 * the value it was fitted around. A log slider holds the natural logs of the magnitudes, with
 * neg set for a negative range.
 */
public class SliderInfo {
	private Document doc;
	private String name;
	public double min, max, inc, dfl;
	public boolean log, neg;

	public SliderInfo(Document doc) {
		this.doc = doc;
	}

	public String getName() { return name; }
	public void setName(String name) { this.name = name; }

	/** The parameter's symbol in the document's model, or -1. */
	public int getSymIdx() {
		return name == null ? -1 : doc.getModel().findsym(name);
	}

	public void saveMe(BufferedWriter bw) throws IOException {
		bw.write("<SliderInfo>\n");
		bw.write("<name> " + name + " </name>\n");
		bw.write("<range> " + min + " " + max + " " + inc + " " + dfl + " </range>\n");
		bw.write("<log> " + (log ? "1" : "0") + " " + (neg ? "1" : "0") + " </log>\n");
		bw.write("</SliderInfo>\n");
	}

	public void loadMe(LineNumberReader br) throws IOException, ParseException {
		while (true) {
			String line = br.readLine();
			if (line == null) throw new ParseException("" + br.getLineNumber());
			StringTokenizer st = new StringTokenizer(line);
			if (!st.hasMoreTokens()) continue;
			String tok = st.nextToken();
			if (tok.equals("<name>")) {
				name = st.nextToken();
			} else if (tok.equals("<range>")) {
				min = Double.parseDouble(st.nextToken());
				max = Double.parseDouble(st.nextToken());
				inc = Double.parseDouble(st.nextToken());
				dfl = Double.parseDouble(st.nextToken());
			} else if (tok.equals("<log>")) {
				log = st.nextToken().equals("1");
				neg = st.nextToken().equals("1");
			} else if (tok.equals("</SliderInfo>")) {
				return;
			}
		}
	}
}
