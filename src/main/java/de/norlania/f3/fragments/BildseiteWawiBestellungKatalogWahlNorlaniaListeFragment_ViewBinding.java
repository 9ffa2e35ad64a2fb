/*
 * Wires the WAWI_BESTELLUNG catalog list view to the fragment's onItemClicked after the base list
 * binding has run, and removes that listener again in unbind. Unbinding twice throws.
 */
package de.norlania.f3.fragments;

import android.view.View;
import android.widget.AdapterView;

import butterknife.internal.Utils;

import de.norlania.f3.de.full.R;

public class BildseiteWawiBestellungKatalogWahlNorlaniaListeFragment_ViewBinding extends AbstractNorlaniaListeFragment_ViewBinding {
  private BildseiteWawiBestellungKatalogWahlNorlaniaListeFragment target;

  private View listView;

  public BildseiteWawiBestellungKatalogWahlNorlaniaListeFragment_ViewBinding(final BildseiteWawiBestellungKatalogWahlNorlaniaListeFragment target,
      View source) {
    super(target, source);
    this.target = target;

    View view;
    // Fails at once if the layout has no R.id.listview. The view is stored so that unbind can
    // clear its click listener.
    view = Utils.findRequiredView(source, R.id.listview, "method 'onItemClicked'");
    listView = view;
    ((AdapterView<?>) view).setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
        // Forwards the position unchanged; the fragment itself subtracts the header rows.
        target.onItemClicked(position);
      }
    });
  }

  @Override
  public void unbind() {
    BildseiteWawiBestellungKatalogWahlNorlaniaListeFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    ((AdapterView<?>) listView).setOnItemClickListener(null);
    listView = null;

    super.unbind();
  }
}
