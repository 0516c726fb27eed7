/*
 * Stand-in for the old com.sun.image.codec.jpeg.JPEGCodec, which the JDK no longer ships and no
 * registry serves. The encoder it makes writes the image as JPEG through javax.imageio.
 */
package com.sun.image.codec.jpeg;

import java.io.IOException;
import java.io.OutputStream;

import javax.imageio.ImageIO;

public class JPEGCodec {
	public static JPEGImageEncoder createJPEGEncoder(final OutputStream out) {
		return bi -> {
			if (!ImageIO.write(bi, "jpg", out)) {
				throw new IOException("no JPEG writer for this image");
			}
		};
	}
}
