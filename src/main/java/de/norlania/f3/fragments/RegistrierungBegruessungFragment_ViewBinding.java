/*
 * Binds RegistrierungBegruessungFragment's manual registration and training buttons to its fields
 * and connects four click targets: manual registration, training mode, normal registration and the
 * homepage. Only the first two views are stored on the fragment; the registrieren and homepage
 * views are looked up just to get their click listeners. All four views are kept in this object so
 * that unbind can remove their listeners after it sets the fragment's fields to null, and calling
 * unbind twice throws.
 */
package de.norlania.f3.fragments;

import android.view.View;
import android.widget.Button;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import de.norlania.f3.de.full.R;

public class RegistrierungBegruessungFragment_ViewBinding implements Unbinder {
    private RegistrierungBegruessungFragment target;

    private View registrierenManuellView;

    private View schulungsmodusView;

    private View registrierenView;

    private View homepageView;

    public RegistrierungBegruessungFragment_ViewBinding(final RegistrierungBegruessungFragment target, View source) {
        this.target = target;

        View view;
        // The lookup fails if the layout lacks this id, and the description string names the
        // affected field and method in that error.
        view = Utils.findRequiredView(source, R.id.registrieren_manuell, "field 'm_registrierenManuellButton' and method 'registrierungDevClicked'");
        target.m_registrierenManuellButton = Utils.castView(view, R.id.registrieren_manuell, "field 'm_registrierenManuellButton'", Button.class);
        registrierenManuellView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.registrierungDevClicked();
            }
        });
        view = Utils.findRequiredView(source, R.id.schulungsmodus, "field 'm_schulungsmodusButton' and method 'schulungsmodusClicked'");
        target.m_schulungsmodusButton = Utils.castView(view, R.id.schulungsmodus, "field 'm_schulungsmodusButton'", Button.class);
        schulungsmodusView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.schulungsmodusClicked();
            }
        });
        // This view is required only for its click listener; no field on the fragment receives it.
        view = Utils.findRequiredView(source, R.id.registrieren, "method 'registrierenClicked'");
        registrierenView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.registrierenClicked();
            }
        });
        view = Utils.findRequiredView(source, R.id.homepage, "method 'homepageClicked'");
        homepageView = view;
        // Debounced like the other targets, so a second tap that arrives before the first one is
        // handled does not start the browser again.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.homepageClicked();
            }
        });
    }

    @Override
    public void unbind() {
        RegistrierungBegruessungFragment target = this.target;
        // A null target means unbind has already run, so a second call fails at once instead of
        // touching listeners that were already removed.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.m_registrierenManuellButton = null;
        target.m_schulungsmodusButton = null;

        registrierenManuellView.setOnClickListener(null);
        registrierenManuellView = null;
        schulungsmodusView.setOnClickListener(null);
        schulungsmodusView = null;
        registrierenView.setOnClickListener(null);
        registrierenView = null;
        homepageView.setOnClickListener(null);
        homepageView = null;
    }
}
