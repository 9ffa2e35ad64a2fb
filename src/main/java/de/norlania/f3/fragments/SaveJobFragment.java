package de.norlania.f3.fragments;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.DialogFragment;

import de.norlania.state.app.ActionDelegate;
import de.norlania.state.app.AppHandler;
import de.norlania.f3.app.BaseActivity;
import de.norlania.state.app.BaseUnbindingScreen;
import de.norlania.state.app.AppTask;
import de.norlania.state.app.NorlaniaApp;
import de.norlania.f3.de.full.R;
import de.norlania.f3.dialog.InfoDialogFragment;
import de.norlania.f3.dialog.InfoDialogs;
import de.norlania.f3.holders.LadeDatenAnimationViewgroupHolder;
import de.norlania.f3.models.Dienst;
import de.norlania.f3.models.DienstauftragGesperrtInfo;
import de.norlania.f3.models.Katalogeintrag;
import de.norlania.f3.models.cupboard.Bereich;
import de.norlania.f3.models.views.DienstauftragView;

import app.log.Logger;
import app.core.AssignmentView;
import app.core.ModeSettings;
import app.core.SessionService;
import app.core.StateService;
import app.helpers.ServerContactDialogs;
import app.crypt.CryptoHelper;
import app.util.ValueUtils;

/**
 * Dieses Fragment speichert den aktuellen Auftrag und zeit die fehlerbehaftetet und erfolgreiche
 * Speicherung dem Benutzer an.
 */
public class SaveJobFragment extends BaseUnbindingScreen {

    /**
     * Diese Enum beschreibt den Zustand, in dem sich das Speichern gerade befindet. Sie dient dazu,
     * beim erneuten Anzeigen des Fragments den passenden Schritt zu wiederholen.
     */
    private enum JobState {
        /** Speichern läuft*/
        RUNNING,
        /** Speichern ist fehlgeschlagen. */
        FAILED,
        /** Speichern war erfolgreich. */
        SUCCESS,
        /** Speichern war erfolgreich und es wird ein Hinweisdialog angezeit. */
        SUCCESS_SHOWS_DIALOG,
        /** Speichern war erfolgreich und es wurde bereits ein Timer für den Erfolg gestartet. */
        SUCCESS_POSTED_TIMER
    }

    /**
     * Created in onCreateView. The callbacks touch it only after checking isInForeground.
     */
    private LadeDatenAnimationViewgroupHolder loadingHolder;

    /**
     * Dieser Member indiziert, in welchem Zustand sich dieses Fragment gerade befindet. Kam ein
     * Ergebnis, während das Fragment nicht im Vordergrund war, wird es anhand dieses Zustands
     * erneut behandelt.
     */
    private JobState state;

    /**
     * Dieser boolean indiziert, ob es sich um einen ungeplanten Dienst handelt, und der
     * entsprechende Part des User-Flows ausgeführt werden möchte.
     */
    protected boolean unplanned;

    /**
     * Dieses Feld speichert die dplid des zu übernehmenden Dienstes.
     * Im Fall eines ungeplanten Dienstes, ist dieses Feld immer leer.
     */
    protected String dplId;

    public SaveJobFragment() {
        super(AppTask.STRASSE);
    }

