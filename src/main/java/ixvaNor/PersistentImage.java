package ixvaNor;

import com.sun.image.codec.jpeg.JPEGCodec;
import com.sun.image.codec.jpeg.JPEGImageEncoder;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.Toolkit;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;

import java.util.Base64;

public class PersistentImage {

    /**
     * Load an image from a file
     */
    public PersistentImage(File file, Dimension minSize, Dimension maxSize)
        throws Exception
    {
    source = new byte[(int)file.length()];
    FileInputStream fs = new FileInputStream(file);
    try {
        new DataInputStream(fs).readFully(source);
    } finally {
        fs.close();
    }
    image = Toolkit.getDefaultToolkit().createImage(source);

    // adjust the size to min and maxSize
    adjustImageSize(minSize, maxSize);
    }

    /*
     * load an image from an ObjectInputStream
     * If an old format image is found it will find that instead.
     */
    public PersistentImage(ObjectInputStream os, Dimension minSize, Dimension maxSize)
        throws Exception
    {
        // if this is a new style image source then load normally
        Object obj = os.readObject();
        if ( obj instanceof ImageSource ) {
            source = ((ImageSource) obj).getSource();
            image = Toolkit.getDefaultToolkit().createImage(source);
        } else { // it is an old style so load that instead
            image = ((ImageUtil.ImageData) obj).getImage();
        }
        // adjust the size according to minSize and maxSize
        adjustImageSize(minSize, maxSize);
    }

    public PersistentImage(Image image, Dimension minSize, Dimension maxSize)
        throws Exception
    {
    this.image = image;

    adjustImageSize(minSize, maxSize);
    }

    public Image getImage() {
    return image;
    }

    //
    /**
     *  The resulting image will look at least as big minSize. minSize can be null.
     *  The resulting image shouldn't be bigger than maxSize. Maxsize can be null.
     */
    public static PersistentImage loadMe(BufferedReader br, Dimension minIconSize,
                                         Dimension maxIconSize)
        throws IOException, Exception
    {
    String curImageStr = "";
    PersistentImage pi = null;

    /* read the image */
    boolean done = false;
    while (!done) {
        String curLine = br.readLine();
        if (curLine.startsWith("</Image>")) {
        done = true;
                    byte[] buffer_decode = Base64.getMimeDecoder().decode(curImageStr);
                    Image image = Toolkit.getDefaultToolkit().createImage(buffer_decode);

        pi = new PersistentImage(image, minIconSize, maxIconSize);
        } else {
        curImageStr += curLine;
        }
    }

    return pi;
    }

    private BufferedImage drawImage(Image image) {
        int width = image.getWidth(null);
        int height = image.getHeight(null);
        BufferedImage img = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g2 = img.createGraphics();
        g2.setBackground(Color.white);
        g2.clearRect(0, 0, width, height);
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
          RenderingHints.VALUE_ANTIALIAS_ON);
          // Draw image.
        g2.drawImage(image, 0, 0, Color.white, null );
        g2.dispose();
        return img;
    }

    public void saveMe(BufferedWriter bw)
        throws IOException
    {
    bw.write("<Image>\n");
    BufferedImage bi = drawImage(image);
    ByteArrayOutputStream os = new ByteArrayOutputStream();
    JPEGImageEncoder encoder = JPEGCodec.createJPEGEncoder(os);
    encoder.encode(bi);
    String str = Base64.getMimeEncoder(76, "\n".getBytes()).encodeToString(os.toByteArray());
    bw.write(str + "\n");
    os.close();
    bw.write("</Image>\n");
    }

    private void adjustImageSize(Dimension minSize, Dimension maxSize)
        throws Exception
    {
    // before sizeing we need to wait for it to get loaded.
        image = ImageUtil.prepareImage(image);

        // see if we need to be resized
        int w, oldw, h, oldh;
        w = oldw = image.getWidth(null);
        h = oldh = image.getHeight(null);
        if (minSize != null) {
            if (w < minSize.width) {
                w = minSize.width;
            }
            if (h < minSize.height) {
                h = minSize.height;
            }
        }
        if (maxSize != null) {
            if (w > maxSize.width) {
                w = maxSize.width;
            }
            if (h > maxSize.height) {
                h = maxSize.height;
            }
        }
        if (w != oldw || h != oldh) {
            image = image.getScaledInstance(w, h, Image.SCALE_SMOOTH);
            image = ImageUtil.prepareImage(image);
        }
    }

    private byte[] source = null;
    private Image image = null;

    private static class ImageSource implements Serializable
    {
    public ImageSource(byte[]src)
        {
        source = src;
        }

    public byte[] getSource()
        {
        return source;
        }

    private byte[] source;
    }
}
