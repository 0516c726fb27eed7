/*
 * Hosts a document view split into left, middle and right containers placed side by side by the
 * inner layout manager, with two draggable dividers between them. Each side container holds a
 * single DocPanel that is replaced on each add, while the middle holds DocPanels as tabs in its
 * two tab sets. Dragging a divider writes a new width into the layout manager's shared fields and
 * revalidates, and layoutContainer clamps and applies those widths. Lookups by id walk every
 * container, saveMe and loadMe write and read a tagged line format, and print, preview and export
 * first ask a dialog which contained panel to act on.
 */
package elvimex;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.LineNumberReader;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.JPanel;

public class MultiPanel extends DocPanel {
    /**
     * Modes handed to PanelChoiceDialog by printPreview, print and saveAs respectively.
     */
    public final static int PRINTPREVIEW = 0;
    public final static int PRINT = 1;
    public final static int EXPORT = 2;


    /**
     * Values of a DocPanel's mp_which that addPanel routes on; MP_NONE or any other value leaves
     * the panel unadded and addPanel returns false.
     */
    public final static int MP_NONE = 0;
    public final static int MP_LEFT = 1;
    public final static int MP_MIDDLE = 2;
    public final static int MP_RIGHT = 3;
    public static String id = "elvimex.MultiPanel";

    public SidePanel leftPanel = new SidePanel();
    public MiddlePanel middlePanel = new MiddlePanel();
    public SidePanel rightPanel = new SidePanel();

    /**
     * Created in the constructor; layoutContainer shows, hides and positions them beside the
     * visible side panels.
     */
    private Divider westDiv;
    private Divider eastDiv;
    /**
     * Built during field initialization after the three panels exist, so its 150x500 preferred
     * size replaces the 200x400 that SidePanel's constructor set.
     */
    private TripleLayoutManager tlm =
            new TripleLayoutManager(leftPanel, middlePanel, rightPanel);

    /**
     * Plain BorderLayout holder for the one DocPanel put in by addToLeftPanel or addToRightPanel;
     * it reports that it cannot be closed, saved, exported or printed, and its close and select
     * calls do nothing.
     */
    private class SidePanel extends DocPanel {
        public SidePanel() {
            this.setLayout(new BorderLayout());
            this.setVisible(true);
            // Together with panelWidth, this 150 pixel minimum is the floor layoutContainer
            // enforces on a visible side panel's width.
            this.setMinimumSize(new Dimension(150, 100));
            this.setPreferredSize(new Dimension(200, 400));
        }

        public void closePanel(DocPanel dp) {
        }

        public void setSelectedComponent(Component comp) {
        }

        @Override
        public void init() {
        }

        @Override
        protected boolean isClosable() {
            return false;
        }

        @Override
        public boolean canExport() {
            return false;
        }

        @Override
        public boolean canSave() {
            return false;
        }

        @Override
        public void saveAs() throws IOException {
        }

        @Override
        public void print() {
        }

        @Override
        public void printPreview() {
        }

        @Override
        public boolean canPrint() {
            return false;
        }
    }

    /**
     * Lays out the left, middle and right panels side by side, with
     * draggable dividers between them.
     */
    public class TripleLayoutManager implements LayoutManager {
        private JPanel left, right, middle;
        /**
         * Used both as the initial preferred width and as a lower bound on side widths during
         * layout.
         */
        int panelWidth = 150;
        /**
         * Reported as the layout height whatever the children's heights are.
         */
        int panelHeight = 500;
        /**
         * Persist between layouts; the dividers overwrite them during a drag and layoutContainer
         * then clamps them.
         */
        int leftWidth, rightWidth;
        /**
         * -1 while the west divider is dragged, 1 for the east, 0 otherwise; decides which side
         * gives up width when the middle would fall below its minimum.
         */
        int whichDivider = 0;

        public TripleLayoutManager(JPanel aleft, JPanel amiddle, JPanel aright) {
            left = aleft;
            middle = amiddle;
            right = aright;

            Dimension prefDim = new Dimension(panelWidth, panelHeight);
            left.setPreferredSize(prefDim);
            middle.setPreferredSize(prefDim);
            right.setPreferredSize(prefDim);
        }

