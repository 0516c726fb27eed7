package elvimex;

/**
 * A message for the user from the engine thread. ElviMex.post_qmsg queues it and the idle thread
 * has it processed away from the engine thread.
 */
public abstract class QMsg {
	protected Document doc;

	public QMsg(Document doc) {
		this.doc = doc;
	}

	public abstract void process();
}
