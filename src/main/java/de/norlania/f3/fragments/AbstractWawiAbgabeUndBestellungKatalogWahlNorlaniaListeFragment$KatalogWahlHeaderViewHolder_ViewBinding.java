/*
 * Binds the catalog-choice header holder's fields to the views found under the given source view,
 * and connects the lieferort spinner and two click targets to holder methods. Each lookup is a
 * required one, so a layout that lacks any of these ids fails while binding rather than leaving a
 * null field. The three listener-carrying views are also kept here so that unbind can detach
 * exactly those listeners. After that it clears the holder's fields, and a second unbind is
 * rejected.
 */
package de.norlania.f3.fragments;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import de.norlania.f3.de.full.R;

public class AbstractWawiAbgabeUndBestellungKatalogWahlNorlaniaListeFragment$KatalogWahlHeaderViewHolder_ViewBinding implements Unbinder {
  /**
   * Holder being bound; unbind sets it to null, which is how a repeated unbind is detected.
   */
  private AbstractWawiAbgabeUndBestellungKatalogWahlNorlaniaListeFragment.KatalogWahlHeaderViewHolder target;

  /**
   * Kept only so unbind can remove the click listener it attached.
   */
  private View viewSucheEingabefeldText;

  /**
   * Kept only so unbind can remove the item-selected listener it attached.
   */
  private View viewLieferortSpinner;

  /**
   * Kept only so unbind can remove the click listener it attached.
   */
  private View viewSucheEingabefeldSchliessen;

  public AbstractWawiAbgabeUndBestellungKatalogWahlNorlaniaListeFragment$KatalogWahlHeaderViewHolder_ViewBinding(final AbstractWawiAbgabeUndBestellungKatalogWahlNorlaniaListeFragment.KatalogWahlHeaderViewHolder target,
      View source) {
    this.target = target;

    View view;
    target.m_headerViewContainer = Utils.findRequiredView(source, R.id.container, "field 'm_headerViewContainer'");
    target.m_lieferortContainer = Utils.findRequiredView(source, R.id.lieferort_container, "field 'm_lieferortContainer'");
    target.m_lieferortSpinnerTitle = Utils.findRequiredViewAsType(source, R.id.lieferort_spinner_title, "field 'm_lieferortSpinnerTitle'", TextView.class);
    // Looked up once as a plain View so the same reference feeds both the typed field and the
    // listener registration.
    view = Utils.findRequiredView(source, R.id.lieferort_spinner, "field 'm_lieferortSpinner' and method 'lieferortAusgewählt'");
    target.m_lieferortSpinner = Utils.castView(view, R.id.lieferort_spinner, "field 'm_lieferortSpinner'", Spinner.class);
    viewLieferortSpinner = view;
    ((AdapterView<?>) view).setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
      @Override
      public void onItemSelected(AdapterView<?> parent, View itemView, int position, long id) {
        // Only the position is forwarded; the holder resolves the entry from its own adapter.
        target.lieferortAusgewählt(position);
      }

      // Clearing the selection is ignored, so the holder keeps its last lieferort state.
      @Override
      public void onNothingSelected(AdapterView<?> parent) {
      }
    });
    target.m_lieferortWaehlenHinweis = Utils.findRequiredViewAsType(source, R.id.lieferort_waehlen_hinweis, "field 'm_lieferortWaehlenHinweis'", LinearLayout.class);
    target.m_sucheEingabefeldContainer = Utils.findRequiredView(source, R.id.suche_eingabefeld_container, "field 'm_sucheEingabefeldContainer'");
    target.m_sucheEingabefeld = Utils.findRequiredViewAsType(source, R.id.suche_eingabefeld, "field 'm_sucheEingabefeld'", SearchView.class);
    view = Utils.findRequiredView(source, R.id.suche_eingabefeld_text, "field 'm_sucheEingabefeldText' and method 'onSucheEingabefeldClicked'");
    target.m_sucheEingabefeldText = Utils.castView(view, R.id.suche_eingabefeld_text, "field 'm_sucheEingabefeldText'", RelativeLayout.class);
    viewSucheEingabefeldText = view;
    // The debouncing listener drops a second click that arrives before the first has been
    // dispatched, so rapid taps do not open the search twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onSucheEingabefeldClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.suche_eingabefeld_schließen, "field 'm_sucheEingabefeldSchließen' and method 'onSucheEingabefeldSchließenClicked'");
    target.m_sucheEingabefeldSchließen = Utils.castView(view, R.id.suche_eingabefeld_schließen, "field 'm_sucheEingabefeldSchließen'", ImageView.class);
    viewSucheEingabefeldSchliessen = view;
    // Same debounced wiring as the search text, here routed to the close handler.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onSucheEingabefeldSchließenClicked();
      }
    });
    target.m_artikelAbgebenBestellenAusKatalogHinweisContainer = Utils.findRequiredView(source, R.id.artikel_auswählen_hinweis_container, "field 'm_artikelAbgebenBestellenAusKatalogHinweisContainer'");
    target.m_artikelAbgebenBestellenAusKatalogHinweisText = Utils.findRequiredViewAsType(source, R.id.artikel_auswählen_hinweis_text, "field 'm_artikelAbgebenBestellenAusKatalogHinweisText'", TextView.class);
  }

  @Override
  public void unbind() {
    AbstractWawiAbgabeUndBestellungKatalogWahlNorlaniaListeFragment.KatalogWahlHeaderViewHolder target = this.target;
    // Unbinding twice throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.m_headerViewContainer = null;
    target.m_lieferortContainer = null;
    target.m_lieferortSpinnerTitle = null;
    target.m_lieferortSpinner = null;
    target.m_lieferortWaehlenHinweis = null;
    target.m_sucheEingabefeldContainer = null;
    target.m_sucheEingabefeld = null;
    target.m_sucheEingabefeldText = null;
    target.m_sucheEingabefeldSchließen = null;
    target.m_artikelAbgebenBestellenAusKatalogHinweisContainer = null;
    target.m_artikelAbgebenBestellenAusKatalogHinweisText = null;

    ((AdapterView<?>) viewLieferortSpinner).setOnItemSelectedListener(null);
    viewLieferortSpinner = null;
    viewSucheEingabefeldText.setOnClickListener(null);
    viewSucheEingabefeldText = null;
    viewSucheEingabefeldSchliessen.setOnClickListener(null);
    viewSucheEingabefeldSchliessen = null;
  }
}
