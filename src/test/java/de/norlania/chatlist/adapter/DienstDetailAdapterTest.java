/*
 * Fills the details adapter with three sections, one of them empty. It then checks the row count,
 * each row's header id and item, and the texts that row and header views show.
 */
package de.norlania.chatlist.adapter;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import de.norlania.f3.models.ui.LabeledValues;

/**
 * The sticky duty details list: the rows it builds from its sections (an empty section claims no
 * row), the header each row sits under, and the texts of a row and of its header.
 */
@RunWith(RobolectricTestRunner.class)
public class DienstDetailAdapterTest {

  @Test
  public void rowsFollowTheirSectionsAndAnEmptySectionClaimsNoRow() {
    Context context = RuntimeEnvironment.getApplication();
    LabeledValues anna = new LabeledValues("Anna Ahorn", "12.03.", "");
    LabeledValues bernd = new LabeledValues("Bernd Birke", "14.03.", "");
    LabeledValues clara = new LabeledValues("Clara Curry", "20.03.", "");
    // Praxis is the only entry with a non-empty third value.
    LabeledValues haus = new LabeledValues("Haus Lindenweg", "Schlüsselkasten", "");
    LabeledValues praxis = new LabeledValues("Praxis Am Markt", "Tresor", "Code beim Pförtner");

    DienstDetailAdapter adapter = new DienstDetailAdapter(context);
    // Three birthdays give rows 0 to 2, all under the header of section 0.
    adapter.add(new DienstDetailAdapter.KundengeburtstagSection("Geburtstage", new LabeledValues[]{anna, bernd, clara}));
    // An empty section adds no row, but its index 1 still counts, so the next section's rows get
    // header id 2.
    adapter.add(new DienstDetailAdapter.SchluesselinfoSection("Leer", new LabeledValues[0]));
    adapter.add(new DienstDetailAdapter.ZweigeteilterTitelSection("Schlüssel", new LabeledValues[]{haus, praxis}));

    // 3 + 0 + 2 rows.
    assertEquals(5, adapter.getCount());
    long[] headers = new long[5];
    for (int pos = 0; pos < headers.length; pos++) {
      headers[pos] = adapter.getHeaderId(pos);
    }
    // A header id is the index of the section a row comes from, not a count of non-empty sections:
    // the key rows carry 2, not 1.
    assertArrayEquals(new long[]{0, 0, 0, 2, 2}, headers);
    assertEquals(clara, adapter.getItem(2));
    assertEquals(haus, adapter.getItem(3));
    assertEquals(praxis, adapter.getItem(4));

    ViewGroup parent = new FrameLayout(context);
    // Row 4 is praxis, so its view must show all three values, the third included.
    List<String> row = texts(adapter.getView(4, null, parent));
    assertTrue(row.toString(), row.contains("Praxis Am Markt"));
    assertTrue(row.toString(), row.contains("Tresor"));
    assertTrue(row.toString(), row.contains("Code beim Pförtner"));
    assertTrue(texts(adapter.getView(1, null, parent)).contains("Bernd Birke"));
    assertTrue(texts(adapter.getHeaderView(4, null, parent)).contains("Schlüssel"));
    assertTrue(texts(adapter.getHeaderView(0, null, parent)).contains("Geburtstage"));
  }

  /**
   * Collects the texts of all visible TextViews under a view, depth first.
   */
  private static List<String> texts(View view) {
    List<String> result = new ArrayList<>();
    collect(view, result);
    return result;
  }

  private static void collect(View view, List<String> result) {
    // Only the text view's own visibility is checked; a text inside a hidden parent still counts.
    if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
      result.add(((TextView) view).getText().toString());
    }
    if (view instanceof ViewGroup) {
      ViewGroup group = (ViewGroup) view;
      for (int i = 0; i < group.getChildCount(); i++) {
        collect(group.getChildAt(i), result);
      }
    }
  }
}
