/*
 * Builds a non-modal about dialog that shows application, version, registration and Java details
 * beside a splash image, with a list of credit entries that open more information. The constructor
 * copies the registration values into fields before jbInit builds its labels from them. Pressing
 * the information button or double-clicking an entry passes that entry to showInformation. It
 * picks by the entry's first word: a text dialog from a file or classpath resource, a browser
 * page, a memory summary, or a not-available message. Exceptions from these paths go to the
 * application's debug reporter and do not leave the event handlers.
 */
package elvimex;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.GridLayout;
import java.awt.HeadlessException;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.net.URL;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.StringTokenizer;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

import utils.BrowserLaunch;

import ixvaNor.IxvaNor;

public class AboutDialog extends ButtonDialog implements ActionListener
{
    ImagePanel jPanel2;
    GridLayout gridLayout2 = new GridLayout();
    BorderLayout borderLayout1 = new BorderLayout();
    JPanel jPanel1 = new JPanel();
    JLabel jLabelAppName = new JLabel();
    JLabel jLabelVersion = new JLabel();
    JLabel jLabelCopyright = new JLabel();
    JLabel jLabelFlowchartVersion = new JLabel();
    JLabel jLabelJavaVersion = new JLabel();
    JLabel jLabelRegNum = new JLabel();
    JLabel jLabelRegName = new JLabel();
    JLabel jLabelExpiry = new JLabel();
    ImageIcon icon;
    JPanel jLibPanel = new JPanel();
    JPanel jCenterPanel = new JPanel();
    JLabel jLabelEngineInfo = new JLabel();
    /**
     * These registration fields start as null or 0 and are filled by the constructor before any
     * label reads them.
     */
    String registeredName = null;
    String registrationNumber = null;
    String expiryString = null;
    int expiryMonth = 0;
    int expiryYear = 0;
    JButton informationButton = new JButton(cn.informationStr);
    /**
     * The first word of each entry is the key that showInformation matches on. Entries starting
     * with "Jython" are dropped from the list unless Features.jython is set.
     */
    String[] credits =
    {
        "Jython - Python scripting language in Java",
        "MadonnaCopyright - Detailed Madonna copyright",
        "MadonnaRelease - Madonna release information",
        "JavaProperties",
        "Memory"
    };
    JList creditsList;


    private ElviMex app = ElviMex.app;


    /**
     * The fields must be filled before jbInit, because the labels are built by string
     * concatenation. A field still null at that point would show as the text "null".
     */
    public AboutDialog() throws HeadlessException, Exception
    {
        super(ElviMex.app, cn.aboutStr+" "+cn.appNameStr);

        registeredName = app.registration.getUserName();
        registrationNumber = app.registration.getNumber();
        expiryMonth = app.registration.getMonth();
        expiryYear = app.registration.getYear();
        Registration registration =  app.registration;
        expiryString = Registration.status(false);

        jbInit();

        // The size is set after the layout is built, so the dialog opens at a fixed 790 by 250
        // rather than at its packed size.
        setSize(790, 250);
    }


    /**
     * Places the dialog so that its centre meets the screen centre, then shows it, so callers need
     * not call setVisible. For example, a 1920x1080 screen and a 600x400 dialog give a top-left of
     * (660, 340). The dialog's size must already be set, or it is centred as if it had zero size.
     */
    public void centerOnScreen(JDialog dlog)
    {
        Dimension dim = Toolkit.getDefaultToolkit().getScreenSize();
        dlog.setLocation((dim.width/2)-(dlog.getSize().width/2),
            (dim.height/2)-(dlog.getSize().height/2));
        dlog.setVisible(true);
    }


