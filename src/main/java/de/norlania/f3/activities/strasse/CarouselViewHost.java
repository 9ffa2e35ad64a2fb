package de.norlania.f3.activities.strasse;

/**
 * Holds the item views the scroller adds, each with a layout action, and removes; getItems must
 * yield them in index order.
 */
public interface CarouselViewHost<V extends CarouselItem> {
	public void addItemAnimated(V item, Runnable action);
	public void addItem(V item, Runnable action);
	public void removeItem(V item);
	public void removeAllItems();
	public Iterable<V> getItems();
}
