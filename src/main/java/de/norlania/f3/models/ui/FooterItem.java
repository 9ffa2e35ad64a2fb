/*
 * Footer row built from a title alone, typed CATEGORY through BaseItem.
 */
package de.norlania.f3.models.ui;

public class FooterItem extends BaseItem {

	public FooterItem(String title) {
		super(title);
	}

}
