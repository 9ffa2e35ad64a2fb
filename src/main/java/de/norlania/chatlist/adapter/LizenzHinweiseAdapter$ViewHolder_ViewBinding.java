/*
 * Binds the notice TextView of a LizenzHinweiseAdapter.ViewHolder by id and clears it on unbind.
 * The lookup throws if the id is missing or the view is not a TextView, and a second unbind
 * throws.
 */
package de.norlania.chatlist.adapter;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import de.norlania.f3.de.full.R;

public class LizenzHinweiseAdapter$ViewHolder_ViewBinding implements Unbinder {
  private LizenzHinweiseAdapter.ViewHolder target;

  public LizenzHinweiseAdapter$ViewHolder_ViewBinding(LizenzHinweiseAdapter.ViewHolder target,
      View view) {
    this.target = target;

    target.hinweis = Utils.findRequiredViewAsType(view, R.id.lizenz_info_hinweis, "field 'hinweis'", TextView.class);
  }

  @Override
  public void unbind() {
    LizenzHinweiseAdapter.ViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.hinweis = null;
  }
}