        public void addLayoutComponent(String name, Component comp) {
            // Not used in this layout manager
        }

        /**
         * Clearing the matching reference makes layoutContainer's null checks treat that slot as
         * absent.
         */
        public void removeLayoutComponent(Component comp) {
            if (comp == left)
                left = null;
            else if (comp == right)
                right = null;
            else if (comp == middle)
                middle = null;
        }

        /**
         * Sums the three minimum widths, without the 5 pixel dividers; e.g. side minimums of 150
         * each plus a middle minimum M give 300 + M wide, always panelHeight tall.
         */
        public Dimension minimumLayoutSize(Container parent) {
            Dimension leftMin = left.getMinimumSize();
            Dimension middleMin = middle.getMinimumSize();
            Dimension rightMin = right.getMinimumSize();

            return new Dimension(leftMin.width + middleMin.width + rightMin.width,
                    panelHeight);
        }

        public Dimension preferredLayoutSize(Container parent) {
            return minimumLayoutSize(parent);
        }

        /**
         * Works inside the target's insets, keeps each visible side's stored width within its
         * floor, gives the middle what is left, and places the dividers in the 5 pixel gaps.
         */
        public void layoutContainer(Container target) {
            Insets insets = target.getInsets();
            int north = insets.top;
            int south = target.getSize().height - insets.bottom;
            int west = insets.left;
            int east = target.getSize().width - insets.right;
            int middleWidth = 0;
            int leftDivWidth = 0;
            int rightDivWidth = 0;

            Dimension leftMin = left.getMinimumSize();
            Dimension rightMin = right.getMinimumSize();
            Dimension middleMin = middle.getMinimumSize();


            // A stored or dragged width below the floors is raised; e.g. dragging the left panel
            // down to 120 lays it out at 150.
            if (left != null && left.isVisible()) {
                leftWidth = Math.max(leftWidth, leftMin.width);
                leftWidth = Math.max(leftWidth, panelWidth);
            } else
                leftWidth = 0;

            if (right != null && right.isVisible()) {
                rightWidth = Math.max(rightWidth, rightMin.width);
                rightWidth = Math.max(rightWidth, panelWidth);
            } else
                rightWidth = 0;

            // Allocate extra space to the middle panel
            if (middle != null && middle.isVisible()) {
                // A 5 pixel divider gap is reserved only next to a visible side panel.
                if (left != null && left.isVisible())
                    leftDivWidth = 5;
                if (right != null && right.isVisible())
                    rightDivWidth = 5;
                // Example: a 1000 pixel wide area with sides 200 and 150 and both gaps leaves 1000
                // - 360 = 640 for the middle.
                middleWidth = (east - west) -
                        (leftWidth + rightWidth + leftDivWidth + rightDivWidth);
                // The shortfall is taken from the side being dragged, or with no drag from the
                // side with more width above its minimum, ties going to the right; e.g. middle
                // minimum 300, computed 250, west drag: left shrinks by 50.
                if (middleWidth < middleMin.width) {
                    if (whichDivider == -1) {
                        leftWidth -= middleMin.width - middleWidth;
                        middleWidth = middleMin.width;
                    } else if (whichDivider == 1) {
                        rightWidth -= middleMin.width - middleWidth;
                        middleWidth = middleMin.width;
                    } else {
                        int rightOver = rightWidth - right.getMinimumSize().width;
                        int leftOver = leftWidth - left.getMinimumSize().width;

                        if (leftOver > rightOver) {
                            leftWidth -= middleMin.width - middleWidth;
                        } else {
                            rightWidth -= middleMin.width - middleWidth;
                        }
                        middleWidth = middleMin.width;
                    }
                }
                westDiv.setVisible(left != null && left.isVisible());
                eastDiv.setVisible(right != null && right.isVisible());
            } else {
                // With the middle hidden, a visible side takes half the width when the other side
                // is visible and the whole width otherwise.
                if (right.isVisible()) // give extra to the left since middle isn't visible
                {
                    leftWidth = (east - west) / 2;
                } else {
                    leftWidth = (east - west);
                }
                    
                if (left.isVisible()) // give extra to the right since middle isn't visible
                {
                    rightWidth = (east - west) / 2;
                } else {
                    rightWidth = (east - west);
                }
                
            }

            // Set bounds for each of the panels
            if (left != null && left.isVisible())
                left.setBounds(west, north, leftWidth, south - north);
            // The right panel is anchored to the east edge, so its x comes from subtracting its
            // width.
            if (right != null && right.isVisible())
                right.setBounds(east - rightWidth, north, rightWidth, south - north);
            if (middle != null && middle.isVisible()) {
                // The middle starts after the left panel and its divider gap, which is zero when
                // the left panel is hidden.
                middle.setBounds(west + leftWidth + leftDivWidth, north,
                        middleWidth, south - north);
                if (left != null && left.isVisible())
                    westDiv.setBounds(west + leftWidth, north, leftDivWidth, south - north);
                if (right != null && right.isVisible())
                    eastDiv.setBounds(east - rightWidth - rightDivWidth, north,
                            rightDivWidth, south - north);
            }
        }
    }

