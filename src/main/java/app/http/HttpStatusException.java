/*
 * HttpException that keeps the requested URL and the HTTP status code in fields and in its message
 * text; its code is 0, so it is not retryable.
 */
package app.http;

public class HttpStatusException
  extends HttpException
{
  public final int statusCode;
  public final String url;
  
  public HttpStatusException(String url, int statusCode)
  {
    super(new StringBuilder().append("HTTP-Code nicht ok: ").append(statusCode).append(" (URL: ").append(url).append(" )").toString());
    this.statusCode = statusCode;
    this.url = url;
  }
}
