/*
 * Connects SystemStatusLizenzPruefenFragment's spinner and result banner to the inflated layout,
 * and fails if either id is missing or has another type. The hint list is not bound here; the
 * fragment finds it through the activity. unbind nulls both fields, which showResult checks, and a
 * second unbind throws.
 */
package de.norlania.f3.fragments;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import de.norlania.f3.de.full.R;
import de.norlania.lib.view.CircularProgressIndicator;

public class SystemStatusLizenzPruefenFragment_ViewBinding implements Unbinder {
  private SystemStatusLizenzPruefenFragment target;

  public SystemStatusLizenzPruefenFragment_ViewBinding(SystemStatusLizenzPruefenFragment target,
      View source) {
    this.target = target;

    target.mProgressIndicator = Utils.findRequiredViewAsType(source, R.id.progress_indicator, 
        "field 'mProgressIndicator'", CircularProgressIndicator.class);
    target.lizenzInfoErgebnis = Utils.findRequiredViewAsType(source, R.id.systemstatus_lizenz_info_ergebnis, 
        "field 'lizenzInfoErgebnis'", TextView.class);
  }

  @Override
  public void unbind() {
    SystemStatusLizenzPruefenFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mProgressIndicator = null;
    target.lizenzInfoErgebnis = null;
  }
}