    private void jbInit() throws Exception
    {
        setModal(false);
        getContentPane().setLayout(borderLayout1);

        // Class.getResource resolves a relative name against this class's package, so the image is
        // looked up on the classpath as elvimex/resource/splash32.png.
        URL url = getClass().getResource
            ("resource/splash32.png");
        icon = new ImageIcon(url);

        // The panel draws the splash image at its own top-left corner.
        jPanel2 = new ImagePanel(icon.getImage(), 0, 0);

        jPanel1.setLayout(gridLayout2);
        gridLayout2.setColumns(1);
        // Nine rows, one for each label added below. The order of the add calls is the
        // top-to-bottom order on screen.
        gridLayout2.setRows(9);

        jLabelRegNum.setFont(new java.awt.Font("Dialog", Font.PLAIN, 12));
        jLabelRegNum.setText(cn.registrationNumberStr+registrationNumber);

        jLabelRegName.setFont(new java.awt.Font("Dialog", Font.PLAIN, 12));
        jLabelRegName.setText(cn.licensedToStr+registeredName);

        jLabelExpiry.setFont(new java.awt.Font("Dialog", Font.PLAIN, 12));
        jLabelExpiry.setText("Registration status: "+expiryString);

        jLabelJavaVersion.setFont(new java.awt.Font("Dialog", Font.PLAIN, 12));
        jLabelJavaVersion.setText(cn.javaVersionStr+System.getProperty("java.version"));

        jLabelAppName.setFont(new java.awt.Font("Dialog", Font.BOLD, 18));
        jLabelAppName.setText(cn.appNameStr);
        
        jLabelFlowchartVersion.setFont(new java.awt.Font("Dialog", Font.PLAIN, 12));
        jLabelFlowchartVersion.setText(cn.flowchartVersionStr + IxvaNor.version);
        
        jPanel2.setAlignmentX((float) 1.0);
        // Keeps the image column narrow in the WEST region, so the center panel takes most of the
        // width.
        jPanel2.setPreferredSize(new Dimension(50, 10));
        
        jLabelVersion.setFont(new java.awt.Font("Dialog", Font.PLAIN, 12));
        jLabelVersion.setText("Madonna Version: "+ 
            ElviMex.app.elviMexVersion + (app.isBeta() ? " (beta)" : ""));
          
        jLabelCopyright.setFont(new java.awt.Font("Dialog", Font.PLAIN, 12));
        jLabelCopyright.setText(ElviMex.app.getCopyrightInfo());
        jLabelEngineInfo.setFont(new java.awt.Font("Dialog", Font.PLAIN, 12));
        jLabelEngineInfo.setText(ElviMex.app.getEngineInfo());


        getContentPane().add(jCenterPanel, BorderLayout.CENTER);

        jPanel1.add(jLabelAppName, null);
        jPanel1.add(jLabelCopyright, null);
        jPanel1.add(jLabelVersion, null);
        jPanel1.add(jLabelFlowchartVersion, null);
        jPanel1.add(jLabelRegName, null);
        jPanel1.add(jLabelRegNum, null);
        jPanel1.add(jLabelExpiry, null);
        jPanel1.add(jLabelJavaVersion, null);
        jPanel1.add(jLabelEngineInfo, null);

        getContentPane().add(jPanel2, BorderLayout.WEST);
        jLibPanel.setLayout(new FlowLayout(FlowLayout.TRAILING));
        jLibPanel.add(new JLabel("       "));
        jLibPanel.add(new JLabel(cn.librariesStr));
        informationButton.addActionListener(this);
        informationButton.setToolTipText(cn.informationToolTipStr);
        // creditsList has not been created yet, so the condition is false and the button starts
        // disabled. The mouse adapter enables it after a click leaves an entry selected.
        informationButton.setEnabled(
            creditsList != null && creditsList.getSelectedValue() != null);

        List<String> includedCredits = new ArrayList<String>();
        for (String credit : credits)
        {
            // Keeps every entry when Jython support is on. Otherwise it keeps only the entries
            // that do not start with "Jython".
            if (Features.jython || !credit.startsWith("Jython"))
                includedCredits.add(credit);
        }
        creditsList = new JList(includedCredits.toArray());
        creditsList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        creditsList.addMouseListener(new MyMouseAdapter());

        // put the JList in a scroller
        JScrollPane scrollPane = new JScrollPane(creditsList);
        scrollPane.setPreferredSize(new Dimension(360, 100));

        jLibPanel.add(scrollPane, null);
        jLibPanel.add(informationButton);

        // A GridLayout with a fixed row count works out its columns from the number of children:
        // (2 + 1 - 1) / 1 = 2. The labels and the library panel therefore sit side by side.
        jCenterPanel.setLayout(new GridLayout(1, 1));
        jCenterPanel.add(jPanel1, null);
        jCenterPanel.add(jLibPanel, null);
    }


