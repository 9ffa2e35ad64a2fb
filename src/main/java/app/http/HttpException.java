/*
 * An IOException carrying an integer code: 2 marks a retryable failure and 3 an aborted one. The
 * message-only constructor uses 0, which is neither.
 */
package app.http;

import java.io.IOException;

public class HttpException
  extends IOException
{
  private final int errorCode;
  
  public HttpException(String message)
  {
    this(message, 0);
  }
  
  public HttpException(String message, int errorCode)
  {
    super(message);
    this.errorCode = errorCode;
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
