/*
 * A non-floating toolbar holds one Tool button per tool in a fixed order and tracks which tool is
 * current for the page view it was built with. Tools are found by case-insensitive name. lastTool
 * remembers the latest tool other than "select", and toolLock blocks switches that are not forced.
 * Every child is cast to Tool, so only Tool buttons may be added. The select tool is current after
 * construction; init must be called separately to run each tool's own init.
 */
package ixvaNor;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JToolBar;

import elvimex.ElviMex;

/**
 * 	The toolbar in the InfoPanel
*/
public class Toolbar extends JToolBar implements MouseListener {

	/**
	 * Set by Tool.mousePressed when a press got through, so Tool.mouseReleased knows to forward
	 * the release.
	 */
	public boolean mousePress;
	public Tool curTool = null;
	protected Tool lastTool	= null;
	/**
	 * While true, setTool only switches when forced; set by a Control-press and by entering the
	 * text tool.
	 */
	public boolean toolLock	= false;
	public ModelPanel cont = null;
	// Tools
	public static final int iconWidth  = 44;
	public static final int iconHeight = 27;

	public PageView view = null;

    public Toolbar(PageView view_, ModelPanel cont_) throws Exception {
        super();
        // Zero gaps put tool number i at x = i * iconWidth, which toolPtToViewPt relies on.
        setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
        setFloatable(false);
        
        view = view_;
        cont = cont_;

		initTools();
        
    	// Forced so the select tool becomes current regardless of toolLock.
    	setToolByName("select", true);

        addMouseListener(this);
        setCursor(Cursor.getDefaultCursor());
    }

    // getPreferredSize() and getMinimumSize() fix the height to one row of
    // tool buttons.
    public Dimension getPreferredSize() {
    	int nTools = this.getComponentCount();
    	int extra = (ElviMex.app.isRunningOnMac()) ? 1 : 0;
    	// With the sixteen tools added below: 44 * 16 + 2 = 706 wide, 27 high, or 28 on Mac.
    	return new Dimension(iconWidth * nTools + 2, iconHeight + extra);
    }

    public Dimension getMinimumSize() {
    	return getPreferredSize();
    }

    private void initTools() {
        // Order of adding sets the button order and so each tool's index.
        addNewTool(new RunTool(this));
        addNewTool(new SelectTool(this));
        addNewTool(new ReservoirTool(this));
        addNewTool(new ConverterTool(this));
        addNewTool(new ArcTool(this));
        addNewTool(new FlowTool(this));
        addNewTool(new ModelTool(this));
        addNewTool(new ParentTool(this));
        addNewTool(new TextTool(this));
        addNewTool(new MultiLineTextTool(this));
        addNewTool(new AlignTool(this));
        addNewTool(new GridTool(this));
        addNewTool(new AliasTool(this));
        addNewTool(new ShowConvertersTool(this));
        addNewTool(new GlobalsTool(this));
        addNewTool(new DeleteTool(this));
  	}

	public void init() throws Exception {
		Component[] comps = getComponents();
		for (int i =0; i< comps.length; i++) {
			Tool tool = (Tool) comps[i];
			tool.init();
		}
	}


    private void addNewTool(Tool tool) {
        add(tool);
		// Repeats the assignment the Tool constructor already made from its argument.
		tool.myToolbar = this;
    }


    // Return the offset of the tool into the toolbar.
    public int getIndexFromTool(Tool tool) {
    	Component[] comps = getComponents();
    	for (int i = 0; i < comps.length; i++) {
    		Tool testTool = (Tool) comps[i];
    		if (testTool == tool) return i;
    	}
    	// -1 when the tool is not a child of this toolbar.
    	return -1;
    }

    // Given a pt in the tool, get the view's offset.
    public Point toolPtToViewPt(Tool tool, Point toolPt) throws Exception {
    	int idx = getIndexFromTool(tool);
    	// Example: tool at index 2, point (10, 5), scroll (100, 0) gives x = 10 + 88 = 98, then
    	// view point (198, 5).
    	int x = toolPt.x + idx * iconWidth;
    	int y = toolPt.y;
		ModelPanel modelPanel = view.modelInfo.getModelPanel();
		int xoff = modelPanel.getHScroll();
		int yoff = modelPanel.getVScroll();
    	Point viewPt = new Point(x + xoff, y + yoff);
    	return viewPt;
    }


	public void mouseClicked(MouseEvent e) {}
    public void mouseExited(MouseEvent me) {}
    public void mouseEntered(MouseEvent me) {}
    public void mouseReleased(MouseEvent e) {}
    public void mousePressed(MouseEvent me) {}

    // Switch back to the select tool.
    public void toolFinished() throws Exception {
       	// Not forced, so a locked tool stays current; the view regains focus either way.
       	setToolByName("select", false);
		view.requestFocus();
    }

    public Tool getToolByName(String name) {

        // The name "LastTool" in any case returns lastTool, which is null until a tool other than
        // select has been chosen.
        if (name.equalsIgnoreCase("LastTool"))
        	return lastTool;

    	Component[] comps = getComponents();
    	for (int i = 0; i < comps.length; i++) {
    		Tool tool = (Tool) comps[i];
    		if (name.equalsIgnoreCase(tool.name)) {
    			return tool;
    		}
    	}
    	// An unknown name gives null, which setTool then ignores.
    	return null;
    }

    public void setToolByName(String name, boolean force) throws Exception {
    	Tool tool = getToolByName(name);
   	    setTool(tool, force);
    }

    public void setTool(Tool tool, boolean force) throws Exception {

        // A null, disabled or already current tool changes nothing, not even a repaint.
        if (tool != curTool && tool != null && tool.isEnabled()) {
			if (!toolLock || force) {
				// Leaving the text tool.
				if (curTool instanceof TextTool) {
					// Leaving the text tool passes 1 as the last argument, where other callers in
					// this code pass 0.
					view.setTextCursorEntry(null, 0, 0, 1);
				}
				// Switch to the new tool and do the type's setup.
				if (!tool.name.equals("select")) {
					lastTool = tool;
				}
				curTool = tool;
				if (curTool instanceof TextTool) {
					// Entering the text tool locks it in place, clears the selection and repairs
					// the view.
					toolLock = true;
					view.selectAll(false);
					view.repair();
				}
			}
			// Repaints even when the lock refused the switch.
			repaint();
		}
    }
    
    public Tool getCurTool() throws Exception {
    	return curTool;
    }

}
