/*
 * Implements the selection tool for a flowchart page. Mouse down looks at what lies under the
 * pointer and at the modifier keys, then selects, opens, reverses a flow, grabs a connector
 * handle, moves the text cursor or starts a selection rectangle, and records the choice in the
 * shared Mouse state number. The drag and release handlers branch on that number, so each gesture
 * relies on the down handler having run first. When the selection is moved, mouse down saves the
 * bounds of each visible selected non-connector entry, and after a real drag the release stores
 * them with the final bounds as one undoable translate step.
 */
package ixvaNor;

import java.awt.Dimension;
import java.awt.Event;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.util.Vector;

import elvimex.ElviMex;
import elvimex.UndoManager1;
import elvimex.Undoable;

//////////////////////////////////////////////////////////////////
//
///                 *** Select tool ***
//
class SelectTool extends Tool
{
   /**
    * Filled on mouse down with one TranslateUndo per visible selected non-connector entry; mouse
    * up fills in their newBounds and passes the whole vector to the undo node.
    */
   Vector          undoObjects;      // undo for move
   /**
    * Counts drag events since the last mouse down; zero on release means a plain click, so no
    * move, rectangle erase or undo entry happens.
    */
   private int wasDragged;
   
   public SelectTool(Toolbar tb)
   {
     super("select", tb);
   }

   /**
    * Leaving the page during a move drag (state 2) returns the Mouse to idle, so the release that
    * follows skips the drop and undo handling.
    */
   public boolean pageMouseExit(Event evt, int winx, int winy)
      throws Exception
   {
      Mouse mx = app.getVm().getMouse();
      if( mx.state==2 )
         mx.state = 0;
      return(true);
   }

   public void pageMouseMove(MouseEvent e) throws Exception
   {
      VmWorldPoint wp = new VmWorldPoint(e.getPoint());
      // Lets the view choose a cursor for whatever is under the pointer while it moves.
      myToolbar.view.adjustCursor(wp, true);
   }
   
   private void selectMouseDrag(PageView view, MouseEvent e)
      throws Exception
   {
      Mouse mx = app.getVm().getMouse();
      // No view was set by mouse down, so there is no gesture to continue.
      if(mx.getView() == null)
         return;

      int winx = e.getX();
      int winy = e.getY();
      
      wasDragged++;
      if(mx.state == 1)
      {
         // Erases the old rectangle and draws the new one, since XOR drawing the same rectangle
         // twice restores the pixels underneath.
         mx.xorSelectRect(view);
         mx.dragpt_wp = new VmWorldPoint(e.getPoint());
         mx.xorSelectRect(view);
      }
      else if(mx.state == 2)
      {
         // Without srcorg_ the move drag is ignored.
         if(mx.srcorg_ == null)
            return;
         
         if(view != null)
         {
            moveSelected(view, winx, winy);

            Vector<PageEntry> sel = view.modelInfo.getSelectedIcons();
            if(sel.size() > 0)
               view.scrollIntoView(sel);
            VmWorldPoint wp = new VmWorldPoint(winx, winy);
            // The entry under the pointer becomes the highlighted drop target that mouse up hands
            // the selection to.
            PageEntry pe = view.getDropEntryAtPositionInView(wp);
            mx.setHighlightEntry(pe);
         }
      }
      else if(mx.state == 6)
      {
         PageEntry pe = mx.clicked_;
         if(pe != null)
         {
            int x = winx;
            int y = winy;

            // limit horz and vert direction
            Dimension size = view.getSize();
            // Clamps the dragged handle into the view, e.g. a width of 600 turns x 650 into 599
            // and x -5 into 0.
            if(x < 0)
               x = 0;
            else if(x >= size.width)
               x = size.width-1;

            if(y < 0)
               y = 0;
            else if(y >= size.height)
               y = size.height-1;

            VmWorldPoint wp = new VmWorldPoint(x, y);

            pe.movePoint(mx.whichPoint, wp);
            view.repair();
            pe.getFlowchart().setModify(false);
         }
      }
      else if(mx.state==7)
      {
         // State 7 drags within the entry that holds the text cursor; nothing happens if no entry
         // holds it.
         if(view.textCursorEntry != null )
         {
            view.textCursorEntry.dragTextCursor(winx, winy);
            view.repair();
         }
      }
   }
   
