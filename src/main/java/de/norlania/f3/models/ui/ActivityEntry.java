/*
 * Holds one activity row for the UI. The constructor copies fifteen arguments into fields and
 * turns every null string except kommentar into an empty string through ValueUtils.nullToEmpty, so
 * equals can call equals on those strings directly. Most fields are final, but geburtstag,
 * detailsExpanded and istGeaendert stay mutable for view state. Equality is based on the content
 * fields, not on the view flags.
 */
package de.norlania.f3.models.ui;

import app.util.ValueUtils;

import de.norlania.f3.models.cupboard.Taetigkeitsprotokoll;

import java.io.Serializable;

public class ActivityEntry implements Serializable {

        public final String title;
        public final String counterText;
        public final String startTime;

        public final String endTime;

        public final Taetigkeitsprotokoll.TaetigkeitZustand zustand;

        public final boolean übernommen;

        public final String übernommenAusTour;

        public final String dauer;

        public final String expected;

        public final boolean dauerNegativ;

        public final boolean fixeinsatz;

        public final boolean unterbrechungstaetigkeit;

        public final boolean beteiligteKlienten;

        public boolean geburtstag;

        public final String kommentar;

        public boolean detailsExpanded;

        public boolean istGeaendert;

        /**
         * Arguments are stored by position, not by matching name: tid becomes title, beginn
         * becomes counterText, ende becomes startTime, datum becomes endTime, bemerkung becomes
         * übernommenAusTour, kostentraeger becomes dauer and leistungsText becomes expected. The
         * five trailing flags, istDokumentation through istGesperrt, fill dauerNegativ,
         * fixeinsatz, unterbrechungstaetigkeit, beteiligteKlienten and geburtstag in that order.
         */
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
            this.title = ValueUtils.nullToEmpty(tid);
            this.counterText = ValueUtils.nullToEmpty(beginn);
            this.startTime = ValueUtils.nullToEmpty(ende);
            this.endTime = ValueUtils.nullToEmpty(datum);
            this.zustand = zustand;
            this.übernommen = istAbgeschlossen;
            this.übernommenAusTour = ValueUtils.nullToEmpty(bemerkung);
            this.dauer = ValueUtils.nullToEmpty(kostentraeger);
            this.expected = ValueUtils.nullToEmpty(leistungsText);
            this.dauerNegativ = istDokumentation;
            this.fixeinsatz = istVersorgung;
            this.unterbrechungstaetigkeit = istFix;
            this.beteiligteKlienten = istStorniert;
            this.geburtstag = istGesperrt;
            // kommentar is kept exactly as passed and may be null, unlike the other strings.
            this.kommentar = kommentar;
            // A new entry starts unchanged, and detailsExpanded keeps its default of false.
            this.istGeaendert = false;
        }

        /**
         * Compares every final content field except übernommenAusTour and kommentar, plus the
         * mutable geburtstag flag, and ignores detailsExpanded and istGeaendert. A null or foreign
         * argument fails the instanceof test and yields false.
         */
        @Override
        public boolean equals(Object o) {
            if(!(o instanceof ActivityEntry))
                return false;
            ActivityEntry other = (ActivityEntry) o;
            return title.equals(other.title) &&
                    counterText.equals(other.counterText) &&
                    startTime.equals(other.startTime) &&
                    endTime.equals(other.endTime) &&
                    zustand.equals(other.zustand) &&
                    übernommen == other.übernommen &&
                    dauer.equals(other.dauer) &&
                    expected.equals(other.expected) &&
                    dauerNegativ == other.dauerNegativ &&
                    fixeinsatz == other.fixeinsatz &&
                    unterbrechungstaetigkeit == other.unterbrechungstaetigkeit &&
                    beteiligteKlienten == other.beteiligteKlienten &&
                    geburtstag == other.geburtstag;
        }

        @Override
        public int hashCode() {
            throw new RuntimeException("hashCode not implemented");
        }
    }
