/*
 * HttpException subtype with only a message; its code is 0, so neither retryable nor aborted.
 */
package app.http;

public class HttpResponseException
  extends HttpException
{
  public HttpResponseException(String message)
  {
    super(message);
  }
}
