/*
 * Signals a connection timeout; the flag selects whether it struck while connecting or afterwards.
 */
package app.http;

public class ConnectTimeoutException
  extends Exception
{
  private boolean afterConnect;
  
  public ConnectTimeoutException(boolean afterConnect)
  {
    super(afterConnect ? "Timeout after connect" : "Timeout on connect");
    this.afterConnect = afterConnect;
  }
}
