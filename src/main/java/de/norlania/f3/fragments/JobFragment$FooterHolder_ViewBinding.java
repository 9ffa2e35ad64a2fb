/*
 * Wires the planned-job footer's views and click handlers. The constructor looks up each view in
 * the inflated footer and stores it in the holder's field. Each of the four buttons also gets a
 * listener that calls the matching holder method. The button views are kept in this binding's own
 * fields so unbind can detach those listeners after the holder's fields are nulled. A second
 * unbind throws, because the first one clears the target reference.
 */
package de.norlania.f3.fragments;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import de.norlania.f3.de.full.R;

public class JobFragment$FooterHolder_ViewBinding implements Unbinder {

    private JobFragment.FooterHolder target;

    /**
     * These four View fields hold the same objects as the holder's button fields. They are needed
     * because unbind nulls the holder's fields before it removes the listeners.
     */
    private View switchButtonView;

    private View unplannedButtonView;

    private View acceptButtonView;

    private View exitButtonView;

    public JobFragment$FooterHolder_ViewBinding(JobFragment.FooterHolder target, View source) {
        this.target = target;

        View view;
        // findRequiredView throws when the footer layout lacks the id, and the description string
        // only feeds that error message. castView then checks that the view is a Button.
        view = Utils.findRequiredView(source, R.id.switch_button, "field 'mSwitchButton' and method 'onSwitchJobClicked'");
        target.mSwitchButton = Utils.castView(view, R.id.switch_button, "field 'mSwitchButton'", Button.class);
        switchButtonView = view;
        // DebouncingOnClickListener ignores repeat clicks that arrive in quick succession, so a
        // fast double tap reaches the holder method once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onSwitchJobClicked();
            }
        });
        // The warning text and the two detail views get no listener, so they are only stored in
        // the holder.
        target.mWarningText = Utils.findRequiredViewAsType(source, R.id.warningText, "field 'mWarningText'", TextView.class);
        view = Utils.findRequiredView(source, R.id.button_dienst_ungeplant_fortsetzen, "field 'mUnplanedButton' and method 'onUnscheduledClicked'");
        target.mUnplanedButton = Utils.castView(view, R.id.button_dienst_ungeplant_fortsetzen, "field 'mUnplanedButton'", Button.class);
        unplannedButtonView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onUnscheduledClicked();
            }
        });
        view = Utils.findRequiredView(source, R.id.accept_button, "field 'mAcceptButton' and method 'onAcceptJobClicked'");
        target.mAcceptButton = Utils.castView(view, R.id.accept_button, "field 'mAcceptButton'", Button.class);
        acceptButtonView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onAcceptJobClicked();
            }
        });
        target.mJobDetailsLayout = Utils.findRequiredView(source, R.id.job_details_layout, "field 'mJobDetailsLayout'");
        target.mJobDetailsBody = Utils.findRequiredViewAsType(source, R.id.job_details_body, "field 'mJobDetailsBody'", TextView.class);
        view = Utils.findRequiredView(source, R.id.exit_button, "field 'm_exitButton' and method 'onExitClicked'");
        target.m_exitButton = Utils.castView(view, R.id.exit_button, "field 'm_exitButton'", Button.class);
        exitButtonView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onExitClicked();
            }
        });
    }

    @Override
    public void unbind() {
        // Reading and clearing target first makes a repeated unbind fail here, before any field is
        // touched.
        JobFragment.FooterHolder target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mSwitchButton = null;
        target.mWarningText = null;
        target.mUnplanedButton = null;
        target.mAcceptButton = null;
        target.mJobDetailsLayout = null;
        target.mJobDetailsBody = null;
        target.m_exitButton = null;

        // Listeners are removed through the kept views, because the holder's button fields were
        // set to null just above.
        switchButtonView.setOnClickListener(null);
        switchButtonView = null;
        unplannedButtonView.setOnClickListener(null);
        unplannedButtonView = null;
        acceptButtonView.setOnClickListener(null);
        acceptButtonView = null;
        exitButtonView.setOnClickListener(null);
        exitButtonView = null;
    }
}
