package app.http;

public final class RequestResult
{
  public final String body;
  public final long receivedCount;
  public final String serverSequenceNumber;
  public final long sentCount;
  
  public RequestResult(String paramString1, long paramLong1, long paramLong2, String paramString2)
  {
    serverSequenceNumber = paramString1;
    sentCount = paramLong1;
    receivedCount = paramLong2;
    body = paramString2;
  }
  
  public boolean equals(Object paramObject)
  {
    boolean bool = false;
    if ((paramObject == null) || (paramObject.getClass() != RequestResult.class)) {
      return false;
    }
    RequestResult localRequestResult = (RequestResult)paramObject;
    if ((serverSequenceNumber.equals(localRequestResult.serverSequenceNumber)) && (sentCount == localRequestResult.sentCount) && (receivedCount == localRequestResult.receivedCount)) {
      bool = true;
    }
    return bool;
  }
  
  public int hashCode()
  {
    throw new RuntimeException("hashCode not implemented");
  }
  
  public String toString()
  {
    return new StringBuilder().append("[RequestResult, srvseqnr=").append(serverSequenceNumber).append(", sent=").append(sentCount).append(", received=").append(receivedCount).append("]").toString();
  }
}
