/*
 * Signals plain success with onSuccess, or failure through fehler.
 */
package app.core;

public interface ResultCallback {
    void onSuccess();

    void fehler();
}
