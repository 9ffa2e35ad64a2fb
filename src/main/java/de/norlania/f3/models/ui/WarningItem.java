/*
 * Warning row built from a title, typed CATEGORY through BaseItem.
 */
package de.norlania.f3.models.ui;

public class WarningItem extends BaseItem {

	public WarningItem(String title) {
		super(title);
	}

}
