/*
 * Connects the inactivity dialog to its layout. The constructor looks up the duration text and the
 * quit button by id and stores them in the fragment's fields. It also attaches click listeners
 * that pass taps on the quit and continue buttons to beendenClicked and fortsetzenClicked. The
 * lookups are required ones, so a layout without one of these ids fails during construction.
 * unbind undoes all of this exactly once.
 */
package de.norlania.f3.fragments;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import de.norlania.f3.de.full.R;

public class NorlaniaBeendenImDienstDialogWegenInaktivitaetFragment_ViewBinding implements Unbinder {
  private NorlaniaBeendenImDienstDialogWegenInaktivitaetFragment target;

  /**
   * Kept only so unbind can detach the listener from this button.
   */
  private View beendenView;

  private View fortsetzenView;

  public NorlaniaBeendenImDienstDialogWegenInaktivitaetFragment_ViewBinding(
      final NorlaniaBeendenImDienstDialogWegenInaktivitaetFragment target, View source) {
    this.target = target;

    View view;
    target.m_inaktivitätsDauerView = Utils.findRequiredViewAsType(source,
        R.id.dauertext, "field 'm_inaktivit\u00e4tsDauerView'", TextView.class);
    view = Utils.findRequiredView(source, R.id.beenden, "field 'm_beendenButton' and method 'beendenClicked'");
    target.m_beendenButton = Utils.castView(view, R.id.beenden, "field 'm_beendenButton'", Button.class);
    beendenView = view;
    // The debouncing listener filters out rapid repeat taps, so one burst of clicks triggers
    // beendenClicked once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.beendenClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.fortsetzen, "method 'fortsetzenClicked'");
    fortsetzenView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.fortsetzenClicked();
      }
    });
  }

  @Override
  public void unbind() {
    NorlaniaBeendenImDienstDialogWegenInaktivitaetFragment target = this.target;
    // A second unbind finds target already cleared and throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.m_inaktivitätsDauerView = null;
    target.m_beendenButton = null;

    beendenView.setOnClickListener(null);
    beendenView = null;
    fortsetzenView.setOnClickListener(null);
    fortsetzenView = null;
  }
}
