/*
 * Outcome callback with a success hook and a failure hook named fehler.
 */
package app.core;

public interface ErrorCallback {
    void onSuccess();

    public void fehler();
}
