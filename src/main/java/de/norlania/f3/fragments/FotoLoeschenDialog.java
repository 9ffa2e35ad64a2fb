/*
 * Bottom sheet that asks whether to delete one photo. The photo id lives in the fragment arguments
 * under KEY_FOTO_ID. Tapping delete passes that id to the listener set through setListener and
 * then closes the sheet, while cancel only closes it. The listener is a plain field that neither
 * constructor sets, so after the framework recreates the dialog it must be set again.
 */
package de.norlania.f3.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import de.norlania.f3.de.full.R;

import app.resources.ViewIds;

public final class FotoLoeschenDialog extends BottomSheetDialogFragment {

    private BeginnZeitListener listener;

    /**
     * Used by the framework to recreate the dialog; the photo id comes back from the arguments.
     */
    public FotoLoeschenDialog() {
    }

    /**
     * The id goes into the arguments rather than a field because arguments are restored when the
     * framework recreates the fragment.
     */
    public FotoLoeschenDialog(long fotoId) {
        Bundle args = new Bundle();
        args.putLong("KEY_FOTO_ID", fotoId);
        setArguments(args);
    }

    private static final void onDeleteClick(FotoLoeschenDialog fotoLoeschenDialog, View view) {
        BeginnZeitListener beginnZeitListener = fotoLoeschenDialog.listener;
        // With no listener set, delete only dismisses the sheet.
        if (beginnZeitListener != null) {
            beginnZeitListener.onBeginnZeit(fotoLoeschenDialog.getFotoId());
        }
        fotoLoeschenDialog.dismiss();
    }

    private static final void onCancelClick(FotoLoeschenDialog fotoLoeschenDialog, View view) {
        fotoLoeschenDialog.dismiss();
    }

    public final long getFotoId() {
        // requireArguments throws when the dialog has no arguments, for example when it was built
        // with the no-argument constructor and never given any.
        return requireArguments().getLong("KEY_FOTO_ID");
    }

    public final void setListener(BeginnZeitListener beginnZeitListener) {
        this.listener = beginnZeitListener;
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        super.onCreateView(layoutInflater, viewGroup, bundle);
        return layoutInflater.inflate(R.layout.dialog_foto_loeschen, viewGroup, false);
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        ((TextView) view.findViewById(ViewIds.btn_delete)).setOnClickListener(clicked -> onDeleteClick(this, clicked));
        ((TextView) view.findViewById(ViewIds.btn_cancel)).setOnClickListener(clicked -> onCancelClick(this, clicked));
    }
}