   /**
    * Bounds of one moved entry before and after the drag; only the x and y of the two rectangles
    * are used to rebuild the offset.
    */
   class TranslateUndo
   {
      public TranslateUndo(PageEntry pe) { this.pe = pe; };
      PageEntry    pe;
      Rectangle    oldBounds;
      Rectangle    newBounds;
   }

   /**
    * Undo record for one move gesture, covering every entry moved together.
    */
   class UndoNodeTranslate extends Undoable
   {
      Vector      objects = new Vector();    // contains information about objects
      PageView    view;

      public UndoNodeTranslate(Vector objects, PageView view)
      {
         super();
         this.objects = objects;
         this.view = view;
      }
      
      public String getText()
      {
         return("Move Flowchart Objects");
      }

      public void undo() throws Exception
      {
         for(int i=0; i < objects.size(); i++)
         {
            TranslateUndo tu = (TranslateUndo) objects.elementAt(i);
            PageEntry pe = tu.pe;

            // Undo shifts by old minus new, e.g. oldBounds.x 40 and newBounds.x 100 give dx -60,
            // while redo applies +60.
            int dx = tu.oldBounds.x - tu.newBounds.x;
            int dy = tu.oldBounds.y - tu.newBounds.y;
            pe.translate(view, dx, dy);
         }
      }
      public void redo() throws Exception
      {
         for(int i=0; i < objects.size(); i++)
         {
            TranslateUndo tu = (TranslateUndo) objects.elementAt(i);
            PageEntry pe = tu.pe;

            int dx = tu.newBounds.x - tu.oldBounds.x;
            int dy = tu.newBounds.y - tu.oldBounds.y;
            pe.translate(view, dx, dy);
         }
      }
      public void finish() throws Exception
      {
         // Redraws the whole view so the moved entries show at their restored positions.
         view.redraw();
      }
   }
   
