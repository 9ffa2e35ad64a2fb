/*
 * Runs the care-counselling transfer and signing flow on a tablet-sized screen, with PDF rendering
 * shadowed by PdfPages. A record built by hand goes to the transfer step inside a
 * MultiStepDialogFragment. Once the success text shows, "Unterschreiben" starts an
 * AppInAppActivity, which open() builds and waits on until the PDF page is drawn, and sign() draws
 * each of two signatures, each confirmed with the continue button. The test then waits for StandIn
 * to hold the signed record and for the local record's status to become MIT_UNTERSCHRIFT. Finally
 * it opens the PDF view alone and checks that its continue button closes the activity.
 */
package de.norlania.f3.backend;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import androidx.fragment.app.FragmentActivity;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;

import de.norlania.f3.activities.AppInAppActivity;
import de.norlania.f3.de.full.R;
import de.norlania.f3.fragments.PflegeberatungSignatureFragment;
import de.norlania.f3.fragments.PflegeberatungUebertragenFragment;
import de.norlania.f3.fragments.WizardStepFragment;
import de.norlania.f3.models.BackendId;
import de.norlania.f3.models.cupboard.Pflegeberatung;
import de.norlania.f3.models.cupboard.TaetigkeitsId;
import de.norlania.f3.view.MultiStepDialogFragment;
import de.norlania.host.PdfPages;
import de.norlania.state.app.NorlaniaApp;

/**
 * Normal mode against the backend stand-in on a tablet-sized screen: the care counselling's transfer step sends the
 * record that the wizard's steps made (Ulme, Gertrud, the duty's visit 2) and gets its PDF; "Unterschreiben" opens the
 * PDF with the signature pad, the customer and the care specialist sign, and the signed record goes to the stand-in;
 * "PDF anzeigen" shows the PDF without the pad.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "sw800dp-w800dp-h1280dp-mdpi", shadows = {PdfPages.Renderer.class, PdfPages.Page.class})
@LooperMode(LooperMode.Mode.PAUSED)
public class BackendPflegeberatungTest {

  private final AppDriver app = new AppDriver();

  @Test
  public void transferredCounsellingIsSignedOnItsPdf() throws Exception {
    app.toTheTour("123456");
    Pflegeberatung record = new Pflegeberatung();
    // findPflegeberatung later looks the record up by this id, so the waits below depend on it
    // staying TaetigkeitsId.geplant(2, 2).
    record.setTid(TaetigkeitsId.geplant(2, 2));
    record.setKid(new BackendId("11"));
    record.setMid(new BackendId("101"));
    record.setName("Ulme");
    record.setVorname("Gertrud");
    record.setOrtUnterschrift("Freiburg");
    Bundle args = new Bundle();
    args.putParcelable("ARG_PFLEGEBERATUNG", record);
    WizardStepFragment transfer = PflegeberatungUebertragenFragment.FACTORY.create();
    transfer.setArguments(args);
    // The dialog gets a list holding only the transfer step, so no other wizard step runs before
    // it.
    new MultiStepDialogFragment(Collections.singletonList(transfer), 0, 0, null, false, true, null)
        .show(((FragmentActivity) app.top).getSupportFragmentManager(), "PflegeberatungDialog");
    // shown() searches every window root, not only the activity's, because the dialog draws in a
    // window of its own.
    app.await(() -> shown("Die Pflegeberatung wurde gespeichert."), "the transfer step's success");

    app.tap("Unterschreiben");
    // Under Robolectric the tap only records the started intent; open() checks that it names
    // AppInAppActivity and builds that activity itself.
    View page = open(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    View pad = page.findViewById(R.id.paintView);
    // The pad is looked up once and used for both signatures, which holds only while the screen
    // keeps the same pad view after the first continue.
    sign(pad);
    page.findViewById(R.id.continueButton).performClick();
    sign(pad);
    page.findViewById(R.id.continueButton).performClick();
    app.await(() -> {
      try {
        // The body must hold a fixed prefix under "unterschriftPFK", so a missing or empty
        // signature keeps the wait from succeeding.
        return StandIn.received("pflegeberatung-pdf").contains("\"unterschriftPFK\":\"iVBOR");
      } catch (Exception e) {
        // The lambda cannot throw a checked exception, so a failure reading StandIn is rethrown as
        // an AssertionError and ends the test instead of reading as false.
        throw new AssertionError(e);
      }
    }, "the signed record at the stand-in");
    // Receipt at StandIn alone does not show that the app stored the outcome, so the local
    // record's status is awaited as well.
    app.await(() -> NorlaniaApp.getInstance().getCore().getMessageFactory().findPflegeberatung(record.getTid())
        .getübertragungsstatus() == Pflegeberatung.Uebertragungsstatus.MIT_UNTERSCHRIFT, "the record stored as signed");

    // "PDF anzeigen" on the counselling page
    Bundle shown = new Bundle();
    // The record is read back after signing, so the PDF-only screen gets its stored, signed state.
    shown.putParcelable("AR_PFLEGEBERATUNG",
        NorlaniaApp.getInstance().getCore().getMessageFactory().findPflegeberatung(record.getTid()));
    View pdf = open(AppInAppActivity.createIntent(RuntimeEnvironment.getApplication(),
        PflegeberatungSignatureFragment.class.getName(), shown));
    View more = pdf.findViewById(R.id.continueButton);
    // Without the pad, the continue button must be visible and enabled at once, with nothing to
    // sign first.
    assertTrue(more.isShown() && more.isEnabled());
    more.performClick();
    // The PDF image's context is the activity, so isFinishing shows that the click closed the
    // screen.
    assertTrue(((Activity) pdf.findViewById(R.id.pdfImage).getContext()).isFinishing());
  }

  /** Starts the signature screen's activity and waits for its PDF page; gives the screen's view. */
  private View open(Intent intent) throws Exception {
    // The intent's text is the failure message, so a null or wrong intent shows what was actually
    // started.
    assertTrue(String.valueOf(intent), intent != null && AppInAppActivity.class.getName().equals(intent.getComponent().getClassName()));
    AppInAppActivity activity = Robolectric.buildActivity(AppInAppActivity.class, intent).setup().get();
    View view = activity.getWindow().getDecorView();
    // Returning before the drawable is set would let the pad and buttons be used before the PDF
    // page is drawn.
    app.await(() -> ((ImageView) view.findViewById(R.id.pdfImage)).getDrawable() != null, "the PDF page");
    return view;
  }

  /** A finger drawn across the pad. */
  private void sign(View pad) throws Exception {
    // All three events share the down time t; the move at t+50 and the up at t+100 make one stroke
    // from (20, 20) to (200, 80).
    long t = SystemClock.uptimeMillis();
    pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, 20, 0));
    pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 200, 80, 0));
    pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 200, 80, 0));
    app.idle(300);
  }

  // True as soon as any window root holds a view with that text; false when none does.
  private static boolean shown(String text) {
    for (View root : AppDriver.roots()) {
      if (AppDriver.find(root, text) != null) {
        return true;
      }
    }
    return false;
  }
}
