/*
 * Starts the full launcher activity through AppHost and waits for the start path to settle, so no
 * later replace of R.id.container can swap the form out. It then puts a new
 * KundeninfoEingabeFragment into that container and checks the bar's negative action label. Last,
 * it checks that the name field takes typed text.
 */
package de.norlania.f3.fragments;

import static org.junit.Assert.assertEquals;

import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;

import de.norlania.f3.de.full.R;
import de.norlania.lib.view.FormEditText;

/** The new customer's form (Kundeninfo of an unknown customer's visit) opens with its bar and takes the data. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h800dp-mdpi")
@LooperMode(LooperMode.Mode.PAUSED)
public class KundeninfoEingabeFragmentTest extends AppHost {

  @Test
  public void formularOeffnetSichUndNimmtDenNamen() throws Exception {
    prepareApp();
    launchApp();
    awaitStartPathEnd();

    KundeninfoEingabeFragment form = new KundeninfoEingabeFragment();
    // commitNow runs the replace at once, so the form's view exists before idle(200) and the
    // lookups below.
    activity.getSupportFragmentManager().beginTransaction().replace(R.id.container, form).commitNow();
    idle(200);

    assertEquals("Abbrechen", ((Button) form.requireView().findViewById(R.id.negativeAction)).getText().toString());
    FormEditText name = form.requireView().findViewById(R.id.name);
    name.getEditText().append("Fichte");
    assertEquals("Fichte", name.getText());
  }
}
