/*
 * Binds the views of the search list fragment's inflated layout to its fields and connects two
 * click handlers, then undoes all of it in unbind. The constructor looks up each id in the given
 * root view; Butter Knife's required lookups throw if an id is absent or has the wrong view type.
 * The two clickable views are also kept in this object's own fields so unbind can detach their
 * listeners. unbind is meant to run once per binding, and a second call throws.
 */
package de.norlania.f3.fragments;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import de.norlania.f3.de.full.R;

public class ListeMitSucheFragment_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind, which is how a repeated unbind is detected.
   */
  private ListeMitSucheFragment target;

  /**
   * Held only so unbind can remove the click listener that calls back into the fragment.
   */
  private View searchTextView;

  private View closeSearchView;

  public ListeMitSucheFragment_ViewBinding(final ListeMitSucheFragment fragment, View view) {
    this.target = fragment;

    fragment.m_background = Utils.findRequiredViewAsType(view, R.id.background, "field 'm_background'", RelativeLayout.class);
    fragment.m_sucheEingabefeld =
        Utils.findRequiredViewAsType(view, R.id.suche_eingabefeld, "field 'm_sucheEingabefeld'", SearchView.class);
    // Looked up as a plain View first because the same view serves both the field and the click
    // handler.
    View view1 = Utils.findRequiredView(view, R.id.suche_eingabefeld_text,
        "field 'm_sucheEingabefeldText' and method 'onSucheEingabefeldClicked'");
    fragment.m_sucheEingabefeldText = Utils.castView(view1, R.id.suche_eingabefeld_text,
        "field 'm_sucheEingabefeldText'", RelativeLayout.class);
    this.searchTextView = view1;
    // DebouncingOnClickListener drops repeated clicks that arrive in quick succession, so a double
    // tap calls the fragment method only once.
    view1.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        fragment.onSucheEingabefeldClicked();
      }
    });
    View view2 = Utils.findRequiredView(view, R.id.suche_eingabefeld_schließen,
        "field 'm_sucheEingabefeldSchliessen' and method 'onSucheEingabefeldSchliessenClicked'");
    fragment.m_sucheEingabefeldSchliessen =
        Utils.castView(view2, R.id.suche_eingabefeld_schließen, "field 'm_sucheEingabefeldSchliessen'", ImageView.class);
    this.closeSearchView = view2;
    view2.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        fragment.onSucheEingabefeldSchliessenClicked();
      }
    });
    fragment.m_loadingHeaderContainer =
        Utils.findRequiredViewAsType(view, R.id.loadingheader_container, "field 'm_loadingHeaderContainer'", FrameLayout.class);
    fragment.m_sucheEingabefeldContainer =
        Utils.findRequiredViewAsType(view, R.id.suche_eingabefeld_container, "field 'm_sucheEingabefeldContainer'", RelativeLayout.class);
    fragment.m_listView = Utils.findRequiredViewAsType(view, R.id.auswahl_liste, "field 'm_listView'", ListView.class);
    fragment.m_infoTextBox = Utils.findRequiredViewAsType(view, R.id.warnung_text, "field 'm_infoTextBox'", TextView.class);
    fragment.m_sideIndex = Utils.findRequiredViewAsType(view, R.id.side_index, "field 'm_sideIndex'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    ListeMitSucheFragment target = this.target;
    // A second call finds the target already cleared and fails instead of clearing twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.m_background = null;
    target.m_sucheEingabefeld = null;
    target.m_sucheEingabefeldText = null;
    target.m_sucheEingabefeldSchliessen = null;
    target.m_loadingHeaderContainer = null;
    target.m_sucheEingabefeldContainer = null;
    target.m_listView = null;
    target.m_infoTextBox = null;
    target.m_sideIndex = null;

    // Removing the listeners drops the anonymous classes' reference to the fragment, so these
    // views no longer keep it alive.
    searchTextView.setOnClickListener(null);
    searchTextView = null;
    closeSearchView.setOnClickListener(null);
    closeSearchView = null;
  }
}
