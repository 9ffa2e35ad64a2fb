package app.http;

import de.norlania.core.app.CfgHandleWithDefault;
import de.norlania.core.app.Config;
import de.norlania.f3.models.cupboard.RequestACKNorlania2;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

public class HttpConnection
  implements HttpClient
{
  private static final CfgHandleWithDefault contentTypeSetting = Config.registerKeyWithDefault("Http-ContentType", "text/xml", "");
  private final HttpConfig config;
  private RequestResult lastResult;
  
  public HttpConnection(HttpConfig paramHttpConfig)
  {
    config = paramHttpConfig;
  }
  
  // Query parameters after '?' are split off the URL and added as message parameters
  private HttpMessage buildMessage(HttpClient.HttpRequest paramHttpRequest, long paramLong, List<RequestACKNorlania2> paramList, OutputStream paramOutputStream, InputStream paramInputStream, String paramString)
  {
    StringBuilder localStringBuilder = new StringBuilder();
    String str1 = paramHttpRequest.url;
    if (str1 == null) {
      str1 = "";
    }
    String str2 = localStringBuilder.append(str1).append(paramHttpRequest.query).toString();
    int i = str2.indexOf('?');
    HttpMessage localHttpMessage;
    if (i != -1)
    {
      localHttpMessage = new HttpMessage(str2.substring(0, i), paramLong, paramList, paramOutputStream, paramInputStream, paramString, paramHttpRequest.secure);
      String str3 = str2.substring(i + 1) + "&";
      for (;;)
      {
        int j = str3.indexOf('&');
        if ((j < 0) || (str3.length() <= 1)) {
          break;
        }
        String str4 = str3.substring(0, j);
        str3 = str3.substring(j + 1);
        int k = str4.indexOf('=');
        if (k >= 0) {
          localHttpMessage.addParam(str4.substring(0, k), str4.substring(k + 1));
        } else if (str4.length() > 0) {
          localHttpMessage.addParam(str4, "");
        }
      }
    }
    else
    {
      localHttpMessage = new HttpMessage(str2, paramLong, paramList, paramOutputStream, paramInputStream, paramString, paramHttpRequest.secure);
    }
    String str5;
    if (paramHttpRequest.keepAlive) {
      str5 = "true";
    } else {
      str5 = "false";
    }
    localHttpMessage.setHeader(HttpMessage.noKeepAliveHeader, str5);
    if (paramHttpRequest.compression) {
      localHttpMessage.addHeader("X-Norlania-Allow-Compression", "gzip");
    }
    return localHttpMessage;
  }
  
  public RequestResult getResult()
  {
    return lastResult;
  }
  
  public void sendGet(HttpClient.HttpRequest paramHttpRequest, long paramLong, List<RequestACKNorlania2> paramList, String[][] paramArrayOfString1, String[][] paramArrayOfString2, OutputStream paramOutputStream, int paramInt)
    throws HttpException, ConnectTimeoutException
  {
    HttpMessage localHttpMessage = buildMessage(paramHttpRequest, paramLong, paramList, paramOutputStream, null, null);
    if (paramArrayOfString1 != null)
    {
      int i = 0;
      while (i < paramArrayOfString1.length)
      {
        localHttpMessage.addHeader(paramArrayOfString1[i][0], paramArrayOfString1[i][1]);
        i += 1;
      }
    }
    if (paramArrayOfString2 != null)
    {
      int i = 0;
      while (i < paramArrayOfString2.length)
      {
        localHttpMessage.addParam(paramArrayOfString2[i][0], paramArrayOfString2[i][1]);
        i += 1;
      }
    }
    execute(localHttpMessage, paramInt);
  }
  
  public void sendPost(HttpClient.HttpRequest paramHttpRequest, long paramLong, List<RequestACKNorlania2> paramList, String[][] paramArrayOfString1, String[][] paramArrayOfString2, InputStream paramInputStream, OutputStream paramOutputStream, int paramInt, String paramString)
    throws HttpException, ConnectTimeoutException
  {
    HttpMessage localHttpMessage = buildMessage(paramHttpRequest, paramLong, paramList, paramOutputStream, paramInputStream, paramString == null ? Config.getStringWithDefault(contentTypeSetting) : paramString);
    if (paramArrayOfString1 != null)
    {
      int i = 0;
      while (i < paramArrayOfString1.length)
      {
        localHttpMessage.addHeader(paramArrayOfString1[i][0], paramArrayOfString1[i][1]);
        i += 1;
      }
    }
    if (paramArrayOfString2 != null)
    {
      int i = 0;
      while (i < paramArrayOfString2.length)
      {
        localHttpMessage.addParam(paramArrayOfString2[i][0], paramArrayOfString2[i][1]);
        i += 1;
      }
    }
    execute(localHttpMessage, paramInt);
  }
  
  public void execute(HttpMessage paramHttpMessage, int paramInt)
  {
    HttpTransmissionControl.performTransmission(config, paramHttpMessage, paramInt);
    lastResult = paramHttpMessage.getResult();
  }
}
