package app.http;

class Md5Context
{
  byte[] buffer = new byte['@'];
  long count = 0L;
  int[] state = new int[4];
  
  public Md5Context()
  {
    // MD5 initial chaining values
    int[] arrayOfInt = state;
    arrayOfInt[0] = 1732584193;
    arrayOfInt[1] = -271733879;
    arrayOfInt[2] = -1732584194;
    arrayOfInt[3] = 271733878;
  }
  
  public Md5Context(Md5Context paramMd5Context)
  {
    this();
    int i = 0;
    while (i < buffer.length)
    {
      buffer[i] = paramMd5Context.buffer[i];
      i += 1;
    }
    int j = 0;
    while (j < state.length)
    {
      state[j] = paramMd5Context.state[j];
      j += 1;
    }
    count = paramMd5Context.count;
  }
}
