/*
 * Extends the base fragment binding with the vehicle list: it binds list_view to m_listView and
 * routes item clicks to onCarClicked. unbind detaches the click listener and clears the field
 * before the base binding releases its own views.
 */
package de.norlania.f3.fragments;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import butterknife.internal.Utils;

import de.norlania.f3.de.full.R;

public class AbstractFahrtenbuchFahrzeugwahlFragment_ViewBinding extends AbstractFahrtenbuchFragment_ViewBinding {
  private AbstractFahrtenbuchFahrzeugwahlFragment target;

  private View listView;

  public AbstractFahrtenbuchFahrzeugwahlFragment_ViewBinding(
      final AbstractFahrtenbuchFahrzeugwahlFragment target, View source) {
    super(target, source);

    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.list_view, "field 'm_listView' and method 'onCarClicked'");
    target.m_listView = Utils.castView(view, R.id.list_view, "field 'm_listView'", ListView.class);
    // The raw view is kept so unbind can remove the listener after the field is nulled.
    listView = view;
    ((AdapterView<?>) view).setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
        // The position still counts header rows; onCarClicked subtracts them.
        target.onCarClicked(position);
      }
    });
  }

  @Override
  public void unbind() {
    AbstractFahrtenbuchFahrzeugwahlFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.m_listView = null;

    ((AdapterView<?>) listView).setOnItemClickListener(null);
    listView = null;

    super.unbind();
  }
}
