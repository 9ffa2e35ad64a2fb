/*
 * Tells a listener which AppSettings item was selected.
 */
package app.core;

public interface ItemCallback {
    void onSelected(AppSettings item);
}
