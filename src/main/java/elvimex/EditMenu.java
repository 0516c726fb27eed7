/*
 * Builds the application's Edit menu and sends each command to whichever component holds permanent
 * keyboard focus when the command fires. Item commands reach actionPerformed, which dispatches to
 * handlers such as balance, find, replace, notes and undo/redo; numeric, font-family and alignment
 * commands are recognised by isNumber, isFont and isAlignment and applied as text attributes to a
 * focused PrintableEditorPane. Cut, copy, paste and select-all are custom actions that act on a
 * PageView's model panel, a table or an editor pane, and otherwise fall back to the standard text
 * actions collected from a hidden JTextPane. Undo and redo go through the application-wide undo
 * manager and keep their labels in step with it. refreshMenu recomputes which items are enabled
 * from the focus owner and the selected document each time the menu opens.
 */
package elvimex;

import graph.COutputFrame;
import graph.COutputView;

import java.awt.Component;
import java.awt.Font;
import java.awt.KeyboardFocusManager;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.image.BufferedImage;
import java.awt.image.PixelGrabber;
import java.util.Hashtable;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JMenu;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.KeyStroke;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;
import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.JTextComponent;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;
import javax.swing.text.StyledEditorKit;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

import utils.ClipboardImageFactory;
import utils.PrintableEditorPane;
import utils.PrintableTable;

import ixvaNor.Flowchart;
import ixvaNor.ModelPanel;
import ixvaNor.PageView;
import ixvaNor.IxvaNor;

public class EditMenu extends JMenu implements ActionListener, MenuListener {
	
	/**
	 * Private document and pane that exist only so createActionTable can collect the default text
	 * actions. Those Swing text actions work on the focused text component, not on this pane.
	 */
	private DefaultStyledDocument doc;
	private JTextPane textpane;

    /**
     * Created in initEditor, before any menu item exists. menuUndo and menuRedo route to these
     * actions, and their update methods rewrite those items' text, so no update may run until the
     * constructor has added the items.
     */
    public UndoAction undoAction;
    public RedoAction redoAction;
	
	/**
	 * Style, size and font submenus, filled by the create...Menu methods during construction.
	 */
	private JMenu textStyleMenu = new JMenu(cn.textStyleStr);
	private JMenu textSizeMenu = new JMenu(cn.textSizeStr);
	private JMenu textFontMenu = new JMenu(cn.textFontStr);
	
	private ElviMex jm;
	private MyMenuItem menuUndo;
	private MyMenuItem menuRedo;
	private MyMenuItem menuCopyImage;
	private MyMenuItem menuIncreaseTextSize;
	private MyMenuItem menuDecreaseTextSize;
	private MyMenuItem menuBalance;
	private MyMenuItem menuShowIcon;
	private MyMenuItem menuFind;
	private MyMenuItem menuFindNext;
	private MyMenuItem menuReplace;
	private MyMenuItem menuInsertImage;
	private MyMenuItem menuInsertGraphStatement;
	private MyMenuItem menuNotes;
	private MyMenuItem menuPref;
	
	/**
	 * Read from the static ElviMex.app when the menu is built, so that instance must already be
	 * set. Debug reporting, the replace dialog and fileSavingAllowed are all reached through it.
	 */
	private ElviMex app = ElviMex.app;
	
