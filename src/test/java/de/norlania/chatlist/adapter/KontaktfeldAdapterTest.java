/*
 * Builds one address row in a contact field adapter inside a set-up activity. It clicks the row's
 * navigation button and checks the intent that starts.
 */
package de.norlania.chatlist.adapter;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.resources.ViewIds;
import de.norlania.f3.models.Kunde;
import de.norlania.f3.models.cupboard.Kontaktfeld;

/** A customer's contact field rows and their buttons. */
@RunWith(RobolectricTestRunner.class)
public class KontaktfeldAdapterTest {

  @Test
  public void navigationButtonOfAnAddressRowStartsNavigationToTheAddress() {
    Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    KontaktfeldAdapter adapter = new KontaktfeldAdapter(new Kunde(), activity);
    // An address field with an empty third value.
    adapter.add(new Kontaktfeld("Hauptstr. 1, Berlin", Kontaktfeld.Art.ADRESSE, ""));

    adapter.getView(0, null, new FrameLayout(activity)).findViewById(ViewIds.navigationButton).performClick();

    Intent started = shadowOf(activity).getNextStartedActivity();
    assertEquals(Intent.ACTION_VIEW, started.getAction());
    // A geo URI with 0,0 and the address as its query, with spaces encoded as %20 and the comma as
    // %2C.
    assertEquals("geo:0,0?q=Hauptstr.%201%2C%20Berlin", started.getDataString());
  }
}
