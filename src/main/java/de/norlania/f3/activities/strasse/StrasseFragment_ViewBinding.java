/*
 * Butter Knife binding for StrasseFragment: it looks up the fragment's views by resource ID in the
 * inflated layout and stores them in its fields. unbind clears those fields again. The constructor
 * binds everything in one pass. Each lookup is required, so a missing view or one of the wrong
 * type fails with the quoted field description instead of leaving a null behind. The binding keeps
 * the fragment only until unbind, which can run just once per instance.
 */
package de.norlania.f3.activities.strasse;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import de.norlania.f3.de.full.R;
import de.norlania.f3.view.SliderButton;

public class StrasseFragment_ViewBinding implements Unbinder {
  private StrasseFragment target;

  public StrasseFragment_ViewBinding(StrasseFragment target, View source) {
    this.target = target;

    // The description strings name the target fields so that a failed lookup points to the field
    // that could not be bound.
    target.m_hintergrund = Utils.findRequiredViewAsType(source, R.id.strasse_hintergrund, "field 'm_hintergrund'", ImageView.class);
    target.m_statischeElementeHintergrund = Utils.findRequiredViewAsType(source, R.id.strasse_statisch_hintergrund, "field 'm_statischeElementeHintergrund'", RelativeLayout.class);
    target.m_statischeElementeVordergrund = Utils.findRequiredViewAsType(source, R.id.strasse_statisch_vordergrund, "field 'm_statischeElementeVordergrund'", RelativeLayout.class);
    target.m_strasseGrauschicht = Utils.findRequiredView(source, R.id.strasse_grauschicht, "field 'm_strasseGrauschicht'");
    target.m_dienstStartenContainer = Utils.findRequiredViewAsType(source, R.id.strasse_dienst_starten_slider_container, "field 'm_dienstStartenContainer'", ViewGroup.class);
    target.m_dienstStartenSlider = Utils.findRequiredViewAsType(source, R.id.strasse_dienst_starten_slider, "field 'm_dienstStartenSlider'", SliderButton.class);
    target.m_dienstBeendenContainer = Utils.findRequiredViewAsType(source, R.id.strasse_dienst_beenden_slider_container, "field 'm_dienstBeendenContainer'", ViewGroup.class);
    target.m_dienstBeendenSlider = Utils.findRequiredViewAsType(source, R.id.strasse_dienst_beenden_slider, "field 'm_dienstBeendenSlider'", SliderButton.class);
    // The list container is bound as the carousel view group, so the layout must declare that type
    // under this ID.
    target.m_listenContainer = Utils.findRequiredViewAsType(source, R.id.listen_container, "field 'm_listenContainer'", ZoomingListViewGroup.class);
  }

  @Override
  public void unbind() {
    StrasseFragment target = this.target;
    // A second unbind is an error instead of a silent no-op.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.m_hintergrund = null;
    target.m_statischeElementeHintergrund = null;
    target.m_statischeElementeVordergrund = null;
    target.m_strasseGrauschicht = null;
    target.m_dienstStartenContainer = null;
    target.m_dienstStartenSlider = null;
    target.m_dienstBeendenContainer = null;
    target.m_dienstBeendenSlider = null;
    target.m_listenContainer = null;
  }
}
