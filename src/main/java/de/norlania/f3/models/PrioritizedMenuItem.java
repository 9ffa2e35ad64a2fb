package de.norlania.f3.models;

/**
 * This adds a priority. Since it always calls the item constructor, its type is ITEM, never
 * SEPARATOR.
 */
public class PrioritizedMenuItem extends MenuEntry {
	private final int priority;


	/**
	 * Constructor for a menu item, where <code>action</code> is triggered when an item is selected.
	 */
	public PrioritizedMenuItem(final String label, final int priority, final Runnable action) {
		super(label, action);

		this.priority = priority;
	}


	public int getPriority() {
		return priority;
	}
}