	public EditMenu(ElviMex jm) {
		this.jm = jm;
		
		// Must run first. It builds cutAction, copyAction, pasteAction, selectAllAction and the
		// style actions added below, plus the action table they look up. Field initialisers such
		// as shortcutKey have already run at this point even though they are declared further
		// down.
		initEditor();
		
		setText(cn.editStr);
		// Undo and redo share Z, and redo adds Shift. shortcutKey is the platform menu-shortcut
		// modifier: Command on macOS, Control elsewhere.
		add(menuUndo = new MyMenuItem(cn.undoStr, this, KeyEvent.VK_Z, shortcutKey));
        add(menuRedo = new MyMenuItem(cn.redoStr, this, KeyEvent.VK_Z, shortcutKey | InputEvent.SHIFT_DOWN_MASK));
        addSeparator();
        // Adding an Action makes Swing build the menu item from the action's name and accelerator.
        add(cutAction);
        add(copyAction);
        add(pasteAction);
        menuCopyImage = new MyMenuItem(cn.copyImageStr, this, KeyEvent.VK_C, shortcutKey | InputEvent.SHIFT_DOWN_MASK);
      	add(menuCopyImage);
        addSeparator();
        add(selectAllAction);
        addSeparator();
        // The submenus are filled before they are added. Their items use this menu as their
        // listener, so choosing one comes back to actionPerformed.
        createTextStyleMenu();
        createTextSizeMenu();
        createTextFontMenu();
        add(textStyleMenu);
        add(textSizeMenu);
        add(textFontMenu);
        add(menuBalance=new MyMenuItem(cn.balanceStr, this, KeyEvent.VK_B, shortcutKey | InputEvent.SHIFT_DOWN_MASK));
        add(menuIncreaseTextSize=new MyMenuItem(cn.increaseTextSize, this, KeyEvent.VK_EQUALS, shortcutKey));
        add(menuDecreaseTextSize=new MyMenuItem(cn.decreaseTextSize, this, KeyEvent.VK_MINUS, shortcutKey));
        addSeparator();
        add(menuFind=new MyMenuItem(cn.findStr, this, KeyEvent.VK_F, shortcutKey));
        add(menuFindNext=new MyMenuItem(cn.findNextStr, this, KeyEvent.VK_G, shortcutKey));
        add(menuReplace=new MyMenuItem(cn.replaceStr, this, KeyEvent.VK_F, shortcutKey | InputEvent.SHIFT_DOWN_MASK));
        addSeparator();
        
        add(menuInsertImage = new MyMenuItem(cn.insertImageStr, this));
        add(menuInsertGraphStatement = new MyMenuItem(cn.insertGraphStatementStr, this));
        add(menuNotes=new MyMenuItem(cn.notesStr, this, KeyEvent.VK_T, shortcutKey | InputEvent.SHIFT_DOWN_MASK));
        add(menuShowIcon=new MyMenuItem(cn.showIconStr,this));
 
       
       // On macOS no Preferences item is added and menuPref stays null. Elsewhere the item sits
       // last, after a separator.
       if(!ElviMex.isRunningOnMac()) {
    	   addSeparator();
    	   add(menuPref=new MyMenuItem(cn.preferencesStr, this));
       }
       
       // refreshMenu runs on every menuSelected, so enable states reflect the focus at the moment
       // the menu opens.
       addMenuListener(this);
	}
	
	/**
	 * Named commands are checked first, then size, font and alignment labels; anything unmatched
	 * goes to jm.notImplementedYet. An exception from any handler is reported through app.debug
	 * instead of reaching the event thread.
	 */
	public void actionPerformed(ActionEvent ae) {
		try {
			String command = ae.getActionCommand();
			if(command.equals(cn.balanceStr)) {
				balance();
			}
			else if(command.equals(cn.increaseTextSize)) {
				increaseTextSize();
			}
			else if(command.equals(cn.decreaseTextSize)) {
				decreaseTextSize();
			}		
			else if(command.startsWith(cn.undoStr)) {
				undoAction.actionPerformed(ae);
			}
			else if(command.startsWith(cn.redoStr)) {
				redoAction.actionPerformed(ae);
			}
			else if(command.startsWith(cn.copyImageStr)) {
				copyImage();
			}
			else if(command.equals(cn.findStr)) {
				find();
			}
			else if(command.equals(cn.findNextStr)) {
				findNext();
			}
			else if(command.equals(cn.replaceStr)) {
				replace();		
			}
			else if(command.equals(cn.notesStr)) {
				showNotes();		
			}
			else if(command.equals(cn.preferencesStr)) {
				showPreferences();		
			}
			else if(command.equals(cn.insertImageStr)) {
				insertImage();		
			}
			else if(command.equals(cn.insertGraphStatementStr)) {
				insertGraphStatement();		
			}
			else if(command.equals(cn.showIconStr)) {
				showIcon();
			}
			else if(isNumber(command)) {
				setSelectedTextSize(command);	
			}
			else if(isFont(command)) {
				setSelectedTextFont(command);	
			}
			else if(isAlignment(command)) {
				setSelectedTextAlignment(command);	
			}
			else
				jm.notImplementedYet(command);
		} catch (Exception ex) {
			app.debug.report(ex);
		}
	}
	
	 /**
	  * With a selection from, say, offset 5 to 12, attr is merged into every paragraph touching
	  * those 7 characters; replace=false keeps the other attributes. With only a caret, attr is
	  * added to the kit's input attributes instead.
	  */
	 protected void setParagraphAttributeSet(PrintableEditorPane pep, SimpleAttributeSet attr) {
		 StyledDocument doc = pep.getStyledDocument();
		 StyledEditorKit kit = pep.getSEKit();
			int xStart = pep.getSelectionStart();
			int xFinish = pep.getSelectionEnd();
		    if (xStart != xFinish) {
		      doc.setParagraphAttributes(xStart, xFinish - xStart, attr, false);
		    } else {
		      MutableAttributeSet inputAttributes = kit.getInputAttributes();
		      inputAttributes.addAttributes(attr);
		    }
	 }
	 
