/*
 * Drop-down select for Massnahme.Intervalleinheit values; all behaviour comes from the generic
 * base class, and this class adds only the view constructors.
 */
package de.norlania.f3.view;

import android.content.Context;
import android.util.AttributeSet;

import de.norlania.f3.models.cupboard.Massnahme;
import de.norlania.lib.view.AbstractDropDownSelect;

public final class IntervalleinheitDropDownSelect extends AbstractDropDownSelect<Massnahme.Intervalleinheit> {
    public IntervalleinheitDropDownSelect(final Context context, final AttributeSet attrs) {
        // Uses 0 as the default style attribute.
        this(context, attrs, 0);
    }

    public IntervalleinheitDropDownSelect(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
    }

}
