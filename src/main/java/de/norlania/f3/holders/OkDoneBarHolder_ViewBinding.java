/*
 * Binds OkDoneBarHolder's two buttons as Button and the separator as a plain View from the source
 * toolbar, throwing at construction if any id is missing; unbind nulls the three fields and throws
 * if it has already run.
 */
package de.norlania.f3.holders;

import android.view.View;
import android.widget.Button;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import de.norlania.f3.de.full.R;

public class OkDoneBarHolder_ViewBinding implements Unbinder {
  private OkDoneBarHolder target;

  public OkDoneBarHolder_ViewBinding(OkDoneBarHolder target, View source) {
    this.target = target;

    target.negBtn = Utils.findRequiredViewAsType(source, R.id.negativeAction, "field 'negBtn'", Button.class);
    target.separator = Utils.findRequiredView(source, R.id.separator, "field 'separator'");
    target.posBtn = Utils.findRequiredViewAsType(source, R.id.positiveAction, "field 'posBtn'", Button.class);
  }

  @Override
  public void unbind() {
    OkDoneBarHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.negBtn = null;
    target.separator = null;
    target.posBtn = null;
  }
}
