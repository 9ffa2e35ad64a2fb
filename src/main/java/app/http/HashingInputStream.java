/*
 * Passes bytes through from a source stream while feeding each byte read into a running digest,
 * whose string form getDigest returns at any point.
 */
package app.http;

import java.io.IOException;
import java.io.InputStream;

public class HashingInputStream
  extends InputStream
{
  private final HashDigest digest = new HashDigest();
  private final InputStream source;
  
  public HashingInputStream(InputStream source)
  {
    this.source = source;
  }
  
  public void close()
    throws IOException
  {
    source.close();
  }
  
  public String getDigest()
  {
    return digest.getDigestString();
  }
  
  /**
   * Only single-byte read is overridden, so InputStream's bulk reads route through it and every
   * byte gets hashed. The end-of-stream value -1 is never hashed.
   */
  public int read()
    throws IOException
  {
    int i = source.read();
    if (i != -1) {
      digest.update(new byte[] { (byte)i });
    }
    return i;
  }
}
