/*
 * Modal dialog whose caller content goes into an inner centre container while buttons line up at
 * the bottom right. getContentPane hands out that inner container. addButton builds the button row
 * on its first call, makes the first button added the default button, and makes each new one the
 * escape button, which closing the window clicks.
 */
package elvimex;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;

public class ButtonDialog extends JDialog
{
    public ButtonDialog(Frame owner, String title)
    {
        super(owner, title, /*modal*/ true);
        // Field initialisers have already run by this point, so this installs the RootPane
        // declared below; that private field hides JDialog's own rootPane for every use in this
        // class.
        super.setRootPane(rootPane);
        rootPane.getContentPane().add(contentPane, BorderLayout.CENTER);
        contentPane.setLayout(new BorderLayout());
    }

    public void addButton(JButton jb)
    {
        if (containsButtons)
        {
            // From the second button on, a PAD-wide gap goes before each one.
            buttonPane.add(Box.createRigidArea(new Dimension(PAD, 0)));
        }
        else
        {
            addWindowListener(
                new WindowAdapter(){
                    public void windowClosing(WindowEvent e){
                        if(rootPane.getEscapeButton() != null){
                            rootPane.getEscapeButton().doClick();
                        }
                    }
                }
            );
            // Closing the window then only clicks the escape button; with none set, the dialog
            // stays open.
            setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
            // Glue placed before the buttons pushes them to the right edge.
            buttonPane.add(Box.createHorizontalGlue());
            buttonPane.setBorder(BorderFactory.createEmptyBorder(0, PAD, PAD, PAD));
            buttonPane.setLayout(new BoxLayout(buttonPane, BoxLayout.LINE_AXIS));
            containsButtons = true;
            rootPane.getContentPane().add(buttonPane, BorderLayout.PAGE_END);
            rootPane.setDefaultButton(jb);
        }
        buttonPane.add(jb);
        rootPane.setEscapeButton(jb);
    }

    public Container getContentPane()
    {
        return contentPane;
    }

    public void setDefaultButton(JButton jb)
    {
        rootPane.setDefaultButton(jb);
    }

    public void setEscapeButton(JButton jb)
    {
        rootPane.setEscapeButton(jb);
    }

    /**
     * Widens the narrower button by copying the other button's minimum and preferred sizes; when
     * both minimum widths are equal, jb2 takes jb1's sizes.
     */
    public void setMinButtonSizes(JButton jb1, JButton jb2)
    {
        if (jb1.getMinimumSize().getWidth() <
            jb2.getMinimumSize().getWidth())
        {
            jb1.setMinimumSize(jb2.getMinimumSize());
            jb1.setPreferredSize(jb2.getPreferredSize());
        }
        else
        {
            jb2.setMinimumSize(jb1.getMinimumSize());
            jb2.setPreferredSize(jb1.getPreferredSize());
        }
    }

    // buttonPane with one or more buttons added
    private JPanel buttonPane = new JPanel();

    // buttonPane has buttons
    private boolean containsButtons = false;

    // the contentPane (main Container of dialog box)
    private Container contentPane = new Container();

    // padding around edges and between buttons
    private static final int PAD = 8;

    // generate the root pane
    private RootPane rootPane = new RootPane();

}
