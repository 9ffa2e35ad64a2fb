/*
 * Builds the pieces of a visit's services list by hand: visit() makes an ungrouped model from the
 * given elements, and billed() turns a model's list entries into the Leistungen the end booking
 * bills. The swipe test wires model, adapter and EnhancedListView into a plain activity and feeds
 * touch events through the window's decor view; the other tests work on the models alone or on the
 * count dialog. The looper is paused, so each step that posts work is followed by an explicit idle
 * before its effect is checked.
 */
package de.norlania.f3.fragments.factisliste;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import androidx.fragment.app.FragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;

import de.norlania.f3.de.full.R;
import de.norlania.f3.dialog.ListenElementDialogFragment;
import de.norlania.f3.fragments.factisliste.NorlaniaListeElement.ElementType;
import de.norlania.f3.models.Leistungen;
import de.norlania.f3.models.cupboard.TaetigkeitsId;
import de.norlania.f3.view.EnhancedListView;

/**
 * The services list of a visit as NorlaniaListeFragment builds it: the list model, its adapter with the row
 * holders, the EnhancedListView; and what the visit's end booking reads back from the stored entries.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h800dp-mdpi")
@LooperMode(LooperMode.Mode.PAUSED)
public class ServicesListTest {

  /**
   * Every planned service here shares the remaining arguments, so the billed count of 1 seen later
   * for an untouched service comes from these defaults.
   */
  private static TimedElement planned(String id, String name) {
    return new TimedElement(ElementType.ELEMENT_UNERLEDIGT_GEPLANT, id, name, 1, 0, "", "Erledigt", false);
  }

  /** The model as NorlaniaListeFragment makes it for a visit: amount per service, all-as-planned slider on. */
  private static UngroupedNorlaniaListModel visit(NorlaniaListeElement... active) {
    return new UngroupedNorlaniaListModel("Bei Bedarf", "Entfernte Leistungen", "Hinzufügen", "Wie geplant",
        new ArrayList<>(Arrays.asList(active)), new ArrayList<>(), new ArrayList<>(), true, false, true, true, "Besuchszeit",
        R.string.leistung_aendern_nur_anzahl, 200);
  }

  /**
   * Reads the entries back for the planned activity geplant(2, 0); before anything is marked done
   * the result is empty, as the billing test checks first.
   */
  private static Leistungen billed(UngroupedNorlaniaListModel model) {
    return UngroupedNorlaniaListModel.toBilledLeistungen(model.toListEntries(TaetigkeitsId.geplant(2, 0)));
  }

  @Test
  public void aRowDraggedAcrossUncoversItsEditActionAndReportsTheSwipe() {
    Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    FrameLayout frame = new FrameLayout(activity);
    activity.setContentView(frame);
    EnhancedListView list = (EnhancedListView) activity.getLayoutInflater().inflate(R.layout.fragment_bildseite_enhanced_listview, frame, false);
    frame.addView(list);
    UngroupedNorlaniaListModel model = visit(planned("1", "LK1"), planned("3", "LK4"));
    // The adapter doubles as the swipe filter, and the background ids name the row layouts a swipe
    // can uncover.
    NichtGruppierteNorlaniaListeAdapter adapter = new NichtGruppierteNorlaniaListeAdapter(activity, model, null);
    list.setSwipeFilter(adapter);
    list.setAdapter(adapter);
    list.setBackgroundResIds(R.id.swiping_layout, R.id.action_layout, R.id.action_nodelete_layout, R.id.insert_layout);
    list.enableSwipe();
    // One-element array so the anonymous callback can write to it; -1 stays if no swipe is
    // reported.
    int[] swiped = {-1};
    list.setAnimationCallback(new EnhancedListView.AnimationCallback() {
      public void onSwipeCompleted(View view, int position) { swiped[0] = position; }
      public void onSwipeStarted(View view, int position) { }
    });
    // Idling lays the rows out, so getChildAt(1) and its window location exist.
    shadowOf(Looper.getMainLooper()).idle();

    View row = list.getChildAt(1);
    int[] at = new int[2];
    row.getLocationInWindow(at);
    // The drag starts 20 px in, at the row's vertical middle in window coordinates.
    float x = 20, y = at[1] + row.getHeight() / 2f;
    long down = SystemClock.uptimeMillis();
    // Eleven events: DOWN at i 0, MOVE for 1 to 9, UP at 10, each 30 ms and 30 px after the last;
    // at i 5 the finger is at x 170, and it lifts at x 320 after 300 ms.
    for (int i = 0; i <= 10; i++) {
      int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 10 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
      MotionEvent event = MotionEvent.obtain(down, down + i * 30L, action, x + 30 * i, y, 0);
      activity.getWindow().getDecorView().dispatchTouchEvent(event);
      event.recycle();
      // Halfway through the drag the action layout behind the row must already show the count-only
      // text the model got as R.string.leistung_aendern_nur_anzahl.
      if (i == 5) {
        View behind = row.findViewById(R.id.action_layout);
        assertNotNull("the row has the action a swipe uncovers", behind);
        assertEquals(View.VISIBLE, behind.getVisibility());
        assertEquals("Nur Anzahl ändern", ((TextView) behind.findViewById(R.id.task_edit_action)).getText().toString());
      }
    }
    // A second of looper time lets the list finish its swipe animation before the callback's
    // position is checked.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    assertEquals("the swiped row's position goes to the fragment", 1, swiped[0]);
  }

  @Test
  public void doneAndChangedCountAreBilledWithTheirCounts() {
    TimedElement lk1 = planned("1", "LK1"), lk4 = planned("3", "LK4");
    UngroupedNorlaniaListModel model = visit(lk1, lk4);
    assertEquals("nothing done, nothing billed", 0, billed(model).size());

    model.markElementDone(lk1);
    model.markElementDone(lk4);
    // The count is set after marking done; billing reads the count at the time it runs, so LK4
    // goes out with 2.
    lk4.setCount(2);
    Leistungen le = billed(model);
    assertEquals(2, le.size());
    assertEquals("LK1", le.getLeistung(0).kurzbezeichner);
    assertEquals(1, le.getLeistung(0).anzahl);
    assertEquals("LK4", le.getLeistung(1).kurzbezeichner);
    assertEquals(2, le.getLeistung(1).anzahl);
  }

  @Test
  public void wieGeplantMarksEveryPlannedServiceDoneAndLeavesTheSlider() {
    UngroupedNorlaniaListModel model = visit(planned("1", "LK1"), planned("3", "LK4"));
    SliderElement slider = null;
    // The slider is one of the display elements while every service is planned and open; the loop
    // keeps the last one it meets.
    for (NorlaniaListeElement e : model.getDisplayElements()) {
      if (e instanceof SliderElement) {
        slider = (SliderElement) e;
      }
    }
    assertNotNull("all open and planned: the slider shows", slider);

    // Marking the slider done marks both planned services done, so two are billed, and the slider
    // leaves the display list.
    model.markElementDone(slider);
    assertEquals(2, billed(model).size());
    for (NorlaniaListeElement e : model.getDisplayElements()) {
      assertEquals("no slider once done", false, e instanceof SliderElement);
    }
  }

  @Test
  public void aCatalogueEntryMarkedDoneJoinsTheVisitsServices() {
    // An unplanned catalogue service; once done its type turns to ELEMENT_ERLEDIGT_UNGEPLANT and
    // it is billed, while the open planned LK1 is not, giving a size of 1.
    TimedElement lk15 = new TimedElement(ElementType.ELEMENT_UNERLEDIGT_UNGEPLANT, "5", "LK15", 1, 0, "", "Erledigt", false);
    ArrayList<NorlaniaListeElement> active = new ArrayList<>(Arrays.asList(planned("1", "LK1")));
    GruppierteNorlaniaListe catalogue = new GruppierteNorlaniaListe(new ArrayList<>(Arrays.asList(lk15)), active,
        new ArrayList<>(), new ArrayList<>(), false, R.string.leistung_aendern_nur_anzahl, 200);

    catalogue.markElementDone(lk15);
    assertEquals(ElementType.ELEMENT_ERLEDIGT_UNGEPLANT, lk15.getType());
    Leistungen le = billed(catalogue);
    assertEquals(1, le.size());
    assertEquals("LK15", le.getLeistung(0).kurzbezeichner);
  }

  @Test
  public void theCountDialogReturnsTheCountRaisedByPlus() {
    FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
    // The dialog starts from a count of 9; one press of plus shows 10, and accept hands 10 to the
    // listener.
    ListenElementDialogFragment dialog = ListenElementDialogFragment.newInstance(
        new ListenElementDialogFragment.ElementData("LK1", 9, 0, "", false, true, 0, 0, 3));
    int[] accepted = {-1};
    dialog.setListener((count, time) -> accepted[0] = count);
    dialog.show(activity.getSupportFragmentManager(), "service_dialog");
    shadowOf(Looper.getMainLooper()).idle();

    dialog.getView().findViewById(R.id.increase_counter_button).performClick();
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals("10", ((TextView) dialog.getView().findViewById(R.id.anzahl_feld)).getText().toString());
    dialog.getView().findViewById(R.id.accept_button).performClick();
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals("9 and one plus are billed as 10", 10, accepted[0]);
  }
}
