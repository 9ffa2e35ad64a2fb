/*
 * Connects a BildseiteInhaltSchluesselMedisFragment to its ListView by storing the view with id
 * listview in m_list. unbind nulls that field and may run only once.
 */
package de.norlania.f3.fragments;

import android.view.View;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import de.norlania.f3.de.full.R;

public class BildseiteInhaltSchluesselMedisFragment_ViewBinding implements Unbinder {
  private BildseiteInhaltSchluesselMedisFragment target;

  public BildseiteInhaltSchluesselMedisFragment_ViewBinding(
      BildseiteInhaltSchluesselMedisFragment target, View source) {
    this.target = target;

    target.m_list =
        Utils.findRequiredViewAsType(source, R.id.listview, "field 'm_list'", ListView.class);
  }

  @Override
  public void unbind() {
    BildseiteInhaltSchluesselMedisFragment target = this.target;
    if (target == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    // Dropping the target first makes any later unbind throw.
    this.target = null;

    target.m_list = null;
  }
}
