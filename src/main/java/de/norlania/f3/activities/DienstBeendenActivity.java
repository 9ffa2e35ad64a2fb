/*
 * Hosts the end-of-shift (Dienst beenden) screen. The constructor hands BaseActivity the
 * DIENST_BEENDEN task and an empty container layout. onCreateContent puts DienstBeendenFragment
 * into that container when it is not restoring, and sets the background. A vehicle chosen in the
 * car-selection fragment is passed on to a kilometre fragment found by tag.
 */
package de.norlania.f3.activities;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.fragment.app.Fragment;

import de.norlania.state.app.AppTask;
import de.norlania.f3.app.BaseActivity;
import de.norlania.f3.de.full.R;
import de.norlania.f3.fragments.AbstractFahrtenbuchFahrzeugwahlFragment;
import de.norlania.f3.fragments.AbstractFahrtenbuchKilometerstandFragment;
import de.norlania.f3.fragments.DienstBeendenFragment;
import de.norlania.f3.models.Katalogeintrag;

/**
 * Activity implementation that shows the Fragment DienstBeendenFragment.
 */
public final class DienstBeendenActivity extends BaseActivity implements AbstractFahrtenbuchFahrzeugwahlFragment.OnCarSelectedListener {

    public DienstBeendenActivity() {
        super(AppTask.DIENST_BEENDEN, R.layout.activity_empty_container);
    }

    @Override
    public String getScreenName() {
        return "DienstBeendenActivity";
    }

    @Override
    protected void onCreateContent(final Bundle savedInstanceState) {
        // The fragment is added only when shouldSkipRestore allows it. Otherwise whatever the
        // fragment manager restored stays in place.
        if (shouldSkipRestore(savedInstanceState)) {
            getSupportFragmentManager().beginTransaction().add(R.id.container, DienstBeendenFragment.newInstance()).commit();
        }

        final View root = findViewById(R.id.root_relative_layout);
        root.setBackgroundResource(R.color.dienst_beenden_background);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // The toolbar home button acts as back, and the result still comes from the superclass.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public final void onCarSelected(final Katalogeintrag katalogeintrag) {
        // Looks up the fragment by the tag "DienstBeendenFragment". If it is missing or not a
        // kilometre fragment, the selection is ignored.
        final Fragment fragment = getSupportFragmentManager().findFragmentByTag("DienstBeendenFragment");
        if ((fragment != null) && (fragment instanceof AbstractFahrtenbuchKilometerstandFragment)) {
            final AbstractFahrtenbuchKilometerstandFragment kmStandFragment = (AbstractFahrtenbuchKilometerstandFragment) fragment;
            kmStandFragment.setSelectedVehicle(katalogeintrag);
        }
    }
}
