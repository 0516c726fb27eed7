package lantenor;

/**
 * A named dataset held by the document's dataset manager, with whether a graph draws it with
 * points and with lines.
 */
public class DSEntry {
	private String name;
	private boolean plotPoints = true;
	private boolean plotLines;

	public DSEntry() {}

	public DSEntry(String name) {
		this.name = name;
	}

	public String getName() { return name; }
	public void setName(String name) { this.name = name; }
	public String getDescriptionName() { return name; }

	public boolean getPlotPoints() { return plotPoints; }
	public void setPlotPoints(boolean on) { plotPoints = on; }
	public boolean getPlotLines() { return plotLines; }
	public void setPlotLines(boolean on) { plotLines = on; }

	public XYRange getRange() { return null; }
	public double[][] getData() { return null; }
}
