/*
 * Connects the fragment's fields to the views of the inflated layout and routes clicks on the
 * negative action to onCancelClicked. unbind reverses this. The lookups for the trip type,
 * duration and digit picker views are optional and leave a field null when the layout lacks that
 * id, which is why the fragment code null-checks them. The negative action view is required.
 */
package de.norlania.f3.fragments;

import android.view.View;
import android.widget.NumberPicker;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import de.norlania.f3.de.full.R;

public class AbstractFahrtenbuchFragment_ViewBinding implements Unbinder {
  private AbstractFahrtenbuchFragment target;

  private View negativeActionView;

  public AbstractFahrtenbuchFragment_ViewBinding(final AbstractFahrtenbuchFragment target,
      View source) {
    this.target = target;

    View view;
    // An optional lookup returns null instead of failing when the id is absent from this layout.
    target.m_fahrzeitMinutenTextView = Utils.findOptionalViewAsType(source, R.id.fahrzeit_minuten_text, "field 'm_fahrzeitMinutenTextView'", TextView.class);
    target.m_zehnHoch0 = Utils.findOptionalViewAsType(source, R.id.kilometerstand_zehn_hoch_0, "field 'm_zehnHoch0'", NumberPicker.class);
    target.m_zehnHoch1 = Utils.findOptionalViewAsType(source, R.id.kilometerstand_zehn_hoch_1, "field 'm_zehnHoch1'", NumberPicker.class);
    target.m_zehnHoch2 = Utils.findOptionalViewAsType(source, R.id.kilometerstand_zehn_hoch_2, "field 'm_zehnHoch2'", NumberPicker.class);
    target.m_zehnHoch3 = Utils.findOptionalViewAsType(source, R.id.kilometerstand_zehn_hoch_3, "field 'm_zehnHoch3'", NumberPicker.class);
    target.m_zehnHoch4 = Utils.findOptionalViewAsType(source, R.id.kilometerstand_zehn_hoch_4, "field 'm_zehnHoch4'", NumberPicker.class);
    target.m_zehnHoch5 = Utils.findOptionalViewAsType(source, R.id.kilometerstand_zehn_hoch_5, "field 'm_zehnHoch5'", NumberPicker.class);
    target.m_anlassSeekBar = Utils.findOptionalViewAsType(source, R.id.anlass_seekbar, "field 'm_anlassSeekBar'", SeekBar.class);
    target.m_anlass1TextView = Utils.findOptionalViewAsType(source, R.id.anlass_1_text_view, "field 'm_anlass1TextView'", TextView.class);
    target.m_anlass2TextView = Utils.findOptionalViewAsType(source, R.id.anlass_2_text_view, "field 'm_anlass2TextView'", TextView.class);
    target.m_anlassRadioGroup = Utils.findOptionalViewAsType(source, R.id.anlass_radiogroup, "field 'm_anlassRadioGroup'", RadioGroup.class);
    // A required lookup fails when the layout has no negativeAction view. Every layout using this
    // binding must contain it.
    view = Utils.findRequiredView(source, R.id.negativeAction, "method 'onCancelClicked'");
    negativeActionView = view;
    // The debouncing listener suppresses rapid repeated clicks, so cancel is not handled twice in
    // quick succession.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        // The call dispatches virtually, so a subclass override of onCancelClicked runs instead of
        // the base version.
        target.onCancelClicked();
      }
    });
  }

  @Override
  public void unbind() {
    AbstractFahrtenbuchFragment target = this.target;
    // A second unbind call throws instead of clearing fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.m_fahrzeitMinutenTextView = null;
    target.m_zehnHoch0 = null;
    target.m_zehnHoch1 = null;
    target.m_zehnHoch2 = null;
    target.m_zehnHoch3 = null;
    target.m_zehnHoch4 = null;
    target.m_zehnHoch5 = null;
    target.m_anlassSeekBar = null;
    target.m_anlass1TextView = null;
    target.m_anlass2TextView = null;
    target.m_anlassRadioGroup = null;

    // Removing the listener drops the view's reference to the anonymous listener and, through it,
    // to the fragment.
    negativeActionView.setOnClickListener(null);
    negativeActionView = null;
  }
}
