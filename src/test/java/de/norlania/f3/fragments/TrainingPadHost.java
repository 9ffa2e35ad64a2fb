package de.norlania.f3.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import org.junit.Before;

import de.norlania.f3.de.full.R;
import de.norlania.f3.dialog.InfoDialogFragment;
import de.norlania.f3.io.NorlaniaSimpleStorage;
import de.norlania.state.app.NorlaniaApp;

/**
 * The PIN pad in the app's launcher activity after the training registration, typed on the pad's own
 * keys.
 */
public abstract class TrainingPadHost extends AppHost {

  /** The training employee of the shipped training data (assets/schulung). */
  protected static final String TRAINING_CIN = "086001";

  protected LoginNumberPadFragment pad;
  protected NorlaniaSimpleStorage storage;

  @Before
  public void openPadOnTheTrainingRoute() throws Exception {
    prepareApp();
    storage = new NorlaniaSimpleStorage(NorlaniaApp.getInstance());
    storage.clearLoginPadAttempts();
    storage.clearLoginPadLastFailTime();

    launchApp();
    awaitStartPathEnd();
    if (current() instanceof RegistrierungBegruessungFragment) {
      // welcome -> Schulung -> country "de": the training registration ends on the pad
      current().getView().findViewById(R.id.schulungsmodus).performClick();
      InfoDialogFragment country = awaitDialog(null);
      country.getDialog().findViewById(R.id.negative_button).performClick();
    } else if (current() instanceof KeineStammdatenVorhandenFragment) {
      // a device registered by an earlier test of this JVM: "not now" leads to the pad
      ((KeineStammdatenVorhandenFragment) current()).noClicked();
    }
    // (a registered device's start path may also end on the pad itself)
    await(() -> current() instanceof LoginNumberPadFragment, "the PIN pad");
    pad = (LoginNumberPadFragment) current();
    idle(300);
  }

  /** Logs in with the training CIN; the offer to load the master data, if shown, is put aside. */
  protected void trainingLogin() throws Exception {
    enter(TRAINING_CIN);
    await(() -> current() instanceof NameQueryFragment
        || activity.getSupportFragmentManager().findFragmentByTag("keineStammdatenDialog") != null, "the training login");
    Fragment offer = activity.getSupportFragmentManager().findFragmentByTag("keineStammdatenDialog");
    if (offer != null) {
      activity.getSupportFragmentManager().beginTransaction().remove(offer).commitNow();
    }
  }

  /** Types the digits on the pad's number keys, then presses its done key. */
  protected void enter(String digits) throws Exception {
    GridView grid = pad.getView().findViewById(R.id.grid_view);
    for (char c : digits.toCharArray()) {
      key(grid, String.valueOf(c)).performClick();
    }
    idle(50);
    int done = grid.getAdapter().getCount() - 1;
    View doneKey = grid.getChildAt(done);
    grid.performItemClick(doneKey, done, grid.getAdapter().getItemId(done));
    idle(50);
  }

  private static View key(GridView grid, String digit) {
    for (int i = 0; i < grid.getChildCount(); i++) {
      TextView number = grid.getChildAt(i).findViewById(R.id.number);
      if (number != null && digit.contentEquals(number.getText())) {
        return number;
      }
    }
    throw new AssertionError("no key " + digit + " on the pad (" + grid.getChildCount() + " keys laid out)");
  }

  /** The dialog's OK button: the pad's retry listener gives the keys back. */
  protected void retry(InfoDialogFragment dialog) throws Exception {
    View ok = dialog.getDialog().findViewById(R.id.positive_button);
    assertNotNull(ok);
    ok.performClick();
    idle(200);
    if (activity.getSupportFragmentManager().findFragmentByTag("dialog") != null) {
      activity.getSupportFragmentManager().beginTransaction()
          .remove(activity.getSupportFragmentManager().findFragmentByTag("dialog")).commitNow();
    }
    assertEquals("", ((TextView) pad.getView().findViewById(R.id.loginNumber)).getText().toString());
  }

  protected InfoDialogFragment awaitDialog() throws Exception {
    return awaitDialog("dialog");
  }

  /** The InfoDialogFragment shown under that tag (any tag for null). */
  protected InfoDialogFragment awaitDialog(String tag) throws Exception {
    final InfoDialogFragment[] found = new InfoDialogFragment[1];
    await(() -> {
      for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
        if (f instanceof InfoDialogFragment && (tag == null || tag.equals(f.getTag())) && ((InfoDialogFragment) f).getDialog() != null) {
          found[0] = (InfoDialogFragment) f;
          return true;
        }
      }
      return false;
    }, "a dialog");
    return found[0];
  }
}
