/*
 * Binds the headline holder's title field to its text view in a row, and clears it on unbind. The
 * lookup is required, so a layout without that id fails at bind time rather than leaving the field
 * null. A second unbind throws.
 */
package de.norlania.chatlist.adapter;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import de.norlania.f3.de.full.R;

public class SystemStatusInfoAdapter$HeadlineHolder_ViewBinding implements Unbinder {
  private SystemStatusInfoAdapter.HeadlineHolder target;

  public SystemStatusInfoAdapter$HeadlineHolder_ViewBinding(SystemStatusInfoAdapter.HeadlineHolder target,
      View source) {
    this.target = target;

    target.titel = Utils.findRequiredViewAsType(source, R.id.gruppen_titel, "field 'titel'", TextView.class);
  }

  @Override
  public void unbind() {
    SystemStatusInfoAdapter.HeadlineHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.titel = null;
  }
}
