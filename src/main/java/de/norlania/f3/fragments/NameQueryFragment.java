package de.norlania.f3.fragments;

import android.graphics.Bitmap;
import android.view.View;

import de.norlania.core.app.RemoteConfig;
import de.norlania.state.app.AppHandler;
import de.norlania.state.app.AppTask;
import de.norlania.f3.app.BaseActivity;
import de.norlania.state.app.NorlaniaApp;
import de.norlania.f3.de.full.R;
import de.norlania.f3.io.NorlaniaSimpleStorage;
import de.norlania.f3.models.cupboard.Mitarbeiter;

import app.log.Logger;
import net.dorraro.Services;
import app.policy.AndroidDevice;
import app.helpers.CinHelper;
import app.helpers.SelfieBitmapLoader;
import de.norlania.core.app.Config;
import app.core.AppSettings;
import app.core.ItemCallback;
import app.text.CalendarUtilsKt;

import java.util.Calendar;

/**
 * Diese Klasse erweitert {@link StartmenueFragment} und füllt die Methoden für die Namensabfrage
 *
 */
public class NameQueryFragment extends StartmenueFragment {

    public NameQueryFragment() {
        super(AppTask.ANMELDUNG, true);
    }

    public static NameQueryFragment newInstance() {
        return new NameQueryFragment();
    }

    /**
     * (Abstrakte Methode) Wird von der Superklasse verwendet. Stellt Zugriff auf das Bild in der
     * Mitte des Bildschirms bereit.
     *
     * @return Resource-Id des Bildes in der Mitte des Bildschirms.
     */
    @Override
    final protected int getCentralIconRes() {
        return R.drawable.startmenue_questionmark;
    }

    /**
     * (Abstrakte Methode) Wird von der Superklasse verwendet. Stellt Zugriff auf den Text für den
     * negativen Button bereit.
     *
     * @return Der Text für den negativen Button.
     */
    @Override
    final protected String getNegativeButtonText() {
        return getString(R.string.login_nein_korrigieren);
    }

    /**
     * (Abstrakte Methode) Wird von der Superklasse verwendet. Stellt Zugriff auf den Text für den
     * neutralen Button bereit.
     *
     * @return Der text für den neutralen Button.
     */
    @Override
    final protected String getNeutralButtonText() {
        return null;
    }

    @Override
    final protected String getPositiveButtonText() {
        return getString(R.string.allgemein_ja);
    }

    @Override
    final protected String getAdditionalText() {
        return null;
    }

    /**
     * Overrides the {@link StartmenueFragment#onNegativeButtonClick()} to handle the case that the
     * shown name is not correct: the number pad login screen is shown.
     */
    @Override
    final protected void onNegativeButtonClick() {
        final BaseActivity activity = getNorlaniaActivity();

        // Without an activity the click does nothing and input is not blocked.
        if (activity != null) {
            // Input stays blocked until onSelected runs. No other path here unblocks it.
            activity.blockUserInput(true);

            getPresenter().saveRecord(new ItemCallback() {

                @Override
                public void onSelected(AppSettings p_Payload) {
                    // The chosen config is stored before the screen switches to the number pad.
                    NorlaniaApp.getInstance().setConfig(p_Payload);
                    activity.getSupportFragmentManager()
                            .beginTransaction()
                            .replace(R.id.container, new LoginNumberPadFragment())
                            .commit();
                    activity.blockUserInput(false);
                }

            });
        }
    }

    /**
     * True when more whole days than the remote setting have passed since the update was
     * announced.
     */
    final boolean isUpdateEnforced(long timeNow, long timeUpdateRecommended) {
        Calendar now = Calendar.getInstance();
        Calendar updateRecommended = Calendar.getInstance();
        now.setTimeInMillis(timeNow);
        updateRecommended.setTimeInMillis(timeUpdateRecommended);
        final long daysRecommended = CalendarUtilsKt.daysBetween(updateRecommended, now);
        final int enforceAfterDays = RemoteConfig.getInt(Config.KEY_UPDATE_ENFORCE_DAYS);
        // Strictly greater: with a setting of 7, a gap of 7 days is not enforced and a gap of 8
        // is.
        return daysRecommended > (enforceAfterDays);
    }

    final boolean isUpdateReminderDue(long timeNow, long timeLastReminded) {
        Calendar now = Calendar.getInstance();
        Calendar lastReminded = Calendar.getInstance();
        now.setTimeInMillis(timeNow);
        lastReminded.setTimeInMillis(timeLastReminded);
        final long daysDifference = CalendarUtilsKt.daysBetween(lastReminded, now);
        final int remindAfterDays = RemoteConfig.getInt(Config.KEY_UPDATE_REMIND_DAYS);
        // Strictly greater, as in isUpdateEnforced. A setting of 0 makes the reminder due from the
        // first day after the last one.
        return daysDifference > (remindAfterDays);
    }

