package de.norlania.f3.backend;

import static org.junit.Assert.assertEquals;

import androidx.fragment.app.FragmentActivity;
import androidx.work.Data;
import androidx.work.ListenableWorker.Result;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;

import app.core.SessionService;
import de.norlania.f3.de.full.R;
import de.norlania.f3.fragments.TelefonieSubmenuKundeFragment;
import de.norlania.f3.models.BackendId;
import de.norlania.f3.models.Kunde;
import de.norlania.f3.sync.BuchungUploadWorker;
import de.norlania.state.app.NorlaniaApp;

/** In duty, one call to a customer's number ("Telefonieren" → the customer → its call icon) is booked once. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h800dp-mdpi")
@LooperMode(LooperMode.Mode.PAUSED)
public class BackendKundeAnrufenTest {

  private final AppDriver app = new AppDriver();

  @Test
  public void einAnrufEineBuchung() throws Exception {
    app.toTheTour("123456");
    FragmentActivity tour = (FragmentActivity) app.top;
    SessionService core = NorlaniaApp.getInstance().getCore();
    Kunde ulme = core.findCustomer(new BackendId("11"));

    tour.getSupportFragmentManager().beginTransaction()
        .replace(R.id.container, TelefonieSubmenuKundeFragment.newInstance(ulme, core.getCustomerInfo(ulme))).commit();
    // Lets the paused main looper run the commit before the fragment's view is looked up.
    app.idle(500);
    tour.getSupportFragmentManager().findFragmentById(R.id.container).getView()
        .findViewById(R.id.telefonie_item_holder).findViewById(R.id.anrufen).performClick();

    // run first cancels all enqueued work, then calls doWork on this thread and returns its
    // result.
    assertEquals(Result.success(), AppDriver.run(BuchungUploadWorker.class, Data.EMPTY));
    String sent = StandIn.received("verarbeite-buchung");
    // With limit -1, split keeps trailing empty parts, so n matches give n+1 parts. For example,
    // one match yields 2 parts and 2-1 = 1, while a second booking would give 2. Without -1, a
    // match at the very end would be undercounted.
    assertEquals(sent, 1, sent.split("<anruf nummer=\"0761 223344\"", -1).length - 1);
  }
}
