/*
 * Holds three tests on parts of one wizard. The first shows LeistungsKommentarEingabeFragment
 * through WizardStepHost with two chosen goals put into its arguments, and checks the
 * LeistungsKommentar list it hands on. The other two use the host's activity only as a context for
 * the comment adapter and the goal adapter, and count what the observers registered on them hear.
 */
package de.norlania.f3.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertNotNull;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;

import de.norlania.chatlist.adapter.LeistungsKommentarAdapter;
import de.norlania.chatlist.adapter.MassnahmeZielAdapter;
import de.norlania.f3.de.full.R;
import de.norlania.lib.view.FormEditText;
import de.norlania.f3.models.BackendId;
import de.norlania.f3.models.Taetigkeit;
import de.norlania.f3.models.TaetigkeitsTyp;
import de.norlania.f3.models.cupboard.LeistungsKommentar;
import de.norlania.f3.models.cupboard.MassnahmeZiel;

/**
 * The comment step for the measures of a service, run as the wizard step of a MultiStepDialogFragment
 * over the app's own activity: a blank comment can't go on, and going on makes one comment per chosen
 * goal, named by the goal's reference id or else its service id.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h800dp-mdpi")
@LooperMode(LooperMode.Mode.PAUSED)
public class LeistungsKommentarEingabeFragmentTest extends WizardStepHost {

  @Test
  public void aCommentGoesOnTrimmedOncePerChosenGoal() throws Exception {
    BackendId kid = new BackendId("4711");
    LeistungsKommentarEingabeFragment step = LeistungsKommentarEingabeFragment.Companion.create(kid);
    ArrayList<MassnahmeZiel> ziele = new ArrayList<>();
    // The first goal has reference id "77" and service id L1, so its comment is named 77; the
    // second has no reference id, so its comment is named L2.
    ziele.add(new MassnahmeZiel(null, null, new BackendId("L1"), "77", "Mobilität", "Gehtraining", null));
    ziele.add(new MassnahmeZiel(null, null, new BackendId("L2"), null, "Ernährung", "Trinkprotokoll", null));
    // The goals go into the step's own arguments before show(); the key's Ä is written as a
    // Unicode escape.
    step.getArguments().putParcelableArrayList("KEY_AUSGEW\u00c4HLTE_MASSNAHMEN_ZIELE", ziele);
    show(step, "KommentarDialog");
    View next = continueButton();
    assertFalse("no comment yet", next.isEnabled());

    FormEditText kommentar = step.requireView().findViewById(R.id.kommentarEditText);
    kommentar.getEditText().setText("   ");
    idle(50);
    assertFalse("a blank comment", next.isEnabled());

    kommentar.getEditText().setText("  Gut vertragen ");
    idle(50);
    assertTrue(next.isEnabled());
    next.performClick();
    idle(100);

    assertNotNull("the step hands its comments on", result[0]);
    ArrayList<LeistungsKommentar> kommentare = result[0].getParcelableArrayList("KEY_LEISTUNGSKOMMENTARE");
    assertEquals(2, kommentare.size());
    // The comments follow the goals' order, and each one carries kid, its goal's text and the
    // trimmed comment.
    assertEquals(new LeistungsKommentar(new BackendId("77"), kid, "Gehtraining", "Gut vertragen"), kommentare.get(0));
    assertEquals(new LeistungsKommentar(new BackendId("L2"), kid, "Trinkprotokoll", "Gut vertragen"), kommentare.get(1));
  }

  /** The comments handed on are added below the listed ones, and the list hears of them as inserted rows. */
  @Test
  public void handedOnCommentsAreInsertedBelowTheListedOnes() {
    BackendId kid = new BackendId("4711");
    // A PAUSE task made by ungeplant with an empty map; the adapter then starts out with one
    // listed comment.
    LeistungsKommentarAdapter adapter = new LeistungsKommentarAdapter(activity, Taetigkeit.ungeplant(TaetigkeitsTyp.PAUSE, null, new HashMap<>()));
    adapter.setKommentare(Collections.singletonList(new LeistungsKommentar(new BackendId("L1"), kid, "Gehtraining", "Gut")));
    int[] inserted = {-1, -1};
    adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
      @Override
      public void onItemRangeInserted(int positionStart, int itemCount) {
        inserted[0] = positionStart;
        inserted[1] = itemCount;
      }
    });
    // With 1 + 2 comments the count comes to 4, so one row is not a comment; the two new rows take
    // positions 2 and 3, the last two of four.
    adapter.appendKommentare(Arrays.asList(new LeistungsKommentar(new BackendId("L2"), kid, "Trinkprotokoll", "Gut"),
        new LeistungsKommentar(new BackendId("L3"), kid, "Lagerung", "Gut")));
    assertEquals(4, adapter.getItemCount());
    assertEquals("first new row", 2, inserted[0]);
    assertEquals("new rows", 2, inserted[1]);
  }

  /** The goals step of the same wizard: goals set again replace the shown rows, and the list hears of it. */
  @Test
  public void goalsSetAgainReachTheShownList() {
    MassnahmeZielAdapter adapter = new MassnahmeZielAdapter(activity, true);
    adapter.setItems(Collections.singletonList(new MassnahmeZiel(null, null, new BackendId("L1"), "77", "Mobilität", "Gehtraining", null)));
    // The counter is registered after the first setItems, so only the second call can be counted.
    int[] changes = {0};
    adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
      @Override
      public void onChanged() {
        changes[0]++;
      }
    });
    adapter.setItems(Collections.singletonList(new MassnahmeZiel(null, null, new BackendId("L2"), null, "Ernährung", "Trinkprotokoll", null)));
    // Replacing the single goal is reported as one whole-list change.
    assertEquals("the list is told once", 1, changes[0]);
  }
}
