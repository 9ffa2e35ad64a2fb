/*
 * Implements HttpClient by turning an HttpRequest into an HttpMessage, adding the caller's headers
 * and parameters, and handing the message to HttpTransmissionControl with the stored HttpConfig.
 * Afterwards the outcome stored on the message is copied to lastResult. getResult returns that
 * value until the next execute replaces it, so it only ever reflects the most recent request made
 * through this instance.
 */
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
  /**
   * Used for POST bodies when the caller gives no content type; the registered default is
   * text/xml.
   */
  private static final CfgHandleWithDefault contentTypeSetting = Config.registerKeyWithDefault("Http-ContentType", "text/xml", "");
  private final HttpConfig config;
  private RequestResult lastResult;
  
  public HttpConnection(HttpConfig config)
  {
    this.config = config;
  }
  
  // Query parameters after '?' are split off the URL and added as message parameters
  private HttpMessage buildMessage(HttpClient.HttpRequest request, long timestamp, List<RequestACKNorlania2> acks, OutputStream outputStream, InputStream inputStream, String contentType)
  {
    StringBuilder urlBuilder = new StringBuilder();
    String url = request.url;
    if (url == null) {
      url = "";
    }
    // A null base url counts as empty, so the query alone forms the address.
    String fullUrl = urlBuilder.append(url).append(request.query).toString();
    int i = fullUrl.indexOf('?');
    HttpMessage message;
    if (i != -1)
    {
      message = new HttpMessage(fullUrl.substring(0, i), timestamp, acks, outputStream, inputStream, contentType, request.secure);
      // Appending '&' lets the loop treat every parameter as ending in '&'. For "path?a=1&b" the
      // loop sees "a=1&b&", adds ("a","1") and then ("b",""), and stops once the remaining text is
      // empty.
      String query = fullUrl.substring(i + 1) + "&";
      for (;;)
      {
        int j = query.indexOf('&');
        // Stops when no '&' is left or at most one character remains.
        if ((j < 0) || (query.length() <= 1)) {
          break;
        }
        String param = query.substring(0, j);
        query = query.substring(j + 1);
        // Splits at the first '=', so "k=a=b" gives name "k" and value "a=b", and "=x" gives an
        // empty name. Names and values are stored as written, without percent-decoding.
        int k = param.indexOf('=');
        if (k >= 0) {
          message.addParam(param.substring(0, k), param.substring(k + 1));
        } else if (param.length() > 0) {
          // An empty segment, as produced by "&&", adds nothing.
          message.addParam(param, "");
        }
      }
    }
    else
    {
      message = new HttpMessage(fullUrl, timestamp, acks, outputStream, inputStream, contentType, request.secure);
    }
    String keepAliveValue;
    if (request.keepAlive) {
      keepAliveValue = "true";
    } else {
      keepAliveValue = "false";
    }
    // The value is the keepAlive flag itself, "true" or "false", stored among the keyed extra
    // headers rather than the ordinary list.
    message.setHeader(HttpMessage.noKeepAliveHeader, keepAliveValue);
    if (request.compression) {
      // Added only when compression is requested. It goes into the ordinary header list, after any
      // headers already there and before the caller's.
      message.addHeader("X-Norlania-Allow-Compression", "gzip");
    }
    return message;
  }
  
  public RequestResult getResult()
  {
    return lastResult;
  }
  
  public void sendGet(HttpClient.HttpRequest request, long timestamp, List<RequestACKNorlania2> acks, String[][] headers, String[][] params, OutputStream outputStream, int timeoutMs)
    throws HttpException, ConnectTimeoutException
  {
    // A GET carries no request body stream and no content type.
    HttpMessage message = buildMessage(request, timestamp, acks, outputStream, null, null);
    if (headers != null)
    {
      int i = 0;
      while (i < headers.length)
      {
        // Each row is a pair, with index 0 as the name and index 1 as the value. addHeader
        // silently drops rows whose value is null or empty.
        message.addHeader(headers[i][0], headers[i][1]);
        i += 1;
      }
    }
    if (params != null)
    {
      int i = 0;
      while (i < params.length)
      {
        // Parameters from the array follow any already parsed from the query string, in array
        // order.
        message.addParam(params[i][0], params[i][1]);
        i += 1;
      }
    }
    execute(message, timeoutMs);
  }
  
  public void sendPost(HttpClient.HttpRequest request, long timestamp, List<RequestACKNorlania2> acks, String[][] headers, String[][] params, InputStream inputStream, OutputStream outputStream, int timeoutMs, String contentType)
    throws HttpException, ConnectTimeoutException
  {
    // A null content type falls back to the configured Http-ContentType value, read at call time.
    HttpMessage message = buildMessage(request, timestamp, acks, outputStream, inputStream, contentType == null ? Config.getStringWithDefault(contentTypeSetting) : contentType);
    if (headers != null)
    {
      int i = 0;
      while (i < headers.length)
      {
        message.addHeader(headers[i][0], headers[i][1]);
        i += 1;
      }
    }
    if (params != null)
    {
      int i = 0;
      while (i < params.length)
      {
        message.addParam(params[i][0], params[i][1]);
        i += 1;
      }
    }
    execute(message, timeoutMs);
  }
  
  public void execute(HttpMessage message, int timeoutMs)
  {
    // The outcome is taken from the message only after the transmission returns. If
    // performTransmission throws, lastResult keeps the previous request's value.
    HttpTransmissionControl.performTransmission(config, message, timeoutMs);
    lastResult = message.getResult();
  }
}
