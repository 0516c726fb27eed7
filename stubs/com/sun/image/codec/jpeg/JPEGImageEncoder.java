/*
 * Stand-in for the JPEG encoder interface of the old com.sun.image.codec.jpeg package, which the
 * JDK no longer ships and no registry serves. Only the member that the program calls.
 */
package com.sun.image.codec.jpeg;

import java.awt.image.BufferedImage;
import java.io.IOException;

public interface JPEGImageEncoder {
	void encode(BufferedImage bi) throws IOException;
}
