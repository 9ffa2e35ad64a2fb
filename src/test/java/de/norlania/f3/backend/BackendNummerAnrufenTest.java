/*
 * Drives the app through start, registration, login with the code 123456 and the start menu, puts
 * the number-entry fragment into the container, taps four digits and clicks the one view described
 * as "Nummer anrufen". It then takes the next activity the application started from Robolectric's
 * shadow and checks that it is a call action whose number part is exactly the typed digits.
 */
package de.norlania.f3.backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;

import de.norlania.f3.de.full.R;
import de.norlania.f3.fragments.TelefonNummerEingabeFragment;

/** "Telefonieren" → "Nummer eingeben": the typed number, then the pad's call key (named "Nummer anrufen"), starts the call. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h800dp-mdpi")
@LooperMode(LooperMode.Mode.PAUSED)
public class BackendNummerAnrufenTest {

  private final AppDriver app = new AppDriver();

  @Test
  public void theCallKeyCallsTheTypedNumber() throws Exception {
    app.start();
    app.register();
    app.login("123456");
    app.toTheStartMenu();
    app.activity.getSupportFragmentManager().beginTransaction()
        .replace(R.id.container, TelefonNummerEingabeFragment.newInstance()).commit();
    // With the looper paused, the commit is not carried out at once; this wait lets the fragment
    // come up before its digits are tapped.
    app.idle(500);
    for (String digit : new String[] {"0", "7", "6", "1"}) {
      app.tap(digit);
    }

    ArrayList<View> callKey = new ArrayList<>();
    app.current().getView().findViewsWithText(callKey, "Nummer anrufen", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
    // Exactly one match is required, so a second view with the same description fails here rather
    // than making the click ambiguous.
    assertEquals(1, callKey.size());
    callKey.get(0).performClick();

    Intent call = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    assertNotNull(call);
    assertEquals(Intent.ACTION_CALL, call.getAction());
    // getSchemeSpecificPart drops the scheme before the colon, so the digits 0, 7, 6, 1 must come
    // back as "0761" with the leading zero kept.
    assertEquals("0761", call.getData().getSchemeSpecificPart());
  }
}
