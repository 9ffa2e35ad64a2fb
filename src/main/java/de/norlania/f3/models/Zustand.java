/*
 * Holds one snapshot of duty state: a status code (out of service, order fetched, travel time or
 * activity), the timing values, the customers and activity of the current step, and the mileage
 * entry. The static factories return new instances built from a previous state, carrying over
 * beginn, the pause totals and the mileage entry, so each result must be passed into the next
 * call. LEER is the starting value, and isEmpty tests against it through equals. The query methods
 * derive flags from status and typ, and the time checks compare letzteBuchung with supplied or
 * clock values.
 */
package de.norlania.f3.models;

import app.log.Logger;
import net.dorraro.Clock;
import app.util.Assertions;
import app.util.ValueUtils;
import de.norlania.f3.models.cupboard.TaetigkeitsId;

import java.util.concurrent.TimeUnit;

public final class Zustand {

    /**
     * These are the status codes stored in status. toString maps each one to its name and shows
     * any other value as << UNKNOWN >>.
     */
    private static final int STATUS_AUSSER_DIENST = 0;
    private static final int STATUS_DA_GEHOLT = 1;
    private static final int STATUS_WEGEZEIT = 2;
    private static final int STATUS_TAETIGKEIT = 3;

    /**
     * The starting state is out of service, with all times 0, no customers, anzahl -1, an empty
     * bemerkung and no vehicle taken over. isEmpty compares against it with equals, so only the
     * fields that equals checks decide emptiness.
     */
    public static final Zustand LEER = new Zustand(
            STATUS_AUSSER_DIENST, 0, null, "", "", null, 0, 0, 0,
            new Kunde[0], false, -1, "",
            KilometerstandEingabe.KEIN_FAHRZEUG_UEBERNOMMEN);

    private final TaetigkeitsId taetigkeitsId;

    private final TaetigkeitsTyp typ;

    private final String sonderText;

    private final long beginn;
    private final long letzteBuchung;
    /**
     * Both pause totals are passed into wegezeit and carried unchanged through activity steps;
     * only gebuchtePause takes part in equals.
     */
    private final long gebuchtePause;
    private final long gesamtPause;
    private final Kunde[] kunden;
    private final boolean aktiv;
    private final int anzahl;
    private final int status;

    private final String bemerkung;

    private Bestellung zustand = Bestellung.EMPTY;
    private Bestellung naechsterZustand = Bestellung.EMPTY;
    /**
     * This is the only non-final field, so setKilometerstand can set it on a fresh copy;
     * istFahrzeugUebernommen requires it to be non-null.
     */
    private KilometerstandEingabe kilometerstandEingabe;

    private Zustand(
            final int status,
            final long beginn,
            final TaetigkeitsTyp typ,
            final String kurzbezeichnung,
            final String langbezeichnung,
            final TaetigkeitsId taetigkeitsId,
            final long letzteBuchung,
            final long gebuchtePause,
            final long gesamtPause,
            final Kunde[] kunden,
            final boolean aktiv,
            final int anzahl,
            final String bemerkung,
            final KilometerstandEingabe kilometerstandEingabe) {
        // This shorter form is used by the factories. Both Bestellung fields start as
        // Bestellung.EMPTY and sonderText as the empty string, so any sonderText from an earlier
        // state is dropped.
        this(status, beginn, typ, kurzbezeichnung, langbezeichnung, taetigkeitsId, letzteBuchung,
                gebuchtePause, gesamtPause, kunden, aktiv, anzahl, bemerkung, new Katalogeintrag[0],
                new Attribut[0], Bestellung.EMPTY, Bestellung.EMPTY, kilometerstandEingabe, "");
    }

