/*
 * Checks that the delete sheet for a stored proof of services removes that record from the store
 * of the training session. Each test logs in through the inherited host and inserts a record
 * through the store it gets from the app core. It then shows the dialog for that record, clicks
 * its delete button, lets the paused main looper run and expects the record to be gone. The second
 * test shows the dialog in its own Robolectric activity, so it can recreate that activity and
 * confirm on the dialog the fragment manager restored.
 */
package de.norlania.f3.fragments;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import androidx.appcompat.app.AppCompatActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;

import de.norlania.f3.de.full.R;
import de.norlania.f3.io.CupboardDao;
import de.norlania.f3.models.BackendId;
import de.norlania.f3.models.cupboard.Leistungsnachweis;
import de.norlania.state.app.NorlaniaApp;

/**
 * The bottom sheet that deletes a signed month's proof of services, shown over the app's activity after a
 * training login (it deletes from the session's store).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h800dp-mdpi")
@LooperMode(LooperMode.Mode.PAUSED)
public class LeistungsnachweisDeleteDialogTest extends TrainingPadHost {

  @Test
  public void confirmingDeletesTheSignedProof() throws Exception {
    trainingLogin();
    CupboardDao dao = NorlaniaApp.getCoreIfReady().getMessageFactory();
    // The month and year and the four-byte payload are only test data; any record the store
    // accepts will do.
    long id = dao.insertLeistungsnachweis(Leistungsnachweis.Companion.neu(new BackendId("1"), new BackendId("7"), 5, 2026,
        new byte[] {(byte) 0x89, 'P', 'N', 'G'}));
    // The record is checked before the dialog opens, so a null at the end shows a deletion and not
    // a failed insert.
    assertNotNull(dao.findLeistungsnachweis(id));

    LeistungsnachweisDeleteDialog dialog = new LeistungsnachweisDeleteDialog(dao.findLeistungsnachweis(id));
    dialog.show(activity.getSupportFragmentManager(), "LeistungsnachweisLoeschenDialog");
    // With the looper paused, show only commits a transaction, so the view is awaited before its
    // button is looked up.
    await(() -> dialog.getView() != null, "the delete dialog");
    dialog.requireView().findViewById(R.id.loeschen).performClick();
    // The store is checked only after idling, so main-thread work the click posts has run.
    idle(100);

    assertNull("the proof is gone", dao.findLeistungsnachweis(id));
  }

  @Test
  public void theDialogComesBackAfterARotationAndStillDeletes() throws Exception {
    trainingLogin();
    CupboardDao dao = NorlaniaApp.getCoreIfReady().getMessageFactory();
    long id = dao.insertLeistungsnachweis(Leistungsnachweis.Companion.neu(new BackendId("1"), new BackendId("7"), 5, 2026,
        new byte[] {(byte) 0x89, 'P', 'N', 'G'}));
    // A separate controller is needed because recreate is a controller call; the host's activity
    // is not rebuilt here.
    ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class);
    // The theme is set before setup, so the AppCompat views inflate during create.
    controller.get().setTheme(R.style.AppTheme);
    controller.setup();
    new LeistungsnachweisDeleteDialog(dao.findLeistungsnachweis(id))
        .show(controller.get().getSupportFragmentManager(), "LeistungsnachweisLoeschenDialog");
    idle(100);

    // Recreate destroys the activity and builds a new one; the fragment manager restores the
    // dialog under its tag.
    controller.recreate();
    idle(100);
    // If the dialog were not restored, the lookup gives null and the click below fails with a
    // NullPointerException.
    LeistungsnachweisDeleteDialog restored = (LeistungsnachweisDeleteDialog) controller.get().getSupportFragmentManager()
        .findFragmentByTag("LeistungsnachweisLoeschenDialog");
    // The click goes to the restored instance, not to the one created above, so the deletion
    // proves the record came through the recreation.
    restored.requireView().findViewById(R.id.loeschen).performClick();
    idle(100);

    assertNull("the proof is gone", dao.findLeistungsnachweis(id));
  }
}
