package de.norlania.f3.fragments;

import android.animation.Animator;
import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import butterknife.BindView;

import de.norlania.core.app.Config;
import de.norlania.f3.activities.SplashActivity;
import de.norlania.state.app.AppHandler;
import de.norlania.state.app.AppTask;
import de.norlania.f3.app.BaseActivity;
import de.norlania.state.app.BaseUnbindingScreen;
import de.norlania.state.app.NorlaniaApp;
import de.norlania.f3.de.full.R;
import de.norlania.f3.io.NorlaniaCupboard;
import de.norlania.f3.io.NorlaniaSimpleStorage;
import de.norlania.f3.models.cupboard.Mitarbeiter;
import de.norlania.f3.sync.KatalogeAktualisierenWorker;
import de.norlania.f3.sync.SyncWorker;
import de.norlania.lib.view.CircularProgressIndicator;

import app.helpers.CinHelper;
import app.helpers.CupboardOpener;
import app.helpers.NotificationHelper;
import app.core.Callback;
import app.core.ModeSettings;
import app.core.SessionService;
import app.http.HttpConfig;
import app.log.Logger;
import app.util.ValueUtils;

import java.util.concurrent.TimeUnit;

public class NorlaniaBeendenFragment extends BaseUnbindingScreen {

    /** Argument-Name für das Flag, ob nach dem Ablauf fortgesetzt statt beendet wird. */
    private static final String FACTISFORTSETZEN_ARG = "FACTISFORTSETZEN_ARG";
    /** Argument-Name für Flag, das festlegt, ob vor dem Beenden versucht werden soll, Daten zu übertragen. */
    private static final String versucheDatenZuÜbertragen = "versucheDatenZu\u00dcbertragen";
    /** Flag, das festlegt, ob das Beenden-Fragment wegen Inaktivität angezeigt wird. */
    private static final String BEENDEN_WEGEN_INAKTIVITÄT_ARG = "BEENDEN_WEGEN_INAKTIVIT\u00c4T_ARG";
    /** Flag, das festlegt, ob nach dem Dienst beendet wird (eigenes Bild). */
    private static final String BEENDEN_NACH_DIENST_ARG = "BEENDEN_NACH_DIENST_ARG";
    /** Flag, das festlegt, ob die App im Dienst gesperrt beendet wird. */
    private static final String SPERREN_IM_DIENST_ARG = "SPERREN_IM_DIENST_ARG";

    /**
     * Exit sequence: SYNC, then RESULTAT, then ANIMATION_ZU_SPLASH, FINAL_SPLASH and BEENDEN, each
     * reached after a DelayTask. With resume set, RESULTAT goes to FORTSETZEN instead. When the
     * sync is switched off by argument, the sequence starts at ANIMATION_ZU_SPLASH.
     */
    private static enum Phase {
        SYNC,
        RESULTAT,
        ANIMATION_ZU_SPLASH,
        FINAL_SPLASH,
        BEENDEN,
        FORTSETZEN
    }

    @BindView(R.id.norlania_beenden_bild) protected ImageView m_norlaniaBeendenBild;
    @BindView(R.id.übertragung_text) protected TextView m_übertragungText;
    @BindView(R.id.beenden_text) protected TextView m_beendenText;
    @BindView(R.id.beenden_inaktivität) protected TextView m_beendenInaktivität;
    @BindView(R.id.beenden_hinweis) protected TextView m_beendenHinweis;
    @BindView(R.id.norlania_beenden_progress_container) protected ViewGroup m_progressContainer;
    @BindView(R.id.progress_indicator) protected CircularProgressIndicator m_progressIndicator;

    /**
     * Volatile because callbacks, runnables and the DelayTask read and write it. The poll and
     * timeout runnables stop as soon as it is no longer SYNC.
     */
    private volatile Phase phase;
    private volatile DelayTask delayTask;
    /**
     * Set in onCreate, so the sync timeout counts from there and not from the start of the sync.
     */
    private long startNanos;
    private volatile boolean inactivityExit;
    private boolean endedAfterService;
    private boolean lockedInService;
    private final Handler handler = new Handler();
    private volatile boolean resume = false;

