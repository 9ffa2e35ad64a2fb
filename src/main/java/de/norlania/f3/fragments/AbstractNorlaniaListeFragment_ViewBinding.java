/*
 * Binds the EnhancedListView with id listview into the fragment's m_list and clears that field
 * again on unbind.
 */
package de.norlania.f3.fragments;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import de.norlania.f3.de.full.R;
import de.norlania.f3.view.EnhancedListView;

public class AbstractNorlaniaListeFragment_ViewBinding implements Unbinder {
  private AbstractNorlaniaListeFragment target;

  public AbstractNorlaniaListeFragment_ViewBinding(AbstractNorlaniaListeFragment target, View source) {
    this.target = target;

    target.m_list = Utils.findRequiredViewAsType(source, R.id.listview, "field 'm_list'", EnhancedListView.class);
  }

  @Override
  public void unbind() {
    AbstractNorlaniaListeFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Nulling target first makes a repeated unbind throw IllegalStateException.
    this.target = null;

    target.m_list = null;
  }
}
