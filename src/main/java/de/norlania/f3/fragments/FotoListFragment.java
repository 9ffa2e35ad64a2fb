/*
 * Lists wound photos for one customer (Kunde), with an add action and a per-photo click that opens
 * a photo viewer. Arguments carry ARG_KUNDE and optionally ARG_FOTO_IDS. onCreate reads the
 * customer, and launchAddFoto and the item click listener throw if it was never set. The Factory
 * builds instances either from a single photo id or from a wound progress entry looked up through
 * the DAO. The woundPhotoMax setting limits adding photos, and a value of 0 means no limit.
 */
package de.norlania.f3.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import de.norlania.core.app.Config;
import de.norlania.f3.activities.AppInAppActivity;
import de.norlania.f3.adapter.fotos.FotoViewHolder;
import de.norlania.f3.adapter.fotos.LongIdFotoLoadTask;
import de.norlania.f3.adapter.fotos.FotoImageLoader;
import de.norlania.f3.adapter.fotos.PflegedokuFotoAdapter;
import de.norlania.state.app.NorlaniaApp;
import de.norlania.f3.io.CupboardDao;
import de.norlania.f3.models.BackendId;
import de.norlania.f3.models.Kunde;
import de.norlania.f3.models.cupboard.Wunde;
import de.norlania.f3.models.cupboard.WundverlaufEintrag;

import app.core.AppSettings;
import app.core.SessionService;
import app.helpers.PhotoHelper;

import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import java.util.Objects;

public final class FotoListFragment extends BaseFotoListFragment {
    private Kunde kunde;
    /**
     * Static entry point for the factory methods; the null marker selects its public constructor.
     */
    public static final FotoListFragment.Factory Companion = new FotoListFragment.Factory(null);

    @Override
    protected View.OnClickListener getFabClickListener() {
        return view -> {
            Bundle bundle = new Bundle();
            // The current photo ids are packed into a long array under the same key the factory
            // uses, then handed to applyDialogArgs.
            bundle.putLongArray("ARG_FOTO_IDS", CollectionsKt.toLongArray(getFotoIds()));
            applyDialogArgs(bundle);
        };
    }

    @Override
    protected int getEmptyTextRes() {
        return de.norlania.f3.de.full.R.string.wunddoku_fotos_fragment_keine_fotos;
    }

    @Override
    protected void launchAddFoto() {
        Bundle args = new Bundle();
        if(this.kunde == null) {
            // A missing customer raises an uninitialized-property exception; the throw null is
            // never reached and only ends the branch.
            Intrinsics.throwUninitializedPropertyAccessException("kunde");
            throw null;
        } else {
            args.putParcelable("ARG_KUNDE", this.kunde);
            Intent intent = AppInAppActivity.launcher.createIntent(this.getActivity(), WundfotoKameraFragment.class.getName(), args);
            // Request code 2 is what the activity-result callback receives when the camera screen
            // returns.
            this.startActivityForResult(intent, 2);
            Activity activity = this.getActivity();
            if (activity != null) {
                activity.overridePendingTransition(de.norlania.f3.de.full.R.anim.app_in_app, de.norlania.f3.de.full.R.anim.pop_into_background);
            }

        }
    }

    @Override
    protected int getNonEmptyTextRes() {
        return de.norlania.f3.de.full.R.string.wunddoku_fotos_fragment_max_anzahl_fotos;
    }

