package elvimex;

import java.awt.event.ActionEvent;
import java.util.Vector;

/**
 * Passes named events to the listeners registered for the name. An event's command may carry
 * arguments after a space ("dataset.renamed a b"); its first word selects the listeners. An
 * event whose source is a document reaches only listeners of that document or of every document.
 */
public class Notifier {
	private Vector<MadonnaListener> listeners = new Vector<MadonnaListener>();
	private Vector<String> keys = new Vector<String>();

	public synchronized void addMadonnaListener(MadonnaListener ml, String key) {
		listeners.add(ml);
		keys.add(key);
	}

	/** The key "*" removes every registration of the listener. */
	public synchronized void removeMadonnaListener(MadonnaListener ml, String key) {
		for (int i = listeners.size() - 1; i >= 0; i--) {
			if (listeners.elementAt(i) == ml && (key.equals("*") || keys.elementAt(i).equals(key))) {
				listeners.removeElementAt(i);
				keys.removeElementAt(i);
			}
		}
	}

	/**
	 * A preference announces its changes itself through notifyAllListeners, under its name, so
	 * there is nothing to record here.
	 */
	public void addPrefEvent(String name, boolean on) {
	}

	public void notifyAllListeners(Object source, String command) {
		String key = command.split(" ")[0];
		Vector<MadonnaListener> targets = new Vector<MadonnaListener>();
		synchronized (this) {
			for (int i = 0; i < listeners.size(); i++) {
				MadonnaListener ml = listeners.elementAt(i);
				if (keys.elementAt(i).equals(key) && !targets.contains(ml)) {
					targets.add(ml);
				}
			}
		}
		ActionEvent ae = new ActionEvent(source, ActionEvent.ACTION_PERFORMED, command);
		for (MadonnaListener ml : targets) {
			Document doc = ml.getNotifyDocument();
			if (!(source instanceof Document) || doc == null || doc == source) {
				ml.somethingChanged(ae);
			}
		}
	}
}
