/*
 * Drop-down select for Integer values, adding only constructors to the generic base class.
 */
package de.norlania.f3.view;

import android.content.Context;
import android.util.AttributeSet;

import de.norlania.lib.view.AbstractDropDownSelect;

public final class IntRangeDropDownSelect extends AbstractDropDownSelect<Integer> {
    public IntRangeDropDownSelect(final Context context, final AttributeSet attrs) {
        // Passes 0 as the default style attribute.
        this(context, attrs, 0);
    }

    public IntRangeDropDownSelect(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
    }

}
