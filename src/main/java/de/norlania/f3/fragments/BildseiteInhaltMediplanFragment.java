/*
 * Shows a customer's stored medication plan on the image page: a list of medication entries, a
 * placeholder image for the plan photos, and optional scan and delete buttons. onViewCreated
 * builds the adapter and the list and wires the button listeners. onResume then loads the plan
 * record for the host's customer from the repository, fills the list and decides which views are
 * visible. When photos exist but are not all loaded, a single request through the host activity
 * fetches them, and LokaleFotoIdsCallback updates the record and the progress indicator when it
 * answers. Item clicks open an entry as a second layer, placeholder clicks open the photo
 * attachment tab, and delete asks for confirmation first.
 */
package de.norlania.f3.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import de.norlania.core.app.Config;
import de.norlania.f3.activities.BildseiteActivity;
import de.norlania.f3.activities.ScanMediplanActivity;
import de.norlania.f3.activities.badgeevents.BadgeKundeProvider;
import de.norlania.state.app.AppTask;
import de.norlania.f3.app.BaseActivity;
import de.norlania.state.app.NorlaniaApp;
import de.norlania.f3.de.full.R;
import de.norlania.f3.dialog.InfoDialogFragment;
import de.norlania.f3.io.CupboardDao;
import de.norlania.f3.models.BackendId;
import de.norlania.f3.models.cupboard.BaseFieldsIdTimestamp;
import de.norlania.f3.models.cupboard.MediPlanErfassung;
import de.norlania.f3.models.tiles.DalretorKachelInhalt;
import de.norlania.lib.view.CircularProgressIndicator;
import de.norlania.mediplan.models.dalretor.Dalretor;

import app.core.AppSettings;
import app.core.ModeSettings;
import app.resources.ViewIds;
import app.medication.DalretorAdapter;
import app.android.ViewUtilsKt;
import app.util.Assertions;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

import java.util.Arrays;

/**
 * The host activity must also implement BadgeKundeProvider; onViewCreated asserts this, and the
 * customer-bound setup only runs when it holds.
 */
public final class BildseiteInhaltMediplanFragment extends ListHeaderFragment {
    /**
     * Created in onViewCreated. Every access through the checks below throws the
     * uninitialized-property exception if it is still null.
     */
    private DalretorAdapter adapter;
    /**
     * The host's tab strip, assigned on each onResume and read by getHeaderHeight to align the
     * list header with it.
     */
    private LinearLayout headerLayout;
    /**
     * The current customer's plan record, reloaded on every onResume and null when the repository
     * has none; it is also passed to the photo tab and the photo callback.
     */
    private MediPlanErfassung mediplanErfassung;
    /**
     * Limits the photo request to once per fragment instance. It is set before the request and
     * never cleared, so a failed load is not retried on later resumes.
     */
    private boolean fotoLoadStarted;

    public BildseiteInhaltMediplanFragment() {
        super(AppTask.BILDSEITE);
    }

    /**
     * Replaces the list content with the given entries and reattaches the adapter to the list
     * view. Entries are added only while the fragment has a context, so a detached fragment ends
     * with an empty list. The list view must exist, because the findViewById result is used
     * without a null check.
     */
    private final void showMedikationen(Dalretor[] medikationen) {
        ArrayAdapter arrayAdapter = adapter;
        if (arrayAdapter == null) {
            // The helper throws, so the null assignment after it is never reached; the same
            // pattern repeats at every adapter access.
            Intrinsics.throwUninitializedPropertyAccessException("adapter");
            arrayAdapter = null;
        }
        arrayAdapter.clear();
        if (getContext() != null) {
            ArrayAdapter arrayAdapter2 = adapter;
            if (arrayAdapter2 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("adapter");
                arrayAdapter2 = null;
            }
            arrayAdapter2.addAll(Arrays.copyOf(medikationen, medikationen.length));
        }
        View root = getView();
        ListView listView = (ListView) (root == null ? null : root.findViewById(ViewIds.listview));
        DalretorAdapter dalretorAdapter = adapter;
        if (dalretorAdapter == null) {
            Intrinsics.throwUninitializedPropertyAccessException("adapter");
            dalretorAdapter = null;
        }
        listView.setAdapter(dalretorAdapter);
    }