    /**
     * Re-posts itself every 3 s while the phase is SYNC and ends the sync early with success once
     * the check below holds. Because each pass posts the next one, it must be removed before a
     * second chain is posted.
     */
    private final Runnable pollSyncRunnable = new Runnable() {
        @Override
        public void run() {
            Activity activity = getActivity();
            if (activity == null || isDetached() || isRemoving() || isHidden()) {
                // phase without parent activity => do nothing
                return;
            }

            // The phase is checked again on the UI thread because it may have changed between
            // posting and running.
            activity.runOnUiThread(new Runnable() {
                @Override public void run() {
                    if (phase != Phase.SYNC) {
                        // sync has already stopped => do nothing
                        return;
                    }

                    // success as soon as no buchungen are left or isSyncNeeded() holds
                    if(isInForeground()) {
                        if (CupboardOpener.open(NorlaniaCupboard.Database.NORLANIA3_MAIN).listBuchungen().length == 0
                                || isSyncNeeded()) {
                            // remove timeout runnable
                            handler.removeCallbacks(syncTimeoutRunnable);

                            phase = Phase.RESULTAT;
                            showTransferResult(true /* success */);
                            advancePhase();
                            return;
                        }
                    }

                    handler.postDelayed(pollSyncRunnable, TimeUnit.SECONDS.toMillis(3));
                }
            });
        }
    };

    /**
     * Ends SYNC when the remaining timeout runs out. Success is judged by the same check as the
     * poll, so a sync that finished just before the deadline still counts as successful.
     */
    private final Runnable syncTimeoutRunnable = new Runnable() {
        @Override
        public void run() {
            Activity activity = getActivity();
            if (activity == null || isDetached() || isRemoving() || isHidden()) {
                // phase without parent activity => do nothing
                return;
            }

            activity.runOnUiThread(new Runnable() {
                @Override public void run() {
                    if (phase != Phase.SYNC) {
                        // sync has already stopped => do nothing
                        return;
                    }

                    // remove poll runnable
                    handler.removeCallbacks(pollSyncRunnable);

                    // show the result, success only when no buchungen are left or isSyncNeeded() holds
                    if(isInForeground()) {
                        phase = Phase.RESULTAT;
                        showTransferResult(CupboardOpener.open(NorlaniaCupboard.Database.NORLANIA3_MAIN).listBuchungen().length == 0
                                || isSyncNeeded());
                        advancePhase();
                    }
                }
            });
        }
    };

    /** Blendet eine View ein. */
    private static class FadeInListener implements Animator.AnimatorListener {
        private final View view;

        /**
         * Construction starts the animation, and the animator holds the listener, so callers drop
         * the instance. A view that is already visible is left as it is, with no animation.
         */
        public FadeInListener(final View view, long duration) {
            this.view = view;
            if (this.view.getVisibility() == View.VISIBLE) {
                return;
            }
            // Alpha goes to 0 before the view becomes visible, so it does not show at full opacity
            // for a frame.
            this.view.setAlpha(0f);
            this.view.setVisibility(View.VISIBLE);
            this.view.animate().alpha(1.0f).setDuration(duration).setListener(this);
        }

        /**
         * Cancel and end both leave the view visible, so cancelling the animation in onDestroyView still
         * shows it.
         */
        @Override public void onAnimationCancel(Animator animation) {
            this.view.setVisibility(View.VISIBLE);
        }

        @Override public void onAnimationEnd(Animator animation) {
            this.view.setVisibility(View.VISIBLE);
        }

        @Override public void onAnimationRepeat(Animator animation) {
        }

        @Override public void onAnimationStart(Animator animation) {
        }
    }

    /** Blendet eine View aus. */
    private static class FadeOutListener implements Animator.AnimatorListener {
        private final View view;

        /**
         * Only a visible view is faded. The end state is INVISIBLE, which keeps the view's place
         * in the layout, unlike GONE.
         */
        public FadeOutListener(final View view, long duration) {
            this.view = view;
            if (this.view.getVisibility() != View.VISIBLE) {
                return;
            }
            this.view.setAlpha(1f);
            this.view.animate().alpha(0.0f).setDuration(duration).setListener(this);
        }

        @Override public void onAnimationCancel(Animator animation) {
            this.view.setVisibility(View.INVISIBLE);
        }

