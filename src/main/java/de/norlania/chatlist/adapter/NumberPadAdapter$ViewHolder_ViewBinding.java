/*
 * Connects the number-pad row holder's fields to the views of one inflated row, and releases them
 * again. Each lookup is optional, so a field stays null when the row's layout has no view with
 * that id. This matters because number, cancel and done keys use different layouts. unbind clears
 * the same four fields and may run only once.
 */
package de.norlania.chatlist.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import de.norlania.f3.de.full.R;
import de.norlania.lib.view.CircularProgressIndicator;

public class NumberPadAdapter$ViewHolder_ViewBinding implements Unbinder {
  private NumberPadAdapter.ViewHolder target;

  public NumberPadAdapter$ViewHolder_ViewBinding(NumberPadAdapter.ViewHolder target, View source) {
    this.target = target;

    target.number = Utils.findOptionalViewAsType(source, R.id.number, "field 'number'", TextView.class);
    target.done_button_container = Utils.findOptionalViewAsType(source, R.id.done_button_container, "field 'done_button_container'", LinearLayout.class);
    target.done_button_icon = Utils.findOptionalViewAsType(source, R.id.done_icon, "field 'done_button_icon'", ImageView.class);
    target.progressIndicator = Utils.findOptionalViewAsType(source, R.id.progress_indicator, "field 'progressIndicator'", CircularProgressIndicator.class);
  }

  @Override
  public void unbind() {
    NumberPadAdapter.ViewHolder target = this.target;
    // On a second call, target is already null, so unbind throws instead of clearing the fields
    // again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.number = null;
    target.done_button_container = null;
    target.done_button_icon = null;
    target.progressIndicator = null;
  }
}
