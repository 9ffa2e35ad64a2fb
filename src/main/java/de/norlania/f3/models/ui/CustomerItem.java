/*
 * Row of type KUNDE, so it is shown with the customer layout, holding a Kunde.
 */
package de.norlania.f3.models.ui;

import de.norlania.f3.models.Kunde;

public class CustomerItem extends BaseItem {

	public final Kunde customer;

	public CustomerItem(final String title, final Kunde customer) {
		super(ItemType.KUNDE, title);
		this.customer = customer;
	}

}
