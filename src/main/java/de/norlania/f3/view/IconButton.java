/*
 * Button that draws a bitmap icon to the left of its text, sized and spaced by XML attributes,
 * instead of using compound drawables. readAttributes turns the icon attribute into a bitmap once,
 * at construction. onDraw shifts the whole canvas right by half of icon size plus spacing and lets
 * the base class draw the text. It then places the icon before the text's left edge, centred
 * vertically.
 */
package de.norlania.f3.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

import de.norlania.f3.de.full.R;

public class IconButton extends AppCompatButton {
    private int iconSize;
    private int iconSpacing;

    private Bitmap icon;
    private Rect iconSourceRect;
    private Rect iconTargetRect = new Rect();

    private Paint iconPaint;

    public static Bitmap drawableToBitmap(Drawable drawable) {
        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        } else {
            Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(),
                    drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            drawable.draw(canvas);

            return bitmap;
        }
    }

    public IconButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs);
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        Drawable[] compounds = getCompoundDrawables();
        for (Drawable drawable : compounds) {
            if (drawable != null) {
                // Compound drawables are refused because onDraw positions the icon itself.
                throw new IllegalStateException(
                        "IconButton does not support native comppount drawables " +
                                "(such as DrawableStart)."
                );
            }
        }

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.IconButton);
        final int n = a.getIndexCount();
        // Only attributes present in XML are visited, so an unset size and spacing stay 0 and the
        // icon stays null.
        for (int i = 0; i < n; i++) {
            int attr = a.getIndex(i);

            switch (attr) {
                case R.styleable.IconButton_iconSpacing:
                    iconSpacing = a.getDimensionPixelSize(attr, 0);
                    break;
                case R.styleable.IconButton_iconButtonSize:
                    iconSize = a.getDimensionPixelSize(attr, 0);
                    break;
                case R.styleable.IconButton_iconButtonIcon:
                    icon = drawableToBitmap(a.getDrawable(attr));
                    break;
            }
        }
        a.recycle();

        if(icon != null) {
            iconPaint = new Paint();
            iconSourceRect = new Rect(0, 0, icon.getWidth(), icon.getHeight());
        }
    }

    @Override
    protected void onDraw(Canvas c) {
        int offset = iconSize + iconSpacing;
        int shift = offset / 2;

        c.save();
        c.translate(shift, 0);

        super.onDraw(c);

        if(icon != null) {
            float textWidth = getPaint().measureText(getText().toString());
            // Example: width 300, text width 100, iconSize 24 and spacing 8 give offset 32 and
            // shift 16. x0 is 68, drawn at 84 after the shift, so with centred text starting at
            // 116, the icon, the 8-pixel gap and the text form one block centred at 150.
            int x0 = (int) ((getWidth() - textWidth) / 2 - offset);
            int y0 = getHeight() / 2 - iconSize / 2;

            // The target rect is reused across frames rather than allocated on each draw.
            iconTargetRect.set(x0, y0, x0 + iconSize, y0 + iconSize);

            c.drawBitmap(icon, iconSourceRect, iconTargetRect, iconPaint);
        }

        c.restore();
    }
}
