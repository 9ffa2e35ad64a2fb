/*
 * An immutable record of a finished request holds the server sequence number, the sent and
 * received counts, and the response body.
 */
package app.http;

public final class RequestResult
{
  public final String body;
  public final long receivedCount;
  public final String serverSequenceNumber;
  public final long sentCount;
  
  public RequestResult(String serverSequenceNumber, long sentCount, long receivedCount, String body)
  {
    this.serverSequenceNumber = serverSequenceNumber;
    this.sentCount = sentCount;
    this.receivedCount = receivedCount;
    this.body = body;
  }
  
  /**
   * Compares the sequence number and both counts but not the body, so two results differing only
   * in body are equal; subclasses never match, since the class must be exactly RequestResult.
   */
  public boolean equals(Object object)
  {
    boolean bool = false;
    if ((object == null) || (object.getClass() != RequestResult.class)) {
      return false;
    }
    RequestResult other = (RequestResult)object;
    if ((serverSequenceNumber.equals(other.serverSequenceNumber)) && (sentCount == other.sentCount) && (receivedCount == other.receivedCount)) {
      bool = true;
    }
    return bool;
  }
  
  public int hashCode()
  {
    // Always throws, so a RequestResult cannot serve as a key or element in hash-based
    // collections.
    throw new RuntimeException("hashCode not implemented");
  }
  
  public String toString()
  {
    // The body is left out of the text.
    return new StringBuilder().append("[RequestResult, srvseqnr=").append(serverSequenceNumber).append(", sent=").append(sentCount).append(", received=").append(receivedCount).append("]").toString();
  }
}
