/*
 * Begins a visit through WawiVisit's beginVisit, builds the activity that TaskFragments' intent
 * names for that visit, and waits until its current-time label shows text. It then puts the
 * Telefonieren screen over the container on a back-stack entry and pops it, so the page's view is
 * built again. Finally it waits for the label to be filled once more.
 */
package de.norlania.f3.backend;

import android.content.Intent;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;

import app.helpers.TaskFragments;
import de.norlania.f3.de.full.R;
import de.norlania.f3.fragments.TelefonierenFragment;
import de.norlania.f3.models.GeplanteTaetigkeit;

/** The page of the running visit, opened as the tour screen opens it: the time the visit has run so far. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h800dp-mdpi")
@LooperMode(LooperMode.Mode.PAUSED)
public class BackendVisitPageTimeTest extends WawiVisit {

  @Test
  public void theRunningVisitsPageShowsItsTimeAlsoWhenItComesBack() throws Exception {
    GeplanteTaetigkeit ulme = beginVisit();
    Intent intent = TaskFragments.createTaskIntent(app.top, ulme.tid);
    // The activity class is read from the intent's component, so the test opens whatever class the
    // tour screen would open.
    FragmentActivity page = (FragmentActivity) Robolectric.buildActivity(
        Class.forName(intent.getComponent().getClassName()).asSubclass(android.app.Activity.class), intent).setup().get();

    app.await(() -> {
      TextView time = page.findViewById(R.id.current_time_label);
      return time != null && time.getText().length() > 0;
    }, "the visit's time on its page");

    // the navigation drawer's "Telefonieren", then back: the page's view is made again
    page.getSupportFragmentManager().beginTransaction().replace(R.id.container, TelefonierenFragment.newInstance(), TelefonierenFragment.TAG)
        .addToBackStack("NAVIGATION_DRAWER_AKTIV").commit();
    // With the looper paused, the replace only takes effect when queued work runs; until then the
    // back stack has no entry for the pop to remove.
    app.idle(300);
    page.getSupportFragmentManager().popBackStack();
    app.await(() -> {
      // The label is looked up again by id because the view holding the old one was replaced.
      TextView time = page.findViewById(R.id.current_time_label);
      return time != null && time.getText().length() > 0;
    }, "the visit's time on its page after back");
  }
}
