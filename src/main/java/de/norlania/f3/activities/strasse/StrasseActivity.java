/*
 * Hosts the street screen: one StrasseFragment in R.id.container, kept as the first back stack
 * entry under the name and tag "StrasseFragment". The other members find the fragment by that tag.
 * From this screen the user starts duty, opens a task detail, the photo page or the kiosk, and
 * returns to the street. startDuty chooses between the "Dienst Holen" job page and submitting a
 * start booking. Only after that booking completes are the session, the sync and the periodic
 * handover-book polling set up. Navigation blocks user input first, then starts the target with
 * SINGLE_TOP and CLEAR_TOP, then overrides the transition animation.
 */
package de.norlania.f3.activities.strasse;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.work.Constraints;
import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.NetworkType;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;

import de.norlania.core.app.Config;
import de.norlania.f3.activities.BildseiteWegezeitActivity;
import de.norlania.f3.activities.KioskActivity;
import de.norlania.state.app.AppHandler;
import de.norlania.state.app.AppTask;
import de.norlania.f3.app.BaseActivity;
import de.norlania.state.app.NorlaniaApp;
import de.norlania.f3.de.full.R;
import de.norlania.f3.fragments.JobFragment;
import de.norlania.f3.models.Buchung;
import de.norlania.f3.models.GeplanteTaetigkeit;
import de.norlania.f3.models.Zustand;
import de.norlania.f3.models.cupboard.TaetigkeitsId;
import de.norlania.f3.models.views.DienstauftragView;
import de.norlania.f3.sync.PeriodicUebergabebuchPollingWorker;
import de.norlania.f3.sync.SyncWorker;

import app.log.Logger;
import net.dorraro.Services;
import app.helpers.DienstaenderungHelper;
import app.helpers.TaskFragments;
import app.core.AppSettings;
import app.core.SessionService;
import app.util.ValueUtils;

import java.util.concurrent.TimeUnit;

public class StrasseActivity extends BaseActivity {

    public StrasseActivity() {
        // Passes the screen's task and its layout, which has only the fragment container, to the
        // base activity.
        super(AppTask.STRASSE, R.layout.activity_empty_container);
    }

