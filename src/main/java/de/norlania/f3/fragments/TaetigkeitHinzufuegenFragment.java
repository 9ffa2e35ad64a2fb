/*
 * Abstract screen that lists task choices and turns a tap or a multi-selection into tasks handed
 * to the KioskActivity, or into navigation to a more specific picker screen. Subclasses supply the
 * items through showTaskList and the title through getTitelText. A parcelled Dienstauftrag
 * argument picks the mode: without it, a chosen task starts at once ("sofort beginnen"); with it,
 * previews can be selected and applied to the order. Selected planned tasks go through
 * syncTaetigkeiten, which swaps the list for a loading view, asks the presenter for the tasks and
 * calls finishTaetigkeit once they arrive.
 */
package de.norlania.f3.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.FragmentActivity;

import butterknife.BindView;
import butterknife.OnClick;

import de.norlania.f3.activities.BildseiteKundenakteActivity;
import de.norlania.f3.activities.KioskActivity;
import de.norlania.f3.activities.badgeevents.BadgeActions;
import de.norlania.chatlist.adapter.AddTaskListAdapter;
import de.norlania.state.app.AppTask;
import de.norlania.f3.app.BaseActivity;
import de.norlania.state.app.BaseUnbindingScreen;
import de.norlania.state.app.NorlaniaApp;
import de.norlania.f3.de.full.R;
import de.norlania.f3.holders.LadeDatenAnimationViewgroupHolder;
import de.norlania.f3.models.Dienstauftrag;
import de.norlania.f3.models.GeplanteTaetigkeit;
import de.norlania.f3.models.Katalogeintrag;
import de.norlania.f3.models.Kunde;
import de.norlania.f3.models.Kundeninfo;
import de.norlania.f3.models.Taetigkeit;
import de.norlania.f3.models.TaetigkeitsTyp;
import de.norlania.f3.models.ui.CategoryItem;
import de.norlania.f3.models.ui.CatalogTaskItem;
import de.norlania.f3.models.ui.CustomerItem;
import de.norlania.f3.models.ui.CustomerPropertyItem;
import de.norlania.f3.models.ui.EmptyItem;
import de.norlania.f3.models.ui.FooterItem;
import de.norlania.f3.models.ui.InfoItem;
import de.norlania.f3.models.ui.ListItem2;
import de.norlania.f3.models.ui.PreviewActivityItem;
import de.norlania.f3.models.ui.ServiceAssignItem;
import de.norlania.f3.models.ui.TaskCatalogItem;
import de.norlania.f3.models.ui.TaskTypeCatalogItem;
import de.norlania.f3.models.ui.TaskTypeItem;
import de.norlania.f3.models.ui.TaskTypeOnlyItem;
import de.norlania.f3.models.ui.TextItem;
import de.norlania.f3.models.ui.WarningItem;

