/*
 * Runs the network check screen without an action bar and ignores the back button while that bar
 * is hidden. Leaving the screen in any way finishes the activity through onPause.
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
import de.norlania.f3.fragments.SystemStatusInternetPruefenFragment;

public final class NetzpruefungActivity extends BaseActivity {
    public NetzpruefungActivity() {
        super(AppTask.NETZPRÜFUNG, R.layout.activity_empty_container);
    }

    @Override
    public final void handleBack() {
        String screenTag = screenTag("handleOnBack");
        Logger.getLogger().trace(11, screenTag, "<<called>>");
        ActionBar actionBar = getSupportActionBar();
        // Back is forwarded only while an action bar exists and is showing; otherwise it is only
        // logged.
        if (actionBar != null && actionBar.isShowing()) {
            super.handleBack();
            return;
        }
        Logger.getLogger().trace(11, screenTag, "ignoriere Back-Button, da keine ActionBar sichtbar");
    }

    @Override
    public String getScreenName() {
        return "NetzpruefungActivity";
    }

    @Override
    protected void onCreateContent(Bundle bundle) {
        hideActionBar();
        // A recreated activity keeps its restored fragment.
        if (!shouldSkipRestore(bundle)) {
            return;
        }
        // The check fragment is added to the back stack. commitAllowingStateLoss lets the commit
        // go through even if the state has already been saved.
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.add(R.id.container, SystemStatusInternetPruefenFragment.newInstance());
        transaction.addToBackStack("SystemStatusInternetPruefenFragment");
        transaction.commitAllowingStateLoss();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Logger.getLogger().debug(7, "NetzpruefungActivity.onOptionsItemSelected", "<<called>>");
        if (item.getItemId() != android.R.id.home) {
            return false;
        }
        onBackPressed();
        return true;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Any pause, including switching apps, ends this screen, so a fresh check is needed on
        // return.
        finish();
    }
}
