/*
 * Binds m_listView to the view with id list_view and forwards each item click's position to
 * onItemClicked. The view is also kept in listViewSource, so unbind can remove the click listener
 * after the field is nulled. Since target is nulled on the first unbind, a second call throws
 * IllegalStateException.
 */
package de.norlania.f3.fragments;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import de.norlania.f3.de.full.R;

public class BildseiteKatalogWaehlenFragment_ViewBinding implements Unbinder {
  private BildseiteKatalogWaehlenFragment target;

  private View listViewSource;

  public BildseiteKatalogWaehlenFragment_ViewBinding(
      final BildseiteKatalogWaehlenFragment target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.list_view, "field 'm_listView' and method 'onItemClicked'");
    target.m_listView = Utils.castView(view, R.id.list_view, "field 'm_listView'", ListView.class);
    listViewSource = view;
    ((AdapterView<?>) view).setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
        target.onItemClicked(position);
      }
    });
  }

  @Override
  public void unbind() {
    BildseiteKatalogWaehlenFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.m_listView = null;

    ((AdapterView<?>) listViewSource).setOnItemClickListener(null);
    listViewSource = null;
  }
}
