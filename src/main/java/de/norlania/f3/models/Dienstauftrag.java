/*
 * Models a service order whose activities sit in three ordered lists (open, visited and removed),
 * while each activity's state, begin and end are kept in a separate protocol table keyed by
 * activity id. The constructors and the factory sort incoming activities into those lists by their
 * protocol state. The lifecycle methods (begin, finish, remove, restore, reschedule, change) move
 * entries between the lists and update the table together, so the two must be kept consistent.
 * Read methods build GeplanteTaetigkeit objects by pairing each stored activity with its protocol,
 * and fall back to an open protocol when none is stored. Parceling writes the order as Gson JSON
 * and then writes the protocols separately. StorageConverter splits an order into base,
 * activity-JSON and protocol rows for storage, and rebuilds an order from them.
 */
package de.norlania.f3.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;

import app.log.Logger;
import app.util.Assertions;
import app.util.TextFormat;
import app.util.ValueUtils;
import de.norlania.state.app.NorlaniaApp;
import de.norlania.f3.models.cupboard.Bereich;
import de.norlania.f3.models.cupboard.Fahrzeug;
import de.norlania.f3.models.cupboard.NeuErfassterKunde;
import de.norlania.f3.models.cupboard.TaetigkeitsId;
import de.norlania.f3.models.cupboard.Taetigkeitsprotokoll;
import de.norlania.f3.models.cupboard.Taetigkeitsprotokoll.TaetigkeitZustand;
import de.norlania.f3.models.cupboard.Termin;
import de.norlania.f3.models.cupboard.Unterbrechung;
import de.norlania.f3.models.cupboard.dienstauftrag.DienstauftragBase;
import de.norlania.f3.models.cupboard.dienstauftrag.DienstauftragTaetigkeit;
import de.norlania.f3.models.ui.JobPlanItem;
import de.norlania.f3.models.ui.JobPlanItem.JobPlanStatus;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.Objects;
import java.util.Set;

import static de.norlania.f3.models.cupboard.Bereich.KEIN_BEREICH;
import static de.norlania.f3.models.cupboard.Fahrzeug.KEIN_FAHRZEUG;
import static de.norlania.f3.models.cupboard.Taetigkeitsprotokoll.TaetigkeitZustand.BESUCHT;
import static de.norlania.f3.models.cupboard.Taetigkeitsprotokoll.TaetigkeitZustand.HERAUSGENOMMEN;
import static de.norlania.f3.models.cupboard.Taetigkeitsprotokoll.TaetigkeitZustand.LAUFENDE_TÄTIGKEIT;

/**
 * Repräsentiert einen Dienstauftrag. Unterscheidet dabei, ob Tätigkeiten erledigt wurden
 * oder offen sind.
 */
public class Dienstauftrag implements Parcelable {

    /**
     * Pending activities in planned order. A running activity is kept at index 0 by the
     * constructor, tätigkeitBegonnen, ändereTermin and ändern.
     */
    private final ArrayList<Taetigkeit> offeneTätigkeiten;
    public final Bereich bereich;
    private final boolean smsDienst;
    /**
     * Protocol per activity id. It is transient, so Gson skips it when the order is turned into
     * JSON; writeToParcel and CREATOR carry it separately. Lookups of missing ids yield an open
     * protocol instead of null.
     */
    private transient TaetigkeitsprotokollHashtable m_tätigkeitsprotokoll;
    private final BackendId daid;
    private final Fahrzeug geplantesFahrzeug;

    /**
     * Finished activities, appended in the order tätigkeitBeendet is called.
     */
    private final ArrayList<Taetigkeit> besuchteTätigkeiten;
    /**
     * Activities taken out of the order. Their protocols stay in the table and can be restored via
     * tätigkeitWiederherstellen or ändern.
     */
    private final ArrayList<Taetigkeit> entfernteTätigkeiten;

    /**
     * Reads exactly what writeToParcel writes, in the same order: the JSON string, then a protocol
     * count, then that many parcelable protocols. Changing one side without the other corrupts the
     * parcel.
     */
    public static final Creator<Dienstauftrag> CREATOR = new Creator<Dienstauftrag>() {
        @Override
        public Dienstauftrag createFromParcel(Parcel in) {
            // Gson fills the final fields directly, and the transient protocol table comes back
            // unset, so it must be rebuilt below before the instance is used.
            String daJson = in.readString();
            Dienstauftrag dienstauftrag = Taetigkeit.gson().fromJson(
                    daJson, Dienstauftrag.class);
            // Tätigkeitsprotokoll wird separat geparcelt
            int anzahlProtokolle = in.readInt();
            List<Taetigkeitsprotokoll> protokolle = new LinkedList<>();
            for (int i = 0; i < anzahlProtokolle; i++) {
                protokolle.add(in.readParcelable(Taetigkeitsprotokoll.class
                        .getClassLoader()));
            }
            // If two protocols share a tid, the later one read overwrites the earlier one in the
            // table.
            dienstauftrag.m_tätigkeitsprotokoll = new TaetigkeitsprotokollHashtable(
                    protokolle);
            return dienstauftrag;
        }

        @Override
        public Dienstauftrag[] newArray(int size) {
            return new Dienstauftrag[size];
        }
    };

    /**
     * Kopierkonstruktor.
     */
    public Dienstauftrag(final Dienstauftrag original) {
        // The new ArrayLists copy only the references, so the copy shares its Taetigkeit objects
        // with the original but can add, remove and reorder entries independently.
        besuchteTätigkeiten = new ArrayList<>(original.besuchteTätigkeiten);
        entfernteTätigkeiten = new ArrayList<>(original.entfernteTätigkeiten);
        offeneTätigkeiten = new ArrayList<>(original.offeneTätigkeiten);
        geplantesFahrzeug = new Fahrzeug(original.geplantesFahrzeug);
        daid = original.daid;
        smsDienst = original.smsDienst;
        bereich = new Bereich(original.bereich);
        // The table is rebuilt from the original's protocol values. The copy gets its own map
        // holding the same protocol objects.
        m_tätigkeitsprotokoll = new TaetigkeitsprotokollHashtable(
                original.tätigkeitsprotokoll());
    }

