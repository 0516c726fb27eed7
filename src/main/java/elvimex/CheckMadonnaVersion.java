/*
 * Checks in the background whether a newer release is published and, if so, tells the user and can
 * open the release page or download an installer. For beta builds the constructor first shows the
 * expiry notice and forces reporting and the progress dialog; it then starts a minimum-priority
 * thread that runs run(). run() reads the release page twice, once as a whole text and once line
 * by line, to get this OS's download link, installer file name and version, and compares that
 * version with the running one. Task downloads the installer on a SwingWorker thread,
 * propertyChange feeds its progress to pm, and done() offers to launch the updater. downloadurl,
 * installerfilename and latestStr are filled by run() before any Task uses them.
 */
package elvimex;

import java.awt.Toolkit;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.UnknownHostException;
import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.StringTokenizer;

import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.ProgressMonitor;
import javax.swing.SwingWorker;

import sun.net.www.protocol.ftp.FtpURLConnection;

import utils.BrowserLaunch;
import utils.ProgressInfo;
import utils.Talker;

public class CheckMadonnaVersion extends JPanel implements Runnable, PropertyChangeListener {
    ElviMex app = ElviMex.app;
    /**
     * When true, results are shown even if the running version is current or ahead; otherwise only
     * a newer release is reported.
     */
    boolean alwaysReport;
    boolean showProgressBar;
    /**
     * Created by downloadNewVersion and read by propertyChange and Task.done, so those run only
     * after a download has started.
     */
    ProgressMonitor pm;
    /**
     * Filled by run() from the release page's download link; both stay null when no matching line
     * is found.
     */
    String downloadurl,installerfilename;
    Task task;
    String latestStr = "";

    public CheckMadonnaVersion(boolean alwaysReport,boolean showProgressBar) throws MalformedURLException,IOException
    {
        this.alwaysReport = alwaysReport;
        this.showProgressBar = showProgressBar;
        // The beta notice is modal and runs on the calling thread before the background thread
        // starts, so app.expired may already be set when the check begins.
        if (app.isBeta()) {
            checkBetaExpired();
            // override arguments to true for beta testing
            this.alwaysReport = true;
            this.showProgressBar = true;
        }
        Thread checkMadonnaThread = new Thread(this,"CheckMadonnaVersion");
        checkMadonnaThread.setPriority(Thread.MIN_PRIORITY);
        checkMadonnaThread.start();
    }

    public static void main(String args[]){
    }

    /**
     * return true if latest version numeric array is larger
     * than current version numeric array.  4.1.0 > 4.0.16
     */
    public boolean isOldVersion(String latest)
    {
        return isOldVersion(latest,app.elviMexVersion);
    }

    public static boolean isOldVersion(String latest, String current)
    {
        // Splits on both '.' and '_' and compares tokens as integers from the left, stopping at
        // the first difference. Example: latest 4.0.16_2 against current 4.0.16 ties on 4, 0 and
        // 16, and latest still has a token, so the result is true; latest 4.0 against current
        // 4.0.1 gives false. A token that is not a number makes Integer.parseInt throw
        // NumberFormatException.
        StringTokenizer curr = new StringTokenizer(current,"._");
        StringTokenizer late = new StringTokenizer(latest,"._");
        while((curr.hasMoreTokens())
              && (late.hasMoreTokens())){
            int ci = Integer.parseInt(curr.nextToken());
            int li = Integer.parseInt(late.nextToken());
            if(ci < li) return true;
            if(ci > li) return false;
        }
        if(late.hasMoreTokens())return true;
        return false;
    }

    /**
     * true if latest is the same as current
     */
    public boolean isCurrentVersion(String latest){
        return latest.equals(app.elviMexVersion);
    }

    /**
     * true if current version is beyond the latest version.
     */
    public static boolean isDevelopmentVersion(String latest,String current)
    {
        // True when the strings differ yet latest is not newer. Example: latest 4.1 and current
        // 4.1.0 differ as text, and isOldVersion ties on 4 and 1 with no extra token in latest, so
        // this returns true.
        return (!(latest.equals(current))
                && (!isOldVersion(latest,current)));
    }

    /**
     * true if current version is beyond the latest version.
     */
    public boolean isDevelopmentVersion(String latest)
    {
        return isDevelopmentVersion(latest,app.elviMexVersion);
    }

