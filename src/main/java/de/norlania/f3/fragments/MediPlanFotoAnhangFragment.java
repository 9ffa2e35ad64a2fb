/*
 * Photo list page for the photos of one medication plan capture, built through Companion.create.
 * create merges the capture's local photo ids with the local ids of any of its backend photos
 * already in the local store, skipping duplicates. It then puts those ids, the backend ids, a
 * capture-time label and a formatted time into the arguments. buildDetailIntent turns a photo id
 * into an intent for the medication plan photo screen that carries all photo ids and the step
 * title.
 */
package de.norlania.f3.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import de.norlania.state.app.NorlaniaApp;
import de.norlania.f3.de.full.R;
import de.norlania.f3.io.CupboardDao;
import de.norlania.f3.models.BackendId;
import de.norlania.f3.models.cupboard.BaseFieldsIdTimestamp;
import de.norlania.f3.models.cupboard.MediPlanErfassung;

import app.helpers.PhotoHelper;
import app.core.SessionService;
import app.util.DateHelper;

import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.DefaultConstructorMarker;

import java.util.List;

public final class MediPlanFotoAnhangFragment extends AbstractFotoListFragment {
    public static final Companion Companion = new Companion(null);

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        public final MediPlanFotoAnhangFragment create(MediPlanErfassung erfassung) {
            String string = NorlaniaApp.getInstance().getResources().getString(R.string.bildseite_kachel_mediplan_titel);
            // The title comes from the application resources because the new fragment has no
            // context of its own yet.
            MediPlanFotoAnhangFragment mediPlanFotoAnhangFragment = new MediPlanFotoAnhangFragment(string, null);
            Bundle bundle = new Bundle();
            // A null capture leaves the argument bundle empty, so there are no ids, no backend ids
            // and no info text.
            if (erfassung != null) {
                List<Long> mutableList = ArraysKt.toMutableList(erfassung.getLokaleFotoIds());
                // add local ids of backend photos that are already stored locally
                for (BackendId backendId : erfassung.getBackendFotoIds()) {
                    // The core is looked up for each backend id; if it or its store is not ready,
                    // that id adds nothing instead of failing.
                    SessionService core = NorlaniaApp.getCoreIfReady();
                    CupboardDao cupboardDao;
                    if (core == null) {
                        cupboardDao = null;
                    } else {
                        cupboardDao = core.getMessageFactory();
                    }
                    Long id;
                    BaseFieldsIdTimestamp foto;
                    if (cupboardDao != null && (foto = cupboardDao.findMediplanFoto(backendId)) != null) {
                        id = foto.id();
                    } else {
                        id = null;
                    }
                    // Example: local ids [4, 7] and backend photos stored locally as 7 and 9 give
                    // [4, 7, 9].
                    if (id != null && !mutableList.contains(id)) {
                        mutableList.add(id);
                    }
                }
                bundle.putLongArray("ARG_FOTO_LOKALE_IDS", CollectionsKt.toLongArray(mutableList));
                bundle.putParcelableArray("ARG_FOTO_BACKEND_IDS", erfassung.getBackendFotoIds());
                bundle.putString("ARG_INFO_LABEL_TEXT",
                        NorlaniaApp.getInstance().getString(R.string.kamera_aufnahmezeit));
                // The capture's own time string is used when present; otherwise its record
                // timestamp is formatted instead.
                String zeit = erfassung.getZeit();
                bundle.putString("ARG_INFO_TEXT",
                        DateHelper.formatDateTime(zeit == null ? erfassung.getTimestamp() : DateHelper.parseTimestamp(zeit)));
            }
            mediPlanFotoAnhangFragment.setArguments(bundle);
            return mediPlanFotoAnhangFragment;
        }
    }

    private MediPlanFotoAnhangFragment(String title) {
        super(title);
    }

    public MediPlanFotoAnhangFragment(String title, DefaultConstructorMarker marker) {
        this(title);
    }

    @Override
    protected Intent buildDetailIntent(long j) {
        MediplanFotoFragment.Factory companion = MediplanFotoFragment.Companion;
        Context requireContext = requireContext();
        return companion.createIntent(requireContext, j, getFotoIds(), getStepTitle());
    }

    @Override
    protected PhotoHelper.PhotoKind getFotoSourceType() {
        return PhotoHelper.PhotoKind.MEDIPLAN_FOTO;
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        // The layout is inflated without being attached; the container only supplies layout
        // parameters.
        return layoutInflater.inflate(R.layout.fragment_sis_foto_anhang_details, viewGroup, false);
    }
}
