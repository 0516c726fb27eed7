package elvimex;

/**
 * A job for the engine thread. ElviMex.addEngineProcess queues it and ElviMex.runEngine runs the
 * queued jobs one at a time; progress() is polled meanwhile, in tenths of a percent.
 */
public abstract class Process {
	public abstract void run();

	protected long progress() {
		return 0;
	}
}
