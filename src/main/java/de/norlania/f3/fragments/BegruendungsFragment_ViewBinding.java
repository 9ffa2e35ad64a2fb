/*
 * Binds five views of BegruendungsFragment by id: the OK/done toolbar, the text field, the löschen
 * button and two check boxes. Each lookup is required and checked against its widget type, so a
 * missing id or a wrong widget fails while binding. unbind sets the same five fields back to null
 * and can run only once.
 */
package de.norlania.f3.fragments;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import de.norlania.f3.de.full.R;

public class BegruendungsFragment_ViewBinding implements Unbinder {
  private BegruendungsFragment target;

  public BegruendungsFragment_ViewBinding(BegruendungsFragment target, View source) {
    this.target = target;

    target.m_okDoneBar = Utils.findRequiredViewAsType(source, R.id.actionbar_okdonebar, "field 'm_okDoneBar'", Toolbar.class);
    target.m_editText = Utils.findRequiredViewAsType(source, R.id.edit_text, "field 'm_editText'", EditText.class);
    target.m_löschenButton = Utils.findRequiredViewAsType(source, R.id.löschen_button, "field 'm_löschenButton'", Button.class);
    target.m_clientAway = Utils.findRequiredViewAsType(source, R.id.client_away, "field 'm_clientAway'", CheckBox.class);
    target.m_rescheduleClient = Utils.findRequiredViewAsType(source, R.id.reschedule_client, "field 'm_rescheduleClient'", CheckBox.class);
  }

  @Override
  public void unbind() {
    BegruendungsFragment target = this.target;
    // A second unbind throws instead of clearing fields that are already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.m_okDoneBar = null;
    target.m_editText = null;
    target.m_löschenButton = null;
    target.m_clientAway = null;
    target.m_rescheduleClient = null;
  }
}
