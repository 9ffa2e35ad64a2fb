/*
 * Connects SliderButton's annotated fields to views in the inflated layout and clears them again.
 * The parent binding runs first, then each field here is looked up by id. unbind nulls these
 * fields before the parent clears its own.
 */
package de.norlania.f3.view;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.internal.Utils;

import de.norlania.f3.de.full.R;

public class SliderButton_ViewBinding extends AbstractSliderButton_ViewBinding {
  private SliderButton target;

  public SliderButton_ViewBinding(SliderButton target, View source) {
    super(target, source);

    this.target = target;

    // Each lookup throws if the id is absent from source, and the typed lookups also check the
    // view's class, so a layout that does not match fails at bind time.
    target.m_sliderTouchArea = Utils.findRequiredView(source, R.id.slider_toucharea, "field 'm_sliderTouchArea'");
    target.m_sliderLabel = Utils.findRequiredViewAsType(source, R.id.slider_label, "field 'm_sliderLabel'", TextView.class);
    target.m_sliderButton = Utils.findRequiredViewAsType(source, R.id.slider_button, "field 'm_sliderButton'", Button.class);
  }

  @Override
  public void unbind() {
    SliderButton target = this.target;
    // A second unbind throws, because the first one clears target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.m_sliderTouchArea = null;
    target.m_sliderLabel = null;
    target.m_sliderButton = null;

    super.unbind();
  }
}
