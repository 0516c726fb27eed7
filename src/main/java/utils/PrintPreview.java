/*
 * Renders each page of a Printable into an image at the page format's size and stacks the images
 * in a scrolling dialog, which shows itself from the constructor. The job, format and printable
 * are kept so that the Print button can hand the same printable to the printer job. Both buttons
 * close the dialog afterwards.
 */
package utils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterJob;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import elvimex.ElviMex;
import elvimex.cn;

/**
 * Shows the pages that a Printable gives in the page format, one under another, with buttons to
 * print them or close the preview. The dialog opens when it is created.
 */
public class PrintPreview extends JDialog implements ActionListener {
  private PrinterJob job;
  private PageFormat pf;
  private Printable printable;

  public PrintPreview(ElviMex parent, PrinterJob job, PageFormat pf, Printable printable, String title) {
    this(parent, job, pf, printable, title, false);
  }

  public PrintPreview(ElviMex parent, PrinterJob job, PageFormat pf, Printable printable, String title, boolean modal) {
    super(parent, title, modal);
    this.job = job;
    this.pf = pf;
    this.printable = printable;
    Box pages = Box.createVerticalBox();
    try {
      // At most 100 pages are rendered, so a printable that never returns NO_SUCH_PAGE is cut off
      // there.
      for (int i = 0; i < 100; i++) {
        BufferedImage page = new BufferedImage((int) pf.getWidth(), (int) pf.getHeight(), BufferedImage.TYPE_INT_RGB);
        Graphics2D g = page.createGraphics();
        // A new RGB image starts black, so the page is filled white before drawing.
        g.setColor(Color.white);
        g.fillRect(0, 0, page.getWidth(), page.getHeight());
        g.setColor(Color.black);
        int ret = printable.print(g, pf, i);
        g.dispose();
        // Any result other than PAGE_EXISTS ends the loop before that image is added.
        if (ret != Printable.PAGE_EXISTS)
          break;
        JLabel label = new JLabel(new ImageIcon(page));
        label.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
        pages.add(label);
      }
    } catch (Exception ex) {
      // On failure, the pages rendered so far are kept and the dialog still opens.
      ElviMex.app.debug.report(ex);
    }
    getContentPane().add(new JScrollPane(pages), BorderLayout.CENTER);
    JPanel buttons = new JPanel();
    for (String s : new String[] {cn.printStr, cn.closeStr}) {
      JButton b = new JButton(s);
      b.addActionListener(this);
      buttons.add(b);
    }
    getContentPane().add(buttons, BorderLayout.SOUTH);
    // The width leaves 60 pixels beyond the page for borders and the scroll bar.
    setSize((int) pf.getWidth() + 60, 700);
    setLocationRelativeTo(parent);
    setVisible(true);
  }

  public void actionPerformed(ActionEvent ae) {
    // The buttons are told apart by their label, which serves as the action command.
    if (ae.getActionCommand().equals(cn.printStr)) {
      job.setPrintable(printable, pf);
      if (job.printDialog()) {
        try {
          job.print();
        } catch (Exception ex) {
          ElviMex.app.debug.report(ex);
        }
      }
    }
    // Reached after Close, a cancelled print dialog or a print alike.
    dispose();
  }
}
