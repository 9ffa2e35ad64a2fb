/*
 * Shows a dynamic tile as a PDF page. The tile is stored through a FragmentArgument delegate. Its
 * title feeds getTitel, and fordertPdfAn asks the presenter to export data built from the tile.
 * Before exporting, the customer id and the activity id are taken from the host activity, each
 * only if the host implements the matching provider interface. Instances come from
 * FACTORY.newInstance, which sets the tile right after construction, so getTitel and fordertPdfAn
 * have a tile to read.
 */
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

import kotlin.jvm.internal.MutablePropertyReference1Impl;
import kotlin.jvm.internal.Reflection;

public final class DynamischeKachelFragment extends BildseitePdfFragment {

    /**
     * Holds the tile; every read and write goes through getValue or setValue with this fragment
     * and the property reference delegatedProperties[0].
     */
    private final FragmentArgument<DynamischeKachel> kachelDelegate =
            new FragmentArgument<>();

    /**
     * Each id falls back to null on its own: a host that is not a BadgeKundeProvider gives a null
     * customer id, and one that is not a BadgeTaetigkeitSource gives a null activity id, so the
     * result can be (null, null).
     */
    private DynamischeKachel.PdfRequestContextInfo buildPdfRequestInfo() {

        BadgeKundeProvider kundeProvider = null;
        androidx.fragment.app.FragmentActivity activity = getActivity();
        if (activity instanceof BadgeKundeProvider) {
            kundeProvider = (BadgeKundeProvider) activity;
        }

        Kunde kunde = kundeProvider == null ? null : kundeProvider.getKunde();
        BackendId kid = kunde == null ? null : kunde.getKid();

        BadgeTaetigkeitSource taetigkeitSource = null;
        // The activity is checked again because the host may implement only one of the two
        // interfaces.
        activity = getActivity();
        if (activity instanceof BadgeTaetigkeitSource) {
            taetigkeitSource = (BadgeTaetigkeitSource) activity;
        }

        Taetigkeit taetigkeit = taetigkeitSource == null ? null : taetigkeitSource.getTaetigkeit();
        TaetigkeitsId tid = taetigkeit == null ? null : taetigkeit.tid;

        return new DynamischeKachel.PdfRequestContextInfo(kid, tid);
    }

    @Override
    public void fordertPdfAn(Exporter callback) {
        DynamischeKachel.PdfRequestContextInfo pdfRequestInfo = buildPdfRequestInfo();

        // The context is built first because the tile needs it to produce the request parameters;
        // callback is handed to the presenter unchanged.
        getPresenter().exportData(getDynamischeKachel().mapParamsForRequest(pdfRequestInfo), callback);
    }

    @Override
    public String getTitel() {
        String titel = getDynamischeKachel().getTitel();
        // A missing title becomes an empty string, so callers never get null.
        return titel == null ? "" : titel;
    }

    private DynamischeKachel getDynamischeKachel() {
        return kachelDelegate.getValue(this, delegatedProperties[0]);
    }

    private void setDynamischeKachel(DynamischeKachel kachel) {
        kachelDelegate.setValue(this, delegatedProperties[0], kachel);
    }

    static final kotlin.reflect.KProperty<Object>[] delegatedProperties;

    static {
        // The single property reference names the delegated property dynamischeKachel and its
        // getter signature; index 0 is what the getter and setter pass to the delegate.
        delegatedProperties = new kotlin.reflect.KProperty[]{
                Reflection.mutableProperty1(new MutablePropertyReference1Impl(Reflection.getOrCreateKotlinClass(DynamischeKachelFragment.class),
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

        public Factory(kotlin.jvm.internal.DefaultConstructorMarker marker) {
            this();
        }

        public final DynamischeKachelFragment newInstance(DynamischeKachel dynamischeKachel) {
            DynamischeKachelFragment f = new DynamischeKachelFragment();
            DynamischeKachelFragment.setKachel(f, dynamischeKachel);
            return f;
        }
    }
}
