/*
 * Binds the single title TextView of a KatalogeintragWaehlenAdapter.ViewHolder by id and clears it
 * on unbind. The lookup throws if the id is missing or the view is not a TextView, and a second
 * unbind throws.
 */
package de.norlania.chatlist.adapter;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import de.norlania.f3.de.full.R;

public class KatalogeintragWaehlenAdapter$ViewHolder_ViewBinding implements Unbinder {
  private KatalogeintragWaehlenAdapter.ViewHolder target;

  public KatalogeintragWaehlenAdapter$ViewHolder_ViewBinding(KatalogeintragWaehlenAdapter.ViewHolder target,
      View view) {
    this.target = target;

    target.title = Utils.findRequiredViewAsType(view, R.id.title_label, "field 'title'", TextView.class);
  }

  @Override
  public void unbind() {
    KatalogeintragWaehlenAdapter.ViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.title = null;
  }
}
