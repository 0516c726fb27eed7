/*
 * Hooks the macOS application menu and Finder events into ElviMex once init() has been called
 * after construction. About and Preferences go to the instance given to the constructor, and
 * opened files go to Document.openDocument. Quit may first launch an updater, then shuts down.
 */
package elvimex;

import com.apple.eawt.Application;
import com.apple.eawt.ApplicationAdapter;
import com.apple.eawt.ApplicationEvent;

import javax.swing.JOptionPane;

// MacStuff: Mac-specific code that deals with the application menu items:
// About, Preferences, and Quit, and with opening files
public class MacStuff {
	ElviMex jm;
	// get the app instance from the ElviMex static field
	private ElviMex app = ElviMex.app;
	private boolean initialized = false;
	
	public MacStuff(ElviMex elvimex) {
	jm = elvimex;
	}
	
	public void init() {
		Application fApplication = Application.getApplication();

		fApplication.setEnabledPreferencesMenu(true);

		fApplication.addApplicationListener(new ApplicationAdapter() {
			public void handleAbout(ApplicationEvent e) {
				try {
					jm.showAboutDialog();
				}
				catch (Exception ex){
					app.debug.report(ex);
				}
				// Marked handled even when the dialog threw, because the exception is caught
				// above.
				e.setHandled(true);
			}

			@Override
			public void handleOpenApplication(ApplicationEvent e) {
			}

			public void handleOpenFile(ApplicationEvent e) {
			
				
				String path = e.getFilename();
	           try
	        	   {
		
				Document.openDocument(path);
	        	   }
	           catch(Exception ex){
		            // Shows the wrapped cause when there is one, and otherwise the exception
		            // itself.
		            JOptionPane.showMessageDialog(null, "Failed to open file: " + path+ "\n" + (ex.getCause() != null ? ex.getCause() : ex).toString());
		
		        }
			}

			public void handlePreferences(ApplicationEvent e) {
				jm.showPreferences();

			}

			public void handlePrintFile(ApplicationEvent e) {
			}

			public void handleQuit(ApplicationEvent e) {
				try {
					// launch the updater for a pending install before shutting down
					if (!"no".equals(app.installPending)) {
						String installerfilename = app.installPending;
						String pathToJAR = "";
						String UpdaterJARName = "updater.jar";
						ProcessBuilder pb = new ProcessBuilder("java", "-jar",
								pathToJAR + UpdaterJARName, "-filename",
								installerfilename, "-restartbm",
								"false");
						try {
							pb.start();
						}
						catch (java.io.IOException ioe) {
							app.debug.report(ioe);
						}

					}
					jm.shutdown();
				}
				catch (Exception ex) {
					app.debug.report(ex);
				}


			}


		});

		initialized = true;


	}
	
	
	
}
