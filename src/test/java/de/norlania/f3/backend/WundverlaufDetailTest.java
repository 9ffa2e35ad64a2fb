/*
 * Stores a wound and one history entry for customer 12 through the DAO, with a 16×16 photo saved
 * first, then opens that entry's detail fragment inside a MultiStepDialogFragment on a bare themed
 * activity. After the main looper runs, the fragment's view is checked for the entry's remark and
 * for a photo list with exactly one row and a positive height. The customer and the worker's id
 * come from the session that AppDriver starts, so the tour must be reached first.
 */
package de.norlania.f3.backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;

import app.core.SessionService;
import app.util.DateHelper;
import app.helpers.PhotoHelper;
import de.norlania.f3.de.full.R;
import de.norlania.f3.fragments.WundverlaufDetailFragment;
import de.norlania.f3.io.CupboardDao;
import de.norlania.f3.models.BackendId;
import de.norlania.f3.models.Katalogeintrag;
import de.norlania.f3.models.Kunde;
import de.norlania.f3.models.cupboard.WundverlaufEintrag;
import de.norlania.f3.models.cupboard.Wunde;
import de.norlania.f3.view.MultiStepDialogFragment;
import de.norlania.state.app.NorlaniaApp;

/** A wound's history entry opened read-only from the wound's screen: its remark and its photo. */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(qualifiers = "w400dp-h800dp-mdpi")
@LooperMode(LooperMode.Mode.PAUSED)
public class WundverlaufDetailTest {

  @Test
  public void theHistoryEntryShowsItsRemarkAndPhoto() throws Exception {
    new AppDriver().toTheTour("123456");
    SessionService core = NorlaniaApp.getCoreIfReady();
    CupboardDao dao = core.getMessageFactory();
    Kunde kunde = core.findCustomer(new BackendId("12"));
    BackendId mid = new BackendId(core.getEmployee().getMid());
    Bitmap b = Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888);
    // The photo is saved before the entry because the entry takes the returned id in its photo
    // array; that single id matches the one row asserted below.
    long wundfoto = PhotoHelper.saveWundPhoto(b, kunde, false);
    String heute = DateHelper.formatDate(System.currentTimeMillis());
    long wunde = dao.insertWunde(Wunde.Companion.neueWunde(kunde.getKid(), mid, "Anna Ahorn", null, "Dekubitus", "1",
        "Ferse links", "7", heute, heute, "gerötet", null));
    long eintrag = dao.insertWundverlauf(WundverlaufEintrag.neuerEintrag(wunde, null, mid, "Rötung kleiner", null, null,
        false, new Long[] {wundfoto}, new Katalogeintrag[0]));

    AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
    // The app theme is set before the dialog is shown, so the fragment's views inflate with the
    // app's style.
    activity.setTheme(R.style.AppTheme);
    WundverlaufDetailFragment detail = WundverlaufDetailFragment.factory.newInstance(kunde.getKundenId(), eintrag, "Heute");
    // as the wound's screen shows it (BildseiteActivity.showTabs): one read-only step
    new MultiStepDialogFragment(Collections.singletonList(detail), 0, 0, (cancelled, data) -> { }, false, true, null)
        .show(activity.getSupportFragmentManager(), "WunddokuVerlaufDetailsFragment");
    // With the looper paused, the dialog's fragment transaction and the detail's view creation
    // only run when the looper is idled here.
    shadowOf(Looper.getMainLooper()).idle();

    View view = detail.requireView();
    assertEquals(View.VISIBLE, view.findViewById(R.id.wunddoku_verlauf_bemerkung).getVisibility());
    assertEquals("Rötung kleiner", ((TextView) view.findViewById(R.id.infoText)).getText().toString());
    ListView fotos = view.findViewById(R.id.fotoList);
    assertEquals(View.VISIBLE, fotos.getVisibility());
    assertEquals(1, fotos.getAdapter().getCount());
    // The height is checked apart from visibility, because a visible list of height 0 would still
    // show no photo.
    assertTrue(fotos.getLayoutParams().height > 0);
  }
}
