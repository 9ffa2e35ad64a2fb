/*
 * Defines sending GET and POST requests with extra headers, parameters and streamed bodies, while
 * getResult reports the outcome of the last request. HttpRequest is an immutable target
 * description: a query appended to an optional base url, plus flags for keep-alive, secure
 * transport and compression. withUrl gives a copy with a different base and keeps every other
 * field.
 */
package app.http;

import de.norlania.f3.models.cupboard.RequestACKNorlania2;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

public abstract interface HttpClient
{
  public abstract RequestResult getResult();
  
  public abstract void sendGet(HttpClient.HttpRequest request, long timestamp, List<RequestACKNorlania2> acks, String[][] headers, String[][] params, OutputStream outputStream, int timeoutMs) throws HttpException, ConnectTimeoutException;
  
  public abstract void execute(HttpMessage message, int timeoutMs);
  
  public abstract void sendPost(HttpClient.HttpRequest request, long timestamp, List<RequestACKNorlania2> acks, String[][] headers, String[][] params, InputStream inputStream, OutputStream outputStream, int timeoutMs, String contentType) throws HttpException, ConnectTimeoutException;
  
  public static class HttpRequest
  {
    public final boolean compression;
    public final boolean keepAlive;
    public final String query;
    public final boolean secure;
    public final String url;
    
    /**
     * Defaults are no base url, keep-alive off, and secure and compression on.
     */
    public HttpRequest(String query)
    {
      this(null, query, false, true, true);
    }
    
    public HttpRequest(String url, String query, boolean keepAlive, boolean secure, boolean compression)
    {
      this.url = url;
      this.query = query;
      this.keepAlive = keepAlive;
      this.secure = secure;
      this.compression = compression;
    }
    
    /**
     * Same defaults as the query-only form, except that the caller chooses the secure flag.
     */
    public HttpRequest(String query, boolean secure)
    {
      this(null, query, false, secure, true);
    }
    
    public HttpRequest withUrl(String url)
    {
      return new HttpRequest(url, query, keepAlive, secure, compression);
    }
  }
}