    // Check whether current beta release has expired.  All beta releases
    // have a 180 day lifetime.
    private void checkBetaExpired(){
    	DateFormat dateFormatter = DateFormat.getDateInstance(DateFormat.SHORT);
		String str = "This is beta version " + app.elviMexVersion + " of Berkeley Madonna.\n";
    	Calendar nowCal = Calendar.getInstance();
		int nowYear = nowCal.get(Calendar.YEAR);
		int nowMonth = nowCal.get(Calendar.MONTH) + 1;
		int nowDay = nowCal.get(Calendar.DAY_OF_MONTH);
		Date nowDate = nowCal.getTime();
		// app.releaseDate is read as two digits of month, two of day, then the year; the month is
		// lowered by one because Calendar months start at 0.
		int versionMonth = Integer.parseInt(app.releaseDate.substring(0, 2)) - 1;
		int versionDay = Integer.parseInt(app.releaseDate.substring(2, 4));
		int versionYear = Integer.parseInt(app.releaseDate.substring(4));
		Calendar releaseCal = Calendar.getInstance();
		// clear() resets the time fields, so the shown release date is at midnight.
		releaseCal.clear();
		releaseCal.set(Calendar.YEAR, versionYear);
		releaseCal.set(Calendar.MONTH, versionMonth);
		releaseCal.set(Calendar.DAY_OF_MONTH, versionDay);
		Date releaseDate = releaseCal.getTime();
		str += "This version was released on " + dateFormatter.format(releaseDate) + "\n";
		// expiration date is 180 days after release date
		Calendar expireCal = Calendar.getInstance();
		// Unlike releaseCal, this calendar is not cleared, so it keeps the current time of day and
		// expiry falls at that clock time 180 days on.
		expireCal.set(Calendar.YEAR, versionYear);
		expireCal.set(Calendar.MONTH, versionMonth);
		expireCal.set(Calendar.DAY_OF_MONTH, versionDay);
		expireCal.add(Calendar.DATE, 180);
		Date expireDate = expireCal.getTime();
		if (nowCal.after(expireCal)) {
			str += "<HTML><FONT COLOR=\"#FF0000\">";
			str += "This version has expired.";
			str += " File saving will be prohibited.</FONT></HTML>\n";
			app.expired = true;
		} else {
			str += "This version will expire on " + dateFormatter.format(expireDate) + "\n";
		}
		String title = "Berkeley Madonna beta version " + app.elviMexVersion;
		JOptionPane.showMessageDialog(this, str, title, JOptionPane.INFORMATION_MESSAGE);
    }

    private void downloadNewVersion() {
    	String str = "You are running Madonna version " + app.elviMexVersion + ".\n";
    	str += "Madonna version " + latestStr + " is available at www.app-updates.example.\n";
    	
    	if (app.isBeta()){
        	str += "You should download and install Madonna version " + latestStr;    		
    	}
    	else{
            str += "Do you want to download and install Madonna version " + latestStr + "?";    		
    	}
        
        Object[] options = {"Yes", "No"};
        // Yes is index 0 and the default is No; closing the dialog returns -1 and starts nothing.
        int n =  JOptionPane.showOptionDialog
        	(app,
        		str,
        		cn.berkeleyMadonnaStr,
        		JOptionPane.YES_NO_OPTION,
        		JOptionPane.QUESTION_MESSAGE,
        		null,     //do not use a custom Icon
        		options,  //the titles of buttons
        		options[1]); //default button title
        
        // User has selected yes
        if (n==0) {
        	// The monitor covers 0 to 100, matching the percentage the task reports through
        	// setProgress.
        	pm = new ProgressMonitor(this, "Downloading","", 0, 100);
        	pm.setMillisToPopup(100);
            task = new Task();
            task.addPropertyChangeListener(this);		
            // downloadurl must already be filled by run(); setUrl prints a malformed value's error
            // and leaves url unchanged.
            task.setUrl(downloadurl);
            task.execute();
        }
    	
    }
    
