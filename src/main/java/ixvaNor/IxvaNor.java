package ixvaNor;

import java.awt.Dimension;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.image.BufferedImage;

import elvimex.ElviMex;
import elvimex.prefStrs;

/**
 * The flowchart side of the application: its version, the clipboard that icons are copied to,
 * and the mouse state that the tools share.
 */
public class IxvaNor {
	public static int version = 1;
	/**
	 * Icons go to a clipboard of their own, which holds nothing else: on the system clipboard the
	 * text copied beside them would replace them, and text there would fail the paste check.
	 */
	public static Clipboard clipboard = new Clipboard("Flowchart");

	private Mouse mouse = new Mouse();

	public Mouse getMouse() {
		return mouse;
	}

	public void closeIt() {
		mouse.setView(null);
	}

	/** A width by height rectangle in the middle of the screen. */
	public Rectangle getCenter(int width, int height) {
		Dimension s = Toolkit.getDefaultToolkit().getScreenSize();
		return new Rectangle((s.width - width) / 2, (s.height - height) / 2, width, height);
	}

	/** A model window's bounds when the model has none, from the preferences. */
	public static Rectangle getDefaultWindowBounds() {
		return new Rectangle(0, 0, ElviMex.app.prefs.getAsInt(prefStrs.FlowchartWidth, 600),
				ElviMex.app.prefs.getAsInt(prefStrs.FlowchartHeight, 400));
	}

	/** Puts an image of width by height RGB pixels (an int[]) on the system clipboard. */
	public static void copyPixels(Object pixels, int width, int height) {
		BufferedImage img = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		img.setRGB(0, 0, width, height, (int[]) pixels, 0, width);
		copyImage(img);
	}

	static void copyImage(final Image img) {
		Toolkit.getDefaultToolkit().getSystemClipboard().setContents(new Transferable() {
			public DataFlavor[] getTransferDataFlavors() {
				return new DataFlavor[] { DataFlavor.imageFlavor };
			}

			public boolean isDataFlavorSupported(DataFlavor f) {
				return DataFlavor.imageFlavor.equals(f);
			}

			public Object getTransferData(DataFlavor f) throws UnsupportedFlavorException {
				if (!isDataFlavorSupported(f))
					throw new UnsupportedFlavorException(f);
				return img;
			}
		}, null);
	}
}
