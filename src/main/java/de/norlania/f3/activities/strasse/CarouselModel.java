package de.norlania.f3.activities.strasse;

/**
 * Supplies item count, current index and item views, where createItem may reuse the old view.
 */
public interface CarouselModel<V extends CarouselItem> {
	public abstract int getCount();

	public abstract V createItem(int index, boolean current, V old);

	public abstract int getCurrentIndex();

}
