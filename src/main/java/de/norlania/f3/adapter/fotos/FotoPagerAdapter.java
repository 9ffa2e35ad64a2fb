/*
 * Pages through a list of items in a ViewPager, one full-screen photo view per page, reusing views
 * across pages. instantiateItem takes a view from the recycle queue or inflates one, binds its
 * holder to the item through the shared loader and records the view by position. destroyItem
 * detaches the view, clears its image and queues it for reuse. As the page-change listener, the
 * adapter tracks the current position and switches the loaded state from the old page's holder to
 * the new one's. The activity is held weakly, and once it is gone no page view is created.
 */
package de.norlania.f3.adapter.fotos;

import android.app.Activity;
import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.helpers.PhotoHelper;
import app.log.Logger;
import de.norlania.f3.de.full.R;

import java.lang.ref.WeakReference;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Queue;

public class FotoPagerAdapter<T> extends PagerAdapter implements ViewPager.OnPageChangeListener {
    private final WeakReference<Activity> activityRef;
    private int currentPosition;
    private final List<T> items = new ArrayList<>();
    /**
     * Views currently attached, keyed by page position; setItemActive finds holders here.
     */
    private final SparseArray<View> views = new SparseArray<>();
    /**
     * Detached views waiting for reuse, handed out in the order destroyItem queued them.
     */
    private final Queue<View> recycledViews = new ArrayDeque<>();
    private final PhotoHelper.PhotoKind callback;
    private FotoViewHolder.ImageListener listener;
    private final FotoImageLoader<T> loader;

    public FotoPagerAdapter(Activity activity, FotoImageLoader<T> loader, FotoViewHolder.ImageListener listener, PhotoHelper.PhotoKind callback) {
        this.activityRef = new WeakReference<>(activity);
        this.loader = loader;
        this.listener = listener;
        this.callback = callback;
    }

    public final void addItems(List<T> newItems) {
        items.addAll(newItems);
    }

    /**
     * Throws IndexOutOfBoundsException when the list is empty, since currentPosition starts at 0.
     */
    public T getCurrentItem() {
        return items.get(currentPosition);
    }

    /**
     * Returns -1 for an absent item and the first index when an item occurs more than once.
     */
    public int positionOf(T item) {
        return items.indexOf(item);
    }

    @Override
    public void onPageSelected(int position) {
        // The previous page is switched off before currentPosition moves, so it stops being marked
        // loaded before the new page is.
        setItemActive(currentPosition, false);
        currentPosition = position;
        setItemActive(currentPosition, true);
    }

    private void setItemActive(int pos, boolean active) {
        View retView = views.get(pos);
        // Pages not yet instantiated have no entry, and views without a holder tag are skipped.
        if (retView != null && retView.getTag() != null) {
            FotoViewHolder<?> holder = (FotoViewHolder<?>) retView.getTag();
            holder.setLoaded(active);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Logger.getLogger().verbose(7, "FotoPagerAdapter", "loading pos " + position);
        Context context = activityRef.get();
        if (context != null) {
            T item = items.get(position);
            View retView;

            if (recycledViews.isEmpty()) {
                retView = LayoutInflater.from(context).inflate(R.layout.fragment_wundfoto_fullscreen_image, container, false);
            } else {
                retView = recycledViews.poll();
            }
            views.put(position, retView);

            // A reused view whose tag already holds a holder keeps it; only a view without a tag
            // gets a new holder.
            FotoViewHolder<T> holder = retView.getTag() == null
                    ? new FotoViewHolder<T>(retView, this.activityRef, null, this.listener, false, this.callback)
                    : (FotoViewHolder<T>) retView.getTag();

            holder.bind(item, loader);
            // The current page is marked loaded here because onPageSelected can only reach pages
            // already recorded in views.
            if (currentPosition == position) {
                holder.setLoaded(true);
            }

            container.addView(retView, 0);
            return retView;
        } else {
            return null;
        }
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        Logger.getLogger().verbose(7, "FotoPagerAdapter", "destroying position " + position);
        View view = (View) object;
        container.removeView(view);
        FotoViewHolder<?> holder = (FotoViewHolder<?>) view.getTag();
        if (holder != null) {
            holder.clearImage();
        }
        views.remove(position);
        recycledViews.add(view);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the view itself as the page object, so a page matches when the
        // view equals that object.
        return Objects.equals(view, object);
    }
}
