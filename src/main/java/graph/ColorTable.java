package graph;

import java.awt.Color;
import java.util.HashMap;

import elvimex.Document;

import lantenor.Dataset;
import lantenor.Plot;

/**
 * The colors that a graph gives its curves in turn, from one of several tables. A curve keeps
 * the color last saved for its label, so it does not change color when others come and go.
 */
public class ColorTable {

	public static String[] colorTableNames = { "Standard", "Dark", "Gray" };

	private static Color[][] tables = {
		{ Color.blue, Color.red, new Color(0, 160, 0), Color.magenta, new Color(0, 170, 170),
		  new Color(200, 130, 0), Color.black, new Color(120, 60, 180) },
		{ new Color(0, 0, 128), new Color(128, 0, 0), new Color(0, 100, 0), new Color(128, 0, 128),
		  new Color(0, 96, 96), new Color(128, 80, 0) },
		{ Color.black, Color.darkGray, Color.gray, new Color(160, 160, 160) } };

	private int index;
	private HashMap<String, Color> docColors = new HashMap<String, Color>();

	public ColorTable(Document doc) {
	}

	public void setColorTable(int i) {
		index = i;
	}

	public int getColorTableIndex() {
		return index;
	}

	public Color[] getColorTable() {
		return tables[index];
	}

	public int getLength() {
		return tables[index].length;
	}

	/** The color saved for the dataset's label, else color ci of the table. */
	public Color getColor(Dataset ds, int ci) {
		Color c = docColors.get(ds.label);
		return c != null ? c : tables[index][ci % tables[index].length];
	}

	/** Remembers the color of every curve of the plot by its label. */
	public void saveDocColors(Plot plot) {
		for (int k = 0; k < plot.dsets.size(); k++) {
			Dataset ds = plot.dsets.elementAt(k);
			docColors.put(ds.label, ds.getColor());
		}
	}
}
