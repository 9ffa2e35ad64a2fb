/*
 * Assigns the ListView found under R.id.listview to the fragment's m_list and clears it on unbind.
 * findRequiredViewAsType fails if the view is missing or is not a ListView.
 */
package de.norlania.f3.fragments;

import android.view.View;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import de.norlania.f3.de.full.R;

public class KundenMitOffenenLeistungenFragment_ViewBinding implements Unbinder {
  private KundenMitOffenenLeistungenFragment target;

  public KundenMitOffenenLeistungenFragment_ViewBinding(KundenMitOffenenLeistungenFragment target,
      View source) {
    this.target = target;

    target.m_list = Utils.findRequiredViewAsType(source, R.id.listview, "field 'm_list'", ListView.class);
  }

  @Override
  public void unbind() {
    KundenMitOffenenLeistungenFragment target = this.target;
    // Because target is nulled on the first call, a second unbind throws.
    if (target == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    this.target = null;

    target.m_list = null;
  }
}
