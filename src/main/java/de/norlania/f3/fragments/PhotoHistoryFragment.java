/*
 * Shows a customer's wound photo attachments in a three-column grid on a picture-page tab, and
 * opens a full-screen viewer when a photo is tapped. Factory.create stores the customer and a
 * single-tab flag as arguments, and onCreate reads them back. onViewCreated builds the grid
 * adapter and, in single-tab mode, starts the load itself; in tabbed mode the load waits for
 * onHeaderCreated. The loading and fotosLoaded flags keep these two triggers from starting a
 * second request. The result and error callbacks clear loading and set the adapter's state, and
 * the adapter's retry listener calls loadFotos again.
 */
package de.norlania.f3.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;

import de.norlania.f3.adapter.fotos.FotoViewHolder;
import de.norlania.f3.adapter.fotos.WundAnhaengeGridViewAdapter;
import de.norlania.state.app.AppTask;
import de.norlania.f3.app.BaseActivity;
import de.norlania.state.app.NorlaniaApp;
import de.norlania.f3.de.full.R;
import de.norlania.f3.models.BackendId;
import de.norlania.f3.models.Kunde;
import de.norlania.f3.models.ui.PhotoUrl;
import de.norlania.f3.view.BildseiteRecyclerView;

import app.core.EntryService;
import app.util.Assertions;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public final class PhotoHistoryFragment extends BildseiteHeaderBaseFragment implements FotoViewHolder.ItemClickListener<PhotoUrl> {

    /**
     * Holds every photo URL received so far. The whole list goes to the full-screen screen so it
     * has more than the tapped photo.
     */
    private final ArrayList<PhotoUrl> fotos;
    private WundAnhaengeGridViewAdapter adapter;

    /**
     * Set in onCreate from the ARG_KUNDE argument. loadFotos and onItemClick read its backend id.
     */
    private Kunde kunde;
    /**
     * Decides which hook starts the first load: onViewCreated when true, onHeaderCreated when
     * false.
     */
    private boolean singleTab;
    /**
     * Becomes true after the first successful result. From then on, neither lifecycle hook loads
     * again.
     */
    private boolean fotosLoaded;
    /**
     * True while a request is running. The result and error callbacks both reset it.
     */
    private  boolean loading;
    /**
     * The host activity's tab strip holder. getHeaderHeight needs it to compute the header offset.
     */
    private LinearLayout headerLayout;

    public PhotoHistoryFragment() {

        // Registers this screen with the base class under AppTask.BILDSEITE.
        super(AppTask.BILDSEITE);
        this.fotos = new ArrayList();
    }

    /**
     * Lädt die Fotos des Kunden, sofern dieser eine Backend-Id besitzt.
     */
    private void loadFotos() {
        // The local copy plus null check acts as Kotlin's uninitialized-property guard: an unset
        // customer throws with the name "kunde", and the following throw null is never reached.
        Kunde kunde = this.kunde;
        if (kunde == null) {
            Intrinsics.throwUninitializedPropertyAccessException("kunde");
            throw null;
        }
        BackendId kid = kunde.getKid();
        // A customer whose id equals BackendId EMPTY has nothing to load. Then the flags and the
        // grid state stay unchanged.
        if (!Intrinsics.areEqual(kid, BackendId.Companion.getEMPTY())) {
            // Set before the asynchronous call, so a header callback that arrives meanwhile does
            // not start a second request.
            loading = true;
            WundAnhaengeGridViewAdapter gridAdapter = this.adapter;
            if (gridAdapter == null) {
                Intrinsics.throwUninitializedPropertyAccessException("adapter");
                throw null;
            }
            // The grid shows a loading state until one of the two callbacks replaces it with
            // SUCCESS or ERROR.
            gridAdapter.setLoadingState(WundAnhaengeGridViewAdapter.LoadingState.LOADING);
            EntryService entryService = NorlaniaApp.getFragmentHelper(this);
            if (entryService != null) {
                entryService.loadWoundAttachments(kid, null, new FotosLoadedCallback(), new FotosErrorCallback());
            }
        }
    }

    @Override
    protected boolean shouldHideBildSpace() {
        return false;
    }

    @Override
    protected void onHeaderCreated() {
        super.onHeaderCreated();
        // In tabbed mode the load starts here. Because of the guard, a header that is created
        // again after a finished or running load causes no repeat request.
        if (!singleTab && !fotosLoaded && !loading) {
            loadFotos();
        }

    }

    @Override
    public void onItemClick(View v, PhotoUrl photoUrl) {
        Intrinsics.checkNotNullParameter(v, "v");
        // Taps that arrive before any photo has loaded, or after an empty result, do nothing.
        if (!fotos.isEmpty()) {
            Context it = v.getContext();
            Context context = this.getContext();
            ArrayList<PhotoUrl> fotoList = fotos;
            Kunde kunde = this.kunde;
            if (kunde == null) {
                Intrinsics.throwUninitializedPropertyAccessException("kunde");
                throw null;
            }

            // Passes the tapped photo, the full list and the customer's id to the full-screen
            // screen. The intent is started from the clicked view's context.
            it.startActivity(WundfotoFullscreenLoeschenFragment.WundfotoVerlaufFragment.newIntent(context, photoUrl, fotoList, kunde.getKid()));
            BaseActivity activity = this.getNorlaniaActivity();
            if (activity != null) {
                // Plays a zoom transition from the middle of the image and blocks input on the
                // host activity.
                activity.overridePendingTransition(R.anim.zoom_aus_bildmitte, R.anim.dim);
                activity.blockUserInput(true);
            }
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = this.getArguments();
        if (arguments != null) {
            // The customer arrives as a Parcelable under the same key Factory.create uses.
            Kunde it = (Kunde) arguments.getParcelable("ARG_KUNDE");
            if (it != null) {
                this.kunde = it;
            }
        }

        Bundle singleTabArguments = getArguments();
        if (singleTabArguments != null) {
            // Bundle.getBoolean returns false for a missing key, so tabbed mode is the default.
            this.singleTab = singleTabArguments.getBoolean("ARG_SINGLE_TAB");
        }

       Kunde kunde = this.kunde;
        if (kunde == null) {
            Intrinsics.throwUninitializedPropertyAccessException("kunde");
        }

        // Fails if the fragment was created without a customer argument.
        Assertions.assertNotNull(kunde, "Fragment ohne zugehörigen Kunden initialisiert! (null)");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Intrinsics.checkNotNullParameter(inflater, "inflater");
        // The view is not attached to the container here, because the fragment manager attaches
        // it.
        return inflater.inflate(R.layout.fragment_bildseite_recyclerview, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Intrinsics.checkNotNullParameter(view, "view");
        super.onViewCreated(view, savedInstanceState);
        View rootView = getView();
        View recyclerView = rootView == null ? null : rootView.findViewById(R.id.recyclerView);
        Intrinsics.checkNotNullExpressionValue(recyclerView, "recyclerView");
        // Reserves the header space at the top of the recycler view.
        setupHeaderSpaces((BildseiteRecyclerView) recyclerView, true);
      AppCompatActivity bildseiteActivity = getBildseiteActivity();
        if (bildseiteActivity != null) {
            View tabStrip = bildseiteActivity.findViewById(R.id.tab_strip_holder);
            Intrinsics.checkNotNullExpressionValue(tabStrip, "bildseiteActivity.findViewById(R.id.tab_strip_holder)");
            headerLayout = (LinearLayout) tabStrip;
            // A three-column grid. The span lookup asks the adapter for each position's width, so
            // an item whose size is 3 fills a whole row.
            GridLayoutManager layoutManager = new GridLayoutManager(this.getContext(), 3);
            layoutManager.setSpanSizeLookup((new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // The adapter is read when the lookup runs. By then it has been assigned
                    // below, before the recycler view uses it.
                    WundAnhaengeGridViewAdapter gridAdapter = adapter;
                    if (gridAdapter == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("adapter");
                        throw null;
                    }

                    return gridAdapter.getSpanSize(position);
                }
            }));
            rootView = this.getView();

            ((BildseiteRecyclerView) (rootView == null ? null : rootView.findViewById(R.id.recyclerView))).setLayoutManager(layoutManager);
            // The fragment passes itself in; it implements the item click listener that receives
            // the taps.
            WundAnhaengeGridViewAdapter gridAdapter = new WundAnhaengeGridViewAdapter(this, bildseiteActivity);
            adapter = gridAdapter;
            if (adapter == null) {
                Intrinsics.throwUninitializedPropertyAccessException("adapter");
            }

            // After an error, the adapter's retry action runs loadFotos again.
            gridAdapter.setOnRetryListener(new PhotoHistoryFragment.ReloadFotosCallback());
            rootView = getView();
            ((BildseiteRecyclerView) (rootView == null ? null : rootView.findViewById(R.id.recyclerView)))
                    .setAdapter(adapter);
            // In single-tab mode the load starts here, once the adapter exists. Without a host
            // activity, neither an adapter nor a load is created.
            if (singleTab && !fotosLoaded && !loading) {
                loadFotos();
            }
        }

    }

    @Override
    public String getScreenName() {
        return "BildseiteWundfotoVerlaufFragment";
    }

    @Override
    protected float getHeaderHeight() {
        View rootView = getView();
        BildseiteRecyclerView recyclerView = (BildseiteRecyclerView) (rootView == null ? null : rootView.findViewById(R.id.recyclerView));
        Intrinsics.checkNotNullExpressionValue(recyclerView, "recyclerView");
        LinearLayout header = headerLayout;
        if (header == null) {
            Intrinsics.throwUninitializedPropertyAccessException("header");
        }

        // The offset comes from the recycler view together with the tab strip header.
        return computeHeaderOffset(recyclerView, header);
    }


    @Override
    public String getTabTitle(Context ctx) {
        Intrinsics.checkNotNullParameter(ctx, "ctx");
        String title = ctx.getString(R.string.verlauf);
        Intrinsics.checkNotNullExpressionValue(title, "ctx.getString(R.string.verlauf)");
        return title;
    }

    public static final class Factory {


        /**
         * Stores the customer and the mode in the fragment's arguments bundle. onCreate reads them
         * back from there, including when the fragment is recreated.
         */
        public final PhotoHistoryFragment create(Kunde kunde, boolean singleTab) {
          Intrinsics.checkNotNullParameter(kunde, "kunde");
            PhotoHistoryFragment fragment = new PhotoHistoryFragment();
            Bundle args = new Bundle();
            args.putParcelable("ARG_KUNDE", kunde);
            args.putBoolean("ARG_SINGLE_TAB", singleTab);
            fragment.setArguments(args);
            return fragment;
        }

        private Factory() {
        }

        /**
         * The public constructor takes only the marker and delegates to the private one; it backs
         * the static Companion instance.
         */
        public Factory(DefaultConstructorMarker marker) {
            this();
        }
    }

    /**
     * Receives the loaded photos. As a two-argument Kotlin function, invoke casts its arguments
     * and forwards them to onFotosLoaded.
     */
    private final class FotosLoadedCallback extends Lambda implements Function2 {

        FotosLoadedCallback() {
            super(2);
        }

        public final void onFotosLoaded(List<? extends PhotoUrl> fotoUrls, HashMap<BackendId, String> ignored) {
            Intrinsics.checkNotNullParameter(fotoUrls, "fotoUrls");
           Intrinsics.checkNotNullParameter(ignored, "$noName_1");
            WundAnhaengeGridViewAdapter gridAdapter = adapter;
            if (gridAdapter == null) {
               Intrinsics.throwUninitializedPropertyAccessException("adapter");
               throw null;
            }

            // Setting fotosLoaded stops later lifecycle hooks from reloading. Clearing loading
            // ends the running request.
            fotosLoaded = true;
            loading = false;

            gridAdapter.setLoadingState(WundAnhaengeGridViewAdapter.LoadingState.SUCCESS);
            // For an empty result the state still becomes SUCCESS, but no headline or photos are
            // added and fotos stays empty.
            if (!fotoUrls.isEmpty()) {
                // The headline row goes before the photo items it introduces.
                gridAdapter.addHeadline(getString(R.string.allgemein_fotos));
                gridAdapter.addPhotos(fotoUrls);
                fotos.addAll(fotoUrls);
            }

            // Refreshes the whole grid after the state and the rows have changed.
            gridAdapter.notifyDataSetChanged();
        }

        @Override
        public Object invoke(Object fotoUrls, Object ids) {
          this.onFotosLoaded((List) fotoUrls, (HashMap) ids);
            return Unit.INSTANCE;
        }
    }

    /**
     * On failure, loading is cleared but fotosLoaded stays false, so the next onHeaderCreated or a
     * retry can load again.
     */
    private final class FotosErrorCallback extends Lambda implements Function0 {

        FotosErrorCallback() {
            super(0);
        }

        public final void onError() {
            loading = false;

            WundAnhaengeGridViewAdapter gridAdapter = adapter;
            if (gridAdapter == null) {
                Intrinsics.throwUninitializedPropertyAccessException("adapter");
                throw null;
            }

            gridAdapter.setLoadingState(WundAnhaengeGridViewAdapter.LoadingState.ERROR);


        }

        @Override
        public Object invoke() {
            onError();
            return Unit.INSTANCE;
        }
    }

    /**
     * Reload action for the adapter's retry. It calls loadFotos directly, without checking the
     * flags.
     */
    private final class ReloadFotosCallback extends Lambda implements Function0 {

        public final void reload() {
           loadFotos();
        }

        @Override
        public Object invoke() {
           reload();
            return Unit.INSTANCE;
        }

        ReloadFotosCallback() {
            super(0);
        }
    }
    /**
     * Static entry point, for example PhotoHistoryFragment.Companion.create(kunde, true).
     */
    public static final Factory Companion = new Factory(null);


}
