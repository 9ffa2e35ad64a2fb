/*
 * Binds this screen's views on top of the inherited bindings. The two counter containers are
 * assigned to the fragment's fields. The negative, positive and other-vehicle buttons call the
 * matching fragment methods on click, and the kilometer input calls onClickKilometerstandEingeben
 * on every focus change. Each view that gets a listener is kept in a field so unbind can detach
 * it; unbind clears the fields and listeners, then lets the inherited binding release its own.
 */
package de.norlania.f3.fragments;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import de.norlania.f3.de.full.R;

public class FahrtenbuchTageskilometerzaehlerKilometerstandFragment_ViewBinding
        extends AbstractFahrtenbuchKilometerstandFragment_ViewBinding {
    private FahrtenbuchTageskilometerzaehlerKilometerstandFragment target;

    private View negativeActionView;

    private View positiveActionView;

    private View anderesFahrzeugButtonView;

    private View kilometerstandEingebenView;

    public FahrtenbuchTageskilometerzaehlerKilometerstandFragment_ViewBinding(
            final FahrtenbuchTageskilometerzaehlerKilometerstandFragment target,
            final View source) {
        // Inherited views are bound before this class's views.
        super(target, source);

        this.target = target;

        View view;
        // Each findRequiredView throws if the id is missing; the description names the field or
        // method in that message.
        view = Utils
                .findRequiredView(source, R.id.tageskilometerzähler_elemente_container,
                        "field 'm_tageskilometerzählerElementeContainer'");
        target.m_tageskilometerzählerElementeContainer = view;
        view = Utils.findRequiredView(source, R.id.fahrzeit_container, "field 'm_fahrZeitContainer'");
        target.m_fahrZeitContainer = view;
        view = Utils.findRequiredView(source, R.id.negativeAction, "method 'onCancelClicked'");
        negativeActionView = view;
        // Debouncing drops a click that arrives before the previous one has been handled.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(final View clicked) {
                target.onCancelClicked();
            }
        });
        view = Utils.findRequiredView(source, R.id.positiveAction, "method 'onPositiveClicked'");
        positiveActionView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(final View clicked) {
                target.onPositiveClicked();
            }
        });
        view = Utils.findRequiredView(source, R.id.anderes_fahrzeug_button,
                "method 'onClickAnderesFahrzeugButton'");
        anderesFahrzeugButtonView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(final View clicked) {
                target.onClickAnderesFahrzeugButton();
            }
        });
        view = Utils.findRequiredView(source, R.id.kilometerstand_eingeben,
                "method 'onClickKilometerstandEingeben'");
        kilometerstandEingebenView = view;
        // A plain focus listener, not debounced; hasFocus is ignored and the fragment checks
        // isFocused itself.
        view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(final View focusedView, final boolean hasFocus) {
                target.onClickKilometerstandEingeben();
            }
        });
    }

    @Override
    public void unbind() {
        // The local copy lets the field be nulled first while the fragment's fields are still
        // cleared below.
        final FahrtenbuchTageskilometerzaehlerKilometerstandFragment target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        // Nulling the field first makes a second unbind throw.
        this.target = null;

        target.m_tageskilometerzählerElementeContainer = null;
        target.m_fahrZeitContainer = null;

        // Detaching the listeners stops the views from calling back into the fragment.
        negativeActionView.setOnClickListener(null);
        negativeActionView = null;
        positiveActionView.setOnClickListener(null);
        positiveActionView = null;
        anderesFahrzeugButtonView.setOnClickListener(null);
        anderesFahrzeugButtonView = null;
        kilometerstandEingebenView.setOnFocusChangeListener(null);
        kilometerstandEingebenView = null;

        super.unbind();
    }
}