    /**
     * Five pixel strip that turns horizontal mouse drags into a new width for its side panel.
     */
    class Divider extends JPanel implements MouseListener, MouseMotionListener {
        Point anchor;
        MultiPanel mp;
        boolean isWest;

        public Divider(MultiPanel mp, boolean isWest) {
            this.mp = mp;
            this.isWest = isWest;
            setBackground(Color.lightGray);
            addMouseListener(this);
            addMouseMotionListener(this);
        }

        public Dimension getMinimumSize() {
            return new Dimension(5, 300);
        }

        public Dimension getPreferredSize() {
            return getMinimumSize();
        }

        public void mouseEntered(MouseEvent me) {
            setCursor(Cursor.getPredefinedCursor(Cursor.W_RESIZE_CURSOR));
        }

        public void mouseExited(MouseEvent me) {
            setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
        }

        /**
         * Clearing the anchor makes the next drag start fresh, and resetting whichDivider returns
         * later layouts to the default shrink rule.
         */
        public void mouseReleased(MouseEvent me) {
            anchor = null;
            mp.tlm.whichDivider = 0;
        }

        public void mousePressed(MouseEvent me) {
        }

        public void mouseClicked(MouseEvent me) {
        }

        /**
         * The first drag event only records the anchor; later ones measure from it in the
         * divider's own coordinates, and since the divider moves with each relayout the difference
         * is the pointer's offset from where it was grabbed, e.g. grabbed at x=2, now at x=12
         * gives +10.
         */
        public void mouseDragged(MouseEvent me) {
            Point pt = me.getPoint();
            if (anchor == null) {
                anchor = new Point(pt);
            } else {
                int diff = pt.x - anchor.x;
                Dimension leftSize, rightSize;

                if (isWest) {
                    leftSize = mp.leftPanel.getSize();
                    leftSize.width += diff;
                    mp.tlm.leftWidth = leftSize.width;
                    mp.tlm.whichDivider = -1;
                } else {
                    // Moving the east divider right narrows the right panel, so the offset is
                    // subtracted.
                    rightSize = mp.rightPanel.getSize();
                    rightSize.width -= diff;
                    mp.tlm.rightWidth = rightSize.width;
                    mp.tlm.whichDivider = 1;
                }
                // Revalidating runs layoutContainer, which applies and clamps the new width.
                mp.invalidate();
                mp.revalidate();
            }
        }

        public void mouseMoved(MouseEvent me) {
        }
    }

    /**
     * Both dividers must exist before the first layout because layoutContainer calls setVisible on
     * them; component positions come from layoutContainer, not from the add order.
     */
    public MultiPanel() {
        setLayout(tlm);
        add(leftPanel);
        add(middlePanel);
        add(rightPanel);
        westDiv = new Divider(this, true);
        add(westDiv);
        eastDiv = new Divider(this, false);
        add(eastDiv);
        this.makeMaximizable = true;
    }

    public void setMiddlePanelSelectedComponent(Component comp) {
        middlePanel.setSelectedComponent(comp);
    }

