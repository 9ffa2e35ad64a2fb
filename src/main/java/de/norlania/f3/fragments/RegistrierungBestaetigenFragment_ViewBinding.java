/*
 * Wires the confirmation fragment to its layout in the ButterKnife style. The constructor looks up
 * the info text view into the fragment's field and attaches debounced click listeners to the yes
 * and no views, which forward to yesClicked and noClicked. unbind undoes each of these steps.
 */
package de.norlania.f3.fragments;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import de.norlania.f3.de.full.R;

public class RegistrierungBestaetigenFragment_ViewBinding implements Unbinder {
    private RegistrierungBestaetigenFragment target;
    /**
     * Kept so that unbind can detach the listeners. The fragment itself holds no field for these
     * views.
     */
    private View yesView;
    private View noView;

    public RegistrierungBestaetigenFragment_ViewBinding(RegistrierungBestaetigenFragment target, View source) {
        this.target = target;

        // The required-view lookup throws if the layout lacks the id or the view has the wrong
        // type, naming the field in the message.
        target.m_registrierungInfoView = Utils.findRequiredViewAsType(source, R.id.reginfo, "field 'm_registrierungInfoView'", TextView.class);
        (yesView = Utils.findRequiredView(source, R.id.yes, "method 'yesClicked'"))
            .setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.yesClicked();
            }
        });
        (noView = Utils.findRequiredView(source, R.id.no, "method 'noClicked'"))
            .setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.noClicked();
            }
        });
    }

    @Override
    public void unbind() {
        RegistrierungBestaetigenFragment target = this.target;
        // Clearing target first makes a second unbind call fail fast instead of nulling the fields
        // twice.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.m_registrierungInfoView = null;
        yesView.setOnClickListener(null);
        yesView = null;
        noView.setOnClickListener(null);
        noView = null;
    }
}
