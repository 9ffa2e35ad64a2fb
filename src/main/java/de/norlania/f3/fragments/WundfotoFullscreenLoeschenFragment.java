/*
 * Shows a customer's wound photos full screen in a swipeable pager with zoom, and lets a photo be
 * deleted after confirmation. The generic type T is the photo key. Subclasses decide how the key
 * list is loaded, how the start key is read from the arguments, which image loader is used and
 * what deletion does. onCreate reads the customer id and picks the start photo, onViewCreated
 * fills the pager and jumps to that photo, and the image callbacks from FotoViewHolder set up
 * zooming, the delete button and the toolbar title. WundfotoIdFragment works on locally stored ids
 * and deletes them, while WundfotoVerlaufFragment shows history URLs and only logs a warning on
 * delete.
 */
package de.norlania.f3.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;

import androidx.fragment.app.DialogFragment;

import butterknife.BindView;
import butterknife.OnClick;

import de.norlania.f3.activities.AppInAppActivity;
import de.norlania.f3.adapter.fotos.FotoImageLoader;
import de.norlania.f3.adapter.fotos.FotoPagerAdapter;
import de.norlania.f3.adapter.fotos.FotoViewHolder;
import de.norlania.f3.adapter.fotos.LongIdFotoLoadTask;
import de.norlania.f3.adapter.fotos.WebFotoLoader;
import de.norlania.state.app.AppTask;
import de.norlania.state.app.BaseUnbindingScreen;
import de.norlania.state.app.NorlaniaApp;
import de.norlania.f3.de.full.R;
import de.norlania.f3.dialog.InfoDialogFragment;
import de.norlania.f3.io.CupboardDao;
import de.norlania.f3.io.NorlaniaSimpleStorage;
import de.norlania.f3.models.BackendId;
import de.norlania.f3.models.TaetigkeitHelper;
import de.norlania.f3.models.cupboard.KundeMitInfo;
import de.norlania.f3.models.cupboard.WundFoto;
import de.norlania.f3.models.ui.PhotoUrl;
import de.norlania.f3.view.NorlaniaViewPager;

import app.core.SessionService;
import app.helpers.ImageDimensions;
import app.helpers.PhotoHelper;
import app.helpers.ZoomPanHelper;
import app.log.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows related wound pictures and allows to delete some of them.
 */
public abstract class WundfotoFullscreenLoeschenFragment<T> extends BaseUnbindingScreen implements FotoViewHolder.ImageListener, ZoomPanHelper.ZoomListener {

    /**
     * Argument keys shared by buildIntent, the subclasses' newIntent methods and onCreate.
     */
    private static final String ARG_KID = "ARG_KID";
    private static final String ARG_WUNDFOTO_ID = "ARG_WUNDFOTO_ID";

    @BindView(R.id.pager)
    protected NorlaniaViewPager m_pager;

    @BindView(R.id.button_foto_loeschen)
    protected ImageButton m_löschenButton;

    private final ImageDimensions.Builder sizeInfo = new ImageDimensions.Builder();
    protected FotoPagerAdapter<T> adapter;
    private List<T> fotoList;
    /**
     * Start photo chosen in onCreate; onViewCreated moves the pager to its position.
     */
    private T currentFoto;
    /**
     * Description of the photo last reported by onImageRecycled; onAction passes it to the
     * toolbar.
     */
    private String fotoTitle;
    private BackendId backendId;

    public WundfotoFullscreenLoeschenFragment() {
        super(AppTask.KEIN_TASK);
    }

    @Override
    public void onImageBound(final FotoImageLoader.CachedFoto foto, final ImageView imageView) {
        // The helper cached on the view gets a pre-draw listener and the photo's bitmap, so zoom
        // and pan act on the image just bound.
        ZoomPanHelper zph = getOrCreateTag(imageView);
        zph.attachPreDrawListener();
        zph.setContentBitmap(foto.bitmap);
    }

    /**
     * The view's tag caches one ZoomPanHelper per ImageView, so a view reused for another photo
     * keeps its helper instead of getting a new one; the tag must hold nothing else, or the cast
     * fails.
     */
    private ZoomPanHelper getOrCreateTag(final ImageView imageView) {
        ZoomPanHelper zoomPanHelper = (ZoomPanHelper) imageView.getTag();
        if (zoomPanHelper != null)
            return zoomPanHelper;
        zoomPanHelper = new ZoomPanHelper(imageView);
        imageView.setTag(zoomPanHelper);
        return zoomPanHelper;
    }