    /**
     * Passes the document on to all three containers as well as this panel.
     */
    public void setDoc (Document doc) {
        super.setDoc(doc);
        leftPanel.setDoc(doc);
        rightPanel.setDoc(doc);
        middlePanel.setDoc(doc);
    }


    /**
     * Picks between the two middle tab sets' selections; when both have one, the right wins only
     * if the left's lastAccessed compares less, so ties go to the left.
     */
    public DocPanel getMiddleSelectedDocPanel() {
        DocPanel left = (DocPanel) middlePanel.leftts.getSelectedComponent();
        DocPanel right = (DocPanel) middlePanel.rightts.getSelectedComponent();

        if (left != null && right == null) {
            return left;
        } else if (right != null && left == null) {
            return right;
        } else if (left != null && right != null) {
            if (left.lastAccessed.compareTo(right.lastAccessed) < 0) {
                return right;
            } else {
                return left;
            }

        } else {
            return null;
        }
    }

    public Dimension getMinimumSize() {
        return tlm.minimumLayoutSize(this);
    }

    public Component[] getMiddleComponents() {
        return middlePanel.getComponents();
    }

    /**
     * Returns the side or middle container holding dp, directly or as a tab in one of the middle's
     * tab sets, or null if none does.
     */
    private JPanel getContainer(DocPanel dp) {
        // Search order is left, middle, each middle tab set, then right, and the first container
        // found is returned.
        Component[] left = leftPanel.getComponents();
        int i;

        for (i = 0; i < left.length; i++) {
            if (left[i] == dp) {
                return tlm.left;
            }
        }

        Component[] middle = middlePanel.getComponents();

        for (i = 0; i < middle.length; i++) {
            if (middle[i] == dp) {
                return tlm.middle;
            }
        }

        for (TabSplitter ts : new TabSplitter[] { middlePanel.leftts, middlePanel.rightts }) {
            Component[] tabs = ts.getComponents();

            for (i = 0; i < tabs.length; i++) {
                if (tabs[i] == dp) {
                    return tlm.middle;
                }
            }
        }

        Component[] right = rightPanel.getComponents();

        for (i = 0; i < right.length; i++) {
            if (right[i] == dp) {
                return tlm.right;
            }
        }

        // nope, did not find it
        return null;
    }

    /**
     * Toggle the visibility of the container holding a DocPanel
     */
    public void togglePanel(DocPanel dp) {
        // Visibility belongs to the whole container, so every panel sharing it is hidden or shown
        // together; validate lays it out at once.
        JPanel pan = this.getContainer(dp);

        pan.setVisible(!pan.isVisible());
        pan.invalidate();
        pan.validate();
        pan.repaint();
    }

    /**
     * Reports the visibility of the panel's container, not of the panel itself.
     */
    public boolean panelIsVisible(DocPanel dp) {
        return this.getContainer(dp).isVisible();
    }

    /**
     * Unknown ids and panels that sit in no container are ignored.
     */
    public void showPanel(String panelId) {
        DocPanel dp = findDocPanelById(panelId);

        if (dp != null) {
            JPanel pan = this.getContainer(dp);

            if (pan != null)
                pan.setVisible(true);
        }
    }

    /**
     * Names other than left, middle and right are ignored; no relayout is requested here.
     */
    public void hideContainer(String which) {
        if (which.equals("left")) {
            leftPanel.setVisible(false);
        } else if (which.equals("middle")) {
            middlePanel.setVisible(false);
        } else if (which.equals("right")) {
            rightPanel.setVisible(false);
        }
    }

    public void showContainer(String which) {
        if (which.equals("left")) {
            leftPanel.setVisible(true);
        } else if (which.equals("middle")) {
            middlePanel.setVisible(true);
        } else if (which.equals("right")) {
            rightPanel.setVisible(true);
        }
    }

    public void hidePanel(String panelId) {
        DocPanel dp = findDocPanelById(panelId);

        if (dp != null) {
            JPanel pan = this.getContainer(dp);

            if (pan != null)
                pan.setVisible(false);
        }
    }

    /**
     * The side panels' closePanel does nothing, so only the middle acts on this.
     */
    public void closePanel(DocPanel dp) {
        leftPanel.closePanel(dp);
        rightPanel.closePanel(dp);
        middlePanel.closePanel(dp);
    }

