/*
 * Connects the fragment's four view fields to a layout: the constructor looks each one up by id in
 * the inflated view and casts it to the field's type, and unbind sets all four back to null and
 * drops the target.
 */
package de.norlania.f3.fragments;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import de.norlania.f3.de.full.R;
import de.norlania.f3.view.EnhancedListView;
import de.norlania.lib.view.CircularProgressIndicator;

public class SystemStatusMehrInformationenFragment_ViewBinding implements Unbinder {
  private SystemStatusMehrInformationenFragment target;

  public SystemStatusMehrInformationenFragment_ViewBinding(
      SystemStatusMehrInformationenFragment target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if no view with that id exists or it has another type, naming
    // the field in the message.
    target.mLoadingHeader = Utils.findRequiredViewAsType(source, R.id.systemstatus_mehr_informationen_header, "field 'mLoadingHeader'", TextView.class);
    target.mHeaderContainer = Utils.findRequiredViewAsType(source, R.id.systemstatus_mehr_informationen_header_container, "field 'mHeaderContainer'", RelativeLayout.class);
    target.mProgressIndicator = Utils.findRequiredViewAsType(source, R.id.progress_indicator, "field 'mProgressIndicator'", CircularProgressIndicator.class);
    target.mStatusList = Utils.findRequiredViewAsType(source, R.id.systemstatus_mehr_informationen, "field 'mStatusList'", EnhancedListView.class);
  }

  @Override
  public void unbind() {
    SystemStatusMehrInformationenFragment target = this.target;
    // A second unbind finds target null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mLoadingHeader = null;
    target.mHeaderContainer = null;
    target.mProgressIndicator = null;
    target.mStatusList = null;
  }
}
