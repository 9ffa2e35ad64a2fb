/*
 * Connects a BildseiteInhaltKundeninfoFragment to the views of its inflated layout and later
 * disconnects it. The constructor looks up each required view by id and stores it in the
 * fragment's fields, casting where a class is given. unbind nulls those fields and may run only
 * once.
 */
package de.norlania.f3.fragments;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import de.norlania.f3.de.full.R;
import de.norlania.f3.view.ObservableScrollView;

public class BildseiteInhaltKundeninfoFragment_ViewBinding implements Unbinder {
  private BildseiteInhaltKundeninfoFragment target;

  public BildseiteInhaltKundeninfoFragment_ViewBinding(BildseiteInhaltKundeninfoFragment target,
      View source) {
    this.target = target;

    // Throws if the id is absent from source or the view is of another class; the quoted text
    // names the field in that error.
    target.m_scrollView =
        Utils.findRequiredViewAsType(source, R.id.scroll_view, "field 'm_scrollView'", ObservableScrollView.class);
    target.m_kundenMerkmal =
        Utils.findRequiredViewAsType(source, R.id.kunden_merkmal, "field 'm_kundenMerkmal'", TextView.class);
    // Looked up as a plain View with no cast, as is the warning below.
    target.m_navigationButtonSeparator = Utils.findRequiredView(source, R.id.navigationButtonSeparator,
        "field 'm_navigationButtonSeparator'");
    target.m_navigationButton =
        Utils.findRequiredViewAsType(source, R.id.navigationButton, "field 'm_navigationButton'", ImageView.class);
    target.m_kundeKeineInfoWarning = Utils.findRequiredView(source, R.id.keine_kundeninfo_warning,
        "field 'm_kundeKeineInfoWarning'");
  }

  @Override
  public void unbind() {
    BildseiteInhaltKundeninfoFragment target = this.target;
    // The target is cleared on the first call, so a second unbind ends up here.
    if (target == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    this.target = null;

    target.m_scrollView = null;
    target.m_kundenMerkmal = null;
    target.m_navigationButtonSeparator = null;
    target.m_navigationButton = null;
    target.m_kundeKeineInfoWarning = null;
  }
}