        @Override public void onAnimationEnd(Animator animation) {
            this.view.setVisibility(View.INVISIBLE);
        }

        @Override public void onAnimationRepeat(Animator animation) {
        }

        @Override public void onAnimationStart(Animator animation) {
        }

    }

    /** Wartet im Hintergrund eine Zeit lang und setzt danach den Ablauf fort. */
    private class DelayTask extends AsyncTask<Void, Void, Void> {
        private final long delayMillis;
        private final Phase phaseAtStart;

        /** Erzeugt einen neuen {@link DelayTask}.
         * @param delayMillis Vorgabe, wie lange der Delay dauern soll, in Millisekunden.
         */
        public DelayTask(long delayMillis) {
            this.delayMillis = delayMillis;
            // Captures the phase that advancePhase has already moved on to, i.e. the phase to
            // continue from after the delay.
            this.phaseAtStart = phase;
        }

        /**
         * Runs on a background thread. cancel(true) interrupts the sleep and ends the wait early.
         */
        @Override protected Void doInBackground(Void... params) {
            try {
                Thread.sleep(this.delayMillis);
            } catch (InterruptedException ex) {
                // do nothing here
            }
            return null;
        }

        @Override protected void onPostExecute(Void result) {
            // AsyncTask does not call onPostExecute for a cancelled task; isCancelled() is checked
            // as well. Restoring phaseAtStart undoes the ANIMATION_ZU_SPLASH set in onPreExecute.
            if (!this.isCancelled() && !isDetached() && !isRemoving()) {
                phase = this.phaseAtStart;
                advancePhase();
            }
        }

        @Override protected void onPreExecute() {
            // While the delay runs, the phase reads ANIMATION_ZU_SPLASH. The sync runnables then
            // drop out, and if the task is cancelled, the next onStart call resumes with FINAL_SPLASH.
            phase = Phase.ANIMATION_ZU_SPLASH;
            // ANIMATION_ZU_SPLASH or FORTSETZEN as the next phase moves the result text away.
            // FINAL_SPLASH fades out the rest. BEENDEN shows nothing new.
            switch (this.phaseAtStart) {
                case FINAL_SPLASH:
                    showFinalSplash();
                    break;

                case ANIMATION_ZU_SPLASH:
                case FORTSETZEN:
                    animateToSplash();
                    break;

                default:
                    // nothing to be done here
                    break;
            }
        }
    }

    public NorlaniaBeendenFragment() {
        super(AppTask.APP_BEENDEN);
    }

    private void closeApp() {
        Logger.getLogger().verbose(15, "NorlaniaBeendenFragment.appBeenden", "<<called>>");

        // disable all notifications here
        NotificationHelper.cancelAllNotifications(getContext());

        // Notifications are cancelled before this check, so they are gone even when the activity
        // is already finishing.
        final BaseActivity ctx = getNorlaniaActivity();
        if (ctx == null || ctx.isFinishing()) {
            Logger.getLogger().info(15, "NorlaniaBeendenFragment.appBeenden", "Activity wird schon beendet");
            return;
        }

        if(lockedInService) {
            AppHandler.getInstance().quitAndLock();
        } else {
            AppHandler.getInstance().quitApp();
        }
    }

    private void returnToSplash() {
        Logger.getLogger().debug(15, "NorlaniaBeendenFragment.appFortsetzen", "<<called>>");

        // disable all notifications here
        NotificationHelper.cancelAllNotifications(getContext());

        // Splash mit Menü neu starten
        final Intent newIntent = new Intent(getContext(), SplashActivity.class);
        newIntent.putExtra("ARG_START_WITH_MENU", true);

        startActivity(newIntent);
        getActivity().finish();
    }

    /** Blendet Übertragungstext und Fortschritt aus und den Beenden-Text ein,
     * bei {@link #inactivityExit} zusätzlich den Inaktivitäts-Text. */
    private synchronized void showFinalSplash() {
        long duration = getResources().getInteger(R.integer.animation_duration);
        new FadeOutListener(m_übertragungText, duration);
        new FadeOutListener(m_progressContainer, duration);
        new FadeInListener(m_beendenText, duration);
        if (inactivityExit) {
            new FadeInListener(m_beendenInaktivität, duration);
        }
    }

