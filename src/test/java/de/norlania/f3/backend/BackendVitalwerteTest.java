/*
 * Holds two tests. The first starts duty, books the start of the visit found by its customer's
 * surname, builds containers for Puls and Blutzucker from the DAO's vital list and saves them
 * through save() as the dialog would. It then books the visit's end with its services, uploads the
 * bookings and reads StandIn's received bookings for both values. The second builds a check-box
 * adapter with a pulse already recorded and checks that a click on its row selects nothing.
 * container() ties each recording to the visit's tid and its customer's kid.
 */
package de.norlania.f3.backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import androidx.work.Data;
import androidx.work.ListenableWorker.Result;

import android.view.View;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;

import app.core.CoreImpl;
import de.norlania.chatlist.adapter.VitalwertCheckBoxAdapter;
import de.norlania.f3.de.full.R;
import de.norlania.f3.models.BackendId;
import de.norlania.f3.models.cupboard.TaetigkeitsId;
import de.norlania.f3.models.cupboard.VitalwertAttribut;
import de.norlania.f3.models.views.LeistungenHelper;
import de.norlania.f3.io.CupboardDao;
import de.norlania.f3.models.Attribut;
import de.norlania.f3.models.Buchung;
import de.norlania.f3.models.GeplanteTaetigkeit;
import de.norlania.f3.models.Leistungen;
import de.norlania.f3.models.cupboard.Vitalwert;
import de.norlania.f3.models.cupboard.Vitalwerterfassung;
import de.norlania.f3.models.cupboard.VitalwerterfassungContainer;
import de.norlania.f3.sync.BuchungUploadWorker;
import de.norlania.state.app.NorlaniaApp;
import net.dorraro.Clock;

/**
 * Normal mode against the backend stand-in, in duty on the tour of CIN 123456: the visit at Ulme, Gertrud is begun,
 * two vital values are entered as the vital dialog stores them (a pulse of 9 refused by the value's range first), the
 * visit is ended as its end button books it, and the bookings' upload brings both values to the stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h800dp-mdpi")
@LooperMode(LooperMode.Mode.PAUSED)
public class BackendVitalwerteTest {

  private final AppDriver app = new AppDriver();

  @Test
  public void theVisitsVitalValuesArriveWithItsEndBooking() throws Exception {
    app.toTheTour("123456");
    CoreImpl core = (CoreImpl) NorlaniaApp.getCoreIfReady();
    CupboardDao dao = core.getMessageFactory();
    GeplanteTaetigkeit ulme = null;
    // The loop keeps the last match, so with two visits at the same surname the later one is used;
    // assertNotNull fails when there is none.
    for (GeplanteTaetigkeit t : core.getOrder().taetigkeiten()) {
      if (t.einzelKunde() != null && "Ulme".equals(t.einzelKunde().getName())) {
        ulme = t;
      }
    }
    assertNotNull(ulme);
    // The start booking comes first, so the values recorded below belong to a begun visit.
    core.submitBooking(Buchung.createFromTaetigkeit(Clock.getInstance().now(), ulme, null), () -> { });

    VitalwerterfassungContainer puls = container(dao, ulme, "Puls");
    // Each update targets the value's first option; 9 lies below the 20 to 220 range, so
    // validieren returns the message instead of null.
    puls.update(puls.getVitalwert().optionen.get(0), "9");
    assertEquals("Der Wert muss zwischen 20 und 220 /min liegen.", puls.validieren(RuntimeEnvironment.getApplication()));
    // 92 lies inside 20 to 220, so save()'s assertNull on validieren passes.
    puls.update(puls.getVitalwert().optionen.get(0), "92");
    save(dao, puls);
    VitalwerterfassungContainer blutzucker = container(dao, ulme, "Blutzucker");
    blutzucker.update(blutzucker.getVitalwert().optionen.get(0), "110");
    save(dao, blutzucker);

    // The end booking follows the last booking kept in the settings and carries the visit's
    // services from its list entries, or an empty Leistungen when there are none, with comments
    // for the customer's kid.
    core.submitBooking(Buchung.createWithoutText(Clock.getInstance().now(), core.getSettings().getLetzteBuchung(),
        LeistungenHelper.fromEintraegeOrDefaultAlt(dao.listNorlaniaListeEintraegeAlt(ulme.tid), new Leistungen())
            .mitKommentaren(ulme.einzelKunde().getKid()), new Attribut[0], null, false, null, false, new ArrayList<>(), ulme.tid), () -> { });
    // One run with no input uploads the stored bookings; both values must arrive with that upload.
    assertEquals(Result.success(), AppDriver.run(BuchungUploadWorker.class, Data.EMPTY));

    String buchungen = StandIn.received("verarbeite-buchung");
    // The booking XML keys are puls and bz, not the display names Puls and Blutzucker.
    assertTrue(buchungen, buchungen.contains("<vit key=\"puls\" val=\"92\""));
    assertTrue(buchungen, buchungen.contains("<vit key=\"bz\" val=\"110\""));
  }

  /** "Vitalwert hinzufügen": a value recorded once and allowing one recording is not picked again by a tap on its row. */
  @Test
  public void aRecordedSingleValueIsNotPickedAgainByItsRow() {
    Vitalwert puls = new Vitalwert("Puls", new VitalwertAttribut[0], 0, false, false);
    VitalwerterfassungContainer recorded =
        new VitalwerterfassungContainer(Vitalwerterfassung.unerfasst(TaetigkeitsId.geplant(2, 0)), puls, new BackendId("11"));
    VitalwertCheckBoxAdapter adapter = new VitalwertCheckBoxAdapter(RuntimeEnvironment.getApplication(), Arrays.asList(recorded));
    // The row is built for the same Vitalwert object that the recorded container holds.
    adapter.add(puls);

    // A FrameLayout serves as the parent for building the row; position 0 is the only value added.
    View row = adapter.getView(0, null, new FrameLayout(RuntimeEnvironment.getApplication()));
    row.findViewById(R.id.container).performClick();
    assertTrue("nothing picked: " + adapter.getSelectedVitalwerte(), adapter.getSelectedVitalwerte().isEmpty());
  }

  private static VitalwerterfassungContainer container(CupboardDao dao, GeplanteTaetigkeit visit, String name) {
    // Matches the exact name in the DAO's list; an unknown name fails the test instead of
    // returning null.
    for (Vitalwert v : dao.listVitalwerte()) {
      if (name.equals(v.name)) {
        return new VitalwerterfassungContainer(Vitalwerterfassung.unerfasst(visit.tid), v, visit.einzelKunde().getKid());
      }
    }
    throw new AssertionError("no vital value " + name);
  }

  /** As VitalwertDialog.save and the vitals tab store an accepted value. */
  private static void save(CupboardDao dao, VitalwerterfassungContainer container) {
    assertNull(container.validieren(RuntimeEnvironment.getApplication()));
    // Validation runs before formatBeforeSave, so it checks the value as it was typed.
    container.formatBeforeSave();
    // The time comes from the app's Clock, the same source the bookings in the first test use.
    container.getVitalwerterfassung().setZeitpunkt(Clock.getInstance().now());
    dao.saveVitalwerterfassung(container.getVitalwerterfassung());
  }
}
