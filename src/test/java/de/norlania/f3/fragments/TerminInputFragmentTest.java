package de.norlania.f3.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import java.util.Calendar;
import java.util.Collections;
import java.util.Date;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;

import de.norlania.chatlist.adapter.TerminListAdapter;
import de.norlania.f3.activities.BildseiteKundenakteActivity;
import de.norlania.f3.de.full.R;
import de.norlania.f3.models.BackendId;
import de.norlania.f3.models.cupboard.Termin;
import de.norlania.f3.view.MultiStepDialogFragment;
import de.norlania.mediplan.views.DateTimePickerEditText;
import de.norlania.state.app.NorlaniaApp;

/**
 * The time rules of the appointment form (a new Termin for a customer), run as the wizard step of a
 * MultiStepDialogFragment over the app's activity after a training login (the form reads the
 * session's settings): moving the beginn takes the ende along but never past the beginn's day, an
 * ende before the beginn is moved to the beginn, and without a beginn there is no ende. In the
 * appointment list, a done appointment opens no form, so tapping it leaves the list as it was.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h800dp-mdpi")
@LooperMode(LooperMode.Mode.PAUSED)
public class TerminInputFragmentTest extends TrainingPadHost {

  private TerminInputFragment step;

  @Before
  public void openTheFormAfterATrainingLogin() throws Exception {
    trainingLogin();
    step = TerminInputFragment.Companion.newInstance(new BackendId("1"));
    new MultiStepDialogFragment(Collections.singletonList(step), 0, 0, (cancelled, data) -> { }, false, true, null)
        .show(activity.getSupportFragmentManager(), "TerminDialog");
    idle(300);
  }

  @Test
  public void movingTheBeginnTakesTheEndeAlongButNotPastItsDay() throws Exception {
    Calendar tomorrow = Calendar.getInstance();
    tomorrow.add(Calendar.DAY_OF_MONTH, 1);
    pick(R.id.edit_beginn, at(tomorrow, 10, 0));
    pick(R.id.edit_ende, at(tomorrow, 11, 0));

    pick(R.id.edit_beginn, at(tomorrow, 14, 0));
    assertEquals("the hour's span is kept", at(tomorrow, 15, 0), picked(R.id.edit_ende));

    pick(R.id.edit_beginn, at(tomorrow, 23, 30));
    assertEquals("but the ende stays on the beginn's day", at(tomorrow, 23, 59), picked(R.id.edit_ende));
  }

  @Test
  public void anEndeBeforeTheBeginnIsMovedToTheBeginn() throws Exception {
    Calendar tomorrow = Calendar.getInstance();
    tomorrow.add(Calendar.DAY_OF_MONTH, 1);
    pick(R.id.edit_beginn, at(tomorrow, 10, 0));

    pick(R.id.edit_ende, at(tomorrow, 9, 0));
    assertEquals(at(tomorrow, 10, 0), picked(R.id.edit_ende));
    // the form keeps (and saves) what the picker shows
    java.lang.reflect.Field ende = TerminInputFragment.class.getDeclaredField("ende");
    ende.setAccessible(true);
    assertEquals(app.util.DateHelper.formatDate(at(tomorrow, 10, 0)), ende.get(step));
  }

  @Test
  public void withoutABeginnThereIsNoEnde() throws Exception {
    Calendar tomorrow = Calendar.getInstance();
    tomorrow.add(Calendar.DAY_OF_MONTH, 1);
    DateTimePickerEditText ende = step.requireView().findViewById(R.id.edit_ende);
    pick(R.id.edit_beginn, at(tomorrow, 10, 0));
    pick(R.id.edit_ende, at(tomorrow, 11, 0));
    assertTrue(ende.isEnabled());

    ((DateTimePickerEditText) step.requireView().findViewById(R.id.edit_beginn)).setItem(null);
    idle(50);
    assertNull("the ende is cleared", ende.getInputAsItem());
    assertFalse("and locked", ende.isEnabled());
  }

  @Test
  public void tappingADoneAppointmentAgainAndAgainAddsNoFooter() throws Exception {
    BildseiteKundenakteActivity page = Robolectric.buildActivity(BildseiteKundenakteActivity.class,
        BildseiteKundenakteActivity.createIntent(activity, NorlaniaApp.getInstance().getCore().getCustomers()[0])).setup().get();
    BildseiteTermineFragment termine = BildseiteTermineFragment.Companion.newInstance();
    page.getSupportFragmentManager().beginTransaction().add(android.R.id.content, termine).commitNow();
    ListView list = termine.requireView().findViewById(R.id.listview);
    Calendar tomorrow = Calendar.getInstance();
    tomorrow.add(Calendar.DAY_OF_MONTH, 1);
    Termin done = new Termin();
    done.setErledigt(true);
    done.setBeginn(app.util.DateHelper.formatDate(at(tomorrow, 10, 0)));
    done.setEnde(app.util.DateHelper.formatDate(at(tomorrow, 11, 0)));
    ((TerminListAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter()).setTermine(Collections.singletonList(done));
    idle(100);
    int footers = list.getFooterViewsCount();

    int row = list.getHeaderViewsCount() + 1; // under the day's headline; a done appointment opens no dialog
    list.performItemClick(null, row, 0);
    list.performItemClick(null, row, 0);
    idle(100);
    assertEquals(footers, list.getFooterViewsCount());
  }

  /** What the date-time picker does when the user picks a time. */
  private void pick(int picker, long millis) throws Exception {
    ((DateTimePickerEditText) step.requireView().findViewById(picker)).setItem(new Date(millis));
    idle(50);
  }

  private long picked(int picker) {
    return ((DateTimePickerEditText) step.requireView().findViewById(picker)).getInputAsItem().getTime();
  }

  private static long at(Calendar day, int hour, int minute) {
    Calendar c = (Calendar) day.clone();
    c.set(Calendar.HOUR_OF_DAY, hour);
    c.set(Calendar.MINUTE, minute);
    c.set(Calendar.SECOND, 0);
    c.set(Calendar.MILLISECOND, 0);
    return c.getTimeInMillis();
  }
}
