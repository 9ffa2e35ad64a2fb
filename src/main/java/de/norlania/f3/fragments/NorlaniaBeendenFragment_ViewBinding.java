/*
 * Connects the fragment's seven view fields to the views with matching ids in an inflated layout,
 * and clears them again in unbind, so one binding object serves a single bind and unbind cycle.
 */
package de.norlania.f3.fragments;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import de.norlania.f3.de.full.R;
import de.norlania.lib.view.CircularProgressIndicator;

public class NorlaniaBeendenFragment_ViewBinding implements Unbinder {
  private NorlaniaBeendenFragment target;

  /**
   * Each lookup requires the id in source and casts the view to the field's type; the quoted text
   * names the field in the error raised when a view is absent.
   */
  public NorlaniaBeendenFragment_ViewBinding(NorlaniaBeendenFragment target, View source) {
    this.target = target;

    target.m_norlaniaBeendenBild = Utils.findRequiredViewAsType(source, R.id.norlania_beenden_bild, "field 'm_norlaniaBeendenBild'", ImageView.class);
    target.m_übertragungText = Utils.findRequiredViewAsType(source, R.id.übertragung_text, "field 'm_\u00fcbertragungText'", TextView.class);
    target.m_beendenText = Utils.findRequiredViewAsType(source, R.id.beenden_text, "field 'm_beendenText'", TextView.class);
    target.m_beendenInaktivität = Utils.findRequiredViewAsType(source, R.id.beenden_inaktivität, "field 'm_beendenInaktivit\u00e4t'", TextView.class);
    target.m_beendenHinweis = Utils.findRequiredViewAsType(source, R.id.beenden_hinweis, "field 'm_beendenHinweis'", TextView.class);
    target.m_progressContainer = Utils.findRequiredViewAsType(source, R.id.norlania_beenden_progress_container, "field 'm_progressContainer'", ViewGroup.class);
    target.m_progressIndicator = Utils.findRequiredViewAsType(source, R.id.progress_indicator, "field 'm_progressIndicator'", CircularProgressIndicator.class);
  }

  @Override
  public void unbind() {
    NorlaniaBeendenFragment target = this.target;
    // A second unbind call lands here, because the first one already set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Dropping the reference first marks the binding as used; the field resets below then release
    // the views held by the fragment.
    this.target = null;

    target.m_norlaniaBeendenBild = null;
    target.m_übertragungText = null;
    target.m_beendenText = null;
    target.m_beendenInaktivität = null;
    target.m_beendenHinweis = null;
    target.m_progressContainer = null;
    target.m_progressIndicator = null;
  }
}
