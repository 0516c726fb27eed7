package ixvaNor;

import java.awt.event.MouseEvent;

import javax.swing.JPanel;

////////////class MultiLineTextTool

/**
    The object you create is the text tool.
*/

class MultiLineTextTool extends Tool
{
public MultiLineTextTool(Toolbar tb)
{
    super("multiline", tb);
}



//
//  this is called when the mouse goes down
//
public MultiTextInfo addMultiTextInfo(PageView view, VmWorldPoint wp) throws Exception
{
    MultiTextInfo pe = new MultiTextInfo(view.modelInfo, wp.x, wp.y);
    view.select(pe, true);
    // let's snap to grid ony if the grid is on
    view.repair();
    if ( view.getGridOn() )
        view.snapToGridSelectedEntries();
    pe.getFlowchart().setModify(true);

    return pe;
}


//
//  this is called when the mouse goes down
//  if we click on a text, start its cursor; on empty space add a new text
//
private void textMouseDown(PageView view, MouseEvent e) throws Exception
{
    Mouse mx = app.getVm().getMouse();
    mx.setView(view);

    JPanel cont = view.modelInfo.getModelPanel();

    if ( view.modelInfo != null ) {
        view.selectAll(false);
        view.repair();

        int winx = e.getX();
        int winy = e.getY();

        VmWorldPoint wp = new VmWorldPoint(winx, winy);

        // get the entry at x,y...Note: without any margins!!!
        PageEntry clicked = view.getEntryAtPosition(wp, false);
        if ( clicked != null ) {
             if ( clicked.isText() && cont != null ) {
                 // hand mouse down to textinfo
                 view.setTextCursorEntry((TextInfo) clicked, wp.x, wp.y, e.getClickCount());
                 // switch to the text cursor state
                 mx.state = 7;
             }
        } else {
            addMultiTextInfo(view, wp);
            view.repair();
        }
    }
}


public void mouseUp(MouseEvent e)
{
    try {
        if ( dragged ) {
            // shift the point by the scroll offsets and the toolbar height
            ModelPanel modelPanel = this.myToolbar.view.modelInfo.getModelPanel();
            int hScroll = modelPanel.getHScroll();
            int vScroll = modelPanel.getVScroll();
            e.translatePoint(hScroll, vScroll - Toolbar.iconHeight);

            textMouseDown(this.myToolbar.view, e);
            this.myToolbar.toolFinished();
        }
    } catch ( Exception ex ) {
        app.debug.report(ex);
    }
}

public boolean pageMouseDown(MouseEvent e)
{
    try {
        textMouseDown(myToolbar.view, e);
        if ( !e.isControlDown() )
            myToolbar.toolFinished();
    } catch ( Exception ex ) {
        app.debug.report(ex);
    }

    return true;
}

private void textMouseDrag(PageView view, MouseEvent e)
{
    try {
        Mouse mx = app.getVm().getMouse();
        if ( mx.getView() ==  null )  // if window was deleted from under us
            return;         // then it's a no op

        // 7 is the text cursor state
        if ( mx.state == 7 ) {
            if ( view.textCursorEntry != null ) {
                view.textCursorEntry.dragTextCursor(e.getX(), e.getY());
                view.repair();
            }
        }

    }catch (Exception ex) {
        app.debug.report(ex);
    }
}


public void pageMouseDrag(MouseEvent e)
{
    try {
        textMouseDrag(myToolbar.view, e);
        if ( !e.isControlDown() )
            myToolbar.toolFinished();
    } catch ( Exception ex ) {
        app.debug.report(ex);
    }
}

public void pageMouseMove(MouseEvent e)
{
    try {
        VmWorldPoint wp = new VmWorldPoint(e.getX(), e.getY());
        myToolbar.view.adjustCursor(wp, false);
    } catch ( Exception ex ) {
        app.debug.report(ex);
    }
}

}    //END Class MultiLineTextTool
