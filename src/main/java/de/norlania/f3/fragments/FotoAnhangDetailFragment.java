/*
 * Shows the photos of one structured-information attachment, reusing the list behaviour of
 * AbstractFotoListFragment. The Factory packs the attachment's title, its photo local IDs, a
 * "created" label and the attachment's creation text into the arguments. This class itself only
 * supplies the photo kind, the layout and the intent that opens a single photo.
 */
package de.norlania.f3.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import de.norlania.state.app.NorlaniaApp;
import de.norlania.f3.de.full.R;
import de.norlania.f3.models.cupboard.StrukturierteInformationsSammlungAnhang;

import app.helpers.PhotoHelper;

import kotlin.collections.ArraysKt;

public final class FotoAnhangDetailFragment extends AbstractFotoListFragment {

    /**
     * Used by the framework to recreate this fragment; the title and the photos come back from the
     * arguments.
     */
    public FotoAnhangDetailFragment() {
        this("");
    }

    private FotoAnhangDetailFragment(String title) {
        super(title);
    }

    /**
     * Callers create instances only through newInstance, which always fills the arguments.
     */
    public static final Factory Companion = new Factory();
    public static final class Factory {
        private Factory() {
        }

        public FotoAnhangDetailFragment newInstance(@NonNull StrukturierteInformationsSammlungAnhang anhang) {
            // The title goes both to the constructor and into the arguments under KEY_STEP_TITLE,
            // so a fragment rebuilt through the no-arg constructor can still get it back.
            final FotoAnhangDetailFragment fragment = new FotoAnhangDetailFragment(anhang.getType().getTitle());

            final Bundle args = new Bundle();
            args.putString("KEY_STEP_TITLE", anhang.getType().getTitle());
            // putLongArray needs a primitive long[], so the attachment's ID collection is
            // converted first; an empty collection gives an empty array.
            args.putLongArray("ARG_FOTO_LOKALE_IDS", ArraysKt.toLongArray(anhang.getDatenLokaleIds()));
            args.putString("ARG_INFO_LABEL_TEXT", NorlaniaApp.getInstance().getResources().getString(R.string.allgemein_erstellt));
            args.putString("ARG_INFO_TEXT", anhang.erstelltInfo(NorlaniaApp.getInstance().getApplicationContext()));
            fragment.setArguments(args);
            return fragment;
        }
    }
    @NonNull
    @Override
    protected PhotoHelper.PhotoKind getFotoSourceType() {
        return PhotoHelper.PhotoKind.SIS_ANHANG_FOTO;
    }

    @NonNull
    @Override
    protected Intent buildDetailIntent(long localId) {
        // Passes the tapped photo's ID along with every ID of this list and the step title to
        // FotoAnhangFragment's intent builder.
        return FotoAnhangFragment.Companion.create(requireContext(), localId, getFotoIds(), getStepTitle());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_sis_foto_anhang_details, container, false);
    }
}
