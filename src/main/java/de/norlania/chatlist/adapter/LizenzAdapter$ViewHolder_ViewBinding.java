/*
 * Binds the title TextView of a LizenzAdapter.ViewHolder by id and clears it on unbind. The lookup
 * throws when the id is missing or the view has another type, and unbind may run only once.
 */
package de.norlania.chatlist.adapter;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import de.norlania.f3.de.full.R;

public class LizenzAdapter$ViewHolder_ViewBinding implements Unbinder {
  private LizenzAdapter.ViewHolder target;

  public LizenzAdapter$ViewHolder_ViewBinding(LizenzAdapter.ViewHolder target, View view) {
    this.target = target;

    target.titleLabel = Utils.findRequiredViewAsType(view, R.id.title_label, "field 'titleLabel'", TextView.class);
  }

  @Override
  public void unbind() {
    LizenzAdapter.ViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.titleLabel = null;
  }
}
