/*
 * Title-only BaseItem, so its type is CATEGORY as well.
 */
package de.norlania.f3.models.ui;

public class EmptyItem extends BaseItem {

	public EmptyItem(String title) {
		super(title);
	}
}
