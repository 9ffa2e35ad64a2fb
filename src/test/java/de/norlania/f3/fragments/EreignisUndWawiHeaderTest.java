package de.norlania.f3.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;

import de.norlania.f3.de.full.R;
import de.norlania.f3.models.Katalogeintrag;
import de.norlania.f3.view.MultiStepDialogFragment;

/**
 * A new event's wizard hands the event type chosen in its first step on to the dialog's result (the type step
 * goes on through goToNextStepWithTag); the WAWI list header holds the delivery-place spinner inside the
 * container that the list looks it up in; the proof of service's header says when a month has nothing to sign.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h800dp-mdpi")
@LooperMode(LooperMode.Mode.PAUSED)
public class EreignisUndWawiHeaderTest extends WizardStepHost {

  @Test
  public void theChosenEventTypeReachesTheResult() throws Exception {
    BemerkungFragment typStep = BemerkungFragment.Companion.newInstance(false, true);
    BemerkungFragment bemerkungStep = BemerkungFragment.Companion.newInstance(false, true);
    MultiStepDialogFragment dialog = new MultiStepDialogFragment(Arrays.asList(typStep, bemerkungStep), 0, 0,
        (cancelled, data) -> result[0] = data, false, true, new Bundle());
    dialog.show(activity.getSupportFragmentManager(), "EreignisAnlegenDialog");
    idle(300);
    Katalogeintrag sturz = new Katalogeintrag("e1", "ereignis", "Sturz", 1, "", "", "");
    typStep.requireArguments().putParcelable("KEY_EREIGNISTYP", sturz);

    dialog.goToNextStepWithTag("Sturz");
    idle(300);
    dialog.goToNextStep(null);
    idle(300);

    assertNotNull("the dialog ended confirmed", result[0]);
    assertEquals("Sturz", ((Katalogeintrag) result[0].getParcelable("KEY_EREIGNISTYP")).kurzbezeichner);
  }

  @Test
  public void theDeliveryPlaceSpinnerSitsInTheDispensedContainer() {
    LinearLayout header = (LinearLayout) LayoutInflater.from(activity).inflate(R.layout.list_header_wawi, null, false);
    AbstractWawiAbgabeUndBestellungNorlaniaListeFragment.HeaderHolder holder =
        new AbstractWawiAbgabeUndBestellungNorlaniaListeFragment.HeaderHolder(header);
    assertNotNull(holder.m_abgegebenBestelltContainer.findViewById(R.id.lieferort_spinner));
    assertNotNull(holder.m_abgegebenBestelltContainer.findViewById(R.id.lieferort_spinner_container));
  }

  @Test
  public void theCatalogueHeaderRowHoldsTheDeliveryPlaceAndSearch() {
    // the fragment hands R.id.container to addHeaderView: the spinner and the search field must be in it
    android.view.View row = LayoutInflater.from(activity).inflate(R.layout.list_item_wawi_katalog_wahl, null, false)
        .findViewById(R.id.container);
    assertNotNull(row.findViewById(R.id.lieferort_spinner));
    assertNotNull(row.findViewById(R.id.suche_eingabefeld));
  }

  @Test
  public void anEmptyMonthSaysSo() {
    TextView empty = LayoutInflater.from(activity).inflate(R.layout.list_header_leistungsnachweis, null, false)
        .findViewById(R.id.emptyStateText);
    assertEquals("Keine Leistungen in diesem Monat.", empty.getText().toString());
  }
}
