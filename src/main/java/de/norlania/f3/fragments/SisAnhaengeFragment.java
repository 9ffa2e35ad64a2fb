/*
 * List page for the attachments of one structured information collection (SIS), which is passed to
 * Companion.create and kept in the fragment arguments. When the view is created, the page loads
 * the attachments from the local store and shows them newest first by their seit timestamp. Under
 * a condition on the SIS and the host, it also adds a header button that opens the mediplan scan
 * step and reloads the list when that step reports back. Tapping a row opens a medication plan
 * attachment as a medication list tab and a photo attachment as a photo detail tab. Once the list
 * header exists, attachments with missing photos have them reloaded, and each finished reload
 * selects that attachment in the adapter.
 */
package de.norlania.f3.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import de.norlania.f3.activities.BildseiteActivity;
import de.norlania.chatlist.adapter.SisAnhangAdapter;
import de.norlania.state.app.AppTask;
import de.norlania.f3.app.BaseActivity;
import de.norlania.state.app.NorlaniaApp;
import de.norlania.f3.de.full.R;
import de.norlania.f3.io.CupboardDao;
import de.norlania.f3.models.cupboard.MediPlanErfassung;
import de.norlania.f3.models.cupboard.StrukturierteInformationsSammlung;
import de.norlania.f3.models.cupboard.StrukturierteInformationsSammlungAnhang;
import de.norlania.f3.view.MultiStepDialogFragment;
import de.norlania.lib.view.InlineButton;
import de.norlania.mediplan.models.dalretor.Dalretor;

import app.android.ExtensionsKt;
import app.android.FragmentArgument;
import app.resources.ViewIds;
import app.core.ModeSettings;
import app.core.SessionService;
import app.util.DateHelper;

import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;
import kotlin.comparisons.ComparisonsKt;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.MutablePropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KProperty;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;