    public void hidePanel(DocPanel dp) {
        JPanel pan = this.getContainer(dp);

        if (pan != null)
            pan.setVisible(false);
    }

    /**
     * Each side holds one panel: removeAll drops the previous one before the new one fills the
     * center; always returns true.
     */
    public boolean addToLeftPanel(DocPanel dp) {
        leftPanel.removeAll();
        leftPanel.add(dp, BorderLayout.CENTER);
        return true;
    }

    public boolean addToRightPanel(DocPanel dp) {
        rightPanel.removeAll();
        rightPanel.add(dp, BorderLayout.CENTER);
        return true;
    }


    /**
     * New middle panels always go to the left tab set, titled with dp.getName(), and become its
     * selection while the middle is made visible.
     */
    public boolean addToMiddlePanel(DocPanel dp) {

        middlePanel.leftts.addTab(dp.getName(), dp);

        middlePanel.setVisible(true);
        middlePanel.leftts.setSelectedComponent(dp);

        return true;
    }

    /**
     * Tries every container; Swing's remove does nothing for a component that is not a child.
     */
    public void removePanel(DocPanel dp) {
        leftPanel.remove(dp);
        rightPanel.remove(dp);
        middlePanel.leftts.remove(dp);
        middlePanel.rightts.remove(dp);
    }

    public boolean addPanel(DocPanel dp) {
        boolean ret = false;

        // Panels flagged is_bogus are refused before any routing.
        if (dp.is_bogus)
            return false;

        if (dp.mp_which == MP_LEFT) {
            ret = addToLeftPanel(dp);
        } else if (dp.mp_which == MP_MIDDLE) {
            ret = addToMiddlePanel(dp);
        } else if (dp.mp_which == MP_RIGHT) {
            ret = addToRightPanel(dp);
        }

        return ret;
    }

    /**
     * Collects the DocPanels of the side panels and of the middle's tab sets, in left, middle,
     * right order.
     */
    public Vector<DocPanel> getAllDocPanels() {
        int i = 0;
        Vector<DocPanel> vec = new Vector<DocPanel>();
        Component[] left = leftPanel.getComponents();
        for (i = 0; i < left.length; i++) {
            // Only DocPanel children are collected; any other component is skipped.
            if (left[i] instanceof DocPanel)
                vec.add((DocPanel) left[i]);
        }

        for (TabSplitter ts : new TabSplitter[] { middlePanel.leftts, middlePanel.rightts }) {
            Component[] middle = ts.getComponents();
            for (i = 0; i < middle.length; i++) {
                if (middle[i] instanceof DocPanel)
                    vec.add((DocPanel) middle[i]);
            }
        }

        Component[] right = rightPanel.getComponents();
        for (i = 0; i < right.length; i++) {
            if (right[i] instanceof DocPanel)
                vec.add((DocPanel) right[i]);
        }
         return vec;
    }

    /**
     * Returns the first panel, in getAllDocPanels order, whose id equals panelId, or null when
     * none does.
     */
    public DocPanel findDocPanelById(String panelId) {
        Vector<DocPanel> vec = getAllDocPanels();
        for (int i = 0; i < vec.size(); i++) {
            DocPanel dp = vec.elementAt(i);
            if (dp.getId().equals(panelId))
                return dp;
        }
        return null;
    }

    public boolean canSave() {
        return true;
    }

    /**
     * Writes the three container visibilities as true or false words on one Vis line between open
     * and close tags.
     */
    private void saveConf(BufferedWriter bw) throws Exception {
        bw.write("<MultiPanelConf>" + "\n");
        bw.write("<Vis> " + leftPanel.isVisible() + " " + middlePanel.isVisible() + " " +
                rightPanel.isVisible() + " " + "</Vis>\n");

        bw.write("</MultiPanelConf>" + "\n");
    }


