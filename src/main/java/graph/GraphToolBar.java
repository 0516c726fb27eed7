/*
 * Builds the button bar for one COutputView graph and keeps the buttons matched to the view's
 * state. The constructor creates the buttons, adds them to a left-aligned flow layout, and then
 * calls init. init copies the frame, plot and view flags onto the buttons and hides graph-only
 * controls in table mode. It then calls updateSize, which picks large or small icons from the
 * preference and the available width. A change of icon size calls reset, and reset reloads every
 * button's images through attachIconSet. saveMe and loadMe write and read the selected toggles,
 * and notifications either re-run init at once or mark the bar damaged so that repair runs it
 * later.
 */
package graph;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.net.URL;
import java.util.Vector;

import javax.swing.AbstractButton;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JToolBar;
import javax.swing.SwingConstants;

import elvimex.Document;
import elvimex.ElviMex;
import elvimex.MadonnaListener;
import elvimex.cn;
import elvimex.prefStrs;

import utils.PopupMenuButton;

public class GraphToolBar extends JToolBar implements MadonnaListener {

	public MyButton runModelButton;
	public GraphActionToggleButton overlayToggleButton;
	public GraphActionToggleButton lockToggleButton;
	public GraphActionToggleButton tableToggleButton;
	public GraphActionToggleButton fftToggleButton;
	public GraphActionToggleButton legendToggleButton;
	public GraphActionToggleButton parametersToggleButton;
	public GraphActionToggleButton gridToggleButton;
	public LineAppearancePopupMenuButton lineAppearancePopupButton;
	public GraphActionToggleButton readoutToggleButton;
	public GraphActionToggleButton initialConditionsToggleButton;
	public MyButton zoomOutButton;
	public MyButton noteButton;
	public MyButton histogramButton;
	public GraphActionToggleButton nullclineButton;
	
	private COutputView gp;
	/**
	 * Only these ten toggles are saved, loaded and exchanged as options, and getOptions and
	 * setOptions match them by position in this order, which differs slightly from the order on
	 * screen.
	 */
	private Vector<GraphActionToggleButton> toggleButtons = new Vector<GraphActionToggleButton> ();

	/**
	 * wantLargeIcons is the preference, and showingLargeIcons is what is drawn now; they differ
	 * when the bar is too narrow for large icons.
	 */
	public boolean wantLargeIcons;
	public boolean showingLargeIcons;
	/**
	 * Set by setDamaged and cleared by repair, so several notifications can lead to a single init.
	 */
	private boolean damaged = false;

	private ElviMex app = ElviMex.app;

	/**
	 * Slot size for a large icon; small icons use half of it (13 by 22). Preferred and maximum
	 * widths always use fullWidth, whatever the icon size.
	 */
	public int fullHeight = 26;
	public int fullWidth = 44;