    public Zustand(final int status,
                   final long beginn,
                   final TaetigkeitsTyp typ,
                   final String kurzbezeichnung,
                   final String langbezeichnung,
                   final TaetigkeitsId taetigkeitsId,
                   final long letzteBuchung,
                   final long gebuchtePause,
                   final long gesamtPause,
                   final Kunde[] kunden,
                   final boolean aktiv,
                   final int anzahl,
                   final String bemerkung,
                   final Katalogeintrag[] katalogVersion,
                   final Attribut[] bestellvoraussetzung,
                   final Bestellung zustand,
                   final Bestellung naechsterZustand,
                   final KilometerstandEingabe kilometerstandEingabe,
                   final String sonderText) {
        // An activity state must have a type. For the other statuses typ may be null, as it is in
        // LEER.
        if (status == STATUS_TAETIGKEIT) {
            Assertions.assertNotNull(
                    typ,
                    "typ==null trotz Status Tätigkeit!");
        }

        this.status = status;
        this.beginn = beginn;
        this.typ = typ;
        this.letzteBuchung = letzteBuchung;
        this.gebuchtePause = gebuchtePause;
        this.gesamtPause = gesamtPause;
        this.kunden = kunden;
        this.taetigkeitsId = taetigkeitsId;
        this.aktiv = aktiv;
        this.anzahl = anzahl;
        this.bemerkung = bemerkung;
        this.zustand = zustand;
        this.naechsterZustand = naechsterZustand;
        this.kilometerstandEingabe = kilometerstandEingabe;
        this.sonderText = sonderText;
    }

    /**
     * Ermittelt einen neuen Zustand mit der gegebenen Kilometerstand-Eingabe.
     *
     * @param kilometerstandEingabe Der Kilometerstand, der eingegeben wurde.
     * @param self                  Der Zustand selbst.
     * @return Eine Kopie des Zustands mit der neuen Kilometerstand-Eingabe.
     */
    public static Zustand setKilometerstand(final KilometerstandEingabe kilometerstandEingabe,
                                            final Zustand self) {

        Logger.getLogger().trace(18, "Zustand.setzeKilometerstand", "<<called>>");

        // Copying first leaves self untouched, and only the new instance receives the mileage
        // entry, so callers must keep the returned value.
        final Zustand neu = kopie(self);
        neu.kilometerstandEingabe = kilometerstandEingabe;
        return neu;
    }

    public static Zustand beginneTaetigkeit(final long letzteBuchung,
                                            final TaetigkeitsTyp typ,
                                            final TaetigkeitsId taetigkeitsId,
                                            final Kunde[] kunden,
                                            final String kurzbezeichnung,
                                            final String langbezeichnung,
                                            final Zustand alt) {
        // Creates an inactive activity: aktiv is false, anzahl is -1 and bemerkung is empty.
        return erzeugeTaetigkeit(letzteBuchung, typ, taetigkeitsId, kunden, kurzbezeichnung, langbezeichnung, alt,
                false, -1, "");
    }

    private static Zustand erzeugeTaetigkeit(final long letzteBuchung,
                                             final TaetigkeitsTyp typ,
                                             final TaetigkeitsId taetigkeitsId,
                                             final Kunde[] kunden,
                                             final String kurzbezeichnung,
                                             final String langbezeichnung,
                                             final Zustand alt,
                                             final boolean aktiv,
                                             final int anzahl,
                                             final String bemerkung) {
        // Starts from alt: beginn, both pause totals and the mileage entry carry over, while
        // customers, type, activity id and letzteBuchung come from the arguments.
        return new Zustand(STATUS_TAETIGKEIT, alt.beginn, typ, kurzbezeichnung, langbezeichnung, taetigkeitsId,
                letzteBuchung, alt.gebuchtePause, alt.gesamtPause, kunden, aktiv, anzahl, bemerkung,
                alt.kilometerstandEingabe);
    }

