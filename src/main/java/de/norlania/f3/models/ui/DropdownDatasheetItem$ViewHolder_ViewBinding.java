/*
 * ButterKnife binding for DropdownDatasheetItem$ViewHolder that looks up the required TextView
 * with id dropdown in the source view.
 */
package de.norlania.f3.models.ui;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import de.norlania.f3.de.full.R;

public class DropdownDatasheetItem$ViewHolder_ViewBinding implements Unbinder {
  private DropdownDatasheetItem$ViewHolder target;

  public DropdownDatasheetItem$ViewHolder_ViewBinding(DropdownDatasheetItem$ViewHolder target, View source) {
    TextView dropdown = Utils.findRequiredViewAsType(source, R.id.dropdown, "field 'dropdown'", TextView.class);
    throw null;
  }

  @Override
  public void unbind() {
    DropdownDatasheetItem$ViewHolder target = this.target;
    // A null target means the bindings were already cleared, so unbind refuses to run a second
    // time.
    if (target == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    throw null;
  }
}