import app.helpers.ActionBarStyler;
import app.helpers.DienstaenderungHelper;
import app.helpers.ListConfig;
import app.core.PlannedTasksCallback;
import app.android.ViewUtilsKt;
import app.util.Assertions;
import app.log.Logger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public abstract class TaetigkeitHinzufuegenFragment extends BaseUnbindingScreen implements AdapterView.OnItemClickListener, BadgeActions, AddTaskListAdapter.KundeInfoListener, AddTaskListAdapter.SelectionListener {
    @BindView(R.id.server_sync)
    protected View m_serverSync;
    @BindView(R.id.list_view)
    protected ListView m_list;
    @BindView(R.id.button_uebernehmen)
    protected View m_floatingActionButton;

    /**
     * Read from the "DIENSTAUFTRAG_ARG" argument in onCreate; null means immediate-start mode, and
     * getDienstauftragOrDefault falls back to the core's current order.
     */
    private Dienstauftrag dienstauftrag;

    /**
     * Recreated on every showTaskList call; the click and selection handlers scan it to find the
     * PreviewActivityItems.
     */
    protected AddTaskListAdapter taskAdapter;
    private String titel;

    /**
     * Stays null until the first non-empty syncTaetigkeiten call. showTaskList uses it as the sign
     * that a loading view has been shown.
     */
    protected LadeDatenAnimationViewgroupHolder serverSyncHolder = null;

    private Dienstauftrag getDienstauftrag() {
        return dienstauftrag;
    }

    public TaetigkeitHinzufuegenFragment() {
        super(AppTask.MEIN_DIENST);
    }


    /**
     * Hides the apply button, then requests the given task ids for one date and time. On no result
     * the holder shows its error state, where its retry listener can start again. On success the
     * tasks go to the activity, the list replaces the loading view and finishTaetigkeit runs. Both
     * callbacks use serverSyncHolder, so this may run only after syncTaetigkeiten has created it.
     */
    private void loadTaetigkeitenFromServer(List<String> tids, String datum, String zeit) {
        m_floatingActionButton.setVisibility(View.GONE);

        final KioskActivity activity = getKioskActivity();
        if (activity == null) {
            final String msg = getScreenName() + " holeTaetigkeitVomServer kioskActivity ist null";
            // The check is given a false condition so the missing activity is reported, and the
            // method then gives up without sending anything.
            Assertions.assertTrue(false, msg);
            return;
        }

        String[] tidsArray = tids.toArray(new String[0]);
        getPresenter().sendOrder(tidsArray, datum, zeit, new PlannedTasksCallback() {
            @Override
            public void onNoTasks() {
                serverSyncHolder.setState(LadeDatenAnimationViewgroupHolder.LoadState.ERROR);
            }

            @Override
            public void onTasksLoaded(GeplanteTaetigkeit[] taetigkeits) {
                serverSyncHolder.setState(LadeDatenAnimationViewgroupHolder.LoadState.SUCCESS);
                activity.setTasks(taetigkeits);
                m_serverSync.setVisibility(View.GONE);
                m_list.setVisibility(View.VISIBLE);
                finishTaetigkeit();
            }
        });
    }

    /**
     * Retry path for the loading view's error state. The holder goes back to LOADING before the
     * request is sent again with the same ids, date and time.
     */
    private void startLoadingTaetigkeiten(List tids, String datum, String zeit) {
        handleBackPress();
        serverSyncHolder.setState(LadeDatenAnimationViewgroupHolder.LoadState.LOADING);
        loadTaetigkeitenFromServer(tids, datum, zeit);
    }

    /**
     * Cached once in onCreate so onAction can reapply the title each time the screen starts.
     */
    private void loadTitel() {
        titel = getTitelText();
    }

    /**
     * An empty id list does nothing at all; for example, pressing apply with nothing selected
     * leaves the list visible. Otherwise it swaps in the loading view, creates a new holder with a
     * retry that reuses the same arguments, and starts the request.
     */
    private void syncTaetigkeiten(final List<String> tids, final String datum, final String zeit) {
        if (!tids.isEmpty()) {
            m_list.setVisibility(View.GONE);
            m_serverSync.setVisibility(View.VISIBLE);

            serverSyncHolder = new LadeDatenAnimationViewgroupHolder(m_serverSync);
            serverSyncHolder.setRetryListener(() -> startLoadingTaetigkeiten(tids, datum, zeit));

            loadTaetigkeitenFromServer(tids, datum, zeit);
        }
    }

    /**
     * Returns null whenever the hosting activity is not a KioskActivity. Callers treat that as
     * "cannot hand over tasks".
     */
    protected KioskActivity getKioskActivity() {
        BaseActivity baseActivity = getNorlaniaActivity();
        if (baseActivity instanceof KioskActivity) {
            return (KioskActivity) baseActivity;
        } else
            return null;
    }

    /**
     * If the order (or the default order) already holds a task matching this type and catalog
     * entry, the user is sent to AddUnplannedTaskFragment. Otherwise, or when the fragment is
     * detached, the task is added directly.
     */
    private void showOrAddTaetigkeit(TaetigkeitsTyp ttyp, Katalogeintrag katalogeintrag) {
        final FragmentActivity activity = getActivity();

        if (activity != null && AddUnplannedTaskFragment.hasAnyTask(getDienstauftragOrDefault(), ttyp, katalogeintrag)) {
            activity.getSupportFragmentManager().beginTransaction().replace(R.id.container, AddUnplannedTaskFragment.newInstance(getDienstauftrag(), ttyp, katalogeintrag))
                    .addToBackStack("TaetigkeitHinzufuegenFragment")
                    .commit();
        } else {
            addUngeplanteTaetigkeit(ttyp, katalogeintrag);
        }
    }

    protected Dienstauftrag getDienstauftragOrDefault() {
        return dienstauftrag != null ? dienstauftrag : NorlaniaApp.getInstance().getCore().getOrder();
    }

    /**
     * Maps the type to its unplanned-task factory. Only SONSTIGE_ZEIT and BUERO use the catalog
     * entry; the other types ignore it. Any other type, VERSORGUNG included, is logged and dropped
     * without calling finishTaetigkeit.
     */
    private void addUngeplanteTaetigkeit(TaetigkeitsTyp ttyp, Katalogeintrag katalogeintrag) {
        Taetigkeit t;
        if (TaetigkeitsTyp.APOTHEKE.equals(ttyp)) {
            t = Taetigkeit.apothekeUngeplant();
        } else if (TaetigkeitsTyp.ARZT.equals(ttyp)) {
            t = Taetigkeit.arztUngeplant();
        } else if (TaetigkeitsTyp.PAUSE.equals(ttyp)) {
            t = Taetigkeit.pauseUngeplant();
        } else if (TaetigkeitsTyp.SONSTIGE_ZEIT.equals(ttyp) || TaetigkeitsTyp.BUERO.equals(ttyp)) {
            t = Taetigkeit.orgazeitUngeplant(ttyp, katalogeintrag);
        } else if (TaetigkeitsTyp.WG.equals(ttyp)) {
            t = Taetigkeit.gruppenkontakt();
        } else {
            Logger.getLogger().warn(7, "TaetigkeitHinzufuegenFragment.fertig", "Unbekannter ttyp '" + ttyp.toString() + "' angegeben; Einfügen abgebrochen");
            return;
        }

        // Without a KioskActivity the task is not stored, but finishTaetigkeit still runs and
        // reports the missing activity.
        final KioskActivity kioskActivity = getKioskActivity();
        if (kioskActivity != null) {
            kioskActivity.setTasks(new Taetigkeit[]{t});
        }

        finishTaetigkeit();
    }

    /**
     * Builds a fresh adapter whose mode follows isSofortBeginnen and registers this screen for
     * customer-info and selection callbacks. Nothing happens while no activity is attached.
     */
    void showTaskList(final List<ListItem2> items) {
        final BaseActivity activity = getNorlaniaActivity();
        if (activity == null) {
            return;
        }
        taskAdapter = new AddTaskListAdapter(activity, isSofortBeginnen());
        taskAdapter.setKundeInfoListener(this);
        taskAdapter.setSelectionListener(this);

        // After a sync has shown the loading view, filling is delayed by the short animation
        // duration, and the list then replaces that view. The views and adapter are copied into
        // locals so the delayed task keeps the instances current at posting time.
        if (serverSyncHolder != null) {
            final ListView listView = m_list;
            final AddTaskListAdapter adapter = taskAdapter;
            final View visibleView = m_serverSync;
            final Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (listView != null && adapter != null && visibleView != null) {
                        listView.setVisibility(View.VISIBLE);
                        visibleView.setVisibility(View.GONE);

                        adapter.addAll(items);
                        listView.setAdapter(adapter);
                    }
                }
            }, getResources().getInteger(R.integer.animation_short_duration));
        } else {
            taskAdapter.addAll(items);
            m_list.setAdapter(taskAdapter);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        this.dienstauftrag =
                (args != null && args.containsKey("DIENSTAUFTRAG_ARG"))
                        ? (Dienstauftrag) args.getParcelable("DIENSTAUFTRAG_ARG")
                        : null;

        loadTitel();
    }

    /**
     * True exactly when no order argument was given. It is always the opposite of
     * hasDienstauftrag.
     */
    protected boolean isSofortBeginnen() {
        return dienstauftrag == null;
    }

    protected boolean hasDienstauftrag() {
        return dienstauftrag != null;
    }

    /**
     * Shows the apply button if at least one PreviewActivityItem is selected and hides it
     * otherwise. The scan stops at the first selected one.
     */
    @Override
    public void onSelectionChanged() {
        boolean anyItemIsSelected = false;
        for (int i = 0; i < taskAdapter.getCount(); i++) {
            final ListItem2 item = taskAdapter.getItem(i);
            if (item instanceof PreviewActivityItem) {
                final PreviewActivityItem previewActivityItem = (PreviewActivityItem) item;
                if (previewActivityItem.selected) {
                    anyItemIsSelected = true;
                    break;
                }
            }
        }
        ViewUtilsKt.setVisible(m_floatingActionButton, anyItemIsSelected);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        final View rootView = inflater.inflate
                (R.layout.fragment_add_job,
                        parent, false);
        bindViews(rootView);
        return rootView;
    }


    /**
     * Re-applies the cached title and clears any subtitle on the activity's default action bar.
     */
    @Override
    public void onAction() {
        final BaseActivity activity = getNorlaniaActivity();
        if (activity == null) {
            return;
        }
        final ActionBar ab = activity.getDefaultActionBar(true);
        ActionBarStyler.setTitle(ab, titel);
        ActionBarStyler.setSubtitle(ab, null);
    }

    abstract String getTitelText();

    /**
     * Fixed to false; subclasses cannot make this screen actionable.
     */
    @Override
    public final boolean isActionable() {
        return false;
    }

    /**
     * Registers this screen as the action bar listener and sets the title immediately, because
     * onStart runs again each time the screen returns.
     */
    @Override
    public void onStart() {
        super.onStart();
        BaseActivity norlaniaActivity = getNorlaniaActivity();
        norlaniaActivity.setActionBarListener(this);
        onAction();
    }

    @Override
    public void onViewCreated(View rootView, Bundle savedInstanceState) {
        super.onViewCreated(rootView, savedInstanceState);
        m_list.setOnItemClickListener(this);
    }

    /**
     * Dispatches on the concrete type of the tapped item: some taps add a task at once, others
     * open a narrower picker on the back stack, and previews change selection. The back-press
     * handling runs before any branch, including clicks on the header.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (m_list == null) {
            return;
        }
        handleBackPress();

        // Adapter indices exclude header views. For example, with one header a tap at position 3
        // maps to item 2, and a tap at position 0 maps to -1.
        final int posWithoutHeader = position - m_list.getHeaderViewsCount();
        if (posWithoutHeader < 0 || posWithoutHeader >= parent.getCount()) {
            // der Klick war auf dem ListViewHeader => abfangen
            return;
        }

        final Logger logger = Logger.getLogger();
        final String logTag = "TaetigkeitHinzufuegen.onItemClick";
        logger.trace(14, logTag, "position=" + posWithoutHeader + ", type=" + taskAdapter.getItem(posWithoutHeader).getClass());

        final FragmentActivity fragmentActivity = getActivity();
        // Break, doctor and pharmacy go through the existing-task check, WG is added directly, and
        // the other types open a subtype or customer picker. A type not listed here falls through
        // to the checks below.
        if (taskAdapter.getItem(posWithoutHeader) instanceof TaskTypeOnlyItem) {
            final TaskTypeOnlyItem typeItem = (TaskTypeOnlyItem) taskAdapter.getItem(posWithoutHeader);
            if (TaetigkeitsTyp.PAUSE.equals(typeItem.taskType)) {
                showOrAddTaetigkeit(TaetigkeitsTyp.PAUSE, null);
                return;
            } else if (TaetigkeitsTyp.ARZT.equals(typeItem.taskType)) {
                showOrAddTaetigkeit(TaetigkeitsTyp.ARZT, null);
                return;
            } else if (TaetigkeitsTyp.APOTHEKE.equals(typeItem.taskType)) {
                showOrAddTaetigkeit(TaetigkeitsTyp.APOTHEKE, null);
                return;
            } else if (TaetigkeitsTyp.SONSTIGE_ZEIT.equals(typeItem.taskType) || TaetigkeitsTyp.BUERO.equals(typeItem.taskType)) {
                fragmentActivity
                        .getSupportFragmentManager()
                        .beginTransaction()
                        .replace(R.id.container, SubtypWaehlenFragment.newInstance(typeItem.taskType, getDienstauftrag()))
                        .addToBackStack("TaetigkeitHinzufuegenFragment")
                        .commit();
                return;
            } else if (TaetigkeitsTyp.VERSORGUNG.equals(typeItem.taskType)) {
                fragmentActivity
                        .getSupportFragmentManager()
                        .beginTransaction()
                        .replace(R.id.container, TaetigkeitHinzufuegenKundenFragment.newInstance(getDienstauftrag()))
                        .addToBackStack("TaetigkeitHinzufuegenFragment")
                        .commit();
                return;
            } else if (TaetigkeitsTyp.WG.equals(typeItem.taskType)) {
                addUngeplanteTaetigkeit(TaetigkeitsTyp.WG, null);
                return;
            }
        }
        // Selects every preview in the list and shows the apply button directly; nothing is sent
        // until the user applies.
        if (taskAdapter.getItem(posWithoutHeader) instanceof ServiceAssignItem) {
            m_floatingActionButton.setVisibility(View.VISIBLE);
            final ServiceAssignItem item = (ServiceAssignItem) taskAdapter.getItem(posWithoutHeader);
            logger.verbose(14, logTag, "Übernehme Einsätze mit tids=" + Arrays.toString(item.tids));

            for (int j = 0; j < taskAdapter.getCount(); j++) {
                final ListItem2 listItem2 = taskAdapter.getItem(j);
                if (listItem2 instanceof PreviewActivityItem) {
                    ((PreviewActivityItem) listItem2).selected = true;
                }
            }
            taskAdapter.notifyDataSetChanged();
        } else if (taskAdapter.getItem(posWithoutHeader) instanceof PreviewActivityItem) {
            final ListItem2 listItem2 = taskAdapter.getItem(posWithoutHeader);
            if (listItem2 instanceof PreviewActivityItem) {
                PreviewActivityItem item = (PreviewActivityItem) listItem2;
                // In immediate mode a single tap syncs just that task, using its start date and
                // begin time. With an order, the tap only toggles its selection.
                if (isSofortBeginnen()) {
                    syncTaetigkeiten(Collections.singletonList(item.taetigkeit.tid), item.startDate, item.taetigkeit.beginnZeit);
                } else {
                    item.selected = !item.selected;
                }
            }
            taskAdapter.notifyDataSetChanged();
            onSelectionChanged();
        } else if (taskAdapter.getItem(posWithoutHeader) instanceof CustomerItem) {
            final CustomerItem item = (CustomerItem) taskAdapter.getItem(posWithoutHeader);
            final Kundeninfo kundeninfo = NorlaniaApp.getInstance().getCore().getCustomerInfo(item.customer);
            final BaseActivity activity = getNorlaniaActivity();
            if (activity instanceof KioskActivity) {
                ((KioskActivity) activity).setTasks(new Taetigkeit[]{Taetigkeit.versorgungUngeplant(item.customer, kundeninfo)});
                finishTaetigkeit();
            }
            return;
        } else if (taskAdapter.getItem(posWithoutHeader) instanceof FooterItem) {
            ListConfig config;
            config = new ListConfig(
                    ListeMitSucheFragment.SearchMode.SUCHE,
                    ListeMitSucheFragment.ContentType.KUNDEN_AUS_KUNDENSTAMM,
                    isSofortBeginnen() ? ListeMitSucheFragment.ElementType.SOFORT_BEGINNEN : ListeMitSucheFragment.ElementType.PLANUNG_BEARBEITEN,
                    getString(R.string.telefonieren_kundenstamm_titel),
                    new ArrayList<>(),
                    true, true, true, true, R.color.white);
            fragmentActivity
                    .getSupportFragmentManager()
                    .beginTransaction()
                    .remove(this)
                    .add(R.id.container, KundenstammAuswahlFragment.newInstance(config, true), "KundenAusKundenstammListeMitSucheFragment")
                    .addToBackStack("KundenAusKundenstammListeMitSucheFragment")
                    .commit();
            return;
        } else if (taskAdapter.getItem(posWithoutHeader) instanceof CustomerPropertyItem) {
            final CustomerPropertyItem item = (CustomerPropertyItem) taskAdapter.getItem(posWithoutHeader);
            ListConfig config;
            config = new ListConfig(
                    ListeMitSucheFragment.SearchMode.SUCHE,
                    ListeMitSucheFragment.ContentType.KUNDEN_AUS_KUNDENSTAMM,
                    isSofortBeginnen() ? ListeMitSucheFragment.ElementType.SOFORT_BEGINNEN : ListeMitSucheFragment.ElementType.PLANUNG_BEARBEITEN,
                    String.format(getString(R.string.telefonieren_kunden_eigenschaften_titel), item.property.getGruppenname()),
                    new ArrayList<>(),
                    true, true, true, true, R.color.white);
            fragmentActivity
                    .getSupportFragmentManager()
                    .beginTransaction()
                    .remove(this)
                    .add(R.id.container, KundenEigenschaftFragment.newInstance(config, true, item.property), "KundenAusKundenstammListeMitSucheFragment")
                    .addToBackStack("KundenAusKundenstammListeMitSucheFragment")
                    .commit();
            return;
        } else if (taskAdapter.getItem(posWithoutHeader) instanceof EmptyItem) {
            ListConfig config;
            config = new ListConfig(
                    ListeMitSucheFragment.SearchMode.SUCHE,
                    ListeMitSucheFragment.ContentType.KUNDEN_AUS_KUNDENSTAMM,
                    isSofortBeginnen() ? ListeMitSucheFragment.ElementType.SOFORT_BEGINNEN : ListeMitSucheFragment.ElementType.PLANUNG_BEARBEITEN,
                    getString(R.string.telefonieren_meinekunden_titel),
                    new ArrayList<>(),
                    true, true, true, true, R.color.white);
            fragmentActivity
                    .getSupportFragmentManager()
                    .beginTransaction()
                    .remove(this)
                    .add(R.id.container, KundenAuswahlFragment.newInstance(config, true), "KundenAusKundenstammListeMitSucheFragment")
                    .addToBackStack("KundenAusKundenstammListeMitSucheFragment")
                    .commit();
            return;
        } else if (taskAdapter.getItem(posWithoutHeader) instanceof TaskTypeCatalogItem) {
            TaskTypeCatalogItem taskTypeItem = (TaskTypeCatalogItem) taskAdapter.getItem(posWithoutHeader);
            showOrAddTaetigkeit(taskTypeItem.taskType, taskTypeItem.catalogEntry);
            return;
        } else if (taskAdapter.getItem(posWithoutHeader) instanceof TextItem) {
            fragmentActivity
                    .getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.container, DienstauftragWaehlenFragment.newInstance(getDienstauftrag()))
                    .addToBackStack("TaetigkeitHinzufuegenFragment")
                    .commit();
            return;
        } else if (taskAdapter.getItem(posWithoutHeader) instanceof WarningItem) {
            fragmentActivity
                    .getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.container, TaetigkeitHinzufuegenAusDienstauftragFragment.newInstance(TaetigkeitHinzufuegenAusDienstauftragFragment.TaetigkeitsStatus.OFFEN, TaetigkeitsTyp.VERSORGUNG, null, getDienstauftrag()))
                    .addToBackStack("TaetigkeitHinzufuegenFragment")
                    .commit();
            return;
        } else if (taskAdapter.getItem(posWithoutHeader) instanceof InfoItem) {
            fragmentActivity
                    .getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.container, TaetigkeitHinzufuegenAusDienstauftragFragment.newInstance(TaetigkeitHinzufuegenAusDienstauftragFragment.TaetigkeitsStatus.HERAUSGENOMMEN, TaetigkeitsTyp.VERSORGUNG, null, getDienstauftrag()))
                    .addToBackStack("TaetigkeitHinzufuegenFragment")
                    .commit();
            return;
        } else if (taskAdapter.getItem(posWithoutHeader) instanceof CategoryItem) {
            fragmentActivity
                    .getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.container, TaetigkeitHinzufuegenAusDienstauftragFragment.newInstance(TaetigkeitHinzufuegenAusDienstauftragFragment.TaetigkeitsStatus.BESUCHT, TaetigkeitsTyp.VERSORGUNG, null, getDienstauftrag()))
                    .addToBackStack("TaetigkeitHinzufuegenFragment")
                    .commit();
            return;
        } else if (taskAdapter.getItem(posWithoutHeader) instanceof CatalogTaskItem) {
            final CatalogTaskItem listItem2 = (CatalogTaskItem) taskAdapter.getItem(posWithoutHeader);
            addUngeplanteTaetigkeit(listItem2.taskType, listItem2.catalogEntry);
            return;
        } else if (taskAdapter.getItem(posWithoutHeader) instanceof TaskTypeItem) {
            final TaskTypeItem listItem2 = (TaskTypeItem) taskAdapter.getItem(posWithoutHeader);
            fragmentActivity
                    .getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.container, TaetigkeitHinzufuegenAusDienstauftragFragment.newInstance(TaetigkeitHinzufuegenAusDienstauftragFragment.TaetigkeitsStatus.HERAUSGENOMMEN, listItem2.taskType, listItem2.catalogEntry, getDienstauftrag()))
                    .addToBackStack("TaetigkeitHinzufuegenFragment")
                    .commit();
            return;
        } else if (taskAdapter.getItem(posWithoutHeader) instanceof TaskCatalogItem) {
            final TaskCatalogItem listItem2 = (TaskCatalogItem) taskAdapter.getItem(posWithoutHeader);
            fragmentActivity
                    .getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.container, TaetigkeitHinzufuegenAusDienstauftragFragment.newInstance(TaetigkeitHinzufuegenAusDienstauftragFragment.TaetigkeitsStatus.OFFEN, listItem2.taskType, listItem2.catalogEntry, getDienstauftrag()))
                    .addToBackStack("TaetigkeitHinzufuegenFragment")
                    .commit();
        }
    }


    /**
     * Collects the ids of all selected previews in list order; the date and time come from the
     * first one only. For example, with A unselected, B selected at 08:00 and C selected at 09:30,
     * the ids are [B, C] and the time is 08:00.
     */
    @OnClick(R.id.button_uebernehmen)
    protected void onUebernehmenClicked() {
        String zeit = null;
        String datum = null;
        ArrayList<String> tids = new ArrayList<>();
        for (int i = 0; i < taskAdapter.getCount(); i++) {
            final ListItem2 listItem2 = taskAdapter.getItem(i);
            if (listItem2 instanceof PreviewActivityItem) {
                final PreviewActivityItem item = (PreviewActivityItem) listItem2;
                if (item.selected) {
                    tids.add(item.taetigkeit.tid);
                    if (zeit == null || datum == null) {
                        zeit = item.taetigkeit.beginnZeit;
                        datum = item.startDate;
                    }
                }
            }
        }
        syncTaetigkeiten(tids, datum, zeit);
    }

    /**
     * Closes this screen via the back-press handling, then continues in the mode's own way. In
     * immediate mode the activity must hold exactly one task, which is confirmed and opened; with
     * any other count the assertion fires and the method returns. With an order, the planning
     * editor opens. With neither, the method does nothing more.
     */
    protected void finishTaetigkeit() {
        final KioskActivity kioskActivity = getKioskActivity();
        if (kioskActivity == null) {
            final String msg = getScreenName() + ".fertig activity null";
            // Passing true to assertFalse reports the missing activity, and the method then stops.
            Assertions.assertFalse(true, msg);
            return;
        }

        handleBackPress();

        if (isSofortBeginnen()) {
            final Taetigkeit[] tasks = kioskActivity.getTasks();
            Assertions.assertNotNull(tasks, "Tätigkeit (doch) nicht bekannt");
            final int arraySize = 1;
            Assertions.assertEqualInt(arraySize, tasks.length, "Tätigkeitanzahl inkorrekt");

            if (tasks.length != arraySize) {
                return;
            }

            int posTaetigkeit = 0;
            DienstaenderungHelper.confirmAndOpen(tasks[posTaetigkeit], kioskActivity);
        } else {
            if (hasDienstauftrag()) {
                kioskActivity.openPlanningEdit();
            }
        }
    }

    /**
     * Called by the adapter when a customer's info is tapped. It leaves this screen, then opens
     * the customer file activity with a slide animation. Nothing happens while detached.
     */
    @Override
    public void onKundeInfoClicked(Kunde dienstaufnehmer) {
        final Activity activity = getActivity();
        if (activity == null) {
            return;
        }

        handleBackPress();

        startActivity(BildseiteKundenakteActivity.createIntent(activity, dienstaufnehmer));
        activity.overridePendingTransition(R.anim.right_slide_in, R.anim.left_slide_out);
    }
}
