package de.norlania.f3.fragments;

import de.norlania.f3.activities.badgeevents.BadgeKundeProvider;
import de.norlania.f3.activities.badgeevents.BadgeTaetigkeitSource;
import de.norlania.f3.models.BackendId;
import de.norlania.f3.models.Kunde;
import de.norlania.f3.models.Taetigkeit;
import de.norlania.f3.models.cupboard.DynamischeKachel;
import de.norlania.f3.models.cupboard.TaetigkeitsId;

import app.android.FragmentArgument;
import app.core.Exporter;

import g.z.d.n;
import g.z.d.w;

public final class DynamischeKachelFragment extends BildseitePdfFragment {

    private final FragmentArgument<DynamischeKachel> kachelDelegate =
            new FragmentArgument<>();

    /**
     * Both ids are optional. Each is null when the host activity does not implement the matching
     * interface or has no current value.
     */
    private DynamischeKachel.PdfRequestContextInfo buildPdfRequestInfo() {

        BadgeKundeProvider kundeProvider = null;
        androidx.fragment.app.e_2 activity = h0();
        if (activity instanceof BadgeKundeProvider) {
            kundeProvider = (BadgeKundeProvider) activity;
        }

        Kunde kunde = kundeProvider == null ? null : kundeProvider.getKunde();
        BackendId kid = kunde == null ? null : kunde.getKid();

        BadgeTaetigkeitSource taetigkeitSource = null;
        activity = h0();
        if (activity instanceof BadgeTaetigkeitSource) {
            taetigkeitSource = (BadgeTaetigkeitSource) activity;
        }

        Taetigkeit taetigkeit = taetigkeitSource == null ? null : taetigkeitSource.getTaetigkeit();
        TaetigkeitsId tid = taetigkeit == null ? null : taetigkeit.tid;

        return new DynamischeKachel.PdfRequestContextInfo(kid, tid);
    }

    /**
     * The PDF request carries the tile's own parameters together with the customer and activity
     * context of the host.
     */
    @Override
    public void fordertPdfAn(Exporter callback) {
        DynamischeKachel.PdfRequestContextInfo pdfRequestInfo = buildPdfRequestInfo();

        getPresenter().requestPdf(getDynamischeKachel2().mapParamsForRequest(pdfRequestInfo), callback);
    }

    /**
     * Never returns null; a tile without a title yields an empty string.
     */
    @Override
    public String getTitel2() {
        String titel = getDynamischeKachel2().getTitel();
        return titel == null ? "" : titel;
    }

    private DynamischeKachel getDynamischeKachel2() {
        return kachelDelegate.getValue(this, delegatedProperties[0]);
    }

    private void setDynamischeKachel(DynamischeKachel kachel) {
        kachelDelegate.setValue(this, delegatedProperties[0], kachel);
    }

    /**
     * Property metadata for the kachel delegate. Index 0 must be passed on every get and set of
     * the tile.
     */
    static final g.d0.g_2<Object>[] delegatedProperties;

    static {
        delegatedProperties = new g.d0.g_2[]{
                w.e(new n(w.b(DynamischeKachelFragment.class),
                        "dynamischeKachel",
                        "getDynamischeKachel()Lde/norlania/f3/models/cupboard/DynamischeKachel;"))};
    }

    public static final void setKachel(final DynamischeKachelFragment fragment, final DynamischeKachel kachel)
    {
        fragment.setDynamischeKachel(kachel);
    }

    public static final Factory FACTORY = new Factory(null);

    public static final class Factory {
        private Factory() {
        }

        /**
         * The parameter is ignored and only makes the private constructor reachable; FACTORY
         * passes null.
         */
        public Factory(g.z.d.g_2 marker) {
            this();
        }

        /**
         * The tile is stored through the delegate before the fragment is handed out.
         */
        public final DynamischeKachelFragment newInstance(DynamischeKachel dynamischeKachel) {
            DynamischeKachelFragment f = new DynamischeKachelFragment();
            DynamischeKachelFragment.setKachel(f, dynamischeKachel);
            return f;
        }
    }
}
