/*
 * Looks up the fragment's list view under the given root and assigns it to m_list. unbind clears
 * it again. The lookup is required, so a missing or wrongly typed view fails at construction.
 */
package de.norlania.f3.fragments;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import de.norlania.f3.de.full.R;
import de.norlania.f3.view.EnhancedListView;

public class BildseiteInhaltVitalwerteFragment_ViewBinding implements Unbinder {
  private BildseiteInhaltVitalwerteFragment target;

  public BildseiteInhaltVitalwerteFragment_ViewBinding(BildseiteInhaltVitalwerteFragment target,
      View source) {
    this.target = target;

    target.m_list = Utils.findRequiredViewAsType(source, R.id.listview, "field 'm_list'", EnhancedListView.class);
  }

  @Override
  public void unbind() {
    BildseiteInhaltVitalwerteFragment target = this.target;
    // A second unbind finds the target already null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.m_list = null;
  }
}
