package de.norlania.f3.models;

/**
 * Menüeintrag: entweder ein Eintrag mit Aktion oder ein Trenner.
 */
public class MenuEntry {
	/**
	 * Type of a menu item.
	 */
	public enum Type {
		ITEM, SEPARATOR
	}


	private final Runnable action;
	private final String label;
	private final Type type;


	/**
	 * Constructor for a menu item, where <code>action</code> is triggered when an item is selected.
	 */
	public MenuEntry(final String label, final Runnable action) {
		this.label = label;
		this.action = action;
		this.type = Type.ITEM;
	}


	/**
	 * Constructor for a menu separator.
	 */
	public MenuEntry() {
		// A separator has a null label and a null action. Callers must check getType before
		// running getAction or showing the label, and toString then returns null.
		label = null;
		this.action = null;
		this.type = Type.SEPARATOR;
	}


	public Runnable getAction() {
		return action;
	}


	public String getLabel() {
		return label;
	}


	public Type getType() {
		return type;
	}


	@Override public String toString() {
		return label;
	}
}