    /**
     * @param dienstauftragTaetigkeiten Die bekannten gespeicherten Tätigkeiten
     * @param fahrzeug                  Das im Dienstauftrag geplante Fahrzeug
     * @param daid                      Die Identifikationsnummer des Dienstauftrages
     * @param smsDienst                 Der Dienstauftrag beinhaltet SMS-Aufträge
     * @param bereich                   Der Bereich in dem der Dienstauftrag hauptsächlich liegt
     */
    public Dienstauftrag(final List<Taetigkeit> dienstauftragTaetigkeiten,
                         final Fahrzeug fahrzeug,
                         final BackendId daid,
                         final boolean smsDienst,
                         final Bereich bereich,
                         final List<Taetigkeitsprotokoll> protokoll) {
        besuchteTätigkeiten = new ArrayList<>();
        entfernteTätigkeiten = new ArrayList<>();
        offeneTätigkeiten = new ArrayList<>();
        geplantesFahrzeug = fahrzeug;
        this.daid = daid;
        this.smsDienst = smsDienst;
        this.bereich = bereich;
        // The table must be filled before the loop, because each activity's list is chosen by
        // looking up its protocol.
        m_tätigkeitsprotokoll = new TaetigkeitsprotokollHashtable(protokoll);


        for (Taetigkeit taetigkeit : dienstauftragTaetigkeiten) {
            // An activity without a stored protocol gets an open protocol from the table and
            // therefore lands in the open list.
            Taetigkeitsprotokoll tprot = m_tätigkeitsprotokoll
                    .get(taetigkeit.tid);
            TaetigkeitZustand zustand = tprot.zustand();
            ArrayList<Taetigkeit> liste;

            // NICHT switch, arbeitet nicht auf NULL!
            if (HERAUSGENOMMEN.equals(zustand)) {
                liste = entfernteTätigkeiten;
            } else if (BESUCHT.equals(zustand)) {
                liste = besuchteTätigkeiten;
            } else if (LAUFENDE_TÄTIGKEIT.equals(zustand)) {
                // laufende Tätigkeiten immer ganz oben einfügen
                offeneTätigkeiten.add(0, plainTätigkeit(taetigkeit));
                continue; // nicht durchfallen
            } else {
                liste = offeneTätigkeiten;
            }

            // Activities are stored in plain form; their state is read from the protocol table,
            // not from the activity object.
            liste.add(plainTätigkeit(taetigkeit));
        }

    }

    /**
     * Builds one protocol per planned activity from its own zustand, protokollBeginn and
     * protokollEnde, then lets the main constructor sort the activities into lists. With an empty
     * list the order has no activities and no protocols.
     */
    public static Dienstauftrag dienstauftragFromGeplanteTätigkeiten(final List<GeplanteTaetigkeit> gts,
                                                                     final Fahrzeug fahrzeug,
                                                                     final BackendId daid,
                                                                     final boolean smsDienst,
                                                                     final Bereich bereich) {
        List<Taetigkeit> taetigkeiten = new LinkedList<>();
        List<Taetigkeitsprotokoll> protokolle = new LinkedList<>();

        for (GeplanteTaetigkeit gt : gts) {
            taetigkeiten.add(gt);
            protokolle.add(new Taetigkeitsprotokoll(gt.tid, gt.zustand, gt.protokollBeginn, gt.protokollEnde));
        }

        return new Dienstauftrag(taetigkeiten, fahrzeug, daid, smsDienst, bereich, protokolle);
    }

    /**
     * Builds one display item per activity in the order visited, open, removed. Removed ones are
     * skipped when ausblendenDerGeleschteJobs is set, and the item whose tid equals aktuelleId is
     * left out. Afterwards it assigns each item a two-digit plan index.
     */
    @Deprecated
    private List<JobPlanItem> jobItems(TaetigkeitsId aktuelleId, boolean ausblendenDerGeleschteJobs) {

        ArrayList<JobPlanItem> items = new ArrayList<>();

        JobPlanItem jobItem;
        List<TaetigkeitsId> wirklichBestellteIds = new ArrayList<>();
        GeplanteTaetigkeit[] taetigkeiten = taetigkeiten();
        for (GeplanteTaetigkeit taetigkeit : taetigkeiten) {
            final JobPlanStatus jobStatus;
            // Status is chosen in this order: running, open, removed, otherwise done. A running
            // activity therefore gets IN_PROGRESS even if it would also count as open.
            if (taetigkeit.istLaufendeTätigkeit()) {

                jobStatus = JobPlanStatus.IN_PROGRESS;
            } else if (taetigkeit.istOffen()) {

                jobStatus = JobPlanStatus.ONGOING;
            } else if (taetigkeit.istHerausgenommen()) {

                jobStatus = JobPlanStatus.DELETED;
                if (ausblendenDerGeleschteJobs) {
                    continue;
                }
            } else {

                jobStatus = JobPlanStatus.DONE;
            }
            final String beschreibung = TaetigkeitHelper.bezeichnerTaetigkeitMitSubtyp(taetigkeit);

            // Duration in seconds. When both protocol times are set, it is their difference in
            // milliseconds divided by 1000: begin 1000 and end 61000 give 60. Otherwise dauer
            // times 60 is used if hatDauer holds, else it stays null. The int cast applies to the
            // difference before the division.
            Integer duration = null;
            if (taetigkeit.protokollBeginn > 0 && taetigkeit.protokollEnde > 0) {
                duration = (int) (taetigkeit.protokollEnde - taetigkeit.protokollBeginn) / 1000;
            } else if (taetigkeit.hatDauer()) {
                duration = taetigkeit.dauer * 60;
            }

            jobItem = new JobPlanItem(beschreibung,
                    taetigkeit.tid,
                    taetigkeit.ttyp,
                    taetigkeit.beginn,
                    duration,
                    taetigkeit.dauer,
                    jobStatus,
                    taetigkeit.tid.istÜbernommen(),
                    null != taetigkeit.einzelKundeninfo()
                            && null != ValueUtils.nullIfEmpty(taetigkeit.einzelKundeninfo().geburtstagHeute),
                    taetigkeit.fix,
                    taetigkeit.istUnterbrochen(),
                    taetigkeit.istWg());

            // Only items that are actually shown are collected. Unplanned task ids go into a
            // separate list so they can be numbered among themselves.
            if (null == aktuelleId || !taetigkeit.tid.equals(aktuelleId)) {
                if (jobItem.taskId != null && !jobItem.taskId.istGeplant()) {
                    wirklichBestellteIds.add(jobItem.taskId);
                }
                items.add(jobItem);
            }
        }
        // Unplanned ids are sorted by TaetigkeitsIdCreatedComparator, and an item's number is its
        // 1-based position in this sorted list.
        Collections.sort(wirklichBestellteIds, new TaetigkeitsIdCreatedComparator());
        for (int i = 0; i < items.size(); i++) {

            JobPlanItem item = items.get(i);
            String index;
            // A planned task uses its planungsIndex. Others use their sorted position; a null
            // taskId is not in the list, so indexOf gives -1 and the index becomes 0.
            if (null != item.taskId && item.taskId.istGeplant()) {
                index = item.taskId.planungsIndex + "";
            } else {
                index = (wirklichBestellteIds.indexOf(item.taskId) + 1) + "";
            }
            // A single digit is left-padded: planned index 7 becomes "07", while 12 stays "12".
            // Unplanned items then get a "#" prefix, so the second unplanned one reads "#02".
            if (index.length() == 1) {
                index = "0" + index;
            }
            if (null == item.taskId || !item.taskId.istGeplant()) {
                index = "#" + index;
            }
            item.setPlannedIndex(index);
            items.set(i, item);
        }
        return items;
    }

