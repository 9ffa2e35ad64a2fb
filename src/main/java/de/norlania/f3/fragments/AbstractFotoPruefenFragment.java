/*
 * Shows a set of photos in a NorlaniaViewPager, where subclasses supply the id list through
 * createFotoIds and the start photo id and toolbar title are kept in fragment argument properties.
 * In onViewCreated a FotoPagerAdapter is built over a loader backed by the app's CupboardDao,
 * filled with the lazily created id list, registered as page change listener and moved to the page
 * of getFotoId. The adapter calls back into onImageBound and onImageRecycled, and each ImageView
 * keeps one ZoomPanHelper in its view tag. Zoom changes switch pager swiping off unless the photo
 * is at minimum zoom, and onAction puts the title on the host AppInAppActivity's toolbar and makes
 * the action bar's first image button trigger a back press.
 */
package de.norlania.f3.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.core.view.ViewGroupKt;

import de.norlania.f3.activities.AppInAppActivity;
import de.norlania.f3.adapter.fotos.FotoImageLoader;
import de.norlania.f3.adapter.fotos.FotoPagerAdapter;
import de.norlania.f3.adapter.fotos.FotoViewHolder;
import de.norlania.f3.adapter.fotos.LongIdFotoLoadTask;
import de.norlania.state.app.AppTask;
import de.norlania.f3.app.BaseActivity;
import de.norlania.state.app.NorlaniaApp;
import de.norlania.state.app.NorlaniaFragment;
import de.norlania.f3.de.full.R;
import de.norlania.f3.io.CupboardDao;
import de.norlania.f3.view.NorlaniaViewPager;

import app.helpers.ImageDimensions;
import app.helpers.PhotoHelper;
import app.helpers.ZoomPanHelper;
import app.android.FragmentArgument;
import app.resources.ViewIds;
import app.log.Logger;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.MutablePropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KProperty;
import kotlin.sequences.Sequence;

import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

/**
 * Base fragment that shows photos, selected by their ids, in a swipeable pager.
 */
public abstract class AbstractFotoPruefenFragment extends NorlaniaFragment implements FotoViewHolder.ImageListener, ZoomPanHelper.ZoomListener {

    /**
     * Fixed at construction and handed to the adapter in onViewCreated.
     */
    private final PhotoHelper.PhotoKind fototyp;
    /**
     * Only appears formatted into the verbose log of onImageRecycled.
     */
    private final ImageDimensions.Builder dimensions = new ImageDimensions.Builder();

    /**
     * Hold the start photo id and the title; each is read and written with its own PROPERTIES
     * entry as the property key.
     */
    private final FragmentArgument fotoIdProperty = new FragmentArgument();
    private final FragmentArgument titleProperty = new FragmentArgument();

    /**
     * Null until onViewCreated builds it.
     */
    private FotoPagerAdapter<Long> adapter;

    /**
     * KEIN_TASK is passed to the base fragment because this screen has no app task of its own.
     */
    public AbstractFotoPruefenFragment(final PhotoHelper.PhotoKind fotoType) {
        super(AppTask.KEIN_TASK);
        fototyp = fotoType;
    }

    protected final void setFotoId(long id) {
        this.fotoIdProperty.setValue(this, PROPERTIES[0], id);
    }

    protected final long getFotoId() {
        // Goes through Number so the stored boxed value is turned into a primitive long.
        return ((Number) this.fotoIdProperty.getValue(this, PROPERTIES[0])).longValue();
    }

    protected final void setTitle(@NonNull String title) {
        this.titleProperty.setValue(this, PROPERTIES[1], title);
    }

    protected final String getTitle() {
        return (String) this.titleProperty.getValue(this, PROPERTIES[1]);
    }

    private FotoImageLoader<Long> createImageLoader(final CupboardDao controller) {
        return LongIdFotoLoadTask.createLoader(controller, true, 0);
    }

    @NonNull
    private List<Long> getFotoIds() {
        // The first call runs createFotoIds through the lazy holder; later calls get the same list
        // back without calling it again.
        return (List<Long>) fotoIds.getValue();
    }

    /**
     * @return fotoIds provide a list of IDs which are used to populate the ViewPager with
     * foto data
     */
    protected abstract List<Long> createFotoIds();

    // --------------------------
    // Overwritten super methods
    // --------------------------

