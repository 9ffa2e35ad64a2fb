/*
 * Binds the fields shared by both job header holders; each subclass binding calls this constructor
 * first and this unbind last. Every label is required except the Bereich label, which may be
 * absent from a header layout and is then left null. unbind nulls all seven fields and throws on a
 * second call.
 */
package de.norlania.f3.fragments;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import de.norlania.f3.de.full.R;

public class JobFragment$JobHeaderHolder_ViewBinding implements Unbinder {

    private JobFragment.JobHeaderHolder target;

    public JobFragment$JobHeaderHolder_ViewBinding(JobFragment.JobHeaderHolder target, View source) {
        this.target = target;

        target.mJobLabel = Utils.findRequiredViewAsType(source, R.id.job_label, "field 'mJobLabel'", TextView.class);
        // findOptionalViewAsType returns null instead of throwing when the id is missing, which is
        // why the holder checks mBereichLabel for null before using it.
        target.mBereichLabel = Utils.findOptionalViewAsType(source, R.id.bereich_label, "field 'mBereichLabel'", TextView.class);
        target.mDateLabel = Utils.findRequiredViewAsType(source, R.id.date_label, "field 'mDateLabel'", TextView.class);
        target.mDurationLabel = Utils.findRequiredViewAsType(source, R.id.duration_label, "field 'mDurationLabel'", TextView.class);
        target.mFahrzeugLabel = Utils.findRequiredViewAsType(source, R.id.fahrzeug_label, "field 'mFahrzeugLabel'", TextView.class);
        target.mClientsLabel = Utils.findRequiredViewAsType(source, R.id.clients_label, "field 'mClientsLabel'", TextView.class);
        target.mJobDetails = Utils.findRequiredViewAsType(source, R.id.job_details, "field 'mJobDetails'", TextView.class);
    }

    @Override
    public void unbind() {
        JobFragment.JobHeaderHolder target = this.target;
        // Clearing target first makes a second unbind throw before any field is touched.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mJobLabel = null;
        target.mBereichLabel = null;
        target.mDateLabel = null;
        target.mDurationLabel = null;
        target.mFahrzeugLabel = null;
        target.mClientsLabel = null;
        target.mJobDetails = null;
    }
}
