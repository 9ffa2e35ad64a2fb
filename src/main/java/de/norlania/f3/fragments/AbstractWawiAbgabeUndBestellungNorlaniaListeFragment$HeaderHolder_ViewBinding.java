/*
 * Binds the five views of the WaWi list header into a HeaderHolder and releases them again;
 * HeaderHolder's constructor reaches this class through ButterKnife.bind. Each lookup throws if
 * its id is missing from the header layout, and unbind() throws if it is called a second time.
 */
package de.norlania.f3.fragments;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import de.norlania.f3.de.full.R;

/**
 * Class contains ButterKnife field and method bindings for the {@link AbstractWawiAbgabeUndBestellungNorlaniaListeFragment.HeaderHolder}.
 */
public class AbstractWawiAbgabeUndBestellungNorlaniaListeFragment$HeaderHolder_ViewBinding implements Unbinder {
  /**
   * Cleared by unbind(); while it is non-null, the holder's fields point into the header view.
   */
  private AbstractWawiAbgabeUndBestellungNorlaniaListeFragment.HeaderHolder target;

  public AbstractWawiAbgabeUndBestellungNorlaniaListeFragment$HeaderHolder_ViewBinding(AbstractWawiAbgabeUndBestellungNorlaniaListeFragment.HeaderHolder target,
      View source) {
    this.target = target;

    target.m_logistikerLogo = Utils.findRequiredViewAsType(source, R.id.logistiker_logo, "field 'm_logistikerLogo'", ImageView.class);

    target.m_keinEintragContainer = Utils.findRequiredView(source, R.id.kein_eintrag_container, "field 'm_keinEintragContainer'");

    target.m_keinEintragText = Utils.findRequiredViewAsType(source, R.id.hinweis, "field 'm_keinEintragText'", TextView.class);

    target.m_abgegebenBestelltContainer = Utils.findRequiredView(source, R.id.abgegeben_bestellt_container, "field 'm_abgegebenBestelltContainer'");

    target.m_abgegebenBestelltText = Utils.findRequiredViewAsType(source, R.id.abgegeben_bestellt_text, "field 'm_abgegebenBestelltText'", TextView.class);
  }

  @Override
  public void unbind() {
    final AbstractWawiAbgabeUndBestellungNorlaniaListeFragment.HeaderHolder target = this.target;
    if (target == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }

    // Nulled before the fields, so a repeated unbind() hits the check above.
    this.target = null;

    // The holder has no listeners to remove, so releasing it only means nulling its view fields.
    target.m_logistikerLogo = null;

    target.m_keinEintragContainer = null;

    target.m_keinEintragText = null;

    target.m_abgegebenBestelltContainer = null;

    target.m_abgegebenBestelltText = null;


  }
}
