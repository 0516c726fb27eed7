/*
 * Builds the Flowchart menu once and acts as both the action listener of every item and the menu
 * listener. Three fixed items act on the selected Document directly: show flowchart, discard
 * flowchart, and the difference-equations check box. Every other item is recorded in commandItems
 * under a name that getCommand maps to a Command of the flowchart panel found by getModelPanel.
 * menuSelected refreshes enabled states and the image item texts each time the menu opens, and
 * actionPerformed dispatches on the item's action command.
 */
package elvimex;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

import ixvaNor.Command;
import ixvaNor.Flowchart;
import ixvaNor.ModelPanel;

/**
 * The Flowchart menu. Its commands are those of the selected document's flowchart panel
 * (ModelPanel); they are enabled as the panel's commands say each time the menu opens.
 */
public class FlowchartMenu extends JMenu implements ActionListener, MenuListener {
	private ElviMex app;
	private MyMenuItem showFlowchartItem;
	private MyMenuItem discardFlowchartItem;
	/**
	 * Mirrors the flowchart's difference-equations flag: menuSelected copies the flag into it, and
	 * actionPerformed writes its toggled state back.
	 */
	private MyCheckBoxMenuItem differenceEquationsItem;
	/** Each command item with the action command that names its ModelPanel command. */
	private Map<JMenuItem, String> commandItems = new LinkedHashMap<JMenuItem, String>();

	/**
	 * Items appear in call order; each submenu is inserted at the point where submenu is called,
	 * so the tools, arrange, align and distribute submenus follow the second separator.
	 */
	public FlowchartMenu(ElviMex jm) {
		app = jm;
		setText(cn.flowchartStr);
		add(showFlowchartItem = new MyMenuItem(cn.showFlowchartStr, this));
		add(discardFlowchartItem = new MyMenuItem(cn.discardFlowchartStr, this));
		addSeparator();
		addCommands(this, cn.iconInfoStr, cn.showIconStr, cn.findOriginalStr, cn.iconVisibilityStr);
		addSeparator();
		addCommands(this, cn.groupStr, cn.ungroupStr, cn.moveToParentStr, cn.showParentWindowStr);
		addSeparator();
		addCommands(submenu(cn.toolsStr), cn.selectStr, cn.reservoirStr, cn.formulaStr, cn.arcStr, cn.flowStr,
				cn.submodelStr, cn.textStr);
		addCommands(submenu(cn.arrangeStr), cn.frontStr, cn.backStr);
		addCommands(submenu(cn.alignStr), cn.leftStr, cn.rightStr, cn.topStr, cn.bottomStr);
		addCommands(submenu(cn.distributeStr), cn.horizontallyStr, cn.verticallyStr);
		addCommands(this, cn.snapToGridStr);
		addSeparator();
		addCommands(this, cn.importImageStr, cn.removeImageStr, cn.backgroundColorStr, cn.redrawStr);
		addSeparator();
		add(differenceEquationsItem = new MyCheckBoxMenuItem(cn.differenceEquations, this));
		addMenuListener(this);
	}

	/**
	 * Adds the submenu to this menu immediately, so its position depends on when it is created.
	 */
	private JMenu submenu(String title) {
		JMenu menu = new JMenu(title);
		add(menu);
		return menu;
	}

	private void addCommands(JMenu menu, String... names) {
		for (String name : names) {
			MyMenuItem item = new MyMenuItem(name, this);
			// The image items change their text, so the command is kept apart from it.
			item.setActionCommand(name);
			menu.add(item);
			// JMenuItem does not override equals, so each item is a separate key, and the
			// LinkedHashMap keeps the refresh in menu order.
			commandItems.put(item, name);
		}
	}

	/**
	 * The selected document's flowchart panel that is selected, a submodel's among them, else its
	 * top-level one, or null.
	 */
	private ModelPanel getModelPanel() throws Exception {
		Document doc = app.getSelectedDoc();
		if (doc == null)
			return null;
		// Prefers the selected tab when it is a flowchart panel, which may be a submodel's;
		// otherwise it looks up the panel by ModelPanel.id.
		DocPanel dp = doc.findSelectedDocPanel();
		if (!(dp instanceof ModelPanel))
			dp = doc.getDocPanel(ModelPanel.id, false);
		return dp instanceof ModelPanel ? (ModelPanel) dp : null;
	}

