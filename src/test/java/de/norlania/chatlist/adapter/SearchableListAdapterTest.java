/*
 * Fills the searchable list with two letter rows and four customers before each test. The tests
 * check filtering, the letter index, row binding and the extended action button. Android's Filter
 * runs its work off the main thread and delivers the result through the main looper. So filter
 * waits on a latch while idling the looper. The items go in through both setItems and addAll, and
 * the sections list holds one letter per letter row.
 */
package de.norlania.chatlist.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import de.norlania.f3.fragments.ListeMitSucheFragment.ContentType;
import de.norlania.f3.fragments.ListeMitSucheFragment.ElementType;
import de.norlania.f3.de.full.R;
import de.norlania.lib.view.ExtendedFloatingActionButton;

/**
 * The searchable customer list: its filter on title and subtitle, the letter index that the fast
 * scroller reads, and the extended action button's enabled and label state.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchableListAdapterTest {

  private Context context;
  private SearchableListAdapter adapter;
  /**
   * The unfiltered rows, compared against after an empty query.
   */
  private ArrayList<SearchResultItem> items;

  @Before
  public void fillAdapter() {
    context = RuntimeEnvironment.getApplication();
    // Six rows: letter rows at 0 and 3, each followed by the customers under it; Max has no
    // subtitle.
    items = new ArrayList<>(Arrays.asList(
        row("A", ElementType.ÜBERSCHRIFT, null),
        row("Anton Adler", ElementType.KUNDENAKTE_UNTERTITEL, "Lindenweg 3"),
        row("Anna Ahorn", ElementType.KUNDENAKTE_UNTERTITEL, "Am Markt 1"),
        row("M", ElementType.ÜBERSCHRIFT, null),
        row("Maria Müller", ElementType.KUNDENAKTE_UNTERTITEL, "Birkenallee 7"),
        row("Max Mustermann", ElementType.KUNDENAKTE_UNTERTITEL, null)));
    adapter = new SearchableListAdapter(context);
    adapter.setItems(items);
    adapter.addAll(items);
    // The letters follow their rows, so section 0 is A at row 0 and section 1 is M at row 3.
    adapter.setSections(new ArrayList<>(Arrays.asList('A', 'M')));
  }

  @Test
  public void filterMatchesTitleOrSubtitleIgnoringCaseAndDropsTheLetterRows() throws Exception {
    // An upper-case query still finds "Müller", so matching ignores case, umlauts included.
    filter("MÜL");
    assertEquals(1, adapter.getCount());
    assertEquals("Maria Müller", adapter.getItem(0).title);

    // "weg" is only in Anton's address
    filter("weg");
    assertEquals(1, adapter.getCount());
    assertEquals("Anton Adler", adapter.getItem(0).title);

    // "a" is in every name: the customers stay, the letter rows go
    filter("a");
    // Four customers remain; the letter row "A" also contains "a" but is dropped anyway, so letter
    // rows never survive a non-empty query.
    assertEquals(4, adapter.getCount());
    for (int i = 0; i < adapter.getCount(); i++) {
      assertFalse(adapter.getItem(i).options.isHeader());
    }

    // an empty query restores the whole list, letter rows included
    filter("");
    assertEquals(items.size(), adapter.getCount());
    // The M letter row is back at its first position, 3.
    assertEquals("M", adapter.getItem(3).title);
  }

  @Test
  public void letterIndexMapsEachLetterToItsRowAndBack() {
    // Section 0 (A) starts at row 0 and section 1 (M) at row 3.
    assertEquals(0, adapter.getPositionForSection(0));
    assertEquals(3, adapter.getPositionForSection(1));
    // every row belongs to the letter above it, the letter row itself included
    int[] expected = {0, 0, 0, 1, 1, 1};
    for (int position = 0; position < expected.length; position++) {
      assertEquals("section of row " + position, expected[position], adapter.getSectionForPosition(position));
    }
    for (int section = 0; section < adapter.getSections().length; section++) {
      // Going from a section to its first row and back must give the same section.
      assertEquals(section, adapter.getSectionForPosition(adapter.getPositionForSection(section)));
    }
  }

  @Test
  public void eachRowIsBuiltFromItsItemWithTitleAndSubtitle() {
    ViewGroup parent = new FrameLayout(context);
    // Row 4 is Maria, built with no view to reuse.
    View customer = adapter.getView(4, null, parent);
    assertEquals("Maria Müller", text(customer, R.id.title_label));
    assertEquals("Birkenallee 7", text(customer, R.id.subtitle_label));
    // without a subtitle the line keeps its space but shows nothing
    View noSubtitle = adapter.getView(5, customer, parent);
    assertEquals("Max Mustermann", text(noSubtitle, R.id.title_label));
    assertEquals(View.INVISIBLE, noSubtitle.findViewById(R.id.subtitle_label).getVisibility());
    // A letter row shows its letter in the title view.
    assertEquals("M", text(adapter.getView(3, null, parent), R.id.title_label));

    // a navigation row of the navigation list binds its details views
    NavigationListeMitSucheAdapter navigation = new NavigationListeMitSucheAdapter(context);
    navigation.add(new SearchResultItem<>("Anton Adler", "Lindenweg 3", ElementType.NAVIGATION_UNTERTITEL,
        ContentType.KUNDEN_FUER_NAVIGATION, null, "Anton Adler", null));
    View navigationRow = navigation.getView(0, null, parent);
    assertEquals("Anton Adler", text(navigationRow, R.id.title_label));
    assertEquals("Lindenweg 3", text(navigationRow, R.id.subtitle_label));
  }

  private static String text(View row, int id) {
    return ((TextView) row.findViewById(id)).getText().toString();
  }

  @Test
  public void extendedActionButtonKeepsItsInnerButtonAndLabelInStep() {
    // Built in code; its own layout supplies the inner container and the label looked up below.
    ExtendedFloatingActionButton button = new ExtendedFloatingActionButton(context);
    View inner = button.findViewById(de.norlania.f3.de.full.R.id.buttonContainer);
    TextView label = button.findViewById(de.norlania.f3.de.full.R.id.label);

    // Disabling the outer button must also disable the inner container.
    button.setEnabled(false);
    assertFalse(inner.isEnabled());
    button.setEnabled(true);
    assertTrue(inner.isEnabled());

    button.setText("Speichern");
    assertEquals("Speichern", label.getText().toString());
    assertEquals(View.VISIBLE, label.getVisibility());
    // A text of only a space counts as blank and takes the label out of the layout (GONE), not
    // just out of sight.
    button.setText(" ");
    assertEquals(View.GONE, label.getVisibility());
  }

  private static SearchResultItem<String> row(String title, ElementType type, String subtitle) {
    // Customer-register rows; the title also fills the two fields after the content type.
    return new SearchResultItem<>(title, subtitle, type, ContentType.KUNDEN_AUS_KUNDENSTAMM, title, title, null);
  }

  /**
   * Runs the filter and waits up to 10 s of real time for its result.
   */
  private void filter(String query) throws Exception {
    CountDownLatch done = new CountDownLatch(1);
    // The listener fires once the result is published; its count is ignored.
    adapter.getFilter().filter(query, count -> done.countDown());
    long end = System.currentTimeMillis() + 10000;
    while (done.getCount() > 0 && System.currentTimeMillis() < end) {
      // Results posted to the main looper run only when it is idled, so it is pumped on each turn.
      shadowOf(Looper.getMainLooper()).idle();
      Thread.sleep(5);
    }
    // Fails with the query in the message if the listener never fired.
    assertEquals("filter \"" + query + "\" finished", 0, done.getCount());
  }
}
