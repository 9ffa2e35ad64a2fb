/*
 * Base activity for the app's screens: it shows each screen as a fragment in the container view
 * and reacts to actions from the app state machine. onStart and onResume check permissions, device
 * time, device admin, Play services and crypto support, and the training-country setup. When these
 * pass, they hand the activity to AppHandler as delegate via continueStartup or
 * startSessionWithDelegate; otherwise a fragment or dialog explains what is missing. The state
 * machine calls handleAction from any thread, and processAction runs each action on the main
 * thread: it swaps the fragment in R.id.container, switches to another activity, or logs out and
 * exits. Alongside this, the class manages the blue navigation menu and its entries, the action
 * bar and news badge, a scroll-down indicator, a timed input block, and a crash handler that can
 * schedule a restart.
 */
package de.norlania.f3.app;

import android.Manifest;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.common.GoogleApiAvailability;

import de.norlania.core.app.CfgHandleWithDefault;
import de.norlania.core.app.Config;
import de.norlania.f3.activities.NetzpruefungActivity;
import de.norlania.f3.activities.SplashActivity;
import de.norlania.f3.activities.badgeevents.BadgeActions;
import de.norlania.f3.activities.strasse.StrasseActivity;
import de.norlania.f3.de.full.R;
import de.norlania.f3.dialog.InfoDialogFragment;
import de.norlania.f3.fragments.CandyShopViewPagerFragment;
import de.norlania.f3.fragments.DienstZurueckgebenFragment;
import de.norlania.f3.fragments.NorlaniaBeendenFragment;
import de.norlania.f3.fragments.NorlaniaBeendenImDienstDialogWegenInaktivitaetFragment;
import de.norlania.f3.fragments.GeburtstagsliederFragment;
import de.norlania.f3.fragments.GetabbteListenMitSucheFragment;
import de.norlania.f3.fragments.InkorrekteEinstellungenFragment;
import de.norlania.f3.fragments.KeineStammdatenVorhandenFragment;
import de.norlania.f3.fragments.KollegenGeburtstagFragment;
import de.norlania.f3.fragments.KundenauswahlFragment;
import de.norlania.f3.fragments.LizenzAnzeigenFragment;
import de.norlania.f3.fragments.LoginNumberPadFragment;
import de.norlania.f3.fragments.ListItem2;
import de.norlania.f3.fragments.RegistrierungBegruessungFragment;
import de.norlania.f3.fragments.RegistrierungGrundkonfigurationFragment;
import de.norlania.f3.fragments.SpaetereDiensteFragment;
import de.norlania.f3.fragments.SplashFragment;
import de.norlania.f3.fragments.StammdatenAktualisierenFragment;
import de.norlania.f3.fragments.StartmenueBegruessungFragment;
import de.norlania.f3.fragments.SystemStatusFragment;
import de.norlania.f3.fragments.SystemStatusInternetPruefenFragment;
import de.norlania.f3.fragments.TelefonierenFragment;
import de.norlania.f3.io.LocalSettingsStorage;
import de.norlania.f3.models.Dienstauftrag;
import de.norlania.f3.models.cupboard.Mitarbeiter;
import de.norlania.f3.models.ui.ChatRoom;
import de.norlania.f3.view.BlauesMenue;
import de.norlania.f3.view.ChatDrawerLayout;
import de.norlania.f3.view.ObservableScrollView;
import de.norlania.state.app.ActionDelegate;
import de.norlania.state.app.AppHandler;
import de.norlania.state.app.AppStateMachine;
import de.norlania.state.app.AppTask;
import de.norlania.state.app.NorlaniaApp;
import de.norlania.state.app.TaskRegistry;

import app.core.AppSettings;
import de.norlania.f3.sync.BuchungUploadWorker;
import app.core.Callback;
import app.core.ChatController;
import app.core.ModeSettings;
import app.core.SessionService;
import app.helpers.AudioPlayer;
import app.helpers.GoogleServicesHelper;
import app.helpers.NotificationHelper;
import app.log.Logger;
import net.dorraro.Services;
import netinfo.MobileNetworkAdapter;
import app.net.socket.SocketConnection;
import app.policy.AdminPolicy;
import app.util.Assertions;
import app.http.HttpConfig;

import pub.devrel.easypermissions.EasyPermissions;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Hashtable;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;

/**
 * Subclasses supply the host task and layout through the constructor and implement getScreenName
 * and onCreateContent. The class itself answers the state machine as ActionDelegate, stores
 * AsyncTasks as TaskRegistry, receives blue-menu callbacks and gets EasyPermissions results.
 */