	/**
	 * A plain chain of string comparisons; any name not listed, cn.redrawStr included, falls
	 * through to cmd_Redraw.
	 */
	private Command getCommand(ModelPanel mp, String name) {
		if (name.equals(cn.iconInfoStr)) return mp.cmd_IconInfo;
		if (name.equals(cn.showIconStr)) return mp.cmd_ShowIcon;
		if (name.equals(cn.findOriginalStr)) return mp.cmd_FindOriginal;
		if (name.equals(cn.iconVisibilityStr)) return mp.cmd_IconVisibility;
		if (name.equals(cn.groupStr)) return mp.cmd_Group;
		if (name.equals(cn.ungroupStr)) return mp.cmd_Ungroup;
		if (name.equals(cn.moveToParentStr)) return mp.cmd_MoveToParent;
		if (name.equals(cn.showParentWindowStr)) return mp.cmd_ShowParentWindow;
		if (name.equals(cn.selectStr)) return mp.cmd_ToolSelect;
		if (name.equals(cn.reservoirStr)) return mp.cmd_ToolReservoir;
		if (name.equals(cn.formulaStr)) return mp.cmd_ToolFormula;
		if (name.equals(cn.arcStr)) return mp.cmd_ToolArc;
		if (name.equals(cn.flowStr)) return mp.cmd_ToolFlow;
		if (name.equals(cn.submodelStr)) return mp.cmd_ToolSubmodel;
		if (name.equals(cn.textStr)) return mp.cmd_ToolText;
		if (name.equals(cn.frontStr)) return mp.cmd_ArrangeFront;
		if (name.equals(cn.backStr)) return mp.cmd_ArrangeBack;
		if (name.equals(cn.leftStr)) return mp.cmd_AlignLeft;
		if (name.equals(cn.rightStr)) return mp.cmd_AlignRight;
		if (name.equals(cn.topStr)) return mp.cmd_AlignTop;
		if (name.equals(cn.bottomStr)) return mp.cmd_AlignBottom;
		if (name.equals(cn.horizontallyStr)) return mp.cmd_DistributeHorz;
		if (name.equals(cn.verticallyStr)) return mp.cmd_DistributeVert;
		if (name.equals(cn.snapToGridStr)) return mp.cmd_SnapToGrid;
		if (name.equals(cn.importImageStr)) return mp.cmd_ImportImage;
		if (name.equals(cn.removeImageStr)) return mp.cmd_RemoveImage;
		if (name.equals(cn.backgroundColorStr)) return mp.cmd_BackgroundColor;
		return mp.cmd_Redraw;
	}

	public void menuSelected(MenuEvent me) {
		try {
			Document doc = app.getSelectedDoc();
			ModelPanel mp = getModelPanel();
			// Showing only needs a document, while discarding and the difference-equations switch
			// need an existing flowchart.
			showFlowchartItem.setEnabled(doc != null);
			Flowchart fc = doc == null ? null : doc.getFlowchart();
			differenceEquationsItem.setEnabled(fc != null);
			discardFlowchartItem.setEnabled(fc != null);
			differenceEquationsItem.setSelected(fc != null && fc.getDifferenceEquations());
			for (Map.Entry<JMenuItem, String> e : commandItems.entrySet()) {
				JMenuItem item = e.getKey();
				// With no flowchart panel every command item is disabled; otherwise each item
				// takes the enabled state of its Command.
				item.setEnabled(mp != null && getCommand(mp, e.getValue()).enabled());
				// Only the two image items take their label from the Command, so the label can
				// change between openings while the action command stays the same.
				if (mp != null && (item.getActionCommand().equals(cn.importImageStr)
						|| item.getActionCommand().equals(cn.removeImageStr)))
					item.setText(getCommand(mp, e.getValue()).text());
			}
		} catch (Exception ex) {
			// A failure is reported, not thrown, so the items updated before it keep their new
			// state.
			app.debug.report(ex);
		}
	}

	public void menuDeselected(MenuEvent me) {
	}

	public void menuCanceled(MenuEvent me) {
	}

	public void actionPerformed(ActionEvent ae) {
		String command = ae.getActionCommand();
		try {
			Document doc = app.getSelectedDoc();
			if (doc == null)
				return;
			// Show, discard and difference equations are compared first; any other action command
			// is treated as a panel command name.
			if (command.equals(cn.showFlowchartStr)) {
				doc.showFlowchart();
			} else if (command.equals(cn.discardFlowchartStr)) {
				doc.discardFlowchart();
			} else if (command.equals(cn.differenceEquations)) {
				Flowchart fc = doc.getFlowchart();
				if (fc != null)
					fc.setDifferenceEquations(differenceEquationsItem.isSelected());
			} else {
				// The panel is looked up again at click time rather than reused from when the menu
				// opened.
				ModelPanel mp = getModelPanel();
				if (mp != null)
					getCommand(mp, command).execute();
			}
		} catch (Exception ex) {
			app.debug.report(ex, command);
		}
	}
}
