package app.http;

public class HttpStatusException
  extends HttpException
{
  public final int statusCode;
  public final String url;
  
  public HttpStatusException(String paramString, int paramInt)
  {
    super(new StringBuilder().append("HTTP-Code nicht ok: ").append(paramInt).append(" (URL: ").append(paramString).append(" )").toString());
    statusCode = paramInt;
    url = paramString;
  }
}
