/*
 * Adds the okDone toolbar to the base binding. The base constructor runs first and binds the
 * header views, and then the toolbar field is filled.
 */
package de.norlania.f3.fragments;

import android.view.View;

import androidx.appcompat.widget.Toolbar;

import butterknife.internal.Utils;

import de.norlania.f3.de.full.R;

/**
 * Von ButterKnife generiertes View-Binding.
 */
public class BildseiteRahmenOkDoneBarFragment_ViewBinding extends BildseiteRahmenFragment_ViewBinding {
  private BildseiteRahmenOkDoneBarFragment target;

  public BildseiteRahmenOkDoneBarFragment_ViewBinding(BildseiteRahmenOkDoneBarFragment target, View source) {
    super(target, source);

    this.target = target;

    target.m_okDoneBar = Utils.findRequiredViewAsType(source, R.id.actionbar_okdonebar, "field 'm_okDoneBar'", Toolbar.class);
  }

  @Override
  public void unbind() {
    // Each binding class keeps its own target, so this class clears only the toolbar. It then lets
    // the base class clear its three fields and run its own already-cleared check.
    BildseiteRahmenOkDoneBarFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.m_okDoneBar = null;

    super.unbind();
  }
}