	public GraphToolBar (COutputView gp) {
		this.gp = gp;
		FlowLayout flowLayout = new FlowLayout();
		setLayout(flowLayout);
		flowLayout.setAlignment(FlowLayout.LEFT);
		flowLayout.setHgap(0);
		flowLayout.setVgap(0);

		wantLargeIcons = ElviMex.app.prefs.getAsBoolean(prefStrs.Graph+"."+prefStrs.LargeIcons, false);
		showingLargeIcons = wantLargeIcons;

		// MyButton registers gp as its action listener, so clicks on it are handled by the view,
		// not by this bar.
		runModelButton = new MyButton(gp, cn.runModelStr, "Run");
		lockToggleButton = new GraphActionToggleButton(this, gp, cn.lockStr, "LockPage", false);
		overlayToggleButton = new GraphActionToggleButton(this, gp, cn.overlayPlotsStr, "Overlay", false);
		tableToggleButton = new GraphActionToggleButton(this, gp, cn.tableStr, "Table", true);
		fftToggleButton = new GraphActionToggleButton(this, gp, cn.fftStr, "Fourier", true);
		legendToggleButton = new GraphActionToggleButton(this, gp, cn.legendStr, "Legend", true);
		parametersToggleButton = new GraphActionToggleButton(this, gp, cn.graphParametersStr, "Parameters", true);
		gridToggleButton = new GraphActionToggleButton(this, gp, cn.gridStr, "Grid", true);
		readoutToggleButton = new GraphActionToggleButton(this, gp, cn.readoutStr, "Cross", true);
		initialConditionsToggleButton = new GraphActionToggleButton(this, gp, cn.initialConditionsStr, "IC", true);

		// popup menu for line appearance icon
		String[] lineAppearanceItems = new String[4];
		lineAppearanceItems[0] = cn.useColorStr;
		lineAppearanceItems[1] = cn.wideLinesStr;
		lineAppearanceItems[2] = cn.linesStr;
		lineAppearanceItems[3] = cn.dotsStr;
		lineAppearancePopupButton = new LineAppearancePopupMenuButton (gp, "Line Appearance", "LineAppearance", lineAppearanceItems);

		zoomOutButton = new MyButton(gp, cn.zoomOutStr, "Zoom");
		noteButton = new MyButton(gp, cn.noteStr, "Note");
		histogramButton = new MyButton(gp, cn.histogramStr, "Histogram");
		nullclineButton = new GraphActionToggleButton (this, gp, cn.nullclinesStr, "Nullcline", false);

		// remember and store in desired order
		toggleButtons.add(lockToggleButton);
		toggleButtons.add(overlayToggleButton);
		toggleButtons.add(tableToggleButton);
		toggleButtons.add(fftToggleButton);
		toggleButtons.add(parametersToggleButton);
		toggleButtons.add(legendToggleButton);
		toggleButtons.add(gridToggleButton);
		toggleButtons.add(readoutToggleButton);
		toggleButtons.add(initialConditionsToggleButton);
		toggleButtons.add(nullclineButton);
		
		// Run, line appearance, zoom, note and histogram sit among the toggles on screen but are
		// not in toggleButtons, so they are never saved or restored.
		add(runModelButton, null);
		add(lockToggleButton, null);
		add(overlayToggleButton, null);
		add(tableToggleButton, null);
		add(fftToggleButton, null);
		add(legendToggleButton, null);
		add(parametersToggleButton, null);
		add(lineAppearancePopupButton, null);
		add(gridToggleButton, null);
		add(readoutToggleButton, null);
		add(initialConditionsToggleButton, null);
		add(zoomOutButton, null);
		add(noteButton, null);
		add(histogramButton, null);
		add(nullclineButton, null);
		// Must come after every button exists, because init touches them all; it returns early
		// while gp has no frame.
		init();
	}

	/**
	 * Reloads the icons only when the size actually flips, so repeated resizes at the same size
	 * cost nothing.
	 */
	private void setShowingLargeIcons (boolean on) {
		if (on != showingLargeIcons) {
			showingLargeIcons = on;
			reset();
		}
	}

	// reset all icons with new icon set
	public void reset() {
		// Any component that is not one of the three inner button types is skipped.
		Component comps[] = getComponents();
		int i;

		for (i=0; i<comps.length; i++) {
			Component comp = comps[i];
			if (comp instanceof MyButton) {
				MyButton but = (MyButton)comp;
				but.reset();
			} else if (comp instanceof GraphActionToggleButton) {
				GraphActionToggleButton gatb = (GraphActionToggleButton)comp;
				gatb.reset();
			} else if (comp instanceof LineAppearancePopupMenuButton) {
				LineAppearancePopupMenuButton la = (LineAppearancePopupMenuButton)comp;
				la.reset();
			}
		}
	}

	/**
	 * Each resize re-decides the icon size, which may reload every icon through reset.
	 */
	public void setSize (int w, int h) {
		super.setSize(w, h);
		updateSize();
	}

	/**
	 * Writes one line per selected storable toggle, in the form "<id> 1 </id>"; unselected toggles
	 * are left out.
	 */
	public void saveMe (BufferedWriter bw) throws IOException {
		bw.write("<GraphToolBar>\n");
		for (int i=0; i<toggleButtons.size(); i++) {
			GraphActionToggleButton mtb = toggleButtons.elementAt(i);
			if (mtb.storable && mtb.isSelected()) {
				bw.write("<"+mtb.id+"> 1 </"+mtb.id+">\n");
			}
		}
		bw.write("</GraphToolBar>\n");
	}

