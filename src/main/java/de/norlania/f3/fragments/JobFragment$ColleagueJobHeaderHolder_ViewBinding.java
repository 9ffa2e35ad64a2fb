/*
 * Binds the colleague-job header's views. The superclass constructor fills the shared header
 * fields first, then the colleague label is looked up. unbind clears that label before handing the
 * shared fields to the superclass unbind.
 */
package de.norlania.f3.fragments;

import android.view.View;
import android.widget.TextView;

import butterknife.internal.Utils;

import de.norlania.f3.de.full.R;

public class JobFragment$ColleagueJobHeaderHolder_ViewBinding extends JobFragment$JobHeaderHolder_ViewBinding {

    /**
     * Kept apart from the superclass's private target so each level can null its own reference and
     * detect a second unbind.
     */
    private JobFragment.ColleagueJobHeaderHolder target15;

    public JobFragment$ColleagueJobHeaderHolder_ViewBinding(JobFragment.ColleagueJobHeaderHolder target, View source) {
        super(target, source);

        this.target15 = target;

        target.mColleagueLabel = Utils.findRequiredViewAsType(source, R.id.colleague_label, "field 'mColleagueLabel'", TextView.class);
    }

    @Override
    public void unbind() {
        JobFragment.ColleagueJobHeaderHolder target = this.target15;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target15 = null;

        target.mColleagueLabel = null;

        super.unbind();
    }
}
