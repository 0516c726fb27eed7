/*
 * Wraps a modal progress dialog so a worker can open it, update its range, value and text, and
 * close it, while isInterrupted records whether the dialog is currently shown. The flag starts
 * true, is cleared when show queues the dialog, and is set again once the modal setVisible returns
 * after a dispose or a confirmed cancel. A caller polls isInterrupted to learn that the user
 * stopped the work. Calling any showDialog while the dialog is up retitles and reconfigures the
 * existing one instead of opening another.
 */
package utils;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.InputMap;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JRootPane;
import javax.swing.KeyStroke;

import elvimex.ElviMex;

/**
 * Simple JProgressInfo.
 */
public class ProgressInfo {
    /**
     * Volatile because it is written on the event thread after the modal dialog closes and read by
     * the thread that calls this object.
     */
    private volatile boolean isInterrupted = true;

    public ProgressInfo(){}

    /**
     * The overloads without bounds show an indeterminate bar; those taking minVal and maxVal show
     * a determinate one.
     */
    public void showDialog(Frame parent,String title){
        show(parent,title,null,null,0,0,true);
    }

    public void showDialog(Frame parent,String title, String cancelCaption,String cancelQuestion){
        show(parent,title,cancelCaption,cancelQuestion,0,0,true);
    }

    public void showDialog(Frame parent,String title, String cancelCaption,String cancelQuestion, int minVal, int maxVal){
        show(parent,title,cancelCaption,cancelQuestion,minVal,maxVal,false);
    }

    public void showDialog(Frame parent,String title, int minVal, int maxVal){
        show(parent,title,null,null,minVal,maxVal,false);
    }

    public ProgressDialog pd;

    private void show(Frame parent,String title, String cancelCaption,String cancelQuestion,
                      int minVal, int maxVal,boolean indeterminate){
        // A new dialog is built when none exists or the previous one has closed; otherwise the
        // open one is reused, and the indeterminate mode set there is overwritten by the
        // setIndeterminate call that follows.
        if ( isInterrupted || pd == null) {
        pd = new ProgressDialog(parent,title);
        }
        else {
            pd.setTitle(title);
            pd.setIndeterminate(true);
        }
        // A null caption or question keeps what the dialog already holds, which for a new dialog
        // are the defaults set in ProgressDialog.
        if (cancelCaption != null) pd.setCancelCaption(cancelCaption);
        if (cancelQuestion != null) pd.setCancelQuestion(cancelQuestion);

        // Bounds are applied only in determinate mode, so indeterminate calls leave the previous
        // range in place.
        if (!indeterminate){
            pd.setMinimum(minVal);
            pd.setMaximum(maxVal);
        }
        pd.setIndeterminate(indeterminate);

        if (isInterrupted) {
            // Cleared before the show is queued, so a second show before closing reuses the open
            // dialog instead of showing another.
            isInterrupted = false; // not yet interrupted

            // setVisible blocks on a modal dialog, so it runs later on the event thread and the
            // caller can keep updating progress; a dispose from hideDialog is queued behind it. The
            // flag turns true again once the dialog is disposed or closed.
            EventQueue.invokeLater(new Runnable(){
                public void run(){
                    pd.setVisible(true);
                    isInterrupted = true; // modal dialog has closed
                }
            });
        }
    }

    public void setMinMax(int minVal, int maxVal){
        // The update acts whenever a dialog has been created, including after it has closed, in
        // which case it changes the components without reopening the dialog.
        if (!isInterrupted || pd!=null) {
            pd.setMinimum(minVal);
            pd.setMaximum(maxVal);
            pd.setIndeterminate(false);
        }
    }

    public void setMinimum(int minVal){
        if (!isInterrupted || pd!=null) {
            pd.setMinimum(minVal);
        }
    }

    public void setMaximum(int maxVal){
        if (!isInterrupted || pd!=null) {
            pd.setMaximum(maxVal);
        }
    }

    public void setText(String text){
        if (!isInterrupted || pd!=null) {
            pd.setText(text);
        }
    }

    public void setValue(int val){
        if (!isInterrupted || pd!=null) {
            pd.setValue(val);
        }
    }

    /**
     * Closes the dialog without the confirmation that the cancel button and Escape ask for.
     */
    public void hideDialog(){
        if (!isInterrupted || pd!=null) {
            pd.doDispose();
        }
    }

    public boolean isInterrupted(){
        return isInterrupted;
    }

    /**
     * Requires an earlier showDialog call, since pd is used here without a check.
     */
    public void setProgressBarVisible(boolean on){
        pd.jProgressBar.setVisible(on);
    }

