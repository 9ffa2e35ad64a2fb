/*
 * Entry activity with the action bar hidden; it shows the start menu greeting only when started
 * with the "ARG_START_WITH_MENU" extra set. Back is ignored while no action bar is showing.
 */
package de.norlania.f3.activities;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.FragmentTransaction;

import app.log.Logger;

import de.norlania.state.app.AppTask;
import de.norlania.f3.app.BaseActivity;
import de.norlania.f3.de.full.R;
import de.norlania.f3.fragments.StartmenueBegruessungFragment;

public final class SplashActivity extends BaseActivity {
    public SplashActivity() {
        super(AppTask.START, R.layout.activity_empty_container);
    }

    @Override
    public final void handleBack() {
        String screenTag = screenTag("handleOnBack");
        Logger.getLogger().trace(11, screenTag, "<<called>>");
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null && actionBar.isShowing()) {
            super.handleBack();
            return;
        }
        Logger.getLogger().trace(11, screenTag, "ignoriere Back-Button, da keine ActionBar sichtbar");
    }

    @Override
    public String getScreenName() {
        return "SplashActivity";
    }

    @Override
    protected void onCreateContent(Bundle bundle) {
        hideActionBar();
        Bundle extras = getIntent().getExtras();
        // The empty-container check keeps a recreated activity, whose fragment was restored, from
        // getting a second greeting fragment.
        if (extras != null && extras.getBoolean("ARG_START_WITH_MENU")
                && getSupportFragmentManager().findFragmentById(R.id.container) == null) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.add(R.id.container, StartmenueBegruessungFragment.newInstance());
            transaction.commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Logger.getLogger().debug(7, "SplashActivity.onOptionsItemSelected", "<<called>>");
        if (item.getItemId() != android.R.id.home) {
            return false;
        }
        onBackPressed();
        return true;
    }
}
