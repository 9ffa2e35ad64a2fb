package de.norlania.f3.backend;

import static org.junit.Assert.assertNotNull;

import android.widget.ListView;

import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;

import app.core.StateService;
import de.norlania.f3.de.full.R;
import de.norlania.f3.fragments.AbstractNorlaniaListeFragment;
import de.norlania.f3.fragments.factisliste.NorlaniaListeElement;
import de.norlania.f3.models.Attribut;
import de.norlania.f3.models.Buchung;
import de.norlania.f3.models.GeplanteTaetigkeit;
import de.norlania.f3.models.Katalog;
import de.norlania.f3.models.cupboard.BuchungSerialisiertNorlania2;
import de.norlania.state.app.NorlaniaApp;

/**
 * Normal mode against the backend stand-in: the visit at Ulme, Gertrud begun, an article of the stand-in's catalogue
 * taken on the article screen (its first, Handschuhe, id 101) and the visit ended, which books the articles for the
 * backend (BackendWawiAbgabeTest, BackendWawiBestellungTest).
 */
abstract class WawiVisit {

  final AppDriver app = new AppDriver();

  /** The tour screen in duty, the visit at Ulme, Gertrud begun. */
  GeplanteTaetigkeit beginVisit() throws Exception {
    app.toTheTour("123456");
    GeplanteTaetigkeit ulme = null;
    for (GeplanteTaetigkeit t : NorlaniaApp.getInstance().getCore().getOrder().taetigkeiten()) {
      if (t.einzelKunde() != null && "Ulme".equals(t.einzelKunde().getName())) {
        ulme = t;
      }
    }
    assertNotNull("the duty's visit at Ulme", ulme);
    ((StateService) NorlaniaApp.getInstance().getCore()).submitBooking(Buchung.createFromTaetigkeit(now(), ulme, null), () -> { });
    return ulme;
  }

  static Katalog catalogue() {
    return NorlaniaApp.getInstance().getCore().getCatalogs().artikelkataloge().katalogs.get(0);
  }

  /** The article screen shown, its first article (Handschuhe) taken as the row's menu does, the screen left. */
  void choose(AbstractNorlaniaListeFragment screen) throws Exception {
    FragmentActivity activity = (FragmentActivity) app.top;
    activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, screen).commitNow();
    app.idle(300);
    ListView list = screen.getView().findViewById(R.id.listview);
    screen.onItemEdit((NorlaniaListeElement) list.getAdapter().getItem(list.getHeaderViewsCount()));
    activity.getSupportFragmentManager().beginTransaction().remove(screen).commitNow();
    app.idle(300);
  }

  /** "Bestätigen und beenden": the visit's end booking. */
  String endVisit(GeplanteTaetigkeit visit) throws Exception {
    StateService core = (StateService) NorlaniaApp.getInstance().getCore();
    core.submitBooking(Buchung.createFull(now(), NorlaniaApp.getInstance().getCore().getSettings().getLetzteBuchung(), new ArrayList<>(),
        new Attribut[0], null, "", false, null, false, new ArrayList<>(), visit.tid, null), () -> { });
    app.idle(300);
    return "the visit's bookings: " + booked();
  }

  static String booked() {
    StringBuilder all = new StringBuilder();
    for (BuchungSerialisiertNorlania2 b : NorlaniaApp.getInstance().getCore().getMessageFactory().listBuchungen()) {
      all.append(b.buchung());
    }
    return all.toString();
  }

  static long now() {
    return net.dorraro.Services.getNetworkStatus().getCurrentTime();
  }
}
