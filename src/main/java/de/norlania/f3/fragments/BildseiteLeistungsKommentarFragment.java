/*
 * Shows the comments stored for the customer of the current Taetigkeit as a recycler list on the
 * Bildseite, and lets the user add or edit them through dialogs. onViewCreated reads the
 * Taetigkeit from a host that is a BadgeTaetigkeitSource, takes the kid of the customer returned
 * by einzelKunde, loads that customer's comments from the session's message factory and keeps only
 * those whose lid matches a Leistung of the Taetigkeit. The kept comments go into a
 * LeistungsKommentarAdapter, whose add button and item clicks lead back into this class. Dialog
 * results arrive as a parcelable list under "KEY_LEISTUNGSKOMMENTARE", are saved through the same
 * factory and then pushed into the adapter. onHeaderCreated first asks the frame's first list tab
 * to store its list, then repeats the load and filter into the adapter already attached.
 */
package de.norlania.f3.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;

import de.norlania.f3.activities.BildseiteActivity;
import de.norlania.f3.activities.badgeevents.BadgeTaetigkeitSource;
import de.norlania.chatlist.adapter.LeistungsKommentarAdapter;
import de.norlania.chatlist.adapter.TabPagerAdapter;
import de.norlania.state.app.AppTask;
import de.norlania.state.app.NorlaniaApp;
import de.norlania.state.app.NorlaniaFragment;
import de.norlania.f3.de.full.R;
import de.norlania.f3.io.CupboardDao;
import de.norlania.f3.models.BackendId;
import de.norlania.f3.models.Kunde;
import de.norlania.f3.models.Leistung;
import de.norlania.f3.models.Taetigkeit;
import de.norlania.f3.models.cupboard.LeistungsKommentar;
import de.norlania.f3.view.BildseiteRecyclerView;
import de.norlania.f3.view.MultiStepDialogFragment;

import app.core.SessionService;
import app.helpers.TaetigkeitKt;
import app.resources.ViewIds;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import java.util.ArrayList;
import java.util.List;

public final class BildseiteLeistungsKommentarFragment extends BildseiteHeaderBaseFragment {
    /**
     * Shared factory whose create() builds a fragment with no arguments; everything it shows is
     * read later from the host activity.
     */
    public static final BildseiteLeistungsKommentarFragment.Companion factory = new BildseiteLeistungsKommentarFragment.Companion(null);
    /**
     * The activity's tab strip holder, set in onViewCreated; getHeaderHeight throws if it is read
     * before that assignment.
     */
    private LinearLayout header;

    /**
     * Static bridge that lets the item click handler built in onViewCreated reach the private
     * openCommentEditor.
     */
    public static final void access$openCommentEditor(BildseiteLeistungsKommentarFragment fragment, LeistungsKommentarAdapter adapter, BackendId refid, BackendId kid) {
        fragment.openCommentEditor(adapter, refid, kid);
    }

    /**
     * Returns without any effect if the core is not ready, the core has no message factory, no
     * stored comment matches, or there is no host activity.
     */
    private final void openCommentEditor(LeistungsKommentarAdapter adapter, BackendId refid, BackendId kid) {
        CupboardDao messageFactory;
        SessionService core = NorlaniaApp.getCoreIfReady();
        if (core == null) {
            messageFactory = null;
        } else {
            messageFactory = core.getMessageFactory();
        }
        // refid comes from the clicked adapter row, kid from the customer captured when the
        // adapter was built in onViewCreated.
        LeistungsKommentar kommentar = messageFactory == null ? null : messageFactory.findLeistungsKommentar(refid, kid);
        if (kommentar == null) {
            return;
        }
        BildseiteActivity bildseiteActivity = getBildseiteActivity();
        if (bildseiteActivity == null) {
            return;
        }
        // Opens a dialog whose single tab is prefilled from the stored comment; the callback holds
        // this same adapter so the edited comment reaches the list on screen.
        bildseiteActivity.showTabs(kotlin.collections.CollectionsKt.listOf(LeistungsKommentarEingabeFragment.Companion.createFromKommentar(kommentar)), "KommentarBearbeitenDialog", true, false, new BildseiteLeistungsKommentarFragment.KommentarBearbeitenCallback(adapter));
    }

