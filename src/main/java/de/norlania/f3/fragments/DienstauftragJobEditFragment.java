/*
 * Overrides saveDienstauftrag so that saving opens a PlanungsaenderungFragment for the
 * Dienstauftrag in R.id.container, with slide animations and a back stack entry.
 */
package de.norlania.f3.fragments;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import de.norlania.f3.de.full.R;
import de.norlania.f3.models.Dienstauftrag;

public final class DienstauftragJobEditFragment extends MyJobEditFragment {
    @Override
    protected void saveDienstauftrag(final Dienstauftrag dienstauftrag) {
        final PlanungsaenderungFragment planungsaenderungFragment =
                PlanungsaenderungFragment.newInstance(dienstauftrag, true);

        final FragmentManager fragmentManager = this.getFragmentManager();
        // Every step is null-checked. If getFragmentManager() or any step yields null, nothing is committed and
        // the save has no visible effect.
        final FragmentTransaction trans = fragmentManager == null ?
                null :
                fragmentManager.beginTransaction();

        final FragmentTransaction animated = trans == null ?
                null :
                trans.setCustomAnimations(R.anim.right_slide_in, R.anim.left_slide_out, R.anim.left_slide_in, R.anim.right_slide_out);

        final FragmentTransaction replaced = animated == null ?
                null :
                animated.replace(R.id.container, planungsaenderungFragment);

        final FragmentTransaction backStack = replaced == null ?
                null :
                replaced.addToBackStack(PlanungsaenderungFragment.TAG);

        if (backStack != null) {
            backStack.commit();
        }
    }
}
