/*
 * Start-menu screen that tells the employee an app update exists and lets them act on it. The
 * enforceUpdate flag is passed through the arguments by newInstance, read in onCreate, and chooses
 * the texts. When enforced, the main text asks to update now, the positive button reads OK and no
 * negative button is offered; otherwise the user can postpone. The positive button opens the Play
 * Store listing. The negative button records the reminder time and continues the login flow.
 */
package de.norlania.f3.fragments;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import de.norlania.state.app.AppHandler;
import de.norlania.state.app.AppTask;
import de.norlania.f3.app.BaseActivity;
import de.norlania.state.app.NorlaniaApp;
import de.norlania.f3.de.full.R;
import de.norlania.f3.io.NorlaniaSimpleStorage;
import net.dorraro.Services;
import de.norlania.f3.models.cupboard.Mitarbeiter;

import app.helpers.SelfieBitmapLoader;
import app.util.DateFormatter;

import java.util.List;

public class StartmenueUpdateFragment extends StartmenueFragment {

    /**
     * Stays false until onCreate reads the argument.
     */
    private boolean enforceUpdate = false;

    public StartmenueUpdateFragment() {
        super(AppTask.ANMELDUNG, true);
    }

    @Override
    public final boolean isActionable() {
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() is dereferenced without a check, so every instance must get its
        // arguments, as newInstance does.
        enforceUpdate = getArguments().getBoolean("ENFORCE_UPDATE_KEY", false);
    }

    @Override
    public final String getScreenName() {
        return "StartmenueUpdateFragment";
    }

    public static StartmenueUpdateFragment newInstance(boolean enforceUpdate) {
        final Bundle args = new Bundle();

        args.putBoolean("ENFORCE_UPDATE_KEY", enforceUpdate);

        StartmenueUpdateFragment fragment = new StartmenueUpdateFragment();
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    protected final int getCentralIconRes() {
        return R.drawable.startmenue_questionmark;
    }

    @Override
    protected final String getMainText(Mitarbeiter benutzer) {
        return getString(enforceUpdate
                ? R.string.login_update_bitte_jetzt_aktualisieren
                : R.string.login_update_verfuegbar
        );
    }

    @Override
    protected final String getAdditionalText() {
        return null;
    }

    @Override
    protected final String getPositiveButtonText() {
        return getString(enforceUpdate
                ? R.string.allgemein_ok
                : R.string.login_update_jetzt_aktualisieren
        );
    }

    @Override
    protected final String getNegativeButtonText() {
        // Returning null is how enforced mode removes the "remind later" choice.
        return enforceUpdate ? null : getString(R.string.login_update_spaeter_erinnern);
    }

    @Override
    protected final String getNeutralButtonText() {
        return null;
    }

    @Override
    protected final void onPositiveButtonClick() {
        openPlayStore(getContext());
    }

    @Override
    protected final void onNegativeButtonClick() {
        // Saves the current clock time as the last reminder, then hands control to AppHandler as
        // after a login, using the currentTask from StartmenueFragment.
        new NorlaniaSimpleStorage(NorlaniaApp.getInstance()).setUpdateLastReminded(Services.getClock().now());

        final BaseActivity activity = getNorlaniaActivity();
        // If no BaseActivity is attached, the time is still stored but the login flow does not
        // continue.
        if (activity != null) {
            AppHandler.getInstance().onEmployeeLoggedIn(currentTask, activity);
        }
    }

    @Override
    protected void onNeutralButtonClick() {
        // nothing
    }

    @Override
    protected void bindContent() {
        // The listener removes itself after the first layout change, so the bitmap is set only
        // once. Without a selfie, the greeting drawable is shown right away.
        final Bitmap b = SelfieBitmapLoader.loadSelfie(getContext());
        if (b != null) {
            // set the image after the layout
            m_centralPicture.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    m_centralPicture.setImageBitmap(b);
                    m_centralPicture.removeOnLayoutChangeListener(this);
                }
            });
        } else {
            m_centralPicture.setImageResource(R.drawable.startmenue_begruessung);
        }
    }

    /**
     * Resolves every activity that can open the market URI and starts only the first one from
     * com.android.vending. If none matches, the loop ends and nothing is opened.
     */
    private void openPlayStore(Context context) {
        String appPackageName = "com.example.app";
        final Uri mainURI = Uri.parse("market://details?id=" + appPackageName);
        final Intent intent = new Intent(Intent.ACTION_VIEW, mainURI);
        final PackageManager pm = context.getPackageManager();
        final List<ResolveInfo> list = pm.queryIntentActivities(intent, 0);

        for (final ResolveInfo info : list) {
            // only the Play Store app is used as target
            if (!info.activityInfo.applicationInfo.packageName.equals("com.android.vending")) {
                continue;
            }

            final ActivityInfo activity = info.activityInfo;
            final ComponentName name = new ComponentName(activity.applicationInfo.packageName, activity.name);
            // The flags and the explicit component are set only on the matching entry, just before
            // launch; break stops after that first match.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.setComponent(name);
            context.startActivity(intent);
            break;
        }
    }
}