public abstract class BaseActivity extends AppCompatActivity implements ActionDelegate,
TaskRegistry, BlauesMenue.MenuCallbacks, EasyPermissions.PermissionCallbacks {
    /**
     * Alle Berechtigungen, welche die App benötigt.
     */
    private static final String[] requiredPermissions = new String[] {
            Manifest.permission.ACCESS_NETWORK_STATE,
            Manifest.permission.INTERNET,
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.READ_PHONE_NUMBERS,
            Manifest.permission.CALL_PHONE,
            Manifest.permission.ACCESS_WIFI_STATE,
            Manifest.permission.GET_ACCOUNTS,
            Manifest.permission.WAKE_LOCK,
            Manifest.permission.CAMERA
        };
    /** Die Standard-Toolbar */
    private Toolbar actionBarDefault;
    /** Die Platzhalter-Toolbar */
    private Toolbar actionBarDummy;
    /** Das GUI-Element für den Chat.*/
    private ChatDrawerLayout chatDrawer;
    /** Der Controller für das Blaue Menü.*/
    private BlauesMenue blauesMenu;
    
    /**
     * Der Listener, über den die Actionbar und das Menü eingerichtet werden.
     */
    private BadgeActions actionBarListener;
    /** Ob der Swing-Button sichtbar ist, d.h. ob die externe App installiert ist.*/
    private boolean swingButtonVisible;
    
    /**
     * Set only through setScrollIndicatorEnabled. When false, setupScrollIndicator just hides the
     * indicator, the update methods never show it, and the retry runnables stop rescheduling
     * themselves.
     */
    private boolean scrollIndicatorEnabled;
    
    /**
     * Die Layout-Ressource dieser Activity.
     */
    private final int layoutResId;
    /** Die registrierten AsyncTask-Objekte, welche von der Activity gestartet werden. */
    private final Hashtable<String, AsyncTask<?, ?, ?>> registeredTasks = new Hashtable<String, AsyncTask<?, ?, ?>>();
    /** Die Hintergrund-Jobs (Coroutines) der Bildschirme dieser Activity. */
    private final JobManager jobManager = new JobManager();

    /**
     * Snapshot of the fragment back stack as of the last change, so that onBackStackChanged can
     * work out which entries were just popped.
     */
    private final ArrayList<FragmentManager.BackStackEntry> backStackEntries =
        new ArrayList<FragmentManager.BackStackEntry>();

    /**
     * Handler of the most recent scroll-indicator retry loop; attachScrollListeners replaces it
     * for each list or scroll view it hooks, after cancelPendingScroll has dropped the previous
     * handler's pending callbacks.
     */
    private Handler handler;

    /**
     * {@code true}, wenn die App über eine Beenden-Aktion beendet wurde.
     */
    private boolean logoutPending = false;

    /**
     * Passed to AppHandler on startKernelSession, startSessionWithDelegate, activityPaused and
     * activityStopped, so that it is told which task each lifecycle report belongs to.
     */
    public final AppTask host;
    /**
     * The training-country dialog; non-null while it is shown and reset in onLanguageSelected.
     * onPause reads it so that a training build is not finished while the user still has to
     * choose.
     */
    private AlertDialog alertDialog;
    /**
     * Null until the first onResume, which overwrites it with the result of the Play services
     * check; the same value is passed back into each later checkPlayServices call.
     */
    private Boolean certificateChecked;
    /**
     * Tag of the last AbsListView that attachScrollListeners hooked, used by its rule that skips
     * the history list.
     */
    private Object currentTag;
    /**
     * Saved-state bundle held back in onCreate when the core is not yet initialized, and handed to
     * onCreateContent when KERN_STARTED_ACTION arrives.
     */
    private Bundle savedState;

    /** {@code true}, wenn ein modaler Zustand besteht */
    private boolean modal = false;
    /** Ob das Navigieren erlaubt ist */
    private boolean navigationAllowed = true;

    /**
     * True while a permission request has been issued and not yet settled, so that
     * verifyPermissions asks only once; onResume clears it after a check during which it was
     * already set.
     */
    private boolean permissionsDenied = false;
    /** Sind alle benötigten Berechtigungen vorhanden? */
    private boolean permissionsGranted = false;
    /** Wurde die Ersteinrichtung bereits durchgeführt? */
    private boolean setupDone = false;
    /** Ob die Nutzereingaben auf der jeweiligen Activity blockiert werden.*/
    private boolean inputBlocked = false;
    
    /**
     * System.nanoTime value taken by blockUserInput(true); isInputBlocked measures the block's age
     * from it.
     */
    private long inputBlockStart = -1;

    /** {@code true} zwischen {@code onStart()} und {@code onStop()}.*/
    private boolean resumed = false;

    /**
     * Überprüft, ob Crypto überhaupt vom Datenendgerät unterstützt wird.
     *
     * @return False, wenn es nicht unterstützt wird.
     */
    private boolean hasCryptoSupport() {
        // In demo mode the cipher lookup is skipped and support is assumed.
        if (NorlaniaApp.getInstance().isCoreInitialized() && NorlaniaApp.getInstance().getCore().isDemoMode()) {
            return true;
        }

        // Asks the security providers for an AES/CBC/PKCS7Padding cipher. If it is unavailable,
        // the error dialog appears and its OK button throws CryptoFailureException, which the
        // restart handler treats as a crash that must not restart the app. onResume starts the
        // session only when this returns true.
        try {
            if (Cipher.getInstance("AES/CBC/PKCS7Padding") == null) {
                return false;
            }
        } catch (NoSuchAlgorithmException | NoSuchPaddingException e) {
            showCryptoErrorDialog();
            return false;
        }

        return true;
    }



    /**
	 * Basisklasse der Activities der App.
	 * @param hostHandle Der Handler, an den die Activity ihre Lebenszyklus-Ereignisse meldet.
	 * @param layoutResId Die Resource-ID, welche für die GUI für diese Activity steht.
	 */
	public BaseActivity(AppTask hostHandle, int layoutResId) {
	    // Both values are final; layoutResId is inflated in onCreate, and host identifies this
	    // activity's task to AppHandler.
	    this.host = hostHandle;
		this.layoutResId = layoutResId;
	}

	/**
	 * Zeigt an, dass die Datumseinstellung ungültig ist.
	 */
	private void showIncorrectSettings() {
		// Called from onStart when the device time is not accepted. The tag lookup keeps a second
		// copy of the fragment from replacing an existing one, and commitAllowingStateLoss lets
		// the commit go through even after the activity's state has been saved.
		FragmentManager fragmentManager = getSupportFragmentManager();
        Fragment inkorrekteEinstellungenFragment =
                fragmentManager.findFragmentByTag("INKORREKTE_EINSTELLUNGEN_FRAGMENT_TAG");
        if (null == inkorrekteEinstellungenFragment) {
            inkorrekteEinstellungenFragment = InkorrekteEinstellungenFragment.newInstance(
                    true, false, getString(R.string.dialog_description_datum_falsch));
            fragmentManager.beginTransaction()
                    .replace(R.id.container, inkorrekteEinstellungenFragment, "INKORREKTE_EINSTELLUNGEN_FRAGMENT_TAG")
                    .commitAllowingStateLoss();
        }
	}

    /**
     * Überprüft, ob die benötigten Berechtigungen vorliegen, und setzt die dafür benötigte Variable.
     * Wenn Berechtigungen fehlen, wird ein zugehöriger Dialog angezeigt.
     */
    private void verifyPermissions() {
        // Runs on each onResume. Granted results arrive later through onRequestPermissionsResult,
        // which EasyPermissions turns into onPermissionsGranted or onPermissionsDenied.
        final String TAG = screenTag("checkPermissions");
        Logger.getLogger().trace(15, TAG, "<<called>>");
        // The assignment inside the condition refreshes permissionsGranted on every call, whatever
        // the outcome.
        if (!(permissionsGranted = EasyPermissions.hasPermissions(this, requiredPermissions))) {
            Logger.getLogger().info(15, TAG, "Missing permissions! :-/");
            // Only one request is issued until permissionsDenied is cleared again, so returning
            // from the system dialog does not prompt a second time straight away; request code 1
            // is the only code this class uses.
            if (!permissionsDenied) {
                permissionsDenied = true;
                EasyPermissions.requestPermissions(this, getString(R.string.allgemein_keine_berechtigungen),
                        1, requiredPermissions);
            }
        } else {
            Logger.getLogger().verbose(15, TAG, "Permissions all fine :-)");
            permissionsDenied = false;
        }
    }

    /**
     * removeCallbacksAndMessages(null) drops every pending runnable on the handler, which here
     * means the scroll-indicator retry loop; this is a no-op before the first list or scroll view
     * was hooked.
     */
    private void cancelPendingScroll() {
        if (null != (handler)) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Shown by the lock menu entry when the kernel state is DIENST_GEHOLT, offering three choices
     * instead of locking at once. Each choice puts the menu back to inactive and refreshes the
     * action bar.
     */
    private void showDienstGeholtDialog() {
        InfoDialogFragment.Builder builder = new InfoDialogFragment.Builder();
        builder.verticalList(true);
        builder.title(getString(R.string.dageholt_sperren_titel));
        builder.description(getString(R.string.dageholt_sperren_text));
        builder.negativeButton(getString(R.string.dageholt_sperren_abbrechen),
                        new InfoDialogFragment.ButtonCallback() {
                    // Every button resets the menu and refreshes the action bar; only this one
                    // also calls dismiss on the dialog.
                    @Override public void onClick(DialogFragment dialog) {
                        dialog.dismiss();
                        BlauesMenue.setStateInactive();
                        setupActionBarAndDrawer();
                    }
                });
        builder.neutralButton(getString(R.string.dageholt_sperren_dienstzurückgeben),
                        new InfoDialogFragment.ButtonCallback() {
                    @Override public void onClick(DialogFragment dialog) {
                        BlauesMenue.setStateInactive();
                        setupActionBarAndDrawer();
                        // The named back-stack entry lets Back return from the duty-return screen
                        // to the screen underneath.
                        getSupportFragmentManager().beginTransaction().replace(R.id.container, new
                                DienstZurueckgebenFragment())
                                .addToBackStack("DienstZurueckgebenFragment").commit();
                    }
                });
        builder.positiveButton(getString(R.string.dageholt_sperren_dienstbehalten),
                        new InfoDialogFragment.ButtonCallback() {
                    @Override public void onClick(DialogFragment dialog) {
                        BlauesMenue.setStateInactive();
                        setupActionBarAndDrawer();
                        // Keeping the duty ends the same way as lockApplication does in every
                        // other state: offline mode is switched on.
                        AppHandler.getInstance().setOfflineMode(true);
                    }
                });
        builder.build().show(getSupportFragmentManager(), "daGeholtSperrenDialog");
    }

    /**
     * The null check keeps repeated onStart calls from stacking dialogs; setCancelable(false)
     * forces a choice before startup can continue.
     */
    private void showTrainingDialog() {
        if (null == alertDialog) {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
            alertDialogBuilder.setCancelable(false);
            alertDialogBuilder.setTitle(getString(R.string.schulungsdialog_titel));
            alertDialogBuilder.setItems(new CharSequence[] {
                      getString(R.string.schulungsmodus_landwaehlen_de)
                    , getString(R.string.schulungsmodus_landwaehlen_ch)
                    , getString(R.string.schulungsmodus_landwaehlen_en)
                    , getString(R.string.schulungsmodus_landwaehlen_vertrieb)
                }
                , new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int pos) {
                        // Item positions map to codes as follows: 0 gives de, 1 ch, 2 en, and 3
                        // keeps de but marks the sales version. For example, tapping the fourth
                        // item calls onLanguageSelected(dialog, "de", true).
                        String countryCode = "de";
                        switch (pos) {
                            case 1:
                                countryCode = "ch";
                                break;
                            case 2:
                                countryCode = "en";
                                break;
                        }
                        onLanguageSelected(dialog, countryCode, pos == 3);
                    }
                });
            alertDialog = alertDialogBuilder.create();

            alertDialog.show();
        }
    }

    /**
     * When the core is up, it calls deleteMessage with the current employee's id and an empty
     * string, restarts the chat controller, logs out unless keepSession is true, and resets the
     * core. Notifications are then cleared and the home screen is brought to the front; the caller
     * finishes the activities.
     */
    private void logoutAndExit(boolean keepSession) {
        if (NorlaniaApp.getInstance().isCoreInitialized()) {
            SessionService session = NorlaniaApp.getInstance().getCore();
            ChatController roomManager = session.getState();

            Mitarbeiter me = session.getMessageFactory().getMitarbeiter();
            if (null != me) {
                roomManager.deleteMessage(me.getMid(), "");
            }
            roomManager.onStart();

            if (!keepSession) {
                roomManager.logout();
            }
            NorlaniaApp.getInstance().getCore().reset();
        }
        NotificationHelper.cancelAllNotifications(this);

        Logger.getLogger().debug(14, screenTag("norlaniaBeenden"), "<<called>>");

        Intent home = new Intent(Intent.ACTION_MAIN);
        home.addCategory(Intent.CATEGORY_HOME);
        home.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(home);
    }

    /**
     * If the activity is finishing or stopped, no fragment can be shown, so the app logs out and
     * leaves directly; otherwise the inactivity screen goes on the back stack so that Back can
     * dismiss it.
     */
    private void showInactivityDialog() {
        Logger.getLogger().verbose(7, screenTag("norlaniaBeendenImDienstDialogWegenInaktivität"), "<<called>>");
        if (isActivityUnavailable()) {
            logoutAndExit(false);
        } else {
            getSupportFragmentManager().beginTransaction().replace(R.id.container,
                    new NorlaniaBeendenImDienstDialogWegenInaktivitaetFragment())
                    .addToBackStack("NorlaniaBeendenImDienstDialogWegenInaktivitaetFragment").commit();
        }
    }

    /**
     * The four flags of the quit action are passed unchanged to NorlaniaBeendenFragment, which
     * decides what happens after the screen is shown.
     */
    private void showFinishFragment(AppStateMachine.SplashQuitAction quitAction) {
        // Ignored outside onStart to onStop. When finishing, the app quits instead of
        // showing the quit fragment.
        if (!resumed) {
            return;
        }

        final FragmentManager manager = getSupportFragmentManager();
        // Pops the whole back stack synchronously, so that the quit screen replaces a clean
        // container and Back cannot reach earlier screens.
        while (manager.getBackStackEntryCount() > 0) {
            manager.popBackStackImmediate();
        }
        if (isActivityUnavailable()) {
            AppHandler.getInstance().quitApp();
        } else {
            getSupportFragmentManager().beginTransaction().replace(R.id.container, NorlaniaBeendenFragment.newInstance(
                    quitAction.keepSplash, quitAction.finishApp,
                    quitAction.restartApp, quitAction.lockApp))
                    .commit();
        }
    }

    /**
     * Ignored while not between onStart and onStop. Pending uploads are only looked up when the
     * session is active; otherwise upload stays false.
     */
    private void finishDutyOrExit() {
        if (!resumed) {
            return;
        }

        boolean upload = false;
        if (getSessionHelper().isActive()) {
            upload = BuchungUploadWorker.Companion.hasPendingUploads();
        }
        // A finishing activity shows no fragment. Pending uploads are sent first, and the app
        // quits whether the upload is accepted or rejected.
        if (isActivityUnavailable()) {
            if (upload) {
                getSessionHelper().upload(new Callback() {
                    @Override
                    public void onAccept() {
                        AppHandler.getInstance().quitApp();
                    }
    
                    @Override
                    public void onReject() {
                        AppHandler.getInstance().quitApp();
                    }
                });
            } else {
                AppHandler.getInstance().quitApp();
            }
        } else {
            // In the visible case the inactivity quit fragment receives the upload flag and takes
            // over the upload itself.
            getSupportFragmentManager().beginTransaction()
                   .replace(R.id.container, NorlaniaBeendenFragment.newInactivityInstance(upload))
                   .commit();
        }
    }

    /**
     * Builds the navigation entries in a fixed order. Unlocked: header, line, the additional
     * entries (customers, songs if enabled, phone, later duties unless reduced, lock), then
     * status. Locked and AUSSER_DIENST with songs enabled: header, line, songs, status, lists,
     * shadow divider, then the additional entries built with kernUnlocked false. In the
     * NICHT_REGISTRIERT state the locked list ends after status.
     */
    private final Collection<ListItem2> buildNavigationItems(
            AppStateMachine.KernState kernState, boolean kernUnlocked) {
        ArrayList<ListItem2> listItems = new ArrayList<ListItem2>();

        listItems.add(new ListItem2(getString(R.string.navigation_drawer_inhalt)));
        listItems.add(new ListItem2(ListItem2.DividerStyle.LINE));

        // The birthday-songs entry appears in one branch only: here when locked, or inside
        // addAdditionalItems when unlocked, so it never shows twice.
        if (kernUnlocked) {
            this.addAdditionalItems(listItems, kernState, kernUnlocked);
        } else if (Config.getBooleanWithDefault(AppSettings.birthdaySongs)) {
            listItems.add(new ListItem2(getString(R.string.geburtstagslieder_titel),
                    R.drawable.navdrawer_cake_song,
                    new Runnable() {
                        @Override
                        public void run() {
                            // Page entries switch the blue menu to page mode and push their
                            // fragment under the NAVIGATION_DRAWER_AKTIV name, which
                            // onEntrySelected and the back-stack listener use to find drawer
                            // pages.
                            BlauesMenue.setStatePage();
                            getSupportFragmentManager().beginTransaction()
                                    .replace(R.id.container,
                                            new GeburtstagsliederFragment())
                                    .addToBackStack("NAVIGATION_DRAWER_AKTIV").commit();
                        }
                    }));
        }

        listItems.add(new ListItem2(getString(R.string.navigation_drawer_status),
                R.drawable.navdrawer_systemstatus,
                new Runnable() {
                    @Override
                    public void run() {
                        BlauesMenue.setStatePage();
                        getSupportFragmentManager().beginTransaction().replace(R.id.container,
                                new SystemStatusFragment(), "SystemStatusFragment")
                                .addToBackStack("NAVIGATION_DRAWER_AKTIV").commit();
                    }
                }));

        // The lists entry differs from the page entries: it sets the menu inactive and replaces
        // the container without a back-stack entry, so Back does not return from the master-data
        // refresh.
        if (kernState == AppStateMachine.KernState.AUSSER_DIENST && !kernUnlocked) {
            listItems.add(new ListItem2(getString(R.string.navigation_drawer_listen),
                    R.drawable.navdrawer_listen,
                    new Runnable() {
                        @Override
                        public void run() {
                            BlauesMenue.setStateInactive();
                            getSupportFragmentManager().beginTransaction()
                                    .replace(R.id.container,
                                            StammdatenAktualisierenFragment.newInstanceWithOptions(
                                                    false, false))
                                    .commit();
                        }
                    }));
        }

        // Locked but registered: a shadow divider separates the additional entries, which are
        // built with kernUnlocked false.
        if (!kernUnlocked && kernState != AppStateMachine.KernState.NICHT_REGISTRIERT) {
            listItems.add(new ListItem2(ListItem2.DividerStyle.SHADOW));
            this.addAdditionalItems(listItems, kernState, kernUnlocked);
        }
        return listItems;
    }

    /**
     * Lookups return null on layouts without the indicator view, which is why every caller
     * tolerates its absence.
     */
    private void hideScrollIndicator() {
        View scrollIndicator = findViewById(R.id.scroll_down_indicator);
        if (scrollIndicator != null) {
            scrollIndicator.setVisibility(View.GONE);
        }
    }

    /**
     * Runs on the main thread via handleAction. Branches that build a fragment transaction leave
     * it in t for the single t.commit() at the end; every other branch returns. Fragment work is
     * skipped whenever the activity is finishing or not started.
     */
    private void processAction(AppStateMachine.AppAction action) {
        FragmentTransaction t = null;
        final String TAG = screenTag("internVerarbeiteAktion");
        Logger.getLogger().verbose(7, TAG, action.toString());

        if (AppStateMachine.LOGIN_START_ACTION == action) {
            BlauesMenue.setStateInactive();
            try {
                // The 500 ms pause runs on the main thread, so the UI is frozen for that time
                // before the login pad appears.
                Thread.sleep(500);
            } catch (InterruptedException e) {
                // Ignore
            }
            // The fragment transaction is only started after the pause, once the activity is known
            // to be still available.
            if (isActivityUnavailable()) {
                return;
            }
            t = getSupportFragmentManager().beginTransaction()
                   .replace(R.id.container, new LoginNumberPadFragment())
                   ;
        } else if (AppStateMachine.NETWORK_CHECK_START_ACTION == action) {
            if (isActivityUnavailable()) {
                return;
            }
            t = getSupportFragmentManager().beginTransaction()
                   .replace(R.id.container, new SystemStatusInternetPruefenFragment())
                   ;
        } else if (action instanceof AppStateMachine.EmployeeOffServiceAction) {
            BlauesMenue.setStateInactive();
            if (isActivityUnavailable()) {
                return;
            }
            // With colleague birthdays enabled, the birthday screen replaces the usual start
            // greeting.
            if (Config.getBooleanWithDefault(AppSettings.COLLEAGUE_BIRTHDAYS_ENABLED)) {
                t = getSupportFragmentManager().beginTransaction()
                       .replace(R.id.container, KollegenGeburtstagFragment.newInstance())
                       ;
            } else {
                t = getSupportFragmentManager().beginTransaction()
                       .replace(R.id.container, StartmenueBegruessungFragment.newInstance())
                       ;
            }
        } else if (action instanceof AppStateMachine.EmployeeInServiceAction) {
            // Going on duty moves to the street activity and finishes this one; no availability
            // check or fragment work is done here.
            BlauesMenue.setStateInactive();
            Intent intent = new Intent(BaseActivity.this, StrasseActivity.class);
            startActivity(intent);
            finish();
            return;
        } else if (action instanceof AppStateMachine.WaitAction) {
            // Because handleAction posts every action to the main looper in order, sleeping here
            // also delays each action posted after this one by waitMillis.
            AppStateMachine.WaitAction wa = (AppStateMachine.WaitAction) action;
            try {
                Thread.sleep(wa.waitMillis);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            return;
        } else if (action instanceof AppStateMachine.NavDrawerUpdateAction) {
            // Only rebuilds the blue menu's entries; no transaction is created.
            AppStateMachine.NavDrawerUpdateAction nda = (AppStateMachine.NavDrawerUpdateAction) action;
            showNavigationMenu(nda.kernState, nda.kernUnlocked);
            return;
        } else if (action == AppStateMachine.NORLANIA_QUIT_ACTION) {
            // App beenden
            logoutPending = true;
            logoutAndExit(false);
            if (isFinishing()) {
                return;
            }
            // finishAffinity finishes this activity and every activity below it in the task that
            // shares its affinity.
            ActivityCompat.finishAffinity(this);
            return;
        } else if (action == AppStateMachine.NORLANIA_LOCK_IN_SERVICE_ACTION) {
            // Same as quitting, except that logoutAndExit keeps the session (keepSession true) so
            // that the in-service state survives locking.
            logoutPending = true;
            logoutAndExit(true);
            if (isFinishing()) {
                return;
            }
            ActivityCompat.finishAffinity(this);
            return;
        } else if (action instanceof AppStateMachine.InactivityQuitAction) {
            // finishDutyOrExit does nothing unless the activity is between onStart and onStop.
            BlauesMenue.setStateInactive();
            finishDutyOrExit();
            return;
        } else if (AppStateMachine.QUIT_IN_SERVICE_INACTIVITY_ACTION.equals(action)) {
            showInactivityDialog();
            return;
        } else if (action instanceof AppStateMachine.SplashQuitAction) {
            showFinishFragment((AppStateMachine.SplashQuitAction) action);
            return;
        } else if (action == AppStateMachine.SHOW_STREET_ACTION) {
            BlauesMenue.setStateInactive();
            Intent intent;
            // The street activity closes its own overlay fragment instead of restarting itself.
            if (this instanceof StrasseActivity) {
                ((StrasseActivity) this).closeStrasseFragment();
            } else {
                intent = new Intent(this, StrasseActivity.class);
                startActivity(intent);
                finish();
            }
            return;
        } else if (action == AppStateMachine.REGISTRATION_START_ACTION) {
            if (isActivityUnavailable()) {
                return;
            }
            BlauesMenue.setStateInactive();
            t = getSupportFragmentManager().beginTransaction()
                .replace(R.id.container, new RegistrierungBegruessungFragment());
        } else if (action == AppStateMachine.BASIC_CONFIG_START_ACTION) {
            BlauesMenue.setStateInactive();
            if (isActivityUnavailable()) {
                return;
            }
            t = getSupportFragmentManager().beginTransaction().replace(R.id.container,
                    new RegistrierungGrundkonfigurationFragment());
        } else if (action == AppStateMachine.LICENSE_CHECK_START_ACTION) {
            BlauesMenue.setStateInactive();
            if (isActivityUnavailable()) {
                return;
            }
            t = getSupportFragmentManager().beginTransaction().replace(R.id.container, new LizenzAnzeigenFragment());
        } else if (action == AppStateMachine.SPLASH_START_ACTION) {
            BlauesMenue.setStateInactive();
            if (isActivityUnavailable()) {
                return;
            }
            // The same fade is used for entering, exiting and both pop directions; the
            // SplashFragment tag is what shouldSkipRestore looks for later.
            t = getSupportFragmentManager().beginTransaction()
                .setCustomAnimations(R.anim.fade_in, R.anim.fade_out, R.anim.fade_in, R.anim.fade_out)
                .replace(R.id.container, SplashFragment.newInstance(), "SplashFragment");
        } else if (action == AppStateMachine.KERN_STARTED_ACTION) {
            // Builds the content that onCreate postponed because the core was not ready, using the
            // bundle held in savedState; no availability check is done.
            BlauesMenue.setStateInactive();
            onCreateContent(this.savedState);
            return;
        } else if (action == AppStateMachine.LIST_NOT_UPDATED_ACTION) {
            BlauesMenue.setStateInactive();
            if (isActivityUnavailable()) {
                return;
            }
            t = getSupportFragmentManager().beginTransaction()
                .replace(R.id.container, new KeineStammdatenVorhandenFragment());
        }

        if (null != t) {
            t.commit();
        }
    }

    /**
     * Does nothing while the menu is already in page or open state. The badge's current text is
     * passed to the popup, so that the unread count also appears there; it is null when the badge
     * is hidden.
     */
    private void showNavigationPopup(View anchor, int verticalOffset) {
        Logger.getLogger().trace(1, screenTag("internalShowNavigationPopup"), "<<called>>");

        if (BlauesMenue.getState() != BlauesMenue.MenuState.SEITE
                    && BlauesMenue.getState() != BlauesMenue.MenuState.GEÖFFNET) {
            synchronized (this) {
                String newsCount = null;

                TextView badgeView = findViewById(R.id.actionbar_news_badge);
                if (null != badgeView && badgeView.getVisibility() == View.VISIBLE) {
                    newsCount = badgeView.getText().toString();
                }
                blauesMenu.showPopup(this, anchor, actionBarDefault, verticalOffset, newsCount);
                // The action bar is only refreshed when permissions, startup and the modal flag
                // allow interaction.
                if (!isModalOrDisabled()) {
                    setupActionBarAndDrawer();
                }
            }
        } else {
            Logger.getLogger().info(1, screenTag("internalShowNavigationPopup"),
                    "Already showing");
        }
    }

    /**
     * resumed is true from the end of onStart until onStop, so this is true whenever the activity
     * is finishing or not started.
     */
    private boolean isActivityUnavailable() {
        return isFinishing() || !resumed;
    }

    /**
     * The dialog cannot be cancelled, so its OK button is the only way out. That button throws
     * CryptoFailureException on the main thread; the exception is not caught, so it reaches
     * RestartExceptionHandler, which logs it, skips the restart and exits the process.
     */
    private void showCryptoErrorDialog() {
        final AlertDialog alertDialog = new AlertDialog.Builder(this).create();

        alertDialog.setCancelable(false);
        alertDialog.setTitle(R.string.dialog_titel_allgemein_fehler);
        alertDialog.setMessage(getString(R.string.dialog_description_kein_crypto_fehler));
        alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, getString(android.R.string.ok),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();

                        throw new CryptoFailureException();
                    }
                });

        alertDialog.show();
    }

    /**
     * In DIENST_GEHOLT the choice is left to the user through the dialog; in every other state the
     * menu is closed and offline mode is switched on at once.
     */
    private void lockApplication(AppStateMachine.KernState kernState) {
        Logger.getLogger().debug(1, screenTag(
                "navigation_drawer_sperren.run"), "<<called>>");

        if (kernState == AppStateMachine.KernState.DIENST_GEHOLT) {
            showDienstGeholtDialog();
        } else {
            BlauesMenue.setStateInactive();
            setupActionBarAndDrawer();
            AppHandler.getInstance().setOfflineMode(true);
        }
    }

    /**
     * Runs at the end of each onResume. The room-list action resets the chat drawer to room
     * selection and clears notifications. Otherwise, extras with EXTRA_OPEN_CHAT true open the
     * named room, provided the drawer exists and the key and name are both present.
     */
    private void handleIntentExtras() {
        Intent intent = getIntent();
        if (null != intent) {
            if ("de.norlania.f3.OPEN_CHAT_ROOM_LIST".equals(intent.getAction())) {
                if (null != chatDrawer) {
                    chatDrawer.returnToRoomSelection(false);
                    NotificationHelper.cancelAllNotifications(this);
                }
            } else {
                Bundle bundle = intent.getExtras();
                if (null != bundle) {
                    if (bundle.getBoolean("EXTRA_OPEN_CHAT")) {
                        String roomKey = bundle.getString("EXTRA_ROOM_KEY");
                        String roomName = bundle.getString("EXTRA_ROOM_NAME");
                        boolean dialog = bundle.getBoolean("EXTRA_DIRECT_MESSAGES");

                        // Erlaube nur einmalige Verarbeitung
                        if (null != chatDrawer && null != roomKey && null != roomName) {
                            ChatRoom room = ChatRoom.erzeuge(roomKey, roomName, dialog);

                            chatDrawer.switchToRoom(room, true);

                            // The extras are removed from the activity's own intent, which
                            // getIntent returns again on the next onResume, so the room is not
                            // reopened each time the screen resumes.
                            intent.removeExtra("EXTRA_OPEN_CHAT");
                            intent.removeExtra("EXTRA_ROOM_KEY");
                            intent.removeExtra("EXTRA_ROOM_NAME");
                            intent.removeExtra("EXTRA_DIRECT_MESSAGES");
                        }
                    }
                }
            }
        }
    }

    /**
     * Stores the chosen country and the sales flag, then one of two server addresses, picked by
     * whether the code is en, under the HTTPS URL setting. refreshSources makes later config reads
     * see the new values.
     */
    private void onLanguageSelected(DialogInterface dialog, String countryCode, boolean isVertrieb) {
        Config.setConfigValue(AppSettings.country, countryCode);
        Config.setConfigBoolean(AppSettings.salesVersion, isVertrieb);
        CfgHandleWithDefault url = "en".equals(countryCode) ? HttpConfig.norlaniaUrlHttps : HttpConfig.norlaniaUrlHttps;
        String value = "en".equals(countryCode) ? "https://partner.example/training" : "https://partner.example/feelgood";
        Config.setConfigValue(url, value);

        Config.refreshSources();

        // Persisting the training-country flag means the next onStart loads setupDone as true and
        // skips the dialog.
        LocalSettingsStorage storage = new LocalSettingsStorage(this);
        storage.setTrainingCountry(true);

        setupDone = true;

        dialog.dismiss();
        // Clearing the field lets showTrainingDialog build a new dialog later, and lets onPause
        // finish the activity again.
        alertDialog = null;
        continueStartup();
    }

    /**
     * Read by onPause. A non-training build is complete at once; a training build only once
     * setupDone is true, which onStart reloads from LocalSettingsStorage.
     */
    private boolean isSetupComplete() {
        return !NorlaniaApp.isTrainingVersion() || setupDone;
    }

    /**
     * Fixed-country and reduced variants skip the dialog: they store de, persist the flag and
     * continue startup directly.
     */
    private void startSetup() {
        boolean showDialog = !(NorlaniaApp.isFixedCountryVariant() || NorlaniaApp.isReducedVariant());
        if (showDialog) {
            showTrainingDialog();
        } else {
            Config.setConfigValue(AppSettings.country, "de");
            Config.refreshSources();
            LocalSettingsStorage settingsStorage = new LocalSettingsStorage(this);
            settingsStorage.setTrainingCountry(true);

            setupDone = true;
            continueStartup();
        }
    }

    /**
     * Same condition as isSetupComplete. Read by onStart, onPermissionsGranted and
     * isModalOrDisabled to decide whether the training country still has to be chosen.
     */
    private boolean isStartupReady() {
        return !NorlaniaApp.isTrainingVersion() || setupDone;
    }

    /**
     * Sets only the right margin, taking leftResId when isLeft is true and rightResId otherwise.
     * The news badge and swing button use it to move aside in page mode or when the swing button
     * is shown.
     */
    private void setBadgeMargin(boolean isLeft, View button, int leftResId, int rightResId) {
        ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) button.getLayoutParams();
        mlp.rightMargin = getResources().getDimensionPixelOffset(isLeft ? leftResId : rightResId);
        button.setLayoutParams(mlp);
    }

    /**
     * Returns whether the indicator's visibility was touched; the retry runnable stops as soon as
     * this is true. A visible indicator is always hidden first. It is shown again only when the
     * list is idle, enabled and not empty, and more lies below. For example, with 20 items and the
     * last visible position at 12, 12 != 19 and the indicator appears.
     */
    private boolean updateScrollIndicator(AbsListView absListView, int scrollState) {
        boolean changed = false;
        View scrollIndicator = findViewById(R.id.scroll_down_indicator);
        if (scrollIndicator != null) {
        	if (scrollIndicator.getVisibility() != View.GONE) {
        		hideScrollIndicator();
        		changed = true;
        	}
            // Scrolling down is possible when the last item is not yet on screen, or when it is on
            // screen but its bottom edge still extends past the list's height.
            if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && scrollIndicatorEnabled
                    && absListView.getChildCount() > 0) {
                boolean available_scrollDown =
                        absListView.getLastVisiblePosition() != absListView.getCount() - 1 ||
                                (absListView.getChildAt(absListView.getChildCount() - 1).getBottom() > absListView.getHeight());

                if (available_scrollDown) {
                    scrollIndicator.setVisibility(View.VISIBLE);
                    changed = true;
                }
            }
        }
        return changed;
    }

    /**
     * The scroll view counterpart of updateScrollIndicator, with the same return rule; it is
     * skipped while the user is dragging.
     */
    private boolean updateScrollIndicatorForScrollView(ObservableScrollView scrollView, int scrollY) {
        boolean changed = false;
        View scrollIndicator = findViewById(R.id.scroll_down_indicator);
        if (scrollIndicator != null) {
            if (scrollIndicator.getVisibility() != View.GONE) {
                hideScrollIndicator();
                changed = true;
            }
            if (!scrollView.isDragging() && scrollIndicatorEnabled) {
                int totalHeight = 0;
                for (int i = 0; i < scrollView.getChildCount(); i++) {
                    View child = scrollView.getChildAt(i);
                    totalHeight += child.getHeight();
                }
                // Show scroll down indicator, if this view is not on the bottom.
                boolean available_scrollDown = scrollY + scrollView.getHeight() < totalHeight;
                if (available_scrollDown) {
                    scrollIndicator.setVisibility(View.VISIBLE);
                    changed = true;
                }
            }
        }
        return changed;
    }

    /**
     * Walks the view tree depth first, children before the view itself, and hooks every
     * AbsListView and ObservableScrollView it finds. Each hooked view cancels the previous retry
     * loop and gets a new handler, so only the loop of the last view found in the walk keeps
     * running. A loop re-posts itself every handlerCall until the indicator changes, the duration
     * runs out or the indicator is disabled.
     */
    private void attachScrollListeners(View view) {
        if (view instanceof ViewGroup) {
            ViewGroup vg = (ViewGroup) view;
            for (int i = 0; i < vg.getChildCount(); i++) {
                attachScrollListeners(vg.getChildAt(i));
            }
        }

        final int duration;
        final int handlerCall;
        final long startTime;
        Runnable runnable;
        if (view instanceof AbsListView) {

            // Für die Verlaufsliste der Leistungen keinen Scroll-Indikator anzeigen
            if ("leistungen_liste".equals(currentTag) && "liste_verlauf".equals(view.getTag())) {
                return;
            }

            AbsListView absListView = (AbsListView) view;
            absListView.setOnScrollListener(new AbsListView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(AbsListView absListView, int scrollState) {
                    updateScrollIndicator(absListView, scrollState);

                }

                @Override
                public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                }
            });
            duration = getResources().getInteger(R.integer.scroll_indicator_initial_setup_duration);
            handlerCall = getResources().getInteger(R.integer.scroll_indicator_initial_setup_handler_delay);
            startTime = System.nanoTime();
            currentTag = view.getTag();
            cancelPendingScroll();

            handler = new Handler();
            runnable = new Runnable() {
                @Override
                public void run() {
                    // Passing 0 evaluates the list as if it were idle, since SCROLL_STATE_IDLE is
                    // 0.
                    boolean success = updateScrollIndicator(absListView, 0);
                    boolean time = (System.nanoTime() - startTime) < duration;
                    if (!success && time && scrollIndicatorEnabled) {
                        handler.postDelayed(this, handlerCall);
                    }
                }
            };
        } else if (view instanceof ObservableScrollView) {
            ObservableScrollView observableScrollView = (ObservableScrollView) view;
            final ObservableScrollView scrollView = observableScrollView;
            observableScrollView.setOnScrollChangeListener(
                    new NestedScrollView.OnScrollChangeListener() {
                        @Override
                        public void onScrollChange(NestedScrollView v,
                                      int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                            ObservableScrollView scrollView =
                                    (ObservableScrollView)v;
                            updateScrollIndicatorForScrollView(scrollView, scrollY);
                        }
                    });
            // The indicator is hidden while scrolling and re-evaluated at the current scroll
            // position once scrolling stops.
            scrollView.setOnScrollStateChangeListener(
                    new ObservableScrollView.ScrollStateListener() {
                        @Override
                        public void onScrollingChanged(boolean scrolling) {
                            if (scrolling) {
                                hideScrollIndicator();
                            } else {
                                updateScrollIndicatorForScrollView(scrollView,
                                        scrollView.getScrollY());
                            }
                    }
            });
            duration = getResources().getInteger(R.integer.scroll_indicator_initial_setup_duration);
            handlerCall = getResources().getInteger(R.integer.scroll_indicator_initial_setup_handler_delay);
            startTime = System.nanoTime();

            cancelPendingScroll();

            handler = new Handler();
            runnable = new Runnable() {
                @Override
                public void run() {
                    boolean success = updateScrollIndicatorForScrollView(scrollView,
                            scrollView.getScrollY());
                    boolean time = (System.nanoTime() - startTime) < duration;
                    if (!success && time && scrollIndicatorEnabled) {
                        handler.postDelayed(this, handlerCall);
                    }
                }
            };
        } else {
            return;
        }


        // Try to set up the handler also initially, even before initiating any user actions.
        handler.postDelayed(runnable,
                getResources().getInteger(R.integer.scroll_indicator_initial_setup_handler_delay));
    }

    /**
     * Lets callers pass the result of findViewById directly on layouts that lack the view.
     */
    private static void setViewVisibility(View view, int visibility) {
        if (view != null) {
            view.setVisibility(visibility);
        }
    }

    /**
     * The network-check flag from the launching intent tells the kernel session whether it was
     * started for a network check; the state machine then reports back to this activity through
     * handleAction.
     */
    private void continueStartup() {
        boolean netzpruefungGestartet = this.getIntent().getBooleanExtra("netzpruefung", false);
        AppHandler.getInstance().startKernelSession(host, this, netzpruefungGestartet);
    }

    /**
     * Entries here get kernUnlocked as their flag, so that in the locked list they are added with
     * false. The lock entry's lambda captures kernState when the list is built, so lockApplication
     * sees the state of the last menu rebuild.
     */
    private final void addAdditionalItems(ArrayList<ListItem2> listItems,
                                          AppStateMachine.KernState kernState, boolean kernUnlocked) {
        listItems.add(new ListItem2(
                getString(R.string.navigation_drawer_pflegekunden_titel),
                R.drawable.navdrawer_pflegekunden, kernUnlocked,
                new Runnable() {
                    @Override
                    public void run() {
                        BlauesMenue.setStatePage();
                        GetabbteListenMitSucheFragment fragment =
                                KundenauswahlFragment.newInstance();
                        String tag = GetabbteListenMitSucheFragment.TAG;

                        getSupportFragmentManager()
                               .beginTransaction()
                               .replace(R.id.container, fragment, tag)
                               .addToBackStack("NAVIGATION_DRAWER_AKTIV").commit();
                    }
                }));

        if (kernUnlocked && Config.getBooleanWithDefault(AppSettings.birthdaySongs)) {
            listItems.add(new ListItem2(getString(R.string.geburtstagslieder_titel),
                    R.drawable.navdrawer_cake_song, kernUnlocked,
                    new Runnable() {
                        @Override
                        public void run() {
                            BlauesMenue.setStatePage();
                            getSupportFragmentManager().beginTransaction()
                                    .replace(R.id.container,
                                            new GeburtstagsliederFragment())
                                    .addToBackStack("NAVIGATION_DRAWER_AKTIV").commit();
                        }
                    }));
        }

        listItems.add(
                new ListItem2(getString(R.string.navigation_drawer_telefonieren_titel),
                R.drawable.navdrawer_telefonieren, kernUnlocked,
                new Runnable() {
                    @Override
                    public void run() {
                        BlauesMenue.setStatePage();
                        getSupportFragmentManager().beginTransaction()
                               .replace(R.id.container, TelefonierenFragment.newInstance(), TelefonierenFragment.TAG)
                               .addToBackStack("NAVIGATION_DRAWER_AKTIV").commit();
                    }
                }));

        if (!NorlaniaApp.isReducedVariant()) {
            listItems.add(new ListItem2(
                    getString(R.string.navigation_drawer_spaetere_dienste_titel),
                    R.drawable.navdrawer_spaeteredienste, kernUnlocked,
                    new Runnable() {
                        @Override
                        public void run() {
                            BlauesMenue.setStatePage();
                            getSupportFragmentManager()
                                   .beginTransaction()
                                   .replace(R.id.container, new SpaetereDiensteFragment(),
                                           SpaetereDiensteFragment.TAG)
                                   .addToBackStack("NAVIGATION_DRAWER_AKTIV").commit();
                        }
                    }));
        }

        listItems.add(new ListItem2(getString(R.string.navigation_drawer_sperren),
                R.drawable.navdrawer_sperren, kernUnlocked,
                () -> lockApplication(kernState)));


    }

    /**
     * The menu and news badge are offered only when not in a network check, all permissions are
     * granted, the menu is neither a page nor open, and the screen is neither modal nor has
     * navigation forbidden.
     */
    private boolean isNavigationDrawerVisible() {
        return !getIntent().getBooleanExtra("netzpruefung", false)
                && permissionsGranted
                && BlauesMenue.getState() != BlauesMenue.MenuState.SEITE
                && BlauesMenue.getState() != BlauesMenue.MenuState.GEÖFFNET
                && !modal
                && navigationAllowed;
    }

    /**
     * Ignored while unavailable. Popping up to and including the first NAVIGATION_DRAWER_AKTIV
     * entry removes any earlier drawer page, so picking a new entry replaces it instead of
     * stacking pages.
     */
    @Override
    public void onEntrySelected(ListItem2 item) {
        if (isActivityUnavailable()) {
            return;
        }

        synchronized (this) {
            getSupportFragmentManager().popBackStackImmediate("NAVIGATION_DRAWER_AKTIV",
                    FragmentManager.POP_BACK_STACK_INCLUSIVE);
            if (null != item.getAction()) {
                item.getAction().run();
            }
        }
    }

    /**
     * Called from onStop so that the menu never stays open behind a stopped screen.
     */
    public void closeDrawer() {
        blauesMenu.closeNavigationDrawer();
    }

    /**
     * Shows the number of unread chat rooms, for example 3 as "3". It is hidden when the count is
     * 0 or the navigation is not offered. The margin moves aside when the menu is a page or the
     * swing button occupies the right edge.
     */
    public void updateNewsBadge() {
        if (isActivityUnavailable()) {
            return;
        }

        if (NorlaniaApp.getInstance().isCoreInitialized()) {
            int newsCnt = NorlaniaApp.getInstance().getCore().getMessageFactory().countUngeleseneChatraeume();
            TextView badgeView = findViewById(R.id.actionbar_news_badge);

            if (null != badgeView) {
                if (isNavigationDrawerVisible() && newsCnt > 0) {
                    badgeView.setVisibility(View.VISIBLE);
                    setBadgeMargin(
                            BlauesMenue.getState() == BlauesMenue.MenuState.SEITE || swingButtonVisible,
                            badgeView,
                            R.dimen.actionbar_news_badge_margin_right_blaues_menue,
                            R.dimen.actionbar_news_badge_margin_right);
                    badgeView.setText(String.valueOf(newsCnt));
                } else {
                    badgeView.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Returns whatever createSession gives for this activity; callers such as finishDutyOrExit and
     * onHotlineSelected call it each time they need it.
     */
    public final ModeSettings getSessionHelper() {
        return NorlaniaApp.getInstance().createSession(this);
    }

    public final ChatDrawerLayout getChatDrawer() {
        return chatDrawer;
    }

    /**
     * Throws through Assertions if no support action bar was set, which onCreate does via
     * setSupportActionBar. With a back button it gets a white background and an up arrow;
     * NoSuchMethodError from those two calls is only printed, so setup continues. Without one it
     * shows just the title over the street background. Both paths end by setting the separator,
     * the swing button and showing the bar.
     */
    public final ActionBar getDefaultActionBar(boolean withBackButton) {
        Logger.getLogger().trace(7, screenTag("getDefaultActionBar"), "<<called>>");

        ActionBar actionBar = getSupportActionBar();
        Assertions.assertNotNull(actionBar, "NorlaniaActivity.getDefaultActionBar; SupportActionBar is null");

        actionBar.setDisplayShowHomeEnabled(true);
        if (withBackButton) {
            try {
                actionBar.setBackgroundDrawable(ContextCompat.getDrawable(this, R.color.white_1));
                actionBar.setHomeAsUpIndicator(R.drawable.ic_up_indicator_simple);
            } catch (NoSuchMethodError e) {
                e.printStackTrace();
            }
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
        } else {
            actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_TITLE);
            actionBar.setBackgroundDrawable(ContextCompat.getDrawable(this, R.drawable.actionbar_bg_strasse));
        }

        setSeparatorBackground(findViewById(R.id.actionbar_hseparator));
        showSwingButtonIfNeeded();
        showActionBar();
        return actionBar;
    }

    /**
     * Ignored while modal, while input is blocked, or when not started. setupScrollIndicator
     * re-hooks the listeners, and the following cancelPendingScroll drops any retry it posted, so
     * the indicator stays hidden until the next scroll or hierarchy event.
     */
    public void handleBack() {
        if (!modal && !isInputBlocked() && resumed) {
            setupScrollIndicator();
            cancelPendingScroll();
            hideScrollIndicator();
            super.onBackPressed();
        }
    }
    
    /**
     * Returns true if package is installed
     *
     * @param packageName the package to check
     * @return true if package is installed
     */
    protected final boolean isPackageInstalled(String packageName) {
        //If option is disabled, always returns false
        if (!Config.getBooleanWithDefault(AppSettings.swing2GoButtonEnabled)) {
            // Returns false when the option is off, so that the swing button stays hidden even if
            // the package exists.
            return false;
        }
        
        PackageManager pm = getPackageManager();
        boolean installed = false;
        try {
            // getPackageInfo throws NameNotFoundException for an absent package; reaching the next
            // line means it is installed.
            pm.getPackageInfo(packageName, 0);
            installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            installed = false;
        }
        return installed;
    }

    /**
     * Diese Methode blendet die Aktionsleiste aus.
     */
    public void hideActionBar() {
    	//Wenn die Menüleiste im Seitenmodus ist, dann soll diese nicht verschwinden
        if (BlauesMenue.getState() == BlauesMenue.MenuState.SEITE &&
                !(this instanceof NetzpruefungActivity)) {
            // In page mode the bar stays, except on the network-check screen.
            return;
        }
        Logger.getLogger().trace(1, screenTag("hideActionBar"), "<<called>>");

        Logger.getLogger().verbose(1, screenTag("hideActionBar"),
                "modal? " + isModalOrDisabled());
        setViewVisibility(findViewById(R.id.actionbar_hseparator), View.GONE);
        setViewVisibility(findViewById(R.id.actionbar_default), View.GONE);
        // When interaction is allowed, a floating button replaces the hidden bar and opens the
        // navigation popup anchored to itself; when modal or disabled, that button is hidden too.
        if (!isModalOrDisabled()) {
            View button = findViewById(R.id.navpopup_open_button);
            if (button != null) {
                button.setVisibility(View.VISIBLE);
                button.setClickable(true);
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        synchronized (this) {
                            showNavigationPopup(
                                    button,
                                    getResources().getDimensionPixelSize(
                                            R.dimen.blaues_menue_mysterious_vertical_offset));
                        }
                    }
                });
            }
        } else {
            setViewVisibility(findViewById(R.id.navpopup_open_button), View.GONE);
        }
        ActionBar ab = getSupportActionBar();
        if (null != ab) {
            ab.hide();
        }
    }

    /**
     * Diese Methode blendet die Aktionsleiste wieder ein.
     */
    public void showActionBar() {
        // Exact reverse of hideActionBar: the floating popup button goes away and the toolbar and
        // separator come back.
        setViewVisibility(findViewById(R.id.navpopup_open_button), View.GONE);
        setViewVisibility(findViewById(R.id.actionbar_default), View.VISIBLE);
        setViewVisibility(findViewById(R.id.actionbar_hseparator), View.VISIBLE);
        ActionBar ab = getSupportActionBar();
        if (null != ab) {
            ab.show();
        }
    }

    public boolean isActionBarShowing() {
        return getSupportActionBar().isShowing();
    }
    
    /**
     * True while permissions are missing, the training setup is pending, or the action bar
     * listener reported the screen as modal.
     */
    public boolean isModalOrDisabled() {
        return !permissionsGranted || !isStartupReady() || modal;
    }
    
    public final boolean isUnavailable() {
        return isActivityUnavailable();
    }
    
    /**
     * The block expires lazily: each call compares its age with blockUiIntervalMs and clears the
     * flag once it is over. For example, with an interval of 2000 ms and 2500 ms elapsed, this
     * returns false and resets inputBlocked. A negative age also ends the block.
     */
    public boolean isInputBlocked() {
        if (!inputBlocked) {
            return false;
        }
        long blockIntervalMs = Config.getLongValue(AppSettings.blockUiIntervalMs);
        long actualIntervalMs = (System.nanoTime() - inputBlockStart) / 1000000;
        boolean stillBlocked = actualIntervalMs <= blockIntervalMs && actualIntervalMs >= 0;
        inputBlocked = stillBlocked;
        return stillBlocked;
    }

    /**
     * Returning true while blocked consumes the touch, so no view receives it.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent motionEvent) {
        if (!isInputBlocked()) {
            return super.dispatchTouchEvent(motionEvent);
        }

        return true;
    }

    protected boolean removeDuplicateEntries(
            BlauesMenue.MenuState menuState,
            ArrayList<FragmentManager.BackStackEntry> oldEntries,
            ArrayList<FragmentManager.BackStackEntry> newEntries) {
        // Called with the field backStackEntries as oldEntries, so removeAll leaves in that field
        // only the entries that have just left the back stack, and the loop below walks exactly
        // those. A false result, when one of them has getName() equal to NAVIGATION_DRAWER_AKTIV, makes
        // the caller set the menu inactive. Outside page mode nothing is removed and true is
        // returned. The caller clears and refills the field right after, so the change made here
        // does not last.
        if (menuState == BlauesMenue.MenuState.SEITE) {
            oldEntries.removeAll(newEntries);
            for (FragmentManager.BackStackEntry entry : backStackEntries) {
                Logger.getLogger().verbose(15, screenTag("istOffcanvasAktiv"),
                        "removed back stack entry: " + entry.getName());
                if ("NAVIGATION_DRAWER_AKTIV".equals(entry.getName())) {
                    return false;
                }
            }
        }

        return true;
    }

    /**
     * Muss den Screenname zurückliefern und wird für Logging benötigt.
     */
    @Override
    public abstract String getScreenName();
    
    /**
     * For example, a screen named Login and the function onStart give
     * NorlaniaActivity<Login>.onStart.
     */
    protected final String screenTag(String functionName) {
        return "NorlaniaActivity<" + getScreenName() + ">." + functionName;
    }

    /**
     * Baut den Inhalt der Activity auf.
     */
    protected abstract void onCreateContent(Bundle savedInstanceState);

    public boolean dispatchTouchEventPlaceholderUnused() {
        return false;
    }

    /**
     * Like onEntrySelected, it first pops the drawer pages, then runs the shop page inline: page
     * mode, the shop fragment under the drawer back-stack name, and the shop sound if sound is
     * enabled.
     */
    @Override
    public void onMeineNorlaniaAppsSelected() {
        if (isActivityUnavailable()) {
            return;
        }

        synchronized (this) {
            getSupportFragmentManager().popBackStackImmediate("NAVIGATION_DRAWER_AKTIV",
                    FragmentManager.POP_BACK_STACK_INCLUSIVE);
            new Runnable() {
                @Override
                public void run() {
                    BlauesMenue.setStatePage();
                    getSupportFragmentManager().beginTransaction()
                            .replace(R.id.container, CandyShopViewPagerFragment.newInstance(),
                                    "CandyShopViewPagerFragment")
                            .addToBackStack("NAVIGATION_DRAWER_AKTIV").commit();
                    if (NorlaniaApp.isSoundEnabled()) {
                        AudioPlayer.play(R.raw.candyshop, null);
                    }
                }
            }.run();
        }
    }

    /**
     * Tasks are kept by name in a Hashtable, so registering the same name again replaces the
     * earlier task, and null names or tasks throw NullPointerException.
     */
    @Override
    public final void registerTask(String taskName, AsyncTask<?, ?, ?> task) {
        Logger.getLogger().verbose(16, "NorlaniaActivity.registerTask",
                "task=" + taskName);
        this.registeredTasks.put(taskName, task);
    }

    public final JobManager getJobManager() {
        return jobManager;
    }

    /**
     * Setzt das Menü entsprechend des aktuellen Zustandes.<br>
     * Je nach Zustand des Kernels wird das Navigations-Menü unterschiedlich angepasst.
     *
     * @param kernState Der Zustand des Kernels
     * @param kernUnlocked {@code true}, sofern der Kernel entsperrt ist.
     */
    protected final void showNavigationMenu(AppStateMachine.KernState kernState, boolean kernUnlocked) {
        // The extra options need both an unlocked kernel and the navigation setting; the first
        // flag tells the menu whether the device is registered.
        final boolean extrasEnabled = kernUnlocked
                && Config.getBooleanWithDefault(AppSettings.navigation);
        blauesMenu.setEntries(kernState != AppStateMachine.KernState.NICHT_REGISTRIERT, kernUnlocked,
                        extrasEnabled,
                        buildNavigationItems(kernState, kernUnlocked));
    }

    /**
     * The hierarchy listener hooks views that fragments add to the container later, and the direct
     * call hooks what is already there. When disabled, only the indicator is hidden and no
     * listeners are set.
     */
    public void setupScrollIndicator() {
        if (scrollIndicatorEnabled) {
            final FrameLayout container = findViewById(R.id.container);

            if (container != null) {
                container.setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {
                    @Override
                    public void onChildViewAdded(View parent, View child) {
                    attachScrollListeners(child);
                    }
            
                    @Override
                    public void onChildViewRemoved(View parent, View child) {
                    
                    }
                });
                attachScrollListeners(container);
            }
        } else {
            hideScrollIndicator();
        }
    }

    /**
     * May be called from any thread. Posting to the main looper keeps fragment and view work on
     * the UI thread and runs actions in arrival order. Navigation drawer updates are not logged.
     */
    @Override
    public void handleAction(final AppStateMachine.AppAction action) {
        if (action != null && !(action instanceof AppStateMachine.NavDrawerUpdateAction)) {
        Logger.getLogger().verbose(7,
                screenTag("verarbeiteAktion"), action.toString());
        }

        (new Handler(Looper.getMainLooper())).post(new Runnable() {
            @Override
            public void run() {
            processAction(action);
            }
        });
      }

    /**
     * The listener is applied at once, so the modal flag and the action bar reflect the new screen
     * without waiting for a back-stack change.
     */
    public final void setActionBarListener(BadgeActions listener) {
        Logger.getLogger().trace(7, screenTag("setActionBarListener"), "<<called>>");

        this.actionBarListener = listener;
        setupActionBarAndDrawer();
    }

	/**
	 * Uses the same tag check as showIncorrectSettings so that only one error fragment is shown;
	 * the first flag is false here, unlike the date-error case.
	 */
	@Override
	public void onPermissionsDenied(int requestCode, List<String> perms) {
        Logger.getLogger().info(15, screenTag("onPermissionsDenied"), "<<called>>");

        final FragmentManager fragmentManager = getSupportFragmentManager();
        Fragment inkorrekteEinstellungenFragment =
                fragmentManager.findFragmentByTag("INKORREKTE_EINSTELLUNGEN_FRAGMENT_TAG");
        if (null == inkorrekteEinstellungenFragment) {
            inkorrekteEinstellungenFragment = InkorrekteEinstellungenFragment.newInstance(
                    false, false, getString(R.string.allgemein_keine_berechtigungen));
            fragmentManager.beginTransaction()
                    .replace(R.id.container, inkorrekteEinstellungenFragment, "INKORREKTE_EINSTELLUNGEN_FRAGMENT_TAG")
                    .commitAllowingStateLoss();
        }

        // Clearing the flag disables the menu, badge and options menu through isModalOrDisabled
        // and isNavigationDrawerVisible.
        permissionsGranted = false;
	}

	public void setScrollIndicatorEnabled(boolean enabled) {
		this.scrollIndicatorEnabled = enabled;
	}

    /**
     * Hides the standard toolbar and its shadow and shows the placeholder toolbar; resetToolbar
     * restores them.
     */
    public void switchToDummyToolbar() {
        if (actionBarDefault != null) {
            actionBarDefault.setVisibility(View.GONE);
        }
        View toolbarShadow = findViewById(R.id.actionbar_hseparator);
        if (toolbarShadow != null) {
            toolbarShadow.setVisibility(View.GONE);
        }
        if (actionBarDummy != null) {
            actionBarDummy.setVisibility(View.VISIBLE);
        }
    }

    /** Zeigt wieder die Standard-Toolbar statt der Platzhalter-Toolbar. */
    public void resetToolbar() {
        if (actionBarDummy != null) {
            actionBarDummy.setVisibility(View.GONE);
        }
        if (actionBarDefault != null) {
            actionBarDefault.setVisibility(View.VISIBLE);
        }
        setViewVisibility(findViewById(R.id.actionbar_hseparator), View.VISIBLE);
    }

    /** Richtet die Standard-Aktionsleiste ein und liefert ihre Toolbar. */
    public Toolbar getToolbar(boolean withBackButton) {
        resetToolbar();
        getDefaultActionBar(withBackButton);
        return actionBarDefault;
    }

    /**
     * With the chat drawer open, Back refreshes the chat room instead of leaving the screen;
     * otherwise handleBack applies its own conditions.
     */
    @Override
    public final void onBackPressed() {
        Logger.getLogger().trace(1, screenTag("onBackPressed"), "modal? " + modal);

        if (null != chatDrawer && chatDrawer.isEndDrawerOpen()) {
            chatDrawer.refreshRoom();
        } else {
            handleBack();
        }
    }

	@Override
    protected final void onCreate(Bundle savedInstanceState) {
		// Evaluated before anything else so that onPause, onStart and onCreateOptionsMenu see the
		// current permission state from the first call.
		permissionsGranted = EasyPermissions.hasPermissions(this, requiredPermissions);
        // Without a session the saved state is kept from super.onCreate, so no fragments are
        // restored. The bundle is held in savedState below and handed to onCreateContent once
        // KERN_STARTED_ACTION arrives.
        super.onCreate(NorlaniaApp.getInstance().isCoreInitialized() ? savedInstanceState : null);

        // The crash handler's PendingIntent reopens SplashActivity with FLAG_ACTIVITY_CLEAR_TASK,
        // and it becomes the default handler for every thread of the process.
        Intent restartIntent = new Intent(getApplicationContext(), SplashActivity.class);
        restartIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        RestartExceptionHandler restartHandler = new RestartExceptionHandler(PendingIntent
                .getActivity(getBaseContext(), 0, restartIntent, 0));
        Thread.setDefaultUncaughtExceptionHandler(restartHandler);
        // If Play services are required and missing, crashes no longer restart the app, and the
        // system prompt to install or update them is shown; onResume turns restarting back on once
        // the check passes.
        if (NorlaniaApp.usesPlayServices() && !Config.getBooleanWithDefault(
                AppSettings.PLAY_SERVICES_CHECK_DISABLED)
                && !GoogleServicesHelper.checkPlayServices(this, this.certificateChecked)) {
            restartHandler.setRestartOnCrash(false);
            GoogleApiAvailability.getInstance().makeGooglePlayServicesAvailable(this);
        }
        setContentView(layoutResId);
        
        actionBarDefault = findViewById(R.id.actionbar_default);
        actionBarDummy = findViewById(R.id.actionbar_dummy);
        blauesMenu = new BlauesMenue(this, this);

        // Makes the standard toolbar the support action bar that getDefaultActionBar,
        // hideActionBar and showActionBar work on.
        setSupportActionBar(actionBarDefault);
        final FragmentManager manager = getSupportFragmentManager();
        // After every back-stack change, the new stack is compared with the snapshot; a popped
        // drawer page puts the menu back to inactive. The snapshot is then replaced, and the
        // action bar is refreshed for the now visible screen.
        manager.addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                final String TAG = screenTag("onBackStackChanged");

                final int backStackEntryCount = manager.getBackStackEntryCount();
                Logger.getLogger().verbose(15, TAG,
                        "backStackEntryCount=" + backStackEntryCount);

                ArrayList<FragmentManager.BackStackEntry> newEntries =
                        new ArrayList<FragmentManager.BackStackEntry>();
                for (int i = 0; i < backStackEntryCount; i++) {
                    FragmentManager.BackStackEntry entry = manager.getBackStackEntryAt(i);
                    newEntries.add(entry);
                    Logger.getLogger().trace(15, TAG,
                            "backStackEntry " + entry.getName());
                }
                if (!removeDuplicateEntries(BlauesMenue.getState(),
                        backStackEntries, newEntries)) {
                    BlauesMenue.setStateInactive();
                }
                backStackEntries.clear();
                backStackEntries.addAll(newEntries);
                setupActionBarAndDrawer();
            }
        });
        // With the core ready, content is built now and no bundle is kept; otherwise the bundle
        // waits for KERN_STARTED_ACTION.
        if (NorlaniaApp.getInstance().isCoreInitialized()) {
            onCreateContent(savedInstanceState);
            savedState = null;
        } else {
            savedState = savedInstanceState;
        }
        setupScrollIndicator();
        // The chat side drawer starts locked; onCreateOptionsMenu unlocks it only when navigation
        // is offered and chat is allowed.
        chatDrawer = findViewById(R.id.chat_drawer_layout);
        if (null != chatDrawer) {
            chatDrawer.lockEndDrawer();
            if (!isFinishing()) {
                chatDrawer.showRoomSelection();
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // No options menu during a network check or with missing permissions; returning false
        // shows none.
        if (getIntent().getBooleanExtra("netzpruefung", false) || !permissionsGranted) {
            return false;
        }
        if (isNavigationDrawerVisible()) {
            getMenuInflater().inflate(R.menu.global, menu);
        }
        if (null != chatDrawer) {
            if (isNavigationDrawerVisible() && NorlaniaApp.getInstance().isChatAllowed()) {
                chatDrawer.unlockEndDrawer();
            } else {
                chatDrawer.lockEndDrawer();
            }
        }

        // The listener waits until the menu item's view exists in the popup container, then
        // removes itself and installs a long-click listener that returns false, so the long click
        // is not consumed.
        final FrameLayout container = findViewById(R.id.navpopup_container);
        if (null != container) {
            container.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View view, int left, int top, int right, int bottom,
                                           int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    View item = container.findViewById(R.id.navigation_drawer_menu_item);
                    if (null != item) {
                        container.removeOnLayoutChangeListener(this);
                        item.setOnLongClickListener(new View.OnLongClickListener() {
                            @Override
                            public boolean onLongClick(View view) {
                                return false;
                            }
                        });
                    }
                }
            });
        }

        return true;
	}
    
    @Override
	protected void onDestroy() {
		super.onDestroy();
        cancelPendingScroll();

        // Tells AppHandler whether this activity ended through a quit or lock action, using the
        // flag set in processAction.
        AppHandler.getInstance().activityStopped(logoutPending, host, this);
	}

    /**
     * Called when the blue menu closes; the menu goes inactive and the action bar is rebuilt for
     * the current screen.
     */
    @Override
    public void onDismiss() {
        synchronized (this) {
            BlauesMenue.setStateInactive();
            setupActionBarAndDrawer();
        }
    }
        
    @Override
	protected void onPause() {
        super.onPause();

        final String TAG = screenTag("onPause");
        Logger.getLogger().trace(15, TAG, "<<called>>");

        // When everything is in order, AppHandler is told about the pause. Otherwise the screen
        // finishes, except while a permission request is outstanding or while a training build
        // shows the country dialog. For example, a training build with the dialog open keeps the
        // activity, and a non-training build with missing permissions and no request finishes it.
        if (permissionsGranted && isSetupComplete() && !AdminPolicy.isAdminMissing(this)) {
            AppHandler.getInstance().activityPaused(host, this);
        } else if (!permissionsDenied && (!NorlaniaApp.isTrainingVersion() || alertDialog == null)) {
            finish();
        }
	}

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        Logger.getLogger().trace(15, screenTag("onPrepareOptionsMenu"), "<<called>>");
    	return true;
    }

    @Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        // EasyPermissions maps the result onto onPermissionsGranted or onPermissionsDenied of this
        // class.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Logger.getLogger().trace(15, screenTag("onRequestPermissionsResult"), "<<called>>");

        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
	}
    
    @Override
	protected void onResume() {
		super.onResume();
        Logger.getLogger().trace(15, screenTag("onResume"), "<<called>>");

        boolean gmsAvailable = false;
        if (NorlaniaApp.usesPlayServices() && !Config.getBooleanWithDefault(
                AppSettings.PLAY_SERVICES_CHECK_DISABLED)) {
            gmsAvailable =
                    GoogleServicesHelper.checkPlayServices(this, this.certificateChecked);
        }
        // When the check is not required, the stored value becomes false.
        this.certificateChecked = gmsAvailable;
        Thread.UncaughtExceptionHandler uncaughtExceptionHandler =
                Thread.getDefaultUncaughtExceptionHandler();
        // Restarting after a crash is switched back on only when Play services were confirmed
        // available in this resume.
        if (uncaughtExceptionHandler instanceof RestartExceptionHandler && gmsAvailable) {
            ((RestartExceptionHandler) uncaughtExceptionHandler).setRestartOnCrash(true);
        }

        // If a request was outstanding from before, verifyPermissions does not ask again this
        // time, and the flag is then cleared so that the following onResume may ask. For example,
        // returning from the system dialog with the permissions still refused does not prompt at
        // once.
        boolean wasDenied = permissionsDenied;
        verifyPermissions();
        if (wasDenied) {
            permissionsDenied = false;
        }

        // An open popup from before the pause does not survive; the menu restarts inactive.
        if (BlauesMenue.getState() == BlauesMenue.MenuState.GEÖFFNET) {
            BlauesMenue.setStateInactive();
        }
        // The checks run left to right and stop at the first failure, so the crypto check, with
        // its error dialog, only runs when permissions, device admin and time are all fine.
        if (permissionsGranted && !AdminPolicy.isAdminMissing(this)
                && NorlaniaApp.isTimeValid(getApplicationContext(),
                    Services.getNetworkStatus().getTimestamp())
                && hasCryptoSupport()) {

            // The network adapter and socket class are installed once for the process; later
            // resumes keep the existing adapter.
            if (null == Services.getNetworkInfo()) {
                Services.setNetworkInfo(new MobileNetworkAdapter(getApplicationContext()));
                Services.setAdapterClass(SocketConnection.class);
            }
            if (NorlaniaApp.getInstance().isCoreInitialized()) {
                SessionService session = NorlaniaApp.getInstance().getCore();
                // With stored settings, the current order is assigned again to the chat controller
                // together with its area and the employee.
                if (!session.getSettings().isEmpty()) {
                    Dienstauftrag auftrag = session.getOrder();
                    session.getState().assignOrder(auftrag, auftrag.bereich, session.getEmployee());
                }
            }
            AppHandler.getInstance().startSessionWithDelegate(host, this);
        }

        handleIntentExtras();
    }

    @Override
	protected void onStart() {
		super.onStart();
        final String TAG = screenTag("onStart");

        Logger.getLogger().verbose(15, TAG, "<<called>>");
        boolean validTime = NorlaniaApp.isTimeValid(getApplicationContext(),
                Services.getNetworkStatus().getTimestamp());
        boolean deviceAdminProperlySet = !AdminPolicy.isAdminMissing(this);

        LocalSettingsStorage storage = new LocalSettingsStorage(this);
        // Reloads whether the training country was already chosen, which isStartupReady needs.
        setupDone = storage.isTrainingCountry();

        // Startup only continues when all four conditions hold; otherwise the bar is hidden and
        // exactly one reason is shown, in this priority: wrong time, missing device admin, missing
        // permissions, then the training setup.
        if (permissionsGranted && validTime && isStartupReady() && deviceAdminProperlySet) {
            continueStartup();
        } else {
            hideActionBar();

            if (validTime) {
                final FragmentManager fragmentManager =
                        getSupportFragmentManager();
                FragmentTransaction fragmentTransaction;
                if (deviceAdminProperlySet) {
                    if (permissionsGranted) {
                        // Reached only when time, admin and permissions are all fine, which leaves
                        // only the pending training setup.
                        startSetup();
                    } else {
                        fragmentTransaction = fragmentManager.beginTransaction().replace(
                                R.id.container, InkorrekteEinstellungenFragment.newInstance(
                                        false, false,
                                        getString(R.string.allgemein_keine_berechtigungen)));
                        fragmentTransaction.commitAllowingStateLoss();
                    }
                } else if (null == fragmentManager
                        .findFragmentByTag("INKORREKTE_EINSTELLUNGEN_FRAGMENT_TAG")) {
                    fragmentManager.beginTransaction()
                            .replace(R.id.container, InkorrekteEinstellungenFragment.newInstance(
                                false, true,
                                getString(R.string.allgemein_keine_device_admin_berechtigungen)),
                                "INKORREKTE_EINSTELLUNGEN_FRAGMENT_TAG")
                            .commitAllowingStateLoss();
                }
            } else {
                showIncorrectSettings();
            }
        }

        // Set only at the very end, so that every availability check made during onStart still
        // reports the activity as unavailable.
        resumed = true;
	}

    @Override
	protected void onStop() {
        closeDrawer();

        if (NorlaniaApp.usesPlayServices() && !Config.getBooleanWithDefault(
                AppSettings.PLAY_SERVICES_CHECK_DISABLED)) {
            // When Play services are required and now missing, the activity finishes.
            if (!GoogleServicesHelper.checkPlayServices(this,
                    this.certificateChecked)) {
                finish();
            }
        }
        if (NorlaniaApp.getInstance().isCoreInitialized()) {
            SessionService session = NorlaniaApp.getInstance().getCore();
            if (!session.getSettings().isEmpty()) {
                // With stored settings, the chat controller is paused together with the screen.
                session.getState().onPause();
            }
        }

        // Cleared before super.onStop, so that actions arriving afterwards skip their fragment
        // work.
        resumed = false;
		super.onStop();
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        final String TAG = screenTag("onPermissionsGranted");
        Logger.getLogger().trace(15, TAG, "<<called>>");

        // Rechecks the full set, because this callback can report a partial grant; startup only
        // continues when every permission is present, going through setup first when a training
        // country is still missing.
        if (permissionsGranted = EasyPermissions.hasPermissions(this, requiredPermissions)) {
            permissionsDenied = false;
            Logger.getLogger().debug(15, TAG, "Permissions granted :-)");
            if (isStartupReady()) {
                continueStartup();
            } else {
                startSetup();
            }
        }
    }
    
    public final void setupActionBarAndDrawer() {

    	Logger.getLogger().verbose(15,
                screenTag("setupActionBarAndDrawerHandle"), "<<called>>");
    	
        // Without a listener, the modal flag keeps its last value and nothing is redrawn; with
        // one, the listener decides the modal state and then rebuilds the action bar.
        if (actionBarListener != null) {
            modal = actionBarListener.isActionable();
            this.actionBarListener.onAction();
        }
    }

    @Override
    public final void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
    }

    /**
     * Anchors the popup at the action bar's navigation menu item with the configured vertical
     * offset.
     */
    public void showNavigationDrawer(MenuItem item) {
        synchronized (this) {
            showNavigationPopup(findViewById(R.id.navigation_drawer_menu_item),
                    getResources().getDimensionPixelSize(
                            R.dimen.blaues_menue_mysterious_vertical_offset));
        }
    }

    /**
     * Zeigt den Swing-Button in der Actionbar an, wenn die konfigurierte externe App
     * installiert ist, und aktualisiert das News-Badge.
     */
    protected final void showSwingButtonIfNeeded() {
        final NorlaniaApp app = NorlaniaApp.getInstance();
        // Nothing happens until the core exists, its session has started and settings are stored.
        if (!app.isCoreInitialized()) {
            return;
        }
        SessionService session = app.getCore();
        if (!session.isStarted()) {
            return;
        } else if (session.getSettings().isEmpty()) {
            return;
        }

        ImageView swingButton = findViewById(R.id.actionbar_swing_button);
        // The configured package decides both whether the button shows and which app it launches;
        // the news badge is updated afterwards because its margin depends on the button.
        String docViewApp = Config.getStringWithDefault(AppSettings.swing2GoLaunchPackage);
        swingButtonVisible = isPackageInstalled(docViewApp);
        setupSwingButtonClick(swingButton, docViewApp);
        updateNewsBadge();
    }

    @Override
    public void onHotlineSelected() {
        // Demo mode dials a fixed number; otherwise the Swiss hotline setting is used when the
        // country is ch, and the general one for every other country. Dialling only happens once
        // the core is initialized.
        String number = getSessionHelper().isDemoMode() ? "0150123456"
                : Config.getStringWithDefault(Config.getStringWithDefault(AppSettings.country).equals("ch")
                        ? AppSettings.hotlineNumberCh : AppSettings.hotlineNumber);
        if (NorlaniaApp.getInstance().isCoreInitialized()) {
            NorlaniaApp.getInstance().getCore().dial(number);
        }
    }
    
    /**
     * Blocking restarts the timer each time it is called with true; passing false ends the block
     * immediately.
     */
    public void blockUserInput(boolean blockInput) {
        Logger.getLogger().trace(7, "NorlaniaActivity.blockUserInput", "<<called>>");

        inputBlocked = blockInput;
        if (blockInput) {
            inputBlockStart = System.nanoTime();
        }
    }

    public void showNavigationPopupAt(View anchorView, int verticalOffset) {
        synchronized (this) {
            showNavigationPopup(anchorView, verticalOffset);
        }
    }

    /**
     * Setzt den Hintergrund des Actionbar-Trenners passend zum Zustand des Blauen Menüs.
     */
    protected final void setSeparatorBackground(View v) {
        // Page and open menu states use a plain blue line that joins the menu; all other states
        // use the shadow drawable.
        if (BlauesMenue.getState() == BlauesMenue.MenuState.SEITE
                || BlauesMenue.getState() == BlauesMenue.MenuState.GEÖFFNET) {
            v.setBackgroundColor(getResources().getColor(R.color.blue));
        } else {
            v.setBackgroundResource(R.drawable.shadow_2);
        }
    }

    /**
     * Zeigt den Swing-Button an und startet beim Klick die App mit dem angegebenen Paket.
     * Ist die App nicht installiert, wird der Button auf View.GONE gesetzt.
     */
    protected final void setupSwingButtonClick(ImageView button, String packageName) {
        if (swingButtonVisible) {
            button.setVisibility(View.VISIBLE);
            setBadgeMargin(BlauesMenue.getState() == BlauesMenue.MenuState.SEITE, button,
                    R.dimen.actionbar_swing_button_margin_right_blaues_menue,
                    R.dimen.actionbar_swing_button_margin_right);
            // The launch intent is looked up once, when the button is set up, and reused for every
            // click.
            final Intent launch = getPackageManager().getLaunchIntentForPackage(packageName);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    startActivity(launch);
                }
            });
        } else {
            button.setVisibility(View.GONE);
        }
    }
    
    @Override
    public final void onChatSelected() {
        // The chat drawer opens only while the activity is available, the drawer exists and chat
        // is allowed.
        if (!isActivityUnavailable() && null != chatDrawer && NorlaniaApp.getInstance().isChatAllowed()) {
            chatDrawer.openEndDrawer();
        }
    }

    protected final void showNavigationMenuFor(AppStateMachine.KernState kernState, boolean kernUnlocked) {
        showNavigationMenu(kernState, kernUnlocked);
    }

    public final void setNavigationAllowed(boolean navigationAllowed) {
        this.navigationAllowed = navigationAllowed;
    }

    /**
     * Entfernt bei wiederhergestelltem Zustand überflüssige Fragmente.
     *
     * @param savedInstanceState Der gespeicherte Zustand der Activity.
     * @return {@code true}, wenn der Inhalt der Activity neu aufgebaut werden soll.
     */
    protected final boolean shouldSkipRestore(Bundle savedInstanceState) {
        // Returns true when content must be built from scratch: no bundle, no restored fragments,
        // or only the splash left after removal. A finishing activity and any other restored
        // screen give false. For example, restored [SplashFragment,
        // InkorrekteEinstellungenFragment] drops to a count of 1 after the error fragment is
        // removed, so the splash is removed too and true is returned.
        if (isFinishing()) {
            return false;
        }
        if (null == savedInstanceState) {
            return true;
        }
        int savedFragments = 0;

        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        if (null != fragments) {
            savedFragments = fragments.size();
        }
        if (savedFragments == 0) {
            return true;
        }
        if (!isActivityUnavailable()) {
            for (Fragment fragment : fragments) {
                // Error-settings fragments are never kept across a restore; onStart shows them
                // again if they still apply.
                if (fragment != null && fragment.getClass() == InkorrekteEinstellungenFragment.class) {
                    getSupportFragmentManager().beginTransaction().remove(fragment).commit();
                    --savedFragments;
                }
            }

            Fragment splashFragment = getSupportFragmentManager().findFragmentByTag("SplashFragment");
            if (savedFragments == 1 && null != splashFragment) {
                getSupportFragmentManager().beginTransaction().remove(splashFragment).commit();
                
                return true;
            } 
        }
        return false;
    }

    public BlauesMenue.MenuState getMenuState() {
        return BlauesMenue.getState();
    }

    /**
     * Marks a failure of the crypto check, so that the crash handler exits without scheduling a
     * restart.
     */
    public static final class CryptoFailureException extends RuntimeException {
        public CryptoFailureException() { }
    }
    
    /**
     * Installed in onCreate as the default handler. restartOnCrash is switched by onCreate and
     * onResume depending on Play services, and is forced off for good by a CryptoFailureException.
     */
    private static class RestartExceptionHandler
            implements Thread.UncaughtExceptionHandler {
        private boolean restartOnCrash = true;
        private final PendingIntent pendingIntent;

        RestartExceptionHandler(PendingIntent pendingIntent) {
            this.pendingIntent = pendingIntent;
        }

        private void setRestartOnCrash(boolean restartFlag) {
            restartOnCrash = restartFlag;
        }

		@Override
		public final void uncaughtException(Thread t, Throwable e) {
            // The full stack trace goes into the log, which is saved as an assertion log before
            // the process ends.
            final StringWriter sw = new StringWriter();
            e.printStackTrace(new PrintWriter(sw));
            Logger.getLogger().error(15, "NorlaniaActivity.UncaughtExceptionHandler",
                    "Exception " + e.getMessage() + " in thread " + t.getName());
            Logger.getLogger().error(15, "NorlaniaActivity.UncaughtExceptionHandler",
                    "Stacktrace: " + sw);
            Logger.getLogger().saveLog(Logger.LogType.ASSERTION);
            if (e instanceof CryptoFailureException) {
                restartOnCrash = false;
            }
            if (restartOnCrash) {
                AlarmManager alarmManager = (AlarmManager) NorlaniaApp.getInstance().getSystemService(
                        Context.ALARM_SERVICE);
                if (alarmManager != null) {
                    // An RTC alarm at time 0 lies in the past, so AlarmManager delivers it right
                    // away and the splash screen opens again after the exit.
                    alarmManager.set(AlarmManager.RTC, 0, pendingIntent);
                }
            }

            // The process ends in every case, whether or not a restart was scheduled.
            System.exit(0);
		}
    }
}
