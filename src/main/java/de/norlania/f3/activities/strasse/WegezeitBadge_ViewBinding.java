/*
 * Butter Knife binding that stores the badge's required text view in WegezeitBadge.text and clears
 * it again once on unbind.
 */
package de.norlania.f3.activities.strasse;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import de.norlania.f3.de.full.R;

public class WegezeitBadge_ViewBinding implements Unbinder {
  private WegezeitBadge target;

  public WegezeitBadge_ViewBinding(WegezeitBadge target, View source) {
    this.target = target;

    target.text = Utils.findRequiredViewAsType(source, R.id.wegezeit_badge_text, "field 'text'", TextView.class);
  }

  @Override
  public void unbind() {
    WegezeitBadge target = this.target;
    // A second unbind is an error.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.text = null;
  }
}
