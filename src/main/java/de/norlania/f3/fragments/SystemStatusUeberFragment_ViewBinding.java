/*
 * Assigns the fragment's list field from the inflated layout by id, failing if that view is
 * missing or is not a ListView; unbind sets the field to null and throws when called a second
 * time.
 */
package de.norlania.f3.fragments;

import android.view.View;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import de.norlania.f3.de.full.R;

public class SystemStatusUeberFragment_ViewBinding implements Unbinder {
  private SystemStatusUeberFragment target;

  public SystemStatusUeberFragment_ViewBinding(SystemStatusUeberFragment target, View source) {
    this.target = target;

    target.mList = Utils.findRequiredViewAsType(source, R.id.systemstatus_ueber_lizenzen_liste, "field 'mList'", ListView.class);
  }

  @Override
  public void unbind() {
    SystemStatusUeberFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mList = null;
  }
}
