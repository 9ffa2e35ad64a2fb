/*
 * Binds the error text and the settings button of InkorrekteEinstellungenFragment by id and sends
 * debounced button clicks to onSettingsClicked. The button view is kept in settingsButtonView so
 * that unbind() can remove its listener after clearing both fields. unbind() throws if the
 * bindings were already cleared.
 */
package de.norlania.f3.fragments;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import de.norlania.f3.de.full.R;

public class InkorrekteEinstellungenFragment_ViewBinding implements Unbinder {
  private InkorrekteEinstellungenFragment target;

  private View settingsButtonView;

  public InkorrekteEinstellungenFragment_ViewBinding(final InkorrekteEinstellungenFragment target,
      View source) {
    this.target = target;

    target.m_errorMessage = Utils.findRequiredViewAsType(source, R.id.error_message, "field 'm_errorMessage'", TextView.class);
    View view;
    view = Utils.findRequiredView(source, R.id.settings_button, "field 'm_settingsButton' and method 'onSettingsClicked'");
    target.m_settingsButton = Utils.castView(view, R.id.settings_button, "field 'm_settingsButton'", Button.class);
    settingsButtonView = view;
    // Debounced, so a quick double tap doesn't run onSettingsClicked twice, which would start the
    // settings screen twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.onSettingsClicked();
      }
    });
  }

  @Override
  public void unbind() {
    InkorrekteEinstellungenFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.m_errorMessage = null;
    target.m_settingsButton = null;

    // The listener holds the fragment, so removing it keeps the button from referencing it after
    // unbinding.
    settingsButtonView.setOnClickListener(null);
    settingsButtonView = null;
  }
}
