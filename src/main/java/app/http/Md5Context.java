/*
 * Holds MD5 working state: a 64-byte block buffer, a running count and four chaining words. The
 * copy constructor duplicates all three element by element, so the copy shares no arrays with its
 * source.
 */
package app.http;

class Md5Context
{
  byte[] buffer = new byte[64];
  long count = 0L;
  int[] state = new int[4];
  
  public Md5Context()
  {
    // MD5 initial chaining values
    state[0] = 1732584193;
    state[1] = -271733879;
    state[2] = -1732584194;
    state[3] = 271733878;
  }
  
  public Md5Context(Md5Context other)
  {
    this();
    int i = 0;
    while (i < buffer.length)
    {
      buffer[i] = other.buffer[i];
      i += 1;
    }
    int j = 0;
    while (j < state.length)
    {
      state[j] = other.state[j];
      j += 1;
    }
    count = other.count;
  }
}
