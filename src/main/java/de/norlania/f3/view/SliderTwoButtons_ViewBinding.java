/*
 * Fills SliderTwoButtons's five annotated fields from the inflated layout after the parent binding
 * has bound the inherited ones. unbind clears the same five fields before the parent clears its
 * own.
 */
package de.norlania.f3.view;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.internal.Utils;

import de.norlania.f3.de.full.R;

public class SliderTwoButtons_ViewBinding extends AbstractSliderButton_ViewBinding {
  private SliderTwoButtons target;

  public SliderTwoButtons_ViewBinding(SliderTwoButtons target, View source) {
    super(target, source);

    this.target = target;

    // Each lookup throws if its id is missing from source, and the typed lookups also reject a
    // view of the wrong class, so the layout and the fields must match.
    target.m_sliderTouchArea = Utils.findRequiredView(source, R.id.slider_toucharea, "field 'm_sliderTouchArea'");
    target.m_sliderLabel = Utils.findRequiredViewAsType(source, R.id.slider_label, "field 'm_sliderLabel'", TextView.class);
    target.m_sliderTwoButtonsView = Utils.findRequiredView(source, R.id.slider_two_buttons, "field 'm_sliderTwoButtonsView'");
    target.m_sliderButton1 = Utils.findRequiredViewAsType(source, R.id.first_button, "field 'm_sliderButton1'", Button.class);
    target.m_sliderButton2 = Utils.findRequiredViewAsType(source, R.id.second_button, "field 'm_sliderButton2'", Button.class);
  }

  @Override
  public void unbind() {
    SliderTwoButtons target = this.target;
    // Clearing target first makes a repeated unbind fail with IllegalStateException instead of
    // nulling the fields a second time.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.m_sliderTouchArea = null;
    target.m_sliderLabel = null;
    target.m_sliderTwoButtonsView = null;
    target.m_sliderButton1 = null;
    target.m_sliderButton2 = null;

    // The parent's fields are cleared last, the reverse of the constructor, which bound them
    // first.
    super.unbind();
  }
}