    /**
     * Erzeugt einen leeren Dienstauftrag ohne Fahrzeug und Bereich.
     *
     * @param daid Die Id des Dienstauftrages
     */
    public static Dienstauftrag leererDienstauftrag(BackendId daid) {
        // A null id is replaced by BackendId.getEMPTY() so the order always carries a non-null id.
        daid = daid == null ? BackendId.getEMPTY() : daid;
        return new Dienstauftrag(new LinkedList<>(), KEIN_FAHRZEUG, daid, false, KEIN_BEREICH,
                new LinkedList<Taetigkeitsprotokoll>());
    }

    /**
     * A GeplanteTaetigkeit is rebuilt through the Taetigkeit constructor before storage; any other
     * activity is stored as the same object.
     */
    private static Taetigkeit plainTätigkeit(final Taetigkeit taetigkeit) {
        return (taetigkeit instanceof GeplanteTaetigkeit) ? new Taetigkeit(
                (GeplanteTaetigkeit) taetigkeit)
                : taetigkeit;
    }

    /**
     * Returns a new list each time, so callers can change it without touching the table.
     */
    private List<Taetigkeitsprotokoll> tätigkeitsprotokoll() {
        return new LinkedList<>(m_tätigkeitsprotokoll.values());
    }

    /**
     * Ermittelt die Anzahl der erbrachten und offenen Tätigkeiten.
     *
     * @return die Anzahl an offenen und erbrachten Tätigkeiten
     */
    public final int anzahlErbrachteUndOffene() {
        // Removed activities are not counted; erbrachteUndOffene sizes its array with this value.
        return offeneTätigkeiten.size() + besuchteTätigkeiten.size();
    }

    public final BackendId daid() {
        return daid;
    }

    @Override
    public final int describeContents() {
        return 0;
    }

    /**
     * Compares the appointment's tid against each open activity's planungsTid as a string, and
     * removes only the first match. The protocol table is left unchanged, and visited or removed
     * activities are not searched.
     */
    public void entferneTerminFallsVorhanden(Termin termin) {
        Taetigkeit gereiseterTermin = null;
        for (Taetigkeit t : offeneTätigkeiten) {
            if (Objects.equals(termin.getTid().get(), String.valueOf(t.tid.planungsTid))) {
                gereiseterTermin = t;
                break;
            }
        }

        if (gereiseterTermin != null) {
            offeneTätigkeiten.remove(gereiseterTermin);
        }
    }

    /**
     * Prüft, ob der Dienstauftrag eine Tätigkeit enthält, die die angegebenen id hat.
     *
     * @param id Die Id der zu prüfenden Tätigkeit
     * @return true, falls es die Tätigkeit gibt
     */
    public final boolean enthältTätigkeitsId(final TaetigkeitsId id) {
        // Relies on tätigkeit throwing NoSuchElementException when none of the three lists holds
        // the id.
        try {
            tätigkeit(id);
            return true;
        } catch (NoSuchElementException e) {
            return false;
        }
    }

    /**
     * Compares id, vehicle, SMS flag, protocol table, area, and all three lists element by element
     * in order. The same activities in a different order are therefore unequal. Instances of
     * subclasses can match, because isAssignableFrom is used.
     */
    @Override
    public final boolean equals(Object obj) {
        if (null == obj || !Dienstauftrag.class.isAssignableFrom(obj.getClass())) {
            return false;
        }

        final Dienstauftrag custobj = (Dienstauftrag) obj;

        return ValueUtils.equalsNullSafe(custobj.daid, daid)
                && ValueUtils
                .equalsNullSafe(custobj.geplantesFahrzeug, geplantesFahrzeug)
                && (custobj.smsDienst == smsDienst)
                && ValueUtils.equalsNullSafe(custobj.m_tätigkeitsprotokoll,
                m_tätigkeitsprotokoll)
                && ValueUtils.equalsNullSafe(custobj.bereich, bereich)
                && ValueUtils.arraysEqual(besuchteTätigkeiten.toArray(),
                custobj.besuchteTätigkeiten.toArray())
                && ValueUtils.arraysEqual(entfernteTätigkeiten.toArray(),
                custobj.entfernteTätigkeiten.toArray())
                && ValueUtils.arraysEqual(offeneTätigkeiten.toArray(),
                custobj.offeneTätigkeiten.toArray());
    }

