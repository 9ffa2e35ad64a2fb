/*
 * Implements a RecyclerView that accepts only a BildseiteAdapter and keeps a header-view factory
 * in sync with it. Attaching an adapter, or setting the factory while one is attached, passes the
 * factory to the adapter. Given a factory, the adapter adds a header item at index 0 if none
 * exists; given null, it removes all header items. The base adapter itself renders only header
 * items, building their views through the factory. Subclasses supply the item list and the header
 * item, and each item declares its Kind.
 */
package de.norlania.f3.view;

import kotlin.collections.CollectionsKt;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import kotlin.jvm.functions.Function0;

public final class BildseiteRecyclerView extends RecyclerView {
    /**
     * Kept on the view so that an adapter attached later also receives the factory.
     */
    private Function0<? extends View> inflateHeaderSpaces;

    public BildseiteRecyclerView(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    public BildseiteRecyclerView(Context context, AttributeSet attributeSet, int defStyle) {
        super(context, attributeSet, defStyle);
    }

    public final Function0<View> getInflateHeaderSpaces() {
        return (Function0<View>) this.inflateHeaderSpaces;
    }

    @Override
    public void setAdapter(Adapter adapter) {
        // A null adapter is also rejected, because instanceof is false for null.
        if (!(adapter instanceof BildseiteAdapter)) {
            throw new IllegalArgumentException("BildseiteRecyclerView must use internal adapter");
        }
        super.setAdapter(adapter);
        ((BildseiteAdapter) adapter).setHeaderInflater(this.inflateHeaderSpaces);
    }

    public final void setInflateHeaderSpaces(Function0<? extends View> inflater) {
        // With no BildseiteAdapter attached, the factory is only stored, and setAdapter hands it
        // over later.
        this.inflateHeaderSpaces = inflater;
        BildseiteAdapter bildseiteAdapter;
        Adapter adapter = getAdapter();
        if (adapter instanceof BildseiteAdapter) {
            bildseiteAdapter = (BildseiteAdapter) adapter;
        } else {
            bildseiteAdapter = null;
        }
        if (bildseiteAdapter != null) {
            bildseiteAdapter.setHeaderInflater(inflater);
        }
    }

    public static abstract class BildseiteAdapter<T extends BildseiteAdapter.Item> extends Adapter<ViewHolder> {
        public static final Companion Companion = new Companion();
        private Function0<? extends View> headerInflater;

        public static final class Companion {
            private Companion() {
            }
        }

        public static abstract class Item {

            public static enum Kind {
                BILDSEITE_HEADER,
                LIST_HEADER,
                DATA
            }

            public abstract Kind getKind();

            public final boolean isBildseiteHeader() {
                return getKind() == Kind.BILDSEITE_HEADER;
            }

            public final boolean isData() {
                return getKind() == Kind.DATA;
            }

            public final boolean isListHeader() {
                return getKind() == Kind.LIST_HEADER;
            }
        }

        public static final class HeaderViewHolder extends ViewHolder {

            public HeaderViewHolder(View view) {
                super(view);
            }
        }

        /**
         * Searches for any existing header item. For example, [DATA, DATA] becomes [HEADER, DATA,
         * DATA], while a list that already holds a header anywhere stays unchanged.
         */
        public final void setHeaderInflater(Function0<? extends View> newInflater) {
            if (newInflater != null) {
                Object header;
                this.headerInflater = newInflater;
                Iterator it = getItems().iterator();
                while (true) {
                    if (!it.hasNext()) {
                        header = null;
                        break;
                    }
                    header = it.next();
                    if (((Item) header).isBildseiteHeader()) {
                        break;
                    }
                }
                if (header == null) {
                    getItems().add(0, createHeaderItem());
                    return;
                }
                return;
            }
            // Without an inflater the header items are removed
            CollectionsKt.removeAll(getItems(), item -> item.isBildseiteHeader());
        }

        /**
         * Must return a mutable list, because setHeaderInflater inserts into it and removes from
         * it.
         */
        public abstract List<T> getItems();

        @Override
        public int getItemCount() {
            return getItems().size();
        }

        @Override
        public int getItemViewType(int position) {
            if (getItems().get(position).isBildseiteHeader()) {
                // -1 is the header view type that onCreateViewHolder checks for; any other kind of
                // item throws here.
                return -1;
            }
            throw new IllegalArgumentException("ViewType must be VIEW_TYPE_HEADER");
        }

        @Override
        public void onBindViewHolder(ViewHolder viewHolder, int position) {
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            if (viewType != -1) {
                throw new IllegalArgumentException("ViewType must be VIEW_TYPE_HEADER");
            } else {
                // Expects a factory to have been set through setHeaderInflater before any header
                // view is created.
                Function0<? extends View> inflater = this.headerInflater;
                View view = inflater.invoke();
                return new HeaderViewHolder(view);
            }
        }

        public abstract T createHeaderItem();

        /**
         * Returns true when the list is empty or holds no DATA item, e.g. [HEADER, LIST_HEADER]
         * gives true and [HEADER, DATA] gives false.
         */
        public final boolean hasNoData() {
            Collection items = getItems();
            if (!(items instanceof Collection) || !items.isEmpty()) {
                Iterator it = items.iterator();
                do {
                    if (!it.hasNext()) {
                        return true;
                    }
                } while (!((Item) it.next()).isData());
                return false;
            }
            return true;
        }
    }
}
