/*
 * Ok/done bar page whose content area holds the basic finish-activity fragment, with a confirm
 * label on the ok button and a confirm-and-finish label on the done button. newInstance stores a
 * header image resource id in the arguments under ARG_HEADER_IMAGE_ID. After the parent class
 * builds the view, the negative button disables the bar and pops the parent back stack, and the
 * positive button starts out disabled.
 */
package de.norlania.f3.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentTransaction;

import de.norlania.f3.de.full.R;
import de.norlania.f3.holders.OkDoneBarHolder;

public class HeaderImageOkDoneBarFragment extends BildseiteRahmenOkDoneBarFragment {

    public static HeaderImageOkDoneBarFragment newInstance(int headerImageResId) {
        Bundle args = new Bundle();
        args.putInt("ARG_HEADER_IMAGE_ID", headerImageResId);
        HeaderImageOkDoneBarFragment fragment = new HeaderImageOkDoneBarFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected final int getOkLabelRes() {
        return R.string.dialog_button_correct;
    }

    @Override
    protected final int getDoneLabelRes() {
        return R.string.tätigkeit_beenden_bestätigen_und_beenden;
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);
        OkDoneBarHolder holder = this.okDoneHolder;
        // The holder may be null after the parent's onCreateView; in that case neither button is
        // wired and the positive button keeps its default state.
        if (holder != null) {
            holder.getNegBtn().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The bar is switched off before the pop so that it is already disabled while
                    // the back stack changes.
                    HeaderImageOkDoneBarFragment.this.setOkDoneEnabled(false);
                    HeaderImageOkDoneBarFragment.this.getParentFragmentManager().popBackStack();
                }
            });
            this.okDoneHolder.getPosBtn().setEnabled(false);
        }
        return v;
    }

    @Override
    protected final FragmentTransaction getHeaderTransaction() {
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        // replace swaps whatever sits in R.id.content for a new basis fragment each time this is
        // called; the transaction is returned uncommitted and takes effect only once committed.
        transaction.replace(R.id.content, AbstractTaetigkeitBeendenFragment.createFragmentBasis(), "AbstractBildseiteInhaltTaetigkeitBeendenFragment");
        return transaction;
    }
}