    @Override
    public View onCreateView(
            final LayoutInflater inflater, final ViewGroup container,
            final Bundle savedInstanceState
    ) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(
            R.layout.fragment_foto_pruefen, container, false
        );
    }

    @Override
    public void onViewCreated(final View view, @Nullable final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        final NorlaniaApp app = NorlaniaApp.getInstance();
        // The message factory is the dao the image loader reads photos from.
        CupboardDao storage = app.getCore().getMessageFactory();

        BaseActivity norlaniaActivity = getNorlaniaActivity();
        // Fails fast with a NullPointerException when the host isn't a norlania activity, before any
        // adapter is built.
        Objects.requireNonNull(norlaniaActivity);
        final FotoImageLoader<Long> imageLoader = createImageLoader(storage);
        adapter = new FotoPagerAdapter<>(norlaniaActivity, imageLoader, this, fototyp);

        // Items are added before the pager gets the adapter, so positionOf below can find the
        // start id.
        adapter.addItems(getFotoIds());

        final NorlaniaViewPager viewPager = getView().findViewById(ViewIds.viewPager);
        viewPager.setAdapter(adapter);

        // The adapter also listens to page changes so it learns which photo is on screen.
        viewPager.addOnPageChangeListener(adapter);
        // Must follow setAdapter, since the pager can only move to a page its adapter holds.
        viewPager.setCurrentItem(adapter.positionOf(getFotoId()));
    }

    @Override
    public void onImageRecycled(final FotoImageLoader.CachedFoto foto, final ImageView imageView) {
        final ZoomPanHelper zoomPanHelper = getZoomPanHelper(imageView);
        // Registering here lets onZoomChanged lock or free swiping for this image.
        zoomPanHelper.setZoomListener(this);
        Logger.getLogger().verbose(7, "FotoPruefenFragment.fotoActive",
                String.format(Locale.getDefault(), "image dimension: %s", dimensions)
        );

        onAction(); // sets the title of the activity
    }

    @Override
    public void onAction() {
        // Does nothing unless the host is an AppInAppActivity.
        final AppInAppActivity activity = getHostAs(AppInAppActivity.class);

        if (activity != null) {
            activity.applyToolbar(getTitle(), null, true);

            // the first matching child of the default action bar closes the activity
            final View actionBar = activity.findViewById(R.id.actionbar_default);
            View btnCloseActivity = findCloseBtn(actionBar);

            if (btnCloseActivity != null) {
                // setOnClickListener replaces any earlier listener, so repeated onAction calls
                // leave a single handler.
                btnCloseActivity.setOnClickListener(view -> closeActivity(activity, view));
            }
        }
    }

    /**
     * Only looks at direct children of the action bar and returns the first one of type AppCompatImageButton. Returns
     * null if the bar isn't a ViewGroup or nothing matches.
     */
    private View findCloseBtn(View actionBar) {
        if (actionBar instanceof ViewGroup) {
            Sequence<View> children = ViewGroupKt.getChildren((ViewGroup) actionBar);
            if (children != null) {
                for (Iterator<View> iterator = children.iterator(); iterator.hasNext(); ) {
                    View child = iterator.next();
                    if (child instanceof AppCompatImageButton) {
                        return child;
                    }
                }
            }
        }

        return null;
    }

    @NonNull
    private ZoomPanHelper getZoomPanHelper(ImageView imageView) {
        // Any tag that isn't a ZoomPanHelper is treated as absent and overwritten below, giving
        // each ImageView at most one helper that is reused across bind and recycle.
        ZoomPanHelper zoomPanHelper = (imageView.getTag() instanceof ZoomPanHelper)
                ? (ZoomPanHelper) imageView.getTag() : null;
        if (zoomPanHelper == null) {
            zoomPanHelper = new ZoomPanHelper(imageView);
            imageView.setTag(zoomPanHelper);
        }
        return zoomPanHelper;
    }

    @Override
    public boolean isActionable() {
        return false;
    }

    @Override
    public void onZoomChanged(final ZoomPanHelper zoomPanHelper) {
        final NorlaniaViewPager viewPager = getView().findViewById(ViewIds.viewPager);
        // Swiping is only allowed at minimum zoom, so drags on a zoomed photo stay with the zoom
        // helper instead of changing the page.
        viewPager.setSwipeable(zoomPanHelper.isAtMinZoom());
    }

    @Override
    public String getScreenName() {
        return "FotoPruefenFragment";
    }

    @Override
    public void onImageBound(final FotoImageLoader.CachedFoto foto, final ImageView imageView) {
        final ZoomPanHelper zoomPanHelper = getZoomPanHelper(imageView);

        // Reuses the view's existing helper and gives it the newly bound bitmap.
        zoomPanHelper.attachPreDrawListener();
        zoomPanHelper.setContentBitmap(foto.bitmap);
    }

    // ------------------------------------------------------------------------------
    // Static Attributes
    // ------------------------------------------------------------------------------

    static final KProperty[] PROPERTIES = new KProperty[]{
            Reflection.mutableProperty1(new MutablePropertyReference1Impl(
                Reflection.getOrCreateKotlinClass(AbstractFotoPruefenFragment.class), "fotoId", "getFotoId()J"
            )),
            Reflection.mutableProperty1(new MutablePropertyReference1Impl(
                Reflection.getOrCreateKotlinClass(AbstractFotoPruefenFragment.class), "title",
                "getTitle()Ljava/lang/String;"
            )),
            null
    };

    public static final Companion companion = new Companion(null);

    // ------------------------------------------------------------------------------
    // Attributes
    // ------------------------------------------------------------------------------

    private final Lazy fotoIds;

    {
        // Defers createFotoIds until getFotoIds first needs it, so the abstract method isn't run
        // while the instance initializer is still constructing the object.
        class FotoIdListSupplier extends Lambda<List<? extends Long>> implements Function0<List<? extends Long>> {
            FotoIdListSupplier() {
                // Zero is the arity of the function, which takes no arguments.
                super(0);
            }

            @Override
            public final List<Long> invoke() {
                return AbstractFotoPruefenFragment.this.createFotoIds();
            }
        }

        this.fotoIds = LazyKt.lazy(new FotoIdListSupplier());
    }

    private static void closeActivity(AppInAppActivity activity, View buttonView) {
        // The button's view is ignored; closing is a plain back press on the host.
        activity.onBackPressed();
    }

    public static final class Companion {
        private Companion() {
        }

        public /* synthetic */ Companion(DefaultConstructorMarker $constructor_marker) {
            this();
        }
    }
}