    /**
     * Returns a new list of the visited activities, each paired with its protocol.
     */
    public final Collection<GeplanteTaetigkeit> erbrachte() {
        List<GeplanteTaetigkeit> erbrachteTätigkeiten = new LinkedList<>();
        for (Taetigkeit besucht : besuchteTätigkeiten) {
            erbrachteTätigkeiten.add(new GeplanteTaetigkeit(besucht,
                    m_tätigkeitsprotokoll.get(besucht.tid)));
        }
        return erbrachteTätigkeiten;
    }

    public final GeplanteTaetigkeit[] erbrachteUndOffene() {
        // Visited activities fill the first slots and open ones follow. With 2 visited and 3 open,
        // visited go to indices 0–1 and open to 2–4.
        final GeplanteTaetigkeit[] taetigkeiten = new GeplanteTaetigkeit[anzahlErbrachteUndOffene()];

        Taetigkeit taetigkeit;

        for (int i = 0; i < besuchteTätigkeiten.size(); i++) {
            taetigkeit = besuchteTätigkeiten.get(i);
            taetigkeiten[i] = new GeplanteTaetigkeit(
                    taetigkeit,
                    m_tätigkeitsprotokoll.get(taetigkeit.tid));
        }

        for (int i = 0; i < offeneTätigkeiten.size(); i++) {
            taetigkeit = offeneTätigkeiten.get(i);
            taetigkeiten[besuchteTätigkeiten.size() + i] = new GeplanteTaetigkeit(
                    taetigkeit,
                    m_tätigkeitsprotokoll.get(taetigkeit.tid));
        }

        return taetigkeiten;
    }

    public final Fahrzeug geplantesFahrzeug() {
        return geplantesFahrzeug;
    }

    /**
     * Calling hashCode always throws a RuntimeException, so instances cannot be keys in hash-based
     * collections.
     */
    @Override
    public final int hashCode() {
        throw new RuntimeException("hashCode not implemented");
    }

    public final boolean hatFahrzeug() {
        // Uses equals against KEIN_FAHRZEUG, so a vehicle equal to that constant also counts as no
        // vehicle.
        return !KEIN_FAHRZEUG.equals(geplantesFahrzeug);
    }

    /**
     * Returns a new list, so changes to it do not affect the removed list.
     */
    public final Collection<Taetigkeit> herausgenommene() {
        List<Taetigkeit> herausgenommeneTätigkeit = new LinkedList<>();
        for (Taetigkeit herausgenommen : entfernteTätigkeiten) {
            herausgenommeneTätigkeit.add(herausgenommen);
        }
        return herausgenommeneTätigkeit;
    }

    /**
     * Fügt die Tätigkeiten nacheinander ein. Diese werden NUR
     * hinzugefügt, falls sie noch nicht im Dienstauftrag enthalten sind.
     *
     * @param taetigkeiten die einzufügenden Tätigkeiten
     * @param index        Position in den offenen Tätigkeiten, ab der eingefügt wird
     * @return die Anzahl der eingefügten Tätigkeiten
     */
    public final int hinzufügen(Taetigkeit[] taetigkeiten, int index) {
        // Ids des bisherigen Dienstauftrags
        Set<TaetigkeitsId> bekannt = new HashSet<>();
        for (Taetigkeit taetigkeit : offeneTätigkeiten) {
            bekannt.add(taetigkeit.tid);
        }
        for (Taetigkeit taetigkeit : besuchteTätigkeiten) {
            bekannt.add(taetigkeit.tid);
        }
        for (Taetigkeit taetigkeit : entfernteTätigkeiten) {
            bekannt.add(taetigkeit.tid);
        }

        // i counts the insertions and also shifts the insert position, so several new activities
        // keep their given order. Adding A and B at index 2 places them at 2 and 3. Duplicates
        // inside the input are skipped because each added id joins the known set. An index outside
        // 0..size of the open list makes ArrayList throw.
        int i = 0;
        for (Taetigkeit taetigkeit : taetigkeiten) {
            if (!bekannt.contains(taetigkeit.tid)) {
                bekannt.add(taetigkeit.tid);
                offeneTätigkeiten.add(index + i++, plainTätigkeit(taetigkeit));
            }
        }

        return i;
    }

    /**
     * Package-private accessor for the SMS flag.
     */
    final boolean istSmsDienst() {
        return smsDienst;
    }

    /**
     * Same as the private variant without excluding any current activity.
     */
    @Deprecated
    public final List<JobPlanItem> jobItems(boolean ausblendenDerGeleschteJobs) {
        return jobItems(null, ausblendenDerGeleschteJobs);
    }

    /**
     * Collects distinct known customers in order of first appearance, looping over all activities
     * including visited and removed ones. Supply activities contribute their single customer.
     * Interrupted activities contribute the customers of their interruptions, looked up through
     * the app core. Duplicates are detected with List.contains, which uses equals.
     */
    public final ArrayList<Kunde> kunden() {
        ArrayList<Kunde> kunden = new ArrayList<>();

        Kunde kunde;
        for (Taetigkeit t : taetigkeiten()) {
            if (t.istVersorgung()) {
                kunde = t.einzelKunde();
                if (kunde != null && !kunde.istUnbekannterKunde()) {
                    if (!kunden.contains(kunde)) {
                        kunden.add(kunde);
                    }
                }
            }
            if (t.istUnterbrochen()) {
                for (Unterbrechung unterbrechung : NorlaniaApp.getInstance().getCore().getMessageFactory().listUnterbrechungen(t.tid)) {
                    kunde = NorlaniaApp.getInstance().getCore().findCustomer(unterbrechung.kid());
                    if (kunde != null && !kunde.istUnbekannterKunde()) {
                        if (!kunden.contains(kunde)) {
                            kunden.add(kunde);
                        }
                    }
                }
            }
        }

        return kunden;
    }

