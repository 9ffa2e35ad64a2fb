/*
 * Binds the list_view view of an inflated layout to the fragment's mList field and clears it
 * again. unbind drops the fragment reference first, so a second call throws IllegalStateException
 * instead of clearing twice.
 */
package de.norlania.f3.fragments;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import de.norlania.f3.de.full.R;

import se.emilsjolander.stickylistheaders.ExpandableStickyListHeadersListView;

public final class MeinDienstFragment_ViewBinding implements Unbinder {
  private MeinDienstFragment target;

  public MeinDienstFragment_ViewBinding(MeinDienstFragment target, View source) {
    this.target = target;

    target.mList = Utils.findRequiredViewAsType(source, R.id.list_view, "field 'mList'", ExpandableStickyListHeadersListView.class);
  }

  @Override
  public void unbind() {
    MeinDienstFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mList = null;
  }
}
