/*
 * Handles the result of the photo reload started by BildseiteInhaltMediplanFragment.loadFotos. On
 * success it stores the local photo ids in the plan record and, once all photos are present, swaps
 * the progress indicator for the photo placeholder. On failure it shows an error on the indicator.
 * Views are looked up through the fragment's current view, so a result arriving after the view is
 * gone only updates the record.
 */
package de.norlania.f3.fragments;

import android.view.View;
import android.widget.ImageView;

import de.norlania.f3.models.cupboard.MediPlanErfassung;
import de.norlania.lib.view.CircularProgressIndicator;

import app.resources.ViewIds;
import app.android.ViewUtilsKt;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

/**
 * A Kotlin function object taking the ids and a flag; the boxed invoke forwards to the primitive
 * one.
 */
final class LokaleFotoIdsCallback extends Lambda<Unit> implements Function2<Long[], Boolean, Unit> {
    final MediPlanErfassung erfassung;
    final BildseiteInhaltMediplanFragment fragment;

    LokaleFotoIdsCallback(MediPlanErfassung mediPlanErfassung, BildseiteInhaltMediplanFragment bildseiteInhaltMediplanFragment) {
        // Declares an arity of 2, matching the two invoke parameters.
        super(2);
        this.erfassung = mediPlanErfassung;
        this.fragment = bildseiteInhaltMediplanFragment;
    }

    /**
     * A successful but partial result stores the ids and leaves the indicator in its loading
     * state.
     */
    public final void invoke(Long[] lokaleFotoIds, boolean success) {
        Intrinsics.checkNotNullParameter(lokaleFotoIds, "lokaleFotoIds");
        View view = null;
        if (success) {
            this.erfassung.setLokaleFotoIds(lokaleFotoIds);
            if (this.erfassung.alleFotosGeladen()) {
                View root = this.fragment.getView();
                CircularProgressIndicator loadingIndicator = (CircularProgressIndicator) (root == null ? null : root.findViewById(ViewIds.cpb));
                if (loadingIndicator != null) {
                    loadingIndicator.showSuccess();
                }
                root = this.fragment.getView();
                CircularProgressIndicator hiddenIndicator = (CircularProgressIndicator) (root == null ? null : root.findViewById(ViewIds.cpb));
                if (hiddenIndicator != null) {
                    ViewUtilsKt.setVisible(hiddenIndicator, false);
                }
                root = this.fragment.getView();
                if (root != null) {
                    view = root.findViewById(ViewIds.mediplanPlatzhalter);
                }
                ImageView imageView = (ImageView) view;
                if (imageView != null) {
                    ViewUtilsKt.setVisible(imageView, true);
                }
            }
        } else {
            View root = this.fragment.getView();
            if (root != null) {
                view = root.findViewById(ViewIds.cpb);
            }
            CircularProgressIndicator errorIndicator = (CircularProgressIndicator) view;
            if (errorIndicator != null) {
                errorIndicator.showError();
            }
        }
    }

    @Override
    public Unit invoke(Long[] lokaleFotoIds, Boolean success) {
        // Unboxing throws if the caller passes a null flag.
        invoke(lokaleFotoIds, success.booleanValue());
        return Unit.INSTANCE;
    }
}
