/*
 * Holds the views of one photo list row and binds an item to them, showing a cached image at once
 * or a loading animation while a LoadFotoTask fetches and decodes it. bind records the new item
 * and keeps a running task when the item is unchanged. Otherwise it cancels that task and calls
 * startLoad, which asks the FotoImageLoader for a cached result before creating a task. showResult
 * sets the bitmap, the title row and an image size derived from the screen width. The holder
 * stores itself as the view's tag so an adapter can reuse it with a recycled view, and it informs
 * an optional ImageListener.
 */
package de.norlania.f3.adapter.fotos;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import de.norlania.f3.adapter.fotos.FotoImageLoader.CachedFoto;
import de.norlania.f3.de.full.R;
import de.norlania.f3.holders.LadeDatenAnimationViewgroupHolder;

import app.helpers.PhotoHelper;
import app.util.ValueUtils;

import java.lang.ref.WeakReference;

/**
 * Hält die Views eines Foto-Listeneintrags und bindet ein Item daran, dessen Bild asynchron
 * geladen wird.
 * <p/>
 * Diese Klasse wird als Tag an die View gehängt, damit sie beim Wiederverwenden der View
 * erneut genutzt werden kann.
 */
public class FotoViewHolder<T> implements View.OnClickListener {

    @BindView(R.id.adapteritem_foto_imageview) protected ImageView m_imageView;
    @BindView(R.id.wundfoto_divider) protected View m_separator;
    @BindView(R.id.verlauf_item_container) protected View m_titel_container;
    @BindView(R.id.verlauf_item_titel) protected TextView m_titel;
    @BindView(R.id.verlauf_item_subtitel) protected TextView m_subtitel;
    @BindView(R.id.async_load) protected ViewGroup m_loadDataRoot;

    /**
     * Task loading the current item's image, or null; set only in startLoad and cleared by
     * cancelStaleLoad.
     */
    private LoadFotoTask<T> loadTask;
    private T item;
    private final ItemClickListener<T> clickListener;
    private final ImageListener imageListener;
    private final WeakReference<Activity> activityRef;
    private LadeDatenAnimationViewgroupHolder loadDataHolder;
    /**
     * Changed only through setLoaded, which also re-checks the ImageListener callback.
     */
    private boolean loaded;
    /**
     * showTitle decides whether the title row is shown at all and is set before each bind;
     * showTitles is only passed to CachedFoto when asking for title and subtitle text.
     */
    private boolean showTitle;
    private final boolean showTitles;
    private final PhotoHelper.PhotoKind photoType;
    private CachedFoto result;

    /**
     * Erstellt einen Viewholder, der die nötigen Komponenten aus dem übergebenen View bindet.
     *
     * @param view          Eine View, die als ListItem genutzt wird
     * @param activityRef   Weak-Ref auf aktuelle Activity für das Berechnen der Bildgrößen
     * @param clickListener Listener, der beim Click auf das Bild gerufen wird
     */
    FotoViewHolder(
            View view, WeakReference<Activity> activityRef,
            ItemClickListener<T> clickListener,
            ImageListener imageListener,
            boolean showTitles,
            PhotoHelper.PhotoKind photoType
    ) {
        // ButterKnife fills the annotated view fields first, because the click registration and
        // the load animation holder below use them.
        ButterKnife.bind(this, view);
        this.clickListener = clickListener;
        this.imageListener = imageListener;
        this.showTitles = showTitles;
        if (clickListener != null) {
            m_imageView.setOnClickListener(this);
        }
        // The tag lets FotoListAdapter.getView find and reuse this holder for a recycled row.
        view.setTag(this);
        initLoadDataHolder();
        this.activityRef = activityRef;
        this.photoType = photoType;
    }

    /**
     * Entfernt das aktuelle Bild aus dem Holder , sodass keins mehr gebunden ist
     */
    final void clearImage() {
        // Shows a transparent image and forgets item and result; loadTask is left untouched.
        this.m_imageView.setImageResource(android.R.color.transparent);
        item = null;
        result = null;
    }

    /**
     * Prüft ob der aktuelle Task, der das Bild für das vorherige Item lädt, für das neue
     * Item immer noch aktuell ist. Er wird ggf. abgebrochen.
     *
     * @param previousItem das zuvor gebundene Item
     * @return true, wenn der laufende Task weiterhin gültig ist
     */
    private boolean cancelStaleLoad(T previousItem) {

        // Prüfen, ob ein (noch) relevanter Task vorliegt
        if (loadTask != null && !loadTask.isCancelled()) {

            // previousItem is the item bound before, item the new one; with null-safe equality a
            // rebind of the same item returns true while a non-cancelled task exists, so no second
            // load starts.
            boolean sameItem = ValueUtils.equalsNullSafe(previousItem, item);
            if (sameItem) {
                // aktueller Task bleibt relevant
                return true;
            } else {
                // falls ein Task für ein anderes Item lädt, wird er gecancelt
                loadTask.cancel(true);
            }
        }
        // Reached when there was no task, it was already cancelled or it was just cancelled;
        // returning false makes bind start a new load.
        loadTask = null;
        return false;
    }

    final T getItem() {
        return item;
    }

