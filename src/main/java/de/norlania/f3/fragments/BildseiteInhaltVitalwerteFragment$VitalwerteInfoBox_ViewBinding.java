/*
 * Connects a VitalwerteInfoBox to the views under a given root and wires its close button to
 * infoSchliessen. unbind later undoes both. The constructor does all lookups at once. unbind
 * clears every field and may run only once per binding.
 */
package de.norlania.f3.fragments;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import de.norlania.f3.de.full.R;

public class BildseiteInhaltVitalwerteFragment$VitalwerteInfoBox_ViewBinding implements Unbinder {
  private BildseiteInhaltVitalwerteFragment.VitalwerteInfoBox target;

  /**
   * The button is kept so unbind can detach its listener.
   */
  private View closeInfoButton;

  public BildseiteInhaltVitalwerteFragment$VitalwerteInfoBox_ViewBinding(
      BildseiteInhaltVitalwerteFragment.VitalwerteInfoBox target, View source) {
    this.target = target;

    View view;
    // This is the only optional lookup: m_infoBox may be null when the layout lacks the view,
    // which toggleInfoBox checks for.
    target.m_infoBox = Utils.findOptionalViewAsType(source, R.id.vitalwert_infobox, "field 'm_infoBox'", ViewGroup.class);
    // A required lookup throws when the view is missing or of another type, and names the quoted
    // field in the message.
    target.m_infoBoxContent = Utils.findRequiredViewAsType(source, R.id.vitalwert_infobox_content, "field 'm_infoBoxContent'", ViewGroup.class);
    target.m_keineMessung = Utils.findRequiredViewAsType(source, R.id.vitalwert_keine_messung, "field 'm_keineMessung'", TextView.class);
    target.m_zeitpunkt = Utils.findRequiredViewAsType(source, R.id.vitalwert_zeitpunkt, "field 'm_zeitpunkt'", TextView.class);
    target.m_attribut = Utils.findRequiredViewAsType(source, R.id.vitalwert_attribut, "field 'm_attribut'", TextView.class);
    target.m_attributContainer = Utils.findRequiredViewAsType(source, R.id.vitalwert_attribut_container, "field 'm_attributContainer'", ViewGroup.class);
    target.m_erfasst = Utils.findRequiredViewAsType(source, R.id.vitalwert_erfasst, "field 'm_erfasst'", TextView.class);
    target.m_einheitLang = Utils.findRequiredViewAsType(source, R.id.vitalwert_einheit_lang, "field 'm_einheitLang'", TextView.class);
    view = Utils.findRequiredView(source, R.id.close_info_button, "method 'infoSchliessen'");
    closeInfoButton = view;
    // Butter Knife's debouncing listener drops further taps until it resets, so one quick double
    // tap does not toggle the box twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.infoSchliessen(p0);
      }
    });
  }

  @Override
  public void unbind() {
    BildseiteInhaltVitalwerteFragment.VitalwerteInfoBox target = this.target;
    // A null target marks a binding already cleared, so a second unbind throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.m_infoBox = null;
    target.m_infoBoxContent = null;
    target.m_keineMessung = null;
    target.m_zeitpunkt = null;
    target.m_attribut = null;
    target.m_attributContainer = null;
    target.m_erfasst = null;
    target.m_einheitLang = null;

    // The listener is removed before the reference is dropped, so the button no longer calls into
    // the info box.
    closeInfoButton.setOnClickListener(null);
    closeInfoButton = null;
  }
}
