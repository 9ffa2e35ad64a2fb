/*
 * Binds the selfie fragment's surface view and take-picture button from the layout, failing if
 * either id is missing. unbind nulls both fields and may run only once. The click listeners are
 * attached by the fragment itself, so nothing is detached here.
 */
package de.norlania.f3.fragments;

import android.view.View;
import android.widget.Button;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import de.norlania.f3.de.full.R;
import de.norlania.f3.view.CircularSurfaceView;

public class SelfieFragment_ViewBinding implements Unbinder {
    private SelfieFragment target;

    public SelfieFragment_ViewBinding(SelfieFragment target, View source) {
        this.target = target;

        target.m_surfaceView = Utils.findRequiredViewAsType(source, R.id.surface_view, "field 'm_surfaceView'", CircularSurfaceView.class);
        target.m_takePictureButton = Utils.findRequiredViewAsType(source, R.id.take_picture, "field 'm_takePictureButton'", Button.class);
    }

    @Override
    public void unbind() {
        SelfieFragment target = this.target;
        // Clearing target first makes a repeated unbind throw instead of silently running again.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.m_surfaceView = null;
        target.m_takePictureButton = null;
    }
}
