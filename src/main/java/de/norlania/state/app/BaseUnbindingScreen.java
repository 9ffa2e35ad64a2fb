package de.norlania.state.app;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.Unbinder;

/**
 * Basis-Fragment, das Views mit ButterKnife bindet und die Bindung in onDestroyView() wieder löst.
 */
public abstract class BaseUnbindingScreen extends NorlaniaFragment {

  private Unbinder unbinder;

  protected BaseUnbindingScreen(AppTask task) {
    super(task);
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();

    // Views are only bound if bindViews ran, and clearing the field makes a repeated call
    // harmless.
    if (unbinder != null) {
      unbinder.unbind();
      unbinder = null;
    }
  }

  protected final void bindViews(View v) {
    unbinder = ButterKnife.bind(this, v);
  }
}
