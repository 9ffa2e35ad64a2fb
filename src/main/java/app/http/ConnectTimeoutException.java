package app.http;

public class ConnectTimeoutException
  extends Exception
{
  private boolean afterConnect;
  
  public ConnectTimeoutException(boolean paramBoolean)
  {
    super(paramBoolean ? "Timeout after connect" : "Timeout on connect");
    afterConnect = paramBoolean;
  }
}