    /**
     * The listener captures the adapter so that comments created through the add dialog are
     * appended to the adapter that owns the add button.
     */
    private final View.OnClickListener createAddClickListener(final LeistungsKommentarAdapter adapter) {
        return new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                BildseiteLeistungsKommentarFragment.onAddClicked(BildseiteLeistungsKommentarFragment.this, adapter, it);
            }
        };
    }

    /**
     * Builds a two-step dialog, first a KommentarFragment for the Taetigkeit and then an input
     * step for the customer's kid, and returns early when the host is not a BadgeTaetigkeitSource
     * or no Taetigkeit, customer or kid is found.
     */
    private static final void onAddClicked(BildseiteLeistungsKommentarFragment fragment, final LeistungsKommentarAdapter adapter, View it) {
        Intrinsics.checkNotNullParameter(fragment, "this$0");
        Intrinsics.checkNotNullParameter(adapter, "$adapter");
        BildseiteActivity bildseiteActivity = fragment.getBildseiteActivity();
        // A host of any other type is treated as null, so the cast on the next line cannot fail.
        if (!(bildseiteActivity instanceof BadgeTaetigkeitSource)) {
            bildseiteActivity = null;
        }
        BadgeTaetigkeitSource source = (BadgeTaetigkeitSource) bildseiteActivity;
        if (source == null) {
            return;
        }
        Taetigkeit taetigkeit = source.getTaetigkeit();
        Kunde kunde = taetigkeit == null ? null : taetigkeit.einzelKunde();
        if (kunde == null) {
            return;
        }
        BackendId kid = kunde.getKid();
        if (kid == null) {
            return;
        }
        List steps = kotlin.collections.CollectionsKt.listOf(new WizardStepFragment[]{KommentarFragment.COMPANION.create(taetigkeit), LeistungsKommentarEingabeFragment.Companion.create(kid)});
        BildseiteActivity bildseiteActivity2 = fragment.getBildseiteActivity();
        if (bildseiteActivity2 != null) {
            // Only the args bundle decides the outcome: any non-null bundle with a non-empty list
            // is applied, whatever the aborted flag says.
            bildseiteActivity2.showTabsDialog(steps, "KommentarAnlegenDialog", true, false, true, new MultiStepDialogFragment.ResultListener() {
                @Override
                public void onResult(boolean aborted, Bundle args) {
                    if (args != null) {
                        LeistungsKommentarAdapter kommentarAdapter = adapter;
                        ArrayList kommentare = args.getParcelableArrayList("KEY_LEISTUNGSKOMMENTARE");
                        // A null or empty list leaves both storage and adapter untouched.
                        if (!(kommentare == null || kommentare.isEmpty())) {
                            CupboardDao messageFactory = null;
                            SessionService core = NorlaniaApp.getCoreIfReady();
                            if (core != null) {
                                messageFactory = core.getMessageFactory();
                            }
                            // Each comment is saved one by one; when the core or its factory is
                            // missing nothing is saved, yet the adapter below still receives all
                            // of them.
                            for (LeistungsKommentar kommentar : (ArrayList<LeistungsKommentar>) kommentare) {
                                if (messageFactory != null) {
                                    messageFactory.saveLeistungsKommentar(kommentar);
                                }
                            }
                            // The whole list is appended after the save loop, so for example three
                            // new comments reach the adapter in one call.
                            kommentarAdapter.appendKommentare(kommentare);
                        }
                    }
                }
            });
        }
    }

    /**
     * Result listener for the edit dialog opened by openCommentEditor.
     */
    public static final class KommentarBearbeitenCallback implements MultiStepDialogFragment.ResultListener {
        final LeistungsKommentarAdapter adapter;

        KommentarBearbeitenCallback(LeistungsKommentarAdapter adapter) {
            this.adapter = adapter;
        }

        @Override
        public void onResult(boolean aborted, Bundle args) {
            if (args != null) {
                LeistungsKommentarAdapter adapter = this.adapter;
                ArrayList kommentare = args.getParcelableArrayList("KEY_LEISTUNGSKOMMENTARE");
                // Only the first element of the result list is used; an empty or missing list ends
                // the callback with no effect.
                LeistungsKommentar kommentar = kommentare == null ? null : (LeistungsKommentar) kotlin.collections.CollectionsKt.firstOrNull(kommentare);
                if (kommentar == null) {
                    return;
                }
                SessionService core = NorlaniaApp.getCoreIfReady();
                CupboardDao messageFactory = core == null ? null : core.getMessageFactory();
                if (messageFactory != null) {
                    messageFactory.saveLeistungsKommentar(kommentar);
                }
                // The adapter is updated even when no factory was available to save the comment.
                adapter.updateKommentar(kommentar);
            }
        }
    }

    /**
     * Calls the base first, then stores the first list tab of the frame, then reloads this
     * customer's comments and replaces the adapter's list.
     */
    @Override
    protected void onHeaderCreated() {
        CupboardDao messageFactory;
        Iterable iterable;
        super.onHeaderCreated();
        BildseiteActivity bildseiteActivity = getBildseiteActivity();
        BildseiteRahmenFragment rahmenFragment = bildseiteActivity == null ? null : bildseiteActivity.getBildseiteFragment();
        // A frame fragment of another type only skips the storing step; the reload below still
        // runs.
        BildseiteRahmenTabFragment rahmenTabFragment = rahmenFragment instanceof BildseiteRahmenTabFragment ? (BildseiteRahmenTabFragment) rahmenFragment : null;
        if (rahmenTabFragment != null) {
            PagerAdapter pagerAdapter = rahmenTabFragment.m_viewPager.getAdapter();
            TabPagerAdapter tabPagerAdapter = pagerAdapter instanceof TabPagerAdapter ? (TabPagerAdapter) pagerAdapter : null;
            if (tabPagerAdapter != null) {
                int count = tabPagerAdapter.getCount();
                // only the first list tab stores its list
                for (int i = 0; i < count; i++) {
                    NorlaniaFragment tabFragment = tabPagerAdapter.getItem(i);
                    Intrinsics.checkNotNullExpressionValue(tabFragment, "adapter.getItem(i)");
                    if (tabFragment instanceof NorlaniaListeFragment) {
                        ((NorlaniaListeFragment) tabFragment).forceStoreNorlaniaListe();
                        break;
                    }
                }
            }
        }
        BildseiteActivity bildseiteActivity2 = getBildseiteActivity();
        if (!(bildseiteActivity2 instanceof BadgeTaetigkeitSource)) {
            bildseiteActivity2 = null;
        }
        BadgeTaetigkeitSource source = (BadgeTaetigkeitSource) bildseiteActivity2;
        if (source == null) {
            return;
        }
        Taetigkeit taetigkeit = source.getTaetigkeit();
        Kunde kunde = taetigkeit == null ? null : taetigkeit.einzelKunde();
        if (kunde == null) {
            return;
        }
        BackendId kid = kunde.getKid();
        if (kid == null) {
            return;
        }
        SessionService core = NorlaniaApp.getCoreIfReady();
        if (core == null) {
            messageFactory = null;
        } else {
            messageFactory = core.getMessageFactory();
        }
        // With no factory or a null result the adapter keeps its current list, unlike
        // onViewCreated, which falls back to an empty list.
        if (messageFactory != null && (iterable = messageFactory.listLeistungsKommentare(kid)) != null) {
            // keep only comments on a Leistung of the current Taetigkeit
            ArrayList kommentare = new ArrayList<>();
            for (Object element : iterable) {
                LeistungsKommentar kommentar = (LeistungsKommentar) element;
                // The Taetigkeit is read again from the host for each comment; if the host no
                // longer provides one, found stays null and the comment is dropped.
                BildseiteActivity bildseiteActivity3 = getBildseiteActivity();
                BadgeTaetigkeitSource source2 = bildseiteActivity3 instanceof BadgeTaetigkeitSource ? (BadgeTaetigkeitSource) bildseiteActivity3 : null;
                Taetigkeit taetigkeit2 = source2 == null ? null : source2.getTaetigkeit();
                Iterable<Leistung> leistungen;
                Boolean found;
                if (taetigkeit2 != null && (leistungen = TaetigkeitKt.getLeistungen(taetigkeit2)) != null) {
                    Leistung match = null;
                    for (Leistung leistung : leistungen) {
                        BackendId lid = kommentar.getLid();
                        // A comment whose lid is null compares null with each Leistung id and so
                        // only matches a Leistung whose id is also null.
                        if (Intrinsics.areEqual(lid == null ? null : lid.get(), leistung.id)) {
                            match = leistung;
                            break;
                        }
                    }
                    found = match != null;
                } else {
                    found = null;
                }
                // Comparing with Boolean.TRUE treats both false and null as no match.
                if (Intrinsics.areEqual(found, Boolean.TRUE)) {
                    kommentare.add(element);
                }
            }
            View view = getView();
            // Expects the fragment's view to exist, since the recycler view is looked up from it.
            RecyclerView.Adapter recyclerAdapter = ((BildseiteRecyclerView) (view == null ? null : view.findViewById(ViewIds.recyclerView))).getAdapter();
            // If onViewCreated returned before attaching a LeistungsKommentarAdapter, the filtered
            // list is discarded here.
            LeistungsKommentarAdapter adapter = recyclerAdapter instanceof LeistungsKommentarAdapter ? (LeistungsKommentarAdapter) recyclerAdapter : null;
            if (adapter != null) {
                adapter.setKommentare(kommentare);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Intrinsics.checkNotNullParameter(inflater, "inflater");
        // Inflated without attaching to the container, which the fragment machinery attaches
        // itself.
        return inflater.inflate(R.layout.fragment_bildseite_recyclerview, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        CupboardDao messageFactory;
        Iterable iterable;
        Intrinsics.checkNotNullParameter(view, "view");
        super.onViewCreated(view, savedInstanceState);
        View view2 = getView();
        View recyclerView = view2 == null ? null : view2.findViewById(ViewIds.recyclerView);
        Intrinsics.checkNotNullExpressionValue(recyclerView, "recyclerView");
        setupHeaderSpaces((BildseiteRecyclerView) recyclerView, true);
        AppCompatActivity activity = getBildseiteActivity();
        if (activity != null) {
            View findViewById = activity.findViewById(R.id.tab_strip_holder);
            Intrinsics.checkNotNullExpressionValue(findViewById, "bildseiteActivity.findViewById(R.id.tab_strip_holder)");
            // The header and the layout manager are set before the early returns below, so
            // getHeaderHeight works and the list is laid out even when no customer is found.
            this.header = (LinearLayout) findViewById;
            LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
            View view3 = getView();
            ((BildseiteRecyclerView) (view3 == null ? null : view3.findViewById(ViewIds.recyclerView))).setLayoutManager(layoutManager);
            BadgeTaetigkeitSource source = activity instanceof BadgeTaetigkeitSource ? (BadgeTaetigkeitSource) activity : null;
            if (source == null) {
                return;
            }
            Taetigkeit taetigkeit = source.getTaetigkeit();
            Kunde kunde = taetigkeit == null ? null : taetigkeit.einzelKunde();
            if (kunde == null) {
                return;
            }
            BackendId kid = kunde.getKid();
            if (kid == null) {
                return;
            }
            // Built from the activity and the Taetigkeit that the filter below also uses.
            final LeistungsKommentarAdapter adapter = new LeistungsKommentarAdapter(activity, taetigkeit);
            adapter.setAddClickListener(createAddClickListener(adapter));
            // Item click handler: receives the clicked comment's refid and adds the kid resolved
            // in this call to open the editor.
            final class OnItemClick extends Lambda<Unit> implements Function1<BackendId, Unit> {
                OnItemClick() {
                    super(1);
                }

                @Override
                public Unit invoke(BackendId refid) {
                    Intrinsics.checkNotNullParameter(refid, "refid");
                    BildseiteLeistungsKommentarFragment.access$openCommentEditor(BildseiteLeistungsKommentarFragment.this, adapter, refid, kid);
                    return Unit.INSTANCE;
                }
            }
            adapter.setOnItemClick(new OnItemClick());
            SessionService core = NorlaniaApp.getCoreIfReady();
            if (core == null) {
                messageFactory = null;
            } else {
                messageFactory = core.getMessageFactory();
            }
            if (messageFactory == null) {
                iterable = null;
            } else {
                iterable = messageFactory.listLeistungsKommentare(kid);
            }
            // A missing factory or a null result becomes an empty list, so the adapter is still
            // attached and shows no comments.
            if (iterable == null) {
                iterable = kotlin.collections.CollectionsKt.emptyList();
            }
            // keep only comments on a Leistung of this Taetigkeit
            ArrayList kommentare = new ArrayList<>();
            for (Object element : iterable) {
                LeistungsKommentar kommentar = (LeistungsKommentar) element;
                Leistung match = null;
                // Each comment is checked against every Leistung of the Taetigkeit; with comments
                // whose lids are 5, 7 and 9 and Leistungen with ids 5 and 9, the comments for 5
                // and 9 are kept and the one for 7 is dropped.
                for (Leistung leistung : TaetigkeitKt.getLeistungen(taetigkeit)) {
                    BackendId lid = kommentar.getLid();
                    if (Intrinsics.areEqual(lid == null ? null : lid.get(), leistung.id)) {
                        match = leistung;
                        break;
                    }
                }
                if (match != null) {
                    kommentare.add(element);
                }
            }
            // The list is handed over before the adapter is attached to the recycler view.
            adapter.setKommentare(kommentare);
            View view4 = getView();
            ((BildseiteRecyclerView) (view4 == null ? null : view4.findViewById(ViewIds.recyclerView))).setAdapter(adapter);
        }
    }

    @Override
    public String getScreenName() {
        return "BildseiteInhaltLeistungsKommentarFragment";
    }

    @Override
    protected float getHeaderHeight() {
        View view = getView();
        View recyclerView = view == null ? null : view.findViewById(ViewIds.recyclerView);
        // Throws a NullPointerException when the fragment has no view or the view lacks the
        // recycler view.
        Intrinsics.checkNotNullExpressionValue(recyclerView, "recyclerView");
        BildseiteRecyclerView bildseiteRecyclerView = (BildseiteRecyclerView) recyclerView;
        LinearLayout linearLayout = this.header;
        if (linearLayout != null) {
            return computeHeaderOffset(bildseiteRecyclerView, linearLayout);
        }
        Intrinsics.throwUninitializedPropertyAccessException("header");
        throw null;
    }

    @Override
    public String getTabTitle(Context ctx) {
        Intrinsics.checkNotNullParameter(ctx, "ctx");
        String string = ctx.getString(R.string.bildseite_kachel_kommentare_titel);
        Intrinsics.checkNotNullExpressionValue(string, "ctx.getString(R.string.bildseite_kachel_kommentare_titel)");
        return string;
    }

    public static final class Companion {
        private Companion() {}

        public Companion(DefaultConstructorMarker $constructor_marker) {
            this();
        }

        public final BildseiteLeistungsKommentarFragment create() {
            return new BildseiteLeistungsKommentarFragment();
        }
    }

    public BildseiteLeistungsKommentarFragment() {
        // Registers the fragment under the BILDSEITE task with its base class.
        super(AppTask.BILDSEITE);
    }
}