    /**
     * Returns a new list of open activities in stored order, each paired with its protocol.
     */
    public final Collection<GeplanteTaetigkeit> offene() {
        List<GeplanteTaetigkeit> offeneTätigkeiten = new LinkedList<>();
        for (Taetigkeit offene : this.offeneTätigkeiten) {
            offeneTätigkeiten.add(new GeplanteTaetigkeit(offene,
                    m_tätigkeitsprotokoll.get(offene.tid)));
        }
        return offeneTätigkeiten;
    }

    /**
     * Array layout is visited, then open, then removed. With sizes 2, 3 and 1, removed activities
     * start at index 2 + 3 = 5.
     */
    public final GeplanteTaetigkeit[] taetigkeiten() {
        final GeplanteTaetigkeit[] taetigkeiten = new GeplanteTaetigkeit[offeneTätigkeiten
                .size() + besuchteTätigkeiten.size() + entfernteTätigkeiten.size()];

        Taetigkeit taetigkeit;

        for (int i = 0; i < besuchteTätigkeiten.size(); i++) {
            taetigkeit = besuchteTätigkeiten.get(i);
            taetigkeiten[i] = new GeplanteTaetigkeit(
                    taetigkeit,
                    m_tätigkeitsprotokoll.get(taetigkeit.tid));
        }

        for (int i = 0; i < offeneTätigkeiten.size(); i++) {
            taetigkeit = offeneTätigkeiten.get(i);
            taetigkeiten[besuchteTätigkeiten.size() + i] = new GeplanteTaetigkeit(
                    taetigkeit,
                    m_tätigkeitsprotokoll.get(taetigkeit.tid));
        }

        for (int i = 0; i < entfernteTätigkeiten.size(); i++) {
            taetigkeit = entfernteTätigkeiten.get(i);
            taetigkeiten[besuchteTätigkeiten.size() + i + offeneTätigkeiten.size()] = new GeplanteTaetigkeit(
                    taetigkeit,
                    m_tätigkeitsprotokoll.get(taetigkeit.tid));
        }

        return taetigkeiten;
    }

    /**
     * fügt einen spontanen Termin hinzu
     *
     * @param taetigkeit der einzufügende Termin
     * @return die Anzahl der eingefügten Tätigkeiten oder -1, falls keine Einfügeposition gefunden wurde
     */
    public final int terminHinzufügen(Taetigkeit taetigkeit) {
        // Finds the insert position for a spontaneous appointment: after open activity i whose
        // ende is not after the new beginn, while the next activity (if any) ends after that
        // beginn. The loop does not stop early, so the last such i wins.
        int index = -1;
        for (int i = 0; i < offeneTätigkeiten.size(); i++) {
            // Example with ends 9:00, 10:00, 11:00 and beginn 10:30: i=0 fails because 10:00 does
            // not end after 10:30; i=1 holds because 10:00 ≤ 10:30 < 11:00. That gives index 2, so
            // the appointment goes after the 10:00 activity. compareTo ≥ 1 means strictly after.
            if (offeneTätigkeiten.get(i).ende.compareTo(taetigkeit.beginn) <= 0 && (i + 1 >= offeneTätigkeiten.size() || offeneTätigkeiten.get(i + 1).ende.compareTo(taetigkeit.beginn) >= 1)) {
                index = i + 1;
            }
        }

        // No position exists when the open list is empty or every open activity ends after the new
        // beginn; the order then stays unchanged.
        if (index == -1) {
            Logger.getLogger().info(4, "Dienstauftrag.terminHinzuf\u00fcgen", "Keine gültige Einfügeposition gefunden, Dienstauftrag nicht angepasst");
            return -1;
        } else {
            // Delegates to hinzufügen, so an id already in the order yields 0 instead of 1.
            return hinzufügen(new Taetigkeit[]{taetigkeit}, index);
        }
    }

    /**
     * Lists the activities in the order visited, removed, open, followed by the protocols, area
     * and SMS flag.
     */
    @Override
    public final String toString() {
        String offeneTätJoined = TextFormat
                .arrayToString(besuchteTätigkeiten.toArray());
        String erbrachteTätJoined = TextFormat
                .arrayToString(entfernteTätigkeiten.toArray());
        String offeneTätigkeiten = TextFormat
                .arrayToString(this.offeneTätigkeiten.toArray());
        String tätigkeitsprotokoll = TextFormat.listToString(tätigkeitsprotokoll());

        return "[Dienstauftrag: daid=" + daid + ", fz=" + geplantesFahrzeug
                + ", besucht=" + offeneTätJoined + ", entfernt=" + erbrachteTätJoined
                + ", offen=" + offeneTätigkeiten + ", "
                + tätigkeitsprotokoll + ", " + bereich + ", " + smsDienst + "]";
    }

    /**
     * Same layout as toString, but activities are rendered through TextFormat.taetigkeitsToString,
     * and vehicle and area are omitted when null.
     */
    public final String toStringAnonym() {
        final StringBuilder out = new StringBuilder();

        out.append("[Dienstauftrag: daid=").append(daid);
        if (geplantesFahrzeug != null) {
            out.append(", fz=").append(geplantesFahrzeug);
        }
        out.append(", besucht=")
                .append(TextFormat.taetigkeitsToString(besuchteTätigkeiten
                        .toArray(new Taetigkeit[besuchteTätigkeiten.size()])));
        out.append(", entfernt=")
                .append(TextFormat.taetigkeitsToString(entfernteTätigkeiten
                        .toArray(new Taetigkeit[entfernteTätigkeiten.size()])));
        out.append(", offen=")
                .append(TextFormat.taetigkeitsToString(offeneTätigkeiten
                        .toArray(new Taetigkeit[offeneTätigkeiten.size()])));
        out.append(", ").append(TextFormat.listToString(tätigkeitsprotokoll()));

        if (bereich != null) {
            out.append(", ").append(bereich);
        }
        out.append(", ").append(smsDienst);
        out.append(']');

        return out.toString();
    }

