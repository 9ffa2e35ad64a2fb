/*
 * Shows catalogue entries as tag views in a RecyclerView and measures each tag so a caller can
 * work out how many rows the tags wrap into at a given width. setItems copies the list, empties
 * the size cache, resets the row count and refreshes. measureItem inflates and measures a tag once
 * per entry id and stores its size in an insertion-ordered map. countRows replays those cached
 * widths in that order to simulate line wrapping, and getRowCount memoises the result until the
 * next setItems. Items should be measured before a row count is requested, because counting looks
 * only at cached sizes.
 */
package de.norlania.chatlist.adapter;

import android.content.Context;
import android.graphics.Point;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import de.norlania.f3.de.full.R;
import de.norlania.f3.models.Katalogeintrag;
import de.norlania.f3.view.KategorieTag;

import kotlin.jvm.internal.Intrinsics;

import kotlin.collections.CollectionsKt;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class CategoryTagAdapter extends RecyclerView.Adapter<CategoryTagHolder> {
    private final LayoutInflater inflater;

    private List<? extends Katalogeintrag> items;
    /**
     * Keyed by entry id; LinkedHashMap keeps insertion order, which is the order countRows walks,
     * and entries with a duplicate id share one slot.
     */
    private Map<String, Point> sizeCache;
    /**
     * Zero means "not yet counted"; getRowCount fills it lazily and clearSizeCache resets it.
     */
    private int lineCount;

    public CategoryTagAdapter(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");

        LayoutInflater inflater = LayoutInflater.from(context);
        Intrinsics.checkNotNullExpressionValue(inflater, "from(context)");

        this.inflater = inflater;
        this.items = CollectionsKt.emptyList();
        this.sizeCache = new LinkedHashMap();
    }

    // Set measureSpec = (x, AT_MOST), (0, UNSPECIFIED) and then measure
    private final Point measureView(View view, int parentWidth) {
        // Width may not exceed parentWidth while height is left unconstrained, so a long label
        // wraps instead of overflowing.
        view.measure(View.MeasureSpec.makeMeasureSpec(parentWidth, View.MeasureSpec.AT_MOST),
                     View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

        return new Point(view.getMeasuredWidth(), view.getMeasuredHeight());
    }

    private final void clearSizeCache() {
        this.sizeCache.clear();
        this.lineCount = 0;
    }

    public final int countRows(int parentWidth) {
        int runningWidth = 0;
        // Starts at one row when any size is cached and at zero when nothing has been measured.
        int rowCount = this.sizeCache.isEmpty() ^ true ? 1 : 0;

        for (Map.Entry<String, Point> entry : this.sizeCache.entrySet()) {
            // Example with parentWidth 100 and widths 40, 50, 30: 40 gives running width 40,
            // 50+40=90 fits, and 30+90=120 overflows, so the count becomes 2 and the running width
            // restarts at 30.
            if (entry.getValue().x + runningWidth > parentWidth) {
                rowCount++;
                runningWidth = entry.getValue().x;
            } else {
                runningWidth += entry.getValue().x;
            }
        }

        return rowCount;
    }

    public final int getRowCount(int width) {
        // Once counted, the width argument is ignored until setItems; a result of 0 (empty cache)
        // is not kept, so it is recounted on the next call.
        if (this.lineCount == 0) {
            this.lineCount = countRows(width);
        }

        return this.lineCount;
    }

    public final Point measureItem(int position, ViewGroup parent, int width) {
        Intrinsics.checkNotNullParameter(parent, "parent");
        Katalogeintrag item = this.items.get(position);

        // The cache key is only the id, so a later call with a different width returns the size
        // measured at the first width.
        Point size = this.sizeCache.get(item.id);
        if (size != null) {
            return size;
        }

        // Inflated only for measuring; attachToRoot false lets the parent supply layout params
        // without adding the view to it.
        View view = this.inflater.inflate(R.layout.list_item_kategorie_tag, parent, false);
        KategorieTag tag = view.findViewById(R.id.kategorieTag);
        Intrinsics.checkNotNullExpressionValue(tag, "view.findViewById(R.id.kategorieTag)");
        tag.setText(item.kurzbezeichner);

        Intrinsics.checkNotNullExpressionValue(view, "view");

        Point viewSize = measureView(view, width);
        Map<String, Point> cache = this.sizeCache;

        String id = item.id;
        Intrinsics.checkNotNullExpressionValue(id, "kategorie.id");
        cache.put(id, viewSize);

        return viewSize;
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    @Override
    public void onBindViewHolder(CategoryTagHolder holder, int position) {
        Intrinsics.checkNotNullParameter(holder, "holder");

        Katalogeintrag kategorie = this.items.get(position);
        holder.getTag().setText(kategorie.kurzbezeichner);
        holder.getTag().setColorsFromKategorie(kategorie);
    }

    @Override
    public CategoryTagHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Intrinsics.checkNotNullParameter(parent, "parent");
        View view = this.inflater.inflate(R.layout.list_item_kategorie_tag, parent, false);
        Intrinsics.checkNotNullExpressionValue(view, "inflater.inflate(R.layout.list_item_kategorie_tag, parent, false)");

        return new CategoryTagHolder(view);
    }

    public final void setItems(List<? extends Katalogeintrag> kategorien) {
        Intrinsics.checkNotNullParameter(kategorien, "kategorien");

        List<Katalogeintrag> entries = new ArrayList(CollectionsKt.collectionSizeOrDefault(kategorien, 10));
        Iterator<? extends Katalogeintrag> it = kategorien.iterator();
        while (it.hasNext()) {
            entries.add(it.next());
        }
        this.items = entries;

        // Cached sizes belong to the old entries, and clearing also zeroes lineCount so the next
        // getRowCount recounts.
        clearSizeCache();
        notifyDataSetChanged();
    }
}