    public void run()
    {
        ProgressInfo pi = null;
        try{
            // pi stays null without the progress option, and each later hideDialog call checks for
            // that.
            if(showProgressBar){
                pi = new ProgressInfo();
                pi.showDialog(ElviMex.app,
                              "Checking for newer version...","Stop","Are you sure?");
                pi.setText("Checking www.app-updates.example...");
            }
            // the release page; the system property elvimex.releasePage points it elsewhere
            String jmadReleaseUrl = System.getProperty("elvimex.releasePage", "http://www.app-updates.example/elvimex/jmadrelease.html");
            Talker talker = new Talker(jmadReleaseUrl);
            String jmadReleaseStr = talker.getFile();
            StringTokenizer st = new StringTokenizer(jmadReleaseStr,"\n");
            
            // figure out which OS we are on, and then which link to grab
            String myOs = "";
            if(ElviMex.isRunningOnMac()){
            	myOs = "Mac";
            }
            else if(ElviMex.isRunningOnLinux()){
            	myOs = "Linux";
            }
            else if(ElviMex.isRunningOnWindows()){
            	myOs = "Windows";
            }
            else{
            	// No OS matched, so myOs stays empty and both scans below take the first line
            	// containing the word Download followed by a space.
            	String os_name = System.getProperty("os.name");
            	JOptionPane.showMessageDialog(null, "Unknown operating system: " + os_name, cn.errorStr, JOptionPane.ERROR_MESSAGE);
            }
            
            // Find the download link for this OS on the release page
            URL bmsite =new URL(jmadReleaseUrl);
            // Second read of the page, line by line, stopping at the first line naming this OS's
            // download; inputLine is null when none matches.
            URLConnection connection=bmsite.openConnection();
            BufferedReader in=new BufferedReader(new InputStreamReader(connection.getInputStream()));
            String inputLine;
            while((inputLine=in.readLine()) != null){
            	if(inputLine.contains("Download " + myOs)){
            		break;
            	}
            }
            
            if (inputLine != null){
            	// Takes the href value: the 9 skipped characters are the 8 of the link prefix plus
            	// the opening quote, and the character before '>' is dropped as the closing quote.
            	// Example: with href="files/setup.dmg" followed by '>', downloadurl becomes
            	// files/setup.dmg and installerfilename setup.dmg.
            	String tmp=inputLine.substring(inputLine.indexOf("<a href=")+9);
            	downloadurl=tmp.substring(0,tmp.indexOf(">")-1);
            	installerfilename=downloadurl.substring(downloadurl.lastIndexOf("/")+1);
            }
            
            in.close();
            
            
            boolean foundLatestStr = false;
            boolean done = false;
            // Walks the lines until the first one naming this OS's download and ends there whether
            // or not a version is found on it; it also ends when the lines run out.
            while(!done){
                String line = null;
                if(st.hasMoreTokens()){
                    line = st.nextToken();
                }
                if(line == null){
                    done = true;
                    continue;
                }
                if(line.contains("Download " + myOs)){ 
                    String tag = "BerkeleyMadonna-";
                    int startIdx = line.indexOf(tag);
                    // A tag at index 0 counts as missing, since the test needs a positive index.
                    if(startIdx > 0){
                        startIdx += tag.length();
                        // The first character after the tag is taken unchecked, and the scan then
                        // extends over digits, '_' and '.'. Example: text after the tag reading
                        // 4.1.2-win gives latestStr 4.1.2.
                        int endIdx = startIdx + 1;
                        boolean found = false;
                        while(!found && (endIdx < line.length())){
                            char ch = line.charAt(endIdx);
                            if(Character.isDigit(ch)
                               || (ch == '_')
                               || (ch == '.')){
                                endIdx++;
                            }
                            else{
                                found = true;
                            }
                        }
                        latestStr = line.substring(startIdx,endIdx);
                        foundLatestStr = true;
                    }   // "BerkeleyMadonna" line found
                    done = true;
                } // "Download" line found
            } // while not done

            if(foundLatestStr){
                if(showProgressBar && (pi != null)){
                    pi.hideDialog();
                }
                // Branch order matters: an equal or ahead version produces a message only with
                // alwaysReport. Without it, both cases fall to isOldVersion, which returns false
                // for them, so the check stays silent.
                if(isCurrentVersion(latestStr)
                   && alwaysReport){
                    JOptionPane.showMessageDialog
                        (app,
                         "You are running the latest version ("
                         + app.elviMexVersion + ").");
                }
                else if(isDevelopmentVersion(latestStr)
                        && alwaysReport){
                    JOptionPane.showMessageDialog
                        (app,
                         "You are running development version " + app.elviMexVersion +
                             ".  The latest version is " + latestStr + ".");
                }
                else if(isOldVersion(latestStr)){
                	// Marks the app so the beta notice at the end of run() can fire.
                	app.newerVersionAvailable = true;
                    // versions are different and latest version is newer
                	boolean autoDownloadEnabled = false;
                	if (autoDownloadEnabled && (myOs.equalsIgnoreCase("Mac OSX 10.6") || myOs.equalsIgnoreCase("Linux"))){
                		downloadNewVersion();
                	}
                	else{
                		Object[] options = {"Download"};
                        String str = "You are running Madonna version " + app.elviMexVersion + ".\n";
                        str += "Madonna version " + latestStr + " is available at www.app-updates.example.\n";
                        if (app.isBeta()){
                        	str += "You should download and install Madonna version " + latestStr;    		
                        }
                        else{
                            str += "Do you want to view the release notes and\n";
                            str += "decide whether to download Madonna version " + latestStr + "?";                    	
                        }
        		       // The single Download button is index 0; choosing it opens the release page
        		       // in the browser, not the installer link, and closing the dialog returns -1
        		       // and does nothing.
        		       int n = JOptionPane.showOptionDialog(app,
        		                str,
        		                cn.berkeleyMadonnaStr,
        		                JOptionPane.YES_NO_OPTION,
        		                JOptionPane.QUESTION_MESSAGE,
        		                null,     //do not use a custom Icon
        		                options,  //the titles of buttons
        		                options[0]); //default button title
        		                if (n==0) {
            		                    BrowserLaunch.openURL( jmadReleaseUrl);
        		                }
                	}

                }
            }
        } catch (UnknownHostException unk){
            String str = "While checking for availability of a newer version, Madonna was unable to\n";
            str += "connect to the host ";
            str += unk.getMessage();
            JOptionPane.showMessageDialog(app, str);
        } catch (IOException io){
            JOptionPane.showMessageDialog
                (app, "Error finding www.app-updates.example: " + io.getMessage());
        }
        // Reached after success and after the caught IO failures, so the progress dialog is
        // removed in either case.
        if( showProgressBar && (pi != null)){
            pi.hideDialog();
        }
        if (app.isBeta() && app.newerVersionAvailable) {    		
        	String str = "This is a development version (" + app.elviMexVersion + ") of Madonna.\n";
        	str += "Madonna version " + latestStr + " is available at www.app-updates.example,\n";
        	str += "Please install the new version.";
        	JOptionPane.showMessageDialog(null, str, cn.errorStr, JOptionPane.ERROR_MESSAGE);
        }
    }

