/*
 * Hosts the "my shift" screen in an empty container and keeps the user on it while its own
 * fragments are on top of the back stack. Any other case hands back to the base class, and
 * finishing plays a zoom-out animation.
 */
package de.norlania.f3.activities;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.log.Logger;

import de.norlania.state.app.AppTask;
import de.norlania.f3.app.BaseActivity;
import de.norlania.f3.de.full.R;
import de.norlania.f3.fragments.MeinDienstFragment;
import de.norlania.f3.fragments.PlanungsaenderungFragment;

public final class MyJobActivity extends BaseActivity {
    public MyJobActivity() {
        super(AppTask.MEIN_DIENST, R.layout.activity_empty_container);
    }

    @Override
    public final void handleBack() {
        Logger.getLogger().trace(7, "MyJobActivity.handleOnBack", "<<called>>");
        FragmentManager fragmentManager = getSupportFragmentManager();
        int index = fragmentManager.getBackStackEntryCount();
        // Looks at the top back-stack entry; an entry without a name would make getName() return
        // null here.
        if (index > 0) {
            index--;
            // stay on the screen while one of the own fragments is on top of the back stack
            if (fragmentManager.getBackStackEntryAt(index).getName().equals("MeinDienstFragment")
                    || fragmentManager.getBackStackEntryAt(index).getName().equals(PlanungsaenderungFragment.TAG)) {
                return;
            }
        }
        Logger.getLogger().verbose(7, "MyJobActivity.handleOnBack", "calling super.handleOnBack()");
        super.handleBack();
    }

    @Override
    public String getScreenName() {
        return "MyJobActivity";
    }

    @Override
    protected void onCreateContent(Bundle bundle) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // The start fragment is not added to the back stack, so an empty stack falls through to
        // the base back handling.
        transaction.replace(R.id.container, MeinDienstFragment.newInstance());
        transaction.commit();
    }

    @Override
    public void finish() {
        super.finish();
        // The animation is set after super.finish() so that it applies to the closing transition.
        overridePendingTransition(R.anim.lighten, R.anim.zoom_mein_dienst_zu_strasse);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home first triggers back handling, and the item is then still passed on to the base
        // class.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }
}
