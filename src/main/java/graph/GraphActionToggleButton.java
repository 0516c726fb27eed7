package graph;

import javax.swing.JToggleButton;

/**
 * A toggle button of the graph tool bar. Its icon set is named by id, which also tags its state
 * in a saved graph when it is storable.
 */
public class GraphActionToggleButton extends JToggleButton {

	private GraphToolBar toolbar;
	public String id;
	public boolean storable;

	public GraphActionToggleButton (GraphToolBar toolbar, COutputView gp, String toolTip, String id, boolean storable) {
		super();
		this.toolbar = toolbar;
		this.id = id;
		this.storable = storable;
		setToolTipText(toolTip);
		toolbar.attachIconSet(this, id);
		if (gp != null) addActionListener (gp);
	}

	public void reset() {
		toolbar.attachIconSet(this, id);
	}
}