    private final CupboardDao getRepository() {
        // Reaches the persistence layer through the application singleton on each call instead of
        // keeping a reference.
        return NorlaniaApp.getInstance().getCore().getMessageFactory();
    }

    /**
     * Asks the host activity to fetch missing photos. Returns without loading if the host is not a
     * BaseActivity, if there is no record, or if all photos are already loaded.
     */
    private final void loadFotos(MediPlanErfassung mediPlanErfassung) {
        // Only a BaseActivity host can supply the session helper that the photo loader needs.
        Context context = getContext();
        BaseActivity baseNorlaniaActivity = context instanceof BaseActivity ? (BaseActivity) context : null;
        // A null record never reaches alleFotosGeladen: the middle check maps it to null, which is
        // not TRUE, and the last check then returns.
        if (baseNorlaniaActivity == null || Intrinsics.areEqual(mediPlanErfassung == null ? null : Boolean.valueOf(mediPlanErfassung.alleFotosGeladen()), Boolean.TRUE) || mediPlanErfassung == null) {
            return;
        }
        ModeSettings coreAsync = baseNorlaniaActivity.getSessionHelper();
        Intrinsics.checkNotNullExpressionValue(coreAsync, "activity.coreAsync()");
        // The callback receives the local photo ids and a success flag, and updates both the
        // record and this fragment's progress views.
        mediPlanErfassung.fotosNachladen(coreAsync, new LokaleFotoIdsCallback(mediPlanErfassung, this));
    }

    /**
     * Removes the plan from the screen and from storage. It empties the list, clears the stored
     * record by its local id, deletes the plan photos by customer id and hides the photo
     * placeholder.
     */
    private final void deleteMediplan(BackendId cloudKundenId) {
        ArrayAdapter arrayAdapter = adapter;
        if (arrayAdapter == null) {
            Intrinsics.throwUninitializedPropertyAccessException("adapter");
            arrayAdapter = null;
        }
        arrayAdapter.clear();
        BaseFieldsIdTimestamp erfassung = mediplanErfassung;
        if (erfassung != null) {
            Long id = erfassung.id();
            if (id != null) {
                // Skipped when there is no record or it has no id; the photo deletion below still
                // runs.
                getRepository().clearMediPlanErfassung(id);
            }
        }
        getRepository().deleteMediplanFotos(cloudKundenId);
        View root = getView();
        View platzhalter = root == null ? null : root.findViewById(ViewIds.mediplanPlatzhalter);
        // Throws if the fragment's view is gone, so this must run while the view exists.
        Intrinsics.checkNotNullExpressionValue(platzhalter, "mediplanPlatzhalter");
        ViewUtilsKt.setVisible(platzhalter, false);
    }

    /**
     * Opens the current record's photos as the only tab in a MediPlanFotoAnhangFragment. Does
     * nothing when the host is not a BildseiteActivity.
     */
    private static final void onPlatzhalterClicked(BildseiteInhaltMediplanFragment fragment, View clicked) {
        Intrinsics.checkNotNullParameter(fragment, "this$0");
        MediPlanFotoAnhangFragment fotoAnhangFragment = MediPlanFotoAnhangFragment.Companion.create(fragment.mediplanErfassung);
        Context context = fragment.getContext();
        BildseiteActivity bildseiteActivity = context instanceof BildseiteActivity ? (BildseiteActivity) context : null;
        if (bildseiteActivity != null) {
            bildseiteActivity.showTabs(CollectionsKt.listOf(fotoAnhangFragment), null, false, false, null);
        }
    }

