package de.norlania.f3.activities.strasse;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import app.log.Logger;

import de.norlania.f3.de.full.R;

/**
 * Helfer-Klasse für die Auto-Straße.
 */
public class StreetAnimation implements ProgressListener {
    private final static String TAG = "i";

    /**
     * Der Container, welchem das Auto, die Buton-Klickbox und die Straße hinzugefügt werden.
     */
    private final ViewGroup container;

    /**
     * Die View, welches einen Streifen mit der Straße zeichnet.
     */
    private final ImageView stripView;

    /**
     * Breite des Autos. {@code 0} für automatische Größe.
     */
    private int carWidth;

    /**
     * Höhe des Autos. {@code 0} für automatische Größe.
     */
    private int carHeight;

    /**
     * Die aktuelle Position des Autos, ändert sich beim Scrollen.
     */
    private float position = 0;

    /**
     * Der Pfad, den das Auto auf dem Layout entlang fährt.
     */
    private Point[] path = new Point[0];

    /**
     * Die View, welche das auf der Straße befindliche Auto repräsentiert.
     */
    private StrasseElement carView;

    /**
     * View zur Anzeige der Wegezeit.
     */
    private WegezeitBadge badge;

    /**
     * Kleiner Klick-Button über dem fahrenden Auto, damit das Auto anklickbar wird.
     */
    private Button clickButton;

    /**
     * Zusätzlicher vertikaler und horizontaler Klickbereich um das fahrende Auto.
     */
    private int touchPadding;

    /**
     * Created in setPath and null before that, which advance checks.
     */
    private MedialStripDrawable stripDrawable;

    /**
     *  Callback falls auf das fahrende Auto geklickt wird.
      */
    private ElementListener listener;

    /**
     * startOffset and speed come from setPath. placeCar turns a time delta into a y position with
     * them.
     */
    private int startOffset;
    private int speed;

    /**
     * Compute the rotation angle for the car element based on its current position.
     * @param position Car position
     * @return Rotation of the car in degrees
     */
    private float computeRotation(int position) {
        // Rotate by a value between 46° at top and -25° at bottom
        float baseRotation = -25;
        float range = 71;
        // The last path point's y is the full height and must not be 0. Example: with last y =
        // 700, position 0 gives 46° and 700 gives -25°. The clamp holds the angle at -6° from
        // about y = 513 downwards.
        float actualRotation = baseRotation + range * (1 - position / (float) path[path.length - 1].y);

        // Constrain to the range [-6°, 46°]
        return clamp(actualRotation, -6, 46);
    }

    /**
     * Linear scale from 0.4 at y 0 to 1.1 at the last path y. Example: maxY 700 and position 350
     * give 0.75.
     */
    private float computeScale(int position) {
        int maxY = path[path.length - 1].y;
        float minScale = 0.4f;
        float maxScale = 1.1f;
        float range = maxScale - minScale;
        if (position < 0) return minScale;
        else if (position > maxY) return maxScale;
        else return minScale + range * (position / (float) maxY);
    }

    /**
     * Needs at least five path points. The shift grows from 0 to half the car width as x moves
     * from path[4].x towards path[2].x. Example: path[4].x 100, path[2].x 300, car width 80, x 200
     * gives 200 + 100/200 * 40 = 220.
     */
    private int computeX(int position) {
        float width = carView.getWidth() * 0.5f;
        float x = position +
            interpolate(position, path[4].x, path[2].x, 0, width);
        return (int) x;
    }

    private int computeXForY(int position) {
        // The car's y is its position. x is taken from the path at that y, then shifted by
        // computeX.
        return computeX(PathGeometry.xForY(position, path));
    }

    /**
     * Example: timeDelta 3 and speed 20 give -60, so larger deltas move the car up.
     */
    private int computeOffset(int timeDelta) {
        return -(timeDelta * speed);
    }

    private float clamp(float in, float min, float max) {
        return Math.min(max, Math.max(min, in));
    }

    /**
     * Absolute placement: position is reset to startOffset plus the offset for this value, unlike
     * moveCar, which adds to the current position.
     */
    private void placeCar(int position) {
        int offset = computeOffset(position);
        offset += startOffset;
        this.position = offset;
        carView.setScale(computeScale(offset));
        carView.setRotation(computeRotation(offset));
        carView.setPosition(computeXForY(offset), offset);

        // Ensure car is visible
        if (carView.getVisibility() != View.VISIBLE) carView.setVisibility(View.VISIBLE);
    }

    /**
     * Maps value from the source range onto the destination range; the clamped
     * distance from strtSource is divided by the source span.
     * @param value Linear position in source value range.
     * @param strtSource First value in source range.
     * @param endSource Last value in source range.
     * @param strtDest First value in destination range.
     * @param endDest Last value in destination range.
     * @return Interpolated value.
     */
    private float interpolate(float value, float strtSource, float endSource,
                              float strtDest, float endDest) {
        // The distance is clamped to the source span and divided by the span. Example: source
        // 100..300, value 200 gives factor 100/200.
        float constrainedValue = clamp(value - strtSource,
                                       0, endSource - strtSource);
        float factor = constrainedValue / (endSource - strtSource);
        return strtDest + factor * (endDest - strtDest);
    }

