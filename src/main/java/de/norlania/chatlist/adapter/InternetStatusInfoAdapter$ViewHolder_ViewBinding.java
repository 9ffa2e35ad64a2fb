/*
 * Fills the text and icon fields of an InternetStatusInfoAdapter.ViewHolder from one status row,
 * and clears them on unbind. A lookup throws if an id is missing or the view has another type, and
 * a second unbind throws because target is already null.
 */
package de.norlania.chatlist.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import de.norlania.f3.de.full.R;

public class InternetStatusInfoAdapter$ViewHolder_ViewBinding implements Unbinder {
  private InternetStatusInfoAdapter.ViewHolder target;

  public InternetStatusInfoAdapter$ViewHolder_ViewBinding(InternetStatusInfoAdapter.ViewHolder target,
      View view) {
    this.target = target;

    target.info = Utils.findRequiredViewAsType(view, R.id.internet_status_info, "field 'info'", TextView.class);
    target.icon = Utils.findRequiredViewAsType(view, R.id.internet_status_icon, "field 'icon'", ImageView.class);
  }

  @Override
  public void unbind() {
    InternetStatusInfoAdapter.ViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.info = null;
    target.icon = null;
  }
}