    /**
     * Starts the scan screen for the current customer, flagged as the current plan, with
     * EXTRA_IST_SIS_ANHANG set to false.
     */
    private static final void onScanClicked(BildseiteInhaltMediplanFragment fragment, BildseiteActivity it, View clicked) {
        Intrinsics.checkNotNullParameter(fragment, "this$0");
        Intent intent = new Intent(fragment.getContext(), ScanMediplanActivity.class);
        intent.putExtra("EXTRA_MEDIPLAN_AKTUELL", true);
        intent.putExtra("EXTRA_IST_SIS_ANHANG", false);
        // The cast holds because this listener is attached only after onViewCreated has confirmed
        // that the host is a BadgeKundeProvider.
        intent.putExtra("EXTRA_KID", (Parcelable) ((BadgeKundeProvider) it).getKunde().getKid());
        fragment.startActivity(intent);
    }

    /**
     * Builds a confirmation dialog: the positive button deletes the plan and the danger button
     * only dismisses the dialog. hasFotos is the value captured when the view was created, not a
     * fresh one.
     */
    private static final void onDeleteClicked(BildseiteInhaltMediplanFragment fragment, String dialogTag, BildseiteActivity it, boolean hasFotos, View clicked) {
        Intrinsics.checkNotNullParameter(fragment, "this$0");
        Intrinsics.checkNotNullParameter(dialogTag, "$MEDIPLAN_DELETE_DIALOG_TAG");
        DialogFragment dialog = new InfoDialogFragment.Builder()
                .title(fragment.getString(R.string.bildseite_mediplan_plan_loeschen))
                .description(fragment.getString(R.string.bildseite_mediplan_plan_loeschen_dialog_description))
                .positiveButton(fragment.getString(R.string.bildseite_mediplan_plan_loeschen_dialog_positive_button_title),
                        dlg -> onDeleteConfirmed(fragment, it, hasFotos, dlg))
                .dangerButton(fragment.getString(R.string.bildseite_mediplan_plan_loeschen_dialog_negative_button_title),
                        dlg -> onDeleteCancelled(dlg))
                .verticalList(true)
                .build();
        // When the fragment is not attached there is no fragment manager, and the dialog is built
        // but never shown.
        FragmentManager fragmentManager = fragment.getFragmentManager();
        if (fragmentManager == null) {
            return;
        }
        dialog.show(fragmentManager, dialogTag);
    }

    /**
     * Deletes the plan, then recomputes the delete button and the empty text. deleteMediplan has
     * just emptied the adapter, so only hasFotos decides. With true, the button stays visible and
     * the text stays hidden; with false, the button hides and the text appears.
     */
    private static final void onDeleteConfirmed(BildseiteInhaltMediplanFragment fragment, BildseiteActivity it, boolean hasFotos, DialogFragment dlg) {
        Intrinsics.checkNotNullParameter(fragment, "this$0");
        fragment.deleteMediplan(((BadgeKundeProvider) it).getKunde().getKid());
        View root = fragment.getView();
        View deleteButton = root == null ? null : root.findViewById(ViewIds.deleteButton);
        Intrinsics.checkNotNullExpressionValue(deleteButton, "deleteButton");
        ArrayAdapter arrayAdapter = fragment.adapter;
        if (arrayAdapter == null) {
            Intrinsics.throwUninitializedPropertyAccessException("adapter");
            arrayAdapter = null;
        }
        ViewUtilsKt.setVisible(deleteButton, !arrayAdapter.isEmpty() || hasFotos);
        root = fragment.getView();
        View keinMediplanText = root == null ? null : root.findViewById(ViewIds.kein_mediplan_textview);
        Intrinsics.checkNotNullExpressionValue(keinMediplanText, "kein_mediplan_textview");
        ArrayAdapter arrayAdapter2 = fragment.adapter;
        if (arrayAdapter2 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("adapter");
            arrayAdapter2 = null;
        }
        ViewUtilsKt.setVisible(keinMediplanText, arrayAdapter2.isEmpty() && !hasFotos);
    }

