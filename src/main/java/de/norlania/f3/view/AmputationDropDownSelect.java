/*
 * A drop-down select for Amputation items; both constructors pass straight through to
 * AbstractDropDownSelect, the shorter one with a defStyleAttr of 0.
 */
package de.norlania.f3.view;

import android.content.Context;
import android.util.AttributeSet;

import de.norlania.f3.models.cupboard.Amputation;
import de.norlania.lib.view.AbstractDropDownSelect;

public final class AmputationDropDownSelect extends AbstractDropDownSelect<Amputation> {
    public AmputationDropDownSelect(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    public AmputationDropDownSelect(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
    }
}
