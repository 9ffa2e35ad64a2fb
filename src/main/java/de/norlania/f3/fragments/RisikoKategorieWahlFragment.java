/*
 * Abstract wizard step in which the user ticks risk categories in the three views kategorieOben,
 * kategorieMitte and kategorieUnten. Subclasses supply their content through bindContent and the
 * submit behavior through getSubmitClickListener. The selection lives in selectedKategorien, which
 * onViewStateRestored copies into the checkboxes before attaching listeners that add or remove
 * categories as the user toggles them. resetState returns the selection and submitAction to their
 * initial values.
 */
package de.norlania.f3.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import app.resources.ViewIds;

import de.norlania.f3.de.full.R;
import de.norlania.f3.models.Kunde;
import de.norlania.f3.models.cupboard.RisikoKategorie;
import de.norlania.f3.view.RisikoKategorieAuswahlView;
import de.norlania.lib.view.ExtendedFloatingActionButton;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public abstract class RisikoKategorieWahlFragment extends WizardStepFragment {
    public static final Companion Companion = new Companion();
    /**
     * Insertion-ordered set shared with subclasses; checkbox listeners change it in place, so any
     * set passed to setSelectedKategorien must allow add and remove.
     */
    private Set<RisikoKategorie> selectedKategorien = new LinkedHashSet<>();
    /**
     * Initial value, restored by resetState; subclasses read and change it through the accessors.
     */
    private String submitAction = "ABZUSCHLIESSEN";

    protected final TextView getHinweisView() {
        // Throws an uninitialized-property exception if read before a subclass has assigned
        // hinweisView; that helper always throws, so the throw null after it is never reached.
        TextView textView = this.hinweisView;
        if (textView != null) {
            return textView;
        }
        // Zugriff vor der Initialisierung
        Intrinsics.throwUninitializedPropertyAccessException("hinweisView");
        throw null;
    }

    protected final void setHinweisView(TextView textView) {
        this.hinweisView = textView;
    }

    protected TextView hinweisView;

    public RisikoKategorieWahlFragment() {
        super((Integer) null);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_risiko_kategorie_wahl, container, false);
    }

    public abstract void bindContent();

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        for (RisikoKategorieAuswahlView categoryView : getKategorieViews()) {
            // Checked state is restored from the set before the listener is attached, so this
            // programmatic setChecked does not feed back into onKategorieChecked.
            categoryView.setChecked(CollectionsKt.contains(selectedKategorien, categoryView.getData()));
            categoryView.setOnCheckedChangedListener((buttonView, isChecked) ->
                    onKategorieChecked(categoryView, this, buttonView, isChecked));

        }
        // Subclass content binding runs after the checkboxes are restored; only the middle view
        // receives the Kunde from KEY_KUNDE, or null when there are no arguments.
        bindContent();
        ((RisikoKategorieAuswahlView) getView().findViewById(ViewIds.kategorieMitte)).setKunde(getArguments() == null ? null : (Kunde)getArguments().getParcelable("KEY_KUNDE"));

        ((ExtendedFloatingActionButton) getView().findViewById(ViewIds.submitButton)).setOnClickListener(getSubmitClickListener());
    }

    public abstract View.OnClickListener getSubmitClickListener();

    @Override
    public void resetState() {
        // A new set is assigned rather than the old one cleared, so a set a caller still holds
        // keeps its contents.
        selectedKategorien = new LinkedHashSet<>();
        submitAction = "ABZUSCHLIESSEN";
    }

    private List<RisikoKategorieAuswahlView> getKategorieViews() {
        // Looks the three views up again on each call, so it needs the fragment's view to exist.
        return CollectionsKt.listOf(
                (RisikoKategorieAuswahlView) getView().findViewById(ViewIds.kategorieOben),
                (RisikoKategorieAuswahlView) getView().findViewById(ViewIds.kategorieMitte),
                (RisikoKategorieAuswahlView) getView().findViewById(ViewIds.kategorieUnten)
        );
    }

    public static final class Companion {
        private Companion() {
        }
    }

    protected final Set<RisikoKategorie> getSelectedKategorien() {
        return this.selectedKategorien;
    }

    protected final void setSelectedKategorien(final Set<RisikoKategorie> set) {
        this.selectedKategorien = set;
    }

    protected final String getSubmitAction() {
        return this.submitAction;
    }

    protected final void setSubmitAction(final String string) {
        this.submitAction = string;
    }

    private static final void onKategorieChecked(
            final RisikoKategorieAuswahlView categoryView,
            final RisikoKategorieWahlFragment fragment,
            final CompoundButton buttonView,
            final boolean isChecked
    ) {
        // Views without data are ignored; otherwise checking adds the category and unchecking
        // removes it, and the set keeps one entry even if the same category is added twice.
        if (categoryView.getData() != null) {
            final Set<RisikoKategorie> set = fragment.getSelectedKategorien();
            final RisikoKategorie data = categoryView.getData();
            if (isChecked) {
                set.add(data);
            } else {
                set.remove(data);
            }
        }
    }
}
