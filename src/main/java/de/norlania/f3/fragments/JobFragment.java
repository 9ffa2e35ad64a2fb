/*
 * Shows a Dienst preview, the user's own or a colleague's looked up by dplId, as a ListView with a
 * header, rows and a footer of buttons. The own preview comes from the session cache unless it is
 * missing, not freigegeben, or fails a 300-second check against the last server login; in those
 * cases a login by CIN fetches it. Both load paths end in showVorschau, which builds the no-job
 * view or the job view, whose rows JobTaetigkeitenAnimator adds step by step before showing the
 * footer. Footer buttons lead to saving, area selection or switch lists, and onDestroyView
 * releases the holders and cancels the animator.
 */
package de.norlania.f3.fragments;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import de.norlania.chatlist.adapter.TaetigkeitAdapter;
import de.norlania.state.app.AppHandler;
import de.norlania.state.app.AppTask;
import de.norlania.f3.app.BaseActivity;
import de.norlania.state.app.BaseUnbindingScreen;
import de.norlania.state.app.NorlaniaApp;
import de.norlania.f3.de.full.R;
import de.norlania.f3.dialog.InfoDialogFragment;
import de.norlania.f3.dialog.InfoDialogs;
import de.norlania.f3.holders.LadeDatenAnimationViewgroupHolder;
import de.norlania.f3.io.NorlaniaSimpleStorage;
import de.norlania.f3.models.Dienst;
import de.norlania.f3.models.DienstauftragGesperrtInfo;
import de.norlania.f3.models.DienstVorschauHelper;
import de.norlania.f3.models.Vorschau;
import de.norlania.f3.models.VorschauTaetigkeit;
import de.norlania.f3.models.cupboard.Bereich;

