/*
 * Assigns the six views of the next-service layout to the fields of
 * GeteilterNaechsterDienstFragment by id and sets them to null in unbind(). A missing id makes the
 * constructor throw, and a second unbind() throws IllegalStateException.
 */
package de.norlania.f3.fragments;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import de.norlania.f3.de.full.R;

public final class GeteilterNaechsterDienstFragment_ViewBinding implements Unbinder {
  private GeteilterNaechsterDienstFragment target;

  public GeteilterNaechsterDienstFragment_ViewBinding(GeteilterNaechsterDienstFragment target,
      View source) {
    this.target = target;

    target.m_geteilterNächsterDienstContainer = Utils.findRequiredViewAsType(source, R.id.geteilter_nächster_dienst_container, "field 'm_geteilterNächsterDienstContainer'", ViewGroup.class);
    // The tour-name row and the loading header container are taken as plain View, so their types
    // are not checked.
    target.m_tournameLayout = Utils.findRequiredView(source, R.id.tourname_layout, "field 'm_tournameLayout'");
    target.m_tourname = Utils.findRequiredViewAsType(source, R.id.tour_name, "field 'm_tourname'", TextView.class);
    target.m_dienstStart = Utils.findRequiredViewAsType(source, R.id.time_begin, "field 'm_dienstStart'", TextView.class);
    target.m_dienstEnde = Utils.findRequiredViewAsType(source, R.id.time_end, "field 'm_dienstEnde'", TextView.class);
    target.m_loadingHeaderContainer = Utils.findRequiredView(source, R.id.loading_header_container, "field 'm_loadingHeaderContainer'");
  }

  @Override
  public void unbind() {
    GeteilterNaechsterDienstFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // target is cleared before the fields, which makes a repeated call fail at the check above.
    this.target = null;

    target.m_geteilterNächsterDienstContainer = null;
    target.m_tournameLayout = null;
    target.m_tourname = null;
    target.m_dienstStart = null;
    target.m_dienstEnde = null;
    target.m_loadingHeaderContainer = null;
  }
}
