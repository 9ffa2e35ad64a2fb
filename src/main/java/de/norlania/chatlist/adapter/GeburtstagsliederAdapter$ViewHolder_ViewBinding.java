/*
 * Wires the five views of one birthday-song row into a GeburtstagsliederAdapter.ViewHolder and
 * later clears them again. The constructor looks each view up by id inside the row and stores it
 * in the holder's field. unbind must come after that and may run only once, because a second call
 * finds target already null and throws.
 */
package de.norlania.chatlist.adapter;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import de.norlania.f3.de.full.R;

public class GeburtstagsliederAdapter$ViewHolder_ViewBinding implements Unbinder {
  private GeburtstagsliederAdapter.ViewHolder target;

  public GeburtstagsliederAdapter$ViewHolder_ViewBinding(GeburtstagsliederAdapter.ViewHolder target,
      View view) {
    this.target = target;

    // Each lookup throws an IllegalStateException naming the field if the id is missing from the
    // row or the view has another type.
    target.titleLabel = Utils.findRequiredViewAsType(view, R.id.title_label, "field 'titleLabel'", TextView.class);
    target.durationLabel = Utils.findRequiredViewAsType(view, R.id.duration_label, "field 'durationLabel'", TextView.class);
    target.progressBar = Utils.findRequiredViewAsType(view, R.id.progress, "field 'progressBar'", ProgressBar.class);
    target.playButton = Utils.findRequiredViewAsType(view, R.id.play_button, "field 'playButton'", ImageButton.class);
    target.stopButton = Utils.findRequiredViewAsType(view, R.id.stop_button, "field 'stopButton'", ImageButton.class);
  }

  @Override
  public void unbind() {
    GeburtstagsliederAdapter.ViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.titleLabel = null;
    target.durationLabel = null;
    target.progressBar = null;
    target.playButton = null;
    target.stopButton = null;
  }
}
