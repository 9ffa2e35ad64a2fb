package app.http;

import de.norlania.f3.models.cupboard.RequestACKNorlania2;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

public abstract interface HttpClient
{
  public abstract RequestResult getResult();
  
  public abstract void sendGet(HttpClient.HttpRequest paramHttpRequest, long paramLong, List<RequestACKNorlania2> paramList, String[][] paramArrayOfString1, String[][] paramArrayOfString2, OutputStream paramOutputStream, int paramInt) throws HttpException, ConnectTimeoutException;
  
  public abstract void execute(HttpMessage paramHttpMessage, int paramInt);
  
  public abstract void sendPost(HttpClient.HttpRequest paramHttpRequest, long paramLong, List<RequestACKNorlania2> paramList, String[][] paramArrayOfString1, String[][] paramArrayOfString2, InputStream paramInputStream, OutputStream paramOutputStream, int paramInt, String paramString) throws HttpException, ConnectTimeoutException;
  
  public static class HttpRequest
  {
    public final boolean compression;
    public final boolean keepAlive;
    public final String query;
    public final boolean secure;
    public final String url;
    
    public HttpRequest(String paramString)
    {
      this(null, paramString, false, true, true);
    }
    
    public HttpRequest(String paramString1, String paramString2, boolean paramBoolean1, boolean paramBoolean2, boolean paramBoolean3)
    {
      url = paramString1;
      query = paramString2;
      keepAlive = paramBoolean1;
      secure = paramBoolean2;
      compression = paramBoolean3;
    }
    
    public HttpRequest(String paramString, boolean paramBoolean)
    {
      this(null, paramString, false, paramBoolean, true);
    }
    
    public HttpRequest withUrl(String paramString)
    {
      return new HttpRequest(paramString, query, keepAlive, secure, compression);
    }
  }
}
