package de.norlania.f3.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;

import androidx.annotation.DrawableRes;

/**
 * Bitmap drawable of a drawable resource whose minimum size is 0, so a tiled texture used as a
 * background does not force the size of its view.
 */
public class ZeroMinBitmapDrawable extends BitmapDrawable {

    public ZeroMinBitmapDrawable(Resources resources, Context context, @DrawableRes int drawableRes) {
        super(resources, BitmapFactory.decodeResource(context.getResources(), drawableRes));
    }

    @Override
    public int getMinimumWidth() {
        return 0;
    }

    @Override
    public int getMinimumHeight() {
        return 0;
    }
}
