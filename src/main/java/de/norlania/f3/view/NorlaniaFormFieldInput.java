/*
 * A text field that switches its text appearance and hint color between empty, filled and disabled
 * styles read from XML attributes. Focus changes, text changes and setEnabled each choose a style:
 * a disabled field uses the disabled styles, and an enabled one uses the filled appearance when it
 * holds text, with focus also required on the focus path. A style left at -1 is treated as unset
 * and skipped. Pressing back while the keyboard is shown clears focus, which restyles the field.
 */
package de.norlania.f3.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.KeyEvent;

import androidx.appcompat.widget.AppCompatEditText;

import de.norlania.f3.de.full.R;

public class NorlaniaFormFieldInput extends AppCompatEditText
{
    /**
     * -1 marks a style that is not set in XML; the checks below skip such styles.
     */
    private int emptyTextAppearance = -1, filledTextAppearance = -1, disabledTextAppearance = -1, hintColor = -1, disabledHintColor = -1;

    public NorlaniaFormFieldInput(Context context, AttributeSet attrs)
    {
        super(context, attrs);

        readAttributes(attrs);
        // Applying the disabled state again after readAttributes lets the disabled styles take
        // effect for fields that start out disabled.
        if (!isEnabled()) {
            setEnabled(false);
        }
    }

    private void readAttributes(AttributeSet attrs)
    {
        if (attrs != null) {
            TypedArray array = getContext().obtainStyledAttributes(attrs, R.styleable.NorlaniaFormFieldInput);
            try {
                // Indices follow the order of R.styleable.NorlaniaFormFieldInput.
                emptyTextAppearance = array.getResourceId(R.styleable.NorlaniaFormFieldInput_nffi_emptyTextAppearance, -1);
                filledTextAppearance = array.getResourceId(R.styleable.NorlaniaFormFieldInput_nffi_filledTextAppearance, -1);
                disabledTextAppearance = array.getResourceId(R.styleable.NorlaniaFormFieldInput_nffi_disabledTextAppearance, -1);
                hintColor = array.getColor(R.styleable.NorlaniaFormFieldInput_nffi_hintColor, -1);
                disabledHintColor = array.getColor(R.styleable.NorlaniaFormFieldInput_nffi_disabledHintColor, -1);
            }
            finally {
                // recycle in finally releases the TypedArray even if a lookup throws.
                array.recycle();
            }
        }
    }

    private void setColorsDependingOnFocus(boolean hasFocus)
    {
        if (emptyTextAppearance != -1 && filledTextAppearance != -1) {
            // Example: focused with text gives the filled appearance; unfocused, even with text,
            // falls back to the empty one.
            setTextAppearance(getContext(), hasFocus && (length() != 0) ? filledTextAppearance : emptyTextAppearance);
        }
        if (hintColor != -1) {
            setHintTextColor(hintColor);
        }
    }

    @Override
    protected final void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect)
    {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        // A disabled field keeps the styles that setEnabled(false) applied.
        if (isEnabled()) {
            setColorsDependingOnFocus(focused);
        }
    }

    @Override
    public final boolean onKeyPreIme(int keyCode, KeyEvent event)
    {
        // Back is seen here before the input method handles it, so focus is cleared while the
        // keyboard is shown; super's result still decides what happens to the key.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            clearFocus();
        }
        return super.onKeyPreIme(keyCode, event);
    }

    @Override
    protected final void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter)
    {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        if (isEnabled()) {
            if (emptyTextAppearance != -1 && filledTextAppearance != -1) {
                // No focus check on this path: any text gives the filled appearance and empty text
                // the empty one.
                setTextAppearance(getContext(), length() == 0 ? emptyTextAppearance : filledTextAppearance);
            }
            // The hint color is reapplied only when the field is empty, the only time the hint is
            // visible.
            if (hintColor != -1 && length() == 0) {
                setHintTextColor(hintColor);
            }
        }
    }

    @Override
    public final void setEnabled(boolean enabled)
    {
        super.setEnabled(enabled);
        if (enabled) {
            // Enabling restores the focus-dependent style in place of the disabled appearance.
            setColorsDependingOnFocus(isFocused());
        }
        else {
            if (disabledTextAppearance != -1) {
                setTextAppearance(getContext(), disabledTextAppearance);
            }
            if (disabledHintColor != -1) {
                setHintTextColor(disabledHintColor);
            }
        }
    }
}
