/*
 * Binds the fragment's m_list to the view with id listview and sets it back to null on unbind;
 * since target is nulled on the first unbind, a second call throws IllegalStateException.
 */
package de.norlania.f3.fragments;

import android.view.View;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import de.norlania.f3.de.full.R;

public class BildseiteInhaltWundfotosFragment_ViewBinding implements Unbinder {
  private BildseiteInhaltWundfotosFragment target;

  public BildseiteInhaltWundfotosFragment_ViewBinding(BildseiteInhaltWundfotosFragment target,
      View source) {
    this.target = target;

    target.m_list = Utils.findRequiredViewAsType(source, R.id.listview, "field 'm_list'", ListView.class);
  }

  @Override
  public void unbind() {
    BildseiteInhaltWundfotosFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.m_list = null;
  }
}
