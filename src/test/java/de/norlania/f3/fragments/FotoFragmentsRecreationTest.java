/*
 * Both tests rebuild a photo fragment the way the framework does and check what it shows
 * afterwards. The first builds a FotoAnhangDetailFragment from a server attachment and makes a
 * second instance through FragmentFactory with a copy of its arguments. It shows only that copy as
 * the single step of a MultiStepDialogFragment, then reads its title. The second shows a
 * FotoLoeschenDialog under a tag, recreates the activity through its controller, and finds the
 * restored dialog by the same tag.
 */
package de.norlania.f3.fragments;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentFactory;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;

import app.util.DateHelper;
import de.norlania.f3.de.full.R;
import de.norlania.f3.models.BackendId;
import de.norlania.f3.models.cupboard.StrukturierteInformationsSammlungAnhang;
import de.norlania.f3.view.MultiStepDialogFragment;

/**
 * The photo screens' fragments as Android recreates them after a rotation or a process restore: by
 * their class name, then their saved arguments; each comes back with what it showed.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h800dp-mdpi")
@LooperMode(LooperMode.Mode.PAUSED)
public class FotoFragmentsRecreationTest {

  @Test
  public void aSisAttachmentsPhotoListComesBackWithItsTitle() {
    // An attachment of type KUNDENFOTO dated today; the title checked below, "Kundenfoto", is what
    // the step shows for this type.
    StrukturierteInformationsSammlungAnhang anhang = StrukturierteInformationsSammlungAnhang.vomServer(new BackendId("1"),
        new BackendId("2"), StrukturierteInformationsSammlungAnhang.Type.KUNDENFOTO,
        DateHelper.formatDate(System.currentTimeMillis()), "Anna Ahorn", new BackendId("3"));
    // shown is never attached; only its arguments reach the screen, through again.
    FotoAnhangDetailFragment shown = FotoAnhangDetailFragment.Companion.newInstance(anhang);
    FotoAnhangDetailFragment again = (FotoAnhangDetailFragment) new FragmentFactory()
        .instantiate(getClass().getClassLoader(), FotoAnhangDetailFragment.class.getName());
    again.setArguments(new Bundle(shown.getArguments()));

    AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
    activity.setTheme(R.style.AppTheme);
    new MultiStepDialogFragment(Collections.singletonList(again), 0, 0, (cancelled, data) -> { }, false, true, null)
        .show(activity.getSupportFragmentManager(), "SisAnhangDetails");
    // Runs the dialog's show transaction so the step has been created before its title is read.
    shadowOf(Looper.getMainLooper()).idle();

    assertEquals("Kundenfoto", again.getStepTitle());
  }

  @Test
  public void theDeleteQuestionComesBackWithItsPhoto() {
    ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class).setup();
    new FotoLoeschenDialog(42L).show(controller.get().getSupportFragmentManager(), "BottomsheetDialogDeleteFoto");
    shadowOf(Looper.getMainLooper()).idle();

    // recreate() destroys the activity and builds a new one from its saved state, so the dialog
    // found afterwards is a new instance; the id 42 has to come through that state.
    controller.recreate();
    shadowOf(Looper.getMainLooper()).idle();

    FotoLoeschenDialog again = (FotoLoeschenDialog) controller.get().getSupportFragmentManager()
        .findFragmentByTag("BottomsheetDialogDeleteFoto");
    assertEquals(42L, again.getFotoId());
  }
}
