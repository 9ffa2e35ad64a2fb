package app.http;

public class Rc4Cipher
{
  private Rc4Cipher.Rc4State state;
  
  public Rc4Cipher(String paramString)
  {
    state = createState(paramString);
  }
  
  // RC4 key scheduling
  private static Rc4Cipher.Rc4State createState(String paramString)
  {
    int k = paramString.length();
    Rc4Cipher.Rc4State localRc4State = new Rc4Cipher.Rc4State();
    if (k <= 0) {
      throw new IllegalArgumentException("Key length == 0!");
    }
    localRc4State.positionI = 0;
    localRc4State.positionJ = 0;
    int i = 0;
    while (i < 256)
    {
      localRc4State.sBox[i] = i;
      i += 1;
    }
    int j = 0;
    int m = 0;
    i = 0;
    while (j < 256)
    {
      int i1 = localRc4State.sBox[j];
      i = (i + i1 + paramString.charAt(m)) % 256;
      int[] arrayOfInt = localRc4State.sBox;
      arrayOfInt[j] = arrayOfInt[i];
      localRc4State.sBox[i] = i1;
      m += 1;
      if (m >= k) {
        m = 0;
      }
      j += 1;
    }
    return localRc4State;
  }
  
  // XORs one value with the next RC4 keystream byte
  public int crypt(int paramInt)
  {
    Rc4Cipher.Rc4State localRc4State = state;
    int i = localRc4State.positionI;
    int j = localRc4State.positionJ;
    int i1 = (i + 1) % 256;
    int k = localRc4State.sBox[i1];
    i = (j + k) % 256;
    int[] arrayOfInt = localRc4State.sBox;
    j = arrayOfInt[i];
    arrayOfInt[i1] = j;
    arrayOfInt[i] = k;
    j = (char)(paramInt ^ arrayOfInt[((k + j) % 256)]);
    localRc4State.positionI = i1;
    localRc4State.positionJ = i;
    return j;
  }
  
  private static class Rc4State
  {
    protected int positionI;
    protected int positionJ;
    protected int[] sBox;
    
    protected Rc4State()
    {
      sBox = new int['Ā'];
    }
  }
}