    /** Blendet den Navpopup-Button der Activity aus. */
    private void hideNavPopupButton() {
        BaseActivity activity = getNorlaniaActivity();
        View buttonView = null;
        if(activity != null) {
            buttonView = activity.findViewById(R.id.navpopup_open_button);
        }
        if(buttonView != null) {
            buttonView.setVisibility(View.GONE);
        }
    }

    /** Bindet die Views, blendet die Texte aus und wählt den Beenden-Text je nach Mitarbeiter,
     * {@link #resume} und Sperre. Setzt auch den Progress zurück. */
    private synchronized void setupViews(View v) {
        super.bindViews(v);
        m_übertragungText.setVisibility(View.INVISIBLE);
        m_beendenText.setVisibility(View.INVISIBLE);
        m_beendenInaktivität.setVisibility(View.INVISIBLE);
        SessionService session = NorlaniaApp.getInstance().getCore();
        Mitarbeiter ma = session.isInitialized() ? session.getEmployee() : null;
        // A Mitarbeiter counts as known when either the name or the first name is non-empty. Only
        // then is a text with the formatted name used.
        boolean maKnown = ma != null && (!ValueUtils.nullToEmpty(ma.getName()).isEmpty() || !ValueUtils.nullToEmpty(ma.getVorname()).isEmpty());
        // Shift break means logged in and neither on duty nor on break. onCreateView repeats the
        // same rule for the hint.
        boolean dienstUnterbrechung = session.isInitialized() && !session.getSettings().istAusserDienst() && !session.getSettings().istDienstauftragGeholt();

        TextView textView = m_beendenText;
        String texttext;
        // Priority: the resume text wins over the lock text, which wins over the farewell. Each
        // has a variant with the name for a known Mitarbeiter.
        if (maKnown && this.resume) {
            texttext = getString(R.string.beenden_text_warten_parameter);
            texttext = String.format(texttext, CinHelper.formatName(ma));
        } else if (maKnown && dienstUnterbrechung) {
            texttext = getString(R.string.beenden_text_gesperrt_parameter);
            texttext = String.format(texttext, CinHelper.formatName(ma));
        } else if (maKnown) {
            texttext = getString(R.string.beenden_text_verabschiedung_parameter);
            texttext = String.format(texttext, CinHelper.formatName(ma));
        } else if (this.resume) {
            texttext = getString(R.string.beenden_text_warten);
        } else if (dienstUnterbrechung) {
            texttext = getString(R.string.beenden_text_gesperrt);
        } else {
            texttext = getString(R.string.beenden_text_verabschiedung);
        }
        textView.setText(texttext);

        // Progress starts reset and hidden. beginSyncPhase or showTransferResult make it visible.
        m_progressIndicator.pause();
        m_progressContainer.setVisibility(View.INVISIBLE);
    }

    private boolean isSyncNeeded() {
       // True only with an active session that is locked. Both sync runnables treat this like an
       // empty Buchungen list when judging success.
       return NorlaniaApp.getInstance().isCoreInitialized() && NorlaniaApp.getInstance().getCore().isTraining();
    }

    /** Factory Method um {@link NorlaniaBeendenFragment} für das Beenden wegen Inaktivität zu erzeugen.
     * @param autoTrySyncBeforeExit Versucht die lokalen Daten hochzuladen, bevor die App geschlossen wird.
     * @return Das neue Fragment. */
    public static Fragment newInactivityInstance(boolean autoTrySyncBeforeExit) {
        // BEENDEN_NACH_DIENST_ARG is not set, so it reads false in onCreate.
        Fragment fragment = new NorlaniaBeendenFragment();
        Bundle args = new Bundle();
        args.putBoolean(versucheDatenZuÜbertragen, autoTrySyncBeforeExit);
        args.putBoolean(FACTISFORTSETZEN_ARG, false);
        args.putBoolean(BEENDEN_WEGEN_INAKTIVITÄT_ARG, true);
        args.putBoolean(SPERREN_IM_DIENST_ARG, false);
        fragment.setArguments(args);

        return fragment;
    }

