package de.norlania.f3.fragments;

import static org.junit.Assert.assertEquals;

import android.os.Bundle;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;

import app.util.DateHelper;
import de.norlania.f3.de.full.R;
import de.norlania.f3.io.CupboardDao;
import de.norlania.f3.models.BackendId;
import de.norlania.f3.models.Katalogeintrag;
import de.norlania.f3.models.cupboard.WundverlaufEintrag;
import de.norlania.f3.models.cupboard.Wunde;
import de.norlania.f3.view.MultiStepDialogFragment;
import de.norlania.lib.view.FormEditText;
import de.norlania.state.app.NorlaniaApp;

/**
 * The care step of a wound's new history entry, run as the wizard step of a MultiStepDialogFragment
 * over the app's activity after a training login (it reads the wound's history from the session's
 * store): the care text it shows is the one that goes on with the entry.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h800dp-mdpi")
@LooperMode(LooperMode.Mode.PAUSED)
public class WundversorgungFragmentTest extends TrainingPadHost {

  @Test
  public void goingOnUneditedKeepsTheCareByPrescriptionThatIsShown() throws Exception {
    trainingLogin();
    CupboardDao dao = NorlaniaApp.getCoreIfReady().getMessageFactory();
    BackendId mid = new BackendId("7");
    String heute = DateHelper.formatDate(System.currentTimeMillis());
    long wunde = dao.insertWunde(Wunde.Companion.neueWunde(new BackendId("1"), mid, "Anna Ahorn", null, "Dekubitus", "1",
        "Ferse links", "7", heute, heute, "gerötet", null));
    // an earlier entry with the prescription's PDF and no care text of its own
    WundverlaufEintrag frueher = WundverlaufEintrag.neuerEintrag(wunde, null, mid, "Rötung", null, null,
        false, new Long[0], new Katalogeintrag[0]);
    frueher.setPdfId(new BackendId("verordnung-1"));
    dao.insertWundverlauf(frueher);

    WundversorgungFragment step = WundversorgungFragment.Factory.newInstanceForWunde(null, wunde);
    Bundle[] result = new Bundle[1];
    new MultiStepDialogFragment(Collections.singletonList(step), 0, 0, (cancelled, data) -> result[0] = data, false, true, null)
        .show(activity.getSupportFragmentManager(), "WunddokuDialog");
    await(() -> {
      try {
        return WizardStepHost.continueButton() != null;
      } catch (AssertionError notYet) {
        return false;
      }
    }, "the care step");
    assertEquals("Laut Verordnung", ((FormEditText) step.requireView().findViewById(R.id.wundversorgungEditText)).getText());

    WizardStepHost.continueButton().performClick();
    await(() -> result[0] != null, "the care step going on");
    assertEquals("Laut Verordnung", result[0].getString("ARG_WUNDVERSORGUNG"));
  }
}