    public static Zustand beginneAktiveTaetigkeit(final long letzteBuchung,
                                                  final TaetigkeitsTyp typ,
                                                  final TaetigkeitsId taetigkeitsId,
                                                  final Kunde[] kunden,
                                                  final String kurzbezeichnung,
                                                  final String langbezeichnung,
                                                  final Zustand alt,
                                                  final int anzahl,
                                                  final String bemerkung) {
        // Works like beginneTaetigkeit but marks the state active and keeps the given anzahl and
        // bemerkung; for example, anzahl 3 is later returned by getAnzahl.
        return erzeugeTaetigkeit(letzteBuchung, typ, taetigkeitsId, kunden, kurzbezeichnung, langbezeichnung, alt,
                true, anzahl, bemerkung);
    }

    private static Zustand erzeugeWegezeit(final long letzteBuchung,
                                           final long gebuchtePause,
                                           final long gesamtPause,
                                           final long beginn,
                                           final Zustand alt) {
        // Creates a travel-time state with no customers, no activity id, aktiv false and anzahl
        // -1. Only the mileage entry comes from alt, so beginn and the pause totals must be passed
        // in.
        return new Zustand(STATUS_WEGEZEIT, beginn, TaetigkeitsTyp.WEGEZEIT, "", "", null, letzteBuchung,
                gebuchtePause, gesamtPause, new Kunde[0], false, -1, "", alt.getKilometerstandEingabe());
    }

    public static Zustand wegezeit(final long letzteBuchung,
                                   final Zustand alt,
                                   final long gebuchtePause,
                                   final long gesamtPause) {
        // Continues travel within the current duty: beginn stays alt.beginn, while the pause
        // totals are replaced by the given ones.
        return erzeugeWegezeit(letzteBuchung, gebuchtePause, gesamtPause, alt.beginn, alt);
    }

    /**
     * Each element gets a trailing comma, so customers a and b yield "[a,b,]" and an empty array
     * yields "[]". Every element must be non-null, because toString is called on each one.
     */
    private String arrayToString(final Object[] objekte) {
        final StringBuffer buffer = new StringBuffer("[");
        for (int i = 0; i < objekte.length; i++) {
            buffer.append(objekte[i].toString());
            buffer.append(",");
        }
        return buffer.append(']').toString();
    }

    public static Zustand dienstauftragGeholt(final long letzteBuchung, final String sonderText) {
        // Builds a fresh state after a duty order is fetched, without any earlier state. It sets
        // beginn and both pauses to 0, uses type VOR_DIENSTBEGINN and no vehicle, and keeps only
        // the given sonderText.
        return new Zustand(STATUS_DA_GEHOLT, 0L, TaetigkeitsTyp.VOR_DIENSTBEGINN, "", "", null, letzteBuchung, 0L, 0L,
                new Kunde[0], false, -1, "", new Katalogeintrag[0], new Attribut[0], Bestellung.EMPTY,
                Bestellung.EMPTY, KilometerstandEingabe.KEIN_FAHRZEUG_UEBERNOMMEN, sonderText);
    }

    public static Zustand ersteWegezeit(final long zeitpunkt, final Zustand alt) {
        // Starts the first travel step: the same instant becomes both beginn and letzteBuchung and
        // the pause totals start at 0. For example, zeitpunkt 5000 gives beginn 5000 and
        // letzteBuchung 5000.
        return erzeugeWegezeit(zeitpunkt, 0L, 0L, zeitpunkt, alt);
    }

    public static Zustand ohneFahrzeug(final Zustand self) {
        // Resets the mileage entry to the no-vehicle marker, so istFahrzeugUebernommen returns
        // false on the result.
        return setKilometerstand(KilometerstandEingabe.KEIN_FAHRZEUG_UEBERNOMMEN, self);
    }

    private static Zustand kopie(final Zustand self) {
        // The copy shares self's kunden array rather than cloning it, and it passes both
        // Bestellung fields and sonderText through unchanged.
        return new Zustand(self.status, self.beginn, self.typ, "", "", self.taetigkeitsId, self.letzteBuchung,
                self.gebuchtePause, self.gesamtPause, self.kunden, self.aktiv, self.anzahl, self.bemerkung,
                new Katalogeintrag[0], new Attribut[0], self.zustand, self.naechsterZustand,
                self.kilometerstandEingabe, self.sonderText);
    }

