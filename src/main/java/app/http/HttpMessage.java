package app.http;

import de.norlania.f3.models.cupboard.RequestACKNorlania2;

import app.util.Pair2;
import app.util.ValueUtils;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.List;
import java.util.Vector;

public class HttpMessage
{
  public static final HttpMessage.HeaderKey noKeepAliveHeader = new HttpMessage.HeaderKey("NO_KEEP_ALIVE", "false");
  public final List<RequestACKNorlania2> acks;
  private final String contentType;
  private Hashtable<HttpMessage.HeaderKey, String> extraHeaders;
  private final Vector<Pair2> headers;
  private final InputStream inputStream;
  private final OutputStream outputStream;
  private final Vector<Pair2> params;
  private RequestResult result = null;
  public final boolean secure;
  public final long timestamp;
  private String url;
  
  public HttpMessage(String paramString1, long paramLong, List<RequestACKNorlania2> paramList, OutputStream paramOutputStream, InputStream paramInputStream, String paramString2, boolean paramBoolean)
  {
    secure = paramBoolean;
    url = paramString1;
    timestamp = paramLong;
    if (paramList == null) {
      acks = new LinkedList<>();
    } else {
      acks = paramList;
    }
    outputStream = paramOutputStream;
    inputStream = paramInputStream;
    contentType = paramString2;
    params = new Vector<>();
    headers = new Vector<>();
    extraHeaders = new Hashtable<>();
  }
  
  // Headers with a null or empty value are skipped
  public void addHeader(String paramString1, String paramString2)
  {
    if (ValueUtils.nullToEmpty(paramString2).length() > 0) {
      headers.addElement(new Pair2(paramString1, paramString2));
    }
  }
  
  public void addParam(String paramString1, String paramString2)
  {
    params.addElement(new Pair2(paramString1, paramString2));
  }
  
  Vector<Pair2> getHeaders()
  {
    return headers;
  }
  
  InputStream getInputStream()
  {
    return inputStream;
  }
  
  String getContentType()
  {
    return contentType;
  }
  
  OutputStream getOutputStream()
  {
    return outputStream;
  }
  
  Vector<Pair2> getParams()
  {
    return params;
  }
  
  public String getHeader(HttpMessage.HeaderKey paramHeaderKey)
  {
    Object localObject = extraHeaders.get(paramHeaderKey);
    if (localObject != null) {
      return (String)localObject;
    }
    return paramHeaderKey.getValue();
  }
  
  RequestResult getResult()
  {
    return result;
  }
  
  String getUrl()
  {
    return url;
  }
  
  public void setHeader(HttpMessage.HeaderKey paramHeaderKey, String paramString)
  {
    extraHeaders.put(paramHeaderKey, paramString);
  }
  
  void setResult(RequestResult paramRequestResult)
  {
    result = paramRequestResult;
  }
  
  public static final class HeaderKey
  {
    private final String name;
    private final String value;
    
    public HeaderKey(String paramString1, String paramString2)
    {
      name = paramString1;
      value = paramString2;
    }
    
    public String getValue()
    {
      return value;
    }
    
    public int hashCode()
    {
      return name.hashCode();
    }
  }
}
