/*
 * Buffers each incoming pixel as default-model ARGB. Once a static image or single frame
 * completes, it dithers the buffer row by row to the nearest palette colors and sends the whole
 * result downstream in one setPixels call. setDimensions must come before setPixels, since it
 * allocates the buffer those calls fill.
 */
package ixvaNor;

import java.awt.image.ColorModel;
import java.awt.image.ImageFilter;
import java.awt.image.IndexColorModel;

/**
 * A class that applies an error-diffusion dithering to an image,
 * mapping each pixel to the nearest color of a target colormap.
 */
public class IndexFilter extends ImageFilter {

	private int tlen;
	/**
	 * Palette colors with alpha masked off, so a match can be or-ed onto the source pixel's alpha.
	 */
	private int[] trgb;

	private int width;
	private int height;

	/**
	 * Creates an IndexFilter for a given target index colormap.
	 * @param target the IndexColorModel to use
	 */
	public IndexFilter(IndexColorModel target) {
	    tlen = target.getMapSize();
	    trgb = new int[tlen];

	    for (int i = 0; i < tlen; ++i) {
	        trgb[i] = target.getRGB(i) & 0x00FFFFFF;
	    }
	}

	private int[] buf = null;

	@Override
    public void setHints(int hints) {
	    // By operator precedence this is (hints & SINGLEFRAME) plus the other three flags, which
	    // hold because output is sent once, whole and in order.
	    consumer.setHints(hints & SINGLEFRAME | SINGLEPASS | COMPLETESCANLINES | TOPDOWNLEFTRIGHT);
	}

	@Override
    public void setColorModel(ColorModel colorModel) {
	    // Output is always delivered in the default ARGB model, whatever the source model.
	    consumer.setColorModel(ColorModel.getRGBdefault());
	}

	@Override
    public void setDimensions(int w, int h) {
	    consumer.setDimensions(w, h);
	    buf = new int[w * h];
	    this.width = w;
	    this.height = h;
	}

	@Override
    public void setPixels(int x, int y, int w, int h, ColorModel colorModel, byte pix[], int off, int scan) {
        int bufOffset = y * width + x;
        for (int i = 0; i < h; ++i) {
	        for (int j = 0; j < w; ++j) {
                // Masking turns the signed byte into an index from 0 to 255.
                buf[bufOffset + j] = colorModel.getRGB(pix[off + j] & 0xFF);
	        }
	        off += scan;
	        bufOffset += width;
	    }
	}

	@Override
    public void setPixels(int x, int y, int w, int h, ColorModel colorModel, int pix[], int off, int scan) {
	    int bufOffset = y * width + x;
        for (int i = 0; i < h; ++i) {
	        for (int j = 0; j < w; ++j) {
	            buf[bufOffset + j] = colorModel.getRGB(pix[off + j]);
	        }
	        off += scan;
	        bufOffset += width;
	    }
	}

	@Override
    public void imageComplete(int status) {
	    // Any other status passes straight through without dithering.
	    if (status != STATICIMAGEDONE && status != SINGLEFRAMEDONE) {
	        consumer.imageComplete(status);
	        return;
	    }

	    // Per-column error from the previous row; entry x is overwritten only after being read as
	    // vert.
	    int[] errR = new int[width];
	    int[] errG= new int[width];
	    int[] errB= new int[width];
	    int o = 0;

	    for (int y = 0; y < height; ++y)
	    {
	        int leftR = 0, leftG = 0, leftB = 0;
	        int diagR = 0, diagG = 0, diagB = 0;

	        for (int x = 0; x < width; ++x)
	        {
	            // Get down error
	            int vertR = errR[x];
	            int vertG = errG[x];
	            int vertB = errB[x];

	            int p = buf[o];

	            // Weights are 3/8 left, 2/8 up-left and 3/8 up; e.g. left 8, diag 0, vert 8 on a
	            // channel of 100 gives 48/8 + 100 = 106. Results are not clamped to 0–255.
	            int r = ((3 * leftR) + (2 * diagR) + (3 * vertR)) / 8 + ((p >> 16) & 0xFF);
	            int g = ((3 * leftG) + (2 * diagG) + (3 * vertG)) / 8 + ((p >> 8) & 0xFF);
	            int b = ((3 * leftB) + (2 * diagB) + (3 * vertB)) / 8 + (p & 0xFF);

	            int err = Integer.MAX_VALUE;
	            int pix = 0;

	            for (int i = 0; i < tlen; ++i) {
	                int c = trgb[i];
	                int dr = ((c >> 16) & 0xFF) - r;
	                int dg = ((c >> 8) & 0xFF) - g;
	                int db = (c & 0xFF) - b;

	                int e = (dr * dr) + (dg * dg) + (db * db);

	                // Strict less-than keeps the lowest palette index on ties.
	                if (e < err) {
	                    err = e;
	                    pix = c;
	                }
	            }

	            p = (p & 0xFF000000) | pix;
	            buf[o++] = p;

	            // Update down error
	            errR[x] = leftR = r - ((p >> 16) & 0xFF);
	            errG[x] = leftG = g - ((p >> 8) & 0xFF);
	            errB[x] = leftB = b - (p & 0xFF);

	            // Forward error
	            diagR = vertR;
	            diagG = vertG;
	            diagB = vertB;

	        }
	    }

	    consumer.setPixels(0, 0, width, height, ColorModel.getRGBdefault(), buf, 0, width);
	    consumer.imageComplete(status);
	}
}