    /**
     * Cancelling only closes the dialog and leaves all data unchanged.
     */
    private static final void onDeleteCancelled(DialogFragment dlg) {
        dlg.dismiss();
    }

    /**
     * Must run after onCreateView, because every lookup below casts the found list view without a
     * null check.
     */
    private final void setupList() {
        View root = getView();
        addListHeader((ListView) (root == null ? null : root.findViewById(ViewIds.listview)), true);
        LayoutInflater inflater = LayoutInflater.from(getContext());
        root = getView();
        // Inflated against the list view so it gets that view's layout params, but not attached;
        // addHeaderView attaches it as a non-selectable header, which shifts item positions in
        // click callbacks.
        View header = inflater.inflate(R.layout.list_header_mediplan, (ViewGroup) (root == null ? null : root.findViewById(ViewIds.listview)), false);
        root = getView();
        ((ListView) (root == null ? null : root.findViewById(ViewIds.listview))).addHeaderView(header, null, false);
        BildseiteActivity bildseiteActivity = getBildseiteActivity();
        // Buttons are hidden only when a host exists and reports isPaused() as false. With no host
        // they keep their layout state, because null does not equal FALSE.
        if (Intrinsics.areEqual(bildseiteActivity == null ? null : Boolean.valueOf(bildseiteActivity.isPaused()), Boolean.FALSE)) {
            root = getView();
            if ((root == null ? null : root.findViewById(ViewIds.buttons)) != null) {
                root = getView();
                View buttons = root == null ? null : root.findViewById(ViewIds.buttons);
                Intrinsics.checkNotNullExpressionValue(buttons, "buttons");
                ViewUtilsKt.setVisible(buttons, false);
            }
        }
        root = getView();
        ((ListView) (root == null ? null : root.findViewById(ViewIds.listview)))
                .setOnItemClickListener((parent, itemView, position, id) -> onDalretorClicked(this, parent, itemView, position, id));
    }