    @Override
    protected PflegedokuFotoAdapter createFotoAdapter() {
        int imageHeight = this.getResources().getDimensionPixelSize(de.norlania.f3.de.full.R.dimen.foto_listitem_height);
        // The loader gets the list item height in pixels, so the images it loads match the row
        // height.
        FotoImageLoader<Long> fotoTaskManager = LongIdFotoLoadTask.createLoader(NorlaniaApp.getInstance().getCore().getMessageFactory(), true, imageHeight);

        FragmentActivity activity = this.requireActivity();
        FotoViewHolder.ItemClickListener<Long> itemClickListener = (view, id) -> {
            String title = this.getResources().getString(de.norlania.f3.de.full.R.string.pflegedoku_foto_prüfen);
            Context context = this.requireContext();
            long fotoId = id;
            if (this.kunde == null) {
                Intrinsics.throwUninitializedPropertyAccessException("kunde");
                throw null;
            }
            this.startActivity(PhotoListFragment.Companion.createIntent(context, fotoId, this.kunde.getKid(), title, true));
        };
        PhotoHelper.PhotoKind photoKind = PhotoHelper.PhotoKind.WUND_FOTO;
        return new PflegedokuFotoAdapter(activity, fotoTaskManager, itemClickListener, photoKind, false);
    }

    @Override
    protected boolean canAddMoreFotos(int currentFotoCount) {
        int maxPhotos = Config.getIntValue(AppSettings.woundPhotoMax);
        // Example: with a maximum of 5, counts 0 to 4 allow adding and 5 does not; a maximum of 0
        // always allows it.
        return maxPhotos == 0 || currentFotoCount < maxPhotos;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = this.getArguments();
        if(args != null) {
            Kunde kunde = (Kunde)args.getParcelable("ARG_KUNDE");
            if(kunde != null) {
                // A null parcelable leaves kunde unset, so later accesses throw instead of working
                // with a null customer.
                this.kunde = kunde;
            }
        }
    }

    public FotoListFragment() {
        // The title comes from the application instance, so NorlaniaApp must exist before
        // construction.
        super(NorlaniaApp.getInstance().getString(de.norlania.f3.de.full.R.string.pflegedoku_fotos));
    }

    public FotoListFragment(DefaultConstructorMarker marker) {
        this();
    }

    public static final class Factory {
        private Factory() {
        }

        public Factory(DefaultConstructorMarker marker) {
            this();
        }

        public final FotoListFragment newInstance(Long wundFotoId, Kunde kunde) {
            FotoListFragment fragment = new FotoListFragment(null);
            Bundle args = new Bundle();
            if (wundFotoId != null) {
                // A null id leaves ARG_FOTO_IDS out entirely rather than storing an empty array.
                args.putLongArray("ARG_FOTO_IDS", new long[]{wundFotoId});
            }

            args.putParcelable("ARG_KUNDE", kunde);
            fragment.setArguments(args);
            return fragment;
        }

        public final FotoListFragment createForWundverlaufEintrag(long wundverlaufEintragId) {
            BackendId kid = null;
            FotoListFragment fragment = new FotoListFragment(null);
            // If the core is not ready, the fragment is returned without arguments, so onCreate
            // finds no customer.
            SessionService core = NorlaniaApp.getCoreIfReady();
            if(core != null) {
                CupboardDao dao = core.getMessageFactory();
                WundverlaufEintrag eintrag = dao == null ? null : dao.findWundverlaufById(wundverlaufEintragId);
                // A missing DAO or entry, a missing wound id, or a missing wound (which leaves kid
                // null) each fail at one of these requireNonNull checks with a
                // NullPointerException.
                Objects.requireNonNull(eintrag);
                Long wundeLokaleId = eintrag.getWundeLokaleId();
                Objects.requireNonNull(wundeLokaleId);
                Wunde wunde = dao.findWundeByLong(wundeLokaleId);
                if(wunde != null) {
                    kid = wunde.getKid();
                }

                Objects.requireNonNull(kid);
                Kunde kunde = core.findCustomer(kid);
                Bundle args = new Bundle();
                // The entry's local photo ids become the fragment's initial photo list.
                args.putLongArray("ARG_FOTO_IDS", ArraysKt.toLongArray(eintrag.getLokaleWundFotoIds()));
                args.putParcelable("ARG_KUNDE", kunde);
                fragment.setArguments(args);
            }

            return fragment;
        }
    }
}