    /**
     * Searches open, then visited, then removed, and returns the first activity with an equal tid,
     * paired with its protocol. The result is a new object, so changing it does not change the
     * order.
     */
    public final GeplanteTaetigkeit tätigkeit(final TaetigkeitsId id) {

        for (Taetigkeit offene : offeneTätigkeiten) {
            if (id.equals(offene.tid)) {
                return new GeplanteTaetigkeit(offene,
                        m_tätigkeitsprotokoll.get(offene.tid));
            }
        }
        for (Taetigkeit besucht : besuchteTätigkeiten) {
            if (id.equals(besucht.tid)) {
                return new GeplanteTaetigkeit(besucht,
                        m_tätigkeitsprotokoll.get(besucht.tid));
            }
        }
        for (Taetigkeit entfernt : entfernteTätigkeiten) {
            if (id.equals(entfernt.tid)) {
                return new GeplanteTaetigkeit(entfernt,
                        m_tätigkeitsprotokoll.get(entfernt.tid));
            }
        }

        throw new NoSuchElementException("Tätigkeit " + id + " nicht bekannt!");
    }

    /**
     * Only open activities are searched; an unknown or already finished id changes nothing. The
     * match gets a finished protocol with both times and is appended to the visited list.
     */
    public final void tätigkeitBeendet(final TaetigkeitsId id,
                                       final long beginnInMillis, final long endeInMillis) {

        for (Iterator<Taetigkeit> i = offeneTätigkeiten.iterator(); i.hasNext(); ) {
            final Taetigkeit t = i.next();

            if (id.equals(t.tid)) {

                m_tätigkeitsprotokoll.put(
                        id,
                        Taetigkeitsprotokoll.beendet(id, beginnInMillis,
                                endeInMillis));
                Taetigkeit tMitNeuemKunden;
                // Only when the app core is initialized and a newly captured customer exists whose
                // tids include this id is the activity replaced by a copy that carries that
                // customer; otherwise the original activity is stored.
                if (NorlaniaApp.getInstance().isCoreInitialized()) {
                    NeuErfassterKunde kunde = NorlaniaApp.getInstance().getCore().getMessageFactory().findNeuErfassterKunde(id);
                    if (kunde != null) {
                        boolean beendet = false;
                        for (TaetigkeitsId tidVonTellerTätigkeit : kunde.getTids()) {
                            if (tidVonTellerTätigkeit.equals(id)) {
                                beendet = true;
                            }
                        }

                        if (beendet) {
                            tMitNeuemKunden = t.mitNeuErfasstemKunden(kunde);
                        } else {
                            tMitNeuemKunden = null;
                        }
                    } else {
                        tMitNeuemKunden = null;
                    }
                } else {
                    tMitNeuemKunden = null;
                }

                besuchteTätigkeiten.add(tMitNeuemKunden != null ? tMitNeuemKunden : t);
                // Removing through the iterator and then breaking avoids a
                // ConcurrentModificationException on the open list.
                i.remove();
                break;
            }
        }
    }

    /**
     * Records a begun protocol and moves the activity to index 0, keeping the running activity
     * first as the rest of the class expects. Ids not among the open activities are ignored.
     */
    public final void tätigkeitBegonnen(final TaetigkeitsId id,
                                        final long beginnInMillis) {

        for (Iterator<Taetigkeit> i = offeneTätigkeiten.iterator(); i.hasNext(); ) {
            final Taetigkeit t = i.next();

            if (id.equals(t.tid)) {
                m_tätigkeitsprotokoll.put(id,
                        Taetigkeitsprotokoll.begonnen(id, beginnInMillis));
                // Entfernen und neu hinzufügen (zu neuer Sortierung)
                i.remove();
                offeneTätigkeiten.add(0, t);
                break;
            }
        }
    }

    /**
     * Only open activities can be removed. The protocol becomes herausgenommen and the activity is
     * appended to the removed list, so visited activities stay untouched.
     */
    public final void tätigkeitHerausnehmen(final TaetigkeitsId id) {

        for (Iterator<Taetigkeit> i = offeneTätigkeiten.iterator(); i.hasNext(); ) {
            final Taetigkeit t = i.next();

            if (id.equals(t.tid)) {
                m_tätigkeitsprotokoll.put(id,
                        Taetigkeitsprotokoll.herausgenommen(id));
                entfernteTätigkeiten.add(t);
                i.remove();
                break;
            }
        }
    }

    /**
     * Only the tid of the argument is used. The stored removed activity, not the argument, is put
     * back into the open list at index, and its protocol is reset to open. An index outside
     * 0..size of the open list makes ArrayList throw after the protocol has already been changed.
     */
    public final void tätigkeitWiederherstellen(final int index,
                                                final Taetigkeit tätigkeit) {

        // Durchsuche die herausgenommenen Tätigkeiten
        for (Iterator<Taetigkeit> i = entfernteTätigkeiten.iterator(); i
                .hasNext(); ) {
            final Taetigkeit t = i.next();

            // Entferne Tätigkeit aus Liste der herausgenommenen Tätigkeiten
            if (tätigkeit.tid.equals(t.tid)) {
                m_tätigkeitsprotokoll.put(t.tid,
                        Taetigkeitsprotokoll.offen(t.tid));
                offeneTätigkeiten.add(index, t);
                i.remove();
                break;
            }
        }
    }

    /**
     * Aktualisiert eine bereits vorhandene (vorraussichtlich offene) Tätigkeit im Dienstauftrag
     *
     * @param taetigkeit zu aktualisierende Tätigkeit
     * @return wurde die Tätigkeit aktualisiert (true) oder nicht gefunden (false)
     */
    public boolean updateOffeneTätigkeit(Taetigkeit taetigkeit) {
        // Every open entry with an equal tid is replaced in place, keeping its position. The open
        // list is rewritten only when at least one entry matched.
        List<Taetigkeit> neueListe = new ArrayList<>();
        boolean update = false;
        for (Taetigkeit t : offeneTätigkeiten) {
            if (Objects.equals(taetigkeit.tid, t.tid)) {
                neueListe.add(taetigkeit);
                update = true;
            } else {
                neueListe.add(t);
            }
        }

        if (update) {
            offeneTätigkeiten.clear();
            offeneTätigkeiten.addAll(neueListe);
        }

        return update;
    }

