package elvimex;

import java.io.ByteArrayOutputStream;
import java.util.Vector;

/**
 * Collects what is written to it and tells its observers after each write.
 */
public class ObservableStream extends ByteArrayOutputStream {
	private Vector<StreamObserver> observers = new Vector<StreamObserver>();

	public void addStreamObserver(StreamObserver so) {
		observers.add(so);
	}

	public synchronized void write(int b) {
		super.write(b);
		changed();
	}

	public synchronized void write(byte[] b, int off, int len) {
		super.write(b, off, len);
		changed();
	}

	private void changed() {
		for (StreamObserver so : observers) {
			so.streamChanged();
		}
	}
}