    @Override
    public void onImageRecycled(final FotoImageLoader.CachedFoto foto, final ImageView imageView) {
        ZoomPanHelper zph = getOrCreateTag(imageView);
        // Registers this fragment for zoom changes, shows the delete button only for photos whose
        // status is Löschbar, and updates the toolbar with the photo's description.
        zph.setZoomListener(this);
        Logger.getLogger().verbose(7, "WundfotoFSLoeschen.fotoActive", String.format("image dimension: %s", sizeInfo));
        // The button is null whenever the views are not bound, for example after unbinding.
        if (m_löschenButton != null) {
            m_löschenButton.setVisibility(foto.status == WundFoto.Status.Löschbar ? View.VISIBLE : View.GONE);
        }
        fotoTitle =foto.getDescription();
        onAction();
    }


    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args == null) {
            Logger.getLogger().warn(7, "WundfotoFSLoeschen.onCreate", "no arguments available.");
        } else {
            backendId = args.getParcelable(ARG_KID);
            fotoList = loadFotoList();
            // Presence is tested with get because getLong on a missing key returns 0 instead of
            // null.
            if(args.get(ARG_WUNDFOTO_ID) == null) {
                Logger.getLogger().warn(7, "WundfotoFSLoeschen.onCreate", "no Foto ids supplied.");
                // Without a start id the first photo is used, or null when the list is null or
                // empty.
                currentFoto = fotoList == null || fotoList.isEmpty() ? null : fotoList.get(0);
            } else {
                currentFoto = readFotoId(args);
            }
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_wundfoto_fullscreen_loeschen, container, false);
        bindViews(view);
        // Stays hidden until onImageRecycled decides from the photo's status.
        m_löschenButton.setVisibility(View.GONE);
        return view;
    }

    @Override
    public void onAction() {
        // The toolbar is set only when the host is an AppInAppActivity and a customer with info
        // exists for backendId; until a photo has been reported, fotoTitle is still null.
        AppInAppActivity host = getHostAs(AppInAppActivity.class);
        if (host != null) {
            KundeMitInfo kundeMitInfo = NorlaniaApp.getInstance().getCore().getMessageFactory().findKundeMitInfo(backendId);
            if (kundeMitInfo != null) {
                host.applyToolbar(TaetigkeitHelper.bezeichnerKundeLang(kundeMitInfo.kunde()), fotoTitle, true);
            }
        }
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        CupboardDao cupboardDao = NorlaniaApp.getInstance().getCore().getMessageFactory();
        adapter = new FotoPagerAdapter<>(getNorlaniaActivity(), createAdapter(cupboardDao), this, PhotoHelper.PhotoKind.WUND_FOTO);
        // The list is loaded again here instead of reusing the one read in onCreate.
        adapter.addItems(loadFotoList());
        m_pager.setAdapter(adapter);
        m_pager.addOnPageChangeListener(adapter);
        m_pager.setCurrentItem(adapter.positionOf(currentFoto));
    }

    @OnClick(R.id.button_foto_loeschen)
    protected void onLöschenClicked() {
        // Cancel pops the fragment back stack; confirm deletes the photo the pager shows at that
        // moment.
        InfoDialogFragment.DialogCallback cancelCallback = this::dismissDialog;
        InfoDialogFragment.DialogCallback confirmCallback = this::onDeleteConfirmed;

        new InfoDialogFragment.Builder()
                .neutralButton(getContext().getString(R.string.foto_löschen_abbrechen), cancelCallback)
                .dangerButton(getContext().getString(R.string.foto_löschen_bestätigen), confirmCallback)
                .verticalList(true)
                .build().show(getFragmentManager(), "DELETE_DIALOG_ID");
    }

    private void onDeleteConfirmed(final DialogFragment dialog) {
        // Uses the current pager item rather than currentFoto, so the photo the user swiped to is
        // the one deleted.
        T wundfotoId = adapter.getCurrentItem();
        deleteFoto(wundfotoId);
    }

    protected abstract void deleteFoto(T wundfotoId);

    private void dismissDialog(final DialogFragment dialog) {
        getFragmentManager().popBackStack();
    }

    @Override
    public String getScreenName() {
        return "WundfotoFSLoeschen";
    }

    @Override
    public void onZoomChanged(final ZoomPanHelper zoomPanHelper) {
        // Swiping between photos is allowed only at minimum zoom, so dragging a zoomed image pans
        // it instead of changing the page.
        m_pager.setSwipeable(zoomPanHelper.isAtMinZoom());
    }

    @Override
    public boolean isActionable() {
        return false;
    }

    protected abstract T readFotoId(Bundle args);

    protected BackendId getBackendId() {
        return backendId;
    }

    protected abstract FotoImageLoader<T> createAdapter(CupboardDao cupboardDao);

    protected abstract List<T> loadFotoList();

    /**
     * Adds the customer id to the given bundle, which is changed in place, and returns an intent
     * that has AppInAppActivity host the target class by its name.
     */
    protected static <T extends WundfotoFullscreenLoeschenFragment<?>> Intent buildIntent(
            final Context context,
            final Bundle args,
            final Class<T> targetClass,
            final BackendId kdid) {
        args.putParcelable(ARG_KID, kdid);
        return AppInAppActivity.createIntent(context, targetClass.getName(), args);
    }

    public static class WundfotoIdFragment extends WundfotoFullscreenLoeschenFragment<Long> {

        public static Intent newIntent(final Context context, final Long wundfotoId, final BackendId kdid) {
            Bundle args = new Bundle();
            // A null id leaves the key out, so onCreate falls back to the first photo.
            if (wundfotoId != null) {
                args.putLong(ARG_WUNDFOTO_ID, wundfotoId);
            }
            return buildIntent(context, args, WundfotoIdFragment.class, kdid);
        }

        @Override
        protected Long readFotoId(final Bundle args) {
            // Called only when the key is present, so the 0 default of getLong does not occur
            // here.
            return args.getLong(ARG_WUNDFOTO_ID);
        }

        @Override
        protected void deleteFoto(final Long wundfotoId) {

            CupboardDao cupboardDao = NorlaniaApp.getInstance().getCore().getMessageFactory();
            cupboardDao.deleteWundFoto(wundfotoId);
            Activity activity = getNorlaniaActivity();
            if (activity != null) {
                NorlaniaSimpleStorage simpleStore = new NorlaniaSimpleStorage(activity);
                simpleStore.setActionBarSaved(true);
                activity.finish();
            }
        }

        @Override
        protected FotoImageLoader<Long> createAdapter(final CupboardDao cupboardDao) {
            return LongIdFotoLoadTask.createLoader(cupboardDao, true, 0);
        }

        @Override
        protected List<Long> loadFotoList() {
            SessionService core = NorlaniaApp.getInstance().getCore();
            CupboardDao cupboardDao = core.getMessageFactory();
            // Ids are listed for the customer and the current order's daid.
            return cupboardDao.listWundFotoIds(getBackendId(), new BackendId(core.getOrder().daid().get()));
        }
    }

    public static class WundfotoVerlaufFragment extends WundfotoFullscreenLoeschenFragment<PhotoUrl> {
        private static final String ARG_WUNDFOTO_VERLAUF = "ARG_WUNDFOTO_VERLAUF";

        /**
         * The history links are stored in the arguments and become the pager's photo list through
         * loadFotoList.
         */
        static Intent newIntent(final Context context,
                                final PhotoUrl wundfoto,
                                final ArrayList<PhotoUrl> verlaufsLinks,
                                final BackendId kdid) {
            Bundle args = new Bundle();
            if (wundfoto != null) {
                args.putParcelable(ARG_WUNDFOTO_ID, wundfoto);
            }
            args.putParcelableArrayList(ARG_WUNDFOTO_VERLAUF, verlaufsLinks);
            return buildIntent(context, args, WundfotoVerlaufFragment.class, kdid);

        }

        @Override
        protected PhotoUrl readFotoId(final Bundle args) {
            return args.getParcelable(ARG_WUNDFOTO_ID);
        }

        @Override
        protected void deleteFoto(final PhotoUrl wundfotoId) {
            // History photos cannot be deleted; confirming only logs a warning.
            Logger.getLogger().warn(7, "WundfotoFSLoeschen", "Löschen von Fotos im Verlauf nicht möglich.");
        }

        @Override
        protected FotoImageLoader<PhotoUrl> createAdapter(final CupboardDao cupboardDao) {
            return WebFotoLoader.createLoader(cupboardDao, true, 0);
        }

        @Override
        protected List<PhotoUrl> loadFotoList() {
            // Without arguments an empty list is returned. If the arguments lack the history key,
            // getParcelableArrayList gives null, and onCreate's fallback treats that like an empty
            // list.
            Bundle args = getArguments();
            if (args != null) {
                return args.getParcelableArrayList(ARG_WUNDFOTO_VERLAUF);
            }
            Logger.getLogger().warn(7, "WundfotoFSLoeschen", "Fehlende Urls für Verlauf.");
            return new ArrayList<>();
        }
    }

}
