/*
 * Binds the views of a fragment layout with a search field, a tab strip, a pager and a list to the
 * fields of GetabbteListenMitSucheFragment, and routes clicks on two of those views to its
 * handlers. The constructor looks up each view by id in the source view and casts it to the
 * field's type. Utils.findRequiredView throws if an id is not in the layout, so every id listed
 * here must be present. The two clickable views are also kept in this class, so unbind() can clear
 * the fields and detach both listeners.
 */
package de.norlania.f3.fragments;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SearchView;

import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import de.norlania.f3.de.full.R;
import de.norlania.f3.view.TabStrip;

public class GetabbteListenMitSucheFragment_ViewBinding implements Unbinder {
  private GetabbteListenMitSucheFragment target;

  /**
   * The close view, kept only so unbind() can remove its click listener.
   */
  private View sucheEingabefeldSchliessenView;

  /**
   * The search text container, kept for the same reason as the close view.
   */
  private View sucheEingabefeldTextView;

  public GetabbteListenMitSucheFragment_ViewBinding(final GetabbteListenMitSucheFragment target,
      View source) {
    this.target = target;

    target.m_sucheEingabefeld = Utils.findRequiredViewAsType(source, R.id.suche_eingabefeld, "field 'm_sucheEingabefeld'", SearchView.class);
    View view;
    // A single lookup serves both the field and the click handler, so the view is cast for the
    // field and also stored for unbind().
    view = Utils.findRequiredView(source, R.id.suche_eingabefeld_text, "field 'm_sucheEingabefeldText' and method 'onSucheEingabefeldClicked'");
    target.m_sucheEingabefeldText = Utils.castView(view, R.id.suche_eingabefeld_text, "field 'm_sucheEingabefeldText'", RelativeLayout.class);
    sucheEingabefeldTextView = view;
    // DebouncingOnClickListener ignores further clicks until it is re-enabled on the main thread,
    // so a fast double tap calls the handler once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.onSucheEingabefeldClicked();
      }
    });
    target.m_sucheEingabefeldContainer = Utils.findRequiredViewAsType(source, R.id.suche_eingabefeld_container, "field 'm_sucheEingabefeldContainer'", RelativeLayout.class);
    view = Utils.findRequiredView(source, R.id.suche_eingabefeld_schließen, "field 'm_sucheEingabefeldSchliessen' and method 'onSucheEingabefeldSchliessenClicked'");
    target.m_sucheEingabefeldSchliessen = Utils.castView(view, R.id.suche_eingabefeld_schließen, "field 'm_sucheEingabefeldSchliessen'", ImageView.class);
    sucheEingabefeldSchliessenView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.onSucheEingabefeldSchliessenClicked();
      }
    });
    target.m_strip = Utils.findRequiredViewAsType(source, R.id.tab_strip, "field 'm_strip'", TabStrip.class);
    target.m_tabStripHolder = Utils.findRequiredViewAsType(source, R.id.tab_strip_holder_lms, "field 'm_tabStripHolder'", FrameLayout.class);
    target.m_viewPager = Utils.findRequiredViewAsType(source, R.id.pager, "field 'm_viewPager'", ViewPager.class);
    target.m_listView = Utils.findRequiredViewAsType(source, R.id.uebergreifende_liste, "field 'm_listView'", ListView.class);
    target.m_loadingHeaderContainer = Utils.findRequiredViewAsType(source, R.id.loadingheader_container, "field 'm_loadingHeaderContainer'", FrameLayout.class);
  }

  @Override
  public void unbind() {
    GetabbteListenMitSucheFragment target = this.target;
    // Clearing target first makes unbind one-shot: a second call finds null and throws instead of
    // touching views that were already released.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.m_sucheEingabefeld = null;
    target.m_sucheEingabefeldText = null;
    target.m_sucheEingabefeldContainer = null;
    target.m_sucheEingabefeldSchliessen = null;
    target.m_strip = null;
    target.m_tabStripHolder = null;
    target.m_viewPager = null;
    target.m_listView = null;
    target.m_loadingHeaderContainer = null;

    // The anonymous listeners hold the fragment, so removing them keeps the views from referencing
    // it after unbinding.
    sucheEingabefeldTextView.setOnClickListener(null);
    sucheEingabefeldTextView = null;
    sucheEingabefeldSchliessenView.setOnClickListener(null);
    sucheEingabefeldSchliessenView = null;
  }
}
