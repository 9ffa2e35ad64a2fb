/*
 * A plain value object: the constructor stores the three arguments and the getters return them
 * unchanged, so a result caught in one callback can be read in a later one.
 */
package de.norlania.core.app;

import android.content.Intent;

/**
 * Holds the arguments of an onActivityResult until the fragment processes them (in onStart).
 */
public final class ActivityResultHolder {

    /**
     * Boxed from an int parameter, so never null.
     */
    private final Integer requestCode;
    private final Integer resultCode;
    private final Intent data;

    public ActivityResultHolder(final int requestCode, final int resultCode, final Intent data) {
        this.requestCode = requestCode;
        this.resultCode = resultCode;
        this.data = data;
    }

    public Integer getRequestCode() {
        return requestCode;
    }

    public Integer getResultCode() {
        return resultCode;
    }

    public Intent getData() {
        return data;
    }
}