	public void loadMe (BufferedReader br) throws IOException {
		boolean done = false;

		// Reads lines until one starts with "</GraphToolBar>"; if the stream ends first, readLine
		// returns null and startsWith throws a NullPointerException.
		while (done != true) {
			String line = br.readLine();
			if (line.startsWith("</GraphToolBar>")) { done = true; continue; }

			for (int i=0; i<toggleButtons.size(); i++) {
				GraphActionToggleButton mtb = toggleButtons.elementAt(i);
				String str = "<"+mtb.id+">";
				// Matches on the "<id>" prefix only and ignores the value between the tags.
				// Toggles with no line here keep their current state instead of being cleared.
				if (line.startsWith(str)) {
					mtb.setSelected(true);
					break;
				}
			}
		}
	}

	/**
	 * Returns one Boolean per entry of toggleButtons, in the same order.
	 */
	public Vector getOptions() {
		Vector<Boolean> options = new Vector<Boolean>();
		for (int i=0; i<toggleButtons.size(); i++) {
			GraphActionToggleButton mtb = toggleButtons.elementAt(i);
			options.addElement(new Boolean(mtb.isSelected()));
		}
		return options;
	}

	/**
	 * Expects at least as many elements as there are toggles, in the order getOptions produces. A
	 * shorter vector throws ArrayIndexOutOfBoundsException, and a null element fails when it is
	 * unboxed.
	 */
	public void setOptions(Vector options) {
		if (options != null) {
			for (int i=0; i<toggleButtons.size(); i++) {
				GraphActionToggleButton mtb = toggleButtons.elementAt(i);
				mtb.setSelected((Boolean)options.elementAt(i));
			}
		}
	}

	public void somethingChanged(ActionEvent ae) {
		ae.getActionCommand();

		// Any notification rebuilds all button states from the view, whatever the action command.
		init();
	}

	public Document getNotifyDocument() {
		return gp.getDoc();
	}

	public void setDamaged() {
		damaged = true;
	}

	public void repair() {
		if (damaged) {
			init();
			damaged = false;
		}
	}

	public void init () {
		// Before the view has a frame there is nothing to read, so the buttons keep their
		// constructor defaults.
		if (gp == null || gp.frame == null) return;

		// A locked page cannot be run, so Run is disabled exactly while the lock toggle is
		// selected.
		runModelButton.setEnabled(!(gp.frame.get_lock()));
		lockToggleButton.setSelected(gp.frame.get_lock());
		overlayToggleButton.setSelected(gp.frame.get_overlay());
		fftToggleButton.setSelected(gp.fftVisible);

		// The grid toggle is set again further down from get_grid, and that later value is the one
		// that stays.
		gridToggleButton.setSelected (gp.plot.getGrid());

		// Table mode hides every control that only applies to plots; the histogram button stays
		// visible in both modes.
		boolean isTable = gp.get_table();
		tableToggleButton.setSelected (isTable);
		legendToggleButton.setVisible(!isTable);
		legendToggleButton.setSelected (gp.get_legend());
		parametersToggleButton.setVisible(!isTable);
		parametersToggleButton.setSelected (gp.get_params());

		lineAppearancePopupButton.setVisible(!isTable);
		if (!isTable) {
			// Wide lines are reported as on only when the plot's line width equals the view's
			// thick pen width exactly.
			lineAppearancePopupButton.setStates (gp.plot.flags.color, 
							gp.plot.getLineWidth() == gp.thick_pen, 
							gp.plot.flags.dashed, 
							gp.plot.flags.line, 
							gp.plot.flags.dot);
		}

		gridToggleButton.setVisible(!isTable);
		gridToggleButton.setSelected(gp.get_grid());

		readoutToggleButton.setVisible(!isTable);
		readoutToggleButton.setSelected(gp.get_readout());

		initialConditionsToggleButton.setVisible(!isTable);
		initialConditionsToggleButton.setEnabled(true);
		initialConditionsToggleButton.setSelected(gp.get_init_cond());
	
		zoomOutButton.setVisible(!isTable);
		noteButton.setVisible(!isTable);
		histogramButton.setVisible(true);
		nullclineButton.setVisible(!isTable);
		
		updateSize();
	}

