/*
 * Drop-down autocomplete field specialised to Wirkstoff items; AbstractDropDownEditText supplies
 * the behaviour, and this class only defines how free text becomes an item.
 */
package de.norlania.mediplan.views;

import android.content.Context;
import android.util.AttributeSet;

import de.norlania.mediplan.models.dalretor.Wirkstoff;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class WirkstoffDropDownAutoCompleteEditText extends AbstractDropDownEditText<Wirkstoff> {
    public WirkstoffDropDownAutoCompleteEditText(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0, 4, null);
    }

    @Override
    protected Wirkstoff createItem(String str) {
        return new Wirkstoff(str, null, false);
    }

    public WirkstoffDropDownAutoCompleteEditText(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
    }

    public /* synthetic */ WirkstoffDropDownAutoCompleteEditText(Context context, AttributeSet attrs, int defStyleAttr, int mask, DefaultConstructorMarker marker) {
        this(context, (mask & 2) != 0 ? null : attrs, (mask & 4) != 0 ? 0 : defStyleAttr);
    }
}
