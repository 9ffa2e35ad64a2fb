/*
 * Binds the views of a BildseiteRahmenZeitenFragment layout to the fragment's fields and releases
 * them again. The constructor first lets the base binding fill its own fields. It then looks up
 * each view by id and casts it to the field's type. unbind reverses this: it nulls the fields and
 * then hands over to the base unbind. A binding instance can be unbound only once.
 */
package de.norlania.f3.fragments;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.internal.Utils;

import de.norlania.f3.de.full.R;

public class BildseiteRahmenZeitenFragment_ViewBinding extends BildseiteRahmenFragment_ViewBinding {
  private BildseiteRahmenZeitenFragment target;

  public BildseiteRahmenZeitenFragment_ViewBinding(BildseiteRahmenZeitenFragment target,
      View source) {
    super(target, source);
    this.target = target;

    // Required lookups throw if the id is missing from the inflated layout or the view has another
    // type, so every layout used for this fragment must contain these views.
    target.m_timeContainer = Utils.findRequiredViewAsType(source, R.id.full_header_container, "field 'm_timeContainer'", LinearLayout.class);
    target.m_smallTimeContainer = Utils.findRequiredViewAsType(source, R.id.small_header_container, "field 'm_smallTimeContainer'", LinearLayout.class);
    target.m_targetTimeContainer = Utils.findRequiredViewAsType(source, R.id.target_time_container, "field 'm_targetTimeContainer'", ViewGroup.class);
    target.m_targetTimeSmallContainer = Utils.findRequiredViewAsType(source, R.id.target_time_small_container, "field 'm_targetTimeSmallContainer'", ViewGroup.class);
    target.m_currentTimeLabel = Utils.findRequiredViewAsType(source, R.id.current_time_label, "field 'm_currentTimeLabel'", TextView.class);
    target.m_targetTimeLabel = Utils.findRequiredViewAsType(source, R.id.target_time_label, "field 'm_targetTimeLabel'", TextView.class);
    target.m_currentTimeSmallLabel = Utils.findRequiredViewAsType(source, R.id.current_time_small_label, "field 'm_currentTimeSmallLabel'", TextView.class);
    target.m_targetTimeSmallLabel = Utils.findRequiredViewAsType(source, R.id.target_time_small_label, "field 'm_targetTimeSmallLabel'", TextView.class);
    // The four overlay views are looked up optionally. When the layout lacks them, these fields
    // stay null, so any code that uses them has to check for null.
    target.m_smallHeaderContainerOverlay = Utils.findOptionalViewAsType(source, R.id.small_header_container_overlay, "field 'm_smallHeaderContainerOverlay'", LinearLayout.class);
    target.m_targetTimeSmallOverlay = Utils.findOptionalViewAsType(source, R.id.target_time_small_overlay, "field 'm_targetTimeSmallOverlay'", FrameLayout.class);
    target.m_targetTimeSmallOverlayText = Utils.findOptionalViewAsType(source, R.id.target_time_small_overlay_text, "field 'm_targetTimeSmallOverlayText'", TextView.class);
    target.m_currentTimeSmallOverlayText = Utils.findOptionalViewAsType(source, R.id.current_time_small_overlay_text, "field 'm_currentTimeSmallOverlayText'", TextView.class);
    // These two views are bound as plain View, without a type cast.
    target.m_line = Utils.findRequiredView(source, R.id.line, "field 'm_line'");
    target.m_lineHeader = Utils.findRequiredView(source, R.id.green_line, "field 'm_lineHeader'");
  }

  @Override
  public void unbind() {
    BildseiteRahmenZeitenFragment target = this.target;
    // The first call clears target, so a second call finds it null and throws instead of clearing
    // the fields twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.m_timeContainer = null;
    target.m_smallTimeContainer = null;
    target.m_targetTimeContainer = null;
    target.m_targetTimeSmallContainer = null;
    target.m_currentTimeLabel = null;
    target.m_targetTimeLabel = null;
    target.m_currentTimeSmallLabel = null;
    target.m_targetTimeSmallLabel = null;
    target.m_smallHeaderContainerOverlay = null;
    target.m_targetTimeSmallOverlay = null;
    target.m_targetTimeSmallOverlayText = null;
    target.m_currentTimeSmallOverlayText = null;
    target.m_line = null;
    target.m_lineHeader = null;

    // The base fields are cleared last, the reverse of the constructor, where the base binding ran
    // first.
    super.unbind();
  }
}
