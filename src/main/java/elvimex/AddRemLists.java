/*
 * A panel with two lists side by side and add and remove buttons between them. It moves the
 * selected entries from the left list to the right one and back, by button or by double-click.
 * After every move, click or selection change, init enables each button only while its source list
 * has a selection. listModel1 is public so callers can fill the left list; the right list's model
 * is visible only within the package.
 */
package elvimex;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.HeadlessException;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class AddRemLists extends JPanel implements ActionListener,
    ListSelectionListener
{
    JLabel jLabel1 = new JLabel();
    /**
     * The middle heading sits above the button column, so the two list headings line up with their
     * lists.
     */
    JLabel jLabel2 = new JLabel(cn.emptyStr);
    JLabel jLabel3 = new JLabel();

    /**
     * Entries are cast to String when they move, so the models must hold only strings.
     */
    public DefaultListModel listModel1 = new DefaultListModel<>();
    JList jList1 = new JList<>(listModel1);
    DefaultListModel listModel2 = new DefaultListModel<>();
    JList jList2 = new JList<>(listModel2);

    JPanel jPanel1 = new JPanel();
    JPanel jPanel2 = new JPanel();
    JPanel jPanel3 = new JPanel();
    JButton addButton = new JButton();
    JButton removeButton = new JButton();


    /**
     * Both lists register this listener, so a selection change in either one refreshes both
     * buttons.
     */
    public void valueChanged(ListSelectionEvent lse)
    {
        init();
    }


    /**
     * jbInit runs first so the labels exist, and the caller's heading texts are applied
     * afterwards.
     */
    public AddRemLists(String label1, String label3) throws Exception, HeadlessException
    {
        jbInit();
        jLabel1.setText(label1);
        jLabel3.setText(label3);
    }


    private void jbInit() throws Exception
    {
        this.setLayout(new BorderLayout());

        JPanel topPanel = new JPanel();
        this.add(topPanel, BorderLayout.NORTH);
        topPanel.setLayout(new GridLayout(1, 3));

        topPanel.add(jLabel1);
        topPanel.add(jLabel2);
        topPanel.add(jLabel3);


        JPanel centerPanel = new JPanel();
        centerPanel.setLayout(new GridLayout(1, 3));

        jList1.addMouseListener(new MyMouseAdapter());
        JScrollPane list1ScrollPane = new JScrollPane(jList1);
        jPanel1.setLayout(new BorderLayout());
        jPanel1.add(list1ScrollPane, BorderLayout.CENTER);
        list1ScrollPane.setMaximumSize(new Dimension(400, 400));

        jList1.addListSelectionListener(this);
        centerPanel.add(jPanel1);

        addButton.setMaximumSize(new Dimension(150, 25));
        addButton.setMinimumSize(new Dimension(120, 25));
        addButton.setPreferredSize(new Dimension(120, 25));
        addButton.setText(cn.addArrowStr);
        addButton.addActionListener(this);
        jPanel2.setLayout(new FlowLayout(FlowLayout.CENTER));
        jPanel2.add(addButton);

        removeButton.setMaximumSize(new Dimension(150, 25));
        removeButton.setMinimumSize(new Dimension(120, 25));
        removeButton.setPreferredSize(new Dimension(120, 25));
        removeButton.setText(cn.removeArrowStr);
        removeButton.addActionListener(this);
        jPanel2.add(removeButton);
        centerPanel.add(jPanel2);

        jPanel3.setLayout(new BorderLayout());
        jList2.addMouseListener(new MyMouseAdapter());
        jList2.addListSelectionListener(this);
        JScrollPane list2ScrollPane = new JScrollPane(jList2);
        list2ScrollPane.setMaximumSize(new Dimension(400, 400));
        jPanel3.add(list2ScrollPane, BorderLayout.CENTER);
        centerPanel.add(jPanel3);

        this.add(centerPanel, BorderLayout.CENTER);


        // Starts with both buttons disabled, because neither list has a selection yet.
        init();
    }


    public void actionPerformed(ActionEvent ae)
    {
        if (ae.getSource() == addButton)
            add();
        else if (ae.getSource() == removeButton)
            remove();
        // Runs after the move because removing entries changes the selections, so the buttons must
        // be re-evaluated.
        init();
    }


    /**
     * The loop goes from the highest selected index down, so each removal leaves the lower indices
     * still valid. For example, with indices [1,3] and values [b,d], index 3 is removed and d
     * appended, then index 1 is removed and b appended, so the right list receives d then b.
     */
    void add()
    {
        int[] selected = jList1.getSelectedIndices();
        // The values come back in the same ascending index order as the index array, so
        // selected[i] and selectedValues[i] refer to the same row.
        Object[] selectedValues = jList1.getSelectedValues();
        for(int i=selected.length-1;i>=0;--i)
        {
            listModel1.remove(selected[i]);
            listModel2.addElement((String)selectedValues[i]);
        }
    }


    /**
     * Mirrors add in the other direction, again removing from the highest index down.
     */
    void remove()
    {
        int[] selected = jList2.getSelectedIndices();
        Object[] selectedValues = jList2.getSelectedValues();
        for(int i=selected.length-1;i>=0;--i)
        {
            listModel2.remove(selected[i]);
            listModel1.addElement((String)selectedValues[i]);
        }
    }


    private void init()
    {
        int[] jList1selected = jList1.getSelectedIndices();
        addButton.setEnabled(jList1selected.length > 0);
        int[] jList2selected = jList2.getSelectedIndices();
        removeButton.setEnabled(jList2selected.length > 0);
    }


    class MyMouseAdapter extends MouseAdapter
    {
        public void mouseClicked(MouseEvent e)
        {
            // A double-click moves whatever is selected in the list that was clicked. The first
            // click has already selected the row.
            if (e.getClickCount() == 2)
            {
                if (e.getSource() == jList1)
                    add();
                else if (e.getSource() == jList2)
                    remove();
            }
            init();
        }
    }

}
