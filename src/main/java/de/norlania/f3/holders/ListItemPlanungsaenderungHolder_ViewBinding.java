/*
 * Wires the three views of a ListItemPlanungsaenderungHolder. The constructor looks each one up by
 * id in the source view and assigns it to the holder, failing with an exception naming the field
 * if an id is absent. unbind clears those references again.
 */
package de.norlania.f3.holders;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import de.norlania.f3.de.full.R;

public class ListItemPlanungsaenderungHolder_ViewBinding implements Unbinder {
  private ListItemPlanungsaenderungHolder target;

  public ListItemPlanungsaenderungHolder_ViewBinding(ListItemPlanungsaenderungHolder target,
      View source) {
    this.target = target;

    target.timeLabel = Utils.findRequiredViewAsType(source, R.id.time_label, "field 'timeLabel'", TextView.class);
    target.text = Utils.findRequiredViewAsType(source, R.id.text, "field 'text'", TextView.class);
    target.visualCue = Utils.findRequiredView(source, R.id.visual_cue, "field 'visualCue'");
  }

  @Override
  public void unbind() {
    ListItemPlanungsaenderungHolder target = this.target;
    // A binder can be released only once; a second unbind throws because target was cleared on the
    // first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.timeLabel = null;
    target.text = null;
    target.visualCue = null;
  }
}