    /**
     * Downloads the file at url into a file of the same name in the working directory and reports
     * percent done through setProgress; status is the only stop signal the read loop checks.
     */
    class Task extends SwingWorker<Void, Void> {
        /** Max size of download buffer. */
        private static final int MAX_BUFFER_SIZE = 1024;

        /** These are the status names. */
        public final String STATUSES[] = {"Downloading", "Paused", "Complete", "Cancelled", "Error"};

        /** These are the status codes. */
        public final int DOWNLOADING = 0;
        /**
         * These codes, with DOWNLOADING above, are the indexes of their names in STATUSES.
         */
        public final int PAUSED = 1;
        public final int COMPLETE = 2;
        public final int CANCELLED = 3;
        public final int ERROR = 4;
        private URL url;
        // Download size.
        private int size;

        // Number of bytes downloaded.
        private int downloaded;

        // Current status of download.
        private int status;


        /*
         * Main task. Executed in background thread.
         */
        @Override
        public Void doInBackground() {
            //Initialize progress property.
            int progress = 0;
            setProgress(progress);
            // Each run restarts from nothing: size -1 marks an unknown length, and downloaded 0
            // makes the Range header ask for the whole file from byte 0.
            size = -1;
            downloaded = 0;
            status = DOWNLOADING;
            RandomAccessFile file = null;
            InputStream stream = null;
            try {
              // Open connection to URL.
              FtpURLConnection connection = (FtpURLConnection) url.openConnection();

              // Specify what portion of file to download.
              connection.setRequestProperty("Range", "bytes=" + downloaded + "-");

              // Connect to server.
              connection.connect();

              // Check for valid content length.
              int contentLength = connection.getContentLength();
              // A missing or empty length sets ERROR, so the read loop is skipped and status never
              // becomes COMPLETE.
              if (contentLength < 1) {
                error();
              }
              /* Set the size for this download if it
                     hasn't been already set. */
              if (size == -1) {
                size = contentLength;
              }
              // Open file and seek to the current download position.
              file = new RandomAccessFile(getFileName(url), "rw");
              file.seek(downloaded);

              stream = connection.getInputStream();
              while (status == DOWNLOADING) {

                /* Size buffer according to how much of the
                         file is left to download. */
                byte buffer[];
                // The buffer holds at most MAX_BUFFER_SIZE bytes and no more than what remains.
                // Example: with size 2500, two 1024-byte reads leave 452, so the third buffer is
                // 452 bytes.
                if (size - downloaded > MAX_BUFFER_SIZE) {
                  buffer = new byte[MAX_BUFFER_SIZE];
                } else {
                  buffer = new byte[size - downloaded];
                }

                // Read from server into buffer.
                int read = stream.read(buffer);
                if (read == -1)
                  break;

                // Write buffer to file.
                file.write(buffer, 0, read);
                // downloaded advances by the bytes actually read, which can be fewer than the
                // buffer holds.
                downloaded += read;
                // The percentage is truncated to an int. Example: 1024 of 2500 bytes is 40.96,
                // reported as 40; each change reaches propertyChange as a progress event.
                setProgress((int) (100.0 * (downloaded / (double)size)));
              }
              /* Change status to complete if this point was
                     reached because downloading has finished. */
              if (status == DOWNLOADING) {
                // Only a loop that ended with status still DOWNLOADING counts as complete; ERROR
                // or CANCELLED stays as set.
                status = COMPLETE;
                setProgress(100);
              }
            } catch (Exception e) {
              // Any failure while opening, connecting or reading becomes ERROR; the finally block
              // still closes whatever was opened and ignores failures to close it.
              error();
            } finally {
              // Close file.
              if (file != null) {
                try {
                  file.close();
                } catch (Exception e) {}
              }

              // Close connection to server.
              if (stream != null) {
                try {
                  stream.close();
                } catch (Exception e) {}
              }
            }
            return null;
        }

