/*
 * Modal yes/no/cancel dialog: the constructor lays out a centred label and three buttons, and
 * pressing one stores its constant in retval and hides the dialog, which ends the caller's modal
 * setVisible call so it can read retval.
 */
package utils;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

import elvimex.cn;

public class YNMessageBox extends JDialog implements ActionListener {

    Frame parentFrame;

    public YNMessageBox(Frame parent, String title, String str){
        super(parent, true);

        parentFrame = parent;


        setSize(300, 80);
        setTitle(title);
        JLabel lab = new JLabel(str,JLabel.CENTER);
        getContentPane().add(lab,BorderLayout.NORTH);

        JPanel pan = new JPanel(new FlowLayout());
        getContentPane().add(pan);

        pan.add(no);
        pan.add(new JPanel());
        pan.add(new JPanel());
        pan.add(cancel);
        pan.add(yes);

        no.addActionListener(this);
        cancel.addActionListener(this);
        yes.addActionListener(this);

        this.addWindowListener(new MyWindowAdapter());


        center();
     }

    /**
     * retval starts at 0, the same value as CANCEL, so it reads as CANCEL until a button is
     * pressed.
     */
    public void actionPerformed(ActionEvent event){
          Object source = event.getSource();
          if (source.equals(yes)) retval = YES;
          else if (source.equals(no)) retval = NO;
          else if (source.equals(cancel)) retval = CANCEL;
          setVisible(false);
    }

    /**
     * Centres on the parent frame only when a parent is given, using the size already set: a 300
     * by 80 box on an 800 by 600 frame at the origin sits at (250,260).
     */
    private void center() {
        if(parentFrame != null) {
            Dimension dim = parentFrame.getSize();
            Point pt = parentFrame.getLocation();

            Dimension dlgDim = getSize();

            setLocation(pt.x + dim.width/2-dlgDim.width/2,
                    pt.y + dim.height/2-dlgDim.height/2);
         }
    }
    public static int YES = 1, NO = -1, CANCEL = 0;
    public int retval;
    JButton yes = new JButton(cn.yesStr),
            no = new JButton(cn.noStr),
            cancel = new JButton(cn.cancelStr);
}
