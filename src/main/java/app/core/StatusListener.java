/*
 * Status receiver with start, stop and done hooks, plus a report carrying a server flag, a label
 * and a throwable.
 */
package app.core;

public interface StatusListener {
    void onStart();
    void onStop();

    void report(boolean serverStatus, String label, Throwable e);

    public void onDone();
}