import net.dorraro.Services;
import app.helpers.ActionBarStyler;
import app.helpers.CinHelper;
import app.helpers.ListConfig;
import app.helpers.ServerContactDialogs;
import app.core.AssignmentView;
import app.core.PreviewView2;
import app.core.SessionService;
import app.log.Logger;
import app.util.Assertions;
import app.util.DateFormatter;
import app.util.ValueUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class JobFragment extends BaseUnbindingScreen {
    /**
     * ARG_DPLID carries dplId, which is null for the own job, and ARG_COLLEAGUE carries the name
     * shown in the colleague header; onCreate reads both.
     */
    private static final String ARG_COLLEAGUE = "ARG_COLLEAGUE";
    private static final String ARG_DPLID = "ARG_DPLID";
    private String dplId;
    /**
     * True exactly when dplId is null. It picks the header holder, the loading path, the action
     * bar title and the footer button texts and actions.
     */
    private boolean isOwnJob;
    private String colleagueName;
    /**
     * The preview currently shown. It stays null until a load finishes or the cached copy is
     * taken, and onDestroyView clears it again, so every new view loads afresh.
     */
    private Vorschau vorschau = null;
    @BindView(R.id.list_view)
    protected ListView mList;
    @BindView(R.id.server_sync)
    protected View m_serverSync;
    /**
     * The running row animator. showJobView cancels any previous one before starting a new one,
     * and onDestroyView cancels it too.
     */
    private JobTaetigkeitenAnimator loadTask;
    private TaetigkeitAdapter jobAdapter;
    /**
     * Set only by the delayed runnable from scheduleAnimationDone; until then onAction returns
     * without touching the action bar.
     */
    private boolean animationDone;
    private FooterHolder footerHolder;
    private JobHeaderHolder jobHeaderHolder;
    private PlanningHeaderHolder planningHeaderHolder;
    /**
     * Created only when a network load starts. Its presence tells showNoJobView and showJobView
     * that the list was hidden behind the sync view and must be swapped back.
     */
    private LadeDatenAnimationViewgroupHolder loadingHolder;
    private NoJobFooterHolder noJobFooterHolder;

    public JobFragment() {
        super(AppTask.ANMELDUNG);
    }

    /**
     * A null dplId is what marks the fragment as the user's own job in onCreate, so newInstance with a
     * null dplId behaves the same way.
     */
    public static JobFragment newOwnInstance() {
        final JobFragment fragment = new JobFragment();
        final Bundle args = new Bundle();
        args.putString(ARG_DPLID, null);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Both values are stored with putSerializable, and onCreate reads them back with getString;
     * this works because they are Strings.
     */
    public static JobFragment newInstance(final String dplId, final String colleagueName) {
        final JobFragment fragment = new JobFragment();
        final Bundle args = new Bundle();
        args.putSerializable(ARG_DPLID, dplId);
        args.putSerializable(ARG_COLLEAGUE, colleagueName);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Relies on the Bundle set by one of the two factory methods.
        this.dplId = this.getArguments().getString(ARG_DPLID);
        this.isOwnJob = this.dplId == null;
        // Stays null for newOwnInstance, which stores no colleague name.
        this.colleagueName = this.getArguments().getString(ARG_COLLEAGUE);
        Logger.getLogger().debug(7, this.getScreenName() + ".onCreate", "Arguments: dplid=" + this.dplId + " colleagueName=" + this.colleagueName);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_job, container, false);
        // The @BindView fields mList and m_serverSync are used only from onViewCreated on, after
        // this call has run.
        this.bindViews(view);
        return view;
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        // The adapter is created before any load starts, because both load paths and the header
        // holders hand it to the list.
        this.jobAdapter = new TaetigkeitAdapter(this.getActivity());
        // The header is added once per view and marked not selectable. showNoJobView removes it
        // again when there is no Dienst to show.
        this.jobHeaderHolder = this.isOwnJob ? new OwnJobHeaderHolder(this.mList) : new ColleagueJobHeaderHolder(this.mList);
        this.mList.addHeaderView(this.jobHeaderHolder.rootView, null, false);

        // Loading runs only when no preview is held. Since onDestroyView nulls vorschau, this
        // holds for each newly created view.
        if (this.vorschau == null) {
            if (this.isOwnJob) {
                this.loadOwnVorschau();
            } else {
                this.startLoadingByDplId();
            }
        }
        // Started on every view creation, so the action bar title is set animation_duration
        // milliseconds after the view appears, whatever the load is doing.
        this.scheduleAnimationDone();
    }

    /**
     * Holders are unbound first and then dropped. Their unbind throws if it runs twice, so nulling
     * them keeps a second onDestroyView from releasing them again.
     */
    @Override
    public void onDestroyView() {
        if (this.jobHeaderHolder != null) {
            this.jobHeaderHolder.releaseViews();
        }
        if (this.footerHolder != null) {
            this.footerHolder.releaseViews();
        }
        if (this.planningHeaderHolder != null) {
            this.planningHeaderHolder.releaseViews();
        }
        if (this.noJobFooterHolder != null) {
            this.noJobFooterHolder.releaseViews();
        }

        super.onDestroyView();

        // cancel(true) interrupts the animator's sleep. Its loop then reaches the isCancelled
        // check and stops publishing steps to an adapter that is cleared just below.
        if (this.loadTask != null) {
            this.loadTask.cancel(true);
        }
        this.loadTask = null;
        this.vorschau = null;
        if (this.jobAdapter != null) {
            this.jobAdapter.clear();
        }

        this.jobAdapter = null;
        this.jobHeaderHolder = null;
        this.planningHeaderHolder = null;
        this.footerHolder = null;
        this.loadingHolder = null;
        this.noJobFooterHolder = null;
    }

    @Override
    public final boolean isActionable() {
        return false;
    }

    @Override
    public void onAction() {
        // Calls made before the delayed runnable fires are ignored; the runnable then calls this
        // method itself once animationDone is true.
        if (!this.animationDone) {
            return;
        }

        final BaseActivity activity = this.getNorlaniaActivity();
        if (activity == null) {
            return;
        }
        // The space view is hidden only when the activity's layout contains it.
        final View space = activity.findViewById(R.id.space);
        if (space != null) {
            space.setVisibility(View.GONE);
        }

        activity.showActionBar();

        final androidx.appcompat.app.ActionBar actionBar = activity.getDefaultActionBar(true);

        final SessionService session = NorlaniaApp.getInstance().getCore();
        // The formatted CIN of the session employee becomes the first title line; the chosen
        // string resource below becomes the second.
        final String cin = CinHelper.format(session.getEmployee());

        int resourceId;
        // The own job always gets dienst_holen. For a colleague's job the user's own session
        // preview decides. No preview, no Dienste, or a first Dienst that is not freigegeben gives
        // dienst_holen_von_kollegIn; a freigegeben first Dienst gives dienst_holen_tauschen.
        // Example: an own preview with one freigegeben Dienst gives noService false and unplanned
        // false, so tauschen.
        if (this.isOwnJob) {
            resourceId = R.string.dienst_holen;
        } else {
            final Vorschau vorschau = session.getPreview();
            final boolean noService = vorschau == null || vorschau.dienste().length == 0;
            final boolean unplanned = vorschau != null
                && vorschau.dienste().length > 0
                && !vorschau.dienst(0).istFreigegeben();

            if (noService || unplanned) {
                resourceId = R.string.dienst_holen_von_kollegIn;
            } else {
                resourceId = R.string.dienst_holen_tauschen;
            }
        }
        final String title = this.getString(resourceId);

        ActionBarStyler.setTitles(actionBar, cin, title, false);
    }

    @Override
    public String getScreenName() {
        return "JobFragment";
    }

    /**
     * Builds the header summary from counts found by DienstVorschauHelper. It always includes the
     * key count, adds the medi count unless legacy mode is on, then adds one line for each
     * birthday day with a count above zero.
     */
    private String buildHeaderDetails(final Dienst dienst) {
        final List<String> stats = new ArrayList<>();

        final int medis = DienstVorschauHelper.findMedis(dienst).length;
        final int schluessel = DienstVorschauHelper.findMitSchluessel(dienst).length;
        final int geburtstagHeute = DienstVorschauHelper.findGeburtstagHeute(dienst).length;
        final int geburtstagMorgen = DienstVorschauHelper.findGeburtstagMorgen(dienst).length;
        final int geburtstagGestern = DienstVorschauHelper.findGeburtstagGestern(dienst).length;
        final String schluesselTxt = this.getResources().getQuantityString(R.plurals.dienstvorschau_schlüssel, schluessel, schluessel);
        stats.add(schluesselTxt);
        if (!NorlaniaApp.isLegacyMode()) {
            final String mediTxt = this.getResources().getQuantityString(R.plurals.dienstvorschau_medi, medis, medis);
            stats.add(mediTxt);
        }

        // Always true, since the key entry was added above. The first entries are merged into one,
        // so they stay on one line joined by ", ", while each birthday entry gets its own line.
        // Example: keys, medis and one birthday today give "keys, medis,\n<today label>:
        // <birthdays>".
        if (stats.size() > 0) {
            final String nonBirthday = TextUtils.join(", ", stats);
            stats.clear();
            stats.add(nonBirthday);
        }

        // The birthday lines follow in the order heute, gestern, morgen, which differs from the
        // order the counts were computed in.
        if (geburtstagHeute > 0) {
            final String geburtstag = this.getResources().getQuantityString(R.plurals.dienstvorschau_geburtstag, geburtstagHeute, geburtstagHeute);
            stats.add(this.getString(R.string.allgemein_heute)
                + ": "
                + geburtstag);
        }
        if (geburtstagGestern > 0) {
            final String geburtstag = this.getResources().getQuantityString(R.plurals.dienstvorschau_geburtstag, geburtstagGestern, geburtstagGestern);
            stats.add(this.getString(R.string.allgemein_gestern)
                + ": "
                + geburtstag);
        }
        if (geburtstagMorgen > 0) {
            final String geburtstag = this.getResources().getQuantityString(R.plurals.dienstvorschau_geburtstag, geburtstagMorgen, geburtstagMorgen);
            stats.add(this.getString(R.string.allgemein_morgen)
                + ": "
                + geburtstag);
        }
        return TextUtils.join(",\n", stats);
    }

    /**
     * Joins two parts with ", ": the Dienst's hinweis, when DienstVorschauHelper.hatWert accepts
     * it, and a planned-begin line for dienstbeginn. Example: a hinweis with an empty dienstbeginn
     * gives just the hinweis. Neither part gives an empty string, which makes bindDetails hide the
     * details layout.
     */
    private String buildDetailsText(final Dienst dienst, final String dienstbeginn) {
        final StringBuffer formatted = new StringBuffer();
        if (DienstVorschauHelper.hatWert(dienst.hinweis)) {
            this.appendSeparated(formatted, dienst.hinweis);
        }
        // dienstbeginn is the next Dienst's start passed by showJobView, or null when there is
        // only one Dienst; nullToEmpty makes null and empty both skip the line.
        if (ValueUtils.nullToEmpty(dienstbeginn).length() > 0) {
            this.appendSeparated(formatted,
                this.getString(R.string.dienstvorschau_geteilterdienst_geplanter_beginn,
                    DateFormatter.formatTime(dienstbeginn, this.getString(R.string.allgemein_uhrzeitsuffix))
                )
            );
        }
        return formatted.toString();
    }

    /**
     * The separator is written only after existing text, so the result never starts with a comma.
     */
    private void appendSeparated(final StringBuffer buffer, final String toAppend) {
        if (buffer.length() > 0) {
            buffer.append(", ");
        }
        buffer.append(toAppend);
    }

    /**
     * Decides between showing the cached preview and reloading by CIN, and logs the reason either
     * way. The checks run in order and the first match wins: no preview or no Dienste array, a
     * first Dienst not freigegeben, no activity, then the age of the last server login.
     */
    private void loadOwnVorschau() {
        final FragmentActivity activity = this.getActivity();
        final String tag = this.getScreenName() + ".ladeEigeneDienstvorschau";
        String reason = "";
        boolean reload = false;
        // The session's cached preview is taken only when the fragment holds none. It may still be
        // null, which then triggers a reload.
        if (this.vorschau == null) {
            this.vorschau = NorlaniaApp.getInstance().getCore().getPreview();
        }
        if (this.vorschau == null
            || this.vorschau.dienste() == null) {
            reason = "Neuladen, da Dienst 'null'";
            reload = true;
        } else if (this.vorschau.dienste().length > 0
                   && !this.vorschau.dienst(0).istFreigegeben()) {
            reason = "Neuladen, da Dienst womöglich gesperrt";
            reload = true;
        } else if (activity == null) {
            reason = "Neuladen, da Activity 'null'";
            reload = true;
        } else {
            // The storage is opened with the activity, which the previous branch has ensured is
            // non-null.
            final NorlaniaSimpleStorage storage = new NorlaniaSimpleStorage(this.getActivity());
            final long lastSync = storage.getLastServerLogin();
            // Age of the last server login in milliseconds, measured with the network status
            // clock.
            final long diffTime = Services.getNetworkStatus().currentTimeMillis() - lastSync;
            // A stored value of -1, or a clock that reads earlier than the stored login, counts as
            // possibly stale and forces a reload.
            if (lastSync == -1
                || diffTime < 0) {
                reason = "Neuladen, da Dienst womöglich veraltet";
                reload = true;
            } else {
                // Integer division truncates: 300999 ms gives 300 seconds and keeps the cache,
                // while 301000 ms gives 301 and reloads.
                final long diffSeconds = diffTime / 1000;
                if (diffSeconds > 300) {
                    reason = "Neuladen, da Dienst womöglich veraltet";
                    reload = true;
                } else {
                    reason = "Nicht Neuladen, da Dienst aktuell sein sollte";
                }
            }
        }

        Logger.getLogger().debug(7, tag, reason);

        // A reload replaces the list with the sync view; otherwise the held preview is drawn at
        // once.
        if (reload) {
            this.startLoadingByCin();
        } else {
            this.showVorschau(this.vorschau);
        }
    }

    /**
     * Hides the list behind the sync view and sets up a loading holder. Its retry button sets
     * LOADING and repeats the CIN fetch; its abort button sets IDLE and pops the back stack,
     * leaving this screen.
     */
    private void startLoadingByCin() {
        this.mList.setVisibility(View.GONE);
        this.m_serverSync.setVisibility(View.VISIBLE);
        this.loadingHolder = new LadeDatenAnimationViewgroupHolder(this.m_serverSync);
        this.loadingHolder.setRetryListener(new LadeDatenAnimationViewgroupHolder.ActionListener() {
            @Override
            public void onAction() {
                JobFragment.this.loadingHolder.setState(LadeDatenAnimationViewgroupHolder.LoadState.LOADING);
                JobFragment.this.fetchDienstByCin();
            }
        });
        this.loadingHolder.setAbortListener(new LadeDatenAnimationViewgroupHolder.ActionListener() {
            @Override
            public void onAction() {
                JobFragment.this.loadingHolder.setState(LadeDatenAnimationViewgroupHolder.LoadState.IDLE);
                JobFragment.this.getActivity().getSupportFragmentManager().popBackStack();
            }
        });
        // The first attempt starts at once; later ones come only from the retry button.
        this.fetchDienstByCin();
    }

    /**
     * Asks the presenter to log in with the session employee's CIN and maps each AssignmentView
     * callback to a state of the loading holder. Only onOpen sets SUCCESS and draws the preview.
     * Every other callback sets ERROR and shows a dialog, directly or through a show...Error
     * helper. hideLoading, showDetails and finish leave the DIENST_HOLEN attempt count as it is;
     * the others reset it.
     */
    private void fetchDienstByCin() {
        this.getPresenter().login(NorlaniaApp.getInstance().getCore().getEmployee().getCin(), new AssignmentView() {
            @Override
            public void showLoading() {
                JobFragment.this.loadingHolder.setState(LadeDatenAnimationViewgroupHolder.LoadState.ERROR);
                InfoDialogs.createOkDialogWithAction(JobFragment.this.getActivity(), JobFragment.this.getString(R.string.dialog_titel_reservehandy), JobFragment.this.getString(R.string.dialog_description_reservehandy), null)
                    .show(JobFragment.this.getFragmentManager(), "dialog");
                ServerContactDialogs.resetAttempts(JobFragment.this.getActivity(), ServerContactDialogs.ServerAction.DIENST_HOLEN);
            }

            @Override
            public void hideLoading() {
                JobFragment.this.loadingHolder.setState(LadeDatenAnimationViewgroupHolder.LoadState.ERROR);
                InfoDialogs.createOkDialog(JobFragment.this.getActivity(),
                    JobFragment.this.getString(R.string.dialog_titel_kein_gprs),
                    JobFragment.this.getString(R.string.dialog_description_kein_gprs)
                )
                    .show(JobFragment.this.getFragmentManager(), "dialog");
            }

            @Override
            public void finish() {
                JobFragment.this.showConnectionError();
            }

            @Override
            public void show(final String cin) {
                JobFragment.this.showCinUnknownError(cin);
            }

            @Override
            public void showDetails() {
                JobFragment.this.loadingHolder.setState(LadeDatenAnimationViewgroupHolder.LoadState.ERROR);
                // The title's format placeholder is filled with a fixed code, not with data from
                // the response.
                InfoDialogs.createOkDialog(JobFragment.this.getActivity(), String.format(JobFragment.this.getString(R.string.dialog_titel_server_fehler), "C1"),
                    JobFragment.this.getString(R.string.dialog_description_server_fehler))
                    .show(JobFragment.this.getFragmentManager(), "dialog");
            }

            @Override
            public void showLocked(final DienstauftragGesperrtInfo info) {
                JobFragment.this.loadingHolder.setState(LadeDatenAnimationViewgroupHolder.LoadState.ERROR);
                final DialogFragment infoMessageDialog;
                // nullIfEmpty treats an empty handynummer like null. With a number, a call dialog
                // is built whose text also includes handybezeichner when that is non-empty.
                // Without a number, a plain OK dialog is shown.
                if (ValueUtils.nullIfEmpty(info.handynummer) != null) {
                    // Unterscheide zwischen "mit Handybezeichnung" und "ohne Handybezeichnung"
                    final String text;
                    if (ValueUtils.nullIfEmpty(info.handybezeichner) != null) {
                        text = String.format(JobFragment.this.getString(R.string.dialog_description_dienstauftrag_gesperrt), info.handynummer, info.handybezeichner);
                    } else {
                        text = String.format(JobFragment.this.getString(R.string.dialog_description_dienstauftrag_gesperrt_no_name), info.handynummer);
                    }
                    infoMessageDialog = InfoDialogs.createCallDialog(JobFragment.this.getActivity(), JobFragment.this.getString(R.string.dialog_titel_dienstauftrag_gesperrt), text, new InfoDialogFragment.ButtonCallback() {
                        @Override
                        public void onClick(final DialogFragment dialog) {
                            // Dials the number only when that dialog
                            // button is pressed.
                            NorlaniaApp.getInstance().getCore().dial(info.handynummer);
                        }
                    });
                } else {
                    infoMessageDialog = InfoDialogs.createOkDialog(JobFragment.this.getActivity(), JobFragment.this.getString(R.string.dialog_titel_dienstauftrag_gesperrt), JobFragment.this.getString(R.string.dialog_description_dienstauftrag_gesperrt_no_number));
                }
                infoMessageDialog.show(JobFragment.this.getFragmentManager(), "dialog");
                ServerContactDialogs.resetAttempts(JobFragment.this.getActivity(), ServerContactDialogs.ServerAction.DIENST_HOLEN);
            }

            @Override
            public void onOpen() {
                JobFragment.this.loadingHolder.setState(LadeDatenAnimationViewgroupHolder.LoadState.SUCCESS);
                // The preview is read back from the session, not taken from a callback argument.
                JobFragment.this.showVorschau(NorlaniaApp.getInstance().getCore().getPreview());
                ServerContactDialogs.resetAttempts(JobFragment.this.getActivity(), ServerContactDialogs.ServerAction.DIENST_HOLEN);
            }

            @Override
            public void onSaved() {
                JobFragment.this.loadingHolder.setState(LadeDatenAnimationViewgroupHolder.LoadState.ERROR);
                InfoDialogs.createOkDialogWithAction(JobFragment.this.getActivity(),
                    JobFragment.this.getString(R.string.dialog_titel_uhrzeit_falsch),
                    JobFragment.this.getString(R.string.dialog_description_uhrzeit_falsch),
                    null
                )
                    .show(JobFragment.this.getFragmentManager(), "dialog");
                ServerContactDialogs.resetAttempts(JobFragment.this.getActivity(), ServerContactDialogs.ServerAction.DIENST_HOLEN);
            }

            @Override
            public void reset() {
                JobFragment.this.showImeiUnknownError();
            }

            @Override
            public void load() {
                JobFragment.this.showWeakNetworkError();
            }

            @Override
            public void onCancelled() {
                JobFragment.this.loadingHolder.setState(LadeDatenAnimationViewgroupHolder.LoadState.ERROR);
                InfoDialogs.createOkDialogWithAction(JobFragment.this.getActivity(),
                    JobFragment.this.getString(R.string.dialog_titel_datum_falsch),
                    JobFragment.this.getString(R.string.dialog_description_datum_falsch),
                    null
                )
                    .show(JobFragment.this.getFragmentManager(), "dialog");
                ServerContactDialogs.resetAttempts(JobFragment.this.getActivity(), ServerContactDialogs.ServerAction.DIENST_HOLEN);
            }

            @Override
            public void onClose() {
                JobFragment.this.loadingHolder.setState(LadeDatenAnimationViewgroupHolder.LoadState.ERROR);
                InfoDialogs.createOkDialog(JobFragment.this.getActivity(),
                    JobFragment.this.getString(R.string.dialog_titel_lizenz_ungueltig),
                    String.format(JobFragment.this.getString(R.string.dialog_description_lizenz_ungueltig),
                        NorlaniaApp.getInstance().getCore().getDeviceRegistration().getGnu()
                    )
                )
                    .show(JobFragment.this.getFragmentManager(), "dialog");
                ServerContactDialogs.resetAttempts(JobFragment.this.getActivity(), ServerContactDialogs.ServerAction.DIENST_HOLEN);
            }
        });
    }

    /**
     * Sets ERROR and hands over to the server-contact dialog for DIENST_HOLEN; unlike the helpers
     * below, it does not reset the attempt count.
     */
    private void showConnectionError() {
        this.loadingHolder.setState(LadeDatenAnimationViewgroupHolder.LoadState.ERROR);
        ServerContactDialogs.serverContactDialog(this.getActivity(), ServerContactDialogs.ServerAction.DIENST_HOLEN, null);
    }

    /**
     * This and the two helpers below share one pattern: ERROR state, an OK dialog shown under the
     * tag "dialog", then a reset of the DIENST_HOLEN attempt count.
     */
    private void showWeakNetworkError() {
        this.loadingHolder.setState(LadeDatenAnimationViewgroupHolder.LoadState.ERROR);
        InfoDialogs.createOkDialog(this.getActivity(),
            String.format(this.getString(R.string.dialog_titel_schwaches_netz_default), "B3"),
            this.getString(R.string.dialog_description_schwaches_netz_default)
        )
            .show(this.getFragmentManager(), "dialog");
        ServerContactDialogs.resetAttempts(this.getActivity(), ServerContactDialogs.ServerAction.DIENST_HOLEN);
    }

    /**
     * cin is filled into the description's format placeholder.
     */
    private void showCinUnknownError(final String cin) {
        this.loadingHolder.setState(LadeDatenAnimationViewgroupHolder.LoadState.ERROR);
        InfoDialogs.createOkDialog(this.getActivity(),
            this.getString(R.string.dialog_titel_cinUnbekannt),
            String.format(this.getString(R.string.dialog_description_cinUnbekannt),
                cin
            )
        )
            .show(this.getFragmentManager(), "dialog");
        ServerContactDialogs.resetAttempts(this.getActivity(), ServerContactDialogs.ServerAction.DIENST_HOLEN);
    }

    private void showImeiUnknownError() {
        this.loadingHolder.setState(LadeDatenAnimationViewgroupHolder.LoadState.ERROR);
        InfoDialogs.createOkDialog(this.getActivity(),
            this.getString(R.string.dialog_titel_imeiUnbekannt),
            this.getString(R.string.dialog_description_imeiUnbekannt)
        )
            .show(this.getFragmentManager(), "dialog");
        ServerContactDialogs.resetAttempts(this.getActivity(), ServerContactDialogs.ServerAction.DIENST_HOLEN);
    }

    /**
     * Same setup as startLoadingByCin, except that retry repeats the lookup by dplId.
     */
    private void startLoadingByDplId() {
        this.mList.setVisibility(View.GONE);
        this.m_serverSync.setVisibility(View.VISIBLE);
        this.loadingHolder = new LadeDatenAnimationViewgroupHolder(this.m_serverSync);
        this.loadingHolder.setRetryListener(new LadeDatenAnimationViewgroupHolder.ActionListener() {
            @Override
            public void onAction() {
                JobFragment.this.loadingHolder.setState(LadeDatenAnimationViewgroupHolder.LoadState.LOADING);
                JobFragment.this.fetchVorschauByDplId();
            }
        });
        this.loadingHolder.setAbortListener(new LadeDatenAnimationViewgroupHolder.ActionListener() {
            @Override
            public void onAction() {
                JobFragment.this.loadingHolder.setState(LadeDatenAnimationViewgroupHolder.LoadState.IDLE);
                JobFragment.this.getActivity().getSupportFragmentManager().popBackStack();
            }
        });
        this.fetchVorschauByDplId();
    }

    /**
     * Looks up the preview for dplId. finish and load map to the connection and weak-network
     * errors; showPreview sets SUCCESS and draws the preview passed in.
     */
    private void fetchVorschauByDplId() {
        this.getPresenter().lookupItem(this.dplId, new PreviewView2() {
            @Override
            public void finish() {
                JobFragment.this.showConnectionError();
            }

            @Override
            public void load() {
                JobFragment.this.showWeakNetworkError();
            }

            // The preview lookup reports only finish, load and showPreview.
            @Override public void confirm() {}
            @Override public void show(final String info) {}
            @Override public void reset() {}

            @Override
            public void showPreview(final Vorschau vorschau) {
                JobFragment.this.loadingHolder.setState(LadeDatenAnimationViewgroupHolder.LoadState.SUCCESS);
                JobFragment.this.showVorschau(vorschau);
                ServerContactDialogs.resetAttempts(JobFragment.this.getActivity(), ServerContactDialogs.ServerAction.DIENST_HOLEN);
            }
        });
    }

    /**
     * Stores the preview and builds one of two views. Only the first Dienst is drawn; showJobView
     * reads the second only for its start time.
     */
    private void showVorschau(final Vorschau vorschau) {
        this.vorschau = vorschau;

        if (vorschau == null
            || vorschau.dienste().length <= 0) {
            this.showNoJobView();
        } else {
            this.showJobView(this.vorschau.dienst(0));
        }

        ServerContactDialogs.resetAttempts(this.getActivity(), ServerContactDialogs.ServerAction.DIENST_HOLEN);
    }

    /**
     * Turns the list into the no-job layout: a planning header with the unplanned marker, the
     * no-job footer and an adapter that is not filled on this path.
     */
    private void showNoJobView() {
        // Wenn noch kein Dienst angezeigt wird, muss der JobHeader jetzt removed werden.
        if (this.jobHeaderHolder != null) {
            this.mList.removeHeaderView(this.jobHeaderHolder.rootView);
            this.jobHeaderHolder = null;
        }
        // loadingHolder is non-null only after a network load, which hid the list. The cached path
        // never hid it, so nothing needs swapping there.
        if (this.loadingHolder != null) {
            this.mList.setVisibility(View.VISIBLE);
            this.m_serverSync.setVisibility(View.GONE);
        }

        // Unplanned header
        this.planningHeaderHolder = new PlanningHeaderHolder(/* isUnplanned */ true);
        this.mList.addHeaderView(this.planningHeaderHolder.rootView, null, false);
        this.planningHeaderHolder.updateUnplannedHeader();

        // Unplanned footer
        this.noJobFooterHolder = new NoJobFooterHolder();
        this.mList.addFooterView(this.noJobFooterHolder.rootView, null, false);

        // The adapter is set after the header and footer are added, so the list shows those two
        // views.
        this.mList.setAdapter(this.jobAdapter);
    }

    /**
     * Fills the header for dienst and adds a planning header and a hidden footer. It then starts
     * the animator, which adds the Taetigkeiten one by one and finally shows the footer.
     */
    private void showJobView(final Dienst dienst) {
        if (this.jobHeaderHolder != null) {
            this.jobHeaderHolder.bindDienst(dienst);
        }
        if (this.loadingHolder != null) {
            this.mList.setVisibility(View.VISIBLE);
            this.m_serverSync.setVisibility(View.GONE);
        }

        // isUnplanned comes from the user's session preview, not from this.vorschau, so for a
        // colleague's job it reflects whether the user has a Dienst of their own.
        final Vorschau vorschau = NorlaniaApp.getInstance().getCore().getPreview();
        final boolean isUnplanned = vorschau == null
            || vorschau.dienste().length == 0;
        this.planningHeaderHolder = new PlanningHeaderHolder(/* isUnplanned */ isUnplanned);
        this.mList.addHeaderView(this.planningHeaderHolder.rootView, null, false);

        // Cancelled before the adapter is cleared below, so an older run stops publishing rows
        // into the new list.
        if (this.loadTask != null) {
            this.loadTask.cancel(true);
        }

        this.footerHolder = new FooterHolder(dienst);
        // With two or more Dienste, the second one's dienstbeginn is passed on. Example: Dienste A
        // and B give B.dienstbeginn, which buildDetailsText turns into the planned-begin line; a
        // single Dienst passes null.
        final String nextDienstbeginn = this.vorschau.dienste().length > 1 ? this.vorschau.dienst(1).dienstbeginn : null;
        this.footerHolder.bindDetails(dienst, nextDienstbeginn);
        this.mList.addFooterView(this.footerHolder.rootView, null, false);

        // The adapter starts empty and the footer hidden; the animator's last step makes the
        // footer visible.
        this.jobAdapter.clear();
        this.footerHolder.rootView.setVisibility(View.GONE);

        this.jobAdapter.setStartLabel(dienst.dienstbeginn);
        this.jobAdapter.setEndLabel(dienst.dienstende);
        this.mList.setAdapter(this.jobAdapter);

        // The Dienst's entries are copied into an array sized by dienst.size(), so the animator
        // works on a fixed snapshot.
        this.loadTask = new JobTaetigkeitenAnimator(this.jobAdapter, dienst.toArray(new VorschauTaetigkeit[dienst.size()]), this.footerHolder.rootView);
        this.loadTask.execute();
    }

    /**
     * Swaps the container content for fragment with custom animations and records it under
     * "SaveJobFragment" on the back stack; with no activity attached, the call does nothing.
     */
    private void openFragment(final SaveJobFragment fragment) {
        final FragmentActivity activity = this.getActivity();
        if (activity != null) {
            activity
                .getSupportFragmentManager()
                .beginTransaction()
                .setCustomAnimations(R.anim.fade_in, R.anim.dim, R.anim.lighten, R.anim.fade_out_slow)
                .replace(R.id.container, fragment)
                .addToBackStack("SaveJobFragment")
                .commit();
        }
    }

    /**
     * Picks the Bereich for an unplanned save from this.vorschau. None gives Bereich.KEIN_BEREICH,
     * exactly one is used directly, and with more the choice goes to
     * DienstHolenBereichsauswahlFragment.
     */
    private void openAreaSelection() {
        final Bereich selectedBereich;
        if (this.vorschau.bereiche().length == 0) {
            selectedBereich = Bereich.KEIN_BEREICH;
        } else if (this.vorschau.bereiche().length == 1) {
            selectedBereich = this.vorschau.bereiche()[0];
        } else {
            // With several Bereiche, this fragment is removed and the selection screen is added on
            // the back stack under "Bereichsauswahl". The early return skips opening
            // SaveJobFragment here.
            this.getFragmentManager()
                .beginTransaction()
                .remove(this)
                .add(R.id.container, DienstHolenBereichsauswahlFragment.newInstance(this.vorschau.bereiche()))
                .addToBackStack("Bereichsauswahl")
                .commit();
            return;
        }

        this.openFragment(SaveJobFragment.newUnplannedInstance(selectedBereich));
    }

    /**
     * The Handler is bound to the calling thread's looper, which is the main thread when called
     * from onViewCreated. The delay is the animation_duration resource in milliseconds.
     */
    private void scheduleAnimationDone() {
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                JobFragment.this.animationDone = true;
                JobFragment.this.onAction();
            }
        }, this.getResources().getInteger(R.integer.animation_duration));
    }

    /**
     * Opens the switch list with three sections: own Bereich, other Bereiche, and an A to Z list,
     * which is the only one with SearchMode.SUCHE. All three share the subtitle
     * dienst_holen_fremder_dienst_von, and hatDienst is passed through to ListeFragmentFactory
     * unchanged.
     */
    private void showSwitchList(final boolean hatDienst) {
        final ArrayList<ListConfig> sections = new ArrayList<>();
        sections.add(new ListConfig(
            ListeMitSucheFragment.SearchMode.KEINE,
            ListeMitSucheFragment.ContentType.DIENSTE_ÜBERNEHMEN_TAUSCHEN_EIGENER_BEREICH,
            ListeMitSucheFragment.ElementType.DIENST_LADEN_UNTERTITEL,
            this.getString(R.string.telefonieren_eigener_bereich_titel),
            new ArrayList<>(Collections.singletonList(
                    this.getString(R.string.dienst_holen_fremder_dienst_von)
                )
            ),
            false,
            false,
            false,
            true,
            0
        ));
        sections.add(new ListConfig(
            ListeMitSucheFragment.SearchMode.KEINE,
            ListeMitSucheFragment.ContentType.DIENSTE_ÜBERNEHMEN_TAUSCHEN_ANDERE_BEREICHE,
            ListeMitSucheFragment.ElementType.DIENST_LADEN_UNTERTITEL,
            this.getString(R.string.telefonieren_andere_bereiche_titel),
            new ArrayList<>(Collections.singletonList(
                    this.getString(R.string.dienst_holen_fremder_dienst_von)
                )
            ),
            false,
            false,
            true,
            true,
            0
        ));
        sections.add(new ListConfig(
            ListeMitSucheFragment.SearchMode.SUCHE,
            ListeMitSucheFragment.ContentType.DIENSTE_ÜBERNEHMEN_TAUSCHEN_A_BIS_Z,
            ListeMitSucheFragment.ElementType.DIENST_LADEN_UNTERTITEL,
            this.getString(R.string.telefonieren_a_bis_z_titel),
            new ArrayList<>(Collections.singletonList(
                    this.getString(R.string.dienst_holen_fremder_dienst_von)
                )
            ),
            true,
            false,
            true,
            true,
            0
        ));

        // Replaces the container under GetabbteListenMitSucheFragment.TAG and pushes "SwitchJob"
        // on the back stack, so going back returns to this screen.
        this.getActivity()
            .getSupportFragmentManager()
            .beginTransaction()
            .replace(
                R.id.container,
                ListeFragmentFactory.createWithArguments(
                    true,
                    true,
                    hatDienst,
                    true,
                    sections
                ),
                GetabbteListenMitSucheFragment.TAG
            )
            .addToBackStack("SwitchJob")
            .commit();
    }

    /**
     * Adds the Taetigkeiten to the adapter one step at a time. doInBackground only sleeps and
     * publishes step numbers; onProgressUpdate, on the UI thread, turns each step into an adapter
     * change or the footer reveal. Being static, it holds only the adapter, the array and the
     * footer view.
     */
    private static class JobTaetigkeitenAnimator extends AsyncTask<Void, Integer, Void> {
        private final TaetigkeitAdapter adapter;
        private final VorschauTaetigkeit[] taetigkeiten;
        private final View footerView;

        JobTaetigkeitenAnimator(final TaetigkeitAdapter adapter, final VorschauTaetigkeit[] taetigkeiten, final View footerView) {
            this.adapter = adapter;
            this.taetigkeiten = taetigkeiten;
            this.footerView = footerView;
        }

        /**
         * An interrupt from cancel(true) only ends the sleep early; it is swallowed, and the
         * caller's isCancelled check then stops the loop.
         */
        private void pause(final long millis) {
            try {
                Thread.sleep(millis);
            } catch (final InterruptedException ignore) {
            }
        }

        @Override
        protected Void doInBackground(final Void... params) {
            int index = 0;
            // The base pause is the animation_short_duration resource in milliseconds.
            final long baseMillis = this.adapter.getContext().getResources().getInteger(R.integer.animation_short_duration);
            // Runs taetigkeiten.length + 3 steps, each after a pause of baseMillis / (index + 1).
            // Example: baseMillis 300 and two Taetigkeiten give pauses of 300, 150, 100, 75 and 60
            // ms for steps 0 to 4, so rows appear faster and faster.
            while (index < this.taetigkeiten.length + 3) {
                this.pause(baseMillis / (index + 1));
                if (this.isCancelled()) {
                    return null;
                }
                this.publishProgress(index);
                index++;
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(final Integer... data) {
            // Exactly one value is published per call; anything else is ignored.
            if (data.length != 1) {
                return;
            }

            final int index = data[ 0];
            // Guards the step range the background loop produces, 0 to length + 2.
            Assertions.assertTrue(index >= 0
                && index < this.taetigkeiten.length + 3,
                "0 <= index < data.length + 4"
            );
            // Index 0 and data.length + 1 add an empty entry, the last index shows the footer
            if (index != 0) {
                // Trace with two Taetigkeiten: step 1 adds the first and step 2 the second. Step 3
                // equals length + 1 and falls through to add(null), and step 4 makes the footer
                // visible.
                if (index - 1 >= 0
                    && index - 1 < this.taetigkeiten.length) {

                    this.adapter.add(this.taetigkeiten[index - 1]);
                    return;
                }

                if (index != this.taetigkeiten.length + 1) {
                    // Else show footer
                    this.footerView.setVisibility(View.VISIBLE);
                    return;
                }
            }
            this.adapter.add(null);
        }
    }

    private static abstract class ViewHolderBase {
        /**
         * Null views are skipped, so callers need not check each button field.
         */
        protected static final void clearClickListener(final View view) {
            if (view != null) {
                view.setOnClickListener(null);
            }
        }
    }

    /**
     * Shared base for the two job headers. It inflates the given layout and binds the seven common
     * labels; ButterKnife.bind picks the binding of the runtime subclass, which also binds that
     * subclass's extra view.
     */
    protected static abstract class JobHeaderHolder extends ViewHolderBase {
        public final View rootView;
        private final Unbinder unbinder;
        @BindView(R.id.job_label)
        protected TextView mJobLabel;
        @BindView(R.id.bereich_label)
        protected TextView mBereichLabel;
        @BindView(R.id.date_label)
        protected TextView mDateLabel;
        @BindView(R.id.duration_label)
        protected TextView mDurationLabel;
        @BindView(R.id.fahrzeug_label)
        protected TextView mFahrzeugLabel;
        @BindView(R.id.clients_label)
        protected TextView mClientsLabel;
        @BindView(R.id.job_details)
        protected TextView mJobDetails;

        public JobHeaderHolder(final int layout, final ListView parent) {
            // Inflated with the list as parent for layout params but not attached, because the
            // fragment adds rootView itself as a header view.
            this.rootView = LayoutInflater.from(parent.getContext()).inflate(layout, parent, false);
            this.unbinder = ButterKnife.bind(this, this.rootView);
        }

        public abstract void bindDienst(Dienst dienst);

        protected final void releaseViews() {
            // Nulls the bound fields; calling it a second time throws.
            this.unbinder.unbind();
        }
    }

    /**
     * Header for the user's own Dienst, with an extra loading view that is hidden once a Dienst is
     * bound.
     */
    protected class OwnJobHeaderHolder extends JobHeaderHolder {
        @BindView(R.id.loading_job)
        protected View mLoadingJob;

        protected OwnJobHeaderHolder(final ListView parent) {
            super(R.layout.list_header_planned_job, parent);
        }

        @Override
        public void bindDienst(final Dienst dienst) {
            // Update header
            if (JobFragment.this.vorschau != null) {
                this.mLoadingJob.setVisibility(View.GONE);
                this.mJobLabel.setText(dienst.name);
                final String bereich = dienst.bereich;
                // mBereichLabel is bound as optional and can be null; it is shown only when both
                // it and dienst.bereich are non-null.
                if (bereich != null && this.mBereichLabel != null) {
                    this.mBereichLabel.setText(bereich);
                    this.mBereichLabel.setVisibility(View.VISIBLE);
                }
                this.mJobLabel.setVisibility(View.VISIBLE);
                this.mDurationLabel.setText(dienst.getFormattedDienstdauer());
                this.mClientsLabel.setText(String.valueOf(dienst.anzVersorgungen));
                // The Fahrzeug label is made visible only when DienstVorschauHelper.hatWert
                // accepts the value; otherwise its layout visibility is left as is.
                if (DienstVorschauHelper.hatWert(dienst.fahrzeug)) {
                    this.mFahrzeugLabel.setVisibility(View.VISIBLE);
                    this.mFahrzeugLabel.setText(dienst.fahrzeug);
                }
                // The date comes from the session's preview, not from this.vorschau, and the label
                // is shown only for a non-empty date.
                final Vorschau vorschau = NorlaniaApp.getInstance().getCore().getPreview();
                if (vorschau != null) {
                    final String datum = vorschau.datum();
                    if (!ValueUtils.nullToEmpty(datum).isEmpty()) {
                        this.mDateLabel.setVisibility(View.VISIBLE);
                        this.mDateLabel.setText(JobFragment.this.getString(R.string.dienst_holen_ihr_geplanter_dienst_heute, datum));
                    }
                }
                // An empty summary hides the details view instead of leaving a blank line.
                final String details = JobFragment.this.buildHeaderDetails(dienst);
                if (!ValueUtils.nullToEmpty(details).isEmpty()) {
                    this.mJobDetails.setText(details);
                    this.mJobDetails.setVisibility(View.VISIBLE);
                } else {
                    this.mJobDetails.setVisibility(View.GONE);
                }
            }
            JobFragment.this.mList.setAdapter(JobFragment.this.jobAdapter);
        }
    }

    /**
     * Header for a colleague's Dienst. It works like the own header but adds a colleague line, has
     * no Bereich or loading view, and does not set the list adapter.
     */
    protected class ColleagueJobHeaderHolder extends JobHeaderHolder {
        @BindView(R.id.colleague_label)
        protected TextView mColleagueLabel;

        protected ColleagueJobHeaderHolder(final ListView parent) {
            super(R.layout.list_header_planned_colleague_job, parent);
        }

        @Override
        public void bindDienst(final Dienst dienst) {
            // Update header
            if (JobFragment.this.vorschau != null) {
                this.mJobLabel.setText(dienst.name);
                // A missing colleague name leaves the label as the layout has it and only logs a
                // warning.
                if (JobFragment.this.colleagueName != null) {
                    this.mColleagueLabel.setText(String.format(JobFragment.this.getString(R.string.dienst_holen_dienst_von), JobFragment.this.colleagueName));
                } else {
                    Logger.getLogger().warn(5, JobFragment.this.getScreenName() + ".displayJob", "ColleagueName nicht gesetzt!");
                }
                this.mDurationLabel.setText(dienst.getFormattedDienstdauer());
                this.mClientsLabel.setText(String.valueOf(dienst.anzVersorgungen));
                if (DienstVorschauHelper.hatWert(dienst.fahrzeug)) {
                    this.mFahrzeugLabel.setVisibility(View.VISIBLE);
                    this.mFahrzeugLabel.setText(dienst.fahrzeug);
                }
                // The date of the user's session preview is used here too.
                final Vorschau vorschau = NorlaniaApp.getInstance().getCore().getPreview();
                if (vorschau != null) {
                    final String datum = vorschau.datum();
                    if (!ValueUtils.nullToEmpty(datum).isEmpty()) {
                        this.mDateLabel.setVisibility(View.VISIBLE);
                        this.mDateLabel.setText(JobFragment.this.getString(R.string.dienst_holen_ihr_geplanter_dienst_heute, datum));
                    }
                }
                final String details = JobFragment.this.buildHeaderDetails(dienst);
                if (!ValueUtils.nullToEmpty(details).isEmpty()) {
                    this.mJobDetails.setText(details);
                    this.mJobDetails.setVisibility(View.VISIBLE);
                } else {
                    this.mJobDetails.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Extra header above the list that shows or hides the unplanned marker according to the flag
     * fixed at construction.
     */
    protected class PlanningHeaderHolder extends ViewHolderBase {
        protected final View rootView;
        private final Unbinder unbinder;
        private final boolean isUnplanned;
        @BindView(R.id.job_unplanned_header)
        protected View mUnplannedHeader;

        protected PlanningHeaderHolder(final boolean isUnplanned) {
            this.isUnplanned = isUnplanned;
            this.rootView = LayoutInflater.from(JobFragment.this.getActivity())
                .inflate(R.layout.list_header_planning_job, JobFragment.this.mList, false);
            this.unbinder = ButterKnife.bind(this, this.rootView);
        }

        public void updateUnplannedHeader() {
            // Must be called after construction for the flag to take effect.
            this.mUnplannedHeader.setVisibility(this.isUnplanned ? View.VISIBLE : View.GONE);
        }

        protected final void releaseViews() {
            this.unbinder.unbind();
        }
    }

    /**
     * Footer for the no-job view. Its accept button goes to area selection, and its switch
     * button's action depends on isOwnJob.
     */
    protected class NoJobFooterHolder extends ViewHolderBase {
        /**
         * Inflated in the field initializer, which runs before the constructor body, so rootView
         * exists when ButterKnife.bind is called there.
         */
        public final View rootView = LayoutInflater.from(JobFragment.this.getActivity())
            .inflate(R.layout.list_footer_unplanned_job, JobFragment.this.mList, false);
        private final Unbinder unbinder;
        @BindView(R.id.accept_button)
        protected Button m_acceptButton;
        @BindView(R.id.switch_button)
        protected Button mSwitchButton;

        protected NoJobFooterHolder() {
            this.unbinder = ButterKnife.bind(this, this.rootView);

            // Called after binding, since it reads mSwitchButton.
            this.updateSwitchVisibility();
        }

        private void updateSwitchVisibility() {
            // Wenn der Benutzer kein Recht hat zu tauschen, dann soll der Knopf nicht
            // angezeigt werden.
            if (JobFragment.this.isOwnJob && !NorlaniaApp.getInstance().getCore().getEmployee().getDienstetausch()) {
                // Only the own job is checked, so the colleague view always keeps the button.
                this.mSwitchButton.setVisibility(View.GONE);
            }
        }

        /**
         * Listeners are removed while the button fields are still set, since unbind nulls them and
         * throws if run twice.
         */
        public void releaseViews() {
            clearClickListener(this.m_acceptButton);
            clearClickListener(this.mSwitchButton);

            this.unbinder.unbind();
        }

        @OnClick({R.id.accept_button})
        protected void onAcceptJobClicked() {
            JobFragment.this.openAreaSelection();
        }

        /**
         * For the own job this opens the switch list with no Dienst; for a colleague's job it
         * calls getActivity().getSupportFragmentManager().popBackStack().
         */
        @OnClick({R.id.switch_button})
        protected void onSwitchJobClicked() {
            if (JobFragment.this.isOwnJob) {
                JobFragment.this.showSwitchList(/* hatDienst */ false);
            } else {
                JobFragment.this.getActivity().getSupportFragmentManager().popBackStack();
            }
        }
    }

    /**
     * Footer under the animated rows of a Dienst: buttons for accept, switch, unplanned continue
     * and exit, plus a warning line and an optional details block.
     */
    protected class FooterHolder extends ViewHolderBase {
        protected final View rootView;
        private final Unbinder unbinder;
        private final Dienst dienst;
        @BindView(R.id.switch_button)
        protected Button mSwitchButton;
        @BindView(R.id.button_dienst_ungeplant_fortsetzen)
        protected Button mUnplanedButton;
        @BindView(R.id.accept_button)
        protected Button mAcceptButton;
        @BindView(R.id.warningText)
        protected TextView mWarningText;
        @BindView(R.id.job_details_layout)
        protected View mJobDetailsLayout;
        @BindView(R.id.job_details_body)
        protected TextView mJobDetailsBody;
        @BindView(R.id.exit_button)
        protected Button m_exitButton;

        protected FooterHolder(final Dienst dienst) {
            this.dienst = dienst;
            this.rootView = LayoutInflater.from(JobFragment.this.getActivity())
                .inflate(R.layout.list_footer_planned_job, JobFragment.this.mList, false);
            this.unbinder = ButterKnife.bind(this, this.rootView);

            this.setupButtons();
        }

        /**
         * Makes two independent choices. By istFreigegeben: a freigegeben Dienst hides the
         * unplanned button and the warning; otherwise the warning shows freigabeAb, accept is
         * hidden and unplanned is shown. By isOwnJob: the button texts, and for the own job the
         * switch button is hidden without the Dienstetausch right. Example: an own, not
         * freigegeben Dienst shows the warning, the unplanned button and a switch button labelled
         * übernehmen.
         */
        private void setupButtons() {
            if (this.dienst.istFreigegeben()) {
                this.mUnplanedButton.setVisibility(View.GONE);
                this.mWarningText.setVisibility(View.GONE);
            } else {
                this.mWarningText.setText(JobFragment.this.getString(R.string.dienst_holen_dienst_gesperrt_bis, this.dienst.freigabeAb()));
                this.mAcceptButton.setVisibility(View.GONE);
                this.mUnplanedButton.setVisibility(View.VISIBLE);
            }

            if (JobFragment.this.isOwnJob) {
                this.mAcceptButton.setText(JobFragment.this.getString(R.string.dienstvorschau_button_akzeptieren));

                final int resourceId;
                if (!this.dienst.istFreigegeben()) {
                    resourceId = R.string.dienstvorschau_button_übernehmen;
                } else {
                    resourceId = R.string.dienstvorschau_button_tauschen;
                }

                this.mSwitchButton.setText(JobFragment.this.getString(resourceId));

                // Wenn der Benutzer kein Recht hat zu tauschen, dann soll der Knopf nicht
                // angezeigt werden.
                if (!NorlaniaApp.getInstance().getCore().getEmployee().getDienstetausch()) {
                    this.mSwitchButton.setVisibility(View.GONE);
                }
            } else {
                this.mAcceptButton.setText(JobFragment.this.getString(R.string.dienst_holen_diesen_dienst_übernehmen));
                this.mSwitchButton.setText(JobFragment.this.getString(R.string.dienst_holen_andere_dienste_anzeigen));
            }
        }

        public void releaseViews() {
            // Listener removal uses the button fields, so it must come before unbind nulls them.
            clearClickListener(this.mAcceptButton);
            clearClickListener(this.mSwitchButton);
            clearClickListener(this.mUnplanedButton);
            clearClickListener(this.m_exitButton);

            this.unbinder.unbind();
        }

        protected void bindDetails(final Dienst dienst, final String dienstbeginn) {
            // Details come from buildDetailsText; an empty result hides the whole details layout.
            final String details = JobFragment.this.buildDetailsText(dienst, dienstbeginn);
            if (!ValueUtils.nullToEmpty(details).isEmpty()) {
                this.mJobDetailsBody.setText(details);
                this.mJobDetailsLayout.setVisibility(View.VISIBLE);
            } else {
                this.mJobDetailsLayout.setVisibility(View.GONE);
            }
        }

        @OnClick({R.id.accept_button})
        protected void onAcceptJobClicked() {
            // dplId is null for the own job, so the own save screen gets null.
            JobFragment.this.openFragment(SaveJobFragment.newInstance(JobFragment.this.dplId));
        }

        @OnClick({R.id.switch_button})
        protected void onSwitchJobClicked() {
            if (JobFragment.this.isOwnJob) {
                // istFreigegeben is passed as hatDienst, so a Dienst that is not freigegeben opens
                // the list with the same flag the no-job footer uses.
                JobFragment.this.showSwitchList(this.dienst.istFreigegeben());
            } else {
                JobFragment.this.getActivity().getSupportFragmentManager().popBackStack();
            }
        }

        @OnClick({R.id.button_dienst_ungeplant_fortsetzen})
        protected void onUnscheduledClicked() {
            // Continues as unplanned through the same area selection as the no-job footer's accept
            // button.
            JobFragment.this.openAreaSelection();
        }

        @OnClick({R.id.exit_button})
        protected void onExitClicked() {
            // Exit only notifies AppHandler; the fragment itself is left as is.
            AppHandler.getInstance().onServiceReleased();
        }
    }
}
