/*
 * Receiver that is handed raw byte output, plus an open notification with no payload.
 */
package app.core;

public interface DataCallback {

    void onData(byte[] output);

    public void onOpen();
}
