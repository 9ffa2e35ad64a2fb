/*
 * Title-only row that takes BaseItem's CATEGORY type.
 */
package de.norlania.f3.models.ui;

public class CategoryItem extends BaseItem {

	public CategoryItem(String title) {
		super(title);
	}
}
