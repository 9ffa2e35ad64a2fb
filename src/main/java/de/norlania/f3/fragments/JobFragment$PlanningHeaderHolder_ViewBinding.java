/*
 * Binds the single unplanned-header view of the planning header holder and nulls it on unbind;
 * like the other bindings, it throws if unbind runs a second time.
 */
package de.norlania.f3.fragments;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import de.norlania.f3.de.full.R;

public class JobFragment$PlanningHeaderHolder_ViewBinding implements Unbinder {

    private JobFragment.PlanningHeaderHolder target;

    public JobFragment$PlanningHeaderHolder_ViewBinding(JobFragment.PlanningHeaderHolder target, View source) {
        this.target = target;

        // The view is looked up as a plain View, so any view type with this id is accepted; a
        // missing id throws.
        target.mUnplannedHeader = Utils.findRequiredView(source, R.id.job_unplanned_header, "field 'mUnplannedHeader'");
    }

    @Override
    public void unbind() {
        JobFragment.PlanningHeaderHolder target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mUnplannedHeader = null;
    }
}