    /**
     * Only the first whitespace-separated token of the entry is used, compared without regard to
     * case. For example, "Jython - Python scripting language in Java" gives "Jython". A blank
     * entry makes nextToken throw NoSuchElementException, which the callers catch and report.
     */
    public void showInformation(String which) throws Exception
    {
        StringTokenizer st = new StringTokenizer(which);
        String name = st.nextToken();
        if (name.equalsIgnoreCase("JavaProperties"))
        {
            String str = ElviMex.app.getJavaProperties();
            Dimension dim = Toolkit.getDefaultToolkit().getScreenSize();
            // Adds the screen size to the property text so it appears in the same dialog.
            str += "screen size: " + dim.width + " " +dim.height + "\n";
            TextDialog td = new TextDialog(str, name);
            centerOnScreen(td);
        }
        else if (name.equalsIgnoreCase("Jython"))
        {
            File file = new File(cn.resourceDirStr+
                "jython2.2.1/JythonInfo.txt");
            BufferedReader br = new BufferedReader(new FileReader(file));
            // The buffer is sized from the file's length, and the file is read into it in one
            // call.
            long len = file.length();
            char [] buf = new char[(int) len];
            try
            {
                br.read(buf);
            }
            finally
            {
                // Closing in finally releases the reader even when the read throws.
                br.close();
            }
            String str = new String(buf);
            TextDialog td = new TextDialog(str, name);
            centerOnScreen(td);
        }
        else if (name.equalsIgnoreCase("MadonnaCopyright"))
        {
            File file = new File(cn.resourceDirStr +
                "MadonnaCopyrightInfo.txt");
            BufferedReader br = new BufferedReader(new FileReader(file));
            long len = file.length();
            char [] buf = new char[(int) len];
            try
            {
                br.read(buf);
            }
            finally
            {
                br.close();
            }
            String str = new String(buf);
            TextDialog td = new TextDialog(str, name);
            centerOnScreen(td);
        }
		else if (name.equalsIgnoreCase("MadonnaRelease"))
        {
            String jmadReleaseUrl = "http://www.modelsite.example/release/notes.html";
            // This entry opens a page in the system browser instead of showing a dialog.
            BrowserLaunch.openURL(jmadReleaseUrl);

		}
        else if (name.equalsIgnoreCase("Memory"))
        {
            long totMem = Runtime.getRuntime().totalMemory();
            long maxMem = Runtime.getRuntime().maxMemory();
            // The fixed US symbols make the grouping separator a comma whatever the default locale
            // is. For example, 268435456 becomes "268,435,456".
            DecimalFormat fmt = new DecimalFormat
            (
                "###,###,###,##0",
                new DecimalFormatSymbols(Locale.US)
            );
            String message = "Memory in use: "+fmt.format(totMem)+
                " bytes\n";
            message += "Maximum memory: "+fmt.format(maxMem)+
                " bytes\n";
            JOptionPane.showMessageDialog(this, message);
        }
        else
        {
            // Any other entry falls back to a classpath resource named after its token, e.g. "Foo"
            // looks for elvimex/resource/FooInfo.txt. A missing resource shows a message rather
            // than throwing.
            String resFile = "resource/"+name+"Info.txt";
            // A relative name resolves against this class's package. For example, "Foo" is looked
            // up as elvimex/resource/FooInfo.txt on the classpath. A missing resource shows a
            // message rather than throwing.
            URL url = getClass().getResource(resFile);
            if (url != null)
            {
                TextDialog td = new TextDialog(url, name);
                centerOnScreen(td);
            }
            else
            {
                JOptionPane.showMessageDialog(null,
                    "Information for "+name+" is not available yet.",
                        "Information not found.",
                        JOptionPane.INFORMATION_MESSAGE);
            }
        }
    }


    /**
     * Ignores presses when nothing is selected. Any exception from showInformation is reported
     * rather than thrown back into the event thread.
     */
    public void actionPerformed(ActionEvent ae)
    {
        try
        {
            if (ae.getSource() == informationButton)
            {
                String str = (String) creditsList.getSelectedValue();
                if (str != null)
                    showInformation(str);
            }
        }
        catch (Exception ex)
        {
            app.debug.report(ex);
        }
    }


    class ImagePanel extends JPanel
    {
        Image image;
        int x;
        int y;

        public ImagePanel(Image image, int x, int y)
        {
            this.image = image;
            this.x = x;
            this.y = y;
        }


        /**
         * Replaces paint entirely, so only the image is drawn and no border or children are
         * painted. Transparent pixels of the image are filled with white.
         */
        public void paint(Graphics g)
        {
            g.drawImage(image, x, y, Color.white, null);
        }
    }


    class MyMouseAdapter extends MouseAdapter
    {
        public void mouseClicked(MouseEvent e)
        {
            // The first click of a double-click has already selected the row, so the selected
            // value is the entry that was clicked.
            if (e.getClickCount() == 2)
            {
                try
                {
                    showInformation((String)creditsList.getSelectedValue());
                }
                catch (Exception ex)
                {
                    app.debug.report(ex);
                }
            }

            // Runs after every click, so the button follows the list's current selection.
            informationButton.setEnabled(
                creditsList != null && creditsList.getSelectedValue() != null);
        }

    }

}
