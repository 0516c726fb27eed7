package elvimex;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.awt.image.BufferedImage;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.LineNumberReader;
import java.util.StringTokenizer;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
*
* The class  TabSplitter extends JTabbedPaneWithCloseIcon so I can provide
* drag and drop behavior for the JPanels in the tabs.
*
*/
public class TabSplitter extends JTabbedPaneWithCloseIcon {

    /**
     * Not read anywhere in this class; loadMe uses it to create the panels.
     */
    protected Document doc;

    /**
     * True from the first drag event that lands on a tab until the mouse is released.
     */
    private boolean dragging = false;

    /**
     * Snapshot of the dragged tab, drawn under the mouse while dragging. It is null when no drag
     * is in progress.
     */
    private Image tabImage = null;

    /**
     * Top-left corner for drawing tabImage. It is null while the mouse is outside, which hides the
     * dragged image.
     */
    private Point currentMouseLocation = null;

    /**
     * Index of the tab picked up when the drag began. mouseReleased moves the tab at this index.
     */
    private int draggedTabIndex = 0;



    public TabSplitter() {
        super();

        // add a change listener to handle tab switches...
        addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent evt) {
                // Safe to cast because the listener is only added to this pane.
                TabSplitter pane = (TabSplitter)evt.getSource();
                // Get current tab
                int idx = pane.getSelectedIndex();
                // The index is -1 when there are no tabs.
                if (idx >= 0) {
                    Component comp = TabSplitter.this.getComponentAt(idx);
                    if (comp instanceof DocPanel) {
                        DocPanel dp = (DocPanel)comp;
                        dp.setIsTop(true);
                    }
                }
            }
        });

        // add motion listener to handle mouse drag for tab dropping...
        addMouseMotionListener(new MouseMotionAdapter() {
            public void mouseDragged(MouseEvent e) {
                // Only the first drag event over a tab takes the snapshot. Later events just move
                // the image. A drag that starts off the tabs does nothing.
                if (dragging==false) {
                    int tabNumber = getUI().tabForCoordinate(TabSplitter.this, e.getX(), e.getY());
                    if (tabNumber >= 0) {
                        draggedTabIndex = tabNumber;
                        Rectangle bounds = getUI().getTabBounds(TabSplitter.this, tabNumber);

                        // Paint the tabbed pane to a buffer
                        Image totalImage = new BufferedImage(getWidth(), getHeight(), BufferedImage.TYPE_INT_ARGB);
                        Graphics totalGraphics = totalImage.getGraphics();
                        // Clipping to the tab bounds keeps the paint to just the dragged tab.
                        totalGraphics.setClip(bounds);
                        // Don't be double buffered when painting to a static image.
                        setDoubleBuffered(false);
                        paintComponent(totalGraphics);

                        // Paint just the dragged tab to the buffer
                        tabImage = new BufferedImage(bounds.width, bounds.height, BufferedImage.TYPE_INT_ARGB);
                        Graphics graphics = tabImage.getGraphics();
                        // Copies the source rectangle into tabImage at 0,0. For example, bounds
                        // (40,0,80,24) copy the pixels x 40..120, y 0..24.
                        graphics.drawImage(totalImage, 0, 0, bounds.width, bounds.height, bounds.x, bounds.y, bounds.x + bounds.width, bounds.y + bounds.height, TabSplitter.this);

                        // Set only after tabImage is complete, because paintComponent draws
                        // whenever dragging is true.
                        dragging = true;
                        repaint();
                    }
                }
                else {
                    currentMouseLocation = e.getPoint();
                    // Need to repaint
                    repaint();
                }
                super.mouseDragged(e);
            }
        });

        // add the mouse listener that starts the process
        addMouseListener(new MouseAdapter() {
            public void mousePressed(MouseEvent e) {
                getUI().tabForCoordinate(TabSplitter.this, e.getX(), e.getY());

                // Get the current tab
                TabSplitter pane = (TabSplitter)e.getSource();
                int idx = pane.getSelectedIndex();
                if (idx >= 0) {
                    Component comp = TabSplitter.this.getComponentAt(idx);
                    if (comp instanceof DocPanel) {
                        DocPanel dp = (DocPanel)comp;
                        dp.setIsTop(true);
                    }
                }
            }

            public void mouseEntered(MouseEvent e) {
                currentMouseLocation = e.getPoint();
            }

            public void mouseExited(MouseEvent e) {
                currentMouseLocation = null;
                // no repaint needed here.
            }

            public void mouseReleased(MouseEvent e) {
                if (dragging) {
                    // The drop target is found at a fixed y of 10, so only the horizontal position
                    // of the release matters. This assumes the tabs run along the top. If no tab
                    // is there, nothing moves.
                    int tabNumber = getUI().tabForCoordinate(TabSplitter.this, e.getX(), 10);
                    if (tabNumber >= 0) {
                        Component comp = getComponentAt(draggedTabIndex);
                        String title = getTitleAt(draggedTabIndex);
                        // The tab is removed before it is inserted, so tabNumber counts positions
                        // after removal. With tabs A B C, dragging A onto C gives B C A.
                        removeTabAt(draggedTabIndex);
                        if (showCloseTabs) {
                            insertTab(title, new CloseTabIcon(null), comp, null, tabNumber);
                        }
                        else {
                            insertTab(title, null, comp,null, tabNumber);
                        }
                        setSelectedIndex(tabNumber);
                    }
                }
                // This reset runs on every release, including releases with no drag and drops
                // outside the tabs.
                dragging = false;
                tabImage = null;
                // Always need to repaint.
                repaint();
            }
        });
    }


    /** Returns true if the given Component is in the TabSplitter.  **/
    public boolean containsComponent(Component comp) {
        // Matches by identity, not equals.
        Component comps [] = this.getComponents();
        for(int i=0; i< comps.length; i++) {
            if (comps[i] == comp) {
                return true;
            }
        }
        return false;

    }

    /**
     * Override setSelectedComponent so I can set the DocPanel to be on top.
     * @param comp the component to select
     */
    public void setSelectedComponent(Component comp) {
        // The panel is marked top before selection, so it is already top when the change listener
        // fires.
        if (comp instanceof DocPanel) {
            DocPanel dp = (DocPanel)comp;
            dp.setIsTop(true);
        }
        super.setSelectedComponent(comp);
    }


    /**  Paint the tab to its new location.  */
    protected void	paintComponent(Graphics g) {
        super.paintComponent(g);

        // All three are needed. A drag can be active while the mouse is outside the pane, and then
        // the location is null.
        if (dragging && currentMouseLocation != null && tabImage != null) {
            g.drawImage(tabImage, currentMouseLocation.x, currentMouseLocation.y, this);
        }
    }


    /** Issue closeIt() for the components that are DocPanel's */
    public void closeIt() {
        int count = getComponentCount();
        for(int i=0; i< count; i++) {
            Component comp = getComponentAt(i);
            if (comp instanceof DocPanel) {
                DocPanel dp = (DocPanel)getComponentAt(i);
                dp.closeIt();
            }
        }
    }



    public void setDoc(Document doc) {
        this.doc = doc;
    }


    /**
     * Save the selected index and the savable DocPanel's, enclosed in
     * <TabSplitter></TabSplitter>.
     *
     */
    public void saveMe(BufferedWriter bw) throws IOException, Exception
    {
        // The format written here is what loadMe parses: tags on their own lines and the index as
        // the second whitespace token.
        bw.write("<TabSplitter>\n");
        // This index counts only the tabs before the selected one that are saved below, so on
        // reload it refers to the same panel among those written.
        int selectedIndex = getSelectedIndex();
        int savedIndex = selectedIndex;
        for(int i=0; i< selectedIndex; i++) {
            Component comp = getComponentAt(i);
            if (!(comp instanceof DocPanel) || !((DocPanel)comp).canSave()) {
                savedIndex--;
            }
        }
        bw.write( "<SelectedIndex> " + savedIndex + " </SelectedIndex>\n");
        // store the tab panes
        int count = getComponentCount();
        for(int i=0; i< count; i++) {
            Component comp = getComponentAt(i);
            if (comp instanceof DocPanel) {
                DocPanel dp = (DocPanel)getComponentAt(i);
                if (dp.canSave()) {
                    dp.saveMe(bw);
                }
            }
        }
        bw.write("</TabSplitter>\n");
    }



    private String getIdInBrackets(String id) {
        return("<" + id + ">");
    }


    /**
     * LineNumberReader contains the saved docPanes, which are created and
     * added to this panel until </TabSplitter> is read.
     *
     */
    public void loadMe(LineNumberReader br) throws IOException, ClassNotFoundException,
                      IllegalAccessException, InstantiationException, ParseException, Exception
    {
        // the TabSplitterBegin flag has already been read.
        boolean done=false;
        int selectedIndex=0;
        int pageIdx=0;
        while (done == false)
        {
            // If the end tag is never found, loading stops quietly and keeps the panels read so
            // far.
            String line = br.readLine();
            if (line == null) {
                // Don't throw an exception, but break gracefully.
                break;
            }
            // Blank lines are allowed and fall through to be ignored. Any other line must start
            // with "<", or the current line number is thrown.
            if (!line.equals("")  &&  ! line.startsWith("<") ) {
                throw new ParseException("" + br.getLineNumber());
            }
            // This is a prefix test, so text after the end tag on the same line is ignored.
            if (line.startsWith("</TabSplitter>"))
            {
                // have found the end of the TabSplitter.
                done = true;
                break;
            }
            else if (line.startsWith("<SelectedIndex>"))
            {
                StringTokenizer st = new StringTokenizer(line);
                st.nextToken(); // "<SelectedIndex>"
                // For "<SelectedIndex> 2 </SelectedIndex>" this gives 2. A missing or non-integer
                // token throws.
                selectedIndex = Integer.valueOf(st.nextToken()).intValue();
            }
            else {

                // STARTING A NEW DOCPANE
                int idx = line.indexOf(">");
                if (idx >0) {
                    // The class name lies between the leading "<" and the first ">". For example,
                    // "<Foo>" gives "Foo".
                    String classname = line.substring(1, idx);
                    DocPanel dp  = doc.createDocPanel(classname);
                    if (dp != null) {
                        // The panel reads its own section from the same reader. The loop then
                        // resumes after that section.
                        dp.loadMe(br);
                        // Bogus panels are read so their lines are used up, but they are never
                        // added.
                        if (dp.is_bogus == false) {
                            add(dp);
                            pageIdx++;
                        }
                    }

                }
           }

        }

        // select the page number
        if (selectedIndex >=0) {
            int count = getComponentCount();
            // An out-of-range index from the file is ignored, and the default selection is kept.
            if (selectedIndex  < count) {
                setSelectedIndex(selectedIndex);
            }
        }
    }

    /**
     * Finds the tab by identity and renames only the first match. Does nothing if dp is not here.
     */
    public void setTabTitle(DocPanel dp, String title) {
        Component comps [] = this.getComponents();
        for(int i=0; i<comps.length; i++) {
            if (comps[i] == dp) {
                this.setTitleAt(i, title);
                break;
            }
        }
    }
}