    /**
     * Ändert den Zeitpunkt (Termin/Zeitfenster) zu dem eine Tätigkeit stattfindet bzw beginnen soll.
     * Die offenen Tätigkeiten werden dabei nach Beginn sortiert. Wird die Tätigkeit nicht unter den
     * offenen gefunden, wird sie unter den herausgenommenen ersetzt.
     *
     * @param taetigkeit neue Tätigkeit. Die TaetigkeitsId wird genutzt um die entsprechende im vorhandenen DA zu identifizieren
     */
    public void ändereTermin(Taetigkeit taetigkeit) {
        // Replaces the open activity with the same tid by the new one, then always re-sorts and
        // rewrites the open list, even when nothing matched.
        List<Taetigkeit> neueListe = new ArrayList<>();
        boolean update = false;
        for (Taetigkeit t : offeneTätigkeiten) {
            if (Objects.equals(taetigkeit.tid, t.tid)) {
                neueListe.add(taetigkeit);
                update = true;
            } else {
                neueListe.add(t);
            }
        }

        // The open list is re-sorted by beginn, with a running activity kept first, even if the
        // tid is not found among the open activities.
        Collections.sort(neueListe, new TaetigkeitBeginnComparator());
        // The search starts at index 1 and moves the first running activity it finds to the front.
        for (int i = 1; i < neueListe.size(); i++) {
            if (m_tätigkeitsprotokoll.get(neueListe.get(i).tid).istLaufendeTätigkeit()) {
                neueListe.add(0, neueListe.remove(i));
                break;
            }
        }

        offeneTätigkeiten.clear();
        offeneTätigkeiten.addAll(neueListe);

        // When the tid was found among the open activities, the removed list is left alone.
        if (update) {
            // termin wurde bereits gefunden
            return;
        }

        // The removed list is rebuilt with the replacement in the same position and is not sorted.
        neueListe = new ArrayList<>();
        for (Taetigkeit t : entfernteTätigkeiten) {
            if (Objects.equals(taetigkeit.tid, t.tid)) {
                neueListe.add(taetigkeit);
            } else {
                neueListe.add(t);
            }
        }

        entfernteTätigkeiten.clear();
        entfernteTätigkeiten.addAll(neueListe);
    }

    /**
     * Ändert den Dienstauftrag
     *
     * @param entfernte Tätigkeiten herausgenommen werden sollen
     * @param neue      neu hinzugekommen sind
     */
    public final void ändern(Taetigkeit[] entfernte,
                             Taetigkeit[] neue) {
        // Id sets are snapshots taken before any change, so the checks below use the state as it
        // was at the start of the call.
        Set<TaetigkeitsId> bekannteOffeneIds = new HashSet<>();
        for (Taetigkeit taetigkeit : offeneTätigkeiten) {
            bekannteOffeneIds.add(taetigkeit.tid);
        }
        Set<TaetigkeitsId> bekannteEntfernteIds = new HashSet<>();
        for (Taetigkeit taetigkeit : entfernteTätigkeiten) {
            bekannteEntfernteIds.add(taetigkeit.tid);
        }
        Set<TaetigkeitsId> bekannteErbrachteIds = new HashSet<>();
        for (Taetigkeit taetigkeit : besuchteTätigkeiten) {
            bekannteErbrachteIds.add(taetigkeit.tid);
        }

        Set<TaetigkeitsId> ids = new HashSet<>();
        for (Taetigkeit taetigkeit : entfernte) {
            ids.add(taetigkeit.tid);
        }
        for (Taetigkeit taetigkeit : neue) {
            ids.add(taetigkeit.tid);
        }

        // vergleiche: gebe es für jede offene Tätigkeit eine Tätigkeit?
        for (Taetigkeit tätigkeit : offeneTätigkeiten) {
            // Each open activity is checked against the combined ids of entfernte and neue.
            boolean laufendeTaetigkeit = m_tätigkeitsprotokoll.get(
                    tätigkeit.tid).istLaufendeTätigkeit();
            boolean contains = ids.contains(tätigkeit.tid);
            if (!laufendeTaetigkeit) {
                Assertions.assertTrue(contains,
                        "Alle offenen Tätigkeiten werden genannt");
            } else {
                Assertions.assertFalse(contains,
                        "Laufende Tätigkeit wird nicht genannt");
            }
        }

        // Tätigkeiten herausnehmen
        for (Taetigkeit taetigkeit : entfernte) {
            // Ids already removed are skipped; tätigkeitHerausnehmen acts only on open activities
            // in any case.
            if (!bekannteEntfernteIds.contains(taetigkeit.tid)) {
                tätigkeitHerausnehmen(taetigkeit.tid);
            }
        }

        // Runs after the removals, so index 0 is the running activity only if it was not among
        // entfernte.
        List<Taetigkeit> neueListe = new ArrayList<>();
        // erhalte einen "laufenden Task"
        if (!offeneTätigkeiten.isEmpty()) {
            if (m_tätigkeitsprotokoll
                    .get(offeneTätigkeiten.get(0).tid)
                    .istLaufendeTätigkeit()) {
                neueListe.add(offeneTätigkeiten.get(0));
            }
        }

        // fülle neue Liste entsprechend auf
        for (Taetigkeit taetigkeit : neue) {
            neueListe.add(plainTätigkeit(taetigkeit));
            // A previously removed activity that returns is taken out of the removed list. Its
            // protocol entry is deleted, so later lookups yield an open protocol.
            if (bekannteEntfernteIds.contains(taetigkeit.tid)) {

                // Aus der Liste der herausgenommenen Tätigkeiten entfernen:
                for (Iterator<Taetigkeit> iter = entfernteTätigkeiten.iterator(); iter
                        .hasNext(); ) {
                    final Taetigkeit t = iter.next();

                    if (t.tid.equals(taetigkeit.tid)) {
                        iter.remove();
                        break;
                    }
                }

                m_tätigkeitsprotokoll.remove(taetigkeit.tid);
                continue;
            }

            // Neue Tätigkeit, offene Tätigkeit oder herausgenommene Tätigkeit?
            Assertions.assertTrue(
                    !bekannteOffeneIds.contains(taetigkeit.tid)
                            && !bekannteEntfernteIds.contains(taetigkeit.tid)
                            && !bekannteErbrachteIds.contains(taetigkeit.tid) ||
                            (bekannteOffeneIds.contains(taetigkeit.tid)) ||
                            (bekannteEntfernteIds.contains(taetigkeit.tid)),
                    "Einzufügende offene Tätigkeiten ist neu, offen oder herausgenommen");

        }

        // Open activities not listed in neue are dropped from the order here, except a running
        // activity, which was kept at the front.
        offeneTätigkeiten.clear();
        offeneTätigkeiten.addAll(neueListe);
    }

