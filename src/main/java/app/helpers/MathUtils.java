/*
 * Limits a value to the range [min, max]; for example clamp(15, 0, 10) gives 10, and when min >
 * max the result is always min.
 */
package app.helpers;

public final class MathUtils {
	public static final int clamp(final int value, final int min, final int max) {
		return Math.max(min, Math.min(value, max));
	}

	public static final float clamp(final float value, final float min, final float max) {
		return Math.max(min, Math.min(value, max));
	}
}
