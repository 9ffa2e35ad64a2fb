package de.norlania.lib.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

/**
 * Button placed inline in lists and forms, e.g. "Foto hinzufügen" under a photo list. Its text
 * comes from android:text or setText.
 */
public class InlineButton extends AppCompatButton {

    public InlineButton(Context context) {
        super(context);
    }

    public InlineButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public InlineButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
