package de.norlania.f3.backend;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.DialogInterface;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;

import de.norlania.f3.de.full.R;
import de.norlania.f3.fragments.LizenzAnzeigenFragment;
import de.norlania.f3.fragments.RegistrierungGrundkonfigurationFragment;

/**
 * With the app's licence check on (Norlania-Lizenzpruefung), the registration's licence screen asks the stand-in,
 * which refuses: the screen shows the refused licence with its retry and offers no way on.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h800dp-mdpi")
@LooperMode(LooperMode.Mode.PAUSED)
public class BackendLicenceScreenTest {

  private final AppDriver app = new AppDriver();

  @Test
  public void theLicenceScreenShowsTheRefusedLicence() throws Exception {
    de.norlania.core.app.Config.setValueForKey("Norlania-Lizenzpruefung", "true");
    app.start();
    app.current().getView().findViewById(R.id.registrieren_manuell).performClick();
    app.idle(300);
    Dialog dialog = ShadowDialog.getLatestDialog();
    ((EditText) dialog.findViewById(R.id.server)).setText(StandIn.server());
    ((EditText) dialog.findViewById(R.id.datenbank)).setText(StandIn.DB);
    ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    app.await(() -> app.current() instanceof RegistrierungGrundkonfigurationFragment
        || app.current() instanceof LizenzAnzeigenFragment, "the licence step");
    if (app.current() instanceof RegistrierungGrundkonfigurationFragment) {
      app.current().getView().findViewById(R.id.yes).performClick(); // "Lizenz prüfen"
    }

    app.await(() -> app.shown("Die Lizenz ist ungültig."), "the refused licence");
    assertTrue(StandIn.log().contains("/demo/mobil/pruefe-lizenz"));
    assertTrue(app.shown("Erneut versuchen"));
    assertFalse(app.shown("Weiter"));
  }
}
