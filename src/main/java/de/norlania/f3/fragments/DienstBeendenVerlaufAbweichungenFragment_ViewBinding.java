/*
 * Connects DienstBeendenVerlaufAbweichungenFragment to its layout. The constructor looks up the
 * expandable list by id and stores it in mList, and unbind clears that field and the target.
 */
package de.norlania.f3.fragments;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import de.norlania.f3.de.full.R;

import se.emilsjolander.stickylistheaders.ExpandableStickyListHeadersListView;

public final class DienstBeendenVerlaufAbweichungenFragment_ViewBinding implements Unbinder {

    private DienstBeendenVerlaufAbweichungenFragment target;

    public DienstBeendenVerlaufAbweichungenFragment_ViewBinding(final DienstBeendenVerlaufAbweichungenFragment target, final View source) {
        this.target = target;
        // Throws if the layout has no view with this id, or if that view is not an
        // ExpandableStickyListHeadersListView.
        target.mList = Utils.findRequiredViewAsType(source, R.id.expandable_list_view, "field 'mList'", ExpandableStickyListHeadersListView.class);
    }

    @Override
    public void unbind() {
        final DienstBeendenVerlaufAbweichungenFragment target = this.target;
        // A second call to unbind throws, because target is already null.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");} else {
                this.target = null;

                target.mList = null;
            }
    }

}
