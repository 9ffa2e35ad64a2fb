package app.http;

import java.io.IOException;

public class HttpException
  extends IOException
{
  private final int errorCode;
  
  public HttpException(String paramString)
  {
    this(paramString, 0);
  }
  
  public HttpException(String paramString, int paramInt)
  {
    super(paramString);
    errorCode = paramInt;
  }
  
  public boolean isAborted()
  {
    return errorCode == 3;
  }
  
  public boolean isRetryable()
  {
    return errorCode == 2;
  }
}
