/*
 * Shows the attachments of one wound in a three-column grid: prescription PDFs and photos, each
 * under its own headline. onCreate takes the customer from the arguments. onViewCreated builds the
 * grid and its adapter. Each onHeaderCreated call starts loadFotos, unless the attachments are
 * already loaded or a load is running. The two loader callbacks change the loading, fotosLoaded
 * and adapter state. A tapped photo opens a fullscreen view that can page through every photo
 * loaded so far.
 */
package de.norlania.f3.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;

import de.norlania.f3.adapter.fotos.WundAnhaengeGridViewAdapter;
import de.norlania.f3.adapter.fotos.FotoViewHolder;
import de.norlania.state.app.AppTask;
import de.norlania.f3.app.BaseActivity;
import de.norlania.state.app.NorlaniaApp;
import de.norlania.f3.de.full.R;
import de.norlania.f3.models.BackendId;
import de.norlania.f3.models.Kunde;
import de.norlania.f3.models.cupboard.Wunde;
import de.norlania.f3.models.ui.PhotoUrl;
import de.norlania.f3.view.BildseiteRecyclerView;

import app.core.EntryService;
import app.resources.ViewIds;
import app.util.Assertions;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Lambda;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

public final class BildseiteWunddokuAnhaengeFragment extends BildseiteHeaderBaseFragment implements FotoViewHolder.ItemClickListener<PhotoUrl> {

    /**
     * Puts the customer and the wound under "ARG_KUNDE" and "ARG_WUNDE". onCreate and loadFotos
     * read them back under those same keys.
     */
    public static final class Factory {
        private Factory() {}

        public final BildseiteWunddokuAnhaengeFragment newInstance(Kunde kunde, Wunde wunde) {
            BildseiteWunddokuAnhaengeFragment fragment = new BildseiteWunddokuAnhaengeFragment();
            Bundle args = new Bundle();
            args.putParcelable("ARG_KUNDE", kunde);
            args.putParcelable("ARG_WUNDE", wunde);
            fragment.setArguments(args);
            return fragment;
        }
    }

    public static final Factory Companion = new Factory();
    /**
     * Photos from successful loads are appended here and never removed. onItemClick hands the
     * whole list to the fullscreen view so it can page through it.
     */
    private final ArrayList<PhotoUrl> fotos = new ArrayList<>();
    private LinearLayout header;
    /**
     * fotosLoaded is set only after a successful load. loading is true only while a request is
     * pending. Together they stop onHeaderCreated from starting a second request.
     */
    private boolean fotosLoaded;
    private boolean loading;
    private Kunde kunde;
    private WundAnhaengeGridViewAdapter adapter;

    public BildseiteWunddokuAnhaengeFragment() {
        super(AppTask.BILDSEITE);
    }

    @Override
    protected boolean shouldHideBildSpace() {
        return true;
    }

    @Override
    protected void onHeaderCreated() {
        super.onHeaderCreated();

        // onHeaderCreated can run many times. The guard means a page that has already loaded, or
        // is loading, is not requested again.
        if ((!fotosLoaded) && (!loading))
            loadFotos();
    }

    /**
     * Needs the adapter from onViewCreated and the customer from onCreate.
     */
    private void loadFotos() {
        Bundle arguments = getArguments();

        if (arguments == null)
            return;

        BackendId kid = kunde.getKid();
        Wunde wunde = arguments.getParcelable("ARG_WUNDE");

        BackendId wid;
        if (wunde != null)
            wid = wunde.getWid();
        else
            wid = null;

        // A customer without a backend id has nothing to fetch. Both flags stay false, so the next
        // onHeaderCreated tries again.
        if (Objects.equals(kid, BackendId.Companion.getEMPTY()))
            return;

        // A wound that is passed in but has no wid yet is shown straight away as an empty success.
        // fotosLoaded stays false, so a later header creation runs this branch again. With no
        // wound argument at all, wid is null and the request is still sent.
        if (wunde != null && wunde.getWid() == null) {
            // Fotos werden ignoriert wenn die Wunde noch neu ist
            this.loading = false;

            adapter.setLoadingState(WundAnhaengeGridViewAdapter.LoadingState.SUCCESS);
        } else {
            this.loading = true;

            adapter.setLoadingState(WundAnhaengeGridViewAdapter.LoadingState.LOADING);

            EntryService service = NorlaniaApp.getFragmentHelper(this);
            if (service != null) {
                // The request reports through exactly one of the two callbacks. Success fills the
                // grid. Failure puts the adapter into its error state.
                service.loadWoundAttachments(
                        kid,
                        wid,
                        new FotosCallback(),
                        new ErrorCallback());
            }
        }
    }

    /**
     * Clears loading and leaves fotosLoaded false. A retry or the next header creation can then
     * start a new request.
     */
    private final class ErrorCallback extends Lambda<Unit> implements Function0<Unit> {

        ErrorCallback() {
            super(0);
        }

        public void onError() {
            loading = false;

            adapter.setLoadingState(WundAnhaengeGridViewAdapter.LoadingState.ERROR);
        }

