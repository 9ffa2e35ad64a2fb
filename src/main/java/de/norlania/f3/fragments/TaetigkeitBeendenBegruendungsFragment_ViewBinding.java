/*
 * Connects the fragment's client-away view to its clientAway handler on top of the base binding's
 * views. unbind detaches the listener and view before the base unbind, and a second unbind throws
 * IllegalStateException.
 */
package de.norlania.f3.fragments;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import de.norlania.f3.de.full.R;

public class TaetigkeitBeendenBegruendungsFragment_ViewBinding extends BegruendungsFragment_ViewBinding {

    private TaetigkeitBeendenBegruendungsFragment target;

    private View clientAwayView;

    @Override
    public void unbind() {
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        } else {
            target = null;
            clientAwayView.setOnClickListener(null);
            clientAwayView = null;
            super.unbind();
            return;
        }
    }

    public TaetigkeitBeendenBegruendungsFragment_ViewBinding(final TaetigkeitBeendenBegruendungsFragment target, View source) {
        super(target, source);

        this.target = target;

        // Fails at bind time if the layout has no client_away view; the text names the method for
        // that error.
        clientAwayView = Utils.findRequiredView(source, R.id.client_away, "method \'clientAway\'");
        clientAwayView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.clientAway();
            }
        });
    }
}