    /**
     * Writes the opening id tag, the superclass data, divider percent and orientation, then for
     * each tab set an idx line (0 left, 1 right) followed by its contents, then the closing tag
     * and a blank line; loadMe reads this back.
     */
    public void saveMe(BufferedWriter bw) throws IOException, Exception {

        bw.write(getIdInBracketsNl());
        super.saveMe(bw);
        bw.write("<DividerPercent> " + middlePanel.getDividerPercent() + " </DividerPercent>" + "\n");
        bw.write("<Orientation> " + middlePanel.getOrientation() + " </Orientation>" + "\n");
        if (middlePanel.leftts != null) {
            bw.write("<idx> " + 0 + " </idx>" + "\n");
            middlePanel.leftts.saveMe(bw);
        }
        if (middlePanel.rightts != null) {
            bw.write("<idx> " + 1 + " </idx>" + "\n");
            middlePanel.rightts.saveMe(bw);
        }


        bw.write(getNotIdInBracketsNl());
        bw.write("\n");

    }

    /**
     * Reads line by line until the closing id tag; running out of input throws ParseException
     * carrying the reader's line number.
     */
    public void loadMe(LineNumberReader br) throws IOException, IllegalAccessException, InstantiationException, ParseException, ClassNotFoundException, Exception {
        boolean done = false;
        int idx = 0;
        int orientation = 0;
        double dividerPercent = 1.0;

        while (!done) {

            String line = br.readLine();

            if (line == null) {
                throw new ParseException("" + br.getLineNumber());
            }
            if (line.startsWith("<DocPanel>")) {
                super.loadMe(br);
            } else if (line.startsWith(getNotIdInBrackets())) { // this panel is done
                done = true;
            } else if (line.startsWith("<idx>")) {
                // Tag values are the second whitespace token, e.g. "<idx> 1 </idx>" gives 1.
                StringTokenizer st = new StringTokenizer(line);

                st.nextToken();
                idx = Integer.parseInt(st.nextToken());
            } else if (line.startsWith("<DividerPercent>")) {
                StringTokenizer st = new StringTokenizer(line);

                st.nextToken();
                dividerPercent = Double.parseDouble(st.nextToken());
                // Each setting is applied to the middle panel as soon as it is read.
                middlePanel.setDividerPercent(dividerPercent);
            } else if (line.startsWith("<Orientation>")) {
                StringTokenizer st = new StringTokenizer(line);

                st.nextToken();
                orientation = Integer.parseInt(st.nextToken());
                middlePanel.setOrientation(orientation);
            } else if (line.startsWith("<TabSplitter>")) {
                // idx starts at 0, so a TabSplitter section with no idx line before it loads into
                // the left tab set.
                if (idx == 0) {
                    middlePanel.leftts.loadMe(br);
                } else {
                    middlePanel.rightts.loadMe(br);
                }
            } else { // try Document
                // Any unrecognized line is handed to Document.loadDoc when one is set and skipped
                // otherwise.
                if (Document.loadDoc != null)
                    Document.loadDoc.loadPanel(br, line);
            }
        }

    }


    public void init() {
    }

    public boolean isClosable() {
        return false;
    }

    public void closeIt() {
    }

    public boolean canExport() {
        return true;
    }

    /**
     * Asks the dialog which contained panel to export and exports that one, doing nothing if it
     * reports none.
     */
    public void saveAs() throws IOException {

        PanelChoiceDialog dlog = new PanelChoiceDialog(this, EXPORT);

        dlog.setVisible(true);
        DocPanel dp = dlog.getSelectedDocPanel();
        if (dp != null)
            dp.saveAs();
    }

    public boolean canPrint() {
        return true;
    }

    public void printPreview() {

        PanelChoiceDialog dlog = new PanelChoiceDialog(this, PRINTPREVIEW);

        dlog.setVisible(true);
        DocPanel dp = dlog.getSelectedDocPanel();
        if (dp != null)
            dp.printPreview();
    }

    public void print() {

        PanelChoiceDialog dlog = new PanelChoiceDialog(this, PRINT);

        dlog.setVisible(true);
        DocPanel dp = dlog.getSelectedDocPanel();
        if (dp != null)
            dp.print();
    }

    /**
     * Tab titles live in the middle's tab sets, so the request goes there.
     */
    public void setTabTitle(DocPanel dp, String title) {
        middlePanel.setTabTitle(dp, title);
    }
}
