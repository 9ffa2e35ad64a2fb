/*
 * HttpException subtype with only a message; its code is 0, so neither retryable nor aborted.
 */
package app.http;

public class HttpProtocolException
  extends HttpException
{
  public HttpProtocolException(String message)
  {
    super(message);
  }
}
