/*
 * A three-column panel: available names on the left, add and remove buttons in the middle, and
 * chosen names on the right. Adding copies a name into the selected list and leaves it in the
 * available list. AvailableCellRenderer greys out names already chosen, and addToSelected refuses
 * duplicates. Removing deletes the name from the selected list and repaints the available list, so
 * the name shows as enabled again. Callers fill the left list through initAvailableNames and may
 * rename the headings with setDataName. Both lists allow only single selection.
 */
package elvimex;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Vector;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListCellRenderer;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class AddRemovePanel extends JPanel
{
    private JPanel availablePanel = new JPanel(new BorderLayout());
    private JScrollPane jScrollPaneAvailable = new JScrollPane();
    private DefaultListModel listModelAvailable = new DefaultListModel();
    private JList jListAvailable = new JList(listModelAvailable);

    private JPanel buttonPanel = new JPanel();
    private JButton jButtonAdd = new JButton();
    private JButton jButtonRemove = new JButton();

    private JLabel jLabelAvailable = new JLabel();
    public JPanel selectedPanel = new JPanel(new BorderLayout());
    private JLabel jLabelSelected = new JLabel();
    private JScrollPane jScrollPaneSelected = new JScrollPane();
    private DefaultListModel listModelSelected = new DefaultListModel();
    private JList jListSelected = new JList(listModelSelected);
    private MyMouseAdapter mouseAdapter = new MyMouseAdapter();


    /**
     * Replaces the headings set during construction. For example, "files" gives "Selected files:"
     * and "Available files:".
     */
    public void setDataName(String name)
    {
        jLabelSelected.setText("Selected "+name+":");
        jLabelAvailable.setText("Available "+name+":");
    }


    public AddRemovePanel()
    {
        setLayout(new GridLayout(1, 3));
        initAvailablePanel();
        add(availablePanel);
        initButtonPanel();
        add(buttonPanel);
        initSelectedPanel();
        add(selectedPanel);
    }


    /**
     * Add is enabled only for a selected name that has not already been chosen.
     */
    void jListAvailable_valueChanged(ListSelectionEvent e)
    {
        Object selected = jListAvailable.getSelectedValue();
        jButtonAdd.setEnabled(selected != null &&
            !listModelSelected.contains(selected));
    }


    void jListSelected_valueChanged(ListSelectionEvent e)
    {
        Object selected = jListSelected.getSelectedValue();
        jButtonRemove.setEnabled(selected != null);
    }


    private void initSelectedPanel()
    {
        jLabelSelected.setText("Selected:");
        selectedPanel.add(jLabelSelected, BorderLayout.NORTH);
        selectedPanel.add(jScrollPaneSelected);
        jScrollPaneSelected.setMinimumSize(new Dimension(100, 113));
        jScrollPaneSelected.setPreferredSize(new Dimension(100, 113));
        jListSelected.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        jListSelected.addListSelectionListener
        (
            new ListSelectionListener()
            {
                public void valueChanged(ListSelectionEvent e)
                {
                    jListSelected_valueChanged(e);
                }
            }
        );
        jListSelected.addMouseListener(mouseAdapter);
        jScrollPaneSelected.getViewport().add(jListSelected, null);
        jLabelSelected.setText(cn.selectedStr+":");
        selectedPanel.add(jScrollPaneSelected, BorderLayout.CENTER);
        selectedPanel.add(jLabelSelected, BorderLayout.NORTH);
    }


    /**
     * Appends to whatever the list already holds, so a second call adds the names again. The
     * warning is suppressed because the list model is a raw type.
     */
    @SuppressWarnings("unchecked")
	public void initAvailableNames(Vector<String> availableNames)
    {
        for (int i=0; i<availableNames.size(); i++)
            listModelAvailable.addElement(availableNames.elementAt(i));
        jListAvailable.repaint();
    }


    private void initAvailablePanel()
    {
        jScrollPaneAvailable.setMinimumSize(new Dimension(100, 113));
        jScrollPaneAvailable.setPreferredSize(new Dimension(100, 113));
        jListAvailable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        jListAvailable.addListSelectionListener
        (
            new ListSelectionListener()
            {
                public void valueChanged(ListSelectionEvent e)
                {
                    jListAvailable_valueChanged(e);
                }
            }
        );

        jListAvailable.addMouseListener(mouseAdapter);
        jListAvailable.setCellRenderer(new AvailableCellRenderer());
        jScrollPaneAvailable.getViewport().add(jListAvailable, null);
        jLabelAvailable.setText(cn.availableStr+":");
        availablePanel.add(jScrollPaneAvailable, BorderLayout.CENTER);
        availablePanel.add(jLabelAvailable, BorderLayout.NORTH);
    }


    // Shows names that are already selected as disabled
    private class AvailableCellRenderer extends JLabel implements ListCellRenderer
    {
        public Component getListCellRendererComponent(JList list, Object value,
            int index, boolean isSelected, boolean cellHasFocus)
        {
            String s = value.toString();
            setText(s);
            setEnabled(list.isEnabled());
            // A chosen name is drawn disabled in the normal colours even when it is the selected
            // row, so no selection highlight appears on it.
            if (listModelSelected.contains(s))
            {
                setEnabled(false);
                setBackground(list.getBackground());
                setForeground(list.getForeground());
            }
            else if (isSelected)
            {
                setBackground(list.getSelectionBackground());
                setForeground(list.getSelectionForeground());
            }
            else
            {
                setBackground(list.getBackground());
                setForeground(list.getForeground());
            }
            setFont(list.getFont());
            setOpaque(true);

            return this;
        }
    }


    private class MyMouseAdapter extends MouseAdapter
    {
        public void mouseClicked(MouseEvent e)
        {
            if (e.getClickCount() == 2)
            {
                if (e.getSource() == jListAvailable)
                    addToSelected();
                else if (e.getSource() == jListSelected)
                    removeFromSelected();
            }
            initButtons();
        }
    }


    /**
     * After adding, the selection moves to the next row so names can be added one after another.
     * For example, adding the row at index 2 of 5 moves to index 3. On the last row the selection
     * stays put. The selection change fires jListAvailable_valueChanged, which updates the add
     * button for the new row.
     */
    private void addToSelected()
    {
        Object selected = jListAvailable.getSelectedValue();
        if (selected != null && !listModelSelected.contains(selected))
        {
            listModelSelected.addElement(selected);
            int next = jListAvailable.getSelectedIndex()+1;
            if (next < listModelAvailable.getSize())
                jListAvailable.setSelectedIndex(next);
        }
    }


    /**
     * Add is enabled here for any selected name, including one already chosen. In that case
     * addToSelected's own check keeps the duplicate out.
     */
    private void initButtons()
    {
        Object selected = jListSelected.getSelectedValue();
        jButtonRemove.setEnabled(selected != null);
        Object available = jListAvailable.getSelectedValue();
        jButtonAdd.setEnabled(available != null);
    }


    private void removeFromSelected()
    {
        Object selected = jListSelected.getSelectedValue();
        if (selected != null)
        {
            listModelSelected.removeElement(selected);
            // The renderer depends on the selected model, which the available list does not listen
            // to. This repaint is therefore what redraws a removed name as enabled.
            jListAvailable.repaint();
            initButtons();
        }
    }


    private void initButtonPanel()
    {
        // Stacks the add button above the remove button.
        buttonPanel.setLayout(new VerticalFlowLayout());
        jButtonRemove.setText(cn.removeArrowStr);
        jButtonRemove.addActionListener
        (
            new ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {
                    removeFromSelected();
                }
            }
        );
        jButtonRemove.setMnemonic(cn.removeArrowMnemonic);
        jButtonAdd.setText(cn.addArrowStr);
        jButtonAdd.setMnemonic(cn.addArrowMnemonic);
        jButtonAdd.addActionListener
        (
            new ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {
                    addToSelected();
                }
            }
        );
        buttonPanel.add(jButtonAdd);
        buttonPanel.add(jButtonRemove);
        // Both buttons start disabled because neither list has a selection yet.
        jButtonRemove.setEnabled(false);
        jButtonAdd.setEnabled(false);
    }
}
