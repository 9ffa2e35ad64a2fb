/*
 * Holds decoded photos in an optional memory-bounded LRU cache keyed by item and passes results to
 * view holders. Subclasses supply createTask to build the LoadFotoTask that fetches an item, and
 * createOptions picks that task's decoder from mode. A finished task reports through onLoaded,
 * which caches the result and shows it only if the holder is still bound to that item; showError
 * makes the same check before showing the warning placeholder. When caching was disabled at
 * construction, getCached returns null and clearCache does nothing.
 */
package de.norlania.f3.adapter.fotos;

import android.graphics.Bitmap;
import android.util.LruCache;

import app.helpers.PhotoHelper;
import app.log.Logger;
import de.norlania.f3.de.full.R;
import de.norlania.f3.io.CupboardDao;
import de.norlania.f3.models.cupboard.WundFoto;
import de.norlania.f3.models.ui.PhotoUrl;

import java.util.Objects;

public abstract class FotoImageLoader<T> {
    /**
     * Result of one load: the decoded bitmap, the photo item it came from and its status. Equality
     * and hashCode both use all three fields, so two results match only when every field matches.
     */
    public static class CachedFoto {
        public final Bitmap bitmap;
        private final PhotoUrl item;
        public final WundFoto.Status status;

        CachedFoto(Bitmap bitmap, PhotoUrl item, WundFoto.Status status) {
            this.bitmap = bitmap;
            this.item = item;
            this.status = status;
        }

        /**
         * Returns the item's subtitle when the flag is true and null otherwise; getSubtitle
         * likewise yields the item's name or null.
         */
        final String getTitle(boolean noSubtitle) {
            return noSubtitle ? this.item.getSubtitle() : null;
        }

        final String getSubtitle(boolean noSubtitle) {
            return noSubtitle ? this.item.getName() : null;
        }

        public final String getDescription() {
            return this.item.getName();
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (o == null || CachedFoto.class != o.getClass()) {
                return false;
            }

            CachedFoto that = (CachedFoto) o;

            if (bitmap != null ? !bitmap.equals(that.bitmap) : that.bitmap != null) {
                return false;
            }
            if (item != null ? !item.equals(that.item) : that.item != null) {
                return false;
            }
            return status == that.status;
        }

        @Override
        public int hashCode() {
            int result = bitmap != null ? bitmap.hashCode() : 0;
            result = 31 * result + (item != null ? item.hashCode() : 0);
            result = 31 * result + (status != null ? status.hashCode() : 0);
            return result;
        }
    }

    /**
     * Null when caching is off, and every use checks for that first.
     */
    private final LruCache<T, CachedFoto> cache;
    protected final CupboardDao repository;
    protected final int mode;

    FotoImageLoader(CupboardDao repository, boolean useCache, int mode) {
        this.repository = repository;
        this.mode = mode;
        if (useCache) {
            // Get max available VM memory, exceeding this amount will throw an
            // OutOfMemory exception. Stored in kilobytes as LruCache takes an
            // int in its constructor.
            final int memoryClass = (int) (Runtime.getRuntime().maxMemory() / 1024);

            // Use 1/8th of the available memory for this memory cache.
            final int cacheSize = memoryClass / 8;
            // Example: a 256 MiB heap gives 262144 KiB, so cacheSize is 32768 KiB and the log
            // reports 32 MiB.
            Logger.getLogger().verbose(2, "FotoAdapter", "LRUCache with " + cacheSize / 1024 + " MiB");

            // Entries are weighed by their bitmap's kilobytes, so the limit is a memory budget: a
            // 3,145,728-byte bitmap weighs 3072, and least recently used entries are evicted once
            // the total passes cacheSize.
            cache = new LruCache<T, CachedFoto>(cacheSize) {
                @Override
                protected int sizeOf(T key, CachedFoto cachedFoto) {
                    // The cache size will be measured in kilobytes rather than
                    // number of items.
                    return cachedFoto.bitmap.getByteCount() / 1024;
                }
            };


        } else {
            cache = null;
        }
    }

    /**
     * @return a {@link LoadFotoTask} to retrieve the image based on the specified generic type.
     */
    protected abstract LoadFotoTask<T> createTask(T item, FotoViewHolder<T> holder, PhotoHelper.PhotoKind callback);

    protected LoadFotoTask.BitmapDecoder createOptions() {
        // Mode 0 decodes at full size; any other value is handed to the scaled decoder.
        if (mode == 0) {
            return new LoadFotoTask.DefaultBitmapDecoder();
        } else {
            return new LoadFotoTask.ScaledBitmapDecoder(mode);
        }
    }

    public final void showError(T item, FotoViewHolder<T> holder) {
        // The holder may have been rebound to another item while the task ran; comparing the items
        // keeps a late error off the newer item's view.
        if (holder != null && Objects.equals(holder.getItem(), item)) {
            holder.showPlaceholder(R.drawable.ic_warning_black_48dp);
        }
    }

    public final void onLoaded(T item, CachedFoto result, FotoViewHolder<T> holder) {
        if (cache != null) {
            cache.put(item, result);
        }
        // The result is cached even if the holder has moved on, so a later bind of the same item
        // can be served by getCached.
        if (holder != null && Objects.equals(holder.getItem(), item)) {
            holder.showResult(result);
        }
    }

    public final CachedFoto getCached(T item) {
        return cache == null ? null : cache.get(item);
    }

    public final void clearCache() {
        if (cache != null) {
            cache.evictAll();
        }
    }

}
