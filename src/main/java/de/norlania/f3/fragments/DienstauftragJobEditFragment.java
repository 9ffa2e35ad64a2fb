package de.norlania.f3.fragments;

import androidx.fragment.app.n;
import androidx.fragment.app.y;

import de.norlania.f3.de.full.R;
import de.norlania.f3.models.Dienstauftrag;

public final class DienstauftragJobEditFragment extends MyJobEditFragment {
    @Override
    protected void saveDienstauftrag(final Dienstauftrag dienstauftrag) {
        final PlanungsaenderungFragment planungsaenderungFragment =
                PlanungsaenderungFragment.newInstance(dienstauftrag, true);

        final n fragmentManager = this.S0();
        // Every step is null-checked. If S0() or any step yields null, nothing is committed and
        // the save has no visible effect.
        final y trans = fragmentManager == null ?
                null :
                fragmentManager.m();

        final y animated = trans == null ?
                null :
                trans.u(R.anim.right_slide_in, R.anim.left_slide_out, R.anim.left_slide_in, R.anim.right_slide_out);

        final y replaced = animated == null ?
                null :
                animated.r(R.id.container, planungsaenderungFragment);

        final y backStack = replaced == null ?
                null :
                replaced.h(PlanungsaenderungFragment.TAG);

        if (backStack != null) {
            backStack.j();
        }
    }
}
