/*
 * Binds the nine views of the license display fragment to its fields and clears them again in
 * unbind. Each lookup uses a required find, so a missing id fails when the binding is created, not
 * on later use. m_serverSync and m_hinweisStammdaten are taken as plain View without a type cast.
 * The other fields are checked against their declared widget class. No listeners are attached
 * here, so unbind only has to drop the references.
 */
package de.norlania.f3.fragments;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import de.norlania.f3.de.full.R;

public class LizenzAnzeigenFragment_ViewBinding implements Unbinder {
  private LizenzAnzeigenFragment target;

  public LizenzAnzeigenFragment_ViewBinding(LizenzAnzeigenFragment target, View source) {
    // The target is kept so that unbind can clear the same fragment's fields later.
    this.target = target;

    target.m_datenbank = Utils.findRequiredViewAsType(source, R.id.datenbank, "field 'm_datenbank'", TextView.class);
    target.m_gnu = Utils.findRequiredViewAsType(source, R.id.gnu, "field 'm_gnu'", TextView.class);
    // Fetched without a type because the fragment only wraps it in the animation holder and
    // toggles its visibility.
    target.m_serverSync = Utils.findRequiredView(source, R.id.server_sync, "field 'm_serverSync'");
    target.m_ergebnisContainer =
        Utils.findRequiredViewAsType(source, R.id.ergebnis_container, "field 'm_ergebnisContainer'", LinearLayout.class);
    target.m_hinweisStammdaten =
        Utils.findRequiredView(source, R.id.hinweis_stammdaten, "field 'm_hinweisStammdaten'");
    target.m_ergebnis = Utils.findRequiredViewAsType(source, R.id.ergebnis, "field 'm_ergebnis'", TextView.class);
    target.m_weiter = Utils.findRequiredViewAsType(source, R.id.weiter, "field 'm_weiter'", TextView.class);
    target.m_netzPrüfenButton =
        Utils.findRequiredViewAsType(source, R.id.netzpruefen, "field 'm_netzPrüfenButton'", TextView.class);
    target.m_erneutVersuchen =
        Utils.findRequiredViewAsType(source, R.id.erneut_versuchen, "field 'm_erneutVersuchen'", TextView.class);
  }

  @Override
  public void unbind() {
    LizenzAnzeigenFragment target = this.target;
    // Clearing the target before the fields makes any second unbind call throw.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields releases the view hierarchy so that it does not outlive the fragment's
    // view.
    target.m_datenbank = null;
    target.m_gnu = null;
    target.m_serverSync = null;
    target.m_ergebnisContainer = null;
    target.m_hinweisStammdaten = null;
    target.m_ergebnis = null;
    target.m_weiter = null;
    target.m_netzPrüfenButton = null;
    target.m_erneutVersuchen = null;
  }
}
