/*
 * Non-selectable row of type SEPARATOR with an empty title.
 */
package de.norlania.f3.models.ui;

public class SeparatorItem extends ListItem2 {

	public SeparatorItem() {
		super(ListItem2.ItemType.SEPARATOR, "");
	}
}
