/*
 * Concrete ListItem2; the title-only constructor fixes its type to CATEGORY.
 */
package de.norlania.f3.models.ui;

public class BaseItem extends ListItem2 {

	public BaseItem(final ItemType type, final String title) {
		super(type, title);
	}

	public BaseItem(String title) {
		super(ItemType.CATEGORY, title);
	}
}
