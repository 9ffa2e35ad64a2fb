/*
 * Drop-down select for Katalogeintrag entries, adding only the view constructors to the generic
 * base class.
 */
package de.norlania.f3.view;

import android.content.Context;
import android.util.AttributeSet;

import de.norlania.f3.models.Katalogeintrag;
import de.norlania.lib.view.AbstractDropDownSelect;

public final class KatalogeintragDropDownSelect extends AbstractDropDownSelect<Katalogeintrag> {
    public KatalogeintragDropDownSelect(final Context context, final AttributeSet attrs) {
        // Delegates with 0 as the default style attribute.
        this(context, attrs, 0);
    }

    public KatalogeintragDropDownSelect(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
    }

}