    /**
     * Modal dialog with a progress bar above a status label and a cancel button; the button, the
     * Escape key and the window close box all go through doCancel.
     */
    private class ProgressDialog extends JDialog  {
        JPanel panel1 = new JPanel(new BorderLayout());
        JPanel jPanel1 = new JPanel(new BorderLayout(10,0));
        JPanel panel2 = new JPanel(new BorderLayout());
        JProgressBar jProgressBar = new JProgressBar();
        JLabel jLabelInfo = new JLabel();
        String cancelCaption = "Stop";
        JButton jButtonCancel = new JButton(cancelCaption);
        String cancelQuestion = "Stop, are you sure?";

        /**
         * Centres a fixed 400 by 90 dialog on the parent frame, or on the screen from the origin
         * when there is no parent; for an 800 by 600 frame at (100,50) the dialog lands at
         * (300,305). An exception during setup is reported rather than thrown.
         */
        public ProgressDialog(Frame frame, String title) {
            super(frame, title, true);
            try {
                jbInit();
                pack();
                Dimension dlgSize = new Dimension(400, 90);
                setSize(dlgSize);
                Dimension frmSize = (frame!=null)?frame.getSize():Toolkit.getDefaultToolkit().getScreenSize();
                Point loc = (frame!=null)?frame.getLocation():new Point(0, 0);
                setLocation((frmSize.width - dlgSize.width) / 2 + loc.x, (frmSize.height - dlgSize.height) / 2 + loc.y);
                // Window events are enabled so processWindowEvent receives the close request.
                enableEvents(AWTEvent.WINDOW_EVENT_MASK);
            }
            catch(Exception ex) {
                ElviMex.app.debug.report(ex);
            }
        }

        public ProgressDialog() {
            this(null, "Progress Dialog");
        }

        private void jbInit() throws Exception {
            panel2.setBorder(BorderFactory.createEmptyBorder(5,5,5,5));
            jPanel1.setBorder(BorderFactory.createEmptyBorder(0,5,5,5));

            jButtonCancel.setSelected(true);
            jButtonCancel.addActionListener(new ActionListener(){
                public void actionPerformed(ActionEvent e) {
                    doCancel();
                }
            });
            getContentPane().add(panel1);
            panel1.add(jPanel1, BorderLayout.SOUTH);
            jPanel1.add(jLabelInfo, BorderLayout.CENTER);
            jPanel1.add(jButtonCancel, BorderLayout.EAST);
            panel1.add(panel2, BorderLayout.CENTER);
            jProgressBar.setIndeterminate(true);
            panel2.add(jProgressBar, BorderLayout.CENTER);
            setResizable(false);
            // The close box does nothing on its own; processWindowEvent routes it to doCancel so
            // the user is asked first.
            setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);

            JRootPane rootPane = this.getRootPane();
            InputMap inMap = rootPane.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW);
            KeyStroke escapeKeyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0);
            inMap.put(escapeKeyStroke, "escPressed");
            rootPane.getActionMap().put("escPressed", new AbstractAction("escPressed") {
                public void actionPerformed(ActionEvent actionEvent)
                {doCancel();}
            });
        }

        public void setTitle(String title){
            super.setTitle(title);
        }

        public void setIndeterminate(boolean mode){
            jProgressBar.setIndeterminate(mode);
        }

        public void setMinimum(int n){
            jProgressBar.setMinimum(n);
        }

        public void setMaximum(int n){
            jProgressBar.setMaximum(n);
        }

        public void setValue(int n){
            jProgressBar.setValue(n);
        }

        public void setText(String text){
            jLabelInfo.setText(text);
        }

        public void setCancelCaption(String text){
            cancelCaption = text;
            jButtonCancel.setText(text);
        }

        public void setCancelQuestion(String text){
            cancelQuestion = text;
        }

        /**
         * Shows a yes/no confirmation using the current question and caption; any answer but yes
         * leaves the dialog open.
         */
        public void doCancel() {
            int ret = JOptionPane.showConfirmDialog(this,cancelQuestion,cancelCaption,JOptionPane.YES_NO_OPTION,JOptionPane.QUESTION_MESSAGE);
            if (ret==JOptionPane.YES_OPTION) {
                // Disposing ends the modal setVisible call, which lets the queued show set
                // isInterrupted.
                doDispose();
            }
        }

        public void doDispose(){
            this.dispose();
        }

        protected void processWindowEvent(WindowEvent e) {
            if(e.getID() == WindowEvent.WINDOW_CLOSING) {
                doCancel();
            }
            super.processWindowEvent(e);
        }
    }
}
