/*
 * Two-outcome callback: implementers react to acceptance or rejection, with no payload.
 */
package app.core;

public interface Callback {
  public void onAccept();
  public void onReject();
}