   private void selectMouseDown(PageView view, MouseEvent e)
      throws Exception
   {
       // Control-clicks are forwarded to the tool registered as LastTool when one exists,
       // bypassing all the selection handling below.
       if(e.isControlDown() )
        {
            Tool tool = myToolbar.getToolByName("LastTool");
            if( tool != null )
            {
               tool.pageMouseDown(e);
               return;
            }
        }

      Mouse mx = app.getVm().getMouse();
      mx.setView(view);
      wasDragged = 0;
      // State 3 is the starting value for this press; several branches below overwrite it before
      // returning.
      mx.state = 3;
      int winx = e.getX();
      int winy = e.getY();

      VmWorldPoint wp = new VmWorldPoint(e.getPoint());
      PageEntry pe = view.getEntryAtPosition(wp, false);

      // clicked on current text cursor
      if( pe != null && pe == view.textCursorEntry )
      {
         // Clicking the entry that already holds the text cursor repositions the cursor, passing
         // the click count, and switches to state 7 so that drags move it.
         view.setTextCursorEntry((TextInfo) pe, winx, winy, e.getClickCount());
         mx.state = 7;
         return;
      }

      // remove text cursor
      if(view.setTextCursorEntry(null, 0, 0, 0) == false )
      {
         // If clearing the text cursor reports false, the click is dropped and the mouse goes
         // idle.
         mx.state = 0;
         return;
      }

      // clicked on something that we had selected
      mx.clicked_ = pe;
      if(pe != null && pe.selected() )
      {
         // see if handle of connector
         int cp = pe.findHandle(wp);
         // A positive handle index on an already selected entry starts dragging that point in
         // state 6; the click offsets are zero because the handle follows the pointer directly.
         if( cp > 0 )
         {
            mx.whichPoint = cp;
            mx.clickOffXwp = 0;
            mx.clickOffYwp = 0;
            mx.state = 6;
            return;
         }
      }

      // not clicked on anything
      if(pe == null)
      {
         // Shift keeps the existing selection so the rectangle adds to it.
         if(e.isShiftDown() == false)
         {
            view.selectAll(false);
            view.repair();
         }

         // drag out a selection rectangle
         mx.startDragSelect(winx, winy);
         return;
      }

      // control-click on an icon opens it
      if(e.isControlDown())
      {
         // Reached only when no LastTool exists, since control-clicks are otherwise forwarded at
         // the top.
         pe.open(view.modelInfo.getModelPanel());
         return;
      }

      // alt-click on a flow reverses its direction
      if( e.isAltDown() )
      {
         if( pe.isFlow() )
         {
            // Reverses the flow's original entry, then repairs the whole flowchart and marks it
            // modified.
            FlowInfo fw = (FlowInfo) pe.getOriginal();
            fw.reverse();

            Flowchart fc = pe.getFlowchart();
            fc.repairAll();
            fc.setModify(true);
         }
         return;
      }

      else if( e.getClickCount() == 2 || e.isMetaDown() )
      {
         mx.state = 0;
         pe.open(view.modelInfo.getModelPanel());
         return;
      }
      else if(e.getClickCount() > 2)  // 3 or more clicks
      {
         mx.state = 0;
         return;
      }
      else
      {
         // selected text with an owner: clear the selection first
         if( pe.selected() )
         {
            // Clicking selected text that has an owner clears the whole selection; the toggle
            // below then selects only this text.
            if( pe.isText() &&  ((TextInfo) pe).owner != null )
            {
               view.selectAll(false);
               view.repair();
            }
         }
         else if(e.isShiftDown() == false)
         {
            view.selectAll(false);
            view.repair();
         }

         // indicate how far inside rectangle the click occurred
         Rectangle rect = pe.getBounds();
         // Offset of the click inside the entry, e.g. a click at (130, 85) on bounds at (100, 60)
         // gives (30, 25).
         mx.clickOffXwp = wp.x - rect.x;
         mx.clickOffYwp = wp.y - rect.y;

         // shift unselect if selected
         if( e.isShiftDown() || pe.selected() == false )
         {
            // Toggles the entry: a shift-click on a selected entry unselects it, and any click on
            // an unselected one selects it.
            view.select(pe, (pe.selected() ? false : true));
            view.repair();
         }

         if( pe.findLayer(wp) == 2 )
         {
            // remember where we start dragging
            Vector<PageEntry> entries = view.modelInfo.localEntries();

            if( entries == null )
               return;

            // since we will later do "repair", we need to create
            // the list of objects and the translate task now.
            mx.startRects();
            // Bounds are captured here, before any repair or move, so oldBounds hold the positions
            // from before the drag.
            undoObjects = new Vector();
            for( int i=0; i < entries.size(); i++ )
            {
               PageEntry se = entries.elementAt(i);

               // don't move connectors
               if( se.selected() && (se instanceof Connector) == false)
               {
                  // must be on current page (not in table window, etc.)
                  if( view.modelInfo.isVisible(se) )
                  {
                     TranslateUndo tu = new TranslateUndo(se);
                     tu.oldBounds = new Rectangle(se.getBounds());
                     undoObjects.addElement(tu);

                     // remember original selected icons (only view this page)
                     mx.addRect(se.getBounds());
                  }
               }
            }
            // Closes the rectangle list with the drag start point and clears any drop highlight
            // until the first drag.
            mx.finishRects(wp);  // add rect of start of drag
            mx.state = 2;
            mx.setHighlightEntry(null);
         }
         else
         {
            // not on the draggable layer, just ignore
            mx.state = 0;
         }

         return;
      }
   }

