/*
 * A mutable description of one HTTP exchange holds the target url, timestamp, acknowledgements,
 * optional body and response streams, ordered header and parameter lists, and keyed extra headers
 * with defaults. The client fills it before transmission, and the outcome is attached afterwards
 * with setResult. The getters for contents and result, and setResult itself, are package-private,
 * so only code in app.http can read the streams and lists or set the outcome.
 */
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
  /**
   * Unless setHeader stores a value for this exact key object, getHeader returns its default
   * "false".
   */
  public static final HttpMessage.HeaderKey noKeepAliveHeader = new HttpMessage.HeaderKey("NO_KEEP_ALIVE", "false");
  public final List<RequestACKNorlania2> acks;
  private final String contentType;
  /**
   * Kept apart from the ordered header list: at most one value per HeaderKey, with the key's own
   * default used when absent.
   */
  private Hashtable<HttpMessage.HeaderKey, String> extraHeaders;
  private final Vector<Pair2> headers;
  private final InputStream inputStream;
  private final OutputStream outputStream;
  private final Vector<Pair2> params;
  private RequestResult result = null;
  public final boolean secure;
  public final long timestamp;
  private String url;
  
  public HttpMessage(String url, long timestamp, List<RequestACKNorlania2> acks, OutputStream outputStream, InputStream inputStream, String contentType, boolean secure)
  {
    this.secure = secure;
    this.url = url;
    this.timestamp = timestamp;
    // A null acks list becomes a new empty list, so acks is never null; a list that is passed in
    // is kept as the same reference.
    if (acks == null) {
      this.acks = new LinkedList<>();
    } else {
      this.acks = acks;
    }
    this.outputStream = outputStream;
    this.inputStream = inputStream;
    this.contentType = contentType;
    params = new Vector<>();
    headers = new Vector<>();
    extraHeaders = new Hashtable<>();
  }
  
  // Headers with a null or empty value are skipped
  public void addHeader(String name, String value)
  {
    if (ValueUtils.nullToEmpty(value).length() > 0) {
      headers.addElement(new Pair2(name, value));
    }
  }
  
  public void addParam(String name, String value)
  {
    // Unlike headers, parameters are kept even with null or empty values, in insertion order and
    // with duplicates.
    params.addElement(new Pair2(name, value));
  }
  
  Vector<Pair2> getHeaders()
  {
    // Returns the live vector, so changes made through it alter the message itself.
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
  
  public String getHeader(HttpMessage.HeaderKey key)
  {
    // A value stored with setHeader wins; otherwise the key's default is returned.
    Object value = extraHeaders.get(key);
    if (value != null) {
      return (String)value;
    }
    return key.getValue();
  }
  
  RequestResult getResult()
  {
    return result;
  }
  
  String getUrl()
  {
    return url;
  }
  
  public void setHeader(HttpMessage.HeaderKey key, String value)
  {
    // Hashtable rejects null keys and values with NullPointerException; a second call with the
    // same key replaces the earlier value.
    extraHeaders.put(key, value);
  }
  
  void setResult(RequestResult requestResult)
  {
    result = requestResult;
  }
  
  public static final class HeaderKey
  {
    private final String name;
    private final String value;
    
    public HeaderKey(String name, String value)
    {
      this.name = name;
      this.value = value;
    }
    
    public String getValue()
    {
      return value;
    }
    
    /**
     * Hashes by name only. equals comes from Object, so table lookups match only the very same
     * HeaderKey instance.
     */
    public int hashCode()
    {
      return name.hashCode();
    }
  }
}
