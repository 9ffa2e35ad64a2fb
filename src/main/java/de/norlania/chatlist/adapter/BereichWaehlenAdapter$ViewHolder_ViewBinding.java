/*
 * Binds the title view of a BereichWaehlenAdapter.ViewHolder from a row view and clears it on
 * unbind; the title must exist in the layout or binding throws.
 */
package de.norlania.chatlist.adapter;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import de.norlania.f3.de.full.R;

public class BereichWaehlenAdapter$ViewHolder_ViewBinding implements Unbinder {
  private BereichWaehlenAdapter.ViewHolder target;

  public BereichWaehlenAdapter$ViewHolder_ViewBinding(BereichWaehlenAdapter.ViewHolder target, View view) {
    this.target = target;

    target.title = Utils.findRequiredViewAsType(view, R.id.title_label, "field 'title'", TextView.class);
  }

  @Override
  public void unbind() {
    BereichWaehlenAdapter.ViewHolder target = this.target;
    // Calling unbind twice throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.title = null;
  }
}
