/*
 * Binds the tab strip, the pager and both spacer views of a BildseiteRahmenTabFragment, on top of
 * the views that the BildseiteRahmenZeitenFragment binding fills through super.
 */
package de.norlania.f3.fragments;

import android.view.View;
import android.widget.Space;

import butterknife.internal.Utils;

import de.norlania.f3.de.full.R;
import de.norlania.f3.view.NorlaniaViewPager;
import de.norlania.f3.view.TabStrip;

/**
 * Von ButterKnife generiertes View-Binding.
 */
public class BildseiteRahmenTabFragment_ViewBinding extends BildseiteRahmenZeitenFragment_ViewBinding {
  private BildseiteRahmenTabFragment target;

  public BildseiteRahmenTabFragment_ViewBinding(BildseiteRahmenTabFragment target, View source) {
    // The base constructor runs first, so the header and time views are set before the four tab
    // views.
    super(target, source);

    this.target = target;

    target.m_tabStrip = Utils.findRequiredViewAsType(source, R.id.tabstrip, "field 'm_tabStrip'", TabStrip.class);
    target.m_viewPager = Utils.findRequiredViewAsType(source, R.id.pager, "field 'm_viewPager'", NorlaniaViewPager.class);
    target.m_pagerSpace = Utils.findRequiredViewAsType(source, R.id.line_space_pager, "field 'm_pagerSpace'", Space.class);
    target.m_tabSpace = Utils.findRequiredViewAsType(source, R.id.line_space_tab, "field 'm_tabSpace'", Space.class);
  }

  @Override
  public void unbind() {
    // unbind clears the tab fields first and then calls the base class. A repeated call throws at
    // the null check before any field is changed.
    BildseiteRahmenTabFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.m_tabStrip = null;
    target.m_viewPager = null;
    target.m_pagerSpace = null;
    target.m_tabSpace = null;

    super.unbind();
  }
}
