/*
 * Wizard step that shows a training-survey layout. When the view state is restored, it turns the
 * dialog off, plays the MotionLayout to its end state, and turns the action button into a finish
 * button whose click calls applyDialogArgs(null). resetState does nothing.
 */
package de.norlania.f3.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.constraintlayout.motion.widget.MotionLayout;

import de.norlania.f3.de.full.R;
import de.norlania.lib.view.ExtendedFloatingActionButton;

import app.resources.ViewIds;

public final class SchulungsumfrageFragment extends WizardStepFragment {
    public SchulungsumfrageFragment() {
        super(Integer.valueOf(R.string.schulungsumfrage_fragment_titel));
    }

    /**
     * The clicked view is not used.
     */
    private static final void onCloseClicked(SchulungsumfrageFragment schulungsumfrageFragment, View view) {
        schulungsumfrageFragment.applyDialogArgs(null);
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        return layoutInflater.inflate(R.layout.fragment_schulungsumfrage_bananen, viewGroup, false);
    }

    /**
     * This setup runs in onViewStateRestored, which follows view creation, so it repeats every
     * time the view state is restored.
     */
    @Override
    public void onViewStateRestored(Bundle bundle) {
        super.onViewStateRestored(bundle);
        setDialogEnabled(false);
        View view = getView();
        ((MotionLayout) (view == null ? null : view.findViewById(ViewIds.motionLayout))).transitionToEnd();
        View view2 = getView();
        ExtendedFloatingActionButton button = (ExtendedFloatingActionButton) (view2 == null ? null : view2.findViewById(ViewIds.actionButton));
        Context context = getContext();
        // With no attached context the label falls back to an empty string.
        String text = context == null ? null : context.getString(R.string.allgemein_beenden);
        button.setText(text == null ? "" : text);
        View view3 = getView();
        ((ExtendedFloatingActionButton) (view3 != null ? view3.findViewById(ViewIds.actionButton) : null)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view4) {
                SchulungsumfrageFragment.onCloseClicked(SchulungsumfrageFragment.this, view4);
            }
        });
    }

    @Override
    public void resetState() {
    }
}