	 /**
	  * The character-level counterpart of setParagraphAttributeSet. A selection from 3 to 8 gets
	  * attr merged over its 5 characters without dropping existing attributes. With no selection,
	  * attr goes into the input attributes, so the next typed text picks it up.
	  */
	 protected void setAttributeSet(PrintableEditorPane pep, SimpleAttributeSet attr) {
		 StyledDocument doc = pep.getStyledDocument();
		 StyledEditorKit kit = pep.getSEKit();
		 int xStart = pep.getSelectionStart();
		 int xFinish = pep.getSelectionEnd();
		 if (xStart != xFinish) {
			 doc.setCharacterAttributes(xStart, xFinish - xStart, attr, false);
		 } else {
			 MutableAttributeSet inputAttributes = kit.getInputAttributes();
			 inputAttributes.addAttributes(attr);
		 }
	 } 

	 private void setSelectedTextSize(String sizestr) {
		// The permanent focus owner is used because opening a menu can take temporary focus; it
		// still names the editor the user was working in.
		KeyboardFocusManager kfm = KeyboardFocusManager.getCurrentKeyboardFocusManager();
		Component comp=kfm.getPermanentFocusOwner();
		if(comp instanceof PrintableEditorPane) {
			PrintableEditorPane pep = (PrintableEditorPane)comp;
			pep.getStyledDocument();
			SimpleAttributeSet attr = new SimpleAttributeSet();
			// This cannot fail here, because actionPerformed only calls this method after isNumber
			// has accepted the same string.
			int size=Integer.parseInt(sizestr);
			StyleConstants.setFontSize(attr,size); 
			setAttributeSet(pep,attr); 
			// Puts the caret back in the editor once the menu closes.
			pep.grabFocus();
		}
		
	}
	
	  private void setSelectedTextFont(String fontStr) {
			KeyboardFocusManager kfm = KeyboardFocusManager.getCurrentKeyboardFocusManager();
			Component comp=kfm.getPermanentFocusOwner();
			if(comp instanceof PrintableEditorPane) {
				PrintableEditorPane pep = (PrintableEditorPane)comp;
				pep.getStyledDocument();
				SimpleAttributeSet attr = new SimpleAttributeSet();
				StyleConstants.setFontFamily(attr,fontStr); 
				setAttributeSet(pep,attr); 
				pep.grabFocus();
			}
	  }
	  
	  private void setSelectedTextAlignment(String alignStr) {
		   // getAlignment returns -1 for an unknown name, and the check below turns that into a
		   // no-op.
		   int alignment = getAlignment(alignStr);
		   KeyboardFocusManager kfm = KeyboardFocusManager.getCurrentKeyboardFocusManager();
			Component comp=kfm.getPermanentFocusOwner();
			if(comp instanceof PrintableEditorPane && alignment>=0) {
				PrintableEditorPane pep = (PrintableEditorPane)comp;
				pep.getStyledDocument();
				SimpleAttributeSet attr = new SimpleAttributeSet();
				// The index from getAlignment is used as the alignment value itself. This works
				// because alignStrs follows the order of alignInts, whose StyleConstants values
				// run from 0 for left to 3 for justified.
				StyleConstants.setAlignment(attr,alignment); 
				setParagraphAttributeSet(pep,attr); 
				pep.grabFocus();
			}
	  }
	/**
	 * Parallel arrays: entry i of alignStrs names the alignment alignInts[i].
	 */
	private int alignInts[] = new int[]{StyleConstants.ALIGN_LEFT,StyleConstants.ALIGN_CENTER,StyleConstants.ALIGN_RIGHT,StyleConstants.ALIGN_JUSTIFIED};
	private String alignStrs[] = new String[]{"left","center","right","justified"};
	
	private boolean isAlignment(String str) {
		for (int i = 0; i < alignStrs.length; i++) {
			String alignmentName = alignStrs[i];
			if(str.equals(alignmentName)) {
				return true;
			}
		}
		return false;
	}