    @Override
    public final boolean isActionable() {
        return true;
    }

    /**
     * Overrides the {@link StartmenueFragment#onPositiveButtonClick()} to handle the case that the
     * shown name is correct.
     * If there is a new version of the app available the new {@link StartmenueUpdateFragment}
     * notifies the user about it.
     */
    @Override
    final protected void onPositiveButtonClick() {
        // The update check runs only when connected and on a metered, high-speed network. The cast
        // needs the network status to be a DetailedNetworkStatus, or it throws ClassCastException.
        // Short-circuiting means the cast is reached only when the first two checks pass.
        if (NorlaniaApp.getInstance().getCore().canCallOffline() && Services.getNetworkStatus().isMetered() && ((AndroidDevice) Services.getNetworkStatus()).isHighSpeedConnection()) {
            final int publicVersion = RemoteConfig.getInt(Config.KEY_RECENT_VERSION);
            // An update counts as available only when the remote version is strictly larger than
            // this fixed code. An equal value takes the else branch.
            final int privateVersionCode = 1916312004;
            // compare remote values with app values
            if (privateVersionCode < publicVersion) {
                // If a higher version of the app is available, the StartmenueUpdateFragment informs
                // the user about it
                final long timeUpdateInformed = RemoteConfig.getLong(Config.KEY_RECENT_VERSION_SINCE);
                Logger.getLogger().debug(7, "StartmenueNamensabfrageFragment.update", "Newer version known: " + publicVersion + " @" + timeUpdateInformed);
                final boolean enforce = isUpdateEnforced(Services.getClock().currentTimeMillis(), timeUpdateInformed);
                final long timeLastRemindedOfUpdate = new NorlaniaSimpleStorage(NorlaniaApp.getInstance()).getUpdateLastReminded();
                final boolean remind = isUpdateReminderDue(Services.getClock().currentTimeMillis(), timeLastRemindedOfUpdate);
                // Either condition shows the update screen. The enforce flag is passed on so that
                // screen can tell a forced update from a reminder.
                if (enforce || remind) {
                    Logger.getLogger().debug(7, "StartmenueNamensabfrageFragment.update", "Display hint: remind=" + remind + ", enforce=" + enforce);
                    getActivity().getSupportFragmentManager()
                            .beginTransaction()
                            .setCustomAnimations(R.anim.fade_in, R.anim.fade_out, R.anim.fade_in, R.anim.fade_out)
                            .replace(R.id.container, StartmenueUpdateFragment.newInstance(enforce))
                            .commit();
                    // Don't do the login at this point, because should first go to update screen.
                    return;
                } else {
                    Logger.getLogger().debug(7, "StartmenueNamensabfrageFragment.update", "Display hint not shown. Last shown @" + timeLastRemindedOfUpdate);
                }
            } else {
                Logger.getLogger().debug(7, "StartmenueNamensabfrageFragment.update", "No newer version known");
                // no update reminders nessesary
                new NorlaniaSimpleStorage(NorlaniaApp.getInstance()).setUpdateLastReminded(0L);
            }
        }

        final BaseActivity activity = getNorlaniaActivity();

        // Without an activity no login is started.
        if (activity != null) {
            AppHandler.getInstance().onEmployeeLoggedIn(
                    currentTask,
                    activity);
        }
    }

    @Override
    protected void onNeutralButtonClick() {
    }

    /**
     * @return The name of the screen which is shown at the moment.
     */
    @Override
    public final String getScreenName() {
        return "StartmenueNamensabfrageFragment";
    }

    @Override
    final protected String getMainText(Mitarbeiter p_MA) {
        return String.format(getString(R.string.login_sind_sie), CinHelper.getAnzeigeName(p_MA));
    }

    /**
     * Loads the selfie and binds it to the central picture. If there is none, the greeting image
     * is shown instead.
     */
    @Override
    protected final void bindContent() {
        final Bitmap selfie = SelfieBitmapLoader.loadSelfie(getContext());
        if (selfie != null) {
            // Set the selfie once the layout has changed
            m_centralPicture.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    m_centralPicture.setImageBitmap(selfie);
                    // The listener removes itself, so the selfie is set only once and later
                    // layouts leave the image alone.
                    m_centralPicture.removeOnLayoutChangeListener(this);
                }
            });
        } else
            m_centralPicture.setImageResource(R.drawable.startmenue_begruessung);
    }
}
