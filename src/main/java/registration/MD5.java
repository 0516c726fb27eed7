package registration;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 message digest: bytes are fed with process, and digest returns the 16-byte hash.
 */
public class MD5 {
  private MessageDigest md;

  public MD5() {
    try {
      md = MessageDigest.getInstance("MD5");
    }
    catch (NoSuchAlgorithmException ex) {
      // Every Java platform is required to provide MD5.
      throw new IllegalStateException(ex);
    }
  }

  public void process(byte[] bytes, int offset, int length) {
    md.update(bytes, offset, length);
  }

  /**
   * Returns the hash of everything processed so far and starts a new digest.
   */
  public byte[] digest() {
    return md.digest();
  }
}
