/*
 * Listener contract whose only data-carrying method, show, takes a text.
 */
package app.core;

public interface ActionListener {
    public void confirm();
    public void finish();
    public void load();
    public void show(String info);

    void reset();
}
