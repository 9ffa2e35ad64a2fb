/*
 * Fills the three header labels of NorlaniaListeFragment.HeaderHolder from the given view. Each
 * lookup is optional, so a layout without that id leaves the field null rather than failing. This
 * is why the fragment null-checks these labels before using them. unbind clears the fields and
 * throws if it is called a second time.
 */
package de.norlania.f3.fragments;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import de.norlania.f3.de.full.R;

public class NorlaniaListeFragment$HeaderHolder_ViewBinding implements Unbinder {
  private NorlaniaListeFragment.HeaderHolder target;

  public NorlaniaListeFragment$HeaderHolder_ViewBinding(NorlaniaListeFragment.HeaderHolder target,
      View source) {
    this.target = target;

    target.mVisitingTime = Utils.findOptionalViewAsType(source, R.id.visiting_time_label, "field 'mVisitingTime'", TextView.class);
    target.mBesuchszeitTitel = Utils.findOptionalViewAsType(source, R.id.besuchszeit_titel, "field 'mBesuchszeitTitel'", TextView.class);
    target.mUnassignedTime = Utils.findOptionalViewAsType(source, R.id.unassigned_time_label, "field 'mUnassignedTime'", TextView.class);
  }

  @Override
  public void unbind() {
    NorlaniaListeFragment.HeaderHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mVisitingTime = null;
    target.mBesuchszeitTitel = null;
    target.mUnassignedTime = null;
  }
}
