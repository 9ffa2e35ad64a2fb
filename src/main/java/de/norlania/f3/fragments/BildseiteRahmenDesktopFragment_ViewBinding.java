/*
 * Extends the parent binding: the super constructor binds the inherited fields first, then
 * m_content is bound to R.id.content. unbind clears m_content before super.unbind clears the
 * inherited fields, and throws IllegalStateException if called a second time.
 */
package de.norlania.f3.fragments;

import android.view.View;
import android.widget.FrameLayout;

import butterknife.internal.Utils;

import de.norlania.f3.de.full.R;

public class BildseiteRahmenDesktopFragment_ViewBinding
    extends BildseiteRahmenZeitenFragment_ViewBinding {
  private BildseiteRahmenDesktopFragment target;

  public BildseiteRahmenDesktopFragment_ViewBinding(BildseiteRahmenDesktopFragment target,
      View source) {
    super(target, source);
    this.target = target;

    target.m_content = Utils.findRequiredViewAsType(source, R.id.content, "field 'm_content'", FrameLayout.class);
  }

  @Override
  public void unbind() {
    BildseiteRahmenDesktopFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.m_content = null;

    super.unbind();
  }
}
