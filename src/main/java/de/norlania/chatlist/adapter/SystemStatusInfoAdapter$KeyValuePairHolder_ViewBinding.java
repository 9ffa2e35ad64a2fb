/*
 * Binds the label and value text views of a key/value status row into its holder, and clears both
 * on unbind. Both lookups are required, so inflating a layout that lacks either id fails when the
 * holder is created. A second unbind finds no target and throws IllegalStateException.
 */
package de.norlania.chatlist.adapter;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import de.norlania.f3.de.full.R;

public class SystemStatusInfoAdapter$KeyValuePairHolder_ViewBinding implements Unbinder {
  private SystemStatusInfoAdapter.KeyValuePairHolder target;

  public SystemStatusInfoAdapter$KeyValuePairHolder_ViewBinding(
      SystemStatusInfoAdapter.KeyValuePairHolder target, View source) {
    this.target = target;

    target.info_label = Utils.findRequiredViewAsType(source, R.id.system_status_info_label, "field 'info_label'", TextView.class);
    target.info_value = Utils.findRequiredViewAsType(source, R.id.system_status_info_value, "field 'info_value'", TextView.class);
  }

  @Override
  public void unbind() {
    SystemStatusInfoAdapter.KeyValuePairHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.info_label = null;
    target.info_value = null;
  }
}