    public int getStatus() {
        return this.status;
    }

    public TaetigkeitsId getTaetigkeitsId() {
        return this.taetigkeitsId;
    }

    public Kunde[] getKunden() {
        return this.kunden;
    }

    public TaetigkeitsTyp getTaetigkeitsTyp() {
        return this.typ;
    }

    @Override
    public boolean equals(final Object o) {
        boolean gleich = false;
        // The class must match exactly, not through instanceof, and only the listed fields take
        // part. States that differ only in gesamtPause, aktiv, sonderText or the Bestellung fields
        // therefore compare equal.
        if (o != null && o.getClass() == Zustand.class) {
            final Zustand that = (Zustand) o;
            gleich = ValueUtils.arraysEqual(that.kunden, kunden)
                    && ValueUtils.equalsNullSafe(that.typ, typ)
                    && ValueUtils.equalsNullSafe(that.taetigkeitsId, taetigkeitsId)
                    && that.beginn == beginn
                    && that.gebuchtePause == gebuchtePause
                    && that.letzteBuchung == letzteBuchung
                    && that.status == status
                    && ValueUtils.equalsNullSafe(that.anzahl, anzahl)
                    && ValueUtils.equalsNullSafe(that.bemerkung, bemerkung)
                    && ValueUtils.equalsNullSafe(that.kilometerstandEingabe, this.kilometerstandEingabe);
        }
        return gleich;
    }

    public long getBeginn() {
        return this.beginn;
    }

    @Override
    public int hashCode() {
        throw new RuntimeException("hashCode not implemented");
    }

    public String getBemerkung() {
        return this.bemerkung;
    }

    public int getAnzahl() {
        return this.anzahl;
    }

    public long getGebuchtePause() {
        return this.gebuchtePause;
    }

    public long getGesamtPause() {
        return this.gesamtPause;
    }

    public String getSonderText() {
        return this.sonderText;
    }

    public boolean isEmpty() {
        // This is also true for a state that differs from LEER only in fields that equals ignores,
        // such as sonderText or gesamtPause.
        return equals(LEER);
    }

    public boolean istAusserDienst() {
        return this.status == STATUS_AUSSER_DIENST;
    }

    public boolean istDienstauftragGeholt() {
        return this.status == STATUS_DA_GEHOLT;
    }

    public boolean istDienstauftragAktuell(final long jetzt,
                                           final long referenzzeit,
                                           final long inaktivitaetsdauerBisFactisende) {
        Logger.getLogger().trace(18, "Zustand.istDienstauftragAktuell", "<<called>>");
        Logger.getLogger()
                .trace(18, "Zustand.istDienstauftragAktuell",
                        "letzteBuchung=" + this.letzteBuchung + ", jetzt=" + jetzt
                                + ", inaktivitaetsdauerBisFactisende=" + inaktivitaetsdauerBisFactisende);
        if (inaktivitaetsdauerBisFactisende == 0L) {
            // ohne Inaktivitaetsdauer gilt der Auftrag weniger als 24 Stunden
            final long abstand = jetzt - referenzzeit;
            // Both bounds are strict. With referenzzeit 1000, jetzt 1000 gives false and jetzt
            // 3,601,000 gives true, and any jetzt before referenzzeit gives false.
            return abstand > 0L && abstand < 86400000L;
        }
        final long letzteBuchung = this.letzteBuchung;
        // Otherwise the order counts as current when letzteBuchung lies within
        // inaktivitaetsdauerBisFactisende on either side of jetzt, with both bounds strict. For
        // example, with a limit of 1,800,000, jetzt 10,000,000 and letzteBuchung 9,000,000 give a
        // gap of 1,000,000 and return true, while equal times return false.
        if (letzteBuchung - jetzt > 0L && letzteBuchung - jetzt < inaktivitaetsdauerBisFactisende
                || jetzt - letzteBuchung > 0L && jetzt - letzteBuchung < inaktivitaetsdauerBisFactisende) {
            return true;
        }
        Logger.getLogger().info(18, "Zustand.istDienstauftragAktuell", "Vorhandener Dienstauftrag nicht aktuell!");
        return false;
    }