    /**
     * The order is written as Gson JSON. The transient protocol table is skipped by Gson and
     * written afterwards as a count followed by each protocol, in the order CREATOR reads them
     * back.
     */
    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        String daJson = Taetigkeit.gson().toJson(this);

        dest.writeString(daJson);

        // Tätigkeitsprotokoll wird separat geparcelt
        List<Taetigkeitsprotokoll> protokolle = tätigkeitsprotokoll();
        dest.writeInt(protokolle.size());
        for (Taetigkeitsprotokoll prot : protokolle) {
            dest.writeParcelable(prot, flags);
        }

    }

    /**
     * Converts an order to storage rows and back. The fields are filled once by the constructor.
     */
    public static class StorageConverter {

        public final DienstauftragBase daBase;
        public final List<DienstauftragTaetigkeit> daTätigkeiten;
        public final List<Taetigkeitsprotokoll> daTätigkeitsprotokoll;

        /**
         * The protocol list is a fresh copy of the table's values.
         */
        public StorageConverter(Dienstauftrag dienstauftrag) {
            daBase = dumpBase(dienstauftrag);
            daTätigkeiten = dumpTätigkeiten(dienstauftrag);
            daTätigkeitsprotokoll = dienstauftrag.tätigkeitsprotokoll();
        }

        /**
         * Each activity becomes one row holding the order id and the activity's JSON from the
         * shared Gson instance.
         */
        private static List<DienstauftragTaetigkeit> convertTätigkeiten(
                BackendId daid, List<Taetigkeit> taetigkeiten) {
            List<DienstauftragTaetigkeit> liste = new LinkedList<>();

            Gson gson = Taetigkeit.gson();
            String json;
            DienstauftragTaetigkeit daTätigkeit;
            for (Taetigkeit taetigkeit : taetigkeiten) {
                json = taetigkeit.toJson(gson);
                daTätigkeit = new DienstauftragTaetigkeit(daid, json);
                liste.add(daTätigkeit);
            }

            return liste;
        }

        /**
         * Rebuilds through the main constructor, so activities are sorted into lists by their
         * protocol state and not by their stored row order.
         */
        public static Dienstauftrag createDienstauftrag(
                DienstauftragBase dienstauftragBase, List<Taetigkeit> taetigkeiten,
                List<Taetigkeitsprotokoll> tätigkeitsprotokolle) {
            return new Dienstauftrag(taetigkeiten, dienstauftragBase.geplantesFahrzeug(),
                    dienstauftragBase.daid(), dienstauftragBase.smsDienst(),
                    dienstauftragBase.bereich(), tätigkeitsprotokolle);
        }

        private static DienstauftragBase dumpBase(
                final Dienstauftrag dienstauftrag) {
            return new DienstauftragBase(dienstauftrag.daid,
                    dienstauftrag.smsDienst, dienstauftrag.geplantesFahrzeug,
                    dienstauftrag.bereich);
        }

        /**
         * Rows are written in the order visited, open, removed. On reload, a running activity is
         * again put first in the open list.
         */
        private static List<DienstauftragTaetigkeit> dumpTätigkeiten(
                final Dienstauftrag dienstauftrag) {
            List<DienstauftragTaetigkeit> tätigkeiten = new LinkedList<>();

            tätigkeiten.addAll(convertTätigkeiten(dienstauftrag.daid,
                    dienstauftrag.besuchteTätigkeiten));
            tätigkeiten.addAll(convertTätigkeiten(dienstauftrag.daid,
                    dienstauftrag.offeneTätigkeiten));
            tätigkeiten.addAll(convertTätigkeiten(dienstauftrag.daid,
                    dienstauftrag.entfernteTätigkeiten));

            return tätigkeiten;
        }
    }

    /**
     * HashTable zum Tätigkeitsprotokoll. Wenn ein Wert für den gewünschten Key nicht gefunden
     * wird, wird automatisch ein offenes Protokoll erzeugt und zurückgegeben.
     */
    private static final class TaetigkeitsprotokollHashtable extends
            Hashtable<TaetigkeitsId, Taetigkeitsprotokoll> {
        private static final long serialVersionUID = -6947024463765723141L;

        /**
         * Hashtable rejects null keys, so a protocol with a null tid makes put throw. For
         * duplicate tids, the last protocol wins.
         */
        private TaetigkeitsprotokollHashtable(
                final Collection<Taetigkeitsprotokoll> protokolleAbfrage) {

            for (Taetigkeitsprotokoll p : protokolleAbfrage) {
                put(p.tid(), p);
            }
        }

        /**
         * A missing key returns a new open protocol without storing it. Later puts are needed to
         * record any state, and containsKey still reports the key as absent.
         */
        @Override
        public Taetigkeitsprotokoll get(final Object key) {
            final Taetigkeitsprotokoll protokoll = super.get(key);
            return (protokoll == null) ? Taetigkeitsprotokoll.offen((TaetigkeitsId) key)
                    : protokoll;
        }
    }

}
