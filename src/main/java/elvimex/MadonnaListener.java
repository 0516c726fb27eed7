package elvimex;

import java.awt.event.ActionEvent;

/**
 * Receives the Notifier's events. getNotifyDocument is the document whose events the listener
 * wants, or null for the events of every document.
 */
public interface MadonnaListener {
	Document getNotifyDocument();

	void somethingChanged(ActionEvent ae);
}