public final class SisAnhaengeFragment extends ListHeaderFragment {
    /**
     * Property metadata for the argument delegate; index 0 is the sis property, which getSis and
     * setSis pass along with this fragment.
     */
    static final KProperty<?>[] delegatedProperties = {Reflection.mutableProperty1(new MutablePropertyReference1Impl(
            Reflection.getOrCreateKotlinClass(SisAnhaengeFragment.class), "sis",
            "getSis()Lde/norlania/f3/models/cupboard/StrukturierteInformationsSammlung;"))};
    public static final Companion Companion = new Companion(null);
    private final FragmentArgument argumentDelegate = new FragmentArgument<>();
    /**
     * Filled in onViewCreated; loadMissingPhotos works on this list, while reloadAdapter refills
     * only the adapter and leaves this list unchanged.
     */
    private final List<StrukturierteInformationsSammlungAnhang> anhaenge = new ArrayList<>();
    /**
     * Lets onHeaderCreated start photo reloading at most once per fragment instance.
     */
    private boolean anhaengeLoaded;
    private SisAnhangAdapter adapter;
    private LinearLayout header;

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        public final SisAnhaengeFragment create(StrukturierteInformationsSammlung sis) {
            SisAnhaengeFragment fragment = new SisAnhaengeFragment();
            SisAnhaengeFragment.assignSis(fragment, sis);
            return fragment;
        }
    }

    public SisAnhaengeFragment() {
        super(AppTask.BILDSEITE);
    }

    /**
     * These static accessors let the callback and listener objects reach private members of the
     * fragment.
     */
    public static final SisAnhangAdapter adapterOf(SisAnhaengeFragment fragment) {
        return fragment.adapter;
    }

    public static final void reloadList(SisAnhaengeFragment fragment) {
        fragment.reloadAdapter();
    }

    public static final void assignSis(SisAnhaengeFragment fragment, StrukturierteInformationsSammlung sis) {
        fragment.setSis(sis);
    }

    /**
     * Photos load only when the host context is a BaseActivity; otherwise nothing is
     * started. Each attachment that lacks photos gets its own callback.
     */
    private final void loadMissingPhotos(Collection<StrukturierteInformationsSammlungAnhang> collection) {
        Context context = getContext();
        BaseActivity activity;
        if (context instanceof BaseActivity) {
            activity = (BaseActivity) context;
        } else {
            activity = null;
        }
        if (activity != null) {
            for (StrukturierteInformationsSammlungAnhang anhang : collection) {
                // Attachments whose photos are all present are skipped; each of the others starts
                // its own reload using the activity's session helper.
                if (!anhang.alleFotosGeladen()) {
                    ModeSettings coreAsync = activity.getSessionHelper();
                    // The callback holds this fragment and looks up its adapter only when it runs.
                    anhang.fotosNachladen(coreAsync, new AnhangFotosLoadedCallback(anhang, this));
                }
            }
        }
    }

    private final StrukturierteInformationsSammlung getSis() {
        // Every caller dereferences the result, so a SIS must have been assigned through create
        // before the view is built or an item is clicked.
        return (StrukturierteInformationsSammlung) this.argumentDelegate.getValue(this, delegatedProperties[0]);
    }

    private final void openAnhang(StrukturierteInformationsSammlungAnhang anhang) {
        StrukturierteInformationsSammlungAnhang.Type type = anhang.getType();
        BildseiteActivity bildseiteActivity;
        List<WizardStepFragment> fragments;
        // A null type, or a content type other than MEDIPLAN or FOTO, makes the tap do nothing.
        if ((type == null ? null : type.getContentType())
                == StrukturierteInformationsSammlungAnhang.ContentType.MEDIPLAN) {
            // Only the first local data id is used to find the capture; if there is no id, the tap
            // is ignored.
            Long lokaleId = (Long) ArraysKt.firstOrNull(anhang.getDatenLokaleIds());
            if (lokaleId == null) {
                return;
            }
            long longValue = lokaleId.longValue();
            SessionService core = NorlaniaApp.getCoreIfReady();
            MediPlanErfassung erfassung;
            CupboardDao cupboardDao;
            // If the core or its store is unavailable, the capture counts as missing and the tab
            // shows an empty medication list.
            if (core != null && (cupboardDao = core.getMessageFactory()) != null) {
                erfassung = cupboardDao.findMediPlanErfassungByLong(longValue);
            } else {
                erfassung = null;
            }
            List<Dalretor> medikationenList;
            Dalretor[] medikationen;
            if (erfassung != null && (medikationen = erfassung.getMedikationen()) != null) {
                medikationenList = ArraysKt.asList(medikationen);
            } else {
                medikationenList = null;
            }
            List<Dalretor> medikationenOrEmpty = medikationenList == null
                    ? CollectionsKt.<Dalretor>emptyList() : medikationenList;
            Context requireContext = requireContext();
            String erstelltInfo = anhang.erstelltInfo(requireContext);
            DalretorFragment dalretorFragment = DalretorFragment.companion.create(medikationenOrEmpty);
            Bundle arguments = dalretorFragment.getArguments();
            // The step title goes into the arguments set by DalretorFragment.create; if there
            // are none, no tab is shown.
            if (arguments == null) {
                return;
            }
            arguments.putString("KEY_STEP_TITLE", erstelltInfo);
            dalretorFragment.setArguments(arguments);
            Context context = getContext();
            // Only a BildseiteActivity host can show the tab; with any other context the call ends
            // without effect.
            bildseiteActivity = context instanceof BildseiteActivity ? (BildseiteActivity) context : null;
            if (bildseiteActivity == null) {
                return;
            }
            fragments = CollectionsKt.<WizardStepFragment>listOf(dalretorFragment);
        } else {
            StrukturierteInformationsSammlungAnhang.Type type2 = anhang.getType();
            if ((type2 == null ? null : type2.getContentType())
                    != StrukturierteInformationsSammlungAnhang.ContentType.FOTO) {
                return;
            }
            // The photo detail fragment receives the attachment object itself rather than an id.
            FotoAnhangDetailFragment detailFragment = FotoAnhangDetailFragment.Companion.newInstance(anhang);
            Context context = getContext();
            bildseiteActivity = context instanceof BildseiteActivity ? (BildseiteActivity) context : null;
            if (bildseiteActivity == null) {
                return;
            }
            fragments = CollectionsKt.<WizardStepFragment>listOf(detailFragment);
        }
        // Both branches arrive here with a one-element list; unlike onAddClick, this call passes
        // no tag and no result listener.
        bildseiteActivity.showTabs(fragments, null, false, true, null);
    }

    private static final void onListItemClick(SisAnhaengeFragment fragment, AdapterView<?> adapterView, View view, int position, long id) {
        boolean inRange = false;
        // ListView positions count header rows, so they are shifted first. Example: with one
        // header, a tap at position 3 selects adapter item 2, and a tap on the header gives -1 and
        // is ignored.
        position -= ((ListView) adapterView).getHeaderViewsCount();
        if (position >= 0) {
            // Positions beyond the adapter's last item are dropped, so getItem is only called with
            // a valid index.
            if (position <= ExtensionsKt.toList(fragment.adapter).size() - 1) {
                inRange = true;
            }
        }
        if (inRange) {
            StrukturierteInformationsSammlungAnhang anhang = (StrukturierteInformationsSammlungAnhang) fragment.adapter.getItem(position);
            if (anhang != null) {
                fragment.openAnhang(anhang);
            }
        }
    }

    private static final void onAddClick(SisAnhaengeFragment fragment, View view) {
        List<WizardStepFragment> fragments = CollectionsKt.<WizardStepFragment>listOf(ScanMediplanFragment.Companion.newInstance(fragment.getSis()));
        BildseiteActivity bildseiteActivity = fragment.getBildseiteActivity();
        if (bildseiteActivity != null) {
            // The listener reloads the list whether the step was cancelled or not, and it ignores
            // the returned bundle.
            bildseiteActivity.showTabs(fragments, "AnhangHinzuf\u00fcgenDialog", true, true, new MultiStepDialogFragment.ResultListener() {
                @Override
                public void onResult(boolean cancelled, Bundle attachedData) {
                    SisAnhaengeFragment.reloadList(fragment);
                }
            });
        }
    }

    private final void reloadAdapter() {
        // Refreshes only the adapter from the store; the anhaenge list and the photo reloading
        // stay as they were. Without a ready core or store, nothing changes.
        SessionService core = NorlaniaApp.getCoreIfReady();
        if (core != null) {
            CupboardDao cupboardDao = core.getMessageFactory();
            if (cupboardDao != null) {
                Long id = getSis().id();
                // A null result from the store is treated as no attachments.
                Collection<StrukturierteInformationsSammlungAnhang> collection = cupboardDao.listSammlungAnhaenge(id.longValue());
                if (collection == null) {
                    collection = CollectionsKt.<StrukturierteInformationsSammlungAnhang>emptyList();
                }
                SisAnhangAdapter adapter = this.adapter;
                // Notifications are held back during clear and addAll, so the list redraws once,
                // at notifyDataSetChanged.
                adapter.setNotifyOnChange(false);
                adapter.clear();
                // newest first by "seit"
                adapter.addAll(CollectionsKt.sortedWith(collection, new Comparator<StrukturierteInformationsSammlungAnhang>() {
                    @Override
                    public final int compare(StrukturierteInformationsSammlungAnhang t, StrukturierteInformationsSammlungAnhang t2) {
                        // The arguments are swapped (t2 before t) so that larger timestamps sort
                        // first. Example: seit values of 10:00 and 12:00 put the 12:00 attachment
                        // on top. Because compareValues ranks null lowest, attachments with a null
                        // parsed timestamp end up last.
                        String seit = t2.getSeit();
                        Long parseTimestamp = DateHelper.parseTimestamp(seit);
                        String seit2 = t.getSeit();
                        return ComparisonsKt.compareValues(parseTimestamp, DateHelper.parseTimestamp(seit2));
                    }
                }));
                adapter.notifyDataSetChanged();
            }
        }
    }

    private final void setSis(StrukturierteInformationsSammlung sis) {
        this.argumentDelegate.setValue(this, delegatedProperties[0], sis);
    }

    @Override
    protected boolean shouldHideBildSpace() {
        return true;
    }

    @Override
    protected void onHeaderCreated() {
        // Reloading uses whatever anhaenge holds at the time of the first call; later calls do
        // nothing.
        if (!this.anhaengeLoaded) {
            this.anhaengeLoaded = true;
            loadMissingPhotos(this.anhaenge);
        }
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        return layoutInflater.inflate(R.layout.fragment_bildseite_listview, viewGroup, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        BildseiteActivity bildseiteActivity = getBildseiteActivity();
        if (bildseiteActivity != null) {
            View findViewById = bildseiteActivity.findViewById(R.id.tab_strip_holder);
            // The header is found in the activity, not in this fragment's view, and is looked up
            // again on every resume for getHeaderHeight.
            this.header = (LinearLayout) findViewById;
        }
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        BildseiteActivity bildseiteActivity = getHostAs(BildseiteActivity.class);
        // Without a BildseiteActivity host, the view gets no list header, no adapter and no click
        // handling.
        if (bildseiteActivity == null) {
            return;
        }
        View view2 = getView();
        addListHeader((ListView) (view2 == null ? null : view2.findViewById(ViewIds.listview)), true);
        List<StrukturierteInformationsSammlungAnhang> list = this.anhaenge;
        SessionService core = NorlaniaApp.getCoreIfReady();
        Collection<StrukturierteInformationsSammlungAnhang> collection;
        CupboardDao cupboardDao;
        // A missing core or store leaves the list empty instead of failing.
        if (core != null && (cupboardDao = core.getMessageFactory()) != null) {
            Long id = getSis().id();
            collection = cupboardDao.listSammlungAnhaenge(id.longValue());
        } else {
            collection = null;
        }
        // Clearing first keeps a recreated view from adding the same attachments twice.
        list.clear();
        list.addAll(collection == null ? CollectionsKt.<StrukturierteInformationsSammlungAnhang>emptyList() : collection);
        Context requireContext = requireContext();
        // A new adapter is created for each view; reloadAdapter and the photo callbacks use
        // whichever adapter the field holds when they run.
        this.adapter = new SisAnhangAdapter(requireContext);
        // newest first by "seit"
        this.adapter.addAll(CollectionsKt.sortedWith(this.anhaenge, new Comparator<StrukturierteInformationsSammlungAnhang>() {
            @Override
            public final int compare(StrukturierteInformationsSammlungAnhang t, StrukturierteInformationsSammlungAnhang t2) {
                String seit = t2.getSeit();
                Long parseTimestamp = DateHelper.parseTimestamp(seit);
                String seit2 = t.getSeit();
                return ComparisonsKt.compareValues(parseTimestamp, DateHelper.parseTimestamp(seit2));
            }
        }));
        View view3 = getView();
        ListView listView = (ListView) (view3 == null ? null : view3.findViewById(ViewIds.listview));
        listView.setAdapter(this.adapter);
        View view4 = getView();
        ((ListView) (view4 == null ? null : view4.findViewById(ViewIds.listview)))
                .setOnItemClickListener((adapterView, itemView, position, itemId) -> onListItemClick(this, adapterView, itemView, position, itemId));
        // header with the add button, only while the SIS is not completed
        if (!getSis().getAbgeschlossen() && bildseiteActivity.isPaused()) {
            LayoutInflater from = LayoutInflater.from(getContext());
            View view5 = getView();
            View inflate = from.inflate(R.layout.list_header_sis_anhaenge, (ViewGroup) (view5 == null ? null : view5.findViewById(ViewIds.listview)), false);
            View view6 = getView();
            ((ListView) (view6 == null ? null : view6.findViewById(ViewIds.listview))).addHeaderView(inflate, null, false);
            View view7 = getView();
            ((InlineButton) (view7 == null ? null : view7.findViewById(ViewIds.ib_anhang_hinzufuegen)))
                    .setOnClickListener(clicked -> onAddClick(this, clicked));
        }
    }

    @Override
    public String getScreenName() {
        // The screen name is fixed and does not depend on which SIS is shown.
        return "BildseiteInhaltSisAnhaengeFragment";
    }

    @Override
    protected float getHeaderHeight() {
        View view = getView();
        ListView listView = (ListView) (view == null ? null : view.findViewById(ViewIds.listview));
        LinearLayout header = this.header;
        // The height comes from syncHeaderPosition with the list and the header taken from
        // onResume; before the first resume the header is still null.
        return syncHeaderPosition(listView, header);
    }

    @Override
    public String getTabTitle(Context context) {
        return context.getString(R.string.sis_anhaenge_fragment_tab_title);
    }
}
