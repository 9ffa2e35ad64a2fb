package de.norlania.f3.backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.fragment.app.FragmentActivity;
import androidx.work.Data;
import androidx.work.ListenableWorker.Result;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;

import de.norlania.f3.de.full.R;
import de.norlania.f3.fragments.TelefonNummerEingabeFragment;
import de.norlania.f3.fragments.TelefonieSubmenuFragment;
import de.norlania.f3.sync.BuchungUploadWorker;
import de.norlania.state.app.NorlaniaApp;

/** In duty, a call to a phone-book entry and to a typed number: each call's booking reaches the stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h800dp-mdpi")
@LooperMode(LooperMode.Mode.PAUSED)
public class BackendAnrufBuchungTest {

  private final AppDriver app = new AppDriver();

  @Test
  public void jederAnrufKommtAlsBuchungAn() throws Exception {
    app.toTheTour("123456");
    // toTheTour only returns once top is a StrasseActivity, so this cast holds.
    FragmentActivity tour = (FragmentActivity) app.top;

    // "Telefonbuch" → "1. Büro" → its call icon
    tour.getSupportFragmentManager().beginTransaction()
        .replace(R.id.container, TelefonieSubmenuFragment.newInstance(NorlaniaApp.getInstance().getCore().getInfoItems()[0])).commit();
    // In paused looper mode the commit only runs while the main looper idles, so the new fragment
    // and its views exist only after this.
    app.idle(500);
    tour.getSupportFragmentManager().findFragmentById(R.id.container).getView()
        .findViewById(R.id.telefonie_item_holder).findViewById(R.id.anrufen).performClick();

    // "Nummer eingeben" → 0761 → the call key
    tour.getSupportFragmentManager().beginTransaction()
        .replace(R.id.container, TelefonNummerEingabeFragment.newInstance()).commit();
    app.idle(500);
    // tap searches the shown windows from the topmost down for a view whose trimmed text equals
    // the digit.
    for (String digit : new String[] {"0", "7", "6", "1"}) {
      app.tap(digit);
    }
    ArrayList<View> callKey = new ArrayList<>();
    // The call key is matched by content description, not text; get(0) throws if no view has it.
    tour.getWindow().getDecorView().findViewsWithText(callKey, "Nummer anrufen", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
    callKey.get(0).performClick();

    // run cancels the enqueued work and calls doWork itself, so both bookings must go out in this
    // one run.
    assertEquals(Result.success(), AppDriver.run(BuchungUploadWorker.class, Data.EMPTY));
    String sent = StandIn.received("verarbeite-buchung");
    assertTrue(sent, sent.contains("<anruf nummer=\"0761 1234500\""));
    // The closing quote makes the match exact: "0761 1234500" does not satisfy it.
    assertTrue(sent, sent.contains("<anruf nummer=\"0761\""));
  }
}
