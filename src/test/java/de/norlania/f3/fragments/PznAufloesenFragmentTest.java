/*
 * Checks that the PZN step of the medication plan scan lets the scan screen finish when the plan
 * lists no medications. The test starts the scan activity with a customer id extra and builds a
 * plan whose only page has an empty entry list. It then puts the step into the container. Finally
 * it pumps the paused main looper until the activity is finishing or five seconds have passed.
 */
package de.norlania.f3.fragments;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;

import de.norlania.f3.activities.ScanMediplanActivity;
import de.norlania.f3.de.full.R;
import de.norlania.f3.models.BackendId;
import de.norlania.mediplan.models.medikationsplan.Ausdruckender;
import de.norlania.mediplan.models.medikationsplan.MediPlan;
import de.norlania.mediplan.models.medikationsplan.MediPlanSeite;
import de.norlania.mediplan.models.medikationsplan.Patient;

/**
 * The step of the medication plan scan that resolves the plan's PZNs, run in the scan screen as a complete scan
 * puts it there.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h800dp-mdpi")
@LooperMode(LooperMode.Mode.PAUSED)
public class PznAufloesenFragmentTest {

  @Test
  public void aPlanWithoutMedicationsGoesOnAndTheScanScreenCloses() throws Exception {
    // The cast selects the Parcelable overload of putExtra, so the id travels as a Parcelable.
    Intent intent = new Intent(RuntimeEnvironment.getApplication(), ScanMediplanActivity.class)
        .putExtra("EXTRA_KID", (android.os.Parcelable) new BackendId("12"));
    ScanMediplanActivity activity = Robolectric.buildActivity(ScanMediplanActivity.class, intent).setup().get();
    // The null and unset fields leave the plan as small as the constructors allow; only the single
    // empty page matters to the step.
    MediPlan leer = new MediPlan("BMP-1", "026", "de-DE", 1,
        new Patient("Anna", "Schulz", null, null, null, null, null, null),
        new Ausdruckender("Dr. Weber", null, null, null, null, null, null, null, null, "2026-12-01"),
        null, Collections.singletonList(new MediPlanSeite(1, Collections.emptyList(), "<seite nr=\"1\"/>")));

    // Replace with a back stack entry, as a complete scan puts the step into the screen.
    activity.getSupportFragmentManager().beginTransaction()
        .replace(R.id.container, PznAufloesenFragment.Companion.newInstance(leer))
        .addToBackStack("PZNAufloesenFragment")
        .commit();
    // A wall-clock deadline of 5000 ms bounds the loop, so a step that never goes on fails the
    // assertion instead of hanging.
    long end = System.currentTimeMillis() + 5000;
    while (!activity.isFinishing() && System.currentTimeMillis() < end) {
      // Each round runs the tasks now due on the paused looper; the 20 ms sleep gives background
      // work time to post back.
      shadowOf(Looper.getMainLooper()).idle();
      Thread.sleep(20);
    }

    assertTrue("the scan screen goes on past the PZN step", activity.isFinishing());
  }
}
