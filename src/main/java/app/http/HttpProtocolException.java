package app.http;

public class HttpProtocolException
  extends HttpException
{
  public HttpProtocolException(String paramString)
  {
    super(paramString);
  }
}