    /**
     * Turns the list position into an adapter index by subtracting the header views. For example,
     * with two header views, position 3 reads item 1. The entry opens as a second layer in the
     * host's BildseiteRahmenTabFragment; nothing happens if the item, the host or that fragment is
     * missing.
     */
    private static final void onDalretorClicked(BildseiteInhaltMediplanFragment fragment, AdapterView adapterView, View itemView, int position, long id) {
        Intrinsics.checkNotNullParameter(fragment, "this$0");
        ArrayAdapter arrayAdapter = fragment.adapter;
        if (arrayAdapter == null) {
            Intrinsics.throwUninitializedPropertyAccessException("adapter");
            arrayAdapter = null;
        }
        View root = fragment.getView();
        Dalretor dalretor = (Dalretor) arrayAdapter.getItem(position - ((ListView) (root == null ? null : root.findViewById(ViewIds.listview))).getHeaderViewsCount());
        if (dalretor != null) {
            BildseiteActivity bildseiteActivity = fragment.getBildseiteActivity();
            if (bildseiteActivity != null) {
                BildseiteRahmenTabFragment bildseiteRahmenTabFragment = (BildseiteRahmenTabFragment) bildseiteActivity.findFragment(BildseiteRahmenTabFragment.class);
                if (bildseiteRahmenTabFragment != null) {
                    bildseiteRahmenTabFragment.openAsSecondLayer(new DalretorKachelInhalt(dalretor));
                }
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        Intrinsics.checkNotNullParameter(layoutInflater, "inflater");
        // Not attached to the container here; the fragment manager attaches the returned view.
        return layoutInflater.inflate(R.layout.fragment_bildseite_listview, viewGroup, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        BildseiteActivity bildseiteActivity = getBildseiteActivity();
        // All refresh work needs a host that provides a customer; any other host leaves the screen
        // as it is.
        BadgeKundeProvider badgeKundeProvider = bildseiteActivity instanceof BadgeKundeProvider ? (BadgeKundeProvider) bildseiteActivity : null;
        if (badgeKundeProvider != null) {
            AppCompatActivity activity = getBildseiteActivity();
            LinearLayout tabStripHolder = activity == null ? null : (LinearLayout) activity.findViewById(R.id.tab_strip_holder);
            // Throws when the host has no tab strip holder, since getHeaderHeight relies on it.
            Intrinsics.checkNotNull(tabStripHolder);
            this.headerLayout = tabStripHolder;
            // Reloaded on every resume, so returning from another screen shows the currently
            // stored state.
            MediPlanErfassung findMediPlanErfassung = getRepository().findMediPlanErfassung(badgeKundeProvider.getKunde().getKid());
            this.mediplanErfassung = findMediPlanErfassung;
            Dalretor[] medikationen;
            if (findMediPlanErfassung == null) {
                medikationen = null;
            } else {
                medikationen = findMediPlanErfassung.getMedikationen();
            }
            // A missing record shows as an empty list rather than skipping the adapter update.
            showMedikationen(medikationen == null ? new Dalretor[0] : medikationen);
            // A photo exists either locally or in the backend
            MediPlanErfassung lokaleErfassung = this.mediplanErfassung;
            // Null and empty arrays both count as no photos. Local ids are checked first. Example:
            // no local ids and one backend id gives true.
            Long[] lokaleFotoIds = lokaleErfassung == null ? null : lokaleErfassung.getLokaleFotoIds();
            boolean hasFotos;
            if (lokaleFotoIds == null || lokaleFotoIds.length == 0) {
                MediPlanErfassung backendErfassung = this.mediplanErfassung;
                BackendId[] backendFotoIds = backendErfassung == null ? null : backendErfassung.getBackendFotoIds();
                hasFotos = !(backendFotoIds == null || backendFotoIds.length == 0);
            } else {
                hasFotos = true;
            }
            View root = getView();
            Button button = (Button) (root == null ? null : root.findViewById(ViewIds.deleteButton));
            if (button != null) {
                boolean deleteVisible;
                // Delete is offered only when the setting allows it and there is something to
                // delete, either list entries or photos.
                if (Config.getBooleanWithDefault(AppSettings.medicationPlanDeleteAllowed)) {
                    ArrayAdapter arrayAdapter = adapter;
                    if (arrayAdapter == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("adapter");
                        arrayAdapter = null;
                    }
                    deleteVisible = !arrayAdapter.isEmpty() || hasFotos;
                } else {
                    deleteVisible = false;
                }
                ViewUtilsKt.setVisible(button, deleteVisible);
            }
            root = getView();
            TextView textView = (TextView) (root == null ? null : root.findViewById(ViewIds.kein_mediplan_textview));
            if (textView != null) {
                // The empty-plan text shows only when there are neither entries nor photos.
                ArrayAdapter arrayAdapter = adapter;
                if (arrayAdapter == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("adapter");
                    arrayAdapter = null;
                }
                ViewUtilsKt.setVisible(textView, arrayAdapter.isEmpty() && !hasFotos);
            }
            // Without a record or without photos, the placeholder keeps the state set in
            // onViewCreated and gets no click listener.
            if (this.mediplanErfassung != null && hasFotos) {
                root = getView();
                ((ImageView) (root == null ? null : root.findViewById(ViewIds.mediplanPlatzhalter))).setOnClickListener(clicked -> onPlatzhalterClicked(this, clicked));
                MediPlanErfassung fotoErfassung = this.mediplanErfassung;
                // All photos are present, so the placeholder replaces the progress indicator.
                if (Intrinsics.areEqual(fotoErfassung == null ? null : Boolean.valueOf(fotoErfassung.alleFotosGeladen()), Boolean.TRUE)) {
                    root = getView();
                    View platzhalter = root == null ? null : root.findViewById(ViewIds.mediplanPlatzhalter);
                    Intrinsics.checkNotNullExpressionValue(platzhalter, "mediplanPlatzhalter");
                    ViewUtilsKt.setVisible(platzhalter, true);
                    root = getView();
                    View cpb = root == null ? null : root.findViewById(ViewIds.cpb);
                    Intrinsics.checkNotNullExpressionValue(cpb, "cpb");
                    ViewUtilsKt.setVisible(cpb, false);
                } else {
                    // Photos are still missing, so the indicator shows its loading state in place
                    // of the placeholder.
                    root = getView();
                    View platzhalter = root == null ? null : root.findViewById(ViewIds.mediplanPlatzhalter);
                    Intrinsics.checkNotNullExpressionValue(platzhalter, "mediplanPlatzhalter");
                    ViewUtilsKt.setVisible(platzhalter, false);
                    root = getView();
                    ((CircularProgressIndicator) (root == null ? null : root.findViewById(ViewIds.cpb))).showLoading();
                    root = getView();
                    View cpb = root == null ? null : root.findViewById(ViewIds.cpb);
                    Intrinsics.checkNotNullExpressionValue(cpb, "cpb");
                    ViewUtilsKt.setVisible(cpb, true);
                    // Prevents a second request on later resumes while the first one may still be
                    // running.
                    if (!this.fotoLoadStarted) {
                        this.fotoLoadStarted = true;
                        loadFotos(this.mediplanErfassung);
                    }
                }
            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        Intrinsics.checkNotNullParameter(view, "view");
        super.onViewCreated(view, bundle);
        BildseiteActivity bildseiteActivity = getBildseiteActivity();
        View root = getView();
        View gradient = root == null ? null : root.findViewById(ViewIds.gradient);
        Intrinsics.checkNotNullExpressionValue(gradient, "gradient");
        ViewUtilsKt.setVisible(gradient, true);
        // This check gates all setup below. If the assertion does not stop execution, a host
        // without a customer gets no adapter and no list setup.
        boolean hasKundenbezug = bildseiteActivity instanceof BadgeKundeProvider;
        Assertions.assertTrue(hasKundenbezug, "BildseiteInhaltMediplanFragment in Activity ohne Kundenbezug verwendet");
        if (hasKundenbezug) {
            // Must exist before setupList and before onResume fills it through showMedikationen.
            adapter = new DalretorAdapter(bildseiteActivity, Config.getBooleanWithDefault(AppSettings.medicationEquivalentAgents));
            setupList();
            // A photo exists either locally or in the backend
            MediPlanErfassung lokaleErfassung = this.mediplanErfassung;
            // On first creation the record is still null, because only onResume loads it, so
            // hasFotos is false and both views start hidden. A recreated view sees the record from
            // the last resume.
            Long[] lokaleFotoIds = lokaleErfassung == null ? null : lokaleErfassung.getLokaleFotoIds();
            boolean hasFotos;
            if (lokaleFotoIds == null || lokaleFotoIds.length == 0) {
                MediPlanErfassung backendErfassung = this.mediplanErfassung;
                BackendId[] backendFotoIds = backendErfassung == null ? null : backendErfassung.getBackendFotoIds();
                hasFotos = !(backendFotoIds == null || backendFotoIds.length == 0);
            } else {
                hasFotos = true;
            }
            if (hasFotos) {
                MediPlanErfassung fotoErfassung = this.mediplanErfassung;
                if (!Intrinsics.areEqual(fotoErfassung == null ? null : Boolean.valueOf(fotoErfassung.alleFotosGeladen()), Boolean.TRUE)) {
                    root = getView();
                    View platzhalter = root == null ? null : root.findViewById(ViewIds.mediplanPlatzhalter);
                    Intrinsics.checkNotNullExpressionValue(platzhalter, "mediplanPlatzhalter");
                    ViewUtilsKt.setVisible(platzhalter, false);
                    root = getView();
                    ((CircularProgressIndicator) (root == null ? null : root.findViewById(ViewIds.cpb))).showLoading();
                    root = getView();
                    View cpb = root == null ? null : root.findViewById(ViewIds.cpb);
                    Intrinsics.checkNotNullExpressionValue(cpb, "cpb");
                    ViewUtilsKt.setVisible(cpb, true);
                } else {
                    root = getView();
                    View platzhalter = root == null ? null : root.findViewById(ViewIds.mediplanPlatzhalter);
                    Intrinsics.checkNotNullExpressionValue(platzhalter, "mediplanPlatzhalter");
                    ViewUtilsKt.setVisible(platzhalter, true);
                    root = getView();
                    View cpb = root == null ? null : root.findViewById(ViewIds.cpb);
                    Intrinsics.checkNotNullExpressionValue(cpb, "cpb");
                    ViewUtilsKt.setVisible(cpb, false);
                }
            } else {
                root = getView();
                View platzhalter = root == null ? null : root.findViewById(ViewIds.mediplanPlatzhalter);
                Intrinsics.checkNotNullExpressionValue(platzhalter, "mediplanPlatzhalter");
                ViewUtilsKt.setVisible(platzhalter, false);
                root = getView();
                View cpb = root == null ? null : root.findViewById(ViewIds.cpb);
                Intrinsics.checkNotNullExpressionValue(cpb, "cpb");
                ViewUtilsKt.setVisible(cpb, false);
            }
            BildseiteActivity bildseiteActivity2 = getBildseiteActivity();
            // Scan and delete listeners are attached only when the host reports isPaused() as
            // true, the opposite case to the one in which setupList hides the buttons.
            if (Intrinsics.areEqual(bildseiteActivity2 == null ? null : Boolean.valueOf(bildseiteActivity2.isPaused()), Boolean.TRUE)) {
                root = getView();
                ((Button) (root == null ? null : root.findViewById(ViewIds.scanButton))).setOnClickListener(clicked -> onScanClicked(this, bildseiteActivity, clicked));
                root = getView();
                View deleteButton = root == null ? null : root.findViewById(ViewIds.deleteButton);
                Intrinsics.checkNotNullExpressionValue(deleteButton, "deleteButton");
                // Reads the delete button's visibility as it is now, before onResume sets it. The
                // hasFotos captured here is the value the delete dialog uses later.
                if (deleteButton.getVisibility() == View.VISIBLE) {
                    root = getView();
                    ((Button) (root == null ? null : root.findViewById(ViewIds.deleteButton)))
                            .setOnClickListener(clicked -> onDeleteClicked(this, "MEDIPLAN_DELETE_DIALOG_TAG", bildseiteActivity, hasFotos, clicked));
                }
            }
        }
    }

    @Override
    public String getScreenName() {
        return "BildseiteInhaltMediplanFragment";
    }

    /**
     * Delegates to the base class to align the list header and the gradient with the host's tab
     * strip. Throws until the first onResume has set headerLayout.
     */
    @Override
    protected float getHeaderHeight() {
        View root = getView();
        ListView listView = (ListView) (root == null ? null : root.findViewById(ViewIds.listview));
        LinearLayout linearLayout = this.headerLayout;
        if (linearLayout == null) {
            Intrinsics.throwUninitializedPropertyAccessException("header");
            linearLayout = null;
        }
        return syncHeaderAndGradient(listView, linearLayout);
    }

    @Override
    public String getTabTitle(Context context) {
        Intrinsics.checkNotNullParameter(context, "ctx");
        String string = context.getString(R.string.bildseite_kachel_mediplan_titel);
        Intrinsics.checkNotNullExpressionValue(string, "ctx.getString(R.string.bildseite_kachel_mediplan_titel)");
        return string;
    }
}
