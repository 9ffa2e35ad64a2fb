package de.norlania.f3.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;

import de.norlania.f3.de.full.R;

/**
 * The registration's basic configuration screen in the app's launcher activity: when the care service
 * doesn't require EasyHome, the code hides EasyHome's row and its status with it, and the old-app
 * status shows the text the code gives it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h800dp-mdpi")
@LooperMode(LooperMode.Mode.PAUSED)
public class RegistrierungGrundkonfigurationFragmentTest extends AppHost {

  @Test
  public void easyHomeNotRequiredHidesItsStatus() throws Exception {
    prepareApp();
    de.norlania.core.app.Config.setBoolean(app.core.AppSettings.easyHomeRequired, false);
    launchApp();
    await(() -> current() instanceof RegistrierungBegruessungFragment, "the welcome screen");

    activity.getSupportFragmentManager().beginTransaction()
        .replace(R.id.container, new RegistrierungGrundkonfigurationFragment()).commitNow();
    idle(300);

    View screen = current().getView();
    assertFalse("EasyHome's status lies in its hidden row", screen.findViewById(R.id.easyhome_status).isShown());
    assertEquals(activity.getString(R.string.registrierung_grundkonfiguration_ok),
        ((TextView) screen.findViewById(R.id.norlania_status)).getText().toString());
  }
}
