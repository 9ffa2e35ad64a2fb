/*
 * Looks up the background, icon, badge and title views of a DesktopGridAdapter.ViewHolder in a
 * grid cell and clears them again on unbind.
 */
package de.norlania.chatlist.adapter;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import de.norlania.f3.de.full.R;

public final class DesktopGridAdapter$ViewHolder_ViewBinding implements Unbinder {
  private DesktopGridAdapter.ViewHolder target;

  public DesktopGridAdapter$ViewHolder_ViewBinding(DesktopGridAdapter.ViewHolder target,
      View view) {
    this.target = target;

    // All four lookups are required, so a cell layout missing any of these ids makes binding
    // throw.
    target.m_background = Utils.findRequiredViewAsType(view, R.id.desktop_button_background, "field 'm_background'", FrameLayout.class);
    target.m_icon = Utils.findRequiredViewAsType(view, R.id.desktop_button_icon, "field 'm_icon'", ImageView.class);
    target.m_badge = Utils.findRequiredViewAsType(view, R.id.desktop_button_badge, "field 'm_badge'", TextView.class);
    target.m_title = Utils.findRequiredViewAsType(view, R.id.desktop_button_title, "field 'm_title'", TextView.class);
  }

  @Override
  public void unbind() {
    DesktopGridAdapter.ViewHolder target = this.target;
    // A second unbind throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.m_background = null;
    target.m_icon = null;
    target.m_badge = null;
    target.m_title = null;
  }
}
