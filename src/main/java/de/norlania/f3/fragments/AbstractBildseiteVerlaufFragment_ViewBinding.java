/*
 * Binds the list view with id listview into the fragment's m_list and clears that field again on
 * unbind.
 */
package de.norlania.f3.fragments;

import android.view.View;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import de.norlania.f3.de.full.R;

public class AbstractBildseiteVerlaufFragment_ViewBinding implements Unbinder {
  private AbstractBildseiteVerlaufFragment target;

  public AbstractBildseiteVerlaufFragment_ViewBinding(AbstractBildseiteVerlaufFragment target,
      View source) {
    this.target = target;

    target.m_list = Utils.findRequiredViewAsType(source, R.id.listview, "field 'm_list'", ListView.class);
  }

  @Override
  public void unbind() {
    AbstractBildseiteVerlaufFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target first makes a second unbind call throw instead of nulling the fields twice.
    this.target = null;

    target.m_list = null;
  }
}
