/*
 * Plain text row built from a title, typed CATEGORY through BaseItem.
 */
package de.norlania.f3.models.ui;

public class TextItem extends BaseItem {

    public TextItem(String title) {
        super(title);
    }

}
