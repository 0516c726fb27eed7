package ixvaNor;

import java.awt.Canvas;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Toolkit;
import java.awt.image.MemoryImageSource;
import java.io.Serializable;

/**
 * Image helpers of the flowchart.
 */
public class ImageUtil {
	private static final Canvas observer = new Canvas();

	/** Waits until the image is loaded, so its size is known. */
	public static Image prepareImage(Image image) throws InterruptedException {
		MediaTracker tracker = new MediaTracker(observer);
		tracker.addImage(image, 0);
		tracker.waitForID(0);
		return image;
	}

	/** An icon image stored as its pixels, the older way icons were kept. */
	public static class ImageData implements Serializable {
		private int width, height;
		private int[] pixels;

		public Image getImage() {
			return Toolkit.getDefaultToolkit().createImage(new MemoryImageSource(width, height, pixels, 0, width));
		}
	}
}
