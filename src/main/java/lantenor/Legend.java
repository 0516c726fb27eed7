package lantenor;

import graph.COutputView;

import java.awt.Color;

/**
 * The legend of a graph: its position. The graph shows it through its
 * movable legend panels.
 */
public class Legend extends PlotObj {
	public Legend(COutputView cv, Color background) {
		super(cv);
	}
}
