package elvimex;

import graph.COutputFrame;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Graphics;
import java.util.Arrays;
import java.util.Vector;

import javax.swing.JPanel;

import lantenor.IDataset;

/**
 * A histogram of the values of one variable, chosen by its button among several: the curves of a
 * graph, or variables over the runs of a batch. The values are counted in numBins equal bins
 * between their smallest and largest.
 */
public class HistogramPanel extends JPanel {
	public Vector<Bin> bins = new Vector<Bin>();
	public int numBins = 20, maxBinCount, colIdx, tickLength = 4;
	public double textHeight, topValue;
	public boolean gridOn = true, multiColor, showHorizontalTicks = true;
	public Color histBackground = Color.white, histForeground = Color.blue, histGridColor = Color.lightGray,
			histTextColor = Color.black, buttonBackgroundColor = Color.white;
	public Font font = new Font("SansSerif", Font.PLAIN, 11);
	public Vector<Color> colors = new Vector<Color>(Arrays.asList(Color.blue, Color.red, new Color(0, 160, 0),
			Color.magenta, new Color(0, 170, 170), new Color(200, 130, 0), Color.black));
	public Vector<Integer> horizontalTicks = new Vector<Integer>();
	public HistCanvas histCanvas = new HistCanvas(this);
	public WestPanel westPanel;
	private DataPanel dataPanel = new DataPanel(this);

	public HistogramPanel(Document doc) {
		setLayout(new BorderLayout());
		westPanel = new WestPanel(this);
		histCanvas.setBackground(histBackground);
		add(westPanel, BorderLayout.WEST);
		add(histCanvas, BorderLayout.CENTER);
		add(dataPanel, BorderLayout.SOUTH);
	}

	/** Removes the buttons and the bars. */
	public void init() {
		dataPanel.removeAll();
		bins.clear();
		maxBinCount = 0;
		repaint();
	}

	public void addDataButton(String name, Vector<Double> values) {
		dataPanel.addDataButton(name, values);
		revalidate();
	}

	/** A button for the y values of each curve of the graph. */
	public void setGraphTabPanel(COutputFrame gtp) {
		init();
		for (IDataset ds : gtp.get_cview().plot.dsets) {
			Vector<Double> v = new Vector<Double>();
			for (int i = 0; i < ds.data.getN(); i++)
				v.add(ds.data.getY(i));
			addDataButton(ds.label, v);
		}
	}

	public boolean colorIsUsed(int idx) {
		for (Component c : dataPanel.getComponents())
			if (((DataButton) c).colorIdx == idx)
				return true;
		return false;
	}

	public void setDisplayParams(double textHeight, double topValue) {
		this.textHeight = textHeight;
		this.topValue = topValue;
	}

	/** Counts the values of the named button's variable. */
	public void selectVariable(String name) {
		for (Component c : dataPanel.getComponents()) {
			DataButton db = (DataButton) c;
			if (!db.getText().equals(name))
				continue;
			dataPanel.curDataButton = db;
			histForeground = db.foregroundColor;
			double min = Double.POSITIVE_INFINITY, max = Double.NEGATIVE_INFINITY;
			for (double x : db.values) {
				min = Math.min(min, x);
				max = Math.max(max, x);
			}
			bins.clear();
			for (int i = 0; i < numBins; i++)
				bins.add(new Bin());
			maxBinCount = 0;
			for (double x : db.values) {
				int i = max > min ? (int) Math.min(numBins - 1, (x - min) / (max - min) * numBins) : 0;
				maxBinCount = Math.max(maxBinCount, (int) ++bins.get(i).count);
			}
		}
		repaint();
	}

	public void paint(Graphics g) {
		westPanel.recalc();
		super.paint(g);
	}
}
