/*
 * Applies an Rc4Cipher to every byte read from a source stream and passes end of stream through
 * unchanged, so the cipher state advances once per byte delivered.
 */
package app.http;

import java.io.IOException;
import java.io.InputStream;

public class Rc4InputStream
  extends InputStream
{
  private final Rc4Cipher cipher;
  private final InputStream source;
  
  public Rc4InputStream(Rc4Cipher cipher, InputStream source)
  {
    this.cipher = cipher;
    this.source = source;
  }
  
  public void close()
    throws IOException
  {
    source.close();
  }
  
  /**
   * InputStream's bulk reads route through this method, so no byte bypasses the cipher.
   */
  public int read()
    throws IOException
  {
    int i = source.read();
    int j = i;
    if (i != -1) {
      j = cipher.crypt(i);
    }
    return j;
  }
}