    final void bind(T item, FotoImageLoader<T> loader) {
        // Loaded state and result are reset first, so the ImageListener is not called for the old
        // image; previousItem must be captured before item is overwritten because cancelStaleLoad
        // compares the two.
        setLoaded(false);
        this.result = null;
        T previousItem = this.item;
        this.item = item;
        if (!cancelStaleLoad(previousItem)) {
            startLoad(loader);
        }
    }

    public static int getThumbnailWidth(Activity context) {
        DisplayMetrics dm = new DisplayMetrics();
        context.getWindowManager().getDefaultDisplay().getMetrics(dm);
        // One eighth of the display width in pixels, with integer division: 135 for a 1080 px wide
        // screen.
        return dm.widthPixels / 8;
    }

    public static int getImageSize(Activity context) {
        int width = getThumbnailWidth(context);
        // Six thumbnail widths, 810 px in the 1080 px example; showImage uses it as both width and
        // height of the image.
        return 6 * width;
    }

    private void notifyImageShown() {
        // onImageRecycled is called only while a result is set and loaded is true, so the
        // setLoaded(false) in bind never triggers it.
        if (imageListener != null && result != null && loaded) {
            imageListener.onImageRecycled(result, this.m_imageView);
        }
    }

    final void setLoaded(boolean isLoaded) {
        this.loaded = isLoaded;
        notifyImageShown();
    }

    final void showPlaceholder(int placeholder) {
        ImageView m_imageView = this.m_imageView;
        if (m_imageView != null) {
            m_imageView.setImageResource(placeholder);
            showImage();
        }
    }

    private void hideTitle() {
        if (m_titel_container != null) {
            m_titel_container.setVisibility(View.GONE);
        }
    }

    private void showImage() {

        m_imageView.setVisibility(View.VISIBLE);
        if (m_loadDataRoot != null) {
            m_loadDataRoot.setVisibility(View.GONE);
        }

        // Resizing happens only while the activity is still reachable and the layout has a
        // separator; the casts require both views to have LinearLayout parameters.
        Activity activity = activityRef.get();
        if (activity != null && m_separator != null) {
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) this.m_imageView.getLayoutParams();
            params.height = params.width = getImageSize(activity);
            m_imageView.setLayoutParams(params);

            LinearLayout.LayoutParams separatorParams = (LinearLayout.LayoutParams) this.m_separator.getLayoutParams();
            separatorParams.height = getThumbnailWidth(activity);
            m_separator.setLayoutParams(separatorParams);
        }

        // showResult sets result before calling here, while showPlaceholder does not, so
        // onImageBound follows only real results.
        if (imageListener != null && result != null) {
            imageListener.onImageBound(result, this.m_imageView);
        }

        notifyImageShown();
    }

    private void initLoadDataHolder() {
        // m_loadDataRoot is a required binding, so it is already set when the constructor calls
        // this.
        loadDataHolder = new LadeDatenAnimationViewgroupHolder(this.m_loadDataRoot);

        loadDataHolder.setLoadingTitleVisible(false);
        loadDataHolder.hideLoadingMessage();
    }

    private void showLoading() {

        if (m_loadDataRoot != null) {
            m_loadDataRoot.setVisibility(View.VISIBLE);
        }

        if (loadDataHolder != null) {
            loadDataHolder.setLoadingTitleVisible(false);
            loadDataHolder.hideLoadingMessage();
            loadDataHolder.setLoadingIcon(R.drawable.icon_camera);
            loadDataHolder.setState(LadeDatenAnimationViewgroupHolder.LoadState.LOADING);
        }

        if (m_imageView != null) {
            m_imageView.setVisibility(View.GONE);

        }
    }

    final void showResult(CachedFoto result) {
        this.result = result;
        ImageView m_imageView = this.m_imageView;
        if (m_imageView != null) {
            m_imageView.setImageBitmap(result.bitmap);

            if (showTitle) {
                // The title container is filled only when the adapter asked for titles; otherwise
                // it is hidden.
                showTitle(result.getSubtitle(showTitles), result.getTitle(showTitles));
            } else {
                hideTitle();
            }
            showImage();
        }
    }

    private void showTitle(String titel, String subtitel) {

        if (m_titel_container != null) {

            m_titel_container.setVisibility(View.VISIBLE);
            if (m_titel != null) {
                m_titel.setText(titel);
            }
            if (m_subtitel != null) {
                m_subtitel.setText(subtitel);
            }
        }
    }

    private void startLoad(FotoImageLoader<T> loader) {
        // A cache hit is shown synchronously without a task; otherwise the loading animation
        // replaces the image and the title stays hidden while loading.
        CachedFoto cached = loader.getCached(item);
        if (cached != null) {
            showResult(cached);
        } else {
            showLoading();
            hideTitle();
            loadTask = loader.createTask(item, this, photoType);
            // execute runs doInBackground off the UI thread; the task holds this holder and the
            // loader only through weak references.
            loadTask.execute();
        }
    }

    final void setShowTitle(boolean showTitle) {
        this.showTitle = showTitle;
    }

    @Override
    public void onClick(View v) {
        // The listener is registered only when clickListener is non-null; item is null here after
        // clearImage.
        clickListener.onItemClick(v, item);
    }

    public interface ImageListener {
        void onImageBound(CachedFoto foto, ImageView imageView);

        void onImageRecycled(CachedFoto foto, ImageView imageView);
    }

    public interface ItemClickListener<T> {
        void onItemClick(View v, T item);
    }
}
