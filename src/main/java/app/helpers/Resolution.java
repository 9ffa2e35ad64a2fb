/*
 * Immutable width-by-height pair used to search and sort camera sizes. Ordering goes by area
 * alone, while equality needs the exact width and height. Aspect comparison accepts either
 * orientation by also checking against the other size's inverted ratio. fromCameraSizes and
 * toDisplayString convert camera size lists for selection and logging.
 */
package app.helpers;

import android.hardware.Camera;

import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.List;

public class Resolution implements Comparable<Resolution> {
    public final int width;
    public final int height;
    /**
     * Width divided by height, so landscape sizes are above 1 and portrait sizes below.
     */
    public final float aspectRatio;

    /**
     * Height divided by width; isAspectWithin() uses it to match transposed sizes.
     */
    private final float inverseAspectRatio;

    public Resolution() {
        this(0, 0);
    }

    public Resolution(int width, int height) {
        this.width = width;
        this.height = height;
        // The throw aborts construction even though the fields are already assigned, so no
        // Resolution with a zero side exists and both ratio divisions stay finite.
        if (height == 0 || width == 0) {
            throw new InvalidParameterException("Cannot create a Resolution with height 0");
        }
        this.aspectRatio = ((float) width) / ((float) height);
        this.inverseAspectRatio = ((float) height) / ((float) width);
    }

    public Resolution(Camera.Size cameraSize) {
        this(cameraSize.width, cameraSize.height);
    }

    /**
     * Wraps each camera size in order, keeping duplicates.
     */
    public static List<Resolution> fromCameraSizes(Iterable<Camera.Size> cameraSizes) {
        List<Resolution> results = new ArrayList<>();
        for (Camera.Size size : cameraSizes) {
            results.add(new Resolution(size));
        }
        return results;
    }

    public static String toDisplayString(Iterable<Resolution> sizes) {
        StringBuilder resBuilder = new StringBuilder();
        for (Resolution size : sizes) {
            resBuilder.append(size.toString()).append("\n");
        }
        return resBuilder.toString();
    }

    @Override
    public int compareTo(Resolution other) {
        // Compares by area only, so 1920x1080 and 1080x1920 compare as 0 even though equals()
        // tells them apart. Collections.max and pickSmallestAtLeast rely on this ordering.
        return this.area() - other.area();
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        if (other == null || Resolution.class != other.getClass()) return false;

        Resolution that = (Resolution) other;

        // Orientation matters here: a size equals its transpose only when it is square.
        if (this.width != that.width) return false;
        return this.height == that.height;
    }

    public Resolution transposed() {
        return new Resolution(this.height, this.width);
    }

    @Override
    public int hashCode() {
        // Consistent with equals(), since both use width and height exactly.
        return 31 * this.width + this.height;
    }

    public boolean isSimilarAspect(Resolution other) {
        // 0.05 is an absolute difference between ratios, not a percentage.
        return this.isAspectWithin(other, 0.05F);
    }


    public boolean isAspectWithin(Resolution other, float error) {
        // Example: 1280x720 (1.778) matches 720x1280 through the inverse ratio, with a difference
        // of 0. Against 1440x1080 (1.333) the differences are 0.444 and 1.028, so the sizes are
        // not similar.
        return Math.abs(this.aspectRatio - other.aspectRatio) < error ||
            Math.abs(this.aspectRatio - other.inverseAspectRatio) < error;
    }

    public int area() {
        // Computed in int, so compareTo works with pixel counts such as 2073600 for 1920x1080.
        return width * height;
    }

    @Override
    public String toString() {
        return
                width + "x" + height +
                        " (aspectRatio:" + this.aspectRatio + ")";
    }
}