    /** Factory Method um {@link NorlaniaBeendenFragment} zu erzeugen.
     * @return Das neue Fragment. */
    public static NorlaniaBeendenFragment newInstance(
            boolean endedAfterService
            , boolean autoTrySyncWhenExitEnabled
            , boolean resume
            , boolean lockedInService) {
        NorlaniaBeendenFragment fragment = new NorlaniaBeendenFragment();
        Bundle args = new Bundle();
        args.putBoolean(BEENDEN_NACH_DIENST_ARG, endedAfterService);
        args.putBoolean(versucheDatenZuÜbertragen, autoTrySyncWhenExitEnabled);
        args.putBoolean(FACTISFORTSETZEN_ARG, resume);
        args.putBoolean(SPERREN_IM_DIENST_ARG, lockedInService);
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Every step except BEENDEN and FORTSETZEN stores the next phase and starts a DelayTask that
     * calls back here when it ends. Without resume: RESULTAT waits
     * beenden_show_communication_result_msec, ANIMATION_ZU_SPLASH waits
     * beenden_animate_to_splash_duration_msec, FINAL_SPLASH waits the splash duration, and then
     * closeApp runs.
     */
    private synchronized void advancePhase() {
        Logger.getLogger().verbose(15, "NorlaniaBeendenFragment.n\u00e4chsterZustand", this.phase.name() + " (fortsetzen=" + this.resume + ")");
        switch (this.phase) {
            case RESULTAT:
                this.phase = this.resume ? Phase.FORTSETZEN : Phase.ANIMATION_ZU_SPLASH;
                this.delayTask = new DelayTask(getResources().getInteger(R.integer.beenden_show_communication_result_msec));
                break;

            case ANIMATION_ZU_SPLASH:
                this.phase = Phase.FINAL_SPLASH;
                this.delayTask = new DelayTask(getResources().getInteger(R.integer.beenden_animate_to_splash_duration_msec));
                break;

            case BEENDEN:
                closeApp();
                return;

            case FORTSETZEN:
                returnToSplash();
                return;

            default:
                // Reached with FINAL_SPLASH. An inactivity exit uses its own splash duration.
                this.phase = this.resume ? Phase.FORTSETZEN : Phase.BEENDEN;
                int msDelay = this.inactivityExit
                    ? getResources().getInteger(R.integer.beenden_wg_inaktivität_splash_duration_msec)
                    : getResources().getInteger(R.integer.beenden_splash_duration_msec);
                this.delayTask = new DelayTask(msDelay);
                break;
        }
        // Only reached by branches that created a new task; the early returns start none.
        delayTask.execute();
    }

    /** Startet im {@link Phase#SYNC} eine Synchronisation mit Callback und zeigt danach das {@link Phase#RESULTAT}. */
    private void startSyncWithCallback() {
        // beginSyncPhase runs first, so SYNC is set and the progress is shown even when the
        // not-logged-in path jumps straight to the result.
        beginSyncPhase();

        // hide nav popup button
        hideNavPopupButton();

        ModeSettings session = getPresenter();
        if (!session.isInitialized()) {
            // nicht eingeloggt: keine Synchronisation, direkt das Resultat zeigen
            this.phase = Phase.RESULTAT;
            showTransferResult(false /* notSucc */);
            advancePhase();
            return;
        }

        session.synchronisiere(new Callback() {
            @Override public void onAccept() {
                // When the screen is being left, no result is shown. ANIMATION_ZU_SPLASH is stored
                // so the next onStart call continues the exit without syncing again.
                if (isLeaving()) {
                    NorlaniaBeendenFragment.this.phase = Phase.ANIMATION_ZU_SPLASH;
                } else {
                    // show transfer result
                    phase = Phase.RESULTAT;
                    showTransferResult(false /* notSucc */);
                    advancePhase();
                }
            }

            @Override public void onReject() {
                if (isLeaving()) {
                    NorlaniaBeendenFragment.this.phase = Phase.ANIMATION_ZU_SPLASH;
                } else {
                    // show transfer result
                    phase = Phase.RESULTAT;
                    showTransferResult(true /* succ */);
                    advancePhase();
                }
            }
        });
    }

    /** Startet {@link Phase#SYNC synchronisieren} und zeigt nach Abschluss oder Timeout das {@link Phase#RESULTAT Resultat}. */
    private void startSyncOnExit() {
        beginSyncPhase();

        // start the sync
        SyncWorker.SyncScheduler.syncNow();

        if(getContext()!=null) {
            NorlaniaSimpleStorage simpleStorage = new NorlaniaSimpleStorage(getContext());
            // The pending flag is cleared only after the update was enqueued. Otherwise it stays
            // set for a later exit.
            if(simpleStorage.isCatalogsUpdateOnExit()) {
                SessionService session = getPresenter();
                if (session != null && session.isInitialized() && !session.isTraining()) {
                    Logger.getLogger().debug(7, "NorlaniaBeendenFragment.start\u00dcbertragungBeimBeenden", "Veranlasse Stammdatenaktualisierung!");
                    KatalogeAktualisierenWorker.Companion.requestRefresh();
                    simpleStorage.setCatalogsUpdateOnExit(false);
                }
            }
        }

        // Removes chains from an earlier start, so a repeated onStart call does not poll twice.
        handler.removeCallbacks(pollSyncRunnable);
        handler.removeCallbacks(syncTimeoutRunnable);

        // read timeout from config
        long timeoutInS = TimeUnit.MILLISECONDS.toSeconds(Config.getIntValue(HttpConfig.timeoutSetting));

        // correct it by the time passed since onCreate; a negative timeout counts as 0
        long remainingTimeout = timeoutInS < 0 ? 0 : timeoutInS - TimeUnit.NANOSECONDS.toSeconds(System.nanoTime()-startNanos);
        // Example: a timeout of 30000 ms gives 30 s; 12 s after onCreate that leaves 18 s, and after 45
        // s it is clamped to 0. The conversion truncates, so 2500 ms gives 2 s.
        if(remainingTimeout < 0) {
            remainingTimeout = 0;
        }

        // With no time left, only the timeout runs, and it judges the result at once. Otherwise
        // polling starts now and the timeout fires later.
        if(remainingTimeout == 0) {
            handler.post(syncTimeoutRunnable);
        } else {
            handler.post(pollSyncRunnable);
            handler.postDelayed(syncTimeoutRunnable, TimeUnit.SECONDS.toMillis(remainingTimeout));
        }
    }

    /** Bewegt den Übertragungstext unter das Bild und blendet die Beenden-Texte ein. */
    private synchronized void animateToSplash() {
        long duration = getResources().getInteger(R.integer.beenden_animate_to_splash_duration_msec);
        // The target y is the image's bottom edge as currently laid out, so this relies on the
        // layout having been done.
        float bottom = m_norlaniaBeendenBild.getY() + m_norlaniaBeendenBild.getHeight();
        // The move ends before the fade-in. Example: 800 ms gives 800 - 200 = 600 ms, and 100 ms
        // gives 50 ms. At 50 ms or less the result is not positive, so the full duration is used.
        long animateDuration = duration - Math.max(50, duration / 4);
        if (animateDuration > 0) {
            m_übertragungText.animate().y(bottom).scaleX(0.75f).scaleY(0.75f).setDuration(animateDuration);
        } else {
            m_übertragungText.animate().y(bottom).scaleX(0.75f).scaleY(0.75f).setDuration(duration);
        }
        new FadeInListener(m_beendenText, duration);
        if (inactivityExit) {
            new FadeInListener(m_beendenInaktivität, duration);
        }
    }

    /** Zeigt im {@link Phase#RESULTAT} das Resultat des Synchronisationsversuchs. */
    private synchronized void showTransferResult(boolean success) {
        // The container and the indicator are both made visible, because setupViews hides the
        // container.
        m_übertragungText.setVisibility(View.VISIBLE);
        m_progressContainer.setVisibility(View.VISIBLE);
        m_progressIndicator.setVisibility(View.VISIBLE);
        if (success) {
            m_übertragungText.setText(getString(R.string.beenden_text_übertragung_erfolgreich));
            m_progressIndicator.showSuccess();
        } else {
            m_übertragungText.setText(getString(R.string.beenden_text_übertragung_später_wiederholen));
            m_progressIndicator.showError();
        }
    }

    /** Wechselt in {@link Phase#SYNC} und blendet Fortschritt und Übertragungstext ein. */
    private synchronized void beginSyncPhase() {
        this.phase = Phase.SYNC;
        // The reset clears any success or failure mark from an earlier attempt.
        m_progressIndicator.pause();
        new FadeInListener(m_progressContainer, getResources().getInteger(R.integer.animation_duration));
        new FadeInListener(m_übertragungText, getResources().getInteger(R.integer.animation_duration));
    }

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // read args
        Bundle args = getArguments();
        if(args!=null) {
            // A missing flag means no inactivity exit.
            inactivityExit = args.containsKey(BEENDEN_WEGEN_INAKTIVITÄT_ARG) && args.getBoolean(BEENDEN_WEGEN_INAKTIVITÄT_ARG);
            // The sync is skipped only when the flag is present and false; a missing flag means
            // SYNC.
            phase = args.containsKey(versucheDatenZuÜbertragen) && !args.getBoolean(versucheDatenZuÜbertragen)
                    ? Phase.ANIMATION_ZU_SPLASH
                    : Phase.SYNC;
            // resume keeps its false default when the key is missing. The other two flags read
            // false through Bundle.getBoolean.
            if (args.containsKey(FACTISFORTSETZEN_ARG)) {
                resume = args.getBoolean(FACTISFORTSETZEN_ARG);
            }
            endedAfterService = args.getBoolean(BEENDEN_NACH_DIENST_ARG);
            lockedInService = args.getBoolean(SPERREN_IM_DIENST_ARG);
        }

        startNanos = System.nanoTime();
    }

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_norlania_beenden, container, false);
        setupViews(view);

        SessionService session = NorlaniaApp.getInstance().getCore();
        boolean dienstUnterbrechung = session.isInitialized() && !session.getSettings().istAusserDienst() && !session.getSettings().istDienstauftragGeholt();
        // The hint is replaced only in a shift break; otherwise the layout text stays.
        if(dienstUnterbrechung) {
            m_beendenHinweis.setText(getResources().getString(R.string.beenden_text_fortsetzen));
        }

        return view;
    }

    @Override public boolean isActionable() {
        return true;
    }

    @Override public void onDestroyView() {
        // Cancelling runs the fade listeners' cancel callbacks, which set the final visibility.
        m_übertragungText.animate().cancel();
        m_progressContainer.animate().cancel();
        m_beendenText.animate().cancel();
        m_beendenInaktivität.animate().cancel();
        m_progressIndicator.pause();
        super.onDestroyView();
    }

    /** Startet in {@link Phase#SYNC} die Synchronisation, mit {@link #startSyncWithCallback()} bei {@link #inactivityExit},
     * sonst mit {@link #startSyncOnExit()}; in allen anderen Phasen geht es mit dem nächsten Zustand weiter. */
    @Override public void onStart() {
        super.onStart();
        switch (this.phase) {
            case SYNC:
                if(this.inactivityExit) {
                    startSyncWithCallback();
                } else {
                    startSyncOnExit();
                }
                break;
            default:
                if(inactivityExit) {
                    // hide the button when exiting because of inactivity
                    hideNavPopupButton();
                }

                advancePhase();
                break;
        }
    }

    @Override public void onAction() {
        BaseActivity activity = getNorlaniaActivity();
        if (activity != null && activity.isActionBarShowing()) {
            activity.hideActionBar();
        }
    }

    @Override public void onStop() {
        super.onStop();
        if (this.handler != null) {
            this.handler.removeCallbacks(pollSyncRunnable);
            this.handler.removeCallbacks(syncTimeoutRunnable);
        }
        try {
            // cancel(true) interrupts the DelayTask sleep and stops its onPostExecute, so the
            // sequence pauses until the next onStart call.
            this.delayTask.cancel(true);
            this.delayTask = null;
        } catch (NullPointerException ex) {
            /* delayTask kann hier noch null sein. */
        }
    }

    @Override public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Otherwise the image from the layout stays.
        if (endedAfterService) {
            m_norlaniaBeendenBild.setImageResource(R.drawable.startmenue_beenden);
        }
    }

    @Override
    public String getScreenName() {
        return "NorlaniaBeendenFragment";
    }
}