        /* 
         * Executed in the event dispatching thread
         */
        public void done() {
            Toolkit.getDefaultToolkit().beep();
            // pm is closed before the prompt, so it must have been created by downloadNewVersion.
            pm.close();
            
            // prompt user to restart
            Object[] options = {"Yes", "No"};
            String msg = "Update ready.  Install update and restart Berkeley Madonna?";
            // Yes sits at index 0 and No at index 1, matching YES_OPTION and NO_OPTION; closing
            // the dialog returns -1, which matches neither branch.
            int n = JOptionPane.showOptionDialog(null, msg, "Update Manager", JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE, null, options, options[1]);
            try {
	            if (n == JOptionPane.YES_OPTION) { // run update agent and shutdown immediately
		            String OS = System.getProperty("os.name").toLowerCase();
	
		            String pathToShellScript = "";
		            String UpdaterJARName = "updater.jar";
		            ProcessBuilder pb = new ProcessBuilder("java", "-jar",  UpdaterJARName, "-filename", installerfilename, "-restartbm", "true");
		            // pathToShellScript is the empty literal, so no directory is set and the
		            // updater starts in the app's working directory.
		            if (pathToShellScript != "") {
		                pb.directory(new File(pathToShellScript));
		            }
		            java.lang.Process myProcess = pb.start();
					// pb.start() returns without waiting for the updater, and the app shuts down
					// right after.
					app.shutdown(); // shutdown app to install and restart
	            }
	            else if (n == JOptionPane.NO_OPTION) { // remember the downloaded installer as pending
	            	app.installPending = installerfilename;
	            }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        public String getUrl() {
            return url.toString();
        }
        
        public void setUrl(String input) {
            try {
				url = new URL(input);
			} catch (MalformedURLException e) {
				e.printStackTrace();
			}
        }

        // Get file size.
        public int getSize() {
          return size;
        }

        // Get this download's status.
        public int getStatus() {
          return status;
        }

        // Cancel this download.
        public void cancel() {
          // Takes no argument, so it does not override SwingWorker.cancel(boolean); it only sets
          // status, which the read loop checks before each read.
          status = CANCELLED;
        }

        /* Set state to an ERROR so as to stop file
           download. */
        private void error() {
          status = ERROR;
        }

        // Get file name portion of URL.
        private String getFileName(URL url) {
          String fileName = url.getFile();
          // Keeps the text after the last '/'; with no '/', the index is -1 and the whole file
          // part is kept.
          return fileName.substring(fileName.lastIndexOf('/') + 1);
        }

      } // Task
    //Invoked when task's progress property changes.
    public void propertyChange(PropertyChangeEvent evt) {
        // Only progress events are handled; SwingWorker delivers them on the event thread.
        if ("progress" == evt.getPropertyName()) {
            int progress = (Integer) evt.getNewValue();
            pm.setProgress(progress);
            // %% prints a literal percent sign, so a value of 40 shows Completed 40%.
            String message = String.format("Completed %d%%.\n", progress);
            pm.setNote(message);
            pm.setMillisToDecideToPopup(100);
            if (pm.isCanceled() || task.isDone()) {
                Toolkit.getDefaultToolkit().beep();
                
                if (pm.isCanceled()) {
                    // This is SwingWorker's own cancel(true), which may interrupt the download
                    // thread and does not set status.
                    task.cancel(true);
                    
                }
            }
        }
    }

}