    private void startWithFlags(final Intent intent) {
        // SINGLE_TOP reuses the target if it already sits on top; CLEAR_TOP removes activities
        // above an existing instance in the task.
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    /** Richtet Aktionsleiste und Menü für den aktuellen Zustand neu ein. */
    private void refreshUi() {
        setupActionBarAndDrawer();
        invalidateOptionsMenu();
    }

    /**
     * Input is blocked before the launch, and the transition override has to follow startActivity
     * to affect this launch.
     */
    private void openTaskDetail(final TaetigkeitsId tid) {
        blockUserInput(true);
        startWithFlags(TaskFragments.createTaskIntent(this, tid));
        overridePendingTransition(R.anim.zoom_strasse_zu_bilderseite, R.anim.dim);
    }

    /**
     * Refreshes the action bar and menu in every case. It returns without any effect beyond that
     * when the core or the session service is not yet initialized.
     */
    public void startDuty(final boolean sollteTätigkeitFortsetzen) {
        refreshUi();
        if (!NorlaniaApp.getInstance().isCoreInitialized()) {
            return;
        }

        final SessionService sessionService = NorlaniaApp.getInstance().getCore();
        if (!sessionService.isInitialized()) {
            return;
        }

        final Zustand zustand = sessionService.getSettings();
        if (zustand.istAusserDienst()) {
            // Zeige Dienst holen nach dem Zoom
            getSupportFragmentManager().beginTransaction()
                    .setCustomAnimations(R.anim.zoom_strasse_dienst_holen, R.anim.fade_out, R.anim.fade_in, R.anim.fade_out)
                    .replace(R.id.container, JobFragment.newOwnInstance())
                    .addToBackStack("Dienst Holen")
                    .commit();
        } else {
            // The fragment is flagged before the booking is submitted, so it knows a duty start is
            // underway while the booking completes.
            final Fragment currentPage = getSupportFragmentManager().findFragmentByTag("StrasseFragment");
            if (currentPage instanceof StrasseFragment) {
                ((StrasseFragment) currentPage).setStartingDuty(true);
            }

            // Carries any existing note into the start booking; a null note is replaced by an
            // empty string.
            final String bisherigeNotiz = ValueUtils.nullToEmpty(zustand.getBemerkung());
            getSessionHelper().submitBooking(Buchung.createWithNote(Services.getNetworkStatus().getCurrentTime(), bisherigeNotiz), new Runnable() {
                @Override
                public void run() {
                    AppHandler.getInstance().startSession();
                    SyncWorker.SyncScheduler.scheduleSync();

                    // The polling interval is at least 15 minutes, which is WorkManager's minimum
                    // for periodic work. A configured 5 gives 15, and 30 stays 30.
                    final int intervalMinutes = Math.max(
                            Config.getIntValue(AppSettings.handoverPollingMinutes), 15);

                    final Constraints.Builder constraintsBuilder = new Constraints.Builder();
                    // When transfer while roaming is allowed, any connection suffices; otherwise
                    // the work runs only on a non-roaming network.
                    constraintsBuilder.setRequiredNetworkType(
                            Config.getBooleanWithDefault(AppSettings.transferBookingsOnRoaming) ? NetworkType.CONNECTED : NetworkType.NOT_ROAMING);

                    final PeriodicWorkRequest workRequest = new PeriodicWorkRequest.Builder(
                            PeriodicUebergabebuchPollingWorker.class,
                            intervalMinutes,
                            TimeUnit.MINUTES)
                            .setConstraints(constraintsBuilder.build())
                            .build();

                    // With KEEP, an existing work item of this unique name stays as is and this
                    // request is dropped. Repeated duty starts therefore neither duplicate nor
                    // reschedule the polling, and changed interval or constraint settings apply
                    // only once no such work exists.
                    WorkManager.getInstance().enqueueUniquePeriodicWork("UEBERGABEBUCH_POLLING", ExistingPeriodicWorkPolicy.KEEP, workRequest);

                    // Reads the settings again inside the callback, after the booking has been
                    // submitted, to get the start time for resuming the open activity.
                    if (sollteTätigkeitFortsetzen) {
                        DienstaenderungHelper.onTaetigkeitSelected(
                                new DienstauftragView(NorlaniaApp.getInstance().getCore()).getOffeneTaetigkeit(),
                                sessionService.getSettings().getBeginn(),
                                StrasseActivity.this);
                    }

                }
            });
        }
    }

    /**
     * Kehrt zum StrasseFragment zurück und setzt dessen Ansicht zurück.
     */
    public void closeStrasseFragment() {
        // Does nothing to fragments when the tagged fragment is missing or of another type, but
        // still refreshes the UI.
        final Fragment fragment = getSupportFragmentManager().findFragmentByTag("StrasseFragment");
        if (fragment instanceof StrasseFragment) {
            ((StrasseFragment) fragment).resetView();
            // popBackStack with flag 0 removes only the entries above "StrasseFragment" and keeps
            // that entry itself. It is skipped once the state has been saved, because the fragment
            // manager rejects back stack changes after that point.
            if (!getSupportFragmentManager().isStateSaved()) {
                getSupportFragmentManager().popBackStack("StrasseFragment", 0);
            }

            // Runs any queued pops right away, so the UI refresh below sees the final fragment
            // state.
            getSupportFragmentManager().executePendingTransactions();
        }

        refreshUi();
    }

    final void openPhotoPage() {
        blockUserInput(true);
        startWithFlags(BildseiteWegezeitActivity.createIntent(this));
        overridePendingTransition(R.anim.zoom_strasse_zu_bilderseite, R.anim.dim);
    }

    /**
     * The index selects from erbrachteUndOffene() and must lie within that array.
     */
    void onRowSelected(final int index) {
        blockUserInput(true);

        if (NorlaniaApp.getInstance().getCore().getOrder().erbrachteUndOffene().length > 0) {
            final GeplanteTaetigkeit ausgew = NorlaniaApp.getInstance().getCore().getOrder().erbrachteUndOffene()[index];

            Logger.getLogger().verbose(14, getScreenName() + ".starteNachschauen",
                    "row=" + index
                            + ", zustandT\u00e4tigkeit?" + NorlaniaApp.getInstance().getCore().getSettings().istTaetigkeit()
                            + ", t\u00e4tigkeitL\u00e4uft?" + ausgew.istLaufendeTätigkeit());

            openTaskDetail(ausgew.tid);
        } else {
            // Wenn nichts mehr offen geht es in den Kiosk-Modus
            final Zustand zustand = NorlaniaApp.getInstance().getCore().getSettings();
            // When nothing is left, the kiosk opens in the Wegezeit state or the Tätigkeit state;
            // in any other state no navigation takes place.
            if (zustand.istWegezeit()) {
                startWithFlags(new Intent(this, KioskActivity.class));
                overridePendingTransition(R.anim.zoom_auf_kiosk, R.anim.dim);
            } else {
                if (zustand.istTaetigkeit()) {
                    startWithFlags(new Intent(this, KioskActivity.class));
                    overridePendingTransition(R.anim.zoom_auf_kiosk, R.anim.dim);
                }
            }
        }
    }

    @Override
    public final void handleBack() {
        Logger.getLogger().trace(11, "StrasseActivity.handleOnBack", "<<called>>");
        // With one entry or none left, back is ignored, so the base StrasseFragment entry cannot
        // be popped through this path.
        if (getSupportFragmentManager().getBackStackEntryCount() <= 1) {
            return;
        }
        super.handleBack();
    }

    @Override
    public String getScreenName() {
        return "StrasseActivity";
    }

    @Override
    protected void onCreateContent(Bundle savedInstanceState) {
        // Clears the whole back stack (a null name with INCLUSIVE pops every entry) and adds a
        // fresh StrasseFragment as the first entry. commitAllowingStateLoss lets the commit go
        // through even after the state has been saved.
        if (shouldSkipRestore(savedInstanceState)) {
            Logger.getLogger().verbose(7, "StrasseActivity.savedInstanceState", "setze StrasseFragment");

            final FragmentManager fragmentManger = getSupportFragmentManager();
            fragmentManger.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            fragmentManger.beginTransaction()
                    .add(R.id.container, StrasseFragment.newInstance(), "StrasseFragment")
                    .addToBackStack("StrasseFragment")
                    .commitAllowingStateLoss();
        }

        refreshUi();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Logger.getLogger().debug(7, "StrasseActivity.onOptionsItemSelected", "<<called>>");
        switch (item.getItemId()) {
            // The home/up button behaves like back, including the rule in handleBack.
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The cast assumes that the fragment tagged "StrasseFragment" is a StrasseFragment.
        final StrasseFragment fragment = (StrasseFragment) getSupportFragmentManager().findFragmentByTag("StrasseFragment");

        // Reloads only a page marked as pending, and only while duty is active.
        if (fragment != null && fragment.isPendingPage() && NorlaniaApp.getInstance().getCore().isDutyActive()) {
            fragment.refreshContent();
        }
    }

    @Override
    public void showNavigationDrawer(MenuItem view) {
        super.showNavigationDrawer(view);
    }
}
