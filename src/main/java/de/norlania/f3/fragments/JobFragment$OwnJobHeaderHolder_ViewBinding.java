/*
 * Adds the loading view to the shared header binding for the own-job header. The superclass binds
 * the common labels first. unbind clears the loading view before delegating, and throws if run
 * twice.
 */
package de.norlania.f3.fragments;

import android.view.View;

import butterknife.internal.Utils;

import de.norlania.f3.de.full.R;

public class JobFragment$OwnJobHeaderHolder_ViewBinding extends JobFragment$JobHeaderHolder_ViewBinding {

    private JobFragment.OwnJobHeaderHolder target16;

    public JobFragment$OwnJobHeaderHolder_ViewBinding(JobFragment.OwnJobHeaderHolder target, View source) {
        super(target, source);

        this.target16 = target;

        // Required: the constructor throws if the own-job header layout lacks this id.
        target.mLoadingJob = Utils.findRequiredView(source, R.id.loading_job, "field 'mLoadingJob'");
    }

    @Override
    public void unbind() {
        JobFragment.OwnJobHeaderHolder target = this.target16;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target16 = null;

        target.mLoadingJob = null;

        super.unbind();
    }
}