    /**
     * Move the car element by a specific delta.
     * @param delta The delta added to the car position.
     */
    private void moveCar(float delta) {
        // computeScale and computeRotation read the last path point, so an empty path must stop
        // here.
        if (carView == null || path == null || path.length == 0) {
            Logger.getLogger().info(7, "StreetAnimation.moveCar", "m_carView IS NULL!");
            return;
        }

        // Update attributes
        position += delta;
        // position keeps its fraction between steps. Only the truncated value is used for
        // placement.
        int offset = (int) position;

        // Update car properties
        int x = computeXForY(offset);
        carView.setScale(computeScale(offset));
        carView.setRotation(computeRotation(offset));
        carView.setPosition(x, offset);
    }

    /**
     * Scrolls the street strip and moves the car by the passed delta.
     * @param delta The advance of the animator.
     */
    private void advance(float delta) {
        // The strip scrolls even when no car is shown.
        if (stripDrawable != null)
            stripDrawable.scrollBy(delta);
        if (carView != null) moveCar(delta);
    }

    public StreetAnimation(ViewGroup container) {
        this.stripView = new ImageView(container.getContext());
        this.container = container;
        // The strip becomes child 0. Car, badge and button are inserted at index 1, so they are
        // drawn above it.
        container.addView(stripView,
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT);
    }

    private void layoutButton() {
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

        int width = carView.getWidth() + 2 * touchPadding;
        int height = carView.getHeight() + 2 * touchPadding;
        // Centers the enlarged touch box on the car, with margins clamped at 0. Example: car width
        // 60, padding 10 and xPos 30 give width 80 and left margin max(0, -10) = 0.
        layoutParams.leftMargin = Math.max(0, carView.getXPos() - width / 2);
        layoutParams.topMargin = Math.max(0, carView.getYPos() - height / 2);
        clickButton.setLayoutParams(layoutParams);

        clickButton.setWidth(width);
        clickButton.setHeight(height);
    }

    private void addCar() {
        Logger.getLogger().verbose(2, TAG + ".addCar", "<<called>>");
        Context context = container.getContext();
        carView = StrasseElement.createCarElement(context, true);
        // Both sizes must be non-zero to override the element's layout size. Otherwise its own
        // layout params are kept.
        boolean notAutosize = carWidth != 0 && carHeight != 0;
        if (notAutosize) {
            ViewGroup.LayoutParams layoutParams = carView.getLayoutParams();
            layoutParams.width = carWidth;
            layoutParams.height = carHeight;
            // Index 1: directly after the strip view.
            container.addView(carView, 1, layoutParams);
        } else {
            container.addView(carView, 1);
        }
    }

