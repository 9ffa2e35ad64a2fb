/*
 * Connects the other-vehicle button to onClickAnderesFahrzeugButton on top of the inherited
 * bindings, and detaches it in unbind. The button view is kept in a field so unbind can remove its
 * listener.
 */
package de.norlania.f3.fragments;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import de.norlania.f3.de.full.R;

public class FahrtenbuchMitFolgedokumentationKilometerstandFragment_ViewBinding
        extends AbstractFahrtenbuchKilometerstandFragment_ViewBinding {
    private FahrtenbuchMitFolgedokumentationKilometerstandFragment target;

    private View anderesFahrzeugButtonView;

    public FahrtenbuchMitFolgedokumentationKilometerstandFragment_ViewBinding(
            final FahrtenbuchMitFolgedokumentationKilometerstandFragment target, final View source) {
        super(target, source);

        this.target = target;

        View view;
        // Throws if the layout has no such view; the description text names the method in that
        // message.
        view = Utils.findRequiredView(source, R.id.anderes_fahrzeug_button,
                "method 'onClickAnderesFahrzeugButton'");
        anderesFahrzeugButtonView = view;
        // The debouncing listener drops a repeated click that arrives before the first one has
        // been handled.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(final View clicked) {
                target.onClickAnderesFahrzeugButton();
            }
        });
    }

    @Override
    public void unbind() {
        // A second unbind throws rather than clearing twice.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        target = null;

        anderesFahrzeugButtonView.setOnClickListener(null);
        anderesFahrzeugButtonView = null;

        // The inherited bindings are released only after this class's own.
        super.unbind();
    }
}
