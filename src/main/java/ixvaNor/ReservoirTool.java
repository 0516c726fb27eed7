package ixvaNor;

import java.awt.Point;
import java.awt.event.MouseEvent;
import java.util.Vector;

import elvimex.ElviMex;
import elvimex.UndoManager1;

////////////class ReservoirTool

/**
    The object you create is the reservoir tool.
*/

class ReservoirTool extends Tool
{
public ReservoirTool(Toolbar tb)
{
    super("reservoir", tb);
}



//
//  this is called when the mouse goes down
//  if there is a model in the view, create a new reservoir in it
//
private ReservoirInfo reservoirMouseDown(PageView view, VmWorldPoint wp)
    throws Exception
{
    ReservoirInfo pe = null;

    if ( view.modelInfo != null ) {
        view.selectAll(false);

        // remember the icons before the change for undo
        Vector<PageEntry> before = ModelInfo.cloneEntries(view.modelInfo.getAllIcons());

        pe = new ReservoirInfo(view.modelInfo, "R1", wp.x, wp.y);

        view.select(pe, true);
        // let's snap to grid ony if the grid is on
        view.repair();
        if ( view.getGridOn() )
            view.snapToGridSelectedEntries();
        pe.getFlowchart().setModify(true);

        /* UNDO */
        Vector<PageEntry> after = ModelInfo.cloneEntries(view.modelInfo.getAllIcons());
        UndoManager1 um = ElviMex.app.getUndoManager();
        if ( um != null ) um.addElement(new UndoFlowchart(view, before, after));
    }

    return pe;
}



public boolean pageMouseDown(MouseEvent e) throws Exception
{
    if ( !super.pageMouseDown(e) )
        return false;

    VmWorldPoint wp = new VmWorldPoint(e.getPoint());
    reservoirMouseDown(myToolbar.view, wp);

    if ( !e.isControlDown() )
        myToolbar.toolFinished();

    return true;
}


public void mouseDragged(MouseEvent me)
{
    super.mouseDragged(me);
    try {
        if ( dragged ) {
            // this converts page coords to view coords
            // returns windows point in object
            Point viewPt = myToolbar.toolPtToViewPt(this, me.getPoint());
            if ( myToolbar.view.dragEntry == null ) {
                VmWorldPoint wp = new VmWorldPoint(viewPt.x, viewPt.y);
                myToolbar.view.dragEntry = reservoirMouseDown(myToolbar.view, wp);
            }

            boolean oldEnabled = ElviMex.app.setUndoEnabled(false);
            myToolbar.view.moveDragEntry(viewPt);
            myToolbar.view.scrollIntoView(myToolbar.view.dragEntry);
            ElviMex.app.setUndoEnabled(oldEnabled);
        }
    } catch ( Exception ex ) {
        app.debug.report(ex);
    }
}


}    //END Class ReservoirTool
