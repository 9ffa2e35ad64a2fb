/*
 * Category row that pairs a title with a KundenEigenschaft, stored as given.
 */
package de.norlania.f3.models.ui;

import de.norlania.f3.models.cupboard.KundenEigenschaft;

public class CustomerPropertyItem extends BaseItem {

    public final KundenEigenschaft property;

    public CustomerPropertyItem(final String title, final KundenEigenschaft property) {
        super(title);
        this.property = property;
    }
}
