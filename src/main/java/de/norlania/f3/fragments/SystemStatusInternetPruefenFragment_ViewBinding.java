/*
 * Connects the three view fields of SystemStatusInternetPruefenFragment to the inflated layout and
 * clears them again. The constructor looks up each id in the given root view and fails if a view
 * is missing or has the wrong type. unbind nulls the fields, and the fragment's null checks on
 * mProgressIndicator and mList rely on that.
 */
package de.norlania.f3.fragments;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import de.norlania.f3.de.full.R;
import de.norlania.lib.view.CircularProgressIndicator;

public class SystemStatusInternetPruefenFragment_ViewBinding implements Unbinder {
  private SystemStatusInternetPruefenFragment target;

  public SystemStatusInternetPruefenFragment_ViewBinding(
      SystemStatusInternetPruefenFragment target, View source) {
    this.target = target;

    target.mProgressIndicator = Utils.findRequiredViewAsType(source, R.id.progress_indicator, 
        "field 'mProgressIndicator'", CircularProgressIndicator.class);
    target.mInternetStatusText = Utils.findRequiredViewAsType(source, R.id.systemstatus_internet_status_mobilfunk, 
        "field 'mInternetStatusText'", TextView.class);
    target.mList = Utils.findRequiredViewAsType(source, R.id.systemstatus_internet_status_booleans, 
        "field 'mList'", ListView.class);
  }

  @Override
  public void unbind() {
    SystemStatusInternetPruefenFragment target = this.target;
    // A second unbind throws instead of passing silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mProgressIndicator = null;
    target.mInternetStatusText = null;
    target.mList = null;
  }
}