    private void addClickButton() {
        Context context = container.getContext();
        clickButton = new Button(context);
        clickButton.setVisibility(View.VISIBLE);
        clickButton.setContentDescription(
                context.getString(R.string.strasse_auto_contentDescription));
        // Fully transparent, so the button only adds a clickable area over the car.
        clickButton.setBackgroundColor(Color.TRANSPARENT);
        clickButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // listener is read at click time, so the one from the latest updateCar is used.
                if (listener != null) listener.onListChanged();
            }
        });
        // Index 1: directly after the strip view.
        container.addView(clickButton, 1);
        // Moved to the end of the child order so it is drawn above the car and badge and receives
        // touches first.
        clickButton.bringToFront();
        touchPadding = clickButton.getContext().getResources()
                .getDimensionPixelSize(R.dimen.additional_touch_area);
        /*
         * Add a layout listener to ensure the click button is
         * positioned in the correct place.
         */
        addLayoutListener();
    }

    /**
     * Add a layout listener to the car. When the car changes, the badge and the button
     * are moved to stay over the car.
     */
    @Deprecated
    private void addLayoutListener() {
        /*
         * Definiere einen Layout Listener um sicherzustellen, dass Badge und Pseudo-Button
         * über dem fahrenden Auto sitzen.
         */
        Runnable layoutListener = new Runnable() {
            @Override
            public void run() {
                if (carView == null) return; // Die Position wird nur benötigt, wenn das Auto auch da ist.
                // Platziere den Wegezeit-Badge am Auto
                if (badge != null) positionBadge();
                // Platziere den Klick-Button über dem Auto
                if (clickButton != null) {
                    layoutButton();
                }
            }
        };

        // Replaces any earlier listener on the car. carView must be non-null here, which holds
        // because updateCar adds the car before badge and button.
        carView.setOnLayoutChangeListener(layoutListener);
    }

    private void addBadge() {
        badge = new WegezeitBadge(container.getContext());
        // Index 1: directly after the strip view.
        container.addView(badge, 1);
        addLayoutListener();
        positionBadge();
    }

    /**
     * Setze den Wegezeit-Badge ans aktuelle Auto.
     */
    private void positionBadge() {
        // Before the first layout the width is 0, so the badge is measured without constraints to
        // get its natural width.
        int badgeWidth = badge.getWidth();
        if (badgeWidth == 0) {
            int widthSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            badge.measure(widthSpec, heightSpec);
            badgeWidth = badge.getMeasuredWidth();
        }

        // Kann die Breite immer noch nicht ermittelt werden, muss die Position notfalls warten,
        // bis wieder ein  Layoutevent kommt
        if (badgeWidth <= 0) return;

        // Overdue badges are made visible. Others keep their current visibility.
        if(badge.isOverdue()) {
            badge.setVisibility(View.VISIBLE);
        }

        // Example: car at (200, 300), scaled height 70 and badge width 60 give (170, 320).
        Point badgeParentPos = new Point(
                /*
                 * Horizontal über dem Auto zentriert.
                 */
            carView.getXPos() - badgeWidth / 2,
                /*
                 * 2 / 7 der skalierten Autohöhe unterhalb der Autoposition.
                 */
            carView.getYPos() + (carView.getScaledHeight() * 2 / 7));
        badge.setPositionInRelativeLayout(badgeParentPos);
    }

    public WegezeitBadge getBadge() {
        return badge;
    }

    @Override
    public void onProgress(float phase, float offset) {
        // Only the offset moves strip and car. phase is not used.
        advance(offset);
    }

    public static enum CarState {
        /** Das Auto soll gar nicht dargestellt werden. */
        GONE,
        /** Das Auto wird mit Klick-Button dargestellt, ohne Wegezeit-Badge. */
        ON_STREET_ONLY_FAHRTENBUCH,
        /** Das Auto, der Klick-Button und der Wegezeit-Badge werden dargestellt. */
        WEGEZEIT
    }

    /**
     * Die Größe, welches das Auto haben soll. Kann 0 sein, damit das Layout
     * automatisch ermittelt wird.
     *
     * @param carWidth  Breite des Autos.
     * @param carHeight Höhe des Autos.
     */
    public void setCarSize(int carWidth, int carHeight) {
        this.carWidth = carWidth;
        this.carHeight = carHeight;
    }

    /**
     * Passe das Auto an den übergebenen Zustand an und merke den Listener für Klicks auf das Auto.
     * Nach dem Methodenlauf enthält das Atribut {@link #carView} das Auto, oder null, falls es
     * nicht dargestellt werden soll.
     *
     * @param state    Der darzustellende Zustand des Autos.
     * @param col      Positionsfaktor des Autos.
     * @param listener Listener für Klicks auf das Auto.
     */
    public void updateCar(CarState state, int col, ElementListener listener) {
        final String tag = TAG + ".updateCar";
        Logger.getLogger().verbose(2, tag, "<<called>>");
        Logger.getLogger().verbose(2, tag, "carPosFactor " + String.valueOf(col));

        // If the path has not been initialized, ignore the update of values
        if (path == null || path.length == 0) {
            Logger.getLogger().verbose(7, tag, "Path not initialized -> aborting");
            return;
        }

        // There are no breaks. GONE falls through, so it removes button, car and badge.
        // ON_STREET_ONLY_FAHRTENBUCH removes only the badge, and WEGEZEIT removes nothing.
        switch(state) {
            case GONE:
                if (clickButton != null) {
                    container.removeView(clickButton);
                    clickButton = null;
                }
                if (carView != null) {
                    carView.setOnLayoutChangeListener(null);
                    container.removeView(carView);
                    carView = null;
                }
            case ON_STREET_ONLY_FAHRTENBUCH:
                /*
                 * Entferne wenn nötig den Wegezeit-Badge.
                 */
                if (badge != null) {
                    container.removeView(badge);
                    badge = null;
                }
        }

        // Adds what the state needs, and GONE adds nothing. The car must exist before placeCar and
        // before badge or button register the layout listener on it.
        switch (state) {
            case ON_STREET_ONLY_FAHRTENBUCH:
                /*
                 * Try to add the car, if there isn't one already.
                 */
                if (carView == null) addCar();
                /*
                 * Update the car's position.
                 */
                placeCar(col);
                if (clickButton == null) addClickButton();
                break;
            case WEGEZEIT:
                /*
                 * Try to add the car, if there isn't one already.
                 */
                if (carView == null) addCar();
                /*
                 * Update the car's position.
                 */
                placeCar(col);
                /*
                 * Zeige den WE Badge.
                 */
                if (badge == null) addBadge();
                if (clickButton == null) addClickButton();
                break;
        }

        // Stored for every state, GONE included. The click button reads it on each click.
        this.listener = listener;
    }

    /**
     * Must be called before updateCar has any effect. computeX reads path[4] and path[2], so the
     * path needs at least five points. The strip drawable is rebuilt, but the car is only moved by
     * the next updateCar or progress step.
     */
    public void setPath(Point[] path, float carMaxScreenFactor, int startOffset, int speed) {
        this.path = path;
        this.stripDrawable = new MedialStripDrawable(this.path, carMaxScreenFactor);
        stripView.setImageDrawable(stripDrawable);
        this.startOffset = startOffset;
        this.speed = speed;
    }
}
