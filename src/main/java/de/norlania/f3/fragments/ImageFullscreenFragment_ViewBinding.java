/*
 * Assigns the full-screen ImageView to ImageFullscreenFragment.m_photoView by id, throwing if the
 * layout lacks it. unbind() clears that field and throws when it is called a second time.
 */
package de.norlania.f3.fragments;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import de.norlania.f3.de.full.R;

public class ImageFullscreenFragment_ViewBinding implements Unbinder {
  private ImageFullscreenFragment target;

  public ImageFullscreenFragment_ViewBinding(ImageFullscreenFragment target, View source) {
    this.target = target;

    target.m_photoView = Utils.findRequiredViewAsType(source, R.id.image_fullscreen, "field 'm_photoView'", ImageView.class);
  }

  @Override
  public void unbind() {
    ImageFullscreenFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.m_photoView = null;
  }
}
