/*
 * Connects a BildseiteRahmenFragment to the views in its inflated layout. The constructor finds
 * the header container, the group-contact badge and the header image by id and stores them in the
 * fragment's fields, and unbind clears those fields again.
 */
package de.norlania.f3.fragments;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import de.norlania.f3.de.full.R;

/**
 * Von ButterKnife generiertes View-Binding.
 */
public class BildseiteRahmenFragment_ViewBinding implements Unbinder {
  private BildseiteRahmenFragment target;

  public BildseiteRahmenFragment_ViewBinding(BildseiteRahmenFragment target, View source) {
    this.target = target;

    // Utils.findRequiredViewAsType throws if a view with this id is missing or has a different
    // type, so the layout must contain all three views.
    target.m_headerContainer = Utils.findRequiredViewAsType(source, R.id.header_container, "field 'm_headerContainer'", FrameLayout.class);
    target.m_gruppenkontaktBadge = Utils.findRequiredViewAsType(source, R.id.gruppenkontakt_anzahl_badge, "field 'm_gruppenkontaktBadge'", TextView.class);
    target.m_headerImage = Utils.findRequiredViewAsType(source, R.id.header_bg_image, "field 'm_headerImage'", ImageView.class);
  }

  @Override
  public void unbind() {
    BildseiteRahmenFragment target = this.target;
    // A second unbind call fails here, because the first call already set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.m_headerContainer = null;
    target.m_gruppenkontaktBadge = null;
    target.m_headerImage = null;
  }
}
