package de.norlania.f3.backend;

import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;

import app.helpers.TaskFragments;
import de.norlania.f3.de.full.R;
import de.norlania.f3.models.GeplanteTaetigkeit;

/** The page of the running visit, opened as the tour screen opens it: the time the visit has run so far. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h800dp-mdpi")
@LooperMode(LooperMode.Mode.PAUSED)
public class BackendVisitPageTimeTest extends WawiVisit {

  @Test
  public void theRunningVisitsPageShowsItsTime() throws Exception {
    GeplanteTaetigkeit ulme = beginVisit();
    Intent intent = TaskFragments.createTaskIntent(app.top, ulme.tid);
    android.app.Activity page = Robolectric.buildActivity(
        Class.forName(intent.getComponent().getClassName()).asSubclass(android.app.Activity.class), intent).setup().get();

    app.await(() -> {
      TextView time = page.findViewById(R.id.current_time_label);
      return time != null && time.getText().length() > 0;
    }, "the visit's time on its page");
  }
}