	private void updateSize() {
		int height = 0;
		int width =  0;
		Dimension dim = getSize();
		Dimension sdim;
		// Width of the view's other toolbar; if it reports zero, this bar's own width is used
		// instead.
		sdim = gp.getSBToolbarDimension();

		Component[] comps = getComponents();
		int numButtons = comps.length;

		// Read again on every call, so a changed preference takes effect on the next resize.
		wantLargeIcons = ElviMex.app.prefs.getAsBoolean(prefStrs.Graph+"."+prefStrs.LargeIcons, false);		

		if (sdim.width == 0) {
			sdim.width = dim.width;
		}

		// use largest icon that fits down size to smallest
		if (wantLargeIcons && sdim.width > dim.width - (2*fullWidth)) {

			setShowingLargeIcons(true);
			height = fullHeight;
			width = fullWidth;

		} else {
			setShowingLargeIcons(false);
			height = fullHeight/2;
			width = fullWidth/2;
		}
		setMinimumSize (new Dimension (150, height+1));
		// Sized as if every component had a large slot, plus a third of a slot: 15 components give
		// 44*15+14 = 674, with a height of 27 (large) or 14 (small).
		setPreferredSize (new Dimension (fullWidth*numButtons+(fullWidth/3), height+1));
		setMaximumSize (new Dimension (fullWidth*numButtons+(fullWidth/3), height+1));
	}

	/**
	 * Builds image names from iconString plus L or S for the size and U or D for up or down; for
	 * example "Grid" at small size gives "GridSU" and "GridSD". The button is then fixed at the
	 * size of the images, or of its text if the images are not found.
	 */
	void attachIconSet (AbstractButton b, String iconString) {
		int height = 0;
		int width =  0;
		Image [] icons = new Image[4];
		ImageIcon [] images = new ImageIcon[4];
		String upStr = new String(iconString);
		String downStr = new String(iconString);

		if (showingLargeIcons) {
			downStr += "LD";
			upStr += "LU";
		} else {
			downStr += "SD";
			upStr += "SU";
		}
		
		URL u, d;

		// macOS
		if (ElviMex.isRunningOnMac()) {
			icons[0] = Toolkit.getDefaultToolkit().getImage("NSImage://"+upStr);
			icons[1] = Toolkit.getDefaultToolkit().getImage("NSImage://"+downStr);
			images[0] = new ImageIcon (icons[0]);
			images[1] = new ImageIcon (icons[1]);
			if (iconString.equals("IC") || iconString.equals("Nullcline") || iconString.equals("Zoom") || iconString.equals("Run")) {
				icons[2] = Toolkit.getDefaultToolkit().getImage("NSImage://Disabled"+upStr);
				icons[3] = Toolkit.getDefaultToolkit().getImage("NSImage://Disabled"+downStr);
				images[2] = new ImageIcon (icons[2]);
				images[3] = new ImageIcon (icons[3]);
			}
			// Only the up image is tested: if it has no height, both named images are dropped and
			// the GIF lookup below runs.
			if (images[0].getIconHeight() <= 0) {
				icons[0] = null;
				icons[1] = null;
			}
		}

		// use gif if nothing else
		downStr = downStr + ".gif";
		upStr = upStr + ".gif";

		if (icons[0] == null || icons[1] == null) {
			// GIF files are looked up relative to COutputView's package, for example
			// resource/GridSU.gif.
			u = COutputView.class.getResource("resource/"+upStr);
			d = COutputView.class.getResource("resource/"+downStr);
			if (u != null) {
				icons[0] = Toolkit.getDefaultToolkit().getImage(u);
				images[0] = new ImageIcon (icons[0]);
			}
			if (d != null) {
				icons[1] = Toolkit.getDefaultToolkit().getImage(d);
				images[1] = new ImageIcon (icons[1]);
			}
		}

		if (icons[1] != null && icons[0] != null) {   // successfully found all icons
			// Clears the text so that only the image shows; the up image is normal and the down
			// image marks the selected state.
			b.setText(cn.emptyStr);
			b.setIcon(images[0]);
			height = images[0].getIconHeight();
			width = images[0].getIconWidth();
			b.setSelectedIcon(images[1]);
			if (ElviMex.isRunningOnMac() && (iconString.equals("IC") || iconString.equals("Nullcline") || iconString.equals("Zoom") || iconString.equals("Run"))) {
				b.setDisabledIcon(images[2]);
				b.setDisabledSelectedIcon(images[3]);
			}
		} else {
			if (icons[1] == null) System.out.println("Resource not found: "+downStr);
			if (icons[0] == null) System.out.println("Resource not found: "+upStr);
			// no icon so set the text
			b.setText(iconString);
			// Clearing the fixed size lets getPreferredSize measure the text label instead of
			// returning the size left from an earlier icon set.
			b.setPreferredSize(null);
			width = b.getPreferredSize().width;
			height = b.getPreferredSize().height;
		}

		// Minimum, maximum and preferred sizes are all set the same, so the flow layout cannot
		// stretch or squeeze the button.
		b.setMaximumSize(new Dimension(width, height));
		b.setMinimumSize(new Dimension(width, height));
		b.setPreferredSize(new Dimension(width, height));
		b.setMargin(new Insets(0,0,0,0));
		b.setHorizontalAlignment(SwingConstants.CENTER);
	}

