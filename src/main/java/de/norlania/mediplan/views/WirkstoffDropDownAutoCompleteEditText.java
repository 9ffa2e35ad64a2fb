package de.norlania.mediplan.views;

import android.content.Context;
import android.util.AttributeSet;

import de.norlania.mediplan.models.dalretor.Wirkstoff;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class WirkstoffDropDownAutoCompleteEditText extends AbstractDropDownEditText<Wirkstoff> {
    public WirkstoffDropDownAutoCompleteEditText(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0, 4, (DefaultConstructorMarker) null);
    }

    @Override
    protected Wirkstoff createItem(String str) {
        // Every item built from entered text gets null and false for its other two arguments,
        // whatever the string.
        return new Wirkstoff(str, null, false);
    }

    public WirkstoffDropDownAutoCompleteEditText(Context context, AttributeSet attributeSet, int i) {
        super(context, attributeSet, i);
    }

    /**
     * Mask 4 keeps the given attributes and uses style 0.
     */
    public /* synthetic */ WirkstoffDropDownAutoCompleteEditText(Context context, AttributeSet attrs, int i, int i2, DefaultConstructorMarker defaultConstructorMarker) {
        this(context, (i2 & 2) != 0 ? null : attrs, (i2 & 4) != 0 ? 0 : i);
    }
}