        @Override
        public Unit invoke() {
            onError();
            return Unit.INSTANCE;
        }
    }

    /**
     * Gets the photo URLs and a map from PDF backend id to title. The PDF section is added before
     * the photo section. A section that is empty gets no headline. The adapter is notified once,
     * after both sections are added.
     */
    private final class FotosCallback extends Lambda<Unit> implements Function2<List<? extends PhotoUrl>, HashMap<BackendId, String>, Unit> {

        FotosCallback() {
            super(2);
        }

        public void onFotosLoaded(List<? extends PhotoUrl> fotoUrls, HashMap<BackendId, String> pdfIdsMitTitel) {
            WundAnhaengeGridViewAdapter adapter = BildseiteWunddokuAnhaengeFragment.this.adapter;

            fotosLoaded = true;
            loading = false;

            adapter.setLoadingState(WundAnhaengeGridViewAdapter.LoadingState.SUCCESS);

            if (!pdfIdsMitTitel.isEmpty()) {
                adapter.addHeadline(getString(R.string.wundversorgung_verordnungen));
                adapter.addPdfs(pdfIdsMitTitel);
            }

            if (!fotoUrls.isEmpty()) {
                adapter.addHeadline(getString(R.string.allgemein_fotos));
                adapter.addPhotos(fotoUrls);
                // Only photos are kept for the fullscreen pager. PDFs are not part of that list.
                fotos.addAll(fotoUrls);
            }

            adapter.notifyDataSetChanged();
        }

        @Override
        public Unit invoke(List<? extends PhotoUrl> fotoUrls, HashMap<BackendId, String> pdfIdsMitTitel) {
            onFotosLoaded(fotoUrls, pdfIdsMitTitel);
            return Unit.INSTANCE;
        }
    }


    @Override
    public void onItemClick(View v, PhotoUrl photo) {
        // Does nothing until at least one photo has been loaded.
        if (fotos.isEmpty())
            return;

        Context context = v.getContext();

        Intent intent = WundfotoFullscreenLoeschenFragment.WundfotoVerlaufFragment.newIntent(
                getContext(), photo,
                fotos,
                kunde.getKid());
        // The activity is started with the clicked view's context. The fragment's own context is
        // used only to build the intent.
        context.startActivity(intent);

        // The zoom transition and the input block only apply when the host is a
        // BaseActivity.
        BaseActivity norlaniaActivity = getNorlaniaActivity();
        if (norlaniaActivity != null) {
            norlaniaActivity.overridePendingTransition(R.anim.zoom_aus_bildmitte, R.anim.dim);
            norlaniaActivity.blockUserInput(true);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle arguments = getArguments();

        // Kunde
        if (arguments != null) {
            Kunde kunde = arguments.getParcelable("ARG_KUNDE");
            if (kunde != null)
                this.kunde = kunde;
        }

        // Later code calls kunde.getKid() without a null check, so a missing customer is caught
        // here.
        Assertions.assertNotNull(this.kunde, "Fragment ohne zugehörigen Kunden initialisiert! (null)");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_bildseite_recyclerview, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        BildseiteRecyclerView recyclerView = getView().findViewById(ViewIds.recyclerView);

        // Adds padding for the header above the list. getHeaderHeight measures it.
        setupHeaderSpaces(recyclerView, true);

        AppCompatActivity bildseiteActivity = getBildseiteActivity();

        if (bildseiteActivity != null) {
            header = bildseiteActivity.findViewById(R.id.tab_strip_holder);

            // Each row has three spans. The adapter's per-position span size sets how wide each
            // item is. For example, an item with span 3 fills a whole row.
            GridLayoutManager manager = new GridLayoutManager(getContext(), 3);

            manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    return adapter.getSpanSize(position);
                }
            });

            ((BildseiteRecyclerView) getView().findViewById(ViewIds.recyclerView)).setLayoutManager(manager);

            // The adapter is created only when the Bildseite activity is present. The loading and
            // callback code relies on it.
            adapter = new WundAnhaengeGridViewAdapter(this, bildseiteActivity);

            adapter.setOnRetryListener(new RetryCallback());

            ((BildseiteRecyclerView) getView().findViewById(ViewIds.recyclerView)).setAdapter(adapter);
        }
    }

    /**
     * Called from the adapter's retry action. It runs loadFotos again, with the same guards and
     * the same arguments.
     */
    private final class RetryCallback extends Lambda<Unit> implements Function0<Unit> {

        RetryCallback() {
            super(0);
        }

        public void onRetry() {
            loadFotos();
        }

        @Override
        public Unit invoke() {
            onRetry();
            return Unit.INSTANCE;
        }
    }

    @Override
    protected float getHeaderHeight() {
        // Works out the header offset from the recycler view and the tab strip found in
        // onViewCreated.
        return computeHeaderOffset(getView().findViewById(ViewIds.recyclerView), header);
    }

    @Override
    public String getTabTitle(Context ctx) {
        return ctx.getString(R.string.wunddoku_anhaenge);
    }

    @Override
    public String getScreenName() {
        return "BildseiteWunddokuAnhaengeFragment";
    }
}
