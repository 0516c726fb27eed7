package ixvaNor;

import java.awt.Point;
import java.awt.event.MouseEvent;
import java.util.Vector;

import elvimex.ElviMex;
import elvimex.UndoManager1;

////////////class ModelTool

/**
    The object you create is the submodel tool.
*/

class ModelTool extends Tool
{
public ModelTool(Toolbar tb)
{
    super("submodel", tb);
}


//
//  this is called when the mouse goes down
//  if there is a model in the view, create a new submodel in it.
//  this is called from mouseDown and mouseDrag
//
private ModelInfo modelMouseDown(PageView view, VmWorldPoint wp)
    throws Exception
{
    ModelInfo pe = null;

    if (view.modelInfo != null) {
        // remember the icons before the change for undo
        Vector<PageEntry> before = ModelInfo.cloneEntries(view.modelInfo.getAllIcons());

        view.selectAll(false);

        // create a new submodel...
        //
        pe = new ModelInfo(view.modelInfo, wp.x, wp.y);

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

    VmWorldPoint wp = new VmWorldPoint(e.getX(), e.getY());
    modelMouseDown(myToolbar.view, wp);

    if ( !e.isControlDown() )
        myToolbar.toolFinished();

    return true;
}


//
//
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
                myToolbar.view.dragEntry = modelMouseDown(myToolbar.view, wp);
            }

            boolean oldEnabled = app.setUndoEnabled(false);
            myToolbar.view.moveDragEntry(viewPt);
            app.setUndoEnabled(oldEnabled);
        }
    } catch ( Exception ex ) {
        app.debug.report(ex);
    }
}


}   // end class Model Tool
