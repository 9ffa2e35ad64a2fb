package de.norlania.f3.activities.strasse;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.ComposePathEffect;
import android.graphics.CornerPathEffect;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.drawable.Drawable;

import androidx.annotation.Keep;

/**
 * Eine gestrichelte, weiße Linie entlang einer Punktfolge als {@link android.graphics.drawable.Drawable}.
 * Die Strichelung lässt sich über einen Versatz verschieben.
 */
public class MedialStripDrawable extends Drawable {

    private final Point[] points;

    private float scrollOffset;

    private final float dashOn;
    private final float dashOff;

    private final Path path;

    private final Paint paint;

    /**
     * Dash lengths and stroke width are in dp and scaled by density. At density 2 a dash is 60 px
     * on, 50 px off and 10 px wide. The points array is kept by reference, and draw walks it from
     * the last point to the first.
     */
    public MedialStripDrawable(Point[] points, float density) {
        this.points = points;

        path = new Path();

        dashOn = 30f * density;
        dashOff = 25f * density;

        paint = new Paint();
        paint.setColor(Color.WHITE);
        final float strokeWidthPx = 5f * density;
        paint.setStrokeWidth(strokeWidthPx);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setDither(false);
        paint.setAntiAlias(true);

        DashPathEffect dashPathEffect = new DashPathEffect(new float[]{dashOn, dashOff}, 1);
        // The corner radius equals the stroke width, so bends between points are rounded rather
        // than sharp.
        CornerPathEffect cornerPathEffect = new CornerPathEffect(strokeWidthPx);

        // The corner effect is applied to the path first, then the dash pattern is laid over the
        // rounded path.
        paint.setPathEffect(new ComposePathEffect(dashPathEffect, cornerPathEffect));
    }

    /**
     * Verschiebe die Strichelung um einen bestimmten Versatz.
     *
     * @param deltaPx Die Anzahl der Pixel, um die verschoben werden soll. Der Wert kann negativ sein.
     */
    public void scrollBy(float deltaPx) {
        // The path is rewound here because draw only appends to it. The next draw rebuilds it from
        // the new offset.
        path.rewind();
        scrollOffset += deltaPx;

        invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {
        if (points.length == 0) {
            return;
        }
        final Point lastPoint = points[points.length - 1];

        // Der Versatz wird auf eine Strichperiode (Strich + Lücke) abgebildet
        final float modulus = Math.abs(scrollOffset) % (dashOn + dashOff);
        // Negative offsets map into the same period from the other end. With a period of 55, an
        // offset of -10 gives 45, so dashes keep moving in one direction.
        float offset = scrollOffset < 0 ? (dashOn + dashOff) - modulus : modulus;

        // The line starts past the last point by the offset, at the x given for that y, so the
        // dashes appear to slide along the line.
        final float yStart = lastPoint.y + offset;
        final float xStart = PathGeometry.xForY((int) yStart, points);

        path.moveTo(xStart, yStart);

        // Die Punkte werden rückwärts durchlaufen
        for (int idx = points.length - 1; idx >= 0; --idx) {
            final Point pt = points[idx];
            path.lineTo(pt.x, pt.y);
        }

        canvas.drawPath(path, paint);
    }

    /**
     * Die Linie wird immer deckend gemalt, Alpha wird ignoriert.
     *
     * @param i Ignoriert
     */
    @Override
    public void setAlpha(int i) {
        /* nop */
    }

    /**
     * Die Linie ist immer weiß, ein Filter wird ignoriert.
     *
     * @param colorFilter Ignoriert
     */
    @Override
    public void setColorFilter(ColorFilter colorFilter) {
    }

    @Override
    public int getOpacity() {
        return PixelFormat.OPAQUE;
    }

    /**
     * Setzt den absoluten Versatz der Strichelung.
     *
     * @param position Die gewünschte absolute Position der Linie
     */
    @Keep
    public void setScroll(final float position) {
        // Kept under this name so it survives code shrinking for callers that look it up by name.
        path.rewind();
        scrollOffset = position;

        invalidateSelf();
    }
}
