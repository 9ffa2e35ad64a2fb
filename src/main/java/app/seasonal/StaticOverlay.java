/*
 * Immutable value describing one overlay image on the scene: drawable resource id, string id,
 * top-left position, size and a foreground flag. The corner points are derived on demand, and
 * equality and hashing cover all seven fields, so two overlays are interchangeable only when every
 * field matches.
 */
package app.seasonal;

import android.graphics.Point;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class StaticOverlay {
    public static final StaticOverlayCompanion companion = new StaticOverlayCompanion(null);
    private final int resourceId;
    private final String overlayId;
    private final int x;
    private final int y;
    private final int width;
    private final int height;
    private final boolean foreground;

    /**
     * Throws on a null id. Coordinates and size are stored as given, with no range checks, so a
     * negative width is accepted.
     */
    public StaticOverlay(int resourceId, String id, int x, int y, int width, int height, boolean foreground) {
        Intrinsics.checkNotNullParameter(id, "id");
        this.resourceId = resourceId;
        this.overlayId = id;
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.foreground = foreground;
    }

    // Bit 6 of the mask means foreground was left at its default (false)
    public StaticOverlay(int resourceId, String id, int x, int y, int width, int height, boolean foreground, int defaultsMask, DefaultConstructorMarker marker) {
        // With that bit clear, the passed flag is kept. Example: mask 0 keeps a passed true, while
        // mask 64 forces false whatever was passed.
        this(resourceId, id, x, y, width, height, (defaultsMask & 64) != 0 ? false : foreground);
    }

    /**
     * Returns x plus width and y plus height; e.g. x 10 and width 30 give 40. A new Point is
     * created on each call, so a caller changing it leaves the overlay untouched.
     */
    public final Point getBottomRight() {
        return new Point(this.x + this.width, this.y + this.height);
    }

    public final boolean isForeground() {
        return this.foreground;
    }

    public final String getId() {
        return this.overlayId;
    }

    public final int getResourceId() {
        return this.resourceId;
    }

    public final Point getTopLeft() {
        return new Point(this.x, this.y);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof StaticOverlay)) {
            return false;
        }
        StaticOverlay staticOverlay = (StaticOverlay) obj;
        // Compares all seven fields, so two overlays that share an id but differ in position are
        // not equal. OverlayAddingProvider therefore matches by id in a separate step.
        return this.resourceId == staticOverlay.resourceId && Intrinsics.areEqual(this.overlayId, staticOverlay.overlayId) && this.x == staticOverlay.x && this.y == staticOverlay.y && this.width == staticOverlay.width && this.height == staticOverlay.height && this.foreground == staticOverlay.foreground;
    }

    @Override
    @SuppressWarnings("boxing")
    public int hashCode() {
        // Folds with a multiplier of 31 over the same fields that equals compares, so equal
        // overlays hash alike; a true foreground flag adds 1.
        int hashCode = ((((((((((Integer.hashCode(this.resourceId) * 31) + this.overlayId.hashCode()) * 31) + Integer.hashCode(this.x)) * 31) + Integer.hashCode(this.y)) * 31) + Integer.hashCode(this.width)) * 31) + Integer.hashCode(this.height)) * 31;
        return hashCode + (this.foreground ? 1 : 0);
    }

    @Override
    public String toString() {
        return "StrasseStaticOverlay(resource=" + this.resourceId + ", id=" + this.overlayId + ", x=" + this.x + ", y=" + this.y + ", width=" + this.width + ", height=" + this.height + ", foreground=" + this.foreground + ')';
    }

    /**
     * Holds no members; the marker constructor only forwards to the private one.
     */
    public static final class StaticOverlayCompanion {
        private StaticOverlayCompanion() {
        }

        public StaticOverlayCompanion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
