/*
 * ButterKnife binding for ButtonDatasheetItem$ViewHolder that looks up the required Button with id
 * button in the source view.
 */
package de.norlania.f3.models.ui;

import android.view.View;
import android.widget.Button;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import de.norlania.f3.de.full.R;

public class ButtonDatasheetItem$ViewHolder_ViewBinding implements Unbinder {
  private ButtonDatasheetItem$ViewHolder target;

  public ButtonDatasheetItem$ViewHolder_ViewBinding(ButtonDatasheetItem$ViewHolder target, View source) {
    Button button = Utils.findRequiredViewAsType(source, R.id.button, "field 'button'", Button.class);
    throw null;
  }

  @Override
  public void unbind() {
    ButtonDatasheetItem$ViewHolder target = this.target;
    // A null target means the bindings were already cleared, so unbind refuses to run a second
    // time.
    if (target == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    throw null;
  }
}