	private int getAlignment(String str) {
		for (int i = 0; i < alignStrs.length; i++) {
			String alignmentName = alignStrs[i];
			if(str.equals(alignmentName)) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * The family names offered in the font submenu. They are also the commands isFont recognises,
	 * so a label and its command must stay identical.
	 */
	private String fonts[] = new String[]{Font.DIALOG,Font.MONOSPACED,"SansSerif",Font.SERIF}; 
	
	private boolean isFont(String str) {
		for (int i = 0; i < fonts.length; i++) {
			String fontName = fonts[i];
			if(str.equals(fontName)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * True for any string Integer.parseInt accepts, including signed values such as "-2"; false
	 * otherwise.
	 */
	private boolean isNumber(String str) {
		try {
			Integer.parseInt(str);
		}catch(NumberFormatException nfe) {
			return false;
		}
		return true;
	}

	
/**
 * Acts only on a focused PrintableEditorPane and leaves the rest to that pane's insertImage.
 */
void insertImage() {
	KeyboardFocusManager kfm = KeyboardFocusManager.getCurrentKeyboardFocusManager();
	Component comp=kfm.getPermanentFocusOwner();
	if(comp instanceof PrintableEditorPane) {
		PrintableEditorPane pep = (PrintableEditorPane)comp;
		pep.insertImage();
	}
}	
void insertGraphStatement() throws Exception {
	// Document here is this package's document type, not the Swing text interface, and it shadows
	// the doc field. Nothing happens when no document is selected.
	Document doc = jm.getSelectedDoc();
	if(doc!=null) {
		EquationPanel ep = doc.getEquationPanel();
		ep.insertGraphStatement();
	}
}
void showPreferences() throws Exception {
	// jm.prefs is the shared preferences dialog; this method only positions it through
	// centerOnScreen.
	JDialog dlog = jm.prefs;
	jm.centerOnScreen(dlog);
	
}
void showNotes() throws Exception {
	Document doc = jm.getSelectedDoc();
	if(doc!=null) {
		doc.showNotesPanel(true);
	}
}
void showIcon() throws Exception {
	Document doc = jm.getSelectedDoc();
	if(doc!=null) {
		EquationPanel eqPanel = doc.getEquationPanel();
		// The selection start in the equation editor is captured before showFlowchart runs. It is
		// then used to pick the flowchart icon for that equation position.
		int start = eqPanel.editorPane.getSelectionStart();
		eqPanel.editorPane.getSelectionEnd();
		doc.showFlowchart();
		Flowchart flowchart = doc.getFlowchart();
		// getFlowchart can return null, in which case no icon is selected.
		if(flowchart!=null) {
			flowchart.selectIconFromEquations(start);
		}
	}
}
void replace() throws Exception {
	KeyboardFocusManager kfm = KeyboardFocusManager.getCurrentKeyboardFocusManager();
	Component comp = kfm.getPermanentFocusOwner();
	ReplaceDialog replaceDialog;
	if(comp instanceof PrintableEditorPane) {
		JEditorPane jep = (JEditorPane)comp;
		// Replace is limited to a PrintableEditorPane, while find and findNext accept any
		// JEditorPane.
		replaceDialog = app.getReplaceDialog(jep,false);
		replaceDialog.setVisible(true);
	}			
}

void copyImage() throws Exception {
	KeyboardFocusManager kfm = KeyboardFocusManager.getCurrentKeyboardFocusManager();
	Component comp = kfm.getPermanentFocusOwner();
	// A focused PageView copies its own image. Otherwise the top graph of the selected document is
	// rendered off-screen, and a missing document, frame, view or plot ends the call without any
	// message.
	if(comp instanceof PageView) {
		PageView view = (PageView)comp;
		if(view!=null) {
			view.copyImage();
			return;
		}
	}
	Document doc = jm.getSelectedDoc();
	if(doc==null) return;
	COutputFrame cof = doc.getTopGraph();
	if(cof==null) return;
	COutputView cov = cof.get_cview();
	if (cov == null) return;
	if (cov.plot == null) return;
	// The plot is rendered at its own width and height, then read back through PixelGrabber with
	// forceRGB true. The pixels therefore arrive as default-RGB ints, width times height of them,
	// which copyPixels receives with the grabbed size.
	BufferedImage img =  cov.plot.drawPlotToBufferedImage(cov.plot.getRWidth(), cov.plot.getRHeigth());
	PixelGrabber pg = new PixelGrabber(img, 0, 0,img.getWidth(), img.getHeight(), true);
	try { 
		pg.grabPixels(); 
	} catch(InterruptedException ie) { 
		System.out.println("Could not copy graph: "+ie.getMessage());
		return; 	
	}
	Object pixels = pg.getPixels();
	IxvaNor.copyPixels(pixels,pg.getWidth(),pg.getHeight());
}

void find() throws Exception {
	KeyboardFocusManager kfm = KeyboardFocusManager.getCurrentKeyboardFocusManager();
	Component comp = kfm.getPermanentFocusOwner();
	if(comp instanceof JEditorPane) {
		JEditorPane jep = (JEditorPane)comp;
		// The return value is ignored and app.replaceDialog is used below, so this call must leave
		// the dialog stored in that field.
		app.getReplaceDialog(jep,true);
		// The dialog is centred only when ReplaceDialog has no saved position; otherwise its
		// current location is kept.
		if(ReplaceDialog.savePos==null)
			jm.centerOnScreen(app.replaceDialog);
		app.replaceDialog.setVisible(true);
	}		
}

public void findNext() throws Exception {
	KeyboardFocusManager kfm = KeyboardFocusManager.getCurrentKeyboardFocusManager();
	Component comp = kfm.getPermanentFocusOwner();
	if(comp instanceof JEditorPane) {
		JEditorPane jep = (JEditorPane)comp;
		ReplaceDialog rd = app.getReplaceDialog(jep,true);
		// Runs the dialog's findNext against the focused pane without making the dialog visible.
		rd.findNext();
	}
}

void balance() throws Exception{
	KeyboardFocusManager kfm = KeyboardFocusManager.getCurrentKeyboardFocusManager();
	Component comp = kfm.getPermanentFocusOwner();
	if(comp==null) return;
	if(comp instanceof PrintableEditorPane) {
		PrintableEditorPane pep = (PrintableEditorPane)comp;
		// with the braces balanced, the equations select the pair around the selection
		if(pep.balance()==0 && pep.getDocPanel() instanceof EquationPanel)
			((EquationPanel)pep.getDocPanel()).balance();
	}
}
  /**
   * Both values are read from ElviMex.app when the menu is built. prefStr is the equations
   * font-size key: the section name, a dot, then the entry name.
   */
  PreferencesDialog prefs = ElviMex.app.prefs;
  String prefStr = prefStrs.General+"."+prefStrs.EquationsFontSize;
  
  // Steps the equations font size, wrapping around between 12 and 36
  public void changeTextSize(int increment) {
	// A missing setting defaults to 12. Stepping by 2 from 34 gives 36, which is kept. From 36 it
	// gives 38, which wraps to 12. Stepping down from 12 gives 10, which wraps to 36.
	int fontSize = prefs.getAsInt(prefStr, 12);
	fontSize += increment;
	if(fontSize>36) fontSize = 12;
	if(fontSize<12) fontSize = 36;
	// The size is stored back as a string, and every listener registered with the notifier is then
	// told which key changed.
	prefs.props.put((prefStr),""+fontSize);
	ElviMex.app.notifier.notifyAllListeners(this,prefStr);
  } 
  
  public void increaseTextSize() {
	  changeTextSize(2);
  }
  public void decreaseTextSize() {
	  changeTextSize(-2);
  }

  private void createTextStyleMenu() {
	  textStyleMenu.add(boldAction);
	  textStyleMenu.add(italicAction);
	  textStyleMenu.add(underlineAction);
  }
  /**
   * Each item's label is also its command, and actionPerformed reaches setSelectedTextSize for
   * these through isNumber.
   */
  private void createTextSizeMenu() {
	  textSizeMenu.add(new MyMenuItem("6",this));
	  textSizeMenu.add(new MyMenuItem("8",this));
	  textSizeMenu.add(new MyMenuItem("10",this));
	  textSizeMenu.add(new MyMenuItem("12",this));
	  textSizeMenu.add(new MyMenuItem("14",this));
	  textSizeMenu.add(new MyMenuItem("16",this));
	  textSizeMenu.add(new MyMenuItem("18",this));
	  textSizeMenu.add(new MyMenuItem("20",this));
	  textSizeMenu.add(new MyMenuItem("24",this));
	  textSizeMenu.add(new MyMenuItem("36",this));
	  
	  
  }
  private void createTextFontMenu() {
	  for (int i = 0; i < fonts.length; i++) {
		  textFontMenu.add(new MyMenuItem(fonts[i],this));
	  }
  }
	 
 
  /**
   * For the model view, cut means copy then delete on its ModelPanel. Text components fall back to
   * the standard cut-to-clipboard action.
   */
  private class CutAction extends AbstractAction {
	  Action editorAction;
	  public CutAction() {
		editorAction = getActionByName("cut-to-clipboard");
		putValue(Action.NAME, "Cut");
		putValue(Action.ACCELERATOR_KEY,KeyStroke.getKeyStroke(KeyEvent.VK_X, shortcutKey));
	  }
	  public void actionPerformed(ActionEvent ae) {
			try {
				KeyboardFocusManager kfm =
					KeyboardFocusManager.getCurrentKeyboardFocusManager();
				Component comp=kfm.getPermanentFocusOwner();
				// Focus can sit on the scroll pane that wraps a PageView, so the viewport's view
				// is used in its place. The other three actions repeat this step.
				if(comp instanceof JScrollPane) {
					JScrollPane jsp = (JScrollPane)comp;
					Component contained = jsp.getViewport().getView();
					if(contained instanceof PageView) {
						comp = contained;
					}
				}
				if(comp instanceof PageView) {
					PageView view = (PageView)comp;
					ModelPanel mp = view.modelInfo.getModelPanel();
					mp.doCopy();
					mp.doDelete();
				} else {
					editorAction.actionPerformed(ae);
				}
			} catch (Exception ex) {
				app.debug.report(ex);
			}
      
	  }
  }
  /**
   * Copy routes a PageView to its ModelPanel, a PrintableTable to its own myAd action, and
   * anything else to the standard copy-to-clipboard action.
   */
  private class CopyAction extends AbstractAction {
	  Action editorAction;
	  public CopyAction() {
		  editorAction = getActionByName("copy-to-clipboard");
		  putValue(Action.NAME, "Copy");
		  putValue(Action.ACCELERATOR_KEY,KeyStroke.getKeyStroke(KeyEvent.VK_C, shortcutKey));
	  }
	  public void actionPerformed(ActionEvent ae) {
			try {
				KeyboardFocusManager kfm =
					KeyboardFocusManager.getCurrentKeyboardFocusManager();
				Component comp=kfm.getPermanentFocusOwner();
				if(comp instanceof JScrollPane) {
					JScrollPane jsp = (JScrollPane)comp;
					Component contained = jsp.getViewport().getView();
					if(contained instanceof PageView) {
						comp = contained;
					}
				}
				if(comp instanceof PageView) {
					PageView view = (PageView)comp;
					ModelPanel mp = view.modelInfo.getModelPanel();
					mp.doCopy();
				}
				else if(comp instanceof PrintableTable) {
					PrintableTable pt = (PrintableTable)comp;
					pt.myAd.actionPerformed(ae);
				} else {
					editorAction.actionPerformed(ae);
				}
			} catch (Exception ex) {
				app.debug.report(ex);
			}
      
	  }

  }

  /**
   * Paste into a PageView goes to its ModelPanel. A PrintableEditorPane reads the clipboard
   * through ClipboardImageFactory, and gets no paste at all if its getDocPanel returns null.
   * Anything else uses the standard paste-from-clipboard action.
   */
  private class PasteAction extends AbstractAction {
	  Action editorAction;
	  public PasteAction() {
		  editorAction = getActionByName("paste-from-clipboard");
		  putValue(Action.NAME, "Paste");
		  putValue(Action.ACCELERATOR_KEY,KeyStroke.getKeyStroke(KeyEvent.VK_V, shortcutKey));
	  }
	  public void actionPerformed(ActionEvent ae) {
			try {
				KeyboardFocusManager kfm =
					KeyboardFocusManager.getCurrentKeyboardFocusManager();
				Component comp=kfm.getPermanentFocusOwner();
				if(comp instanceof JScrollPane) {
					JScrollPane jsp = (JScrollPane)comp;
					Component contained = jsp.getViewport().getView();
					if(contained instanceof PageView) {
						comp = contained;
					}
				}
				if(comp instanceof PageView) {
					PageView view = (PageView)comp;
					ModelPanel mp = view.modelInfo.getModelPanel();
					mp.doPaste();
				}else if(comp instanceof PrintableEditorPane) {
					PrintableEditorPane pep = (PrintableEditorPane)comp;
					DocPanel docPanel = pep.getDocPanel();
					if(docPanel!=null && pep!=null) {
						// Prefer an image on the clipboard, fall back to text
						ImageIcon icon = ClipboardImageFactory.getClipboardContentsAsImageIcon();
						if(icon!=null) {
							pep.insertImage(icon);
						} else {
							String text = ClipboardImageFactory.getClipboardContentsAsString();
							if(text!=null && pep!=null) {
								pep.insertString(text);
							}
						}
					}
				}
				else {
					editorAction.actionPerformed(ae);
				}
			} catch (Exception ex) {
				app.debug.report(ex);
			}
      
	  }
	  

  }

  /**
   * Select All selects everything in a PageView's model panel, or defers to the standard
   * select-all text action.
   */
  private class SelectAllAction extends AbstractAction {
	  Action editorAction;
	  public SelectAllAction() {
		  editorAction = getActionByName("select-all");
		  putValue(Action.NAME, "Select All");
		  putValue(Action.ACCELERATOR_KEY,KeyStroke.getKeyStroke(KeyEvent.VK_A, shortcutKey));
	  }
	  public void actionPerformed(ActionEvent ae) {
			try {
				KeyboardFocusManager kfm =
					KeyboardFocusManager.getCurrentKeyboardFocusManager();
				Component comp=kfm.getPermanentFocusOwner();
				if(comp instanceof JScrollPane) {
					JScrollPane jsp = (JScrollPane)comp;
					Component contained = jsp.getViewport().getView();
					if(contained instanceof PageView) {
						comp = contained;
					}
				}
				if(comp instanceof PageView) {
					PageView view = (PageView)comp;
					ModelPanel mp = view.modelInfo.getModelPanel();
					mp.selectAll();
				}else {
					editorAction.actionPerformed(ae);
				}
			} catch (Exception ex) {
				app.debug.report(ex);
			}
      
	  }
	  
	  
  }
  
  /**
   * Order matters: the action table must exist before createToolbarActions, whose cut, copy, paste
   * and select-all constructors look actions up by name in it.
   */
  private void initEditor() {
		doc = new DefaultStyledDocument();
		textpane = new JTextPane(doc);
		createActionTable(textpane);
		createToolbarActions();
		undoAction = new UndoAction();
	    redoAction = new RedoAction();
  }

  /**
   * After each undo, both undo and redo states are refreshed, since undoing makes a redo
   * available.
   */
  public class UndoAction extends AbstractAction {
	  
	  public UndoAction() {
	    super("Undo");
	    setEnabled(false);
	    putValue(Action.ACCELERATOR_KEY,KeyStroke.getKeyStroke(KeyEvent.VK_Z, shortcutKey));
	  }
	 public void actionPerformed(ActionEvent e) {
	   try {
		   // The manager is fetched from the application on every call and can be null; in that
		   // case only the states are refreshed.
		   UndoManager1 um = ElviMex.app.getUndoManager();
		   if(um!=null)
			   um.undo();
		   updateUndoState();
		   redoAction.updateRedoState();
	   } catch(CannotUndoException cu) {
		   // A CannotUndoException shows a message box; other failures are only reported.
		   JOptionPane.showMessageDialog(null, "Can not undo this action."); 
	   } catch (Exception ex) {
		   app.debug.report(ex);
		}
}
     
	 /**
	  * Enabled only when a manager exists and can undo. The presentation name then becomes both
	  * the action's name and menuUndo's text; otherwise the action is disabled and renamed "Undo".
	  */
	 protected void updateUndoState() throws Exception { 
	    UndoManager1 um = ElviMex.app.getUndoManager();
		if (um!=null && um.canUndo()) {
	      setEnabled(true);
	      putValue(Action.NAME, um.getUndoPresentationName());
	      menuUndo.setText(um.getUndoPresentationName());
	    } else { 
	      setEnabled(false);
	      putValue(Action.NAME, "Undo");
	    }
	  }
  }
  public class RedoAction extends AbstractAction {
	  public RedoAction() {
	      super("Redo");
	      setEnabled(false);
		    // old-style modifier masks: the shortcut key plus shift
		    putValue(Action.ACCELERATOR_KEY,KeyStroke.getKeyStroke(KeyEvent.VK_Z, shortcutKey + InputEvent.SHIFT_MASK));
	  }
	  /**
	   * Mirrors UndoAction: redo, then refresh both states, since redoing makes an undo available
	   * again.
	   */
	  public void actionPerformed(ActionEvent e) {
		try{
			UndoManager1 um = ElviMex.app.getUndoManager();
			if(um!=null)
				um.redo();
			updateRedoState();
			undoAction.updateUndoState();
		} catch(CannotRedoException ex) {
			app.debug.report(ex);
		} catch (Exception ex) {
			app.debug.report(ex);
		}
	  }
	  /**
	   * Same rule as updateUndoState, using canRedo and writing the redo presentation name to
	   * menuRedo.
	   */
	  protected void updateRedoState() throws Exception{
	    UndoManager1 um = ElviMex.app.getUndoManager();
		if (um!=null && um.canRedo()) {
		      setEnabled(true);
		      putValue(Action.NAME, um.getRedoPresentationName());
		      menuRedo.setText(um.getRedoPresentationName());
	    } else {
		      setEnabled(false);
		      putValue(Action.NAME, "Redo");
	    }
	  }
  }
  /**
   * Cut, copy, paste and select-all wrap the collected text actions, so this must run after
   * createActionTable. Bold, italic and underline are StyledEditorKit actions that act on the
   * focused styled editor; only their display names are set here.
   */
  public void createToolbarActions() {
	    cutAction = new CutAction();
	    copyAction = new CopyAction();
	    pasteAction = new PasteAction();
	    selectAllAction = new SelectAllAction();
	    boldAction = new StyledEditorKit.BoldAction();
	    boldAction.putValue(Action.NAME, "Bold");
	    italicAction = new StyledEditorKit.ItalicAction();
	    italicAction.putValue(Action.NAME, "Italic");
	    underlineAction = new StyledEditorKit.UnderlineAction();
	    underlineAction.putValue(Action.NAME, "Underline");
	    alignleftAction = new StyledEditorKit.AlignmentAction("Left Justify",
	          StyleConstants.ALIGN_LEFT);
	    alignrightAction = new StyledEditorKit.AlignmentAction("Right Justify",
	            StyleConstants.ALIGN_RIGHT);
	    aligncenterAction = new StyledEditorKit.AlignmentAction("Align Center",
	            StyleConstants.ALIGN_CENTER);
	    alignjustifyAction = new StyledEditorKit.AlignmentAction("Fully Justify",
	            StyleConstants.ALIGN_JUSTIFIED); 
	  }

  protected Action boldAction;
  protected Action italicAction;
  protected Action underlineAction;
  protected Action alignleftAction;
  protected Action alignrightAction;
  protected Action aligncenterAction;
  protected Action alignjustifyAction;

  public Action cutAction;
  public Action copyAction;
  public Action pasteAction;
  public Action selectAllAction;
  
private Hashtable actions;

/**
 * Maps each action the component offers under its NAME value. When two actions share a name, the
 * later one replaces the earlier.
 */
private void createActionTable(JTextComponent textComponent) {
	    actions = new Hashtable();
	    Action[] actionsArray = textComponent.getActions();
	    for (int i = 0; i < actionsArray.length; i++) {
	      Action a = actionsArray[i];
	      actions.put(a.getValue(Action.NAME), a);
	    }
	  }
/**
 * Returns null for a name that is not in the table.
 */
private Action getActionByName(String name) {
	    return (Action) actions.get(name);
  }

/**
 * Text items need a focused JEditorPane. Notes needs a selected document, and Show Icon also needs
 * that document's flowchart. Copy image needs a document plus fileSavingAllowed, which also
 * decides its tooltip.
 */
private void refreshMenu() throws Exception{
	boolean textStuffEnabled = false;
	Document doc = jm.getSelectedDoc();
	
	KeyboardFocusManager kfm =
		KeyboardFocusManager.getCurrentKeyboardFocusManager();
	Component comp=kfm.getPermanentFocusOwner();
	
	if(comp instanceof JEditorPane)
		textStuffEnabled = true;
	
	menuNotes.setEnabled(doc!=null);
	
	textStyleMenu.setEnabled(textStuffEnabled);
	textSizeMenu.setEnabled(textStuffEnabled);
	menuFind.setEnabled(textStuffEnabled);
	menuFindNext.setEnabled(textStuffEnabled);
	menuReplace.setEnabled(textStuffEnabled);
	menuInsertImage.setEnabled(textStuffEnabled);
	
	if(comp instanceof PrintableEditorPane) {
		PrintableEditorPane pep = (PrintableEditorPane)comp;
		DocPanel dp = pep.getDocPanel();
		// Updated only when a PrintableEditorPane has focus; with any other focus owner the item
		// keeps whatever state it had before.
		menuInsertGraphStatement.setEnabled(dp instanceof EquationPanel);
	}
	
	menuBalance.setEnabled(textStuffEnabled);
	menuIncreaseTextSize.setEnabled(textStuffEnabled);
	menuDecreaseTextSize.setEnabled(textStuffEnabled);
    menuShowIcon.setEnabled(doc!=null && doc.flowchart!=null);
	
    // Copy stays enabled everywhere except on a PrintableTable when fileSavingAllowed is false.
    copyAction.setEnabled(!(comp instanceof PrintableTable) || app.fileSavingAllowed());
    
	if(app.fileSavingAllowed())
		menuCopyImage.setToolTipText(null);
	else
		menuCopyImage.setToolTipText(cn.copyImageUnregisteredStr);
	
	if(doc!=null && app.fileSavingAllowed())
		menuCopyImage.setEnabled(true);
	else
		menuCopyImage.setEnabled(false);  
	
    // The undo and redo labels are resynchronised as well, so the opened menu shows the current
    // presentation names.
    updateUndoRedoState();
}

/**
 * Exceptions here are printed as a stack trace instead of being reported through app.debug.
 */
public void updateUndoRedoState() {
	try {
		undoAction.updateUndoState();
		redoAction.updateRedoState();
	}catch(Exception ex) {
		ex.printStackTrace();
	}
}
public void menuSelected(MenuEvent e) {
	try {
		refreshMenu();
	} catch (Exception ex) {
		app.debug.report(ex);
	}
}
public void menuDeselected(MenuEvent e){}
public void menuCanceled(MenuEvent e){}
	
	/**
	 * The platform menu-shortcut modifier. Although declared last, it is set with the other field
	 * initialisers, before the constructor body calls initEditor.
	 */
	private int shortcutKey = Toolkit.getDefaultToolkit().getMenuShortcutKeyMask();
	

}
