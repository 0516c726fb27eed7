/*
 * Provides the window that shows one flowchart model: setModelInfo builds a PageView for a
 * ModelInfo, puts a Toolbar above it and the view in the centre (inside a JScrollPane when
 * usingScrollbars is set), and titles the window from the model name. Editing, arranging, tool and
 * image actions are Command fields whose execute and enabled methods forward to the PageView held
 * in contents or to the ModelInfo. The PageView-based helpers do nothing or return false while no
 * view has been set. CustomEvent subclasses are posted to the system event queue and run later
 * through processEvent. loadMe and saveMe read and write the panel as tagged text lines and link
 * it back to its model by unique id.
 */
package ixvaNor;

import com.widgets.ScrollableBar;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FileDialog;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.datatransfer.Transferable;
import java.awt.print.PrinterException;
import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.io.LineNumberReader;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.JColorChooser;
import javax.swing.JScrollPane;

import elvimex.DocPanel;
import elvimex.Document;
import elvimex.ElviMex;
import elvimex.MultiPanel;
import elvimex.ParseException;
import elvimex.cn;

import utils.PrintPreview;

/**
 * The <code>ModelPanel</code> object is the model window.
 */
public class ModelPanel
    extends DocPanel {
  public static String id = "ixvaNor.ModelPanel";

  /**
   * Mid-grey used for the panel itself, not for the PageView's drawing area, whose colour
   * cmd_BackgroundColor and the saved Background line control.
   */
  private Color defaultBackgroundColor = new Color(150, 150, 150);

  /**
   * Read by setModelInfo when the view is placed and again by getHScroll and getVScroll, so it
   * must be set before setModelInfo; when false, scrollPane is never created.
   */
  public boolean usingScrollbars = true;

  /**
   * Construct a <code>ModelPanel</code> object
   */
  public ModelPanel() {
	// The no-argument form leaves modelInfo and contents null until loadMe reaches a ModelId line
	// and calls setModelInfo, so the window starts with the generic flowchart label as name and
	// title.
	super();
	setBackground(defaultBackgroundColor);
	setName(cn.flowchartStr);
	mp_which = MultiPanel.MP_MIDDLE;
	set_title_suffix(cn.flowchartStr);
	storeName = false;

	setLayout(new BorderLayout());

	try {
	  jbInit();
	}
	catch (Exception ex) {
	  ex.printStackTrace();
	}
  }

  public String getShortId() {
	return "Flowchart";
  }
  /**
   * Initialiase the model window
   */
  public void init() {
  }

  protected boolean isClosable() {
	return true;
  }

  /**
   * Disable or enable model editing
   */
  public void setLocked(boolean on) throws Exception {
	// Don't set the window locked when the flowchart is updating
	if (modelInfo.fc.updatingEquations) {
	  return;
	}

	// The cast assumes contents was set by setModelInfo; there is no null check here, unlike the
	// other view helpers.
	PageView pageview = (PageView) contained();
	pageview.setLocked(on);
  }

  /**
   * Set the document for the model window.
   */
  public void setDoc(Document newdoc) {
	// Identity comparison, so passing the same Document again is a no-op.
	if (newdoc != doc) { // only change if it is different
	  doc = newdoc;
	}
  }

  /**
   * Utility function to making sure given model size is sensible
   * when model window opens up
   */
  private void updateSize(ModelInfo info) {
	// An empty stored rectangle falls back to the application's default bounds before clamping.
	Rectangle rect = info.getWinRect();
	if (rect.isEmpty()) { // stored info is not good
	  rect = IxvaNor.getDefaultWindowBounds();
	}
	Dimension screenSize = getToolkit().getScreenSize();

	// Size is clamped before position so that the position step can always fit the rectangle; e.g.
	// on a 1280x800 screen a 600-wide rectangle at x=1000 overflows (1600 > 1280) and is moved to
	// x=680.
	if (rect.width > screenSize.width) {
	  rect.width = screenSize.width;
	}

	if (rect.height > screenSize.height) {
	  rect.height = screenSize.height;
	}

	// adjust model position to fit on screen

	if (rect.x < 0) {
	  rect.x = 0;
	}
	else if (rect.x + rect.width > screenSize.width) {
	  rect.x = screenSize.width - rect.width;
	}

	if (rect.y < 0) {
	  rect.y = 0;
	}
	else if (rect.y + rect.height > screenSize.height) {
	  rect.y = screenSize.height - rect.height;
	}
  }

  /**
   * Function which sets up model window with flowchart information.
   * \param info identifies unique model to open window.
   */
  public void setModelInfo(ModelInfo info) throws Exception {
	// store the modelInfo object
	modelInfo = info;
	// modelInfo is assigned first because the Toolbar and updateTitle below read it through this
	// panel.
	PageView pageView = new PageView(info);
	contents = pageView;

	// create toolbar
	toolbar = new Toolbar(pageView, this);
	// The toolbar is wrapped in a ScrollableBar and placed in the BorderLayout north region, with
	// the page view taking the centre.
	add("North", new ScrollableBar(toolbar));

	toolbar.setVisible(true);

	// define pageView as viewport and put in center.
	// Also allow scrollbars to appear if necessary.
	if (usingScrollbars) {
	  // Scrollbars appear only when the PageView's preferred size exceeds the viewport.
	  scrollPane = new JScrollPane(pageView,
	  									JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
	  									JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
	  add(scrollPane, "Center");
	}
	else {
	  add(pageView, "Center");
	}

	updateSize(info);
	// updateTitle needs modelInfo, which is why it runs only after the model has been stored.
	updateTitle();

	// Lays out the newly added toolbar and view, since the components were added after the
	// container may already be showing.
	validate();
  }

  /**
   * Constructs a model window showing the given model.
   */
  public ModelPanel(ModelInfo info) throws Exception {
	// Unlike the no-argument constructor, this one does not set the name first; setModelInfo calls
	// updateTitle, which sets both name and title from the model.
	super();
	setBackground(defaultBackgroundColor);
	mp_which = MultiPanel.MP_MIDDLE;

	setLayout(new BorderLayout());
	setModelInfo(info);
  }

  protected void processEvent(AWTEvent e) {
	// Events built from CustomEvent are recognised by type and run their own handler; all other
	// events take the normal AWT path.
	if (e instanceof CustomEvent) {
	  ( (CustomEvent) e).handleEvent();
	}
	else {
	  super.processEvent(e);
	}
  }

  /**
   * Function to redraw the page view of the model window.
   */
  public void redraw() throws Exception {
	PageView view = (PageView) contained();
	if (view != null) {
	  view.redraw();
	}
  }

  /**
   * Import background image file.
   */
  private void importImage() throws Exception {
	// The dialog title comes from importRemoveText, so it reads Import Icon Image when icons are
	// selected and Import Background Image otherwise.
	FileDialog fd = new FileDialog(getFrame(), importRemoveText(true), FileDialog.LOAD);
	fd.setVisible(true);
	String dir = fd.getDirectory();
	String fn = fd.getFile();
	// FileDialog leaves both directory and file null when the user cancels, so nothing is imported
	// then.
	if (dir != null && fn != null) {
	  PageView view = (PageView) contained();
	  if (view != null) {
		view.importImage(new File(dir, fn));
	  }
	}
  }

  /**
   * Remove background image file.
   */
  private void removeImage() throws Exception {
	PageView view = (PageView) contained();
	if (view != null) {
	  // Passing null to importImage is how the view is told to drop its image.
	  view.importImage(null);
	}
  }

  /**
   * Called to find out if background image can be imported or removed
   */
  private boolean canImportRemoveImage(boolean imp) throws Exception {
	PageView view = (PageView) contained();
	if (view != null) {
	  return view.canImportImage(imp);
	}
	return false;
  }

  /**
   * Handles availability of text and tooltip for import/remove image commands
   */
  private String importRemoveText(boolean imp) throws Exception {
	// Builds the command label from the selection, e.g. imp=false with no selected icons gives
	// Remove Background Image; with at least one selected icon it gives Remove Icon Image.
	StringBuffer buf = new StringBuffer(imp ? "Import " : "Remove ");
	buf.append(modelInfo.getSelectedIcons().isEmpty() ? "Background" : "Icon");
	buf.append(" Image");
	return buf.toString();
  }

  public void doCopy() throws Exception {
	// The clipboard write is done by ModelInfo; getClipboardContents reads the result back for
	// paste.
	modelInfo.copySelectedIcons();
  }

  private boolean canCopy() throws Exception {
	// false asks whether the selection can be copied; canCut passes true to ask whether it can
	// also be removed.
	return modelInfo.canCopySelectedIcons(false);
  }

  private boolean canCut() throws Exception {
	return modelInfo.canCopySelectedIcons(true);
  }

  public void doDelete() throws Exception {
	PageView view = (PageView) contained();
	if (view != null) {
	  view.deleteSelected();
	}
  }

  private boolean canDelete() throws Exception {
	PageView view = (PageView) contained();
	if (view != null) {
	  return view.canDeleteSelected();
	}
	return false;
  }

  public void doPaste() throws Exception {
	// A null result means the clipboard holds nothing, so paste does nothing.
	Vector clip = getClipboardContents();
	if (clip != null) {
	  modelInfo.pasteEntries(clip);
	}
  }

  private boolean canPaste() throws Exception {
	// This reads the flowchart clipboard on every call, so enablement follows copies made in any
	// model window.
	return getClipboardContents() != null;
  }

  private Vector getClipboardContents() throws Exception {
	Vector clip = null;
	// Reads the application-wide flowchart clipboard, not the system one, and asks for the
	// selection flavour, whose data is cast to a Vector of copied entries.
	Transferable transferable = IxvaNor.clipboard.getContents(this);
	if (transferable != null) {
	  clip = (Vector) transferable.getTransferData(PESelection.PESFlavor);
	}
	return clip;
  }

  public void setDirty(boolean onoff) throws Exception {
	 // The toolbar is null until setModelInfo has run, hence the check.
	 Toolbar tb = getToolbar();
	 if(tb != null)
	   tb.repaint(); // make sure to repaint the save icon on the tool bar...
  }




  /**
   * Routine which updates the window title from the flowchart name.
   */
  public void updateTitle() throws Exception {
	// update title
	String label = cn.flowchartStr;
	// A null model name leaves the label as the plain flowchart string; a name such as Growth
	// gives the flowchart string followed by " - Growth". Both the component name and the title
	// suffix receive the same label.
	String title = modelInfo.getName();
	if (title != null) {
	  label += " - " + title;
	}
	setName(label);
	set_title_suffix(label);
  }

  /**
   * Function to return the parent model or null if not in a model.
   */
  public ModelInfo getParentModel() throws Exception {
	// Asks the owning Flowchart to locate the model that contains this one; null means this is a
	// top-level model.
	return modelInfo.fc.findParentModel(modelInfo);
  }

  /**
   * Function to open window of parent model.
   */
  public void showParentWindow() throws Exception {
	ModelInfo model = getParentModel();
	if (model != null) {
	  model.openWindow();
	}
  }

  /**
   * Function which determines if it is legal to open the parent window.
   */
  private boolean canShowParentWindow() throws Exception {
	// Drives the enabled state of cmd_ShowParentWindow.
	return getParentModel() != null;
  }

  /**
   * Sets the size and position of the model window to the given rectangle.
   */
  public void shape(Rectangle r) throws Exception {
	setBounds(r.x, r.y, r.width, r.height);
  }

  public void setBounds(int x, int y, int w, int h) {
	Rectangle rect = getBounds();
	// Calls the superclass only when some coordinate changes, so repeated shape calls with the
	// same rectangle cause no reshape.
	if (rect.x != x || rect.y != y || rect.width != w || rect.height != h) {
	  super.setBounds(x, y, w, h);
	}
  }

  public Toolbar getToolbar() {
	return toolbar;
  }

  public void selectAll() throws Exception {
	PageView view = (PageView) contained();
	if (view != null) {
	  // Selecting everything changes only selection state; repair then redraws the view so the
	  // highlights appear.
	  view.selectAll(true);
	  view.repair();
	}
  }

  private void copyDiagram() throws Exception {
	PageView view = (PageView) contained();
	if (view != null) {
	  view.copyImage();
	}
  }

  private boolean canCopyDiagram() throws Exception {
	boolean canDo = false;
	PageView view = (PageView) contained();
	if (view != null) {
	  // Copying the diagram is allowed only when the view reports a non-empty image area, e.g. a
	  // blank page gives an empty rectangle and disables the command.
	  Rectangle r = view.imageRect();
	  canDo = !r.isEmpty();
	}
	return canDo;
  }

  private void doFindOriginal() throws Exception {
	PageView view = (PageView) contained();
	if (view != null) {
	  view.findOriginal();
	}
  }

  private boolean canFindOriginal() throws Exception {
	PageView view = (PageView) contained();
	if (view != null) {
	  return view.canFindOriginal();
	}
	return false;
  }

  private void doGroup() throws Exception {
	PageView view = (PageView) contained();
	if (view != null) {
	  view.groupSelected();
	}
  }

  private boolean canGroup() throws Exception {
	PageView view = (PageView) contained();
	if (view != null) {
	  return view.canGroupSelected();
	}
	return false;
  }

  private void doUngroup() throws Exception {
	PageView view = (PageView) contained();
	if (view != null) {
	  view.ungroupSelected();
	}
  }

  private boolean canUngroup() throws Exception {
	PageView view = (PageView) contained();
	if (view != null) {
	  return view.canUngroupSelected();
	}
	return false;
  }

  private void doMoveToParent() throws Exception {
	PageView view = (PageView) contained();
	if (view != null) {
	  view.moveToParent();
	}
  }

  private boolean canMoveToParent() throws Exception {
	PageView view = (PageView) contained();
	if (view != null) {
	  return view.canMoveToParent();
	}
	return false;
  }

  /**
   * Called to determine if selected icon's info can be viewed.
   * Connectors and cloud info have no info to view.
   */
  private boolean canViewInfo() throws Exception {
	PageView view = (PageView) contained();
	if (view != null) {
	  PageEntry pe = ( (PageView) contained()).getSelectedIcon();
	  // Requires exactly one selected icon that is neither a Connector nor a CloudInfo; a null
	  // selection disables the command.
	  return pe != null && !(pe instanceof Connector) && !(pe instanceof CloudInfo);
	}
	return false;
  }

  /**
   * Called when icon info is to be viewed.
   */
  private void doViewInfo() throws Exception {
	PageView view = (PageView) contained();
	if (view != null) {
	  PageEntry pe = view.getSelectedIcon();
	  if (pe != null) {
		// The entry opens its own window, with this panel passed as the owner.
		pe.open(this);
	  }
	}
  }

  /**
   * Called to determine if selected icon's picture can be shown.
   * Connectors and cloud info have no picture to show.
   */
  private boolean canShowIcon() throws Exception {
	PageView view = (PageView) contained();
	if (view != null) {
	  PageEntry pe = ( (PageView) contained()).getSelectedIcon();
	  // Uses the same test as canViewInfo, so both commands are enabled for the same selections.
	  return pe != null && !(pe instanceof Connector) && !(pe instanceof CloudInfo);
	}
	return false;
  }

  /**
   * Called when icon picture is to be shown.
   */
  private void doShowIcon() throws Exception {
	PageView view = (PageView) contained();
	if (view != null) {
	  PageEntry pe = view.getSelectedIcon();
	  if (pe != null) {
		pe.open(this);
	  }
	}
  }

  // Inner classes which implements custom commands

	private class ToolCommand
	    extends Command {
	  /**
	   * Tool name passed to the toolbar, e.g. Reservoir for cmd_ToolReservoir.
	   */
	  private String name;

	  public ToolCommand(String toolName) {
		name = toolName;
	  }

	  public void execute() throws Exception {
		Toolbar tb = getToolbar();
		if (tb != null) {
		  // Selects the toolbar tool with this name, the same as clicking its button.
		  tb.setToolByName(name, true);
		}
	  }
	}

  private class ArrangeCommand
      extends Command {
    /**
     * Action id handed unchanged to PageView.doAction; the meaning of each number is defined by
     * PageView.
     */
    private int action;

    ArrangeCommand(int actionId) {
      action = actionId;
    }

    public void execute() throws Exception {
      PageView view = (PageView) contained();
      if (view != null) {
        view.doAction(action);
      }
    }
  }

  /**
   * Returns the flowchart object the model of this window belongs to.
   */
  public Flowchart getFlowchart() {
	return modelInfo.fc;
  }

  /**
   * Return the horizontal scroll position.
   */
  public int getHScroll() throws Exception {
	// Without scrollbars the view is never scrolled, so the offset is reported as 0 rather than
	// reading the null scrollPane.
	if (usingScrollbars)
	  return scrollPane.getHorizontalScrollBar().getValue();
	else
	  return 0;
  }

  /**
   * Return the vertical scroll position.
   */
  public int getVScroll() throws Exception {
	if (usingScrollbars)
	  return scrollPane.getVerticalScrollBar().getValue();
	else
	  return 0;
  }


  /**
   * Defines number of commands that act on a model window object.
   */
  public final Command cmd_Cut = new Command() {
	public void execute() throws Exception {
	  // Copy must run before delete so the selected icons reach the clipboard before they are
	  // removed from the page.
	  doCopy();
	  doDelete();
	}

	public boolean enabled() throws Exception {
	  // Enablement uses the cut form of the copy check, which also asks whether the selection may
	  // be removed.
	  return canCut();
	}
  };

  public final Command cmd_Copy = new Command() {
	public void execute() throws Exception {
	  doCopy();
	}

	public boolean enabled() throws Exception {
	  return canCopy();
	}
  };

  public final Command cmd_Paste = new Command() {
	public void execute() throws Exception {
	  doPaste();
	}

	public boolean enabled() throws Exception {
	  return canPaste();
	}
  };

  public final Command cmd_Delete = new Command() {
	public void execute() throws Exception {
	  doDelete();
	}

	public boolean enabled() throws Exception {
	  return canDelete();
	}
  };

  public final Command cmd_SelectAll = new Command() {
	public void execute() throws Exception {
	  selectAll();
	}
  };

  public final Command cmd_CopyDiagram = new Command() {
	public void execute() throws Exception {
	  copyDiagram();
	}

	public boolean enabled() throws Exception {
	  return canCopyDiagram();
	}
  };

  public final Command cmd_IconInfo = new Command() {
	public void execute() throws Exception {
	  doViewInfo();
	}

	public boolean enabled() throws Exception {
	  return canViewInfo();
	}
  };

  public final Command cmd_ShowIcon = new Command() {
	public void execute() throws Exception {
	  doShowIcon();
	}

	public boolean enabled() throws Exception {
	  return canShowIcon();
	}
  };

  public final Command cmd_FindOriginal = new Command() {
	public void execute() throws Exception {
	  doFindOriginal();
	}

	public boolean enabled() throws Exception {
	  return canFindOriginal();
	}
  };

  public final Command cmd_Group = new Command() {
	public void execute() throws Exception {
	  doGroup();
	}

	public boolean enabled() throws Exception {
	  return canGroup();
	}
  };

  public final Command cmd_Ungroup = new Command() {
	public void execute() throws Exception {
	  doUngroup();
	}

	public boolean enabled() throws Exception {
	  return canUngroup();
	}
  };

  public final Command cmd_MoveToParent = new Command() {
	public void execute() throws Exception {
	  doMoveToParent();
	}

	public boolean enabled() throws Exception {
	  return canMoveToParent();
	}
  };

  public final Command cmd_ShowParentWindow = new Command() {
	public void execute() throws Exception {
	  showParentWindow();
	}

	public boolean enabled() throws Exception {
	  return canShowParentWindow();
	}
  };

  public final Command cmd_Redraw = new Command() {
	public void execute() throws Exception {
	  redraw();
	}
  };

  public final Command cmd_BackgroundColor = new Command() {
	public void execute() throws Exception {
	  PageView view = (PageView) contained();
	  // The chooser starts at the view's current colour; JColorChooser returns null when the
	  // dialog is cancelled, which leaves the colour unchanged.
	  Color color = JColorChooser.showDialog(null, "Choose Color",
							  view.getBackground());
	  if(color != null) {
		// The new colour is stored in the view and written out by saveMe in its Background line.
		view.setBackground(color);
		view.repair();
	  }
	}
  };

  public final Command cmd_ImportImage = new Command() {
	public void execute() throws Exception {
	  importImage();
	}

	public boolean enabled() throws Exception {
	  return canImportRemoveImage(true);
	}

	public String text() throws Exception {
	  // Only the import label gets the trailing dots, since importing opens a file dialog and
	  // removing does not.
	  return importRemoveText(true) + cn.threeDotsStr;
	}
  };

  public final Command cmd_RemoveImage = new Command() {
	public void execute() throws Exception {
	  removeImage();
	}

	public boolean enabled() throws Exception {
	  return canImportRemoveImage(false);
	}

	public String text() throws Exception {
	  return importRemoveText(false);
	}
  };

  public final Command cmd_IconVisibility = new Command() {
	public void execute() throws Exception {
	  // Shown through the event queue rather than directly, so the command returns before the
	  // dialog becomes visible.
	  showDialog(new UIVisDialog(ModelPanel.this));
	}
  };

  public final Command cmd_ToolSelect = new ToolCommand("Select");
  public final Command cmd_ToolReservoir = new ToolCommand("Reservoir");
  public final Command cmd_ToolFormula = new ToolCommand("Formula");
  public final Command cmd_ToolArc = new ToolCommand("Arc");
  public final Command cmd_ToolFlow = new ToolCommand("Flow");
  public final Command cmd_ToolSubmodel = new ToolCommand("Submodel");
  public final Command cmd_ToolText = new ToolCommand("Text");

  // page view action ids
  public final Command cmd_ArrangeFront = new ArrangeCommand(8);
  /**
   * Each arrange command differs only in the action id it forwards to the view.
   */
  public final Command cmd_ArrangeBack = new ArrangeCommand(9);
  public final Command cmd_AlignLeft = new ArrangeCommand(14);
  public final Command cmd_AlignRight = new ArrangeCommand(15);
  public final Command cmd_AlignTop = new ArrangeCommand(13);
  public final Command cmd_AlignBottom = new ArrangeCommand(12);
  public final Command cmd_DistributeHorz = new ArrangeCommand(16);
  public final Command cmd_DistributeVert = new ArrangeCommand(17);
  public final Command cmd_SnapToGrid = new ArrangeCommand(18);

  // Inner classes which implements events and their handling
  public abstract  static class CustomEvent
      extends  AWTEvent {

	public CustomEvent(ModelPanel src) {
	  // Uses the first id above AWT's reserved range so these events never share an id with a
	  // built-in AWT event; the source is the panel whose processEvent will run the handler.
	  super(src, AWTEvent.RESERVED_ID_MAX + 1);
	}

	public void post() {
	  // The handler runs later, when the event queue dispatches the event to the source panel.
	  Toolkit.getDefaultToolkit().getSystemEventQueue().postEvent(this);
	}

	public abstract void handleEvent();

	protected ModelPanel getModelWindow() {
	  return (ModelPanel)getSource();
	}

  }

  /**
   * Event carrying a warning message.
   */
  public static class AlertEvent
      extends  CustomEvent {
	private String msg;

	public AlertEvent(ModelPanel src, String msg) {
	  super(src);
      this.msg = msg;
    }

	public void handleEvent() {
	  // The dialog is owned by the panel the event was posted for.
	  new UIAlertDialog(getModelWindow(), msg, null).setVisible(true);
	}
  }

  public static class ShowEntryEvent
      extends  CustomEvent {
	private PageEntry pe;

	public ShowEntryEvent(ModelPanel src, PageEntry pe) {
	  super(src);
      this.pe = pe;
    }

	public void handleEvent() {
	  try {
		// The view is looked up when the event is handled, not when it was created, so a view
		// built in between is used.
		PageView view = (PageView) getModelWindow().contained();
		if (view != null) {
		  view.scrollIntoView(pe);
		  // Clears the old selection before selecting the entry, so only that entry ends up
		  // highlighted.
		  view.selectAll(false);
		  view.select(pe, true);
		  view.repair();
		}
	  }
	  catch (Exception ex) {
		// handleEvent cannot throw checked exceptions, so failures are reported through the
		// application's debug channel.
		ElviMex.app.debug.report(ex);
	  }
	}
  }

  private static class ShowDialogEvent
      extends  CustomEvent {
	private Dialog dlg;

	public ShowDialogEvent(ModelPanel src, Dialog dlg) {
	  super(src);
    this.dlg = dlg;
  }

	public void handleEvent() {
	  dlg.setVisible(true);
	}
  }

  public void showDialog(Dialog dlg) {
    // Posting defers making the dialog visible until the event queue delivers the event, so the
    // caller is not held up by the dialog.
    new  ShowDialogEvent(this, dlg).post();
  }

  /**
   * Paints directly without clearing the background first.
   */
  public void update(Graphics g) {
    // Overrides the AWT default, which clears the background before painting.
    paint(g);
  }

    /**
     * Returns the modelInfo object, given the model window.
     */
    public ModelInfo getModelInfo() { return modelInfo; }

    /**
     * Returns the <code>Component</code> being contained in the
     * current window object.
     */
    public Component contained() { return contents; }

    /** Returns the application frame. */
    public Frame getFrame() { return ElviMex.app; }

    public Dimension getPreferredSize() {
        // Fixed preferred size that does not depend on the model's contents.
        return new Dimension( 600, 400 );
    }

    /**
     * Tag name loadMe matches through getIdInBrackets; saveMe writes the literal ModelId tag, so
     * both sides must be changed together.
     */
    static String modelStr = "ModelId";

    private FocusMonitor focusMonitor;
    private ModelInfo modelInfo;

    /**
     * Holds the PageView once setModelInfo runs; null before that, which is why the view helpers
     * check for null.
     */
    protected Component contents;
    private Toolbar toolbar;
    public int type;
    public JScrollPane scrollPane;



  public void parseError(LineNumberReader br) {
    System.out.println("parse error at " + br.getLineNumber());
  }

  public void loadMe(LineNumberReader br) throws IOException, IllegalAccessException, InstantiationException,
      ParseException, ClassNotFoundException, Exception {
    boolean done = false;
    String line;
    String tok1;

    // Reads one line at a time until the closing tag for this panel; tags with no branch below are
    // skipped without error.
    while (!done) {
      line = br.readLine();
      br.getLineNumber();
      if (line == null) {
        // Running out of input before the closing tag is a parse error carrying the current line
        // number.
        throw (new ParseException("" + br.getLineNumber()));
      }

      StringTokenizer st = new StringTokenizer(line);
      tok1 = st.nextToken();

      if (tok1.equals("<DocPanel>")) {
        // The base DocPanel section is handed to the superclass reader, which consumes its own
        // lines.
        super.loadMe(br);
      }
	  else if (tok1.equals(getNotIdInBrackets())) {
        done = true;
      }
      else if (tok1.equals(getIdInBrackets(modelStr))) {
        // The id is resolved by searching from the flowchart's top model; a missing entry, an
        // entry that is not a ModelInfo, an id already shown in another panel of the document, or
        // a document with no flowchart all mark the panel bogus instead of opening it.
        int modelId = Integer.parseInt(st.nextToken());
		Flowchart fc = doc.getFlowchart();
		if(fc != null) {
		  PageEntry pe = fc.findEntryById(fc.topModel, modelId);
		  if(pe == null) {
              System.out.println("ModelPanel.loadMe: found an invalid modelId:  " + modelId);
              is_bogus = true;
		  }
		  else if(pe instanceof ModelInfo) {
			ModelInfo mi = (ModelInfo)pe;
			if(doc.modelPanelContainsModelInfo(mi)) {
			  System.out.println("ModelPanel.loadMe: found a duplicate modelId: " + modelId);
			  is_bogus = true;
			}
			else {
              // Only here are the view and toolbar created, so Grid and Background lines have an
              // effect only when they follow the ModelId line, as saveMe writes them.
              setModelInfo(mi);
			}
		  }
		  else {
		    is_bogus = true;
		  }
		}
		else {
		  is_bogus = true;
		}
      }
      else if (tok1.equals("<Grid>")) {
        PageView view = (PageView) contained();
        String sIsGridOn = st.nextToken();
        if (view != null) {
          // Only the exact token true turns the grid on; any other token turns it off.
          view.setGridOn(sIsGridOn.equals("true"));
        }
      }
      else if (tok1.equals("<Background>")) {
        PageView view = (PageView) contained();
        // Components are read in red, green, blue order; each must be an integer from 0 to 255 or
        // the Color constructor throws.
        int red = Integer.parseInt(st.nextToken());
        int green = Integer.parseInt(st.nextToken());
        int blue = Integer.parseInt(st.nextToken());
        Color color = new Color(red, green, blue);
        if (view != null) {
		  view.setBackground(color);
        }
      }
    }
  }

  public boolean canSave() {
	return true;
  }

  public void saveMe(BufferedWriter bw) throws IOException, Exception {
    // Written order is opening tag, DocPanel section, ModelId, Grid, Background, closing tag;
    // loadMe depends on ModelId coming before Grid and Background.
    bw.write(getIdInBracketsNl());
    super.saveMe(bw);

    // Needs a model to be set; the unique id is what loadMe resolves back to a ModelInfo.
    bw.write("<ModelId> " + modelInfo.uniqueId + " </ModelId>\n");
    PageView view = (PageView) contained();
    bw.write("<Grid> " + view.getGridOn() + " </Grid>\n");
    Color bg = view.getBackground();
    // For a pale blue background this writes "<Background> 200 220 255 </Background>"; loadMe
    // reads the three numbers and ignores the closing tag token.
    bw.write("<Background> " + bg.getRed() + " " + bg.getGreen() + " " +
    		bg.getBlue() + " </Background>\n");

    bw.write(getNotIdInBracketsNl());
    bw.write("\n");
  }

  public boolean canExport() {
	return false;
  }

  public void saveAs() {
  }

    public boolean canPrint() { return true; }

    /** Function to print panel. */
    public void print() {

	// Printing runs on its own thread, so the print dialog and the print job do not block the
	// caller.
	Thread printThread = new Thread( "ModelPanel.print") {
		public void run() {
		    PageView view = (PageView)contained();
		    try {
				// The application's shared printer job is pointed at this panel's view before the
				// dialog is shown.
				ElviMex.app.getPrinterJob().setPrintable( view );
				// printDialog returns false when the user cancels, in which case nothing is
				// printed.
				if (ElviMex.app.getPrinterJob().printDialog()) {
					ElviMex.app.getPrinterJob().print();
				}
		    }
		    catch( PrinterException ex ) { app.debug.report(ex); }
		}
	    };
	printThread.start();
    }

    /** Function to preview printing of panel. */
    public void printPreview() {
	PageView view = (PageView)contained();
	// The preview uses the same shared printer job and page format as print, titled with the
	// panel's name.
	new PrintPreview(ElviMex.app, ElviMex.app.getPrinterJob(),
			 ElviMex.app.getPageFormat(), view, getName() + " - Print Preview");
    }

    public void undoFinished() throws Exception {
        Flowchart fc = getFlowchart();
        // Undo and redo both mark the flowchart as modified, whichever direction was taken.
        fc.setModify(true);
    }

    public void redoFinished() throws Exception {
        Flowchart fc = getFlowchart();
        fc.setModify(true);
    }

    /**Component initialization
     */
    private void jbInit() throws Exception
    {
    }
}
