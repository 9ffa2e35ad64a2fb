/*
 * Shows a dialog with two buttons: one dismisses the dialog and the other finishes the activity it
 * was created with.
 */
package de.norlania.mediplan.views;

import de.norlania.f3.de.full.R;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.widget.TextView;

import app.resources.ViewIds;

public final class ExitConfirmDialog extends Dialog {
  private final Activity activity;

  public ExitConfirmDialog(Activity activity) {
    super(activity, R.style.dialogTheme);
    this.activity = activity;
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Back presses and outside taps cannot close it, so the user has to choose one of the two
    // buttons.
    setCancelable(false);

    this.setContentView(R.layout.dialog_exit_confirm);

    TextView backButton = (TextView) this.findViewById(ViewIds.dismissButton);
    backButton.setOnClickListener(it -> this.dismiss());

    TextView closeButton = (TextView) this.findViewById(ViewIds.finishButton);
    closeButton.setOnClickListener(it -> this.activity.finish());
  }
}
