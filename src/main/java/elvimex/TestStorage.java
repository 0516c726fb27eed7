package elvimex;

import java.io.File;

import javax.swing.JOptionPane;

/**
* Go through the .mmd documents in the TestStorage folder of the working
* directory and open them to see if they can be opened.
*
*/
public class TestStorage implements Runnable {


    ElviMex app = ElviMex.app;

    /* Open each stored document and ask the user whether it opened correctly. */
    public void run()
    {
        // Documents are looked for under the working directory, not the user's home.
        String madonnaDir = System.getProperty("user.dir");
        File dir = new File(madonnaDir + "/TestStorage");

        if (dir.isDirectory()) {
            // get all the file names and check them for .mmd type, open them then close them
            File files [] = dir.listFiles();
            for(int i=0; i<files.length; i++) {
                File f = files[i];
                String name = f.getAbsolutePath();
                // This suffix test is case-sensitive.
                if (name.endsWith(".mmd")) {

                    // try to open the document
                    try {
                        Document doc;
                        doc = Document.openDocument(name);
                        String msg = "Did " + name + " open successfully?";
                        // Waits for the user's answer before the next file.
                        int ret = JOptionPane.showConfirmDialog(ElviMex.app, msg, cn.appNameStr, JOptionPane.YES_NO_OPTION,
                                                                JOptionPane.WARNING_MESSAGE);
                        // On "No", the document is left open so it can be inspected.
                        if (ret  != JOptionPane.YES_OPTION) {
                            app.debug.logln("User reported a bad file open: " + name);
                        }
                        else {
                            // close it.
                            doc.closeDoc();
                        }
                    }
                    catch(Exception ex) {
                        // A failed open is logged, and the loop goes on to the next file.
                        app.debug.logln("Failed to open: " + name);
                    }
                }
            }
        }
    }


}
