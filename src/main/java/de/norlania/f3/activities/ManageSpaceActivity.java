/*
 * Screen with a single button that clears all of the app's user data through ActivityManager and
 * then closes itself.
 */
package de.norlania.f3.activities;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;


import de.norlania.f3.de.full.R;

public final class ManageSpaceActivity extends AppCompatActivity {
    /**
     * If the ACTIVITY_SERVICE lookup does not return an ActivityManager, nothing is cleared, but
     * the activity still finishes.
     */
    private static final void clearAppData(ManageSpaceActivity activity, View view) {
        ActivityManager activityManager;
        Object systemService = activity.getSystemService(Context.ACTIVITY_SERVICE);
        if (systemService instanceof ActivityManager) {
            activityManager = (ActivityManager) systemService;
        } else {
            activityManager = null;
        }
        if (activityManager != null) {
            activityManager.clearApplicationUserData();
        }
        activity.finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_manage_space);
        findViewById(R.id.NUTZER_LOESCHEN_BUTTON).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                ManageSpaceActivity.clearAppData(ManageSpaceActivity.this, view);
            }
        });
    }
}
