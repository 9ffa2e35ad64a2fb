/*
 * Butter Knife binding for VideoPlayerActivity: the constructor assigns the required video view,
 * and unbind clears it and the target reference.
 */
package de.norlania.f3.activities;

import android.view.View;
import android.widget.VideoView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import de.norlania.f3.de.full.R;

public class VideoPlayerActivity_ViewBinding implements Unbinder {
    private VideoPlayerActivity target;

    public VideoPlayerActivity_ViewBinding(VideoPlayerActivity target, View view) {
        this.target = target;
        target.m_videoView = Utils.findRequiredViewAsType(view, R.id.videoview, "field 'm_videoView'", VideoView.class);
    }

    @Override
    public void unbind() {
        VideoPlayerActivity target = this.target;
        if (target == null) {
            // A second unbind call fails here, because the first one set target to null.
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;
        target.m_videoView = null;
    }
}
