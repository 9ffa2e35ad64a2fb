/*
 * Variant of the TaetigkeitBezeichnerBase screen that, once its view exists, binds the customer
 * approvals of the current Taetigkeit into the scroll view and hides the activity name field when
 * the customer subtype is shown.
 */
package de.norlania.f3.fragments;

import android.os.Bundle;
import android.view.View;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import de.norlania.f3.models.Taetigkeit;

import app.android.ViewUtilsKt;
import app.resources.ViewIds;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class ContactStartFragment extends TaetigkeitBezeichnerBase {

    @Override
    public void onViewCreated(@NotNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Taetigkeit taetigkeit = getTaetigkeit();

        // Without a Taetigkeit nothing is bound.
        if (taetigkeit != null) {
            TaetigkeitPreviewBinder tab = new TaetigkeitPreviewBinder();

            // A null view yields a null scroll view, which is still passed to the binder.
            View scrollView = (getView() == null)
                ? null
                : getView().findViewById(ViewIds.scrollView);
            tab.bindKundenBewilligungen(scrollView, taetigkeit);
        }
    }

    @Override
    public void showSubtypKunde(@NotNull Taetigkeit tätigkeit) {
        View tätigkeitsName = (getView() == null)
            ? null
            : getView().findViewById(ViewIds.tätigkeitsName);
        // The name field is hidden for every Taetigkeit passed in.
        ViewUtilsKt.setVisible(tätigkeitsName, false);
    }

    @Override
    public String getScreenName() {
        return "BildseiteInhaltSocisGruppenkontaktBeginnenFragment";
    }

    public static final Companion companion = new Companion(null);

    public static final class Companion {
        private Companion() {
        }

        public /* synthetic */ Companion(DefaultConstructorMarker $constructor_marker) {
            this();
        }
    }
}
