/*
 * A drop-down select for Bewilligung items; both constructors pass straight through to
 * AbstractDropDownSelect, the shorter one with a defStyleAttr of 0.
 */
package de.norlania.f3.view;

import android.content.Context;
import android.util.AttributeSet;

import de.norlania.f3.models.cupboard.Bewilligung;
import de.norlania.lib.view.AbstractDropDownSelect;

public final class BewilligungDropdownSelect extends AbstractDropDownSelect<Bewilligung> {
    public BewilligungDropdownSelect(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    public BewilligungDropdownSelect(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
    }
}
