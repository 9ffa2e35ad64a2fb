/*
 * Wires the no-job footer's accept and switch buttons. Each is looked up as a required Button,
 * stored in the holder and given a debouncing listener that calls the holder's matching click
 * method. The button views are also kept here so unbind can remove the listeners after nulling the
 * holder's fields; a second unbind throws.
 */
package de.norlania.f3.fragments;

import android.view.View;
import android.widget.Button;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import de.norlania.f3.de.full.R;

public class JobFragment$NoJobFooterHolder_ViewBinding implements Unbinder {

    private JobFragment.NoJobFooterHolder target;

    private View acceptButtonView;

    private View switchButtonView;

    public JobFragment$NoJobFooterHolder_ViewBinding(JobFragment.NoJobFooterHolder target, View source) {
        this.target = target;

        View view;
        // The lookup throws if the footer layout lacks the id, and the string only appears in that
        // error message.
        view = Utils.findRequiredView(source, R.id.accept_button, "field 'm_acceptButton' and method 'onAcceptJobClicked'");
        target.m_acceptButton = Utils.castView(view, R.id.accept_button, "field 'm_acceptButton'", Button.class);
        acceptButtonView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onAcceptJobClicked();
            }
        });
        view = Utils.findRequiredView(source, R.id.switch_button, "field 'mSwitchButton' and method 'onSwitchJobClicked'");
        target.mSwitchButton = Utils.castView(view, R.id.switch_button, "field 'mSwitchButton'", Button.class);
        switchButtonView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onSwitchJobClicked();
            }
        });
    }

    @Override
    public void unbind() {
        JobFragment.NoJobFooterHolder target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.m_acceptButton = null;
        target.mSwitchButton = null;

        // The stored views are used here because the holder's button fields were already set to
        // null above.
        acceptButtonView.setOnClickListener(null);
        acceptButtonView = null;
        switchButtonView.setOnClickListener(null);
        switchButtonView = null;
    }
}
