package de.norlania.f3.activities.strasse;

import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * Verwaltet die Views der Straßenliste: Hinzufügen und Entfernen der Views einer Zeile.
 */
final class StreetRowList implements CarouselViewHost<StrasseListItem> {
    private final ViewGroup mainContainer;
    private final ViewGroup overlayContainer;
    /**
     * Items in display order. animateIn puts new items first and animateOut appends them.
     */
    private final ArrayList<StrasseListItem> rows;

    /**
     * Create a new row list using the passed layouts as parents for the added views.
     * @param mainContainerView  The view that the main views are added to.
     * @param overlayContainer   The view that the overlay views are added to.
     */
    public StreetRowList(ViewGroup mainContainerView, ViewGroup overlayContainer) {
        rows = new ArrayList<>();
        this.mainContainer = mainContainerView;
        this.overlayContainer = overlayContainer;
    }

    /**
     * Attach a row view to the row list.
     * @param item      The view too attach.
     * @param callback  The callback that is run in a post to the overlay container, after the main
     *                  view and the overlay views have been added with visibility {@code GONE}.
     *                  After calling the callback, the views are made visible again.
     */
    private void attachRow(StrasseListItem item, Runnable callback) {
        // Views are added as GONE so they stay hidden until the posted callback has run. The post
        // runs after the current UI thread work, and only then are the views shown.
        final View itemView = item.getMainView();
        final View[] views = item.getViews();

        // Make views temporarily invisible
        itemView.setVisibility(View.GONE);
        mainContainer.addView(itemView);

        for (int i = 0; i < views.length; i++) {
            View overlayView = views[i];
            overlayView.setVisibility(View.GONE);
            overlayContainer.addView(overlayView);
        }


        // Run callback and re-show the views in a later UI thread post
        overlayContainer.post(new Runnable() {
            @Override
            public void run() {
                callback.run();
                itemView.setVisibility(View.VISIBLE);
                for (View view : views) {
                    view.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    @Override
    public Iterable<StrasseListItem> getItems() {
        // A copy, so removing rows while iterating the result does not disturb the loop.
        return new ArrayList<>(rows);
    }

    @Override
    public void removeAllItems() {
        // Removes every child of both containers, not only the rows added through this list.
        mainContainer.removeAllViews();
        overlayContainer.removeAllViews();
        rows.clear();
    }

    @Override
    public void addItemAnimated(StrasseListItem item, Runnable callback) {
        rows.add(0, item);
        attachRow(item, callback);
    }

    @Override
    public void addItem(StrasseListItem item, Runnable callback) {
        rows.add(item);
        attachRow(item, callback);
    }

    @Override
    public void removeItem(StrasseListItem view) {
        // Removes the row's views from both containers before the item leaves the list.
        mainContainer.removeView(view.getMainView());
        View[] subViews = view.getViews();
        for (int i = 0; i < subViews.length; i++) {
            overlayContainer.removeView(subViews[i]);
        }
        rows.remove(view);
    }
}
