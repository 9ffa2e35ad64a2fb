/*
 * Wires the basic configuration fragment to its layout in the ButterKnife style. The constructor
 * fills the fragment's five view fields plus the yes button field. It also attaches debounced
 * click listeners to the yes and no views, which forward to yesClicked and noClicked. unbind nulls
 * every field it set and detaches both listeners, and it may run only once.
 */
package de.norlania.f3.fragments;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import de.norlania.f3.de.full.R;

public class RegistrierungGrundkonfigurationFragment_ViewBinding implements Unbinder {
    private RegistrierungGrundkonfigurationFragment target;
    /**
     * Both views are held here so that unbind can remove their listeners. Only the yes view is
     * also exposed to the fragment, as m_yesButton.
     */
    private View yesView;
    private View noView;

    public RegistrierungGrundkonfigurationFragment_ViewBinding(RegistrierungGrundkonfigurationFragment target, View source) {
        this.target = target;

        target.m_datenbank = Utils.findRequiredViewAsType(source, R.id.datenbank, "field 'm_datenbank'", TextView.class);
        target.m_gnu = Utils.findRequiredViewAsType(source, R.id.gnu, "field 'm_gnu'", TextView.class);
        // The EasyHome row is bound as a plain View because the fragment only hides it and never
        // sets text on it.
        target.m_grundkonfigEasyHomeZeile = Utils.findRequiredView(source, R.id.easyhome_zeile, "field 'm_grundkonfigEasyHomeZeile'");
        target.m_grundkonfigEasyHome = Utils.findRequiredViewAsType(source, R.id.easyhome_status, "field 'm_grundkonfigEasyHome'", TextView.class);
        target.m_grundkonfigAltesNorlania = Utils.findRequiredViewAsType(source, R.id.norlania_status, "field 'm_grundkonfigAltesNorlania'", TextView.class);
        // The yes view serves both as a field and as a click target. It is looked up once, then
        // cast to TextView for the field, and the same reference gets the listener.
        View view = Utils.findRequiredView(source, R.id.yes, "field 'm_yesButton' and method 'yesClicked'");
        target.m_yesButton = Utils.castView(view, R.id.yes, "field 'm_yesButton'", TextView.class);
        yesView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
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
        RegistrierungGrundkonfigurationFragment target = this.target;
        // Clearing target first makes a second unbind fail with this exception instead of running
        // the teardown again.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.m_datenbank = null;
        target.m_gnu = null;
        target.m_grundkonfigEasyHomeZeile = null;
        target.m_grundkonfigEasyHome = null;
        target.m_grundkonfigAltesNorlania = null;
        // Every field assigned in the constructor is nulled here so that the fragment does not
        // keep the destroyed view hierarchy alive.
        target.m_yesButton = null;

        yesView.setOnClickListener(null);
        yesView = null;
        noView.setOnClickListener(null);
        noView = null;
    }
}