   // want to retain relative position of objects when one is being dragged
   private void moveSelected(PageView view, int winx, int winy)
      throws Exception
   {
      // Clamps the drag point by the margins stored in Mouse so the selection cannot leave the
      // image, e.g. width 800 and rightoff_wp 50 cap x at 750; the view then moves all selected
      // entries relative to that point.
      Mouse mx = app.getVm().getMouse();
      Dimension dim = view.getBufferedImageSize();
      int width = dim.width;
      int height = dim.height;

      // indicate last point we dragged to
      VmWorldPoint wp = new VmWorldPoint(winx, winy);

      if(wp.x > (width - mx.rightoff_wp))
         wp.x = width - mx.rightoff_wp;

      if(wp.x < (mx.leftoff_wp))
         wp.x = mx.leftoff_wp;

      if(wp.y > (height - mx.botoff_wp))
         wp.y = height - mx.botoff_wp;

      if(wp.y < (mx.topoff_wp))
         wp.y = mx.topoff_wp;

      if( view.moveSelectedEntries(wp) )
         view.modelInfo.getFlowchart().setModify(false);
   }

   private void selectMouseUp(PageView view, MouseEvent e)
      throws Exception
   {
      Mouse mx = app.getVm().getMouse();

      if(mx.getView() == null) return;

      if(mx.state == 1)
      {
         // The rectangle is erased only if a drag drew it; then the entries touching it become
         // selected.
         if(wasDragged > 0)
            mx.xorSelectRect(view);

         view.selectTouchingEntries();
      }

      // drop something onto drop highlighted icon
      else if(mx.state == 2)
      {
         // what we are dragging from
         ModelInfo source = view.modelInfo;
         Vector<PageEntry> selected = source.getSelectedIcons();

         PageEntry dropTarget = mx.getHighlightEntry();

         int winx = e.getX();
         int winy = e.getY();

         // Releasing over a highlighted entry hands the selection to that entry instead of moving
         // it.
         if(dropTarget != null)
         {
            dropTarget.dropEntries(source, selected);
            dropTarget.getFlowchart().repairAll();
         }
         else
         {
            // not dropping on any icons, so move it
            if(wasDragged > 0)
               moveSelected(view, winx, winy);

            // if text has owner, we should select owner
            Vector<PageEntry> entries = source.localEntries();
            // Moving a text that has an owner also selects the owner.
            for( int i=0; i < entries.size(); i++ )
            {
               PageEntry pe = entries.elementAt(i);

               if( pe.selected() && source.isVisible(pe) && pe.isText() )
               {
                  TextInfo tx = (TextInfo) pe;
                  if( tx.owner != null )
                     view.select(tx.owner, true);
               }
            }
            view.repair();
         }

         mx.finishDragObjects();

         // Grid snapping runs before newBounds are read below, so undo and redo include the snap
         // offset.
         if(view.getGridOn())
            view.snapToGridSelectedEntries();

         // Only a real drag records an undo step; a plain click in state 2 adds nothing to the
         // undo stack.
         if(wasDragged > 0)
         {
            // this is where the object is now
            for(int i = 0; i < undoObjects.size(); i++)
            {
               TranslateUndo tu = (TranslateUndo) undoObjects.elementAt(i);
               tu.newBounds = new Rectangle(tu.pe.getBounds());
            }

            UndoNodeTranslate undoNode = new UndoNodeTranslate(undoObjects, view);
            UndoManager1 um = ElviMex.app.getUndoManager();  // stack manager for undo/redo
            if(um != null)
               um.addElement(undoNode);
         }
      }

      else if(mx.state == 6)
      {
         if(mx.clicked_ != null)
         {
            view.repair();
         }
      }

      // Every release ends the gesture by clearing the view and resetting the state to idle.
      mx.setView(null);
      mx.state = 0;
   }

   public void pageMouseUp(MouseEvent e)
      throws Exception
   {
      selectMouseUp(myToolbar.view, e);
      // Control-held events skip toolFinished, matching the control-click forwarding in
      // selectMouseDown.
      if( e.isControlDown() == false )
         myToolbar.toolFinished();
   }

   public boolean pageMouseDown(MouseEvent e)
      throws Exception
   {
      selectMouseDown(myToolbar.view, e);
      if( e.isControlDown() == false )
         myToolbar.toolFinished();
      return(true);
   }

   public void pageMouseDrag(MouseEvent e)
      throws Exception
   {
      selectMouseDrag(myToolbar.view, e);
      if( e.isControlDown() == false )
         myToolbar.toolFinished();
   }
}
