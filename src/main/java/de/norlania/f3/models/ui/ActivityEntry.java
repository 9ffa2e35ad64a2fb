package de.norlania.f3.models.ui;

import app.util.ValueUtils;

import de.norlania.f3.models.cupboard.Taetigkeitsprotokoll;

import java.io.Serializable;

/**
 * Immutable row for one activity, except istGesperrt and istGeaendert, which can change later.
 * Equality ignores bemerkung, kommentar and istGeaendert.
 */
public class ActivityEntry implements Serializable {

        public final String tid;
        public final String beginn;
        public final String ende;

        public final String datum;

        public final Taetigkeitsprotokoll.TaetigkeitZustand zustand;

        public final boolean istAbgeschlossen;

        public final String bemerkung;

        public final String kostentraeger;

        public final String leistungsText;

        public final boolean istDokumentation;

        public final boolean istVersorgung;

        public final boolean istFix;

        public final boolean istStorniert;

        public boolean istGesperrt;

        public final String kommentar;

        public boolean istGeaendert;

        public ActivityEntry(
                String tid,
                String beginn,
                String ende,
                String datum,
                Taetigkeitsprotokoll.TaetigkeitZustand zustand,
                boolean istAbgeschlossen,
                String bemerkung,
                String leistungsText,
                String kostentraeger,
                boolean istDokumentation,
                boolean istVersorgung,
                boolean istFix,
                boolean istStorniert,
                boolean istGesperrt,
                String kommentar
        ) {
            // equals calls equals on these strings without null checks, so it relies on
            // nullToEmpty never giving null. kommentar is stored as given and may stay null.
            this.tid = ValueUtils.nullToEmpty(tid);
            this.beginn = ValueUtils.nullToEmpty(beginn);
            this.ende = ValueUtils.nullToEmpty(ende);
            this.datum = ValueUtils.nullToEmpty(datum);
            // zustand is not normalised; equals calls zustand.equals, so comparing an entry whose
            // zustand is null throws NullPointerException.
            this.zustand = zustand;
            this.istAbgeschlossen = istAbgeschlossen;
            this.bemerkung = ValueUtils.nullToEmpty(bemerkung);
            this.kostentraeger = ValueUtils.nullToEmpty(kostentraeger);
            this.leistungsText = ValueUtils.nullToEmpty(leistungsText);
            this.istDokumentation = istDokumentation;
            this.istVersorgung = istVersorgung;
            this.istFix = istFix;
            this.istStorniert = istStorniert;
            this.istGesperrt = istGesperrt;
            this.kommentar = kommentar;
            this.istGeaendert = false;
        }

        @Override
        public boolean equals(Object o) {
            if(!(o instanceof ActivityEntry))
                return false;
            ActivityEntry other = (ActivityEntry) o;
            // istGesperrt is mutable, so two entries can stop being equal after creation.
            return tid.equals(other.tid) &&
                    beginn.equals(other.beginn) &&
                    ende.equals(other.ende) &&
                    datum.equals(other.datum) &&
                    zustand.equals(other.zustand) &&
                    istAbgeschlossen == other.istAbgeschlossen &&
                    kostentraeger.equals(other.kostentraeger) &&
                    leistungsText.equals(other.leistungsText) &&
                    istDokumentation == other.istDokumentation &&
                    istVersorgung == other.istVersorgung &&
                    istFix == other.istFix &&
                    istStorniert == other.istStorniert &&
                    istGesperrt == other.istGesperrt;
        }

        @Override
        public int hashCode() {
            // hashCode always throws, so an ActivityEntry cannot be a HashMap key or HashSet
            // element. List.contains and indexOf only need equals and still work.
            throw new RuntimeException("hashCode not implemented");
        }
    }
