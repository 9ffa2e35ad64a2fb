/*
 * Binds the text view of a NorlaniaSpinnerAdapter.ViewHolder by id and clears it on unbind. The
 * lookup throws if the id is missing or the view is not a TextView, and a second unbind throws.
 */
package de.norlania.chatlist.adapter;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import de.norlania.f3.de.full.R;

public class NorlaniaSpinnerAdapter$ViewHolder_ViewBinding implements Unbinder {
  private NorlaniaSpinnerAdapter.ViewHolder target;

  public NorlaniaSpinnerAdapter$ViewHolder_ViewBinding(NorlaniaSpinnerAdapter.ViewHolder target,
      View view) {
    this.target = target;

    target.m_text = Utils.findRequiredViewAsType(view, R.id.text, "field 'm_text'", TextView.class);
  }

  @Override
  public void unbind() {
    NorlaniaSpinnerAdapter.ViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.m_text = null;
  }
}
