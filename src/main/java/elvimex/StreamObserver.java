package elvimex;

/**
 * Told by an ObservableStream when text has been written to it.
 */
public interface StreamObserver {
	void streamChanged();
}
