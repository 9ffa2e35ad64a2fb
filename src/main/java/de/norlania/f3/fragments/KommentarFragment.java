/*
 * Builds the list of measure targets that can take a comment for one activity under one
 * authorization. Factory.create stores the activity through a delegate and sets the authorization,
 * falling back to the self-payer one when no single-customer authorization is found. getMassnahmen
 * reads both back. It joins existing targets tied to one of the activity's services and the same
 * authorization with new targets built for services that have none. With the permission check on,
 * it leaves out services for which the DAO already holds a comment for this customer.
 */
package de.norlania.f3.fragments;

import android.os.Bundle;

import de.norlania.state.app.NorlaniaApp;
import de.norlania.f3.de.full.R;
import de.norlania.f3.io.CupboardDao;
import de.norlania.f3.models.BackendId;
import de.norlania.f3.models.Kunde;
import de.norlania.f3.models.Leistung;
import de.norlania.f3.models.Taetigkeit;
import de.norlania.f3.models.cupboard.Bewilligung;
import de.norlania.f3.models.cupboard.MassnahmeZiel;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.MutablePropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KProperty;

import app.android.FragmentArgument;
import app.helpers.TaetigkeitKt;
import app.core.SessionService;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public final class KommentarFragment extends MassnahmenAusPlanungFragment
{
    /**
     * Single property descriptor handed to taetigkeitDelegate on every read and write of the
     * activity.
     */
    static final KProperty<?>[] delegatedProperties = {Reflection.mutableProperty1(new MutablePropertyReference1Impl(Reflection.getOrCreateKotlinClass(KommentarFragment.class), "t\u00e4tigkeit", "getT\u00e4tigkeit()Lde/norlania/f3/models/Taetigkeit;"))};

    /**
     * While this is true, targets and services that already have a stored comment are left out of
     * getMassnahmen.
     */
    private final boolean permissionCheckEnabled = true;
    private boolean commentRequired;
    public final static Factory COMPANION = new Factory();

    /**
     * Holds the activity; it is set only through storeTaetigkeit, which Factory.create calls, so
     * getTaetigkeit relies on a fragment built by the factory.
     */
    private final FragmentArgument taetigkeitDelegate = new FragmentArgument();

    public KommentarFragment()
    {
        super(R.string.massnahme_kommentar_hinzufügen);
    }

    @Override
    protected boolean isEditable() {
        return this.commentRequired;
    }

    @Override
    public Bundle createResultBundle()
    {
        // An empty bundle, so no result values are passed back.
        return new Bundle();
    }

    protected boolean isPermissionCheckEnabled() {
        return this.permissionCheckEnabled;
    }

    @Override
    public List<MassnahmeZiel> getMassnahmen() {
        SessionService service = NorlaniaApp.getCoreIfReady();
        // With no ready core the DAO is null, and the comment lookups below are skipped, so no
        // entry is dropped for an existing comment.
        CupboardDao dao = service != null ? service.getMessageFactory() : null;

        final BackendId stammdatenid = this.getBewilligung().getKbid();
        final Iterable<Leistung> leistungen = TaetigkeitKt.getLeistungen(this.getTaetigkeit());
        Kunde kunde = this.getTaetigkeit().einzelKunde();
        final BackendId kundenId = kunde != null ? kunde.getKid() : null;
        Iterable<MassnahmeZiel> ziele = TaetigkeitKt.collectMassnahmenZiele(this.getTaetigkeit());

        // existing targets that belong to one of the activity's services and have no comment yet
        Collection<MassnahmeZiel> selected = new ArrayList<>();
        for (MassnahmeZiel ziel : ziele) {
            String refid = ziel.getRefid();
            // The refid is wrapped as a BackendId and compared through get() with each service id;
            // the first match wins.
            BackendId kommentarZiel = refid != null ? new BackendId(refid) : null;

            Leistung passendeLeistung = null;
            for (Leistung leistung : leistungen) {
                if (Intrinsics.areEqual(leistung.id, kommentarZiel != null ? kommentarZiel.get() : null)) {
                    passendeLeistung = leistung;
                    break;
                }
            }

            // A target is kept only if a service matched, its authorization id equals the non-null
            // authorization id, and a customer id exists. With the permission check on, no comment
            // for that service and customer may be stored yet.
            if (passendeLeistung != null && Intrinsics.areEqual(ziel.getKbid(), this.getBewilligung().getKbid())
                    && this.getBewilligung().getKbid() != null && kundenId != null
                    && !(this.isPermissionCheckEnabled() && kommentarZiel != null && dao != null
                         && dao.findLeistungsKommentar(kommentarZiel, kundenId) != null)) {
                selected.add(ziel);
            }
        }

        // Mutable copy, so the new targets can be appended at the end.
        List<MassnahmeZiel> knownSelections = CollectionsKt.toMutableList(selected);

        // services without a target and without a comment yet
        ArrayList<Leistung> missingLeistungen = new ArrayList<>();
        for (Leistung leistung : leistungen) {
            BackendId leistungsId = new BackendId(leistung.id);

            MassnahmeZiel vorhanden = null;
            // A service counts as covered when some kept target's refid equals its id.
            for (MassnahmeZiel ziel : knownSelections) {
                if (Intrinsics.areEqual(ziel.getRefid(), leistung.id)) {
                    vorhanden = ziel;
                    break;
                }
            }

            // Example: services A and B with a kept target for A only; B is added here if a
            // customer id exists and no stored comment for B and this customer is found.
            if (vorhanden == null && kundenId != null
                    && (!this.isPermissionCheckEnabled() || dao == null
                        || dao.findLeistungsKommentar(leistungsId, kundenId) == null)) {
                missingLeistungen.add(leistung);
            }
        }

        // The capacity is the list size; 10 is only the fallback for inputs that are not
        // collections.
        Collection<MassnahmeZiel> neueZiele = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(missingLeistungen, 10));
        for (Leistung leistung : missingLeistungen) {
            BackendId leistungsId = new BackendId(leistung.id);
            String kurzbezeichner = leistung.kurzbezeichner;
            String langbezeichner = leistung.langbezeichner;
            // New targets carry the authorization's id, the service id and the service's short and
            // long names; the other fields stay null.
            neueZiele.add(new MassnahmeZiel(stammdatenid, null, leistungsId, null, null, kurzbezeichner, langbezeichner));
        }

        knownSelections.addAll(neueZiele);
        // Existing targets come first, followed by the new ones in service order.
        return knownSelections;
    }

    private final Taetigkeit getTaetigkeit() {
        return (Taetigkeit)this.taetigkeitDelegate.getValue(this, delegatedProperties[0]);
    }

    private final void storeTaetigkeit(Taetigkeit taetigkeit) {
        this.taetigkeitDelegate.setValue(this, delegatedProperties[0], taetigkeit);
    }

    public static final class Factory
    {
        private Factory() {}

        public final KommentarFragment create(Taetigkeit tätigkeit) {
            KommentarFragment fragment = new KommentarFragment();
            // Authorization for the activity's single customer; when it is null, the self-payer
            // authorization is used instead.
            Bewilligung bewilligung = TaetigkeitKt.findBewilligungForSingleCustomer(tätigkeit);
            if (bewilligung == null) {
                bewilligung = Bewilligung.Companion.selbstzahler();
            }

            fragment.setBewilligung(bewilligung);
            fragment.storeTaetigkeit(tätigkeit);
            return fragment;
        }
    }
}
