/*
 * Provides one positionable picture on the street, an image with an optional count badge. It
 * places itself in a RelativeLayout through left and top margins and scales around its top-left
 * corner. Position and scale are stored here, and applyPosition turns them into margins. When
 * centring is on, the stored position is the centre, and it is recomputed on every position, scale
 * or size change. Touches end in performClick, which reports this element's index to every
 * registered ElementListener. An optional Runnable hears about each repositioning.
 */
package de.norlania.f3.activities.strasse;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Rect;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;

import de.norlania.f3.de.full.R;

import java.util.ArrayList;

@SuppressLint("ViewConstructor")
public class StrasseElement extends RelativeLayout {

    private final ArrayList<ElementListener> listeners;

    private final AppCompatImageView image;
    private final TextView badge;

    /**
     * When set, the stored coordinate on that axis is the element's centre instead of its top-left
     * corner.
     */
    private final boolean centeredX;
    private final boolean centeredY;

    private GestureDetector gestureDetector;

    private int xPos, yPos;

    private final int elementIndex;

    private Runnable layoutListener;

    public StrasseElement(Context context, boolean centeredX, boolean centeredY, int imageResId,
                          int index, boolean isColored) {
        super(context);
        inflate(context, R.layout.strasse_element, this);

        listeners = new ArrayList<>();

        // Parks the element off-screen at the top-left until setPosition is called.
        xPos = -100;
        yPos = -100;

        this.centeredX = centeredX;
        this.centeredY = centeredY;

        // A top-left pivot keeps scaling from moving the margin origin; applyPosition makes up for
        // the scaled size itself.
        setPivotY(0);
        setPivotX(0);

        image = findViewById(R.id.image);
        badge = findViewById(R.id.anzahl_badge);

        image.setImageResource(imageResId);
        setColored(isColored);

        image.setScaleType(ImageView.ScaleType.FIT_XY);

        gestureDetector = new GestureDetector(getContext(), new ElementTapListener());

        elementIndex = index;

        // The params must stay RelativeLayout.LayoutParams, because currentLayoutParams casts to
        // that type.
        setLayoutParams(new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        image.setAdjustViewBounds(true);

        setLayerType(LAYER_TYPE_HARDWARE, null);
    }

    public static StrasseElement createCarElement(final Context context, final boolean driving) {
        final StrasseElement carElement = new StrasseElement(
                context,
                true,
                true,
                driving ? R.drawable.auto_fahrend : R.drawable.auto_parkend,
                0, true);

        carElement.setVisibility(GONE);
        carElement.setContentDescription(context.getString(R.string.strasse_auto_contentDescription));
        return carElement;
    }

    private void notifyListeners() {
        for (final ElementListener listener : listeners) {
            listener.onElementTapped(elementIndex);
        }
    }

    private RelativeLayout.LayoutParams currentLayoutParams() {
        return (RelativeLayout.LayoutParams) getLayoutParams();
    }

    /**
     * Überträgt die Position in die Ränder der LayoutParams; bei Zentrierung bezogen auf die Mitte.
     */
    private void applyPosition() {
        final RelativeLayout.LayoutParams layoutParams = currentLayoutParams();
        // Example: xPos 200, width 100 and scale 0.5 give a scaled width of 50 and leftMargin 175,
        // so the drawn image spans 175..225 around 200.
        layoutParams.leftMargin = centeredX ? xPos - getScaledWidth() / 2 : xPos;
        layoutParams.topMargin = centeredY ? yPos - getScaledHeight() / 2 : yPos;
        setLayoutParams(layoutParams);
        // Runs after every repositioning, including the ones caused by scale or size changes.
        if (layoutListener != null) {
            layoutListener.run();
        }
    }

    public final void addListener(final ElementListener listener) {
        listeners.add(listener);
    }

    /**
     * Setzt die Position des Elements.
     */
    public final void setPosition(final int x, final int y) {
        xPos = x;
        yPos = y;
        applyPosition();
    }

    public final float getScale() {
        return getScaleX();
    }

    public final int getScaledHeight() {
        // Truncates toward zero, so centring can be off by up to one pixel.
        return (int) (getScale() * getHeight());
    }

    public final int getScaledWidth() {
        return (int) (getScale() * getWidth());
    }

    public final int getXPos() {
        return xPos;
    }

    public final int getYPos() {
        return yPos;
    }

    @Override
    protected final void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // Centring depends on the size, so the margins are recomputed. The layout request is
        // posted so that it runs after the current layout pass and not inside it.
        if (w != oldw || h != oldh) {
            applyPosition();
            post(new Runnable() {
                @Override
                public void run() {
                    requestLayout();
                }
            });
        }
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        // ACTION_UP goes straight to performClick; every other action goes to the gesture
        // detector.
        return event.getAction() == MotionEvent.ACTION_UP
                ? performClick()
                : gestureDetector.onTouchEvent(event);
    }

    @Override
    public final boolean performClick() {
        // Listeners are told before super.performClick runs any click listener and accessibility
        // handling.
        notifyListeners();
        return super.performClick();
    }

    public final void setAnzahlBadgeRotation(float degrees) {
        badge.setRotation(degrees);
    }

    public final void setAnzahlBadgeText(final String text) {
        badge.setText(text);
    }

    public final void setAnzahlBadgeVisibility(int visibility) {
        badge.setVisibility(visibility);
    }

    public final void setColored(boolean colored) {
        ColorMatrix matrix = new ColorMatrix();
        // Saturation 0 shows the image in greyscale; 1 leaves its colours unchanged.
        matrix.setSaturation(colored ? 1f : 0f);
        final ColorMatrixColorFilter filter = new ColorMatrixColorFilter(matrix);
        image.setColorFilter(filter);
    }

    public final void setOnLayoutChangeListener(final Runnable listener) {
        this.layoutListener = listener;
    }

    public final void setScale(final float scale) {
        setScaleX(scale);
        setScaleY(scale);
        // Recomputed because centred margins use the scaled size.
        applyPosition();
    }

    private final class ElementTapListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onDown(final MotionEvent e) {
            // Returning true on down keeps the detector following the rest of the gesture.
            return true;
        }

        @Override
        public boolean onSingleTapUp(final MotionEvent e) {
            final Rect r = new Rect();
            getHitRect(r);
            notifyListeners();

            if (!r.contains((int) e.getX(), (int) e.getY())) {
                return false;
            }

            notifyListeners();

            return true;
        }
    }
}
