/*
 * Binds MeinDienstPflegeberichtHolder's customer, date and report views by id, each looked up as a
 * TextView, so a missing or mistyped view fails at construction; unbind nulls the holder's fields
 * and forgets the holder.
 */
package de.norlania.f3.holders;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import de.norlania.f3.de.full.R;

public class MeinDienstPflegeberichtHolder_ViewBinding implements Unbinder {
  private MeinDienstPflegeberichtHolder target;

  public MeinDienstPflegeberichtHolder_ViewBinding(MeinDienstPflegeberichtHolder target,
      View source) {
    this.target = target;

    target.kundenname = Utils.findRequiredViewAsType(source, R.id.title_label, "field 'kundenname'", TextView.class);
    target.datum = Utils.findRequiredViewAsType(source, R.id.subtitle_label, "field 'datum'", TextView.class);
    target.pflegebericht = Utils.findRequiredViewAsType(source, R.id.pflegebericht, "field 'pflegebericht'", TextView.class);
  }

  @Override
  public void unbind() {
    MeinDienstPflegeberichtHolder target = this.target;
    // Calling unbind twice is rejected, because the holder reference was cleared on the first
    // call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.kundenname = null;
    target.datum = null;
    target.pflegebericht = null;
  }
}