	/**
	 * Keeps its icon base name so reset can reload the images at the current size.
	 */
	class MyButton extends JButton {

		private String iconString;
		
		public MyButton (COutputView gp, String toolTip, String iconString) {
			super();
			setToolTipText(toolTip);
			this.iconString = iconString;
			attachIconSet (this, iconString);
			if (gp != null) addActionListener (gp);
		}

		public void reset() {
			attachIconSet (this, iconString);
		}
	}

	/**
	 * Menu items 0 to 3 are checkboxes in the order color, wide lines, lines, dots, followed by
	 * radio items for the color tables.
	 */
	class LineAppearancePopupMenuButton extends PopupMenuButton {
		private COutputView gp = null;

		String iconString;
		
		public LineAppearancePopupMenuButton (COutputView gp, String label, String iconString, String itemsText[]) {
			super (label);
			this.gp = gp;
			this.iconString = iconString;
			attachIconSet(this, iconString);
			addNewCheckboxItems(itemsText);
			addRadioItems ("Select Color Table", ColorTable.colorTableNames);
			setToolTipText(label);
			setMargin(new Insets(0,0,0,0));
			setHorizontalAlignment(SwingConstants.CENTER);
		}

		/**
		 * Sets checkboxes 0 to 3 in the same order as the constructor's item list.
		 */
		public void setStates (boolean colored, boolean thick, boolean dashed, boolean lines, boolean dotted) {
			setItemState (0, colored);
			setItemState (1, thick);
			setItemState (2, lines);
			setItemState (3, dotted);
		}

		/**
		 * Any menu action pushes all four checkbox states to the view. The color table is applied
		 * only when a radio item fired the action.
		 */
		public void actionPerformed (ActionEvent e) {
			boolean color, thick, line, dot;

			color = getItemState(0);
			thick = 	getItemState(1);
			line = 	getItemState(2);
			dot =  	getItemState(3);

			try {
				gp.setUseColors (color);
				gp.setWideLines (thick);
				gp.setShowLines (line);
				gp.setShowDataPoints (dot);
				if (e.getSource() instanceof JRadioButtonMenuItem) {
					gp.setColorTable (getRadioSelection());	
				}
			} catch (Exception ex) {
				app.debug.report (ex);
			}	
			
		}
		
		public void reset() { attachIconSet (this, iconString); }
	}
}
