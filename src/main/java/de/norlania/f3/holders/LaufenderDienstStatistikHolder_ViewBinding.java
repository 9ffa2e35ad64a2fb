/*
 * Binds every view field of a LaufenderDienstStatistikHolder from the source view and clears them
 * in unbind. All twelve lookups are required, so the holder uses these views without null checks.
 * unbind may run once, and a second call throws IllegalStateException.
 */
package de.norlania.f3.holders;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import de.norlania.f3.de.full.R;

public class LaufenderDienstStatistikHolder_ViewBinding implements Unbinder {
    private LaufenderDienstStatistikHolder target;

    /**
     * Must run before bind or any setter of the holder, since those dereference the fields
     * directly.
     */
    public LaufenderDienstStatistikHolder_ViewBinding(LaufenderDienstStatistikHolder target, View source) {
        this.target = target;

        // Each lookup throws IllegalStateException naming the field if the id is missing or the
        // view has another class, so an incomplete layout fails when the holder is created.
        target.mBeginnTime = Utils.findRequiredViewAsType(source, R.id.beginn_time, "field 'mBeginnTime'", TextView.class);
        target.mStations = Utils.findRequiredViewAsType(source, R.id.station, "field 'mStations'", TextView.class);
        target.mCustomers = Utils.findRequiredViewAsType(source, R.id.customer, "field 'mCustomers'", TextView.class);
        target.mTimeOverall = Utils.findRequiredViewAsType(source, R.id.time, "field 'mTimeOverall'", TextView.class);
        target.mTimeNetto = Utils.findRequiredViewAsType(source, R.id.netto, "field 'mTimeNetto'", TextView.class);
        target.mTimeBreaks = Utils.findRequiredViewAsType(source, R.id.breaktime, "field 'mTimeBreaks'", TextView.class);
        target.mTimeTravel = Utils.findRequiredViewAsType(source, R.id.traveltime, "field 'mTimeTravel'", TextView.class);
        target.mVerrechenbarContainer = Utils.findRequiredViewAsType(source, R.id.verrechenbare_zeit_container, "field 'mVerrechenbarContainer'", LinearLayout.class);
        target.mVerrechenbar = Utils.findRequiredViewAsType(source, R.id.verrechenbare_zeit, "field 'mVerrechenbar'", TextView.class);
        target.mHints = Utils.findRequiredViewAsType(source, R.id.hints, "field 'mHints'", TextView.class);
        target.mHintsText = Utils.findRequiredViewAsType(source, R.id.hints_text, "field 'mHintsText'", TextView.class);
        target.mNachschauenText = Utils.findRequiredViewAsType(source, R.id.text_nachschauen, "field 'mNachschauenText'", TextView.class);
    }

    @Override
    public void unbind() {
        LaufenderDienstStatistikHolder target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Clearing target first makes a repeated unbind fail fast. Nulling the fields means the
        // holder no longer references the views.
        this.target = null;

        target.mBeginnTime = null;
        target.mStations = null;
        target.mCustomers = null;
        target.mTimeOverall = null;
        target.mTimeNetto = null;
        target.mTimeBreaks = null;
        target.mTimeTravel = null;
        target.mVerrechenbarContainer = null;
        target.mVerrechenbar = null;
        target.mHints = null;
        target.mHintsText = null;
        target.mNachschauenText = null;
    }
}
