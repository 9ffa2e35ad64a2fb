/*
 * Coloured label made of three child views (a start piece, the text and an end piece) that all
 * share one background tint. The tint comes from the tagColor attribute or from a catalog entry's
 * colour string, falling back to the black_1 colour resource. The text colour is then picked for
 * contrast against that tint.
 */
package de.norlania.f3.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.ColorUtils;

import app.log.Logger;

import de.norlania.f3.de.full.R;
import de.norlania.f3.models.Katalogeintrag;

public final class KategorieTag extends FrameLayout {
    public KategorieTag(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public KategorieTag(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        // Inflation precedes the attribute reads because setText and the overridden
        // setBackgroundColor look up the child views.
        inflate(this.getContext(), R.layout.kategorie_tag, this);

        final TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.KategorieTag, 0, 0);
        this.setText(a.getString(R.styleable.KategorieTag_tagText));
        this.setBackgroundColor(a.getColor(R.styleable.KategorieTag_tagColor, ContextCompat.getColor(context, R.color.black_1)));
        a.recycle();
    }

    @Override
    public void setBackgroundColor(final int color) {
        // Tints the three pieces instead of setting a background on the FrameLayout itself.
        ColorStateList colorList = ColorStateList.valueOf(color);
        this.findViewById(R.id.kategorieTagStart).setBackgroundTintList(colorList);
        ((TextView) this.findViewById(R.id.kategorieText)).setBackgroundTintList(colorList);
        this.findViewById(R.id.kategorieTagEnd).setBackgroundTintList(colorList);
    }

    public final void setColorsFromKategorie(final Katalogeintrag kategorie) {
        Integer colorInt = null;
        // A null or empty string and a string that parseColor rejects both end at the black_1
        // fallback; only the rejected string is logged.
        if (kategorie.farbe != null && kategorie.farbe.length() > 0) {
            try {
                colorInt = Color.parseColor(kategorie.farbe);
            } catch (IllegalArgumentException e) {
                Logger.getLogger().warn(4, "EintragHelper.getColor", "Unknown color: " + kategorie.farbe);
            }
        }
        if (colorInt == null) {
            colorInt = ContextCompat.getColor(this.getContext(), R.color.black_1);
        }
        this.setBackgroundColor(colorInt);
        // Example: black at alpha 64 is dark but below 128, so it gets black text; the same black
        // at alpha 128 gets white text.
        boolean brightColor = ColorUtils.calculateLuminance(colorInt) > 0.5;
        // white text on dark, mostly opaque backgrounds, black text otherwise
        if (!brightColor && Color.alpha(colorInt) >= 128) {
            colorInt = -1;
        } else {
            colorInt = -16777216;
        }
        ((TextView) this.findViewById(R.id.kategorieText)).setTextColor(colorInt);
    }

    public final void setText(final String text) {
        ((TextView) this.findViewById(R.id.kategorieText)).setText(text);
    }

}