    public boolean istFahrzeugUebernommen() {
        Logger.getLogger().debug(18, "Zustand.istFahrzeugUebernommen", "<<called>>");
        Logger.getLogger().debug(18, "Zustand.istFahrzeugUebernommen",
                "m_letzteKmStandEingabe: " + kilometerstandEingabe);
        // A null entry would compare unequal to the marker and count as a vehicle taken over, so
        // it is checked first; the comparison itself is by reference to the marker constant.
        Assertions.assertNotNull(kilometerstandEingabe,
                "m_letzteKmStandEingabe ist null (nicht KilometerstandEingabe.KEIN_FAHRZEUG_UEBERNOMMEN)");
        return kilometerstandEingabe != KilometerstandEingabe.KEIN_FAHRZEUG_UEBERNOMMEN;
    }

    // Session flags that TileType reads; no reply in this tree carries them, so they stay off.
    public boolean isUebergabebuchDeaktiviert() {
        return false;
    }

    public boolean isFahrtenbuchPflicht() {
        return false;
    }

    public boolean istPause() {
        // Requires both the activity status and type PAUSE. Calling equals on the constant keeps a
        // null typ from throwing.
        return this.status == STATUS_TAETIGKEIT && TaetigkeitsTyp.PAUSE.equals(typ);
    }

    public boolean istAktiv() {
        return this.aktiv;
    }

    public boolean istTaetigkeit() {
        return this.status == STATUS_TAETIGKEIT;
    }

    @Override
    public String toString() {
        final int status = this.status;
        // Nested conditionals pick the name for each status code and fall back to << UNKNOWN >>;
        // the raw code is appended again after {s}.
        return "[Zustand (" + (status != STATUS_AUSSER_DIENST
                ? status != STATUS_DA_GEHOLT
                ? status != STATUS_WEGEZEIT
                ? status != STATUS_TAETIGKEIT ? "<< UNKNOWN >>" : "STATUS_TÄTIGKEIT"
                : "STATUS_WEGEZEIT"
                : "STATUS_DA_GEGHOLT"
                : "STATUS_AUSSER_DIENST")
                + "): {aTK}" + arrayToString(kunden) + ", {aTI}" + taetigkeitsId + ", {aTT}" + typ
                + ", {dB}" + beginn + ", {gP}" + gebuchtePause + ", {lB}" + letzteBuchung + ", {s}" + this.status
                + "]{kmStand}" + kilometerstandEingabe + "]";
    }

    public boolean istVersorgung() {
        // Follows the same pattern as istPause, but for type VERSORGUNG; a state of any other
        // status is never a care visit here.
        return this.status == STATUS_TAETIGKEIT && TaetigkeitsTyp.VERSORGUNG.equals(typ);
    }

    public boolean istWegezeit() {
        return this.status == STATUS_WEGEZEIT;
    }

    public final boolean istWegezeitUeberfaellig() {
        // A travel state is overdue only once more than one minute (60,000 ms) has passed since
        // letzteBuchung. For example, letzteBuchung 0 with now 60,001 is overdue, exactly 60,000
        // is not, and states that are not travel are never overdue.
        return istWegezeit() && Clock.getInstance().now() - letzteBuchung > TimeUnit.MINUTES.toMillis(1L);
    }

    public long getLetzteBuchung() {
        return this.letzteBuchung;
    }

    public KilometerstandEingabe getKilometerstandEingabe() {
        return this.kilometerstandEingabe;
    }

}
