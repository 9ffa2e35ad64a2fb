/*
 * A stateful RC4 stream cipher: the constructor runs key scheduling over the characters of a
 * string key, and each crypt call uses one keystream byte. The state advances on every call, so
 * both sides must start from identically keyed instances and process the same bytes in the same
 * order. The same operation both encrypts and decrypts.
 */
package app.http;

public class Rc4Cipher
{
  private Rc4Cipher.Rc4State state;
  
  public Rc4Cipher(String key)
  {
    state = createState(key);
  }
  
  // RC4 key scheduling
  private static Rc4Cipher.Rc4State createState(String key)
  {
    int k = key.length();
    Rc4Cipher.Rc4State rc4State = new Rc4Cipher.Rc4State();
    // An empty key throws IllegalArgumentException; a null key fails earlier, with
    // NullPointerException at key.length().
    if (k <= 0) {
      throw new IllegalArgumentException("Key length == 0!");
    }
    rc4State.positionI = 0;
    rc4State.positionJ = 0;
    int i = 0;
    while (i < 256)
    {
      rc4State.sBox[i] = i;
      i += 1;
    }
    int j = 0;
    int m = 0;
    i = 0;
    while (j < 256)
    {
      int i1 = rc4State.sBox[j];
      // Each key character counts as its numeric value, and the key cycles back to its first
      // character after the last. The modulo keeps the index within 0 to 255 even for characters
      // above 255.
      i = (i + i1 + key.charAt(m)) % 256;
      int[] sBox = rc4State.sBox;
      sBox[j] = sBox[i];
      rc4State.sBox[i] = i1;
      m += 1;
      if (m >= k) {
        m = 0;
      }
      j += 1;
    }
    return rc4State;
  }
  
  // XORs one value with the next RC4 keystream byte
  public int crypt(int value)
  {
    Rc4Cipher.Rc4State rc4State = state;
    int i = rc4State.positionI;
    int j = rc4State.positionJ;
    int i1 = (i + 1) % 256;
    int k = rc4State.sBox[i1];
    i = (j + k) % 256;
    int[] sBox = rc4State.sBox;
    j = sBox[i];
    sBox[i1] = j;
    sBox[i] = k;
    // For inputs 0 to 255 the result also lies in 0 to 255, because both operands of the XOR are
    // below 256.
    j = (char)(value ^ sBox[((k + j) % 256)]);
    rc4State.positionI = i1;
    rc4State.positionJ = i;
    return j;
  }
  
  private static class Rc4State
  {
    protected int positionI;
    protected int positionJ;
    protected int[] sBox;
    
    protected Rc4State()
    {
      sBox = new int[256];
    }
  }
}