    /**
     * Erstellt eine Instanz für einen geplanten Dienst.
     */
    public static SaveJobFragment newInstance(String dplId) {
        SaveJobFragment fragment = new SaveJobFragment();
        Bundle args = new Bundle();

        args.putBoolean("ARG_UNGEPLANT", false);
        args.putString("ARG_DPLID", dplId);
        args.putParcelable("ARG_BEREICH", Bereich.KEIN_BEREICH);

        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Erstellt eine Instanz für ungeplante Einsätze
     */
    public static SaveJobFragment newUnplannedInstance(Bereich bereich) {
        SaveJobFragment fragment = new SaveJobFragment();
        Bundle args = new Bundle();

        args.putBoolean("ARG_UNGEPLANT", true);
        args.putParcelable("ARG_BEREICH", bereich);

        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Erstellt das Callback, das je nach Ergebnis des Speicherns den Ladezustand setzt und einen
     * passenden Dialog anzeigt.
     *
     * @return Das Callback-Objekt.
     */
    private AssignmentView createCallback() {
        return new AssignmentView() {
            @Override
            public void showLoading() {
                // Every failing outcome follows this pattern. When the result arrives in the
                // background, it is only recorded as FAILED, and onResume later repeats saveJob instead
                // of showing the dialog.
                if (!isInForeground()) {
                    state = JobState.FAILED;
                    return;
                }

                loadingHolder.setState(LadeDatenAnimationViewgroupHolder.LoadState.ERROR);
                InfoDialogs.createOkDialogWithAction(getActivity(),
                        getString(R.string.dialog_titel_reservehandy),
                        getString(R.string.dialog_description_reservehandy), null)
                        .show(getFragmentManager(), "dialog");
                ServerContactDialogs.resetAttempts(getActivity(),
                        ServerContactDialogs.ServerAction.SAVE_JOB);
            }

            @Override
            public void hideLoading() {
                if (!isInForeground()) {
                    state = JobState.FAILED;
                    return;
                }

                loadingHolder.setState(LadeDatenAnimationViewgroupHolder.LoadState.ERROR);
                InfoDialogs.createOkDialog(getActivity(),
                        getString(R.string.dialog_titel_kein_gprs),
                        getString(R.string.dialog_description_kein_gprs))
                        .show(getFragmentManager(), "dialog");
            }

            @Override
            public void onSaved() {
                if (!isInForeground()) {
                    state = JobState.FAILED;
                    return;
                }

                loadingHolder.setState(LadeDatenAnimationViewgroupHolder.LoadState.ERROR);
                InfoDialogs.createOkDialogWithAction(getActivity(),
                        getString(R.string.dialog_titel_uhrzeit_falsch),
                        getString(R.string.dialog_description_uhrzeit_falsch), null).show(
                        getFragmentManager(),
                        "dialog");
                ServerContactDialogs.resetAttempts(getActivity(),
                        ServerContactDialogs.ServerAction.SAVE_JOB);
            }

            @Override
            public void onCancelled() {
                if (!isInForeground()) {
                    state = JobState.FAILED;
                    return;
                }

                loadingHolder.setState(LadeDatenAnimationViewgroupHolder.LoadState.ERROR);
                InfoDialogs.createOkDialogWithAction(getActivity(),
                        getString(R.string.dialog_titel_datum_falsch),
                        getString(R.string.dialog_description_datum_falsch), null).show(
                        getFragmentManager(),
                        "dialog");
                ServerContactDialogs.resetAttempts(getActivity(),
                        ServerContactDialogs.ServerAction.SAVE_JOB);
            }

            @Override
            public void finish() {
                if (!isInForeground()) {
                    state = JobState.FAILED;
                    return;
                }

                loadingHolder.setState(LadeDatenAnimationViewgroupHolder.LoadState.ERROR);
                ServerContactDialogs.serverContactDialog(getActivity(),
                        ServerContactDialogs.ServerAction.SAVE_JOB, null)
                        .show(getFragmentManager(), "dialog");
            }

            @Override
            public void showDetails() {
                if (!isInForeground()) {
                    state = JobState.FAILED;
                    return;
                }

                loadingHolder.setState(LadeDatenAnimationViewgroupHolder.LoadState.ERROR);
                InfoDialogs.createOkDialog(getActivity(),
                        String.format(
                                getString(R.string.dialog_titel_server_fehler), "C1"),
                        getString(R.string.dialog_description_server_fehler))
                        .show(getFragmentManager(),
                                "dialog");
            }

            @Override
            public void load() {
                if (!isInForeground()) {
                    state = JobState.FAILED;
                    return;
                }

                loadingHolder.setState(LadeDatenAnimationViewgroupHolder.LoadState.ERROR);
                InfoDialogs.createOkDialog(getActivity(),
                        String.format(
                                getString(R.string.dialog_titel_schwaches_netz_default),
                                "A1"),
                        getString(
                                R.string.dialog_description_schwaches_netz_default))
                        .show(getFragmentManager(),
                                "dialog");
                ServerContactDialogs.resetAttempts(getActivity(),
                        ServerContactDialogs.ServerAction.SAVE_JOB);
            }

            @Override
            public void show(String deviceId) {
                if (!isInForeground()) {
                    state = JobState.FAILED;
                    return;
                }

                loadingHolder.setState(LadeDatenAnimationViewgroupHolder.LoadState.ERROR);
                InfoDialogs.createOkDialogWithAction(getActivity(),
                        getString(R.string.dialog_titel_cinUnbekannt),
                        String.format(
                                getString(
                                        R.string.dialog_description_cinUnbekannt),
                                deviceId), null).show(getFragmentManager(),
                        "dialog");
                ServerContactDialogs.resetAttempts(getActivity(),
                        ServerContactDialogs.ServerAction.SAVE_JOB);
            }

            @Override
            public void showLocked(final DienstauftragGesperrtInfo info) {

                if (!isInForeground()) {
                    state = JobState.FAILED;
                    return;
                }

                loadingHolder.setState(LadeDatenAnimationViewgroupHolder.LoadState.ERROR);
                String msg;
                DialogFragment dialog;

                // A phone number gives an action dialog whose button dials the number.
                // A name is added to the text only when one is present. Without a number,
                // only an error dialog is shown.
                if (ValueUtils.nullIfEmpty(info.handynummer) != null) {

                    if (ValueUtils.nullIfEmpty(info.handybezeichner) != null) {
                        msg = String.format(
                                getString(
                                        R.string.dialog_description_dienstauftrag_gesperrt),
                                info.handynummer, info.handybezeichner);

                    } else {
                        msg = String.format(
                                getString(
                                        R.string.dialog_description_dienstauftrag_gesperrt_no_name),
                                info.handynummer);
                    }
                    dialog = InfoDialogs.createOkDialogWithAction(getActivity(),
                            getString(R.string.dialog_titel_dienstauftrag_gesperrt),
                            msg, new InfoDialogFragment.ButtonCallback() {
                                @Override public void onClick(DialogFragment dialog) {
                                    NorlaniaApp.getInstance().getCore().dial(info.handynummer);
                                }
                            });
                } else {
                    dialog = InfoDialogs.createOkDialog(getActivity(),
                            getString(R.string.dialog_titel_dienstauftrag_gesperrt),
                            getString(
                                    R.string.dialog_description_dienstauftrag_gesperrt_no_number));
                }
                dialog.show(getFragmentManager(),
                        "dialog");
                ServerContactDialogs.resetAttempts(getActivity(),
                        ServerContactDialogs.ServerAction.SAVE_JOB);
            }

            @Override
            public void onClose() {
                if (!isInForeground()) {
                    state = JobState.FAILED;
                    return;
                }

                loadingHolder.setState(LadeDatenAnimationViewgroupHolder.LoadState.ERROR);
                InfoDialogs.createOkDialog(getActivity(),
                        getString(R.string.dialog_titel_lizenz_ungueltig),
                        String.format(getString(
                                R.string.dialog_description_lizenz_ungueltig),
                                NorlaniaApp.getInstance().getCore()
                                        .getDeviceRegistration()
                                        .getGnu()))
                        .show(getFragmentManager(),
                                "dialog");
                ServerContactDialogs.resetAttempts(getActivity(),
                        ServerContactDialogs.ServerAction.SAVE_JOB);
            }

            @Override
            public void reset() {
                if (!isInForeground()) {
                    state = JobState.FAILED;
                    return;
                }

                loadingHolder.setState(LadeDatenAnimationViewgroupHolder.LoadState.ERROR);
                InfoDialogs.createOkDialog(getActivity(),
                        getString(R.string.dialog_titel_imeiUnbekannt),
                        getString(R.string.dialog_description_imeiUnbekannt))
                        .show(getFragmentManager(),
                                "dialog");
                ServerContactDialogs.resetAttempts(getActivity(),
                        ServerContactDialogs.ServerAction.SAVE_JOB);
            }

            @Override
            public void onOpen() {
                if (!isInForeground()) {
                    // A success in the background is recorded as SUCCESS so that onResume runs
                    // onSaveSucceeded once the fragment is visible again.
                    state = JobState.SUCCESS;
                    return;
                }

                onSaveSucceeded();
                ServerContactDialogs.resetAttempts(getActivity(),
                        ServerContactDialogs.ServerAction.SAVE_JOB);
            }
        };
    }

    /**
     * Zeigt den Erfolg an und speichert nach einem Hinweisdialog oder einer Wartezeit den Namen
     * des ersten Dienstes.
     */
    private void onSaveSucceeded() {
        //Nur ein laufender Vorgang wird auf SUCCESS gesetzt, andere Erfolgszustände bleiben.
        if (state == JobState.RUNNING) {
            state = JobState.SUCCESS;
        }
        loadingHolder.setState(LadeDatenAnimationViewgroupHolder.LoadState.SUCCESS);

        final Runnable saveRunnable = new Runnable() {
            @Override
            public void run() {
                if (isInForeground()) {
                    //Speichere den verschlüsselten Namen des ersten Dienstes unter der mid
                    SessionService session = NorlaniaApp.getInstance().getCore();
                    Dienst[] dienste = session.getPreview().dienste();
                    String mid = session.getEmployee().getMid();

                    // With no Dienst at all, or a first Dienst without a name, the localized
                    // "unplanned Dienst" text is stored instead. So name is never null when it is
                    // encrypted.
                    String name = dienste.length > 0 ? dienste[0].name : null;
                    if (name == null) {
                        name = getString(
                                R.string.allgemein_ungeplanter_dienst);
                    }

                    String nameEncrypted = (String) new CryptoHelper()
                            .createStringFactory().encryptWithAnyKey(name, session.getMessageFactory()
                                    .listFirebaseKeys());

                    session.getState().deleteMessage(mid, nameEncrypted);

                    // The cast requires the host returned by getActivity() to implement ActionDelegate.
                    // Otherwise a ClassCastException is thrown after the name has already been
                    // saved.
                    AppHandler.getInstance().onServiceTaken((ActionDelegate) getActivity());
                } else {
                    // If the timer fires while the fragment is in the background, the state drops
                    // back to SUCCESS. The next onResume then reaches onSaveSucceeded with a state other
                    // than SUCCESS_POSTED_TIMER, so a new timer is posted and the save happens
                    // later in the foreground.
                    state = JobState.SUCCESS;
                }
            }
        };

        // This is false when there is no Dienst, because the && skips dienst(0). An empty preview
        // therefore never reads index 0.
        boolean dienstLeer = NorlaniaApp.getInstance().getCore().getPreview()
                .anzahlDienste() > 0 && NorlaniaApp.getInstance()
                .getCore()
                .getPreview()
                .dienst(0)
                .isEmpty();
        boolean kundeOhneTaetigkeiten = !new DienstauftragView(
                NorlaniaApp.getInstance().getCore())
                .hasTaetigkeitenFuerAlleKunden();
        // The wait-then-save path is taken when the job is unplanned, when every customer has
        // Taetigkeiten, or when the first Dienst is empty. The confirmation dialog appears only
        // for a planned job whose first Dienst is not empty (or that has no Dienst) and where some
        // customer lacks Taetigkeiten.
        if (unplanned || !kundeOhneTaetigkeiten || dienstLeer) {
            //Ohne Nachfrage wird nach der Wartezeit direkt gespeichert.
            if (state != JobState.SUCCESS_POSTED_TIMER) {
                state = JobState.SUCCESS_POSTED_TIMER;
                // postDelayed runs saveRunnable once after splash_screen_duration_msec
                // milliseconds. new Handler() binds to the calling thread's Looper, so this must
                // run on a thread that has one.
                new Handler().postDelayed(saveRunnable, getResources()
                        .getInteger(R.integer.splash_screen_duration_msec));
            }
        } else {
            // For the same reason, onResume re-entering this method does not stack a second confirmation
            // dialog.
            if (state != JobState.SUCCESS_SHOWS_DIALOG) {
                state = JobState.SUCCESS_SHOWS_DIALOG;
                InfoDialogs.createOkDialogWithAction(getActivity(),
                        getString(R.string.dialog_titel_dienständerung),
                        getString(
                                R.string.dialog_description_dienständerung),
                        new InfoDialogFragment.ButtonCallback() {
                            @Override public void onClick(DialogFragment dialog) {
                                saveRunnable.run();
                            }
                        }).show(getFragmentManager(),
                        "dialog");
            }
        }
    }

    /**
     * Diese Methode wird ausgeführt, sobald der Dienst gespeichert werden soll.
     */
    private void saveJob() {
        // RUNNING is set before any request starts, so onSaveSucceeded can tell a fresh success
        // from one that is being replayed.
        state = JobState.RUNNING;

        Bereich b = (Bereich) getArguments().getParcelable("ARG_BEREICH");
        // A missing ARG_BEREICH falls back to KEIN_BEREICH, which newInstance already stores
        // explicitly.
        if (b == null) {
            b = Bereich.KEIN_BEREICH;
        }

        ModeSettings presenter = getPresenter();
        presenter.getState().onStart();
        // For a planned job: with no Dienst and no dplId the error path is taken. With no Dienst
        // but a dplId the Dienst is taken over (tauscheDienst with false). With an existing Dienst
        // and a dplId it is swapped (tauscheDienst with true). An unplanned job, or a planned one
        // with a Dienst but no dplId, goes to selectArea.
        if (!unplanned) {
            if (presenter.getPreview().anzahlDienste() <= 0) {
                // Wenn kein Dienst vorhanden ist
                if (dplId == null) {
                    Logger.getLogger().warn(5, getScreenName(), "Kein Dienst verfügbar");
                    // No request is made here. The server-error dialog is shown directly through a
                    // fresh callback, and the retry button leads back into saveJob.
                    createCallback().showDetails();
                    return;
                } else {
                    Logger.getLogger().debug(5, getScreenName(), "Übernehme Dienst mit dplid=" + dplId);
                    presenter.tauscheDienst(false, dplId, new Katalogeintrag[0], createCallback());
                    return;
                }
            } else if (dplId != null) {
                Logger.getLogger().debug(5, getScreenName(), "Tausche eigenen Dienst mit dplid=" + dplId);
                presenter.tauscheDienst(true, dplId, new Katalogeintrag[0], createCallback());
                return;
            }
        }

        presenter.selectArea(createCallback(), b);
    }

    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);
        BaseActivity activity = getNorlaniaActivity();

        if (activity != null) {
            activity.switchToDummyToolbar();
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() is non-null only for instances made by newInstance or
        // newUnplannedInstance. The bare constructor leaves it null.
        unplanned = getArguments().getBoolean("ARG_UNGEPLANT");
        // newUnplannedInstance never puts ARG_DPLID, so Bundle.getString returns null there.
        dplId = getArguments().getString("ARG_DPLID");
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        int id;

        // Beta builds use one layout for planned and unplanned jobs alike.
        if (NorlaniaApp.isBetaBuild()) {
            id = R.layout.fragment_save_job_socis;
        } else {
            id = unplanned ? R.layout.fragment_save_job_unplanned : R.layout.fragment_save_job;
        }

        View view = inflater.inflate(id, container, false);

        bindViews(view);

        loadingHolder = new LadeDatenAnimationViewgroupHolder(view);
        loadingHolder.setRetryListener(new LadeDatenAnimationViewgroupHolder.ActionListener() {
            @Override public void onAction() {
                saveJob();
            }
        });
        loadingHolder.setAbortListener(new LadeDatenAnimationViewgroupHolder.ActionListener() {
            @Override public void onAction() {
                // The holder is reset to IDLE before the fragment manager leaves this screen.
                loadingHolder.setState(LadeDatenAnimationViewgroupHolder.LoadState.IDLE);
                getActivity().getSupportFragmentManager().popBackStack();
            }
        });

        // Only the planned, non-beta layout gets the custom loading title and message.
        if (!unplanned && !NorlaniaApp.isBetaBuild()) {
            loadingHolder.setLoadingTitle(R.string.dienst_speichern_titel);
            loadingHolder.setLoadingMessage(getString(
                    R.string.dienst_speichern_erklärung));
        }

        return view;
    }

    @Override
    public final void onAction() {
        BaseActivity activity = getNorlaniaActivity();

        if (activity != null) {
            activity.switchToDummyToolbar();
        }
    }

    @Override
    public final boolean isActionable() {
        return true;
    }

    @Override
    public final void onResume() {
        super.onResume();

        // A switch on a null enum throws NullPointerException, so this relies on saveJob having
        // set state, which onViewCreated does. RUNNING does nothing because a result is still
        // pending, and FAILED starts the whole save again.
        switch (state) {
            case FAILED:
                saveJob();
                break;
            case SUCCESS:
            case SUCCESS_SHOWS_DIALOG:
            case SUCCESS_POSTED_TIMER:
                onSaveSucceeded();
                break;
            default:
                break;
        }
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A save starts every time the view is created, and each start replaces state with
        // RUNNING.
        saveJob();
    }

    @Override
    public final String getScreenName() {
        return "SaveJobFragment";
    }
}
