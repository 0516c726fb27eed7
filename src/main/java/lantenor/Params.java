package lantenor;

import graph.COutputFrame;
import graph.COutputView;

/**
 * The parameter list of a graph: its position. The graph shows it through its movable
 * parameters panel.
 */
public class Params extends PlotObj {
	public Params(COutputView cv, COutputFrame frame) {
		super(cv);
	}
}
